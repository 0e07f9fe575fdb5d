/*
 * Shows one cinema's schedule for one movie: a row of show dates, a horizontal timeline of show
 * times for the chosen date, and the seat plan, price and edition of the chosen show, with buy,
 * call and share actions. onCreate reads the show, venue, edition, schedule and date from the
 * launching intent, builds the views and starts four loads (ad source, ads, movie DB, schedule
 * DB). Each finished load marks its slot in isCalled and calls checkCompleted, which builds the
 * page only when all four are marked. Picking a date reloads the timeline through getTimeTableDate
 * and checkTimeListCompleted, and picking a time point changes strScheduleId and calls
 * getSeatingPlan. Buying starts a transaction whose response stays in beginTransResp until
 * onActivityResult reports its outcome and clears it.
 */
package com.lorlevo.mtel.movie_express;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.lorlevo.mtel.movie_express.bean.CinemaInfo;
import com.lorlevo.mtel.movie_express.bean.CinemaLineInfo;
import com.lorlevo.mtel.movie_express.bean.EditionInfo;
import com.lorlevo.mtel.movie_express.bean.MovieInfo;
import com.lorlevo.mtel.movie_express.bean.SeatplanBean;
import com.lorlevo.mtel.movie_express.bean.SeatplanKey;
import com.lorlevo.mtel.movie_express.bean.ShowInfo;
import com.lorlevo.mtel.movie_express.imageloader.ImageFetcher;
import com.lorlevo.mtel.movie_express.imageloader._InterfaceImageLoaderCallBack;
import com.lorlevo.mtel.movie_express.share.FacebookShare;
import com.lorlevo.mtel.movie_express.share.WeChatShare;
import com.lorlevo.mtel.movie_express.taker.MovieDBUtil;
import com.lorlevo.mtel.movie_express.taker.ScheduleDBUtil;
import com.lorlevo.mtel.movie_express.taker.WifiAuthRequestedException;
import com.lorlevo.mtel.movie_express.util.WhatsappShareUtil;
import com.lorlevo.mtel.movie_express.widget.TimelineScrollView;
import com.evnevo.AndroidApp.AD.ADBean;
import com.evnevo.AndroidApp.AD.ADView;
import com.evnevo.AndroidApp.BasicCallBack;
import com.evnevo.AndroidApp.MtelPassport.MPassportException;
import com.evnevo.AndroidApp.MtelPassport.NotLoginException;
import com.evnevo.AndroidApp._AbstractKeyTaker;
import com.evnevo.AndroidApp._AbstractResourceTaker;
import com.evnevo.appcallapp.AppCallAppManager;
import com.evnevo.appcallapp.bean.AddTokenKey;
import com.evnevo.appcallapp.bean.BasicResponse;
import com.evnevo.appcallapp.bean.BeginTransactionKey;
import com.evnevo.appcallapp.bean.BeginTransactionRasp;
import com.evnevo.appcallapp.bean.TransactionFailKey;
import com.evnevo.appcallapp.bean.TransactionSuccessKey;
import com.evnevo.appcallapp.bean.TransactionUpdateResp;
import com.evnevo.appcallapp.utils.APIUtil;

import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.text.DateFormatSymbols;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.http.conn.HttpHostConnectException;

/**
 * Many anonymous callbacks share this activity's state. strScheduleId is the key that the
 * timeline, seat plan, sharing, buying and analytics code each read at the moment they run, so
 * changing it moves all of them to another show.
 */
public class SeatPlanActivity extends _AbstractActivity{
	
	private static final int WECHAT_SHARE_THUMB_SIZE = 150;
	
	public static final int MODE_CURRENTRELEASE = 0; 
	public static final int MODE_COMINGSOON = 1; 
	
	/**
	 * Intent extra keys read in onCreate. EXTRA_DATE is read with getLong as epoch milliseconds,
	 * and EXTRA_MODE is read with getInt.
	 */
	public static final String EXTRA_MODE = "MODE";
	public static final String EXTRA_DATE = "DATE";
	public static final String EXTRA_EDITIONID = "EDITIONID";
	public static final String EXTRA_SHOWID = "SHOWID";
	public static final String EXTRA_SCHEDULEID = "SCHEDULEID";
	public static final String EXTRA_VENUEID = "VENUEID";
	
	/**
	 * Width of one timeline point in dp. It is used only to size the timeline background, which is
	 * this value times the number of shows, e.g. 7 shows give 350 dp.
	 */
	public static final int POINT_WIDTH_DP = 50;
	
	/**
	 * Seat cell geometry for the drawn seat plan, in dp. The padding becomes a margin on all four
	 * sides of every cell, so one cell takes its width plus twice the padding horizontally.
	 */
	public static final int SEAT_PADDING_DP = 1;
	public static final int SEAT_WIDTH_DP = 35;
	public static final int SEAT_HEIGHT_DP = 25;

	View btnWeChatShare = null;
	
	View btnBuy;
	View btnCall;
	View btnScheduleDates;
	protected MovieInfo movieInfo;
	/**
	 * Dates that have shows for this venue, movie and edition. checkCompleted builds one date
	 * button for each entry.
	 */
	protected ArrayList<Date> showDateList;
	protected Map<String, CinemaInfo> cinemaInfoList;
	protected Map<String, CinemaLineInfo> cinemaLineInfoList;
	protected Map<String, EditionInfo> editionInfoList;
	/**
	 * Schedule ids in the order the schedule query returned them, written in loadData.
	 */
	protected String[] showList;
	/**
	 * Shows of the currently chosen date, refilled by getTimeTableDate and drawn as timeline
	 * points.
	 */
	protected ArrayList<ShowInfo> showListForTimeline;
	protected ArrayList<String> showTimesList;
	
	/**
	 * Button whose pull-down panel is open, paired with the open panel in llCurrentPullDown. Both
	 * are null when no panel is open, and the pull-down listener and checkOrientation keep the two
	 * in step.
	 */
	View btnCurrentButton = null;
	
	/**
	 * Date button currently drawn with the "on" background. A date click switches this one to
	 * "off" before marking the new one.
	 */
	View txtDateSelected = null;
	
	View llCurrentPullDown = null;
	
	LinearLayout dateList;
	LinearLayout scheduleList;
	LinearLayout llScheduleCinemas;
	LinearLayout llScheduleSelectionBox;
	
	View llScheduleDates;
	
	ViewGroup llTimeline;
	View llTimelineBG;
	TimelineScrollView svTimeline;
	/**
	 * Image of the highlighted time point. A point click resets it to the white tag before marking
	 * the clicked point green.
	 */
	ImageView curimgTimePoint;

	TextView txtScheduleDate;
	TextView txtScheduleDateLandscape;
	
	View noDataView;
	ImageView imgSeatplan;
	LinearLayout llSeatplan;
	
	/** Loading state of: AD source, AD, movie DB, schedule DB, seatplan. */
	private boolean[] isCalling = {false, false, false, false, false};
	/**
	 * A slot is set once its load has finished. The ad loads set it on success or failure, but the
	 * movie and schedule DB loads set it only on success, so a failed DB load keeps checkCompleted
	 * and onResume from building the page.
	 */
	private boolean[] isCalled = {false, false, false, false, false};
	
	public int intMode = MODE_CURRENTRELEASE;
	
	/**
	 * Date whose shows the timeline lists. It comes from the intent (shifted three hours), from
	 * the first date button when no date was given, or from a date button click.
	 */
	public Date currentDate = null;
	public String strEditionId = null;
	public String strShowId = null;
	public String strVenueId = null;
	/**
	 * Changes whenever a timeline point is clicked, and every later seat plan, share or purchase
	 * uses the new value.
	 */
	public String strScheduleId = null;
	public String strVenueLineId = null;
	
	public ADView adView;
	
	/**
	 * True while a pull-down slide animation runs. Clicks on the pull-down button are ignored
	 * meanwhile, so panel state and animations cannot interleave.
	 */
	boolean isAnim = false;
	
	/**
	 * If set, its bitmap is recycled in onDestroy.
	 */
	public Drawable dtSeatPlanImage = null;
	
	/**
	 * Venue of this schedule, looked up by strVenueId in checkCompleted. The call button does
	 * nothing while it is null.
	 */
	protected CinemaInfo cinemaInfo;

	/** Loaded show info list. */
	protected Map<String, ShowInfo> showInfoList = new HashMap<String, ShowInfo>();
	
	/** The Seatplan bean. */
	protected SeatplanBean seatplanBean = null;
	
	/**
	 * Request codes told apart in onActivityResult. A third code, 2003, is used when the external
	 * app's download page is opened.
	 */
	public static final int REQUEST_LOGIN = 1002;
	public static final int REQUEST_CALL_OTHER_APP = 2002;
	
	/** Date adjusted */
	protected boolean bnDateChanged = false;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		if(REQUEST_CALL_OTHER_APP == requestCode){
			// Result 2005 from the external app leads to a success report built from the show,
			// venue, schedule, ticket and schedule-time extras the app returned.
			if(2005 == resultCode){
				//Call API to Transaction Success
				this.showLoading(R.string.loading, R.string.loading_msg_downloadserver, null);
				
				TransactionSuccessKey key = new TransactionSuccessKey(
						"MTPPP1", 
						this.beginTransResp.transactionId, 
						data.getStringExtra("AppCallApp_ShowId"), 
						data.getStringExtra("AppCallApp_VenueId"), 
						data.getStringExtra("AppCallApp_ScheduleId"), 
						data.getStringExtra("AppCallApp_Ticket"), 
						this.rat.getCurrentLang(), 
						this.rat.getDeviceId(),
						(Date) data.getSerializableExtra("AppCallApp_Scheduletime")
						);
				// Both callbacks drop the transaction and close the loading dialog, so the screen
				// is unblocked whatever the server answers.
				APIUtil.callTransactionSuccess(key, new BasicCallBack<BasicResponse>() {
					
					@Override
					public void recivedData(BasicResponse a) {
						beginTransResp = null;
						dismissLoading();
					}
					
					@Override
					public void onFail(Exception ex) {
						beginTransResp = null;
						dismissLoading();
					}
				});
			} else if(2006 == resultCode){
				//Call API to Transaction Fail
				this.showLoading(R.string.loading, R.string.loading_msg_downloadserver, null);
				
				String strReason = data.getStringExtra("AppCallApp_Reason");
				
				TransactionFailKey key = new TransactionFailKey(
						"MTPPP1", 
						this.beginTransResp.transactionId, 
						strReason, 
						this.rat.getCurrentLang(), 
						this.rat.getDeviceId()
						);
				if(_AbstractResourceTaker.ISDEBUG)
					Log.d(this.getClass().getName(), "TransactionFailKey getTransactionId: " + key.getTransactionId());
				APIUtil.callTransactionFail(key, new BasicCallBack<BasicResponse>() {
					
					@Override
					public void recivedData(BasicResponse a) {
						beginTransResp = null;
						dismissLoading();
					}
					
					@Override
					public void onFail(Exception ex) {
						beginTransResp = null;
						dismissLoading();
					}
				});
			}
		}
		
		// Back from the login screen with 200. If a transaction is pending and the passport
		// session is now valid, the access token is attached to the transaction before the
		// external app is launched.
		if(requestCode == REQUEST_LOGIN && resultCode == 200){
			if(this.beginTransResp != null && this.rat.getPassport().isMPassportLogin() && this.rat.isSessionValid()){
				// include call API
				try {
					AddTokenKey key = new AddTokenKey(
							this.strShowId, 
							this.strVenueId, 
							this.strScheduleId, 
							this.rat.getCurrentLang(), 
							"YOUR_APP_ID", 
							this.rat.getDeviceId(), 
							"MTPPP1", 
							this.beginTransResp.transactionId,
							this.rat.getPassport().getAccessToken()
							);
					
					rat.getACAManager().addToken(_self, key, new BasicCallBack<TransactionUpdateResp>() {

						@Override
						public void recivedData(TransactionUpdateResp a) {
							if(_AbstractResourceTaker.ISDEBUG)
								Log.d(this.getClass().getName(), "addToken returnStatus: " + a.returnStatus);
							// Only an OK status goes on. The app is then launched only if it is
							// installed, and the buy-ticket web page is the fallback when no
							// target intent is returned; any other status does nothing.
							if("OK".equals(a.returnStatus)){
								if(rat.getACAManager().checkAppInstall(_self, beginTransResp.externalPackageId)){
			                		Intent target = rat.getACAManager().getTargetIntent(_self, beginTransResp);
			                		if(target != null){
			                			startActivityForResult(target, REQUEST_CALL_OTHER_APP);
			                		} else {
			                			// Fallback URL: API domain, buy-ticket path with the
			                			// schedule id, then the app's common query parameters.
			                			String strUrl = rat.getAPIDomain() + "/java/MTELMovieWidgetAPI/buyticket.api?schid=" + strScheduleId + "&" + rat.getCommonParameter();
			                			Intent in = new Intent(getParentActivity(), WebActivity.class);
			                			in.putExtra("URL", strUrl );
			                			getParentActivity().startActivity(in);
			                		}
			                	}
							}
						}

						@Override
						public void onFail(Exception ex) {
							if(_AbstractResourceTaker.ISDEBUG)
								Log.d(this.getClass().getName(), "addToken fail", ex);
							// A failed token call drops the transaction, so the purchase has to be
							// started again from btnBuy.
							beginTransResp = null;
							showError("", ex.getMessage(), new DialogInterface.OnCancelListener() {
								
								@Override
								public void onCancel(DialogInterface dialog) {
							        dialog.dismiss();
								}
							});
						}
						
					});
				} catch (NotLoginException e) {
					// getAccessToken throws when not logged in. The transaction is then kept, but
					// nothing is launched.
					e.printStackTrace();
				}
			}
		}
		
		// Request 2003 returns from the external app's download page, and the install check runs
		// again. If the app is installed and the user is logged in, it is launched; if installed
		// but not logged in, the user is asked to log in first; if still missing, the transaction
		// is reported as failed with reason notinstalled.
		if(requestCode == 2003 && this.beginTransResp != null){
    		if(AppCallAppManager.checkAppInstall(_self, this.beginTransResp.externalPackageId)){
    			if(this.rat.getPassport().isMPassportLogin() && this.rat.isSessionValid()){
        			Intent target = rat.getACAManager().getTargetIntent(_self, beginTransResp);
        			if(target != null){
        				this.startActivityForResult(target, REQUEST_CALL_OTHER_APP);
        			} else {
        				String strUrl = rat.getAPIDomain() + "/java/MTELMovieWidgetAPI/buyticket.api?schid=" + this.strScheduleId + "&" + rat.getCommonParameter();
        				Intent in = new Intent(getParentActivity(), WebActivity.class);
        				in.putExtra("URL", strUrl );
        				getParentActivity().startActivity(in);
        			}
    			} else {
	    			// Asks whether to log in. Yes opens the login screen under REQUEST_LOGIN,
	    			// whose result comes back into this method; no launches the external app
	    			// without a token.
	    			this._Handler.post(new Runnable() {
	    				
	    				@Override
	    				public void run() {
	    					AlertDialog.Builder ab = new AlertDialog.Builder(_self);
	    					ab.setMessage(R.string.appcallapp_login_alert);
	    					ab.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
	    						
	    						@Override
	    						public void onClick(DialogInterface dialog, int which) {
	    							Intent intent = new Intent();
		    			    		intent.setClass(_self, FBUserLoginActivity.class);
		    			    		startActivityForResult(intent, REQUEST_LOGIN);
	    						}
	    					});
	    					ab.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
	    						
	    						@Override
	    						public void onClick(DialogInterface dialog, int which) {
	    							Intent target = rat.getACAManager().getTargetIntent(_self, beginTransResp);
			                		if(target != null){
			                			startActivityForResult(target, REQUEST_CALL_OTHER_APP);
			                		} else {
			                			String strUrl = rat.getAPIDomain() + "/java/MTELMovieWidgetAPI/buyticket.api?schid=" + strScheduleId + "&" + rat.getCommonParameter();
			                			Intent in = new Intent(getParentActivity(), WebActivity.class);
			                			in.putExtra("URL", strUrl );
			                			getParentActivity().startActivity(in);
			                		}
	    						}
	    					});
	    					ab.show();
	    				}
	    			});
    			}
    		} else {
    			// account id, tx id, reason, lang, deviceId
    			this.showLoading(R.string.loading, R.string.loading_msg_downloadserver, null);
    			TransactionFailKey key = new TransactionFailKey(
						"MTPPP1", 
						this.beginTransResp.transactionId, 
						"notinstalled", 
						this.rat.getCurrentLang(), 
						this.rat.getDeviceId()
						);
    			if(_AbstractResourceTaker.ISDEBUG)
						Log.d(this.getClass().getName(), "TransactionFailKey getTransactionId: " + key.getTransactionId());
				APIUtil.callTransactionFail(key, new BasicCallBack<BasicResponse>() {
					
					@Override
					public void recivedData(BasicResponse a) {
						beginTransResp = null;
						dismissLoading();
					}
					
					@Override
					public void onFail(Exception ex) {
						beginTransResp = null;
						dismissLoading();
					}
				});
        	}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Full screen, and the window may extend outside the screen's decor limits.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
		
		Bundle bundle = this.getIntent().getExtras();
		
		// Without extras every id stays null and currentDate stays null. With extras but no date,
		// getLong returns 0 and the date becomes the epoch.
		if(bundle != null){
			intMode = bundle.getInt(EXTRA_MODE);
			currentDate = new Date(bundle.getLong(EXTRA_DATE));
			strEditionId = bundle.getString(EXTRA_EDITIONID);
			strShowId = bundle.getString(EXTRA_SHOWID);
			strScheduleId = bundle.getString(EXTRA_SCHEDULEID);
			strVenueId = bundle.getString(EXTRA_VENUEID);
		}
		
		// Shifts the passed date three hours later before checkCompleted matches it by day and
		// month. For example, 22:30 on the 5th becomes 01:30 on the 6th, so the 6th's button is
		// highlighted.
		if(this.currentDate != null){
			Calendar clCurrent = Calendar.getInstance();
			clCurrent.setTime(currentDate);
			clCurrent.add(Calendar.HOUR_OF_DAY, 3);
			currentDate = clCurrent.getTime();
		}

		buildLayout();
		
		this.loadData();
		
		rat.getLogTool().logItem("section", "moviesch");
	}
	
	@Override
	public void onStart() {
		super.onStart();
		if(adView != null){
			adView.startAD();
		}
	}
	
	@Override
	protected void onPause(){
		if(adView != null){
			// AD Stop
			adView.pauseAD();
		}
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		if(adView != null){
			adView.resumeAD();
			adView.startAD();
		}
		
		if(isCalled[0] && isCalled[1] && isCalled[2] && isCalled[3]){
			// The reqtime parameter makes each URL distinct. The requested width is twice the
			// screen width, e.g. 720 px gives w=1440. Show and venue ids are appended only when
			// known.
			String strImageUrl = this.rat.getAPIDomain() + 
					"/java/MTELMovieWidgetAPI/genimgplanscreen.jpeg?" +
					"&schid=" + strScheduleId + 
					(strShowId != null ? "&showid=" + strShowId : "") + 
					(strVenueId != null ? "&venueid=" + strVenueId : "") + 
					"&q=" + 90 +
					"&w=" + this.rat.getScreenWidth() * 20 / 10 + 
					"&reqtime=" + System.currentTimeMillis();
			
			((com.lorlevo.mtel.movie_express.imageloader.ImageFetcher)imageLoader).setImageSize(rat.getScreenWidth() * 20 / 10);
			imageLoader.setImageFadeIn(false);
			imageLoader.setDefaultImageResources(R.drawable.dummy_seatingplan_call);
			imageLoader.setLoadingImage(null);
			// If the download fails, the no-data view replaces the image; if it loads, the image
			// replaces the no-data view.
			imageLoader.loadImage(strImageUrl, imgSeatplan, new _InterfaceImageLoaderCallBack() {
				
				@Override
				public void onDownloadFail(ImageView v) {
					noDataView.setVisibility(View.VISIBLE);
					imgSeatplan.setVisibility(View.GONE);
				}
				
				@Override
				public void onImageLoaded(ImageView v) {
					noDataView.setVisibility(View.GONE);
					imgSeatplan.setVisibility(View.VISIBLE);
				}
			});
		}
	}
	
	@Override
	public void onDestroy(){
		if(adView != null){
			adView.destroy();
		}
		super.onDestroy();
		
		if(dtSeatPlanImage != null){
			try{
				if(dtSeatPlanImage instanceof BitmapDrawable){
					((BitmapDrawable)dtSeatPlanImage).getBitmap().recycle();
				}
			}catch(Exception ex){
				
			}
		}
	}
	
	/**
	 * Must run before loadData. The load callbacks and checkCompleted write into the views found
	 * here, and the final checkOrientation call needs the date text views already bound.
	 */
	private void buildLayout(){
		setContentView(R.layout.activity_seatplan);
		
		noDataView = this.findViewById(R.id.llNoData);
		
		View vwBack = this.findViewById(R.id.btnBack);
		
		svTimeline = (TimelineScrollView) this.findViewById(R.id.svTimeline);

		vwBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				finish();
			}
		});
		
		// Shared toggle for pull-down panels. Only btnScheduleDates maps to a panel, so a click on
		// any other view finds no panel and does nothing. Tapping the open panel's button slides
		// that panel out. Tapping another button while a panel is open slides the old panel out
		// and then the new one in. Tapping with no panel open slides the new one in.
		View.OnClickListener ocl = new View.OnClickListener() {

			@Override
			public void onClick(final View v) {
				if(!isAnim){
					View llNewPullDown = null;
					
					if(v == btnScheduleDates){
						llNewPullDown = llScheduleSelectionBox;
					}
					
					final Animation slideIn = AnimationUtils.loadAnimation(SeatPlanActivity.this, R.anim.slide_in_down);
					final Animation slideOut = AnimationUtils.loadAnimation(SeatPlanActivity.this, R.anim.slide_out_down);
					
					// Same panel: the state is cleared only when the slide-out ends, and isAnim
					// stays true until then.
					if(llNewPullDown != null && llNewPullDown == llCurrentPullDown){
						slideOut.setAnimationListener(new Animation.AnimationListener() {
							
							@Override
							public void onAnimationStart(Animation animation) {
								isAnim = true;
							}
							
							@Override
							public void onAnimationRepeat(Animation animation) {
							}
							
							@Override
							public void onAnimationEnd(Animation animation) {
								llCurrentPullDown.setVisibility(View.GONE);
								llCurrentPullDown = null;
								btnCurrentButton = null;
								isAnim = false;
							}
						});
						llCurrentPullDown.startAnimation(slideOut);
					} else if(llNewPullDown != null){
						if(llCurrentPullDown != null){
							final View llNewPullDown2 = llNewPullDown;
							// The switch to the new panel happens in the old panel's
							// onAnimationEnd, so the two animations run one after the other, not
							// together.
							slideOut.setAnimationListener(new Animation.AnimationListener() {
								
								@Override
								public void onAnimationStart(Animation animation) {
									isAnim = true;
								}
								
								@Override
								public void onAnimationRepeat(Animation animation) {
								}
								
								@Override
								public void onAnimationEnd(Animation animation) {
									llCurrentPullDown.setVisibility(View.GONE);
									llCurrentPullDown = llNewPullDown2;
									btnCurrentButton = v;
									llCurrentPullDown.setVisibility(View.VISIBLE);
									
									slideIn.setAnimationListener(new Animation.AnimationListener() {
										
										@Override
										public void onAnimationStart(Animation animation) {
										}
										
										@Override
										public void onAnimationRepeat(Animation animation) {
										}
										
										@Override
										public void onAnimationEnd(Animation animation) {
											isAnim = false;
										}
									});
									
									llCurrentPullDown.startAnimation(slideIn);
								}
							});
							llCurrentPullDown.startAnimation(slideOut);
						} else {
							llCurrentPullDown = llNewPullDown;
							btnCurrentButton = v;
							// Made visible before its animation starts so the slide-in is drawn.
							llCurrentPullDown.setVisibility(View.VISIBLE);
							
							slideIn.setAnimationListener(new Animation.AnimationListener() {
								
								@Override
								public void onAnimationStart(Animation animation) {
									isAnim = true;
								}
								
								@Override
								public void onAnimationRepeat(Animation animation) {
								}
								
								@Override
								public void onAnimationEnd(Animation animation) {
									isAnim = false;
								}
							});
							
							llCurrentPullDown.startAnimation(slideIn);
						}
					}
				}
			}
		};
		
		btnScheduleDates = this.findViewById(R.id.btnScheduleDates);
		btnScheduleDates.setOnClickListener(ocl);
		
		llScheduleDates = this.findViewById(R.id.llScheduleDates);
		
		btnCall = (View)findViewById(R.id.btnCall);
		// Asks for confirmation, then dials the cinema's number directly with ACTION_CALL, which
		// needs the CALL_PHONE permission. It also logs the phone purchase channel.
		btnCall.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {

				if(cinemaInfo != null){
					AlertDialog.Builder dialog = new AlertDialog.Builder(getParentActivity());//跳出這一個訊息框
					dialog.setMessage(R.string.seatplan_confirmphoneto);//並設置為確認訂票的電話訊息
					dialog.setPositiveButton(R.string.btnConfirm, new DialogInterface.OnClickListener() {                      //按下確認
					  public void onClick(DialogInterface dialog, int which) {

						  String tel = cinemaInfo.tel;//宣告一個tel 找到電影院的電話號碼
						  Intent intentDial = new Intent("android.intent.action.CALL", Uri.parse("tel:" + tel));//並且置換tel的電話號碼 連到撥打電話的頁面
						  intentDial.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						  startActivity(intentDial);//開始連線打電話
						  rat.getLogTool().logItem("feature", "ordertel");
					  
							Map<String, String> params = new HashMap<String, String>();
							params.put("Though", "Phone");
							if(cinemaInfo.nameEng != null){
								params.put("Cinema Name", cinemaInfo.nameEng);
							}
							FlurryAgent.logEvent("Action - Buy Ticket", params);
					  }
					});
					dialog.setNegativeButton(R.string.btnCancel, new DialogInterface.OnClickListener() {                     //按下取消
						  public void onClick(DialogInterface dialog, int which) {
							  dialog.dismiss();
							  
						  }
						});
					dialog.show();
				}
			}
		});
		
		btnBuy = this.findViewById(R.id.btnBuy);
		// Starts a ticket transaction. With a logged-in, valid passport session the key carries
		// the token parameter; otherwise it carries the tm parameter. If getTokenParameter throws,
		// key stays null and the click does nothing.
		btnBuy.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				BeginTransactionKey key = null;
				
				if(SeatPlanActivity.this.rat.getPassport().isMPassportLogin() && SeatPlanActivity.this.rat.isSessionValid()){
					// BASIC and TOKEN
					try{
						key = new BeginTransactionKey(
								SeatPlanActivity.this.strShowId, 
								SeatPlanActivity.this.strVenueId, 
								SeatPlanActivity.this.strScheduleId, 
								SeatPlanActivity.this.rat.getCurrentLang(), 
								"YOUR_APP_ID", 
								SeatPlanActivity.this.rat.getDeviceId(), 
								SeatPlanActivity.this.rat.getPassport().getTokenParameter()
								);
					}catch(NotLoginException e){
						e.printStackTrace();
					}
				} else {
					// BASIC and TM
					key = new BeginTransactionKey(
							SeatPlanActivity.this.strShowId, 
							SeatPlanActivity.this.strVenueId, 
							SeatPlanActivity.this.strScheduleId, 
							SeatPlanActivity.this.rat.getCurrentLang(), 
							"YOUR_APP_ID", 
							SeatPlanActivity.this.rat.getDeviceId(), 
							"tm=" + SeatPlanActivity.this.rat.getPassport().getTM()
							);
				}
				
				if(key != null){
	            	// The response is stored in beginTransResp first, because every later step,
	            	// onActivityResult included, reads its transaction id, package id, app name or
	            	// download link.
	            	SeatPlanActivity.this.rat.getACAManager().beginTransaction(SeatPlanActivity.this._self, key, new BasicCallBack<BeginTransactionRasp>() {

	    				@Override
	    				public void recivedData(BeginTransactionRasp resp) {
	    					SeatPlanActivity.this.beginTransResp = resp;
	    					
	    					if(_AbstractResourceTaker.ISDEBUG)
		    					Log.d(this.getClass().getName(), "beginTransResp transactionId: " + SeatPlanActivity.this.beginTransResp.transactionId);
	    					
	    					//flurry
	    					rat.getLogTool().logItem("feature", "orderweb");
	    				    rat.getLogTool().logItem("feature", "ordertel");
							Map<String, String> params = new HashMap<String, String>();
							params.put("Though", "Web");
							if(cinemaInfo != null && cinemaInfo.nameEng != null){
								params.put("Cinema Name", cinemaInfo.nameEng);
							}
							FlurryAgent.logEvent("Action - Buy Ticket", params);
	    					//Check Sdk Install or not
	    					if(AppCallAppManager.checkAppInstall(_self, SeatPlanActivity.this.beginTransResp.externalPackageId)){
	    						// -> Intent					
	    						if(SeatPlanActivity.this.rat.getPassport().isMPassportLogin() && SeatPlanActivity.this.rat.isSessionValid()){
		    	            		// External app installed and session valid: launch the app's
		    	            		// target intent, or open the buy-ticket page in WebActivity
		    	            		// when no intent is returned.
		    	            		Intent target = SeatPlanActivity.this.rat.getACAManager().getTargetIntent(SeatPlanActivity.this._self, SeatPlanActivity.this.beginTransResp);
		    	            		if(target != null){
		    	            			startActivityForResult(target, REQUEST_CALL_OTHER_APP);
		    	            		} else {
		    	            			String strUrl = SeatPlanActivity.this.rat.getAPIDomain() + "/java/MTELMovieWidgetAPI/buyticket.api?schid=" + SeatPlanActivity.this.strScheduleId + "&" + SeatPlanActivity.this.rat.getCommonParameter();
		    	            			Intent in = new Intent(getParentActivity(), WebActivity.class);
		    		    				in.putExtra("URL", strUrl );
		    		    				getParentActivity().startActivity(in);
		    	            		}
	    						} else {
	    							// Installed but not logged in: ask the user to log in first
	    							// (the result is handled under REQUEST_LOGIN) or to go on
	    							// without a token.
	    							_Handler.post(new Runnable() {
	    			    				
	    			    				@Override
	    			    				public void run() {
	    			    					AlertDialog.Builder ab = new AlertDialog.Builder(_self);
	    			    					ab.setMessage(R.string.appcallapp_login_alert);
	    			    					ab.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
	    			    						
	    			    						@Override
	    			    						public void onClick(DialogInterface dialog, int which) {
	    			    							Intent intent = new Intent();
	    				    			    		intent.setClass(_self, FBUserLoginActivity.class);
	    				    			    		startActivityForResult(intent, REQUEST_LOGIN);
	    			    						}
	    			    					});
	    			    					ab.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
	    			    						
	    			    						@Override
	    			    						public void onClick(DialogInterface dialog, int which) {
	    			    							Intent target = SeatPlanActivity.this.rat.getACAManager().getTargetIntent(SeatPlanActivity.this._self, SeatPlanActivity.this.beginTransResp);
	    					                		if(target != null){
	    					                			startActivityForResult(target, REQUEST_CALL_OTHER_APP);
	    					                		} else {
	    					                			String strUrl = SeatPlanActivity.this.rat.getAPIDomain() + "/java/MTELMovieWidgetAPI/buyticket.api?schid=" + SeatPlanActivity.this.strScheduleId + "&" + SeatPlanActivity.this.rat.getCommonParameter();
	    					                			Intent in = new Intent(getParentActivity(), WebActivity.class);
	    					                			in.putExtra("URL", strUrl );
	    					                			getParentActivity().startActivity(in);
	    					                		}
	    			    						}
	    			    					});
	    			    					ab.show();
	    			    				}
	    			    			});
	    						}
	    	            	} else {
								// External app missing: offer its download link, opened with
								// request 2003 so onActivityResult checks the install again on
								// return. Declining reports the transaction as failed with reason
								// notinstalled.
								_Handler.post(new Runnable() {
				    				
				    				@Override
				    				public void run() {
				    					AlertDialog.Builder ab = new AlertDialog.Builder(_self);
				    					// The ==APPNAME== placeholder in the message is replaced
				    					// with the external app's name from the response.
				    					ab.setMessage(getString(R.string.appcallapp_noinstalled).replace("==APPNAME==", beginTransResp.externalAppName));
				    					ab.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
				    						
				    						@Override
				    						public void onClick(DialogInterface dialog, int which) {
				    							Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(beginTransResp.externalDownloadLink));//下載sdk application，若user download完了，則返回comparable screen
				    			    			startActivityForResult(intent, 2003);
				    						}
				    					});
				    					ab.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
				    						
				    						@Override
				    						public void onClick(DialogInterface dialog, int which) {
				    							showLoading(R.string.loading, R.string.loading_msg_downloadserver, null);
				    			    			
				    			    			TransactionFailKey key = new TransactionFailKey(
				    			    					"MTPPP1", 
				    									beginTransResp.transactionId, 
				    									"notinstalled", 
				    									rat.getCurrentLang(), 
				    									rat.getDeviceId()
				    									);
				    			    			if(_AbstractResourceTaker.ISDEBUG)
				    								Log.d(this.getClass().getName(), "TransactionFailKey getTransactionId: " + key.getTransactionId());
				    			    			APIUtil.callTransactionFail(key, new BasicCallBack<BasicResponse>() {
				    								
				    								@Override
				    								public void recivedData(BasicResponse a) {
				    									beginTransResp = null;
				    									dismissLoading();
				    								}
				    								
				    								@Override
				    								public void onFail(Exception ex) {
				    									beginTransResp = null;
				    									dismissLoading();
				    								}
				    							});
				    						}
				    					});
				    					ab.show();
				    				}
				    			});
	            			}
	    				}
	    				
	    				@Override
	    				public void onFail(Exception ex) {
	    					//download web page & redirect
	    					String strUrl = SeatPlanActivity.this.rat.getAPIDomain() + "/java/MTELMovieWidgetAPI/buyticket.api?schid=" + SeatPlanActivity.this.strScheduleId + "&" + SeatPlanActivity.this.rat.getCommonParameter();
	    					Intent in = new Intent(getParentActivity(), WebActivity.class);
		    				in.putExtra("URL", strUrl );
		    				getParentActivity().startActivity(in);
		    				//flurry
	    					rat.getLogTool().logItem("feature", "orderweb");
	    				    rat.getLogTool().logItem("feature", "ordertel");
							Map<String, String> params = new HashMap<String, String>();
							params.put("Though", "Web");
							if(cinemaInfo != null && cinemaInfo.nameEng != null){
								params.put("Cinema Name", cinemaInfo.nameEng);
							}
							FlurryAgent.logEvent("Action - Buy Ticket", params);
	    				}
	    			});
				}
			}
		});
		
		btnWeChatShare = this.findViewById(R.id.btnWeChatShare);
		
		// Opens a chooser of WeChat, WhatsApp and Facebook, but only once the schedule DB has
		// loaded or movie info exists. Selection indexes 0, 1 and 2 follow the item order, and the
		// chooser is dismissed after any selection.
		View.OnClickListener oclShare = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(isCalled[3] || movieInfo != null){
					AlertDialog.Builder adb = new AlertDialog.Builder(_self);
					CharSequence[] items = {
							getResources().getText(R.string.share_method_wechat),//wechat
							getResources().getText(R.string.share_method_whatsapp),
							getResources().getText(R.string.share_method_facebook)
					};
					adb.setSingleChoiceItems(items, 0, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int intSelectionIndex) {
							if(intSelectionIndex == 0){//wechat
								if(rat.getWeChat().isWeChatInstalled()){	
									WeChatShare wechatShare = new WeChatShare(_self, rat.getWeChat());
									
									showLoading(R.string.loading, R.string.loading_msg_downloadimage, null);
									// The cinema name is found through the current show's
									// cinema_id. showInfoList must therefore hold strScheduleId,
									// and cinemaInfoList must be loaded, before sharing to WeChat.
									wechatShare.shareSchedule(
											movieInfo, 
											strScheduleId,
											cinemaInfoList.get(showInfoList.get(strScheduleId).cinema_id).name,
											showInfoList.get(strScheduleId).showTime,
											new BasicCallBack<Boolean>() {
		
									@Override
									public void recivedData(Boolean a) {
				    					// Remembers which show and schedule were last shared to
				    					// WeChat, under two setting keys.
				    					rat.setSetting("WECHATSHAREKEY", strShowId);
				    					rat.setSetting("WECHATSHAREREFID", strScheduleId);
				    					dismissLoading();
				    					_Handler.post(new Runnable() {
				    						
				    						@Override
				    						public void run() {
				    							logShareFlurry("WeChat");
				    						}
				    					});
									}
				    				
				    				@Override
				    				public void onFail(Exception ex) {
				    					rat.setLastError(ex);
								        if(_AbstractResourceTaker.ISDEBUG)
								        	Log.d(this.getClass().getName(), "Share Movie to WeChat fail", ex);
								        // Picks a message by exception type, defaulting to the
								        // generic show-loading error. The first matching
								        // instanceof test wins, so the order of these tests
								        // decides which message a subclass of an earlier type
								        // gets. An MPassportException supplies its own message.
								        String strMessage = getResources().getString(R.string.error_unknown_loadingshow);
								        if(ex instanceof SocketTimeoutException){
								        	strMessage = getResources().getString(R.string.error_network_timeout);
								        } else if(ex instanceof UnknownHostException){
								        	strMessage = getResources().getString(R.string.error_no_network);
								        } else if(ex instanceof SocketException){
								        	strMessage = getResources().getString(R.string.error_network_timeout);
								        } else if(ex instanceof HttpHostConnectException){
								        	strMessage = getResources().getString(R.string.error_server_maintain);
								        } else if(ex instanceof MPassportException){
							        		MPassportException me = ((MPassportException)ex);
							        		strMessage = me.getErrorMessage();
								        }
										showError("", strMessage);
				    					dismissLoading();
				    				}
				    			}
			    			);
		    			} else {
							// WeChat missing: offer to open its store page instead of sharing.
							AlertDialog.Builder adb = new AlertDialog.Builder(_self);
							adb.setPositiveButton(R.string.btnInstall, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int intSelectionIndex) {
									Intent in = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.tencent.mm"));
						    		startActivity(in);
								}
							});
							adb.setNegativeButton(R.string.btnCancel, null);
							adb.setTitle(R.string.error_no_wechatinstalled);
							adb.show();
		    			}
				    		rat.getLogTool().logItem("feature", "wechatsharesch");
					} else if(intSelectionIndex == 1){//whatsapp
						//check whatsapp isinstalled
						if(!rat.installedWhatsApp(_self)){
						}

						// Shares the seat plan image, fetching the seat plan first if none is
						// loaded.
						shareWithWhatsapp();
					} else if(intSelectionIndex == 2){//facebook
						// check and login
						if(!rat.getFacebookPlug().isSessionValid()){
							Intent in = new Intent(_self, FBUserLoginActivity.class);
					    	_self.startActivity(in);
						} else {
							AlertDialog.Builder alertBldr = new AlertDialog.Builder(_self);
							
							alertBldr.setTitle(R.string.share_facebook_dialogtitle);
							
							// The text typed here becomes the message posted with the movie.
							final EditText input = new EditText(_self);
							alertBldr.setView(input);
							
							alertBldr.setPositiveButton(R.string.btnShare, new DialogInterface.OnClickListener() {
								
								@Override
								public void onClick(DialogInterface dialog, int which) {
									FacebookShare facebookShare = new FacebookShare(_self, rat.getFacebookPlug(), rat.getPassport());
									
									showLoading(R.string.loading, R.string.loading_msg_downloadimage, null);
									facebookShare.shareMovie(
											input.getText().toString(),
											movieInfo, 
											new BasicCallBack<Boolean>() {
		
										@Override
										public void recivedData(Boolean a) {
											dismissLoading();
											_Handler.post(new Runnable() {
												
												@Override
												public void run() {
													AlertDialog.Builder alertBldr = new AlertDialog.Builder(getParentActivity());
													
													alertBldr.setTitle(R.string.txtShare);
													alertBldr.setMessage(R.string.share_movie_facebook_success);
													
													alertBldr.setPositiveButton(R.string.btnConfirm, new DialogInterface.OnClickListener() {
														
														@Override
														public void onClick(DialogInterface dialog, int which) {
															dialog.dismiss();
														}
													});
													
													alertBldr.show();
													logShareFlurry("Facebook");
												}
											});
										}
					    				
					    				@Override
					    				public void onFail(Exception ex) {
					    					rat.setLastError(ex);
									        if(_AbstractResourceTaker.ISDEBUG)
									        	Log.d(this.getClass().getName(), "Share Movie to Facebook fail", ex);
									        String strMessage = getResources().getString(R.string.error_unknown_loadingshow);
									        if(ex instanceof SocketTimeoutException){
									        	strMessage = getResources().getString(R.string.error_network_timeout);
									        } else if(ex instanceof UnknownHostException){
									        	strMessage = getResources().getString(R.string.error_no_network);
									        } else if(ex instanceof SocketException){
									        	strMessage = getResources().getString(R.string.error_network_timeout);
									        } else if(ex instanceof HttpHostConnectException){
									        	strMessage = getResources().getString(R.string.error_server_maintain);
									        } else if(ex instanceof MPassportException){
								        		MPassportException me = ((MPassportException)ex);
								        		strMessage = me.getErrorMessage();
									        }
											showError("", strMessage);
					    					dismissLoading();
					    				}
					    			}
								);
									
									dialog.dismiss();
								}
							});
							alertBldr.setNegativeButton(R.string.btnCancel, new DialogInterface.OnClickListener() {
								
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							});
							
							alertBldr.show();
						}
	
						rat.getLogTool().logItem("feature", "facebooksharemovie");
				}
				dialog.dismiss();
				}
			});
			adb.setNegativeButton(R.string.btnCancel, null);
			adb.setTitle(R.string.btnWeChatInvite);
			adb.show();
			
		}
			}
		};
		
		findViewById(R.id.btnShare);
		
		btnWeChatShare.setOnClickListener(oclShare);

		dateList = (LinearLayout) this.findViewById(R.id.lstScheduleDates);
		txtScheduleDate = (TextView) this.findViewById(R.id.txtScheduleDate);
		txtScheduleDateLandscape = (TextView) this.findViewById(R.id.txtScheduleDate_landscape);
		llTimeline = (ViewGroup) this.findViewById(R.id.llTimeline);
		llTimelineBG = this.findViewById(R.id.llTimelineBG);

		llScheduleSelectionBox = (LinearLayout) this.findViewById(R.id.llScheduleSelectionBox);
		
		imgSeatplan = (ImageView) this.findViewById(R.id.imgSeatplan);
		
		// Applied here once for the starting orientation; onConfigurationChanged repeats it on
		// rotation.
		this.checkOrientation();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		this.checkOrientation();
	}
	
	/**
	 * Landscape hides the header, footer and portrait time row, shows the landscape date text, and
	 * closes any open pull-down at once without animation, resetting its state so the next tap
	 * opens it fresh. Portrait restores those views but leaves the pull-down closed. Other
	 * orientation values change nothing.
	 */
	private void checkOrientation(){

		if(this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
			txtScheduleDate.setVisibility(View.GONE);
			txtScheduleDateLandscape.setVisibility(View.VISIBLE);
			this.findViewById(R.id.llTimeView_Portrait).setVisibility(View.GONE);
			this.findViewById(R.id.llHeaderView).setVisibility(View.GONE);
			this.findViewById(R.id.llFooterView).setVisibility(View.GONE);
			if(llCurrentPullDown != null){
				llCurrentPullDown.setVisibility(View.GONE);
				llCurrentPullDown = null;
				btnCurrentButton = null;
			}
		} else if(this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
			txtScheduleDate.setVisibility(View.VISIBLE);
			txtScheduleDateLandscape.setVisibility(View.GONE);
			this.findViewById(R.id.llTimeView_Portrait).setVisibility(View.VISIBLE);
			this.findViewById(R.id.llHeaderView).setVisibility(View.VISIBLE);
			this.findViewById(R.id.llFooterView).setVisibility(View.VISIBLE);
		}
	}
	
	@SuppressWarnings("unchecked")
	public void loadData(){
		this.showLoading(R.string.loading, R.string.loading_msg_downloadserver, null);
		
		// Ad failures count as finished, so a missing ad source or ad list does not hold back the
		// page.
		isCalling[0] = rat.getADSourceTaker().getData(new BasicCallBack<Map<String,String>>() {

			@Override
			public void recivedData(Map<String, String> a) {
				isCalling[0] = false;
				isCalled[0] = true;
				if(_AbstractResourceTaker.ISDEBUG)
					Log.i(this.getClass().getName(), "ADSource: " + a.get("ADSOURCE") + " ID: " + a.get("ADPARAM"));
				checkCompleted();
			}

			@Override
			public void onFail(Exception ex) {
				isCalling[0] = false;
				isCalled[0] = true;
				checkCompleted();
			}
		});
		
		isCalling[1] = rat.getADTaker().getData(new BasicCallBack<List<ADBean>>() {

			@Override
			public void recivedData(List<ADBean> a) {
				isCalling[1] = false;
				isCalled[1] = true;
				checkCompleted();
			}

			@Override
			public void onFail(Exception ex) {
				isCalling[1] = false;
				isCalled[1] = true;
				checkCompleted();
			}
		});
		
		isCalling[2] = rat.getMovieDBTaker().getData(new BasicCallBack<MovieDBUtil>() {

			@Override
			public void recivedData(MovieDBUtil a) {
				if(_AbstractResourceTaker.ISDEBUG)
					Log.d(this.getClass().getName(), "Movie DB got");
				
				// movieInfo is null when the movie DB has no entry for strShowId; the title then
				// falls back to the show id.
				movieInfo = a.getMovieInfo().get(strShowId);
				cinemaInfoList = a.getCinemaInfo();
				cinemaLineInfoList = a.getCinemaLineInfo();
				editionInfoList = a.getEditionInfo(null, null);
				
				isCalling[2] = false;
				isCalled[2] = true;
				checkCompleted();
			}

			@Override
			public void onFail(Exception ex) {
				if(_AbstractResourceTaker.ISDEBUG)
					Log.d(this.getClass().getName(), "Movie DB fail", ex);
				String strMessage = getResources().getString(R.string.error_unknown);
				if(ex instanceof SocketTimeoutException){
		        	strMessage = getResources().getString(R.string.error_network_timeout);
		        } else if(ex instanceof UnknownHostException){
		        	strMessage = getResources().getString(R.string.error_no_network);
		        } else if(ex instanceof SocketException){
		        	strMessage = getResources().getString(R.string.error_network_timeout);
		        } else if(ex instanceof HttpHostConnectException){
		        	strMessage = getResources().getString(R.string.error_server_maintain);
		        }
				
				// A movie DB failure leaves isCalled[2] false, so the page is not built, and
				// cancelling the error closes the screen.
				showError("", strMessage, new DialogInterface.OnCancelListener() {
					
					@Override
					public void onCancel(DialogInterface arg0) {
						finish();
					}
				});
			}
		});

		isCalling[3] = rat.getScheduleDBTaker().getData(new BasicCallBack<ScheduleDBUtil>() {

			@Override
			public void recivedData(ScheduleDBUtil a) {
				if(_AbstractResourceTaker.ISDEBUG)
					Log.d(this.getClass().getName(), "Schedule DB got");
				//get timetable date
				showDateList = a.getScheduleDateWithTimeShift(new String[]{strVenueId}, strShowId, strEditionId);
				// Dates come from the time-shifted schedule query for this one venue, show and
				// edition. The show list for the same filter fills showList in order and
				// showInfoList by id.
				ArrayList<ShowInfo> vtShows = a.getScheduleList(
						new String[]{strVenueId}, 
						strShowId, 
						new String[]{strEditionId}, 
						null);
				
				showList = new String[vtShows.size()];
				int intIndex = 0;
				for(ShowInfo bean : vtShows){
					showList[intIndex++] = bean.id;
					showInfoList.put(bean.id , bean);
				}

				isCalling[3] = false;
				isCalled[3] = true;
				checkCompleted();
			}

			@Override
			public void onFail(Exception ex) {
				if(_AbstractResourceTaker.ISDEBUG)
					Log.d(this.getClass().getName(), "Schedule DB got error", ex);
				isCalling[3] = false;
				// As with the movie DB, isCalled[3] stays false on failure and cancelling the
				// error closes the screen.
				showError("", getResources().getString(R.string.error_unknown_loadingschedule), new DialogInterface.OnCancelListener() {
					
					@Override
					public void onCancel(DialogInterface arg0) {
						finish();
					}
				});
			}
		});
	}
	
	@SuppressWarnings("deprecation")
	private void checkCompleted(){
		if(isCalled[0] && isCalled[1] && isCalled[2] && isCalled[3]){
			dismissLoading();
			_Handler.post(new Runnable() {
				
				@Override
				public void run() {
				    SimpleDateFormat sdf = new SimpleDateFormat("dd/MM");//Get date formatting
				    SimpleDateFormat weekdaySDF = new SimpleDateFormat("E", new DateFormatSymbols(Locale.ENGLISH) {
						
				    	// These symbols make the E pattern give fixed English short names whatever
				    	// the device locale. Calendar day values 1 to 7 (Sunday to Saturday) index
				    	// this array, so a Monday (2) gives Mon, which is then swapped for the
				    	// localized text. Entries 0 and 8 are not reached by those values.
				    	private final String[] WEEKDAYS = new String[] { "Sat", "Sun", "Mon", "Tue", "Wed", "Thu", "Fri", "Sat", "Sun" };
				        @Override
				        public String[] getShortWeekdays(){
				            return WEEKDAYS;
				        }
				    });
				    
					// Uses the loaded ad source and parameter, or the default source when none was
					// loaded.
					if(adView != null){
						Map<String, String> mpADS = (Map<String, String>)rat.getADSourceTaker().getCurrentData();
						if(mpADS != null){
							adView.switchADSource(getParentActivity(), mpADS.get("ADSOURCE"), mpADS.get("ADPARAM"));
						} else {
							adView.switchADSource(getParentActivity(), "MTELAD", "YOUR_AD_APP_ID");
						}
					}		
					
					cinemaInfo = cinemaInfoList.get(strVenueId);
					
					TextView txtCinemaseatsTitle = (TextView)findViewById(R.id.txtCinemaName);//set the screen mall name 
					txtCinemaseatsTitle.setText(cinemaLineInfoList.get(cinemaInfo.line).name + " " + cinemaInfo.name);
					
					TextView txtMovieName = (TextView)findViewById(R.id.txtTitle);//set title name 
					if(movieInfo != null){
						txtMovieName.setText(movieInfo.title);
					} else {
						txtMovieName.setText(strShowId);
					}
					LayoutInflater lc = getLayoutInflater(); 
					
					Date now = new Date();
					
					int intIndex = 0;
					for(final Date date : showDateList){
				    	String strWeekday = weekdaySDF.format(date);
						String day = sdf.format(date);
						if(strWeekday.equals("Mon")){strWeekday = (String) getResources().getText(R.string.txtMon);}//weekday
						if(strWeekday.equals("Tue")){strWeekday = (String) getResources().getText(R.string.txtTue);}
						if(strWeekday.equals("Wed")){strWeekday = (String) getResources().getText(R.string.txtWed);}
						if(strWeekday.equals("Thu")){strWeekday = (String) getResources().getText(R.string.txtThu);}
						if(strWeekday.equals("Fri")){strWeekday = (String) getResources().getText(R.string.txtFri);}
						if(strWeekday.equals("Sat")){strWeekday = (String) getResources().getText(R.string.txtSat);}
						if(strWeekday.equals("Sun")){strWeekday = (String) getResources().getText(R.string.txtSun);}
						
						// Dates are compared by day and month only, so the year is ignored, and a
						// later test overrides an earlier one. Tomorrow and the day after are
						// built with the Date constructor, which rolls over month ends, e.g. 31
						// January plus one gives 1 February.
						if(DateFormat.format("dd-MMM", date).equals((String) DateFormat.format("dd-MMM", now))){
							day = (String) getResources().getText(R.string.txtToday);
						}
						if(DateFormat.format("dd-MMM", date).equals((String) DateFormat.format("dd-MMM", new Date(now.getYear(),now.getMonth(),now.getDate()+1)))){
						day = (String) getResources().getText(R.string.txtTomorrow);
						}
						
						if(DateFormat.format("dd-MMM", date).equals((String) DateFormat.format("dd-MMM", new Date(now.getYear(),now.getMonth(),now.getDate()+2)))){
						day = (String) getResources().getText(R.string.txtDayAfterTomorrow);
						}
						TextView view = (TextView) lc.inflate(R.layout.listitem_moviedetailscheduledate, null);//set date select screen
						if(_AbstractResourceTaker.ISDEBUG)
							Log.d(this.getClass().getName(), "Check date: " + sdf.format(date) + " vs " + (currentDate != null ? sdf.format(currentDate) : "-"));
						// With no starting date, the first date in the list is picked and becomes
						// currentDate, so the later dates compare against it and stay off. With a
						// starting date, the date with the same day and month is picked.
						if(currentDate == null){
							view.setBackgroundResource(R.drawable.allcinema_pulldown_btn_on);
							currentDate = date;
							txtDateSelected = view;
						} else if(sdf.format(date).equals(sdf.format(currentDate))){
							view.setBackgroundResource(R.drawable.allcinema_pulldown_btn_on);
							currentDate = date;
							txtDateSelected = view;
						} else {
							view.setBackgroundResource(R.drawable.allcinema_pulldown_btn_off);
						}
						view.setText(day + "\n" + strWeekday);
						// A date click moves the highlight, sets currentDate and bnDateChanged,
						// and reloads the timeline, which then selects the first show of that
						// date.
						view.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								if(txtDateSelected != null){
									txtDateSelected.setBackgroundResource(R.drawable.allcinema_pulldown_btn_off);
								}
								v.setBackgroundResource(R.drawable.allcinema_pulldown_btn_on);
								txtDateSelected = (TextView)v;
								currentDate = date;
								bnDateChanged = true;
								getTimeTableDate();
								rat.getLogTool().logItem("feature", "dcschdate");
							}
						});
						dateList.addView(view);
						intIndex++;
					}
					
					// Empty date list: fall back to now so the timeline query still has a date.
					if(currentDate == null) currentDate = new Date();
					
					// The timeline and seat plan load independently. At this point the seat plan
					// is for the schedule id from the intent, not for the date just picked.
					getTimeTableDate();
					getSeatingPlan();
						// Seating Plan flurry event
						Map<String, String> params = new HashMap<String, String>();
						ShowInfo showInfo = showInfoList.get(strScheduleId);
						if(showInfo != null){
							 Calendar nowCalendar = Calendar.getInstance(); 
							 Calendar currentCalendar = Calendar.getInstance(); 
							 currentCalendar.setTime(showInfo.showTime);
							 // Hours until the show: the millisecond difference is cast to int and
							 // then divided by 3,600,000. For example, 5.5 hours ahead gives
							 // 19,800,000 ms and 5, so "within 12 hours". A show that has already
							 // started gives zero or less and falls in the same bucket.
							 int waitHour = (int)(showInfo.showTime.getTime() -nowCalendar.getTimeInMillis()) / (60*60*1000);
							 //set day category
							 if(waitHour < 12)
								 params.put("Schedule Date", "within 12 hours");
							 else if(waitHour < 24){
								 params.put("Schedule Date", "within 1 day");
							 } else {
								 params.put("Schedule Date", "over 1 day");
							 }
							//check show time
							 if(showInfo.showTime != null){
							     SimpleDateFormat hoursdf = new SimpleDateFormat("HH");
								 params.put("Hours", hoursdf.format(showInfo.showTime));
							 }
							 //set weekday category
							 switch(currentCalendar.get(Calendar.DAY_OF_WEEK)){
							 	case Calendar.MONDAY:
							 		params.put("Weekday", "MON");
							 		break;
							 	case Calendar.TUESDAY:
							 		params.put("Weekday", "THE");
							 		break;
							 	case Calendar.WEDNESDAY:
							 		params.put("Weekday", "WED");
							 		break;
							 	case Calendar.THURSDAY:
							 		params.put("Weekday", "THUR");
							 		break;
							 	case Calendar.FRIDAY:
							 		params.put("Weekday", "FRI");
							 		break;
							 	case Calendar.SATURDAY:
							 		params.put("Weekday", "SAT");
							 		break;
							 	case Calendar.SUNDAY:
							 		params.put("Weekday", "SUN");
							 		break;
							 	default:
							 		break;
							 }
								if(cinemaInfo.nameEng != null){
									params.put("Cinema Name", cinemaInfo.nameEng);
								}
							 FlurryAgent.logEvent("Seating Plan", params);
						}
				}
			});
		}
	}
	
	/**
	 * Loads the shows of currentDate for this venue, show and edition and hands them to
	 * checkTimeListCompleted. A failure still marks slot 3 as finished and shows a message chosen
	 * by exception type. Cancelling that message clears the old timeline points, so no points from
	 * another date remain.
	 */
	public void getTimeTableDate(){
		isCalling[3] = rat.getScheduleDBTaker().getData(new BasicCallBack<ScheduleDBUtil>() {

			@Override
			public void recivedData(ScheduleDBUtil a) {
				if(_AbstractResourceTaker.ISDEBUG)
					Log.d(this.getClass().getName(), "Schedule DB got");
				isCalling[3] = false;
				isCalled[3] = true;
				showListForTimeline = a.getScheduleListWithTimeShift(
						new String[]{strVenueId}, 
						strShowId, 
						new String[]{strEditionId}, 
						currentDate
						);
				checkTimeListCompleted();
			}

			@Override
			public void onFail(Exception ex) {
				if(_AbstractResourceTaker.ISDEBUG)
					Log.d(this.getClass().getName(), "Schedule DB got error", ex);
				isCalling[3] = false;
				isCalled[3] = true;
				rat.setLastError(ex);
				if(_AbstractResourceTaker.ISDEBUG)
					Log.d(this.getClass().getName(), "Schedule DB fail", ex);
				String strMessage = getResources().getString(R.string.error_unknown_loadingschedule);
				if(ex instanceof SocketTimeoutException){
		        	strMessage = getResources().getString(R.string.error_network_timeout);
		        } else if(ex instanceof UnknownHostException){
		        	strMessage = getResources().getString(R.string.error_no_network);
		        } else if(ex instanceof SocketException){
		        	strMessage = getResources().getString(R.string.error_network_timeout);
		        } else if(ex instanceof HttpHostConnectException){
		        	strMessage = getResources().getString(R.string.error_server_maintain);
		        } else if(ex instanceof WifiAuthRequestedException){
		        	strMessage = getResources().getString(R.string.error_network_need_auth);
		        }
				showError("", strMessage, new DialogInterface.OnCancelListener() {
					
					@Override
					public void onCancel(DialogInterface arg0) {
						for(int i = llTimeline.getChildCount() - 1; i >= 0; i--){
							llTimeline.removeViewAt(i);
						}
					}
				});
			}
		});
	}
	
	/**
	 * Rebuilds the timeline on the UI handler. It removes all old points, adds one point per show
	 * with its HH:mm time, marks the current schedule green, scrolls the current point into view
	 * and sizes the background to the show count.
	 */
	private void checkTimeListCompleted(){
		if(isCalled[3]){
			_Handler.post(new Runnable() {
				
				@Override
				public void run() {
					int intMaxTimelineWidth = showListForTimeline.size() * POINT_WIDTH_DP;
					SimpleDateFormat timeSdf = new SimpleDateFormat("HH:mm");
					//remove old view
					for(int i = llTimeline.getChildCount() - 1; i >= 0; i--){
						llTimeline.removeViewAt(i);
					}
					
					int position = 0;
					int intPointWidth = 0;
					boolean bnPointFound = false;
					// position counts the points before the one matching strScheduleId; if none
					// matches, it ends at the total count.
					for(final ShowInfo showInfo : showListForTimeline){
						ViewGroup llTimePoint = (ViewGroup)getLayoutInflater().inflate(R.layout.timeline_point, null);
						
						ImageView imgTimePoint = (ImageView) llTimePoint.findViewById(R.id.imgTimePoint); 
						
						
						if(showInfo.totalSeat > 0 && showInfo.freeSeat*10/showInfo.totalSeat < 4){
							
						} else if(showInfo.totalSeat == 0){
							
						}
						
						TextView txtTimePoint = (TextView) llTimePoint.findViewById(R.id.txtTimePoint); 
						
						txtTimePoint.setText(timeSdf.format(showInfo.showTime));
						
						llTimeline.addView(llTimePoint);
						
						// Measured right away so its width is known before layout. The last
						// point's width is reused for every point in the scroll offset, so the
						// offset is exact only when all points are equally wide.
						llTimePoint.measure(llTimeline.getWidth(), llTimeline.getHeight());
						
						intPointWidth = llTimePoint.getMeasuredWidth();
						
						if(strScheduleId.equals(showInfo.id)){
							imgTimePoint.setImageResource(R.drawable.timetag_green);
							curimgTimePoint = imgTimePoint;
							bnPointFound = true;
						} else {
							if(!bnPointFound){
								position += 1;
							}
							imgTimePoint.setImageResource(R.drawable.timetag_white);
						}
						
						// A point click makes its show current, moves the green mark and loads
						// that show's seat plan.
						llTimePoint.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								strScheduleId = showInfo.id;
								
								if(curimgTimePoint != null){
									curimgTimePoint.setImageResource(R.drawable.timetag_white);
								}
								curimgTimePoint = (ImageView) v.findViewById(R.id.imgTimePoint);
								curimgTimePoint.setImageResource(R.drawable.timetag_green);
								
								getSeatingPlan();
							}
						});
						
						// After a date change, only the first point is clicked by code, which
						// selects the earliest show of the new date, and a scroll to the start is
						// posted.
						if(bnDateChanged){
							bnDateChanged = false;
							llTimePoint.performClick();
							
							svTimeline.post(new Runnable() {
					            @Override
					            public void run() {
					            	svTimeline.scrollTo(0, 0);
					            }
					        });
						}
					}

					// For example, three points before the current one at 120 px each scroll the
					// timeline to x = 360 after layout.
					final int offset = intPointWidth * position;
							
					svTimeline.post(new Runnable() {
			            @Override
			            public void run() {
			            	svTimeline.scrollTo(offset, 0);
			            }
			        });
					
					// The background width is POINT_WIDTH_DP per show, converted to pixels, e.g. 6
					// shows give 300 dp.
					llTimelineBG.getLayoutParams().width = rat.xdp2pixels(intMaxTimelineWidth);
				}
			});
		}
	}

	/**
	 * Loads the plan for strScheduleId in one of two ways. With a seat plan container, it fetches
	 * the seat data and draws the grid in checkSeatplanCompleted. Without one, it loads a
	 * server-rendered image into imgSeatplan and fills the header at once.
	 */
	public void getSeatingPlan(){
		SeatplanKey key = new SeatplanKey();
		key.strVenueId = strVenueId;
		key.strShowId = strShowId;
		key.strScheduleId = strScheduleId;
		
		if(llSeatplan != null){
			isCalling[4] = rat.getSeatplanTaker().getData(key, new _AbstractKeyTaker.KeyCallBack<SeatplanBean, SeatplanKey>() {

				@Override
				public void recivedData(SeatplanKey key, SeatplanBean a) {
					if(_AbstractResourceTaker.ISDEBUG)
						Log.d(this.getClass().getName(), "Seatplan(" + key.strScheduleId + ") DB got");
					isCalling[4] = false;
					isCalled[4] = true;
					seatplanBean = a;

					checkSeatplanCompleted();
				}

				@Override
				public void onFail(SeatplanKey key, Exception ex) {
					if(_AbstractResourceTaker.ISDEBUG)
						Log.d(this.getClass().getName(), "Seatplan(" + key.strScheduleId + ") got error", ex);
					isCalling[4] = false;
					isCalled[4] = true;
					seatplanBean = null;
					
					checkSeatplanCompleted();
				}
			});
		} else {
			if(ResourceTaker.ISDEBUG)
				Log.d(this.getClass().getName(), "");
				// The schedule id replaces the placeholder in the image path, and the common
				// parameters form the query.
				String strImageUrl = 
							"http://movie-api.example" + "/java/MovieExpressHK/schinfo/sch/%%%SCHEDULEID%%%/seatplan/imgwscn".replace("%%%SCHEDULEID%%%", strScheduleId) + 
							"?" + this.rat.getCommonParameter();
				((com.lorlevo.mtel.movie_express.imageloader.ImageFetcher)imageLoader).setImageSize(rat.getScreenWidth() * 20 / 10);
				imageLoader.setImageFadeIn(false);
				imageLoader.setDefaultImageResources(R.drawable.dummy_seatingplan_call);
				imageLoader.setLoadingImage(null);
					imageLoader.loadImage(strImageUrl, imgSeatplan, new _InterfaceImageLoaderCallBack() {
					
					@Override
					public void onDownloadFail(ImageView v) {
						noDataView.setVisibility(View.VISIBLE);
						imgSeatplan.setVisibility(View.GONE);
					}
					
					@Override
					public void onImageLoaded(ImageView v) {
						noDataView.setVisibility(View.GONE);
						imgSeatplan.setVisibility(View.VISIBLE);
					}
				});
				// Registers the image view for recycling; the contains test stops repeated calls
				// from adding it twice.
				if(!this.alImageViewNeedRecycle.contains(imgSeatplan))
					this.alImageViewNeedRecycle.add(imgSeatplan);

			_Handler.post(new Runnable() {
				
				@Override
				public void run() {
					// The header needs the current show in showInfoList. A missing or empty
					// edition name shows the normal-edition text.
					ShowInfo showInfo = showInfoList.get(strScheduleId);
					String strCurrentEditionName = null;
					if(editionInfoList.get(showInfo.edition) != null)
						strCurrentEditionName = editionInfoList.get(showInfo.edition).name;
					if(strCurrentEditionName == null || strCurrentEditionName.equals("")){
						strCurrentEditionName = getResources().getString(R.string.txtEditionNormal);
					}
					
					SimpleDateFormat sdf = new SimpleDateFormat("dd/MM E HH:mm");
					
					txtScheduleDate.setText("" + sdf.format(showInfo.showTime));
					txtScheduleDateLandscape.setText("" + sdf.format(showInfo.showTime));
	
					TextView txtEditionName = (TextView)findViewById(R.id.txtEditionName);
					
					txtEditionName.setText(strCurrentEditionName + " - " + showInfo.hall);
					
					TextView txtPrice = (TextView)findViewById(R.id.txtPrice);
					
					// Prices print with up to two decimals, e.g. 85.5 as $85.5 and 90.0 as $90;
					// zero or less shows a dash.
					if(showInfo.price > 0.0f){
						txtPrice.setText("$" + new DecimalFormat("0.##").format(showInfo.price));
					} else {
						txtPrice.setText("-");
					}
				}
			});
		}
	}
	
	/**
	 * Runs after the seat data fetch ends, whether it succeeded or failed. It closes the loading
	 * dialog, refreshes the header (edition name without hall), clears the container and, when a
	 * bean exists, draws the seat rows, a blank row and the screen row. A null bean leaves the
	 * container empty.
	 */
	private void checkSeatplanCompleted(){
		if(isCalled[4]){
			dismissLoading();
			_Handler.post(new Runnable() {
				
				@Override
				public void run() {
					ShowInfo showInfo = showInfoList.get(strScheduleId);
					String strCurrentEditionName = null;
					if(editionInfoList.get(showInfo.edition) != null)
						strCurrentEditionName = editionInfoList.get(showInfo.edition).name;
					if(strCurrentEditionName == null || strCurrentEditionName.equals("")){
						strCurrentEditionName = getResources().getString(R.string.txtEditionNormal);
					}
					
					SimpleDateFormat sdf = new SimpleDateFormat("dd/MM E HH:mm");
					
					txtScheduleDate.setText("" + sdf.format(showInfo.showTime));
					txtScheduleDateLandscape.setText("" + sdf.format(showInfo.showTime));
	
					TextView txtEditionName = (TextView)findViewById(R.id.txtEditionName);
					
					txtEditionName.setText(strCurrentEditionName);
					
					TextView txtPrice = (TextView)findViewById(R.id.txtPrice);
					
					if(showInfo.price > 0.0f){
						txtPrice.setText("$" + new DecimalFormat("0.##").format(showInfo.price));
					} else {
						txtPrice.setText("-");
					}
					
					for(int i = llSeatplan.getChildCount() - 1; i >= 0; i--){
						llSeatplan.removeViewAt(i);
					}
					
							if(seatplanBean != null){	
								int intMinRow = 1;
								int intMaxRow = seatplanBean.intMaxRow;
								int intMinCol = 1;
								int intMaxCol = seatplanBean.intMaxCol;
								
								int intSeatPadding = rat.xdp2pixels(SEAT_PADDING_DP);
								
								int intSeatWidth = rat.xdp2pixels(SEAT_WIDTH_DP);
								
								int intSeatHeight = rat.ydp2pixels(SEAT_HEIGHT_DP);
								
								// Each row spans columns 1 to intMaxCol plus a row-label cell on
								// each side. For example, intMaxCol 20, 2 px padding and 70 px
								// seats give (2*2+70)*22 = 1628 px.
								int intTotalWidth = (intSeatPadding * 2 + intSeatWidth) * (intMaxCol - intMinCol + 3);
								int i = (intSeatPadding * 2 + intSeatHeight) * (intMaxRow- intMinRow + 3);
								for(int intRow = intMinRow; intRow <= intMaxRow; intRow++){
									Map<Integer, Map> mpCols = seatplanBean.mpSeatplan.get(intRow);
									
									String strRowName = "";
									if(mpCols != null){
										// The row label is the last non-empty strrowname found
										// while iterating the row's seats.
										for(Map mpSeat : mpCols.values()){
											// strrowname
											if(mpSeat.get("strrowname") != null){
												String strBuffer = (String) mpSeat.get("strrowname");
												if(!strBuffer.equals("")){
													strRowName = strBuffer;
												}
											}
										}
									}
									
									LinearLayout llSeatplanRow = new LinearLayout(SeatPlanActivity.this);
									// A row missing from the plan is added as an empty full-width
									// row, which keeps the rows below in place.
									if(mpCols != null){
										// Columns 0 and intMaxCol+1 hold the row label. The
										// columns in between hold the seat at that index, or stay
										// blank when there is none.
										for(int intCol = intMinCol - 1; intCol <= intMaxCol + 1; intCol++){
											TextView txtSeat = new TextView(SeatPlanActivity.this);
											
											txtSeat.setGravity(Gravity.CENTER);
											if(intCol >= intMinCol && intCol <= intMaxCol){
												Map mpSeat = mpCols.get(intCol);
												
												if(mpSeat != null){
													//strcolname, strseattype, strstatus
													String strColName = (String) mpSeat.get("strcolname");
													String strSeatType = (String) mpSeat.get("strseattype");
													String strStatus = (String) mpSeat.get("strstatus");
													
													// Seat types S and D get their own normal background
													// when the status is A, and the used background
													// otherwise. Any other type leaves the cell blank.
													if(strSeatType != null && strSeatType.toUpperCase().equals("S")){ // single
														if(strStatus != null && strStatus.toUpperCase().equals("A")){ // available
															txtSeat.setBackgroundResource(R.drawable.seat_single_normal);
														} else {
															txtSeat.setBackgroundResource(R.drawable.seat_single_used);
														}
														txtSeat.setText(strColName);
														txtSeat.setTextColor(Color.WHITE);
													} else if(strSeatType != null && strSeatType.toUpperCase().equals("D")){ // disable
														if(strStatus != null && strStatus.toUpperCase().equals("A")){ // available
															txtSeat.setBackgroundResource(R.drawable.seat_disable_normal);
														} else {
															txtSeat.setBackgroundResource(R.drawable.seat_single_used);
														}
														txtSeat.setText(strColName);
														txtSeat.setTextColor(Color.WHITE);
													}
												}
												
											} else {
												txtSeat.setText(strRowName);
											}
											
											LinearLayout.LayoutParams seatParams = new LinearLayout.LayoutParams(intSeatWidth, intSeatHeight);
											seatParams.setMargins(intSeatPadding, intSeatPadding, intSeatPadding, intSeatPadding);
											
											llSeatplanRow.addView(txtSeat, seatParams);
										}
									}
									
									LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(intTotalWidth, intSeatHeight);
									
									llSeatplan.addView(llSeatplanRow, rowParams);
								}
								
								// A blank row separates the seats from the screen.
								LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(intTotalWidth, intSeatHeight);
								llSeatplan.addView(new LinearLayout(SeatPlanActivity.this), rowParams);
								
								LinearLayout llScreenRow = new LinearLayout(SeatPlanActivity.this);
								
								// The screen row is split 1/5, 3/5 and 1/5 by integer division,
								// e.g. 1628 px gives 325, 976 and 325.
								LinearLayout.LayoutParams paddingParams1 = new LinearLayout.LayoutParams(intTotalWidth / 5, intSeatHeight);
								LinearLayout.LayoutParams paddingParams2 = new LinearLayout.LayoutParams(intTotalWidth / 5, intSeatHeight);
								LinearLayout.LayoutParams screenParams = new LinearLayout.LayoutParams(intTotalWidth * 3 / 5, intSeatHeight);
								TextView txtScreen = new TextView(SeatPlanActivity.this);
								txtScreen.setBackgroundResource(R.drawable.seat_screen);
								txtScreen.setGravity(Gravity.CENTER);
								txtScreen.setText("Screen");
								txtScreen.setTextColor(Color.WHITE);
								
								llScreenRow.addView(new TextView(SeatPlanActivity.this), paddingParams1);
								llScreenRow.addView(txtScreen, screenParams);
								llScreenRow.addView(new TextView(SeatPlanActivity.this), paddingParams2);
								
								LinearLayout.LayoutParams rowParams1 = new LinearLayout.LayoutParams(intTotalWidth, intSeatHeight);
								rowParams1.weight = 1.0f;
								llSeatplan.addView(llScreenRow, rowParams1);
							}
				}
			});
		}
	}
	
	/**
	 * Shows the loading dialog, then shares using the loaded seat plan. When none is loaded, it
	 * first fetches one by schedule id alone, and a failed fetch still shares with a null seat
	 * plan. Each path builds the share image URL from strScheduleId and needs the current show in
	 * showInfoList.
	 */
	private void shareWithWhatsapp(){
    	this.showLoading(R.string.loading, R.string.loading_msg_downloadimage, null);
		_Handler.post(new Runnable() {
			
			@Override
			public void run() {
				if(seatplanBean == null){
					SeatplanKey key = new SeatplanKey();
					key.strScheduleId = strScheduleId;

					rat.getSeatplanTaker().getData(key, new _AbstractKeyTaker.KeyCallBack<SeatplanBean, SeatplanKey>() {

						@Override
						public void recivedData(SeatplanKey key, SeatplanBean a) {
							if(_AbstractResourceTaker.ISDEBUG)
								Log.d(this.getClass().getName(), "Seatplan(" + key.strScheduleId + ") DB got");
							seatplanBean = a;

							ShowInfo showInfo = showInfoList.get(strScheduleId);
							EditionInfo editionInfo = editionInfoList.get(showInfo.edition);
							String strImageUrl = "http://movie-api.example" + 
									"/java/MovieExpressHK/schinfo/sch/%%%SCHEDULEID%%%/seatplan/imgshare".replace(
										"%%%SCHEDULEID%%%",
										strScheduleId
									);
							shareWithWhatsapp(movieInfo, showInfo, editionInfo, seatplanBean, strImageUrl);
						}

						@Override
						public void onFail(SeatplanKey key, Exception ex) {
							if(_AbstractResourceTaker.ISDEBUG)
								Log.d(this.getClass().getName(), "Seatplan(" + key.strScheduleId + ") got error", ex);
							isCalling[4] = false;
							isCalled[4] = true;
							seatplanBean = null;
							
							ShowInfo showInfo = showInfoList.get(strScheduleId);
							EditionInfo editionInfo = editionInfoList.get(showInfo.edition);
							String strImageUrl = "http://movie-api.example" + 
									"/java/MovieExpressHK/schinfo/sch/%%%SCHEDULEID%%%/seatplan/imgshare".replace(
										"%%%SCHEDULEID%%%",
										strScheduleId
									);
							shareWithWhatsapp(movieInfo, showInfo, editionInfo, seatplanBean, strImageUrl);
						}
					});
				} else {
					ShowInfo showInfo = showInfoList.get(strScheduleId);
					EditionInfo editionInfo = editionInfoList.get(showInfo.edition);
					String strImageUrl = "http://movie-api.example" + 
							"/java/MovieExpressHK/schinfo/sch/%%%SCHEDULEID%%%/seatplan/imgshare".replace(
								"%%%SCHEDULEID%%%",
								strScheduleId
							);
					shareWithWhatsapp(movieInfo, showInfo, editionInfo, seatplanBean, strImageUrl);
				}
			}
		});
	}
	
	/**
	 * Hands everything to WhatsappShareUtil. Success closes the loading dialog and logs the share;
	 * failure shows a message chosen by exception type and closes the dialog.
	 */
	private void shareWithWhatsapp(MovieInfo movieInfo, ShowInfo showInfo, EditionInfo editionInfo, SeatplanBean seatPlan, String imageUrl){
		WhatsappShareUtil shareUtil = new WhatsappShareUtil(_self);
		
		shareUtil.shareScheduleImage(movieInfo, showInfo, editionInfo, seatPlan, imageUrl, new BasicCallBack<Boolean>() {

            @Override
            public void recivedData(Boolean a) {
				dismissLoading();
				_Handler.post(new Runnable() {
					
					@Override
					public void run() {
						logShareFlurry("WhatsApp");
					}
				});
            }
			
			@Override
			public void onFail(Exception ex) {
				rat.setLastError(ex);
		        if(_AbstractResourceTaker.ISDEBUG)
		        	Log.d(this.getClass().getName(), "Share Whatsapp fail", ex);
		        String strMessage = getResources().getString(
		        		R.string.error_unknown_loadingshow);
		        if(ex instanceof SocketTimeoutException){
		        	strMessage = getResources().getString(R.string.error_network_timeout);
		        } else if(ex instanceof UnknownHostException){
		        	strMessage = getResources().getString(R.string.error_no_network);
		        } else if(ex instanceof SocketException){
		        	strMessage = getResources().getString(R.string.error_network_timeout);
		        } else if(ex instanceof HttpHostConnectException){
		        	strMessage = getResources().getString(R.string.error_server_maintain);
		        } else if(ex instanceof MPassportException){
	        		MPassportException me = ((MPassportException)ex);
	        		strMessage = me.getErrorMessage();
		        }
				showError("", strMessage);
				dismissLoading();
			}
		});
	}

	/**
	 * Logs a share event for the current show with the wait-time bucket, hour, weekday, cinema and
	 * channel. Nothing is logged when the show is not in showInfoList.
	 */
	private void logShareFlurry(String to){
		//flurry
		Map<String, String> params = new HashMap<String, String>();
		ShowInfo showInfo = showInfoList.get(strScheduleId);
		if(showInfo != null){
			 Calendar nowCalendar = Calendar.getInstance(); 
			 Calendar currentCalendar = Calendar.getInstance(); 
			 currentCalendar.setTime(showInfo.showTime);
			 // Same bucketing as the seat plan event: the difference is cast to int before
			 // dividing by one hour, e.g. 30 hours ahead gives 30 and "over 1 day".
			 int waitHour = (int)(currentCalendar.getTimeInMillis() - nowCalendar.getTimeInMillis()) / (60*60*1000);
			 if(waitHour < 12)
				 params.put("Schedule Date", "within 12 hours");
			 else if(waitHour < 24){
				 params.put("Schedule Date", "within 1 day");
			 } else if(waitHour >= 24){
				 params.put("Schedule Date", "over 1 day");
			 }
			 
			 if(showInfo.showTime != null){
			     SimpleDateFormat hoursdf = new SimpleDateFormat("HH");
				 params.put("Hours", hoursdf.format(showInfo.showTime));
			 }
			 switch(currentCalendar.get(Calendar.DAY_OF_WEEK)){
			 	case Calendar.MONDAY:
			 		params.put("Weekday", "MON");
			 		break;
			 	case Calendar.TUESDAY:
			 		params.put("Weekday", "THE");
			 		break;
			 	case Calendar.WEDNESDAY:
			 		params.put("Weekday", "WED");
			 		break;
			 	case Calendar.THURSDAY:
			 		params.put("Weekday", "THUR");
			 		break;
			 	case Calendar.FRIDAY:
			 		params.put("Weekday", "FRI");
			 		break;
			 	case Calendar.SATURDAY:
			 		params.put("Weekday", "SAT");
			 		break;
			 	case Calendar.SUNDAY:
			 		params.put("Weekday", "SUN");
			 		break;
			 	default:
			 		break;
			 }
			if(showInfo.showTime != null){
				params.put("Cinema Name", cinemaInfo.nameEng);
			}
			// The channel is recorded under To: WeChat, WhatsApp or Facebook, as passed by the
			// share callbacks.
			if(to != null)
				params.put("To", to);
			
			 FlurryAgent.logEvent("Action - Share Seating Plan", params);
		}
	}

	/**
	 * Holds the started transaction between btnBuy and onActivityResult. The success-report,
	 * failure-report and failed-token paths set it back to null.
	 */
	BeginTransactionRasp beginTransResp = null;
	BeginTransactionKey beginTransKey = null;
	
}
