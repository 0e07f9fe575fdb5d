/*
 * Shows a passport user's profile screen: a header with name, picture, award badge and points, and
 * three tabs listing that user's activities, liked movies and written comments. onCreate checks
 * the session and the MEUSERID extra, then buildLayout wires the views and initData starts seven
 * asynchronous requests whose results land in shared fields. Each successful callback sets its
 * slot in isCalled and calls checkCompleted, which renders the header and opens the activities tab
 * once all seven slots are done. Switching tabs goes through loadTargetViewType, which builds a
 * tab's ListView with one of the three inner adapters on first visit and reattaches the cached
 * list afterwards. A failed initial request shows an error dialog that finishes the activity when
 * cancelled.
 */
package com.lorlevo.mtel.movie_express;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.TextAppearanceSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.lorlevo.mtel.movie_express.bean.CommentByUserIdList;
import com.lorlevo.mtel.movie_express.bean.CommentInfoByUserId;
import com.lorlevo.mtel.movie_express.bean.CommentKey;
import com.lorlevo.mtel.movie_express.bean.MovieInfo;
import com.lorlevo.mtel.movie_express.imageloader.ImageFetcher;
import com.lorlevo.mtel.movie_express.mepp.MESubmitStatus;
import com.lorlevo.mtel.movie_express.share.FacebookShare;
import com.lorlevo.mtel.movie_express.taker.MovieDBUtil;
import com.lorlevo.mtel.movie_express.util.ScreenOrientation;
import com.lorlevo.mtel.movie_express.widget.CommentTextView;
import com.evnevo.AndroidApp.BasicCallBack;
import com.evnevo.AndroidApp.MtelPassport.Bean.ActivityBean;
import com.evnevo.AndroidApp.MtelPassport.Bean.ActivityBeanList;
import com.evnevo.AndroidApp.MtelPassport.Bean.LikeBean;
import com.evnevo.AndroidApp.MtelPassport.Bean.MyInfoBean;
import com.evnevo.AndroidApp.MtelPassport.Bean.UserInfoBean;
import com.evnevo.AndroidApp.MtelPassport.MPassportException;
import com.evnevo.AndroidApp._AbstractResourceTaker;

import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import jodd.util.Base64;

import org.apache.http.conn.HttpHostConnectException;

public class MyInfoActivity extends _AbstractActivityChild {
	
	/**
	 * Intent extra key that carries the id of the profile to show; onCreate reads it, and without
	 * it nothing is loaded and an error dialog is shown instead.
	 */
	static final String EXTRA_MEUSERID = "MEUSERID";
	
	/**
	 * Tab ids. loadTargetViewType dispatches on them, highlightViewType picks the tab styling by
	 * them, and they are the keys of the cached ListViews in mpViewTypeListView.
	 */
	static final int VIEWTYPE_ACTIVITIES = 1;
	static final int VIEWTYPE_LIKEMOVIES = 2;
	static final int VIEWTYPE_COMMENTS = 3;
	
	/**
	 * Placeholder bitmaps kept in static fields, so every instance shares them. onResume decodes
	 * each only when it is null, and onDestroy recycles and nulls them so a later onResume decodes
	 * new copies.
	 */
	private static Bitmap defaultUserBitmap = null;
	private static Bitmap defaultMovieBitmap = null;
	
	TextView txtUsername;
	ImageView btnAddAsFriend;
	ImageView btnShare;
	ImageView imgUserProfilePic;
	ImageView imgProfileIconTab1;
	ImageView imgProfileIconTab2;
	ImageView imgProfileIconTab3;
	/**
	 * The ListView currently attached to llContentList; onResume and the comment-like callback
	 * call notifyDataSetChanged on its adapter.
	 */
	ListView currentListView;
	
	LinearLayout llAwardsList;
	LinearLayout llContentList;
	LinearLayout llUserPoint;
	LinearLayout llNoDataView;
	LinearLayout llProfileTab1;
	LinearLayout llProfileTab2;
	LinearLayout llProfileTab3;
	
	TextView txtUserPoint;
	TextView txtNoData;
	TextView txtProfileTitleTab1;
	TextView txtProfileContentTab1;
	TextView txtProfileTitleTab2;
	TextView txtProfileContentTab2;
	TextView txtProfileTitleTab3;
	TextView txtProfileContentTab3;
	
	AnimationDrawable awardAni;
	
	/**
	 * Results of initData's requests. Each callback stores its result before setting the matching
	 * isCalled slot, so code that runs after checkCompleted passes can read all of them.
	 */
	public UserInfoBean userInfo;
	public MyInfoBean myInfo;
	ActivityBeanList activityList;
	CommentByUserIdList commentByUserIdList;
	List<String> likedMovieIdList;

	/**
	 * One slot per initial request, in initData order: 0 viewed profile, 1 movie database, 2
	 * activities, 3 liked shows, 4 comments, 5 own profile, 6 points. isCalled slots only go from
	 * false to true, and checkCompleted and onResume act only when all seven are true.
	 */
	protected boolean[] isCalling = new boolean[] {false,false,false,false,false ,false,false};
	protected boolean[] isCalled = new boolean[] {false,false,false,false,false ,false,false};
	
	/**
	 * Single slot for the comment-like request started by loadExtraData_Like; it is marked called
	 * on success and on failure alike, so it records that the request ended, not that it
	 * succeeded.
	 */
	protected boolean[] isExtraCalling = new boolean[] {false};
	protected boolean[] isExtraCalled = new boolean[] {false};
	
	String strUserId = null;
	/**
	 * -1 matches no tab id, so the first loadTargetViewType call always switches and builds
	 * content.
	 */
	int intCurrentViewType = -1;
	/**
	 * ListViews already built, keyed by tab id, so returning to a tab reattaches its list instead
	 * of rebuilding it or downloading again.
	 */
	Map<Integer, ListView> mpViewTypeListView = new HashMap<Integer, ListView>();

	/**
	 * Own point balance from getMEPoint; loadUserData unboxes it only on the own-profile branch.
	 */
	public Integer intMyPoint = null;   
    public Map<String, MovieInfo> movieInfoList = new HashMap<String, MovieInfo>();
    /**
     * likeInfoList maps show id to like data for the liked-movies tab; commentLikeList maps movie
     * id, then comment id, to like data for the comments tab. Both stay null until their requests
     * return.
     */
    public Map<String, LikeBean> likeInfoList = null;
    public Map<String, Map<String, LikeBean>> commentLikeList = null;
    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * Set once an award equal to STARCRITICS is seen and not reset in this class, so later
     * loadUserData calls keep showing the badge and keep the add-friend button hidden.
     */
    boolean isStarCritics = false;
    Map<String, Drawable> mpActivityBanner = new HashMap<String, Drawable>();
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	
    	// Locks the screen to sensor portrait and sets a fullscreen, no-limits window before any
    	// content view is inflated.
    	ScreenOrientation.wrap(this).requestSensorPortrait();
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        
		Bundle extras = getIntent().getExtras(); 
        if(extras !=null)
        {
        	strUserId = extras.getString(EXTRA_MEUSERID);
        }
        
        // Loads only with a valid session, an active passport login and a user id. Otherwise
        // buildLayout never runs, so the view fields stay null, and the error dialog's cancel
        // finishes the activity.
        if(rat.isSessionValid() && rat.getPassport().isMPassportLogin() && strUserId != null)
        {
	        buildLayout();
	        initData();
        }
        else
        {
        	String strMessage = getResources().getString(R.string.error_unknown_loading);
			showError("", strMessage, new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					finish();
				}
			});
        }
        // The section is logged whichever branch ran above.
        rat.getLogTool().logItem("section", "meppuserdetail");
        
    }
    
    @Override
    public void onResume()
    {
    	super.onResume();
    	
    	// Images loaded while this screen is in front use no fade-in and no loading image; each
    	// loadImage call passes its own placeholder bitmap instead.
    	this.imageLoader.setImageFadeIn(false);
    	this.imageLoader.setLoadingImage(null);
    	// Decoded only when absent, so after onDestroy has nulled them the next onResume decodes
    	// them again from the resources.
    	if (defaultUserBitmap == null)
        {
        	defaultUserBitmap = BitmapFactory.decodeResource(getResources(),R.drawable.fbprofilepic);
        }
        if (defaultMovieBitmap == null)
        {
        	defaultMovieBitmap = BitmapFactory.decodeResource(getResources(),R.drawable.poster_default_small);
        }
    	// Leaves when the login or session has lapsed, for example while the screen was in the
    	// background.
    	if(!rat.getPassport().isMPassportLogin() || !rat.isSessionValid())
    	{
    		finish();
    	}
    	
    	if(rat.getPassport().isMPassportLogin() && rat.isSessionValid())
    	{
	        // Only after all seven initial requests have returned is the current list redrawn, so
	        // rows pick up like changes that were written into the shared maps while another
	        // screen was in front.
	        if(this.isCalled[0] && this.isCalled[1] && this.isCalled[2] && this.isCalled[3] && this.isCalled[4] && this.isCalled[5] && this.isCalled[6])
	        {
	        	if(currentListView != null && currentListView.getAdapter() != null)
	        	{
	        		((BaseAdapter)currentListView.getAdapter()).notifyDataSetChanged();
	        	}
	        	
	        }
    	}
    	else
    	{
    		finish();
    	}
    	
    	// Re-renders the header once data is complete. llAwardsList is emptied first because
    	// loadUserData appends the badge image on each call; without the clear the badge would
    	// appear once more after every resume.
    	if(this.isCalled[0] && this.isCalled[1] && this.isCalled[2] && this.isCalled[3] && this.isCalled[4] && this.isCalled[5] && this.isCalled[6])
        {
    		if(this.userInfo != null)
    		{
    			llAwardsList.removeAllViews();
    			loadUserData(this.userInfo);
    		}
        	
        }
    }
    
    @Override
    public void onDestroy()
    {
    	super.onDestroy();
    	// Recycles the shared placeholders and sets them to null, so the null checks in onResume
    	// decode new copies for the next instance.
    	if(defaultUserBitmap != null && !defaultUserBitmap.isRecycled())
        {
        	defaultUserBitmap.recycle();
        	defaultUserBitmap = null;
        }
        if(defaultMovieBitmap != null && !defaultMovieBitmap.isRecycled())
        {
        	defaultMovieBitmap.recycle();
        	defaultMovieBitmap = null;
        }
    }
    
    private void buildLayout()
    {
        // Inflates the profile layout and caches the views that the loaders and adapters write to;
        // it runs before initData, whose callbacks touch these fields.
        setContentView(R.layout.activity_userprofile);
        
        View vwMenu = findViewById(R.id.btnMenu);
        vwMenu.setVisibility(View.VISIBLE);
        vwMenu.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				showMenu();
			}
		});
        
		// The back button is hidden, though still wired to finish.
		View vwBack = findViewById(R.id.btnBack);
		vwBack.setVisibility(View.GONE);
		vwBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				finish();
			}
		});
		
		TextView txtTitle = (TextView)findViewById(R.id.txtTitle);		
		txtTitle.setText(R.string.txtUserProfile);
		
		btnAddAsFriend = (ImageView)findViewById(R.id.btnAddAsFriend);
		
		btnShare = (ImageView)findViewById(R.id.btnShare);
		
		// Sharing works only on one's own profile: the click does nothing unless myInfo is loaded
		// and its user id equals the viewed id.
		btnShare.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(MyInfoActivity.this.myInfo != null && MyInfoActivity.this.myInfo.strUserId.equals(strUserId))
				{
		        	AlertDialog.Builder adb = new AlertDialog.Builder(_self);
		        	// A single-choice dialog with one Facebook item, so index 0 is the only
		        	// selection that reaches the share path.
		        	final CharSequence[] items = {getResources().getText(R.string.share_method_facebook)};
		        	adb.setTitle(R.string.share_myprofile_facebook);
		        	adb.setSingleChoiceItems(items, 0, new DialogInterface.OnClickListener() {

		                public void onClick(DialogInterface dialog, int intSelectionIndex) {
		                	if(intSelectionIndex == 0)
		                	{
		    			        // Without a Facebook session the user is sent to the login screen
		    			        // and no share starts; the choice dialog still closes below.
		    			        if(!rat.getFacebookPlug().isSessionValid()) { 
		    			        	Intent in = new Intent(_self, FBUserLoginActivity.class); 
		    						_self.startActivity(in);
		    			        }
		    			        else { 
		    							{
		                        			AlertDialog.Builder alertBldr = new AlertDialog.Builder(_self);
		                            		alertBldr.setTitle(R.string.share_facebook_dialogtitle);
		        								alertBldr.setMessage(R.string.share_myprofile_facebook_question);
		                            		alertBldr.setPositiveButton(R.string.btnShare, new DialogInterface.OnClickListener() {
		                            			public void onClick(DialogInterface dialog, int which) {
	
		                            				// A loading dialog is shown before the share starts,
		                            				// and the callback dismisses it on success as well
		                            				// as on failure.
		                            				FacebookShare facebookShare = new FacebookShare(_self,rat.getFacebookPlug(),rat.getPassport());
						                			
						                			showLoading(R.string.loading,R.string.loading_msg_downloadimage,null);
						                			facebookShare.shareYouself(new BasicCallBack<Boolean>() {

														@Override
														public void recivedData(
																Boolean obj) {
															dismissLoading();
															
															final AlertDialog.Builder alertBldr = new AlertDialog.Builder(getParentActivity());
										                	alertBldr.setTitle(R.string.txtShare);
															alertBldr.setMessage(R.string.share_myprofile_facebook_success);
														    alertBldr.setPositiveButton(R.string.btnConfirm, new DialogInterface.OnClickListener() {
														    	public void onClick(DialogInterface dialog, int which) {
														        	dialog.dismiss();
														    	}
														    });
														    // The success dialog is shown by posting to _Handler
														    // rather than directly from the callback.
														    _Handler.post(new Runnable() {

																@Override
																public void run() {
																	alertBldr.show();
																}
															});
						                			    
						                			    
						                			    // The point action is requested only if the passport
						                			    // login still holds when the share returns.
						                			    if(rat.getPassport().isMPassportLogin())
						                			    {
		                                					rat.doPassportPointAction("QRGEN_ME", "", "", "");
						                			    }
						                			    
														}
														
														@Override
														public void onFail(Exception ex) {
															rat.setLastError(ex);
															
								                			if (_AbstractResourceTaker.ISDEBUG) Log.d(getClass().getName(), "Share Movie to Facebook fail", ex);
														
								                			// The failure is mapped to a message by the first
								                			// matching check: a socket timeout or another socket
								                			// error gives the timeout text, an unknown host the
								                			// no-network text, a host-connect failure the
								                			// maintenance text, anything else the generic share
								                			// text.
								                			String strMessage = getResources().getString(R.string.error_unknown_loadingshow);
								                			if(ex instanceof SocketTimeoutException) { 
								                				strMessage = getResources().getString(R.string.error_network_timeout); 
								                			} else if (ex instanceof UnknownHostException) {
								                				strMessage = getResources().getString(R.string.error_no_network);
								                			} else if (ex instanceof SocketException) {
								                			    strMessage = getResources().getString(R.string.error_network_timeout);
								                			} else if (ex instanceof HttpHostConnectException) {
								                			    strMessage = getResources().getString(R.string.error_server_maintain);
								                			}
								                			showError("", strMessage);
								                			
								                			dismissLoading();
														}
													});
						                			
						                			dialog.dismiss();
		                            			}
		                            		});
		                            		alertBldr.setNegativeButton(R.string.btnCancel, new DialogInterface.OnClickListener() {
		                            			public void onClick(DialogInterface dialog, int which) {
		                            				dialog.dismiss();
		                            			}
		                            	    });
		                            		alertBldr.show();
		                        		
		                        	}
		    			        } 
		                	}
		                	// Closes the choice dialog whichever item was picked.
		                	dialog.dismiss();
	                		
		                }
		        	});
		        	adb.setNegativeButton(R.string.btnCancel, null);
		        	adb.show();
				}
				
			}
		});
		
		imgUserProfilePic = (ImageView)findViewById(R.id.imgUserProfilePic);
		
		txtUsername = (TextView)findViewById(R.id.txtUsername);
		llAwardsList = (LinearLayout)findViewById(R.id.llAwardsList);
		
		
		llUserPoint = (LinearLayout)findViewById(R.id.llUserPoint);
		txtUserPoint = (TextView)findViewById(R.id.txtUserPoint);
		
		llProfileTab1 = (LinearLayout)findViewById(R.id.llProfileTab1);
		imgProfileIconTab1 = (ImageView)findViewById(R.id.imgProfileIconTab1);
		txtProfileTitleTab1 = (TextView)findViewById(R.id.txtProfileTitleTab1);
		txtProfileContentTab1 = (TextView)findViewById(R.id.txtProfileContentTab1);
		// Each tab posts its switch through _Handler; loadTargetViewType ignores a tap on the tab
		// that is already shown.
		llProfileTab1.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				_Handler.post(new Runnable() {
					
					@Override
					public void run() {
						loadTargetViewType(VIEWTYPE_ACTIVITIES);	
					}
				});
			}
		});
		llProfileTab2 = (LinearLayout)findViewById(R.id.llProfileTab2);
		imgProfileIconTab2 = (ImageView)findViewById(R.id.imgProfileIconTab2);
		txtProfileTitleTab2 = (TextView)findViewById(R.id.txtProfileTitleTab2);
		txtProfileContentTab2 = (TextView)findViewById(R.id.txtProfileContentTab2);
		llProfileTab2.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				_Handler.post(new Runnable() {
					
					@Override
					public void run() {
						loadTargetViewType(VIEWTYPE_LIKEMOVIES);	
					}
				});
			}
		});
		llProfileTab3 = (LinearLayout)findViewById(R.id.llProfileTab3);
		imgProfileIconTab3 = (ImageView)findViewById(R.id.imgProfileIconTab3);
		txtProfileTitleTab3 = (TextView)findViewById(R.id.txtProfileTitleTab3);
		txtProfileContentTab3 = (TextView)findViewById(R.id.txtProfileContentTab3);
		llProfileTab3.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				_Handler.post(new Runnable() {
					
					@Override
					public void run() {
						loadTargetViewType(VIEWTYPE_COMMENTS);	
					}
				});
			}
		});
		
		llContentList = (LinearLayout)findViewById(R.id.llContentList);
		llNoDataView = (LinearLayout)findViewById(R.id.llNoDataView);
		txtNoData = (TextView)findViewById(R.id.txtNoData);
		
    }
    
    /**
     * Starts all seven requests at once with no ordering between them. Callbacks may complete in
     * any order, and only checkCompleted decides when everything is present. The return value is
     * true on every path.
     */
    private boolean initData()
    {
      	// User profile
        showLoading(R.string.loading,R.string.loading_msg_downloadserver,null);
        
        // Slot 0 is the viewed user's profile; a null result is still stored and counted as done,
        // and loadUserData then leaves the header empty.
        isCalling[0] = true;
        
        rat.getPassport().getUserProfile(strUserId, new BasicCallBack<UserInfoBean>() {
			
			@Override
			public void recivedData(UserInfoBean info) {
				if (ResourceTaker.ISDEBUG) Log.d(getClass().getName(), "User Info got: " + (info != null ? "not null" : "null"));
				
	    		MyInfoActivity.this.userInfo = info;
		  
	    		isCalling[0] = false;
	    		isCalled[0] = true;
	    		checkCompleted();
	    		
			}
			@Override
			public void onFail(Exception ex) {
				// A failure leaves isCalled[0] false, so checkCompleted never renders anything;
				// cancelling the error dialog closes the screen.
				String strMessage = getResources().getString(R.string.error_unknown_loading);
				if(ex instanceof SocketTimeoutException) { 
      				strMessage = getResources().getString(R.string.error_network_timeout); 
      			} else if (ex instanceof UnknownHostException) {
      				strMessage = getResources().getString(R.string.error_no_network);
      			} else if (ex instanceof SocketException) {
      			    strMessage = getResources().getString(R.string.error_network_timeout);
      			} else if (ex instanceof HttpHostConnectException) {
      			    strMessage = getResources().getString(R.string.error_server_maintain);
      			}
				
				showError("", strMessage,new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						finish();
					}
				});
		    	
			}
		});
        
        // Movie info
        
        isCalling[1] = rat.getMovieDBTaker().getData( new BasicCallBack<MovieDBUtil>() {
			
			@Override
			public void recivedData(MovieDBUtil movieDB) {
				if (ResourceTaker.ISDEBUG) Log.d(getClass().getName(), "Movie DB got");
				try
				{
					// Replaces the initial empty map. The liked-movies filter, MovieListAdapter
					// and both banner lookups read from this map, so a movie missing here gets no
					// liked row and a stock banner.
					movieInfoList = movieDB.getMovieInfo();
					if (ResourceTaker.ISDEBUG) if (movieInfoList != null) {
		    			ArrayList<String> aryShowId = new ArrayList<String>(movieInfoList.keySet());
		               Log.d(getClass().getName(), "movieInfoList: " + aryShowId.size());
					}
					
					isCalling[1] = false;
					isCalled[1] = true;
		    		checkCompleted();
				}
				catch(Exception ex)
				{

					// An exception thrown while reading the database is reported the same way as a
					// failed request, and slot 1 stays unfinished.
					String strMessage = getResources().getString(R.string.error_unknown_loading);
					if(ex instanceof SocketTimeoutException) { 
	      				strMessage = getResources().getString(R.string.error_network_timeout); 
	      			} else if (ex instanceof UnknownHostException) {
	      				strMessage = getResources().getString(R.string.error_no_network);
	      			} else if (ex instanceof SocketException) {
	      			    strMessage = getResources().getString(R.string.error_network_timeout);
	      			} else if (ex instanceof HttpHostConnectException) {
	      			    strMessage = getResources().getString(R.string.error_server_maintain);
	      			}
					
					showError("", strMessage,new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
							finish();
						}
					});
				}
			}

			@Override
			public void onFail(Exception ex) {
				rat.setLastError(ex);
				
				String strMessage = getResources().getString(R.string.error_unknown_loading);
				if(ex instanceof SocketTimeoutException) { 
      				strMessage = getResources().getString(R.string.error_network_timeout); 
      			} else if (ex instanceof UnknownHostException) {
      				strMessage = getResources().getString(R.string.error_no_network);
      			} else if (ex instanceof SocketException) {
      			    strMessage = getResources().getString(R.string.error_network_timeout);
      			} else if (ex instanceof HttpHostConnectException) {
      			    strMessage = getResources().getString(R.string.error_server_maintain);
      			}
				
				showError("", strMessage,new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						finish();
					}
				});
					
			}
		
        });
        
        // User activities
        isCalling[2] = true;
        // Slot 2 holds the viewed user's activity feed, shown by the first tab; its size also
        // becomes the first tab's count.
        rat.getPassport().getUserActivity(strUserId, new BasicCallBack<ActivityBeanList>() {

      		
      		@Override
      		public void recivedData(ActivityBeanList list) {

              	MyInfoActivity.this.activityList = list;
              	
              	isCalling[2] = false;
      	    	isCalled[2] = true;
      	    	checkCompleted();
      		}

      		@Override
      		public void onFail(Exception ex) {
      			rat.setLastError(ex);
      		
      			String strMessage = getResources().getString(R.string.error_unknown_loading);
      			if(ex instanceof SocketTimeoutException) { 
      				strMessage = getResources().getString(R.string.error_network_timeout); 
      			} else if (ex instanceof UnknownHostException) {
      				strMessage = getResources().getString(R.string.error_no_network);
      			} else if (ex instanceof SocketException) {
      			    strMessage = getResources().getString(R.string.error_network_timeout);
      			} else if (ex instanceof HttpHostConnectException) {
      			    strMessage = getResources().getString(R.string.error_server_maintain);
      			}
				
				showError("", strMessage,new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						finish();
					}
				});
      		}
      	});
        
        // Shows liked by the user
        rat.getPassport().getUserLikedShowList(strUserId,new BasicCallBack<List<String>>() {

			@Override
			public void recivedData(List<String> list) {
				// Slot 3 holds the liked show ids; loadLikedMovieList later keeps only the ids
				// that exist in movieInfoList.
				MyInfoActivity.this.likedMovieIdList = list;
				if (ResourceTaker.ISDEBUG) Log.d(getClass().getName(), "likedMovieIdList got: " + (likedMovieIdList != null ? likedMovieIdList.size() :  "null"));
				if (ResourceTaker.ISDEBUG) 
				{
					for(String strShowId : likedMovieIdList)
					{
						Log.d(getClass().getName(), "likedMovieIdList got: " + strShowId);
					}
				}
				
				isCalling[3] = false;
		    	isCalled[3] = true;
		    	checkCompleted();
			}

			@Override
			public void onFail(Exception ex) {
				rat.setLastError(ex);
				
				String strMessage = getResources().getString(R.string.error_unknown_loading);
				if(ex instanceof SocketTimeoutException) { 
      				strMessage = getResources().getString(R.string.error_network_timeout); 
      			} else if (ex instanceof UnknownHostException) {
      				strMessage = getResources().getString(R.string.error_no_network);
      			} else if (ex instanceof SocketException) {
      			    strMessage = getResources().getString(R.string.error_network_timeout);
      			} else if (ex instanceof HttpHostConnectException) {
      			    strMessage = getResources().getString(R.string.error_server_maintain);
      			}
				
				showError("", strMessage,new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						finish();
					}
				});
			}
		});
        
        // Comments by user id 
        isCalling[4] = rat.getCommentsByMEUserIdTaker(strUserId).getData(0,new BasicCallBack<CommentByUserIdList>() {

			@Override
			public void recivedData(CommentByUserIdList obj) {
				
				// Slot 4 holds the user's comments. Their like data is requested at once by
				// loadExtraData_Like, before slot 4 is marked done, so that data can arrive before
				// or after the comments tab is first built.
				MyInfoActivity.this.commentByUserIdList = obj;
				
				// Get Like by comments
				loadExtraData_Like(obj);
				
				if (ResourceTaker.ISDEBUG) Log.d(getClass().getName(), "commentByUserIdList got: " + (commentByUserIdList != null ? commentByUserIdList.size() :  "null"));
				
				isCalling[4] = false;
		    	isCalled[4] = true;
		    	checkCompleted();
			}

			@Override
			public void onFail(Exception ex) {
				rat.setLastError(ex);
				
				String strMessage = getResources().getString(R.string.error_unknown_loading);
				if(ex instanceof SocketTimeoutException) { 
      				strMessage = getResources().getString(R.string.error_network_timeout); 
      			} else if (ex instanceof UnknownHostException) {
      				strMessage = getResources().getString(R.string.error_no_network);
      			} else if (ex instanceof SocketException) {
      			    strMessage = getResources().getString(R.string.error_network_timeout);
      			} else if (ex instanceof HttpHostConnectException) {
      			    strMessage = getResources().getString(R.string.error_server_maintain);
      			}
				
				showError("", strMessage,new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						finish();
					}
				});
			}
		});
		
        // My profile
        isCalling[5] = true;
        // Slot 5 is the signed-in user's own profile, which loadUserData compares with the viewed
        // profile to choose between share and add-friend.
        rat.getPassport().getMyProfile(new BasicCallBack<MyInfoBean>() {
			
			@Override
			public void recivedData(MyInfoBean profile) {
				if (ResourceTaker.ISDEBUG) Log.d(getClass().getName(), "My Info got: " + (profile != null ? "not null" : "null"));
				
	    		MyInfoActivity.this.myInfo = profile;
		  
	    		isCalling[5] = false;
	    		isCalled[5] = true;
	    		checkCompleted();
	    		
			}
			@Override
			public void onFail(Exception ex) {
				
				String strMessage = getResources().getString(R.string.error_unknown_loading);
				if(ex instanceof SocketTimeoutException) { 
      				strMessage = getResources().getString(R.string.error_network_timeout); 
      			} else if (ex instanceof UnknownHostException) {
      				strMessage = getResources().getString(R.string.error_no_network);
      			} else if (ex instanceof SocketException) {
      			    strMessage = getResources().getString(R.string.error_network_timeout);
      			} else if (ex instanceof HttpHostConnectException) {
      			    strMessage = getResources().getString(R.string.error_server_maintain);
      			}
				
				showError("", strMessage,new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						finish();
					}
				});
					
			}
		});
        
        isCalling[6] = true;
        // Slot 6 is the signed-in user's point balance, displayed only when the viewed profile is
        // one's own.
        rat.getPassport().getMEPoint(new BasicCallBack<Integer>() {
			
			@Override
			public void recivedData(Integer point) {
				MyInfoActivity.this.intMyPoint = point;
					  
	    		isCalling[6] = false;
	    		isCalled[6] = true;
	    		checkCompleted();
	    		
			}

			@Override
			public void onFail(Exception ex) 
			{		
				String strMessage = getResources().getString(R.string.error_unknown_loading);
      			if(ex instanceof SocketTimeoutException) { 
      				strMessage = getResources().getString(R.string.error_network_timeout); 
      			} else if (ex instanceof UnknownHostException) {
      				strMessage = getResources().getString(R.string.error_no_network);
      			} else if (ex instanceof SocketException) {
      			    strMessage = getResources().getString(R.string.error_network_timeout);
      			} else if (ex instanceof HttpHostConnectException) {
      			    strMessage = getResources().getString(R.string.error_server_maintain);
      			}
				
				showError("", strMessage,new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						finish();
					}
				});
    					
				}
        });
       
        
        return true;
    }

    private void checkCompleted()
    {
    	// Acts only when every slot is done. Each callback calls this method, and the one whose
    	// arrival completes the set triggers the render.
    	if(isCalled[0] && isCalled[1] && isCalled[2] && isCalled[3] && isCalled[4] && isCalled[5] && isCalled[6])
        {
    		// Rendering is posted to _Handler. It fills the header, opens the activities tab, then
    		// sets tab 1 to the activity count and tab 3 to the comment count, each falling back
    		// to "0" for a null or empty list.
    		_Handler.post(new Runnable() {
				
				@Override
				public void run() {
					FlurryAgent.logEvent("My Info");
					
					// The header goes first; it reads myInfo and intMyPoint, which are loaded by
					// the time this runs.
					loadUserData(userInfo);
					
					loadTargetViewType(VIEWTYPE_ACTIVITIES);
					if(activityList != null && activityList.size() > 0)
					{
						txtProfileContentTab1.setText(activityList.size()+"");
					}
					else
					{
						txtProfileContentTab1.setText("0");
					}
					
					if(commentByUserIdList != null && commentByUserIdList.size() > 0)
					{
						txtProfileContentTab3.setText(commentByUserIdList.size()+"");
					}
					else
					{
						txtProfileContentTab3.setText("0");
					}
				}
			});
        }
    }
    
    private void loadUserData(UserInfoBean info)
    {
    	// A null profile leaves the header untouched.
    	if(info != null)
    	{
        	String strUrl = "getuserimage.image".toLowerCase().equals("http://") ? "getuserimage.image" : rat.getPassbook().getMPassportDomain()+"/java/mepassport/"+"getuserimage.image" ;
        	strUrl += "?uid="+strUserId;
        	
        	imageLoader.loadImage(strUrl, imgUserProfilePic, defaultUserBitmap);
	        // Views registered in alImageViewNeedRecycle are kept once each; the contains check
	        // stops repeated calls from adding the same view again.
	        if(!alImageViewNeedRecycle.contains(imgUserProfilePic))
			{
				alImageViewNeedRecycle.add(imgUserProfilePic);
			}
	        
	        // Username
	        String strUserName = info.strName;
	        if (ResourceTaker.ISDEBUG) Log.d(getClass().getName(), "strUserName: " + info.strName);
    		txtUsername.setText(strUserName);
    		
    		// Award ids
    		
    		if(info.strAwards != null && info.strAwards.length > 0)
    		{
    			// The scan stops at the first STARCRITICS entry. Because isStarCritics is a field,
    			// once it is true the loop condition skips the scan entirely on later calls.
    			for(int i=0;i<info.strAwards.length && !isStarCritics;i++)
    			{
    				if( info.strAwards[i].equals("STARCRITICS"))
    				{
    					isStarCritics = true;
    				}
    			}
    		}
    		
    		// Both buttons start hidden, and the branches below reveal at most one of them.
    		btnShare.setVisibility(View.INVISIBLE);
    		btnAddAsFriend.setVisibility(View.INVISIBLE);
    		// Own profile: the share button and the point box are shown. Another user's profile:
    		// the point box is hidden, and add-friend appears only when they are not already a
    		// friend and not a star critic.
    		if(myInfo.strUserId.equals(info.strUserId))
    		{
    			// Show Share button
    			btnShare.setVisibility(View.VISIBLE);
    			btnAddAsFriend.setVisibility(View.INVISIBLE);
    			
    			// Show star point container
    			llUserPoint.setVisibility(View.VISIBLE);
    			
    			// Set user point
    			txtUserPoint.setText(intMyPoint.intValue()+"");
    		}
    		else
    		{
    			// Hide star point container
    			llUserPoint.setVisibility(View.GONE);
    			
    			if(!info.bnIsFriend && !isStarCritics)
        		{
        			btnAddAsFriend.setVisibility(View.VISIBLE);
        			
        		}
        		else
        		{
        			btnAddAsFriend.setVisibility(View.INVISIBLE);
        			
        		}
    		}
    		if(ResourceTaker.ISDEBUG) Log.d(getClass().getName(),"isStarCritics: " + isStarCritics);
    		// The badge is appended to llAwardsList, so any caller that renders the header again
    		// must clear that list first, as onResume does.
    		if(isStarCritics)
    		{
    			ImageView awardImage = new ImageView(_self);
				awardImage.setImageResource(R.drawable.starcritics);
				awardImage.setAdjustViewBounds(true);
    			llAwardsList.addView(awardImage, new android.widget.LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    		}
    		
    		// Tab 2's count comes from the profile's like total, not from the size of the liked
    		// list that the tab later shows.
    		txtProfileContentTab2.setText(info.intLikeShow+"");
    	}
    }
    
    private boolean loadTargetViewType(int intTargetViewType)
    {
    	if (ResourceTaker.ISDEBUG) Log.d(getClass().getName(), "try to loadTargetViewType: " + intTargetViewType);
    	// A tap on the current tab does nothing. Otherwise the tab strip is restyled,
    	// llContentList is emptied and the old list hidden before the new tab's content is added.
    	if(intCurrentViewType!=intTargetViewType)
    	{
    		// Remove All Sub Views From Layout
    		highlightViewType(intTargetViewType);
    		llContentList.removeAllViews();
    		
    		intCurrentViewType = intTargetViewType;
    		if(currentListView != null)
    		{
    			currentListView.setVisibility(View.GONE);
    		}
    		
    		// A cached list is reattached as it is, with no reload. For an uncached tab a loading
    		// dialog is shown and the tab's builder creates the list; each builder path dismisses
    		// that dialog.
    		if(mpViewTypeListView.get(intCurrentViewType)!=null)
        	{
        		if (ResourceTaker.ISDEBUG) Log.d(getClass().getName(), "listview for viewtype: " + intTargetViewType + " exists");
        		if(currentListView != null)
        		{
        			currentListView.setVisibility(View.GONE);
        		}
        		
        		currentListView = mpViewTypeListView.get(intCurrentViewType);
        		currentListView.setVisibility(View.VISIBLE);
        		llContentList.addView(currentListView, new android.widget.LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        		llContentList.setVisibility(View.VISIBLE);
        		llNoDataView.setVisibility(View.GONE);
        	}
        	else
        	{
        		if (ResourceTaker.ISDEBUG) Log.d(getClass().getName(), "start download for viewtype: " + intTargetViewType);
        		showLoading(R.string.loading,R.string.loading_msg_downloadserver,null);
        		if(intCurrentViewType == VIEWTYPE_ACTIVITIES)
        		{
        			loadActivityList();
        		}
        		else if(intCurrentViewType == VIEWTYPE_LIKEMOVIES)
        		{
        			loadLikedMovieList();
        		}
        		else if(intCurrentViewType == VIEWTYPE_COMMENTS)
        		{
        			loadReviewList();
        		}
        	}
    	}
    	
    	return true;
    }
    
    /**
     * Posts the restyle: the chosen tab gets its on background, icon and white title, the other
     * two get their off drawables and dark grey titles. An id outside the three constants changes
     * nothing.
     */
    private void highlightViewType(final int intTargetViewType)
    {
    	_Handler.post(new Runnable() {
			
			@Override
			public void run() {
				if(intTargetViewType==VIEWTYPE_ACTIVITIES)
	        	{
	        		llProfileTab1.setBackgroundResource(R.drawable.profile_tab_right_on);
	        		imgProfileIconTab1.setImageResource(R.drawable.profile_tab_event_on);
	        		txtProfileTitleTab1.setTextColor(getResources().getColor(R.color.white));
	        		
	        		llProfileTab2.setBackgroundResource(R.drawable.profile_tab_middle_off);
	        		imgProfileIconTab2.setImageResource(R.drawable.profile_tab_like_off);
	        		txtProfileTitleTab2.setTextColor(getResources().getColor(R.color.darkgrey));
	        		
	        		llProfileTab3.setBackgroundResource(R.drawable.profile_tab_left_off);
	        		imgProfileIconTab3.setImageResource(R.drawable.profile_tab_comment_off);
	        		txtProfileTitleTab3.setTextColor(getResources().getColor(R.color.darkgrey));
	        	}
	        	else if(intTargetViewType==VIEWTYPE_LIKEMOVIES)
	        	{
	        		llProfileTab1.setBackgroundResource(R.drawable.profile_tab_right_off);
	        		imgProfileIconTab1.setImageResource(R.drawable.profile_tab_event_off);
	        		txtProfileTitleTab1.setTextColor(getResources().getColor(R.color.darkgrey));
	        		
	        		llProfileTab2.setBackgroundResource(R.drawable.profile_tab_middle_on);
	        		imgProfileIconTab2.setImageResource(R.drawable.profile_tab_like_on);
	        		txtProfileTitleTab2.setTextColor(getResources().getColor(R.color.white));
	        		
	        		llProfileTab3.setBackgroundResource(R.drawable.profile_tab_left_off);
	        		imgProfileIconTab3.setImageResource(R.drawable.profile_tab_comment_off);
	        		txtProfileTitleTab3.setTextColor(getResources().getColor(R.color.darkgrey));
	        	}
	        	else if(intTargetViewType==VIEWTYPE_COMMENTS)
	        	{
	        		llProfileTab1.setBackgroundResource(R.drawable.profile_tab_right_off);
	        		imgProfileIconTab1.setImageResource(R.drawable.profile_tab_event_off);
	        		txtProfileTitleTab1.setTextColor(getResources().getColor(R.color.darkgrey));
	        		
	        		llProfileTab2.setBackgroundResource(R.drawable.profile_tab_middle_off);
	        		imgProfileIconTab2.setImageResource(R.drawable.profile_tab_like_off);
	        		txtProfileTitleTab2.setTextColor(getResources().getColor(R.color.darkgrey));
	        		
	        		llProfileTab3.setBackgroundResource(R.drawable.profile_tab_left_on);
	        		imgProfileIconTab3.setImageResource(R.drawable.profile_tab_comment_on);
	        		txtProfileTitleTab3.setTextColor(getResources().getColor(R.color.white));
	        	}
			}
		});
    }
    
    /**
     * Posted to _Handler. With activities it builds a ListView over ActivityListAdapter, caches it
     * under the activities tab and attaches it; with none it shows the no-activity message. The
     * empty case caches nothing, so revisiting the tab runs this again.
     */
    private void loadActivityList()
    {
    	
    	_Handler.post(new Runnable()
		{
			@Override
			public void run() 
			{

				if(activityList != null && activityList.size() > 0)
	            {
	            	currentListView = new ListView(_self);
	            	currentListView.setCacheColorHint(0);
	            	currentListView.setVerticalScrollBarEnabled(false);
	        		currentListView.setAdapter(new ActivityListAdapter(activityList));
	        		mpViewTypeListView.put(VIEWTYPE_ACTIVITIES, currentListView);
	        		
	        		llContentList.addView(currentListView, new android.widget.LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	        		llContentList.setVisibility(View.VISIBLE);
		    		llNoDataView.setVisibility(View.GONE);

		    		dismissLoading();
	            }
				else
				{
					llContentList.setVisibility(View.GONE);
					txtNoData.setText(R.string.nodata_friendactivity);
		    		llNoDataView.setVisibility(View.VISIBLE);
		    		
		    		dismissLoading();
				}
			}
		});
    	
    }
    
    private void loadLikedMovieList()
    {
    	// A null or empty liked list skips the like request and posts the no-liked-movie message.
    	if(likedMovieIdList != null && likedMovieIdList.size() > 0)
    	{
    		List<String> validMovieIdList = new ArrayList<String>();
    		// Keeps only ids present in the movie database, in their original order; liked [A, B,
    		// C] with only A and C in movieInfoList gives [A, C]. MovieListAdapter reads each
    		// row's MovieInfo from that map.
    		for(String strShowId : likedMovieIdList)
    		{
    			if(movieInfoList != null && movieInfoList.get(strShowId) != null)
    			{
    				validMovieIdList.add(strShowId);
    			}
    		}
    		final List<String> movieIdList = validMovieIdList;
    		// Array copy of the filtered ids for the batch like request.
    		String[] strShowIds = new String[movieIdList.size()];
    		for(int i=0;i<movieIdList.size();i++)
    		{
    			strShowIds[i] = movieIdList.get(i);
    		}
    		
    		if (ResourceTaker.ISDEBUG) Log.d(getClass().getName(), "validMovieIdList: " + (movieIdList != null ? movieIdList.size() :  "null"));
    		// Load Like list
    		rat.getShowLikeTaker().getData(strShowIds, new BasicCallBack<Map<String,LikeBean>>() {

				@Override
				public void recivedData(Map<String, LikeBean> result) {
					// The batch result replaces likeInfoList; MovieListAdapter reads it and
					// requests like data singly for any show missing from it.
					likeInfoList = result;
            		
            		if (ResourceTaker.ISDEBUG) Log.d(getClass().getName(), "Show Like got: " + (likeInfoList != null ? likeInfoList.size() :  "null"));
            		
            		showLikedMovieList(movieIdList);
				}

				@Override
				public void onFail(Exception ex) {
					
					rat.setLastError(ex);
            		
            		if (_AbstractResourceTaker.ISDEBUG) Log.d(getClass().getName(), "Show Like fail", ex);
            		// A failed batch request still shows the list; rows then show "-" and fetch
            		// their like data one by one.
            		showLikedMovieList(movieIdList);
            		
				}
			});
    	
    	}
    	else
    	{
    		_Handler.post(new Runnable()
			{
				@Override
				public void run() 
				{

					llContentList.setVisibility(View.GONE);
					txtNoData.setText(R.string.nodata_likemovie);
		    		llNoDataView.setVisibility(View.VISIBLE);
		    		
		    		dismissLoading();
				}
			});
    	}
    	
    }
    
    /**
     * Posted to _Handler. Builds, caches and attaches the liked-movies ListView when the filtered
     * list is non-empty, otherwise shows the no-liked-movie message without caching anything, so
     * the tab retries on the next visit.
     */
    private void showLikedMovieList(final List<String> validMovieIdList)
    {
    	_Handler.post(new Runnable()
		{
			@Override
			public void run() 
			{
				if (ResourceTaker.ISDEBUG) Log.d(getClass().getName(), "showLikedMovieList");
	    		if(validMovieIdList.size()>0)
	    		{
	    			
	    			currentListView = new ListView(_self);
	        		MovieListAdapter adpater = new MovieListAdapter(validMovieIdList);
	        		currentListView.setCacheColorHint(0);
	        		currentListView.setAdapter(adpater);
	        		currentListView.setOnItemClickListener(adpater);
	        		mpViewTypeListView.put(VIEWTYPE_LIKEMOVIES, currentListView);
	        		
	        		llContentList.addView(currentListView, new android.widget.LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	        		llContentList.setVisibility(View.VISIBLE);
		    		llNoDataView.setVisibility(View.GONE);
	    		}
	    		else
	    		{
	    			llContentList.setVisibility(View.GONE);
					txtNoData.setText(R.string.nodata_likemovie);
		    		llNoDataView.setVisibility(View.VISIBLE);
		    		
		    		dismissLoading();
	    		}
	    		
	    		dismissLoading();
			}
		});
    	
    }
    
    /**
     * Posted to _Handler. The adapter is given commentLikeList as it stands now, which is null if
     * the request from loadExtraData_Like has not returned yet. With no comments, the no-comment
     * message is shown and nothing is cached.
     */
    private void loadReviewList()
    {
    	
    	_Handler.post(new Runnable()
		{
			@Override
			public void run() 
			{
				if(commentByUserIdList != null && commentByUserIdList.size() > 0)
	            {
					
	            	currentListView = new ListView(_self);
	            	currentListView.setVerticalScrollBarEnabled(false);
	            	
	            	ReviewListAdapter adpater = new ReviewListAdapter(commentByUserIdList,commentLikeList);
	            	currentListView.setCacheColorHint(0);
	            	currentListView.setAdapter(adpater);
	            	currentListView.setOnItemClickListener(adpater);
	        		mpViewTypeListView.put(VIEWTYPE_COMMENTS, currentListView);
	        		
	        		llContentList.addView(currentListView, new android.widget.LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	        		llContentList.setVisibility(View.VISIBLE);
	        		llNoDataView.setVisibility(View.GONE);
	        		
	        		
	        		dismissLoading();
	            }
				else
				{
					llContentList.setVisibility(View.GONE);
					txtNoData.setText(R.string.nodata_comment);
		    		llNoDataView.setVisibility(View.VISIBLE);
		    		
		    		dismissLoading();
				}
				
			}
		});
    	
    }
    
    private void loadExtraData_Like(CommentByUserIdList a)
    {
    	// Get Like 
		CommentKey[] commentIds = new CommentKey[a.size()];
		// Builds one key per comment, pairing its movie id with its comment id in list order;
		// intIndex ends equal to the list size.
		int intIndex = 0;
		for(CommentInfoByUserId commentInfo : a)
		{
			CommentKey commentKey = new CommentKey();
			commentKey.strShowId = commentInfo.movieid;
			commentKey.strCommentId = commentInfo.id;
			
			commentIds[intIndex++] = commentKey;
		}
		
		// The result maps movie id, then comment id, to like data, the same shape
		// ReviewListAdapter looks up.
		this.isExtraCalling[0] = rat.getCommentLikeTaker().getData(commentIds, new BasicCallBack<Map<String, Map<String, LikeBean>>>() {
					@Override
					public void recivedData(Map<String, Map<String, LikeBean>> result) {
						if (ResourceTaker.ISDEBUG) Log.d(getClass().getName(), "Comment got");
						
						MyInfoActivity.this.commentLikeList = result;
						
						MyInfoActivity.this.isExtraCalling[0] = false;
						MyInfoActivity.this.isExtraCalled[0] = true;
						
						_Handler.post(new Runnable() {
							
							@Override
							public void run() {
								// 3 equals VIEWTYPE_COMMENTS: only when the comments tab is on
								// screen is its list redrawn.
								if(3 == intCurrentViewType)
								{
									((BaseAdapter)currentListView.getAdapter()).notifyDataSetChanged();
								}
							}
						});
						
					}
		
					@Override
					public void onFail(Exception ex) {
						
						rat.setLastError(ex);
	            		
	            		if (_AbstractResourceTaker.ISDEBUG) Log.d(getClass().getName(), "Get Comments Like fail", ex);
	            		
	            		// Failure is only logged; the flags still mark the request finished, and
	            		// the comments show without like data.
	            		MyInfoActivity.this.isExtraCalling[0] = false;
						MyInfoActivity.this.isExtraCalled[0] = true;
					}
				});
    }
    
    
    
    /**
     * Rows for the activity feed. Each ActivityBean's message is reshaped according to its
     * strRefType, styled with spans, given a click target where one applies, and backed by a movie
     * banner when memory allows. getItem and getItemId both return the position.
     */
    public class ActivityListAdapter extends BaseAdapter
	{
    	ActivityBeanList list;
    	
    	public ActivityListAdapter(ActivityBeanList list)
		{
    		this.list = list;
		}
    	
    	@Override
		public int getCount() 
    	{
			return this.list.size();
		}

		@Override
		public Object getItem(int position) 
		{
			return position;
		}

		@Override
		public long getItemId(int position) 
		{
			return position;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			// Reuses convertView when given and inflates the row layout only for a new row; the
			// view lookups below run for every row either way.
			View view = convertView;
			if(view==null)
			{
				LayoutInflater layoutInflater = (LayoutInflater)MyInfoActivity.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				view = layoutInflater.inflate(R.layout.listitem_userprofileactivitiy, null);
			}
			
			final ImageView imgMovieBanner = (ImageView)view.findViewById(R.id.imgMovieBanner);
			final LinearLayout llComment = (LinearLayout)view.findViewById(R.id.llComment);
			final LinearLayout llStarCriticsTitle = (LinearLayout)view.findViewById(R.id.llStarCriticsTitle);
			final CommentTextView txtContent = (CommentTextView)view.findViewById(R.id.txtContent);
			final ImageView imgProfilePic = (ImageView)view.findViewById(R.id.imgProfilePic);
			final TextView txtUsername = (TextView)view.findViewById(R.id.txtUsername);
			final TextView txtDate = (TextView)view.findViewById(R.id.txtDate);
			
			ActivityBean bean = this.list.get(position);
			String strId = bean.strId;
			String strRefData = bean.strRefData;
			String strRefType = bean.strRefType;
			
			String strRefMovieId = "";
			final String strRefFriendId;
			
			// For fdComment and likeComment the movie id is the text between the strmovieidS and
			// strmovieidE markers, so "strmovieidS123strmovieidEGreat" gives "123"; without both
			// markers it is empty. likeMovie uses the whole ref data, and the other types leave it
			// empty.
			if(strRefType.equals("fdComment"))
			{
				// movie id sits between the strmovieidS and strmovieidE markers
				if(bean.strRefData != null && strRefType.equals("fdComment"))
				{
					if(strRefData.indexOf("strmovieidS") > -1 && strRefData.indexOf("strmovieidE") > -1)
					{
						strRefMovieId = strRefData.substring(strRefData.indexOf("strmovieidS") + "strmovieidS".length(),strRefData.indexOf("strmovieidE")); 
					}
					else
					{
						strRefMovieId = "";
					}
				}
				else
				{
					strRefMovieId = strRefData;
				}
			}
			else if(strRefType.equals("likeMovie"))
			{
				strRefMovieId = strRefData;
			}
			else if(strRefType.equals("likeComment"))
			{
				// movie id sits between the strmovieidS and strmovieidE markers
				if(bean.strRefData != null && strRefType.equals("likeComment"))
				{
					if(strRefData.indexOf("strmovieidS") > -1 && strRefData.indexOf("strmovieidE") > -1)
					{
						strRefMovieId = strRefData.substring(strRefData.indexOf("strmovieidS") + "strmovieidS".length(),strRefData.indexOf("strmovieidE")); 
					}
					else
					{
						strRefMovieId = "";
					}
				}
				else
				{
					strRefMovieId = strRefData;
				}
				
			}
			
			// Only addFriend carries a friend id, the raw ref data, which later becomes the row's
			// click target.
			if(strRefType.equals("addFriend"))
			{
				strRefFriendId = strRefData;
			}
			else
			{
				strRefFriendId = "";
			}
			
			// Picture, name and the profile click target come from the list owner rather than from
			// the bean, so every row names the same user.
			final String strUserId = this.list.strUserId;
			String strRawMessage = bean.strMessage;
			
			final String strUsername = this.list.strName;
			
			// Star critic check on this bean's own award list, separate from the activity-wide
			// isStarCritics field; it only toggles the row's title strip.
			boolean isStarCritics = false;
			String[] strAwardList = bean.strAwards;
			if(strAwardList != null && strAwardList.length > 0)
    		{
    			for(int i=0;i<strAwardList.length && !isStarCritics;i++)
    			{
    				if( strAwardList[i].equals("STARCRITICS"))
    				{
    					isStarCritics = true;
    				}
    			}
    		}
			
			if(isStarCritics)
        	{
				llStarCriticsTitle.setVisibility(View.VISIBLE);
        	}
        	else
        	{
   		 		llStarCriticsTitle.setVisibility(View.GONE);
        	}
			
			// Same URL rule as the header picture, keyed by the list owner's id; the default
			// drawable is set before the load starts.
			String strProfileUrl = "getuserimage.image".toLowerCase().equals("http://") ? "getuserimage.image" : rat.getPassbook().getMPassportDomain()+"/java/mepassport/"+"getuserimage.image" ;
	     	strProfileUrl += "?uid="+strUserId;
	     	imgProfilePic.setImageResource(R.drawable.fbprofilepic);
       	 	imageLoader.loadImage(strProfileUrl, imgProfilePic, defaultUserBitmap);
       	 	
       	 	if(!alImageViewNeedRecycle.contains(imgProfilePic))
			{
				alImageViewNeedRecycle.add(imgProfilePic);
			}
       	 	
			
			txtUsername.setText(strUsername);
			String strAtUsername = "";
			
			
			// A message starting with "@" has its leading @name@ removed, so "@Ann@ liked #X#"
			// becomes " liked #X#". If no second "@" follows, the end index is -1 + 1 = 0, the
			// substring is empty and nothing is removed. Pattern.quote makes the name match
			// literally in replaceFirst.
			if(strRawMessage.indexOf("@")==0)
			{
				// remove the leading @username@
				strAtUsername = strRawMessage.substring(strRawMessage.indexOf("@"),strRawMessage.indexOf("@",strRawMessage.indexOf("@")+1)+1);
			}
			String strMessage = strRawMessage.replaceFirst(Pattern.quote(strAtUsername),"");
			String strFinalMessage = "";
			
			// Each type rewrites the message so the part to highlight sits between a pair of "#"
			// marks, which the span code below turns into styled ranges. The first "#...#" pair is
			// found with two indexOf calls; without a pair the tag is empty.
			if(strRefType.equals("fdComment"))
			{
				String strMessage_movieName;
				if(strMessage.indexOf("#")>-1 && strMessage.indexOf("#",strMessage.indexOf("#")+1)>-1)
				{
					strMessage_movieName = strMessage.substring(strMessage.indexOf("#"),strMessage.indexOf("#",strMessage.indexOf("#")+1)+1);
				}
				else
				{
					strMessage_movieName = "";
				}
				String strMovieName = strMessage_movieName.replaceAll("#","");
				// fdComment: the review is all ref data after strmovieidE, inserted inside the
				// movie tag between the highlight strings, so "#X#" becomes "#X" + start highlight
				// + review + end highlight + "#".
				String strReview = (strRefData != null && strRefData.indexOf("strmovieidE") > -1 ? strRefData.substring(strRefData.indexOf("strmovieidE")+"strmovieidE".length()) : "");
				
				String strTempReplaceMessage = "#" + strMovieName + getResources().getString(R.string.txtStartHighlight) + "" + strReview + "" + getResources().getString(R.string.txtEndHighlight) + "#";
				
				strFinalMessage = strMessage.replace(strMessage_movieName, strTempReplaceMessage);
				
			}
			else if(strRefType.equals("likeMovie"))
			{
				String strMessage_movieName; 
				if(strMessage.indexOf("#")>-1 && strMessage.indexOf("#",strMessage.indexOf("#")+1)>-1)
				{
					strMessage_movieName = strMessage.substring(strMessage.indexOf("#"),strMessage.indexOf("#",strMessage.indexOf("#")+1)+1);
				}
				else
				{
					strMessage_movieName = "";
				}
				String strMovieName = strMessage_movieName.replaceAll("#","");
				
				// likeMovie: the movie name itself is wrapped in the highlight strings inside the
				// "#" pair.
				String strTempReplaceMessage = "#" + getResources().getString(R.string.txtStartHighlight) + strMovieName + getResources().getString(R.string.txtEndHighlight) + "#";
				strFinalMessage = strMessage.replace(strMessage_movieName, strTempReplaceMessage);
				
			}
			else if(strRefType.equals("likeComment"))
			{
				String strMessage_friend;
				// likeComment builds its text from the txtlikecommentmsg template instead of the
				// message, filling its three placeholders with the first @name@, the first #movie#
				// and the highlighted review.
				if(strMessage.indexOf("@")>-1 && strMessage.indexOf("@",strMessage.indexOf("@")+1)>-1)
				{
					strMessage_friend = strMessage.substring(strMessage.indexOf("@"),strMessage.indexOf("@",strMessage.indexOf("@")+1)+1);
				}
				else
				{
					strMessage_friend = "";
				}
				String strFriend = strMessage_friend.replaceAll("@","");
				
				String strMessage_movieName; 
				if(strMessage.indexOf("#")>-1 && strMessage.indexOf("#",strMessage.indexOf("#")+1)>-1)
				{
					strMessage_movieName = strMessage.substring(strMessage.indexOf("#"),strMessage.indexOf("#",strMessage.indexOf("#")+1)+1);
				}
				else
				{
					strMessage_movieName = "";
				}
				String strMovieName = strMessage_movieName.replaceAll("#","");
				
				// Setup Review
				String strReview = getResources().getString(R.string.txtStartHighlight) + (strRefData != null && strRefData.indexOf("strmovieidE") > -1 ? strRefData.substring(strRefData.indexOf("strmovieidE")+"strmovieidE".length()) : "") + getResources().getString(R.string.txtEndHighlight);
				
				String strTempMessage= getResources().getString(R.string.txtlikecommentmsg);
				strTempMessage = strTempMessage.replace("%%%USERNAME%%%", strFriend);
				strTempMessage = strTempMessage.replace("%%%MOVIE%%%", strMovieName);
				strTempMessage = strTempMessage.replace("%%%REVIEW%%%", strReview);
				
				strFinalMessage = strTempMessage;
				
			}
			else if(strRefType.equals("playVelvaro"))
			{
				// Replace not needed 
				strFinalMessage = strMessage;
			}
			else if(strRefType.equals("addFriend"))
			{
				String friendTag;
				if(strMessage.indexOf("@")>-1 && strMessage.indexOf("@",strMessage.indexOf("@")+1)>-1)
				{
					friendTag = strMessage.substring(strMessage.indexOf("@"),strMessage.indexOf("@",strMessage.indexOf("@")+1)+1);
				}
				else
				{
					friendTag = "";
				}
				String strFriend = friendTag.replaceAll("@","");
				
				// addFriend turns the first @name@ into a "#"-delimited, highlighted name so the
				// span code gives it the comment style.
				String strTempReplaceMessage = "#" + getResources().getString(R.string.txtStartHighlight) + strFriend + getResources().getString(R.string.txtEndHighlight) + "#";
				strFinalMessage = strMessage.replace(friendTag, strTempReplaceMessage);
				
			}
			else if(strRefType.equals("award"))
			{
				strFinalMessage = strMessage;
				if(strRefData.equals("STARCRITICS"))
				{
					
				}
				
			}
			else if(strRefType.equals("redeemItem"))
			{
				String itemTag;
				if(strMessage.indexOf("#")>-1 && strMessage.indexOf("#",strMessage.indexOf("#")+1)>-1)
				{
					itemTag = strMessage.substring(strMessage.indexOf("#"),strMessage.indexOf("#",strMessage.indexOf("#")+1)+1);
				}
				else
				{
					itemTag = "";
				}
				String strRedeemItem = itemTag.replaceAll("#","");
				
				// redeemItem highlights the first #item# pair in the same way.
				String strTempReplaceMessage = "#" + getResources().getString(R.string.txtStartHighlight) + strRedeemItem + getResources().getString(R.string.txtEndHighlight) + "#";
				strFinalMessage = strMessage.replace(itemTag, strTempReplaceMessage);
			}
			else if(strRefType.equals("inviteFriend"))
			{
				strFinalMessage = strMessage;
			}
			else if(strRefType.equals("inviteEvent"))
			{
				strFinalMessage = strMessage;
			}
			else if(strRefType.equals("inviteMovie"))
			{
				String strMessage_movieName;
				if(strMessage.indexOf("#")>-1 && strMessage.indexOf("#",strMessage.indexOf("#")+1)>-1)
				{
					strMessage_movieName = strMessage.substring(strMessage.indexOf("#"),strMessage.indexOf("#",strMessage.indexOf("#")+1)+1);
				}
				else
				{
					strMessage_movieName = "";
				}
				// inviteMovie without a "#...#" pair keeps the message unchanged; with one it
				// highlights the movie name.
				if(strMessage_movieName.equals(""))
				{
					strFinalMessage = strMessage;
				}
				else
				{
					String strMovieName = strMessage_movieName.replaceAll("#","");
					
					String strTempReplaceMessage = "#" + getResources().getString(R.string.txtStartHighlight) + strMovieName + getResources().getString(R.string.txtEndHighlight) + "#";
					strFinalMessage = strMessage.replace(strMessage_movieName, strTempReplaceMessage);
				}
				
				
			}
			// intStartPos is the first "#", intEndPos the last. The marks then become spaces,
			// which keeps the length, so both indices stay valid. With text before the first mark,
			// 0..start gets the description style and start+1..end the comment style; with a mark
			// at 0, 0..end gets the comment style; no mark means no spans here. "A #B# C" gives
			// start 2, end 4, description [0,2) and comment [3,4).
			int intStartPos = strFinalMessage.indexOf("#");
            int intEndPos = strFinalMessage.lastIndexOf("#");
            
            strFinalMessage = strFinalMessage.replaceAll("#"," ");
            
            SpannableString text = new SpannableString(strFinalMessage);
            if(intStartPos > 0)
        	{
        		text.setSpan(new TextAppearanceSpan(_self, R.style.UserProfileActivityDesc), 0, intStartPos , Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        		text.setSpan(new TextAppearanceSpan(_self, R.style.UserProfileActivityComment), intStartPos+1, intEndPos , Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        	}
        	else
        	{
        		if(intStartPos == 0)
        		{
        			text.setSpan(new TextAppearanceSpan(_self, R.style.UserProfileActivityComment), intStartPos, intEndPos , Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        			
        		}
        	}
            
            // The text after the last mark gets the description style too, ending one character
            // before the end of the string; "A #B# C" gets [5,6). Skipped when there is no mark or
            // the last mark is the final character.
            if(intEndPos < strFinalMessage.length()-1 && intEndPos > -1)
        	{
            	text.setSpan(new TextAppearanceSpan(_self, R.style.UserProfileActivityDesc), intEndPos+1, strFinalMessage.length()-1 , Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        	}

           	txtContent.setText(text,TextView.BufferType.SPANNABLE);
           	// Dates use the activity's yyyy-MM-dd formatter.
           	txtDate.setText(sdf.format(bean.dtDate));
           	
           	// Click targets: comment and liked-movie rows with a known movie id open the movie
           	// detail; addFriend rows open the friend's profile; the other types attach no listener
           	// here.
           	if(strRefType.equals("fdComment"))
			{
				if(strRefMovieId != null && !strRefMovieId.equals(""))
				{
					final String strMovieId = strRefMovieId;
					txtContent.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							Intent in = new Intent(_self, MovieDetailActivity.class);
							in.putExtra("MODE", 0);
							in.putExtra("SHOWID", strMovieId);
							in.putExtra("From", "User Info");
							MyInfoActivity.this.startActivity(in);
						}
					});
				}
			}
			else if(strRefType.equals("likeMovie"))
			{
				if(strRefMovieId != null && !strRefMovieId.equals(""))
				{
					final String strMovieId = strRefMovieId;
					
					txtContent.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							Intent in = new Intent(_self, MovieDetailActivity.class);
							in.putExtra("MODE", 0);
							in.putExtra("SHOWID", strMovieId);
							in.putExtra("From", "User Info");
							MyInfoActivity.this.startActivity(in);
						}
					});
				}
			}
			else if(strRefType.equals("likeComment"))
			{
				// Show nothing
				
				
			}
			else if(strRefType.equals("playVelvaro"))
			{
				// show nothing for this
				
			}
			else if(strRefType.equals("addFriend"))
			{
				
				if(strRefFriendId != null && !strRefFriendId.equals(""))
				{
					final String strFriendId = strRefFriendId;
					txtContent.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(MyInfoActivity.this._self, UserProfileActivity.class);
					        intent.putExtra("MEUSERID", strFriendId);
					        MyInfoActivity.this.startActivity(intent);
						}
					});
				}
				

			}
			else if(strRefType.equals("award"))
			{
				// Show nothing
				
			}
			else if(strRefType.equals("redeemItem"))
			{
				// Show nothing
				
			}
			else if(strRefType.equals("inviteFriend"))
			{
				// Show nothing
			}
			else if(strRefType.equals("inviteEvent"))
			{
				// Show nothing
				
			}
			else if(strRefType.equals("inviteMovie"))
			{
				// Show nothing
			}
           	
			txtUsername.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View view) {
					// Opens the owner's profile only when the owner differs from the profile
					// already on screen.
					if(strUserId != null && !strUserId.equals(userInfo.strUserId))
					{
						Intent intent = new Intent(MyInfoActivity.this._self, UserProfileActivity.class);
				        intent.putExtra("MEUSERID", strUserId);
				        MyInfoActivity.this.startActivity(intent);
					}
				}
			});
			
			imgProfilePic.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				if(strUserId != null && !strUserId.equals(userInfo.strUserId))
				{
					Intent intent = new Intent(MyInfoActivity.this._self, UserProfileActivity.class);
			        intent.putExtra("MEUSERID", strUserId);
			        MyInfoActivity.this.startActivity(intent);
				}
				
			}
		});
			
			// The banner is cleared and hidden before the posted load, so the row starts without
			// one.
			imgMovieBanner.setImageDrawable(null);
        	txtContent.setBackgroundDrawable(null);
        	
        	imgMovieBanner.setVisibility(View.GONE);
        	
        	final String strMovieId = strRefMovieId;
        	
        	// Posted, so llComment's width and height are read when the runnable runs. Without
        	// enough memory for banners, or with no movie info for the row's id, a stock
        	// background drawable is shown instead.
        	_Handler.post(new Runnable()
    		{
    			@Override
    			public void run()  
    			{
    				if(ResourceTaker.ISDEBUG) Log.d(getClass().getName(), "moviecommentbackground: llComment: " + llComment.getHeight() + "/" + llComment.getWidth());
    				if(rat.isMemoryEnoughToDownloadMovieBanner())
    	        	{
    					MovieInfo finalMovieInfo = movieInfoList.get(strMovieId);
    					
    					if(finalMovieInfo != null) 
    					{
    						if(ResourceTaker.ISDEBUG) Log.d(getClass().getName(), "moviecommentbackground movieInfo " + finalMovieInfo.id + " got");
    						// The default banner URL is built from the API domain, the movie id
    						// and the common parameters; a non-empty bannerurl is Base64-decoded
    						// and used instead.
    						String strMovieBannerUrl = rat.getAPIDomain()+"/java/MTELMovieWidgetAPI/"+"getmoviebanner.api?movieid="+finalMovieInfo.id+"&"+rat.getCommonParameter();
    						if(finalMovieInfo.bannerurl != null && finalMovieInfo.bannerurl.length() > 0)
    						{
    							strMovieBannerUrl = new String(Base64.decode(finalMovieInfo.bannerurl));
    						}
    						
    						if(ResourceTaker.ISDEBUG) Log.d(getClass().getName(), "moviecommentbackground strMovieBannerUrl " + strMovieBannerUrl);
    						((ImageFetcher)imageLoader).setImageSize(rat.getScreenWidth());
    						// Banner height is the smaller of the comment box height and 240/640
    						// of the screen width; a 720-pixel-wide screen caps it at 720*240/640
    						// = 270.
    						int intCommentBackgroundMinHeight = Math.min(llComment.getHeight(), rat.getScreenWidth()*240/640);
    						
    						// The processor gets the comment box width and the capped height; the
    						// same object is passed twice to loadImage.
    						CommentImagePosterProcesser imagePosterProcesser = new CommentImagePosterProcesser(rat,"MyActivityImageBannerFadeOut",llComment.getWidth(), intCommentBackgroundMinHeight);
    						imageLoader.loadImage(strMovieBannerUrl, imgMovieBanner,null,imagePosterProcesser,imagePosterProcesser);
    						
    						RelativeLayout.LayoutParams bannerParams = (RelativeLayout.LayoutParams) imgMovieBanner.getLayoutParams();
    						// The banner view is sized to the full screen width by the capped
    						// height, then shown and registered for recycling once.
    						bannerParams.width = rat.getScreenWidth();
    						bannerParams.height = intCommentBackgroundMinHeight;
    						imgMovieBanner.setLayoutParams(bannerParams);
    						
    						imgMovieBanner.setVisibility(View.VISIBLE);
    						
    						if(!alImageViewNeedRecycle.contains(imgMovieBanner))
    						{
    							alImageViewNeedRecycle.add(imgMovieBanner);
    						}
    					}
    					else
    					{
    						imgMovieBanner.setVisibility(View.VISIBLE);
    						imgMovieBanner.setImageResource(R.drawable.list_02);
    					}
    	        	}
    	        	else
    	        	{
    	        		imgMovieBanner.setVisibility(View.VISIBLE);
    	        		imgMovieBanner.setImageResource(R.drawable.list_02);
    	        	}
    			}
    		});
        	return view;
		}
	}
    
    /**
     * Rows for the user's comments: movie name, rating stars, text, like and reply counts,
     * commenter picture and a movie banner, with a like button and a row click to the movie
     * detail. Like data comes from the map given at construction, keyed by movie id then comment
     * id, and the like handler updates that same map in place.
     */
    public class ReviewListAdapter extends BaseAdapter implements OnItemSelectedListener, OnItemClickListener
	{
    	CommentByUserIdList commentByUserIdList;
    	Map<String, Map<String, LikeBean>> commentLikeList;
    	
    	public ReviewListAdapter(CommentByUserIdList commentByUserIdList, Map<String, Map<String, LikeBean>> commentLikeList)
		{
    		this.commentByUserIdList = commentByUserIdList;
    		this.commentLikeList = commentLikeList;
		}
    	
    	@Override
		public int getCount() 
    	{
			return commentByUserIdList.size();
		}

		@Override
		public Object getItem(int position) 
		{
			return position;
		}

		@Override
		public long getItemId(int position) 
		{
			return position;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			View rowView = convertView;
			
			final CommentInfoByUserId commentInfo = commentByUserIdList.get(position);
			
			if(rowView==null)
			{
				LayoutInflater layoutInflater = (LayoutInflater)MyInfoActivity.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				rowView = layoutInflater.inflate(R.layout.listitem_userprofilereviews, null);
			}
			final ImageView imgMovieBanner = (ImageView)rowView.findViewById(R.id.imgMovieBanner);
			final LinearLayout llComment = (LinearLayout)rowView.findViewById(R.id.llComment);
			final LinearLayout llStarCriticsTitle = (LinearLayout)rowView.findViewById(R.id.llStarCriticsTitle);
			final View llStarCriticsPadding = rowView.findViewById(R.id.llStarCriticsPadding);
			final CommentTextView txtContent = (CommentTextView)rowView.findViewById(R.id.txtContent);
			final TextView txtMovieName = (TextView)rowView.findViewById(R.id.txtMovieName);
			final TextView txtLike = (TextView)rowView.findViewById(R.id.txtLike);
			final ImageView[] imgRating = new ImageView[5];
			imgRating[0] = (ImageView)rowView.findViewById(R.id.imgRating1);
			imgRating[1] = (ImageView)rowView.findViewById(R.id.imgRating2);
			imgRating[2] = (ImageView)rowView.findViewById(R.id.imgRating3);
			imgRating[3] = (ImageView)rowView.findViewById(R.id.imgRating4);
			imgRating[4] = (ImageView)rowView.findViewById(R.id.imgRating5);
			TextView txtComment = (TextView)rowView.findViewById(R.id.txtComment);
			LinearLayout btnLike = (LinearLayout)rowView.findViewById(R.id.btnLike);
			LinearLayout layout = (LinearLayout)rowView.findViewById(R.id.btnComment);
			final ImageView likeIcon = (ImageView)rowView.findViewById(R.id.imgLikeIcon);
			final ImageView imgProfilePic = (ImageView)rowView.findViewById(R.id.imgProfilePic);
			final TextView txtUsername = (TextView)rowView.findViewById(R.id.txtUsername);
			final TextView txtDate = (TextView)rowView.findViewById(R.id.txtDate);
			
			
			
				final String strCommentId = commentInfo.id;
				final String strMovieId = commentInfo.movieid;
				final String strMovieName = commentInfo.moviename;
				final String strUsername = commentInfo.nickname;
				String meppuserid = commentInfo.meppuserid;
				final String strComment = commentInfo.content;
				final String strSubComment = commentInfo.subcomments;
				final String strRating = commentInfo.rate;
				int intLike = 0;
				boolean commentLiked = false;
				// Like count and liked state default to 0 and false when the map, the movie entry
				// or the comment entry is missing.
				if (commentLikeList != null)
	            {
	            	Map<String, LikeBean> mpUpdatedLikeData = commentLikeList.get(strMovieId);
	            	if(mpUpdatedLikeData != null)
	            	{
		            	LikeBean likeBean = mpUpdatedLikeData.get(strCommentId);
		            	if(likeBean != null)
		            	{
		            		commentLiked = likeBean.bnYouLiked;
		            		intLike = likeBean.intLike;
		            	}
	            	}
	            }
				// A liked comment shows the like_off drawable and an unliked one like_on; after a
				// successful like the handler switches the icon to like_off.
				if(commentLiked)
				{
					likeIcon.setImageResource(R.drawable.profile_tab_like_off);
				}
				else
				{
					likeIcon.setImageResource(R.drawable.profile_tab_like_on);
				}
				
				// Set Star Critics
				boolean isStarCritics = false;
				String[] strAwardList = commentInfo.meppawardlist;
				if(strAwardList != null && strAwardList.length > 0)
	    		{
	    			for(int i=0;i<strAwardList.length && !isStarCritics;i++)
	    			{
	    				if( strAwardList[i].equals("STARCRITICS"))
	    				{
	    					isStarCritics = true;
	    				}
	    			}
	    		}
				
				// The star critics title stays hidden in both branches; only the padding view
				// depends on the award.
				if(isStarCritics)
	        	{
	        		llStarCriticsTitle.setVisibility(View.GONE);
	        		llStarCriticsPadding.setVisibility(View.VISIBLE);
	        	}
	        	else
	        	{
	   		 		llStarCriticsTitle.setVisibility(View.GONE);
	   		 		llStarCriticsPadding.setVisibility(View.GONE);
	        	}
				
				imgProfilePic.setImageResource(R.drawable.fbprofilepic);
				String strProfilePicUrl = "";
				// Picture source order: the explicit Facebook image URL, else the Graph picture
				// URL built from the Facebook id, else the default drawable.
				if(commentInfo.facebookimageurl != null && !commentInfo.facebookimageurl.equals(""))
				{
					strProfilePicUrl = commentInfo.facebookimageurl;
				}
				else
				{
					if(commentInfo.facebookid != null && !commentInfo.facebookid.equals(""))
					{
						strProfilePicUrl = "https://graph.facebook.com/"+commentInfo.facebookid+"/picture?type=square";
					}
				}
				if(strProfilePicUrl.equals(""))
				{
					imgProfilePic.setImageResource(R.drawable.fbprofilepic);
				}
				else
				{
					
					imgProfilePic.setScaleType(ScaleType.FIT_XY);
					imageLoader.loadImage(strProfilePicUrl, imgProfilePic, defaultUserBitmap);
					
					if(!alImageViewNeedRecycle.contains(imgProfilePic))
	       	 		{
						alImageViewNeedRecycle.add(imgProfilePic);
	       	 		}
						
				}
				int rating = 0;
				// The rating text is parsed as a float and truncated, so "3.7" gives 3. Stars 1 up
				// to the rating light up: a value of 5 or more lights all five, and a missing
				// rating lights none.
				if(strRating != null && !strRating.equals(""))
				{
					float frating = Float.parseFloat(strRating);
					rating = Float.valueOf(frating).intValue();
				}
				for(int i=0;i<imgRating.length;i++)
				{
					if(i+1 <= rating)
					{
						imgRating[i].setImageDrawable(getResources().getDrawable(R.drawable.icon_star_on));
					}
					else
					{
						imgRating[i].setImageDrawable(getResources().getDrawable(R.drawable.icon_star_off));
					}
				}
				txtMovieName.setText(strMovieName);
				txtUsername.setText(strUsername);
				txtContent.setText(strComment);
				
				txtLike.setText(intLike+"");
				// The reply count shows "0" for a null or empty subcomments value.
				if(strSubComment == null || strSubComment.equals(""))
				{
					txtComment.setText("0");
				}
				else
				{
					txtComment.setText(strSubComment);
				}
				
				txtDate.setText(commentInfo.date);
				
				
				// The listener is cleared first so a recycled row does not keep another comment's
				// like handler; it is set again only for an unliked comment when like data is
				// present.
				btnLike.setOnClickListener(null);
				if(!commentLiked && commentLikeList != null)
				{
					final boolean bnCommentLiked = commentLiked;
					btnLike.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View b) {
							if(!bnCommentLiked && commentLikeList != null)
							{
								showLoading(R.string.loading,R.string.loading_msg_submit,null);
								rat.getPassport().likeShowComment(strMovieId, strCommentId, new BasicCallBack<Boolean>() {

									@Override
									public void recivedData(Boolean obj) 
									{
										if(obj)
										{
											// On a confirmed like the shared map is updated in
											// place: an existing bean is marked liked and gains
											// one like, a missing comment entry gets a new bean
											// with 1, and a missing movie entry gets a new map
											// holding that bean. A comment with 4 likes shows 5.
											Map<String, LikeBean> mpUpdatedLikeData = commentLikeList.get(strMovieId);
											if(mpUpdatedLikeData != null)
											{
												if(mpUpdatedLikeData.get(strCommentId) != null)
								            	{
								            		LikeBean likeBean = mpUpdatedLikeData.get(strCommentId);
								            		likeBean.bnYouLiked = true;
								            		likeBean.intLike += 1;
								            		
								            		mpUpdatedLikeData.put(strCommentId, likeBean);
								            		commentLikeList.put(strMovieId, mpUpdatedLikeData);
								            	}
												else
												{
							            			LikeBean likeBean = new LikeBean();
							            			likeBean.bnYouLiked = true;
							            			likeBean.intLike = 1;
							            			
							            			mpUpdatedLikeData.put(strCommentId, likeBean);
													commentLikeList.put(strMovieId, mpUpdatedLikeData);
												}
											}
							            	else
							            	{
							            		LikeBean likeBean = new LikeBean();
						            			likeBean.bnYouLiked = true;
						            			likeBean.intLike = 1;
						            			
						            			mpUpdatedLikeData = new HashMap<String, LikeBean>();
						            			mpUpdatedLikeData.put(strCommentId, likeBean);
												commentLikeList.put(strMovieId, mpUpdatedLikeData);
							            	}
											
											LikeBean likeBean = mpUpdatedLikeData.get(strCommentId);
											final int intLike = likeBean.intLike;
											// The UI update is posted: new count, liked icon,
											// loading dismissed and a success dialog.
											_Handler.post(new Runnable() {
												
												@Override
												public void run() {
													txtLike.setText(intLike+"");
													likeIcon.setImageResource(R.drawable.profile_tab_like_off);
													dismissLoading();
													String strMessage = getResources().getString(R.string.txtLikeSuccess);
													String strConfirm = getResources().getString(R.string.btnConfirm);
													showError("", strMessage, strConfirm, new DialogInterface.OnClickListener() {
														
														@Override
														public void onClick(DialogInterface dialog, int which) {
														}
													}, null);
												}
											});
											
			        		    			// The like is also reported through MESubmitStatus
			        		    			// with this comment's data.
			        		    			MESubmitStatus submitStatus = new MESubmitStatus(_self,rat.getPassport());
			        		    			submitStatus.likeComment(commentInfo);

										}
										
									}

									@Override
									public void onFail(Exception ex) {
										dismissLoading();
										String strMessage = getResources().getString(R.string.txtLikeFail);
        		    			    	
		        		    			// The failure message is the passport error text for an
		        		    			// MPassportException, else the generic like-failure text.
		        		    			if(ex instanceof MPassportException) { 
		        		    				strMessage = ((MPassportException)ex).getErrorMessage();  
		        		    			} 
										showError("", strMessage,new DialogInterface.OnCancelListener() {
											@Override
											public void onCancel(DialogInterface dialog) {
											}
										});
									}
								});
							}
						}
					});
				}
			
				imgMovieBanner.setImageDrawable(null);
	        	txtContent.setBackgroundDrawable(null);
	        	
	        	imgMovieBanner.setVisibility(View.GONE);
	        	
	        	// Same banner logic as the activity rows, with the star critics padding also sized
	        	// to the banner.
	        	_Handler.post(new Runnable()
	    		{
	    			@Override
	    			public void run()  
	    			{
	    				if(rat.isMemoryEnoughToDownloadMovieBanner())
	    	        	{
	    					MovieInfo finalMovieInfo = movieInfoList.get(strMovieId);
	    					
	    					if(finalMovieInfo != null) 
	    					{
	    						if(ResourceTaker.ISDEBUG) Log.d(getClass().getName(), "moviecommentbackground movieInfo " + finalMovieInfo.id + " got");
	    						String strMovieBannerUrl = rat.getAPIDomain()+"/java/MTELMovieWidgetAPI/"+"getmoviebanner.api?movieid="+finalMovieInfo.id+"&"+rat.getCommonParameter();
	    						if(finalMovieInfo.bannerurl != null && finalMovieInfo.bannerurl.length() > 0)
	    						{
	    							strMovieBannerUrl = new String(Base64.decode(finalMovieInfo.bannerurl));
	    						}
	    						
	    						if(ResourceTaker.ISDEBUG) Log.d(getClass().getName(), "moviecommentbackground strMovieBannerUrl " + strMovieBannerUrl);
	    						((ImageFetcher)imageLoader).setImageSize(rat.getScreenWidth());
	    						int intCommentBackgroundMinHeight = Math.min(llComment.getHeight(), rat.getScreenWidth()*240/640);
	    						
	    						CommentImagePosterProcesser imagePosterProcesser = new CommentImagePosterProcesser(rat,"MyCommentImageBannerFadeOut",llComment.getWidth(), intCommentBackgroundMinHeight);
	    						imageLoader.loadImage(strMovieBannerUrl, imgMovieBanner,null,imagePosterProcesser,imagePosterProcesser);
	    						
	    						RelativeLayout.LayoutParams bannerParams = (RelativeLayout.LayoutParams) imgMovieBanner.getLayoutParams();
	    						bannerParams.width = rat.getScreenWidth();
	    						bannerParams.height = intCommentBackgroundMinHeight;
	    						imgMovieBanner.setLayoutParams(bannerParams);
	    						imgMovieBanner.setVisibility(View.VISIBLE);
	    						
	    						
	    						LinearLayout.LayoutParams llStarCriticsPaddingParams = (LinearLayout.LayoutParams) llStarCriticsPadding.getLayoutParams();
	    			    		llStarCriticsPaddingParams.width = bannerParams.width;
	    			    		// The padding height is the banner height minus
	    			    		// rat.xdp2pixels(40); if that returns 60, a 270-pixel banner
	    			    		// leaves 210.
	    			    		llStarCriticsPaddingParams.height = bannerParams.height-rat.xdp2pixels(40);
	    			    		llStarCriticsPadding.setLayoutParams(llStarCriticsPaddingParams);
	    				
	    						if(!alImageViewNeedRecycle.contains(imgMovieBanner))
	    						{
	    							alImageViewNeedRecycle.add(imgMovieBanner);
	    						}
	    						
	    					}
	    					else
	    					{
	    						// Fallback banner: full width, wrap-content height, pinned
	    						// top-left, with a stock drawable.
	    						RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
	    						rl.addRule(RelativeLayout.ALIGN_PARENT_TOP);
	    						rl.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
	    		        		imgMovieBanner.setLayoutParams(rl);
	    		        		imgMovieBanner.setVisibility(View.VISIBLE);
	    		        		imgMovieBanner.setImageResource(R.drawable.list_03);
	    					}
	    	        	}
	    	        	else
	    	        	{
	    		        	RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
							rl.addRule(RelativeLayout.ALIGN_PARENT_TOP);
							rl.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			        		imgMovieBanner.setLayoutParams(rl);
			        		imgMovieBanner.setVisibility(View.VISIBLE);
			        		imgMovieBanner.setImageResource(R.drawable.list_03);
	    	        	}
	    			}
	    		});
			
			
			return rowView;
		}

		/**
		 * Row tap opens the detail page of the commented movie.
		 */
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			CommentInfoByUserId commentInfo = commentByUserIdList.get(position);
			String strMovieId = commentInfo.movieid;
			Intent in = new Intent(_self, MovieDetailActivity.class);
			in.putExtra("MODE", 0);
			in.putExtra("SHOWID", strMovieId);
			in.putExtra("From", "User Info");
			MyInfoActivity.this.startActivity(in);
		}
		
		@Override
		public void onItemSelected(AdapterView<?> parent, View view,
				int position, long id) {
			// Do nothing at this moment
			
			
		}

		@Override
		public void onNothingSelected(AdapterView<?> arg0) {
			// Do nothing at this moment
			
		}

	}
    
    /**
     * Rows for liked movies, one per filtered id. Each row's MovieInfo is looked up in
     * movieInfoList, so the ids must be ones that loadLikedMovieList kept.
     */
    public class MovieListAdapter extends BaseAdapter implements OnItemSelectedListener, OnItemClickListener
	{
    	List<String> likedMovieList;
    	public MovieListAdapter(List<String> likedMovieList)
		{
    		this.likedMovieList = likedMovieList;
		}
		@Override
		public int getCount() 
		{
			return this.likedMovieList.size();
		}

		@Override
		public Object getItem(int position) 
		{
			return position;
		}

		@Override
		public long getItemId(int position) 
		{
			return position;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			View rowView = convertView;
			final String strMovieId = this.likedMovieList.get(position);
			
			if (ResourceTaker.ISDEBUG) Log.d(getClass().getName(), "showLikedMovie item:" + strMovieId);
			
			final MovieInfo movieInfo = movieInfoList.get(strMovieId);
			
			
			if(rowView==null)
			{
				LayoutInflater layoutInflater = (LayoutInflater)MyInfoActivity.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				rowView = layoutInflater.inflate(R.layout.listitem_userprofilelikedmovie, null);
			}
			final ImageView imgPoster = (ImageView)rowView.findViewById(R.id.imgPoster);
			final TextView txtMovieName = (TextView)rowView.findViewById(R.id.txtMovieName);
			// Title size fixed at 19sp.
			txtMovieName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 19); // Font Size
    		    
			final TextView txtLike = (TextView)rowView.findViewById(R.id.txtLike);
			final ImageView[] imgRating = new ImageView[5];
			imgRating[0] = (ImageView)rowView.findViewById(R.id.imgRating1);
			imgRating[1] = (ImageView)rowView.findViewById(R.id.imgRating2);
			imgRating[2] = (ImageView)rowView.findViewById(R.id.imgRating3);
			imgRating[3] = (ImageView)rowView.findViewById(R.id.imgRating4);
			imgRating[4] = (ImageView)rowView.findViewById(R.id.imgRating5);
			TextView txtComment = (TextView)rowView.findViewById(R.id.txtComment);
			LinearLayout btnLike = (LinearLayout)rowView.findViewById(R.id.btnLike);
			LinearLayout btnComment = (LinearLayout)rowView.findViewById(R.id.btnComment);
			btnComment.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent in = new Intent(getParentActivity(), MovieDetailActivity.class);
					in.putExtra("MODE", 0);
					in.putExtra("TARGETTAB", 0);
					in.putExtra("SHOWID", movieInfo.id);
					in.putExtra("From", "User Info");
					MyInfoActivity.this.startActivity(in);
				}
			});
			
			final ImageView likeIcon = (ImageView)rowView.findViewById(R.id.imgLikeIcon);
			
			// The poster view is sized by resizeImageView from the default poster, and the
			// fetcher's image size is set from the bottom of the returned rect.
			Rect resizedRect = rat.resizeImageView(imgPoster, R.drawable.poster_default_small);
			imgPoster.setAdjustViewBounds(false);
			imgPoster.setScaleType(ScaleType.FIT_CENTER);
			
    		((ImageFetcher)imageLoader).setImageSize(resizedRect.bottom);

    		// Poster URL: the Base64-decoded posterurl when present, else the Base64-decoded image
    		// field.
    		if(movieInfo.posterurl != null && !movieInfo.posterurl.equals(""))
			{
    			imageLoader.loadImage(new String(Base64.decode(movieInfo.posterurl)), imgPoster, defaultMovieBitmap);
			}
    		else
    		{
    			imageLoader.loadImage(new String(Base64.decode(movieInfo.image)), imgPoster, defaultMovieBitmap);
    		}
    		
       	 	if(!alImageViewNeedRecycle.contains(imgPoster))
       	 	{
       	 		alImageViewNeedRecycle.add(imgPoster);
       	 	}
       	 	
       	 	txtMovieName.setText(movieInfo.title);
			int rating = 0;
			// The movie rating is an integer string divided by ten to give stars, so "45" gives 4.
			// With no rating the like text is preset to "0.0", which the like code below always
			// overwrites.
			if(movieInfo.rating != null && !movieInfo.rating.equals(""))
			{
				
				rating = Integer.parseInt(movieInfo.rating) / 10;
			}
			else
			{
				txtLike.setText("0.0");
			}
			for(int i=0;i<imgRating.length;i++)
			{
				if(i+1 <= rating)
				{
					imgRating[i].setImageDrawable(getResources().getDrawable(R.drawable.icon_star_on));
				}
				else
				{
					imgRating[i].setImageDrawable(getResources().getDrawable(R.drawable.icon_star_off));
				}
			}
			// The icon is reset to the unliked drawable because rows are reused; txtLike's tag
			// records which movie the row now shows.
			likeIcon.setImageResource(R.drawable.profile_tab_like_on);
			txtLike.setTag(movieInfo);
			
			// Known like data fills the row at once. Otherwise "-" is shown and a single-show
			// request is made; its result is cached in likeInfoList and drawn only if txtLike
			// still carries this movie as its tag, so a row reused for another movie ignores the
			// late answer.
			if(likeInfoList != null && likeInfoList.get(movieInfo.id) != null)
			{
				if (ResourceTaker.ISDEBUG) Log.d(getClass().getName(), "Show Like Bean ("+strMovieId+") got");
				
				final LikeBean likeBean = likeInfoList.get(strMovieId);
	       	 	
				final boolean bnYouLiked = likeBean.bnYouLiked;
				if(likeBean.bnYouLiked)
				{
					likeIcon.setImageResource(R.drawable.profile_tab_like_off);
				}
				txtLike.setText(likeBean.intLike+"");
			}
			else
			{
				
				txtLike.setText("-");
				rat.getShowLikeTaker().getData( movieInfo.id, new BasicCallBack<LikeBean>() {

					@Override
					public void recivedData(final LikeBean showLike) {
						if (ResourceTaker.ISDEBUG) Log.d(getClass().getName(), "Show Like ("+strMovieId+") got");
						
						if(likeInfoList == null)
						{
							likeInfoList = new HashMap<String, LikeBean>();
						}
						likeInfoList.put(movieInfo.id, showLike);
			       	 	
						_Handler.post(new Runnable() {
							
							@Override
							public void run() {
								if(txtLike.getTag() != movieInfo) return;
								txtLike.setText(showLike.intLike+"");
								
								if(showLike.bnYouLiked)
								{
									likeIcon.setImageResource(R.drawable.profile_tab_like_off);
								}
							}
						});
					}

					@Override
					public void onFail(Exception ex) 
					{
						if (ResourceTaker.ISDEBUG) Log.d(getClass().getName(), "Show Like ("+strMovieId+") fail");
		            	rat.setLastError(ex);
					}
				});
			}
			
       	 	
       	 	txtComment.setText(movieInfo.comment);
			
			
			// A movie already liked gets no like handler. Otherwise a tap likes it, then adds one
			// to the cached count or starts a new bean, sets the liked icon, shows a success
			// dialog and reports through MESubmitStatus.
			LikeBean likeBean = likeInfoList != null ? likeInfoList.get(strMovieId) : null;
			btnLike.setOnClickListener(null);
			if(likeBean != null && likeBean.bnYouLiked)
			{
				
			}
			else
			{
				
				btnLike.setOnClickListener(new View.OnClickListener() {
					public void onClick(View b) {
						showLoading(R.string.loading,R.string.loading_msg_submit,null);
						rat.getPassport().likeShow(strMovieId, new BasicCallBack<Boolean>() {

							@Override
							public void recivedData(Boolean obj) {
								if(obj)
								{
			            			if(likeInfoList == null)
			            			{
			            				likeInfoList = new HashMap<String, LikeBean>();
			            			}
			            			LikeBean likeBean = likeInfoList.get(strMovieId);
			            			if(likeBean == null)
			            			{
			            				likeBean = new LikeBean();
			            			}
			            			likeBean.bnYouLiked = true;
			            			likeBean.intLike += 1;
			            			likeInfoList.put(strMovieId, likeBean);
			            			final int intLike = likeBean.intLike;
			            			
			            			_Handler.post(new Runnable() {
										
										@Override
										public void run() {
											txtLike.setText(intLike+"");
											likeIcon.setImageResource(R.drawable.profile_tab_like_off);
											dismissLoading();
											String strMessage = getResources().getString(R.string.txtLikeSuccess);
											String strConfirm = getResources().getString(R.string.btnConfirm);
											showError("", strMessage, strConfirm, new DialogInterface.OnClickListener() {
												
												@Override
												public void onClick(DialogInterface dialog, int which) {
												}
											}, null);
										}
									});
			            			
		                			MESubmitStatus submitStatus = new MESubmitStatus(_self,rat.getPassport());
		                			submitStatus.likeMovie(movieInfo);
								}
								
							}

							@Override
							public void onFail(Exception ex) {
								dismissLoading();
								String strMessage = getResources().getString(R.string.txtLikeFail);
    			    	
		                		if(ex instanceof MPassportException) { 
		                			strMessage = ((MPassportException)ex).getErrorMessage();  
		                		}
		                		
		                		showError("", strMessage,
		                				new DialogInterface.OnCancelListener() {
			                				
			                				@Override
			                				public void onCancel(DialogInterface arg0) {
			                				}
			                			});
							}
						});
					}
				});
				// Logged each time an unliked row is bound, not when the like is tapped.
				rat.getLogTool().logItem("feature", "mepplikemovie");
					
			}
			
			
			
			// Replaces the comment-button listener set earlier in this method, so taps open the
			// detail on tab 0 without a From extra.
			btnComment.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent in = new Intent(_self, MovieDetailActivity.class);
					in.putExtra("MODE", 0);
					in.putExtra("TARGETTAB", 0);
					in.putExtra("SHOWID", movieInfo.id);
					MyInfoActivity.this.startActivity(in);
				}
			});
			
			return rowView;
		}
		/**
		 * Row tap opens the movie detail for that liked id.
		 */
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			String strMovieId = this.likedMovieList.get(position);

			Intent in = new Intent(_self, MovieDetailActivity.class);
			in.putExtra("MODE", 0);
			in.putExtra("SHOWID", strMovieId);
			in.putExtra("From", "User Info");
			MyInfoActivity.this.startActivity(in);
		}
		@Override
		public void onItemSelected(AdapterView<?> parent, View view,
				int position, long id) {
			// Do nothing at this moment
			
		}
		@Override
		public void onNothingSelected(AdapterView<?> arg0) {
			// Do nothing at this moment
			
		}
		
	}
    

	/**
	 * When the window regains focus, starts awardAni if it is set and not already running.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		if(hasFocus && awardAni != null)
		{
			if(ResourceTaker.ISDEBUG) Log.d(getClass().getName(),"awardAni.isRunning: " + awardAni.isRunning());
			if(!awardAni.isRunning())
			{
				awardAni.run();
			}
		}
	}

}
