/*
 * Shows a banner ad from one of several sources: a rotating image list fed by an ADTaker
 * ("MTELAD"), a Google AdMob AdView, an Amaze banner, or nothing ("NOAD"). switchADSource stores
 * the id for the chosen source, then calls buildLayout(Activity, String), which shows one child
 * view and hides the rest, creating the AdMob or Amaze view the first time it is chosen. After
 * startAD, a Timer runs adFlipperTimeTask every second. While the image view is visible and the
 * current item's time is up, the task asks the taker for the list, downloads the next banner and
 * posts the swap to the UI thread through the Handler. Static fields keep the last source, ids and
 * taker so later instances can copy them when ADSHARE is true. destroy stops the timer and
 * releases the AdMob view.
 */
package com.evnevo.AndroidApp.AD;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.privevan.ad.ABNPView;
import com.privevan.ad.AmazeAd;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.evnevo.AndroidApp.BasicCallBack;
import com.evnevo.AndroidApp._AbstractResourceTaker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class ADView extends LinearLayout {

	private static final String TAG = ADView.class.getSimpleName();
	private static final boolean ISDEBUG = _AbstractResourceTaker.ISDEBUG;
	
	/**
	 * Read only in buildLayout(Context): when true and a source has been chosen before, a new view
	 * copies the static source, ids and taker as it is built.
	 */
	private static boolean ADSHARE = false;  //whether all ADView take the same ad
		
	/**
	 * Timer delay and period in ms; item timing is only checked on these ticks, so an item can
	 * stay up to about one period longer than its timing.
	 */
	protected static final int ADTIMER_PERIOD = 1000;
	/**
	 * Last source passed to switchADSource by any instance; it must be non-null before a new view
	 * can copy the shared setup.
	 */
	private static String _strSharedADS = null;
	private static String _strSharedMTelADId = null;				//Share id and taker
	private static ADTaker _sharedADTaker = null;						//Share id and taker
	private static String _strSharedADMobId = null;
	private static String _strSharedAmazeId = null;
	/**
	 * Gives each instance a distinct "ADView-n" label for log lines; initView increments it.
	 */
	private static int intADViewSeq = 0;
	
	/**
	 * Bound to the thread that builds the view; timer callbacks post view changes through it.
	 */
	private Handler _Handler = new Handler();
	private _AbstractResourceTaker rat = null;
	protected Context ctx = null;
	
	private ADTaker adTaker = null;  														//MTEL AD taker
	private String strADSource = "MTELAD"; 											//NOAD: No AD, MTELAD, ADMOB, AMAZE
	
	private ImageView vwMTelAD = null;
	private String strMTelADId = null;  													//Id for MTelAD, FYI, it is not needed for MTEL AD.
	
	private boolean isADMobInited = false;
	private AdView vwADMob = null;  		//ADMOB
	private String strADMobId = null;			//Need ADMOB id
	
	private boolean isAmazeInited = false;
	private ABNPView vwAmaze = null;  			//Amaze 
	private String strAmazeId = null;				//Need Amaze id
	
	/**
	 * adItems is replaced by each list the taker returns; the timer, the posted swap and the click
	 * listener all index it modulo its size.
	 */
	Map<String, String> mpAD = new HashMap<String, String>();
	List<ADBean> adItems = new ArrayList<ADBean> ();
	
	//Setting
	protected String strADViewId = null;;
	protected boolean bnFreezeAD = false;
	/**
	 * Zero means "switch now": the elapsed time then equals the current clock, which is larger
	 * than any item timing, so refresh and download failures reset it to zero.
	 */
	protected long intAdStartTime = 0;
	/**
	 * The shown item is intAdIndex % size; the timer prepares (intAdIndex + 1) % size and only
	 * increments once the new image is on screen.
	 */
	protected int intAdIndex = 0;
	protected int intCurrentAdItemTiming = 0;
	protected boolean bnADStarted = false;
	/**
	 * True from download start until the image is applied or fails, so ticks that arrive meanwhile
	 * don't start a second download.
	 */
	protected boolean bnADSwitching = false;
	/**
	 * Only stops the "no item" message from being logged on every tick while the list stays empty.
	 */
	protected boolean bnADNoItemFound = false;

	protected Timer adFlipperTimer = new Timer();  		//Timer for adFlipperTimeTask
	protected TimerTask adFlipperTimeTask = new TimerTask(){
		
		@Override
		public void run() {
			// Nothing happens while a swap is in progress or the view is frozen.
			if (bnADSwitching == false && bnFreezeAD == false) {
				if (vwMTelAD.getVisibility() == View.VISIBLE ) {
					if (ADView.ISDEBUG && intAdStartTime == 0) {
						Log.d(this.getClass().getName(), strADViewId + ": Size: " + ADView.this.getWidth() +  "x" + ADView.this.getHeight() );
					}
					// Example: an item shown at 10,000 ms with a timing of 5,000 is replaced on
					// the first tick after 15,000, e.g. at 15,500 the difference is 5,500.
					long intTimeDiff = System.currentTimeMillis() - intAdStartTime;
					if (intCurrentAdItemTiming < intTimeDiff) {
						if (adTaker != null){
							adTaker.getData(new BasicCallBack<List<ADBean>>(){
								@Override
								public void recivedData(List<ADBean> data) {
									adItems = data;
									if (adItems != null && adItems.size() > 0) {
										bnADNoItemFound = false;
										bnADSwitching = true;
										// Example: index 2 with 3 items prepares item 0; the index
										// is not moved yet, so clicks still open the item on
										// screen.
										final ADBean currentItem = adItems.get((intAdIndex + 1) % adItems.size());
										currentItem.downloadBanner(rat, new BasicCallBack<Drawable>(){
											@Override
											public void onFail(Exception ex) {
												Log.e(this.getClass().getName(), strADViewId + ": MTELAD: Fail to download image", ex);
												// Clearing both flags lets the next tick retry at
												// once.
												bnADSwitching = false;
												intAdStartTime  = 0;
											}
											
											@Override
											public void recivedData(Drawable image) {
												final Drawable dwImage = image;
												// The download callback may arrive off the UI
												// thread, so all view changes are posted to the
												// Handler.
												_Handler.post(new Runnable(){
													public void run() {
														// With an unchanged list, intAdIndex % size now
														// names the same item as currentItem.
														intAdIndex++;
														adItems.get(intAdIndex % adItems.size()).logFig();
														if (dwImage != null) {
															((BitmapDrawable) dwImage).setAntiAlias(true);
														}
														vwMTelAD.setImageDrawable(dwImage);
														// Slides the new banner up from 100 px below its
														// place over 300 ms.
														TranslateAnimation ani = new TranslateAnimation (0, 0, 100, 0);
														ani.setDuration(300);
														vwMTelAD.startAnimation(ani);
														
														bnADSwitching = false;
														// The clock restarts only after the image is shown,
														// so an item's timing counts from when it appears.
														intAdStartTime = System.currentTimeMillis();
														intCurrentAdItemTiming = currentItem.intTiming;
														if (ISDEBUG) 
															Log.d(this.getClass().getName(), strADViewId + ": MTELAD: ADItem showed Index: " + intAdIndex + " ID: " + currentItem.strId + " for " + intCurrentAdItemTiming + " ms ");
														
														//ReleaseMemory
														if (adItems.size() > 1) {
															// Frees the item shown before this one; with a
															// single item the previous item is the current one,
															// so nothing is freed. Example: index 4 with 3 items
															// shows item 1 and frees item 0.
															adItems.get((intAdIndex-1) % adItems.size()).freeMemory();
														}
													}
												});
											}
										});
									}else {
										if (!bnADNoItemFound) {                 //No item found
											bnADNoItemFound = true;							//No item found
											if (ISDEBUG) Log.d(this.getClass().getName(), strADViewId + ": MTELAD: No ADItem found on Timer");
										}
									}
								}
								
								@Override
								public void onFail(Exception ex) {
									if (ISDEBUG) Log.d(this.getClass().getName(), strADViewId + ": MTELAD: ADItem on Timer fail", ex);
								}
							});
						}else {
							if (ISDEBUG) Log.d(this.getClass().getName(), strADViewId + ": MTELAD: Taker is missing");
						}
					}
				}else if (vwADMob != null && vwADMob.getVisibility() == View.VISIBLE ) {
					// Marks AdMob ready the first time a tick finds its view visible.
					if (!isADMobInited) {
						isADMobInited = true;
						if (ISDEBUG) Log.d(this.getClass().getName(), strADViewId + ": ADMob: Ready");
					}else if (!isADMobInited) {
						
					}
				}else if (vwAmaze != null && vwAmaze.getVisibility() == View.VISIBLE ) {
					if (!isAmazeInited) {
						
					}
				}else {
					if (ISDEBUG) Log.w(this.getClass().getName(), strADViewId + ": Unknown AD Source Selected: " + strADSource);
				}
			}
		}
	};
	
	@Override
	public void finalize() {
		try{
			adFlipperTimer.cancel();
			adFlipperTimeTask.cancel();
		}catch(Exception ex) {};
	}
	
	
	public ADView(Context context) {
		super(context);
		initView(context);
	}
	public ADView(Context context, AttributeSet attrs) {
	  super(context, attrs);
	  initView(context);
	}

	/**
	 * Sets the log label once, takes rat from the running instance and builds the children; if
	 * getRunningInstance throws, rat stays null and is later passed to downloadBanner as is.
	 */
	public void initView(Context context) {
		if (strADViewId == null) {
			strADViewId = "ADView-" + (++intADViewSeq);
		}
		if (ISDEBUG) Log.d(this.getClass().getName(), strADViewId + ": initing...");
		this.ctx = context;
		try{
			this.rat = _AbstractResourceTaker.getRunningInstance();
		}catch(Exception ex) {
			Log.e(this.getClass().getName(), strADViewId + ": Error while get running RAT");
		}
		
		this.setOrientation(LinearLayout.VERTICAL);
		buildLayout(context);
		
		if (ISDEBUG) Log.d(this.getClass().getName(),  strADViewId + ": inited.");
	}
	
	/**
	 * Adds the image view, hidden, then copies the shared setup when sharing is on and a source
	 * was chosen before.
	 */
	public void buildLayout(Context context) {
		if (ISDEBUG) {  //Layout
			this.setBackgroundColor(Color.YELLOW);
		}
		
		//vwMTEL
		vwMTelAD = new com.evnevo.AndroidApp.Widget.ImageView(context);
		vwMTelAD.setScaleType(ImageView.ScaleType.FIT_CENTER);
		vwMTelAD.setAdjustViewBounds(true);
		vwMTelAD.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// A click opens the item on screen: "BROWSER" mode hands the URL to any app via
				// ACTION_VIEW, any other mode opens ADActivity with the URL as the "url" extra.
				if (adItems != null && adItems.size() > 0) {
					if(adItems.get(intAdIndex % adItems.size()) != null) {
						ADBean adBean = adItems.get(intAdIndex % adItems.size());
						if (adBean.strUrlMode.equals("BROWSER")) {
							Uri uri = Uri.parse(adBean.strUrl);
							Intent target = new Intent(Intent.ACTION_VIEW, uri);
							ctx.startActivity(target);
						}else {
							Intent in = new Intent(v.getContext(), ADActivity.class);
							in.putExtra("url", adBean.strUrl);
							v.getContext().startActivity(in);
						}
					}
				}
			}
		});
		// Stays hidden until buildLayout(Activity, String) selects "MTELAD".
		vwMTelAD.setVisibility(View.GONE);
		this.addView(vwMTelAD, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,  LayoutParams.WRAP_CONTENT));
		
		if (_strSharedADS != null && ADSHARE){
			this.adTaker = _sharedADTaker;
			this.strMTelADId = _strSharedMTelADId;
			this.strADMobId = _strSharedADMobId;
			this.strAmazeId = _strSharedAmazeId;
			// The cast requires the view's context to be an Activity when the shared setup is
			// copied.
			buildLayout((Activity)ctx, _strSharedADS);
		}
	}
	/**
	 * Shows the child for the given source and hides the others; AdMob and Amaze views are created
	 * on their first selection and reused later, and an unknown string changes nothing.
	 */
	public void buildLayout(Activity activiy, String strADSource){
		if (ISDEBUG) Log.i(this.getClass().getName(), strADViewId + ": switching ADSource: " + strADSource);

		//vwMTelAD
		if (strADSource.equals("NOAD")) {
			vwMTelAD.setVisibility(View.GONE);
			if (vwADMob != null) vwADMob.setVisibility(View.GONE);
			if (vwAmaze != null) vwAmaze.setVisibility(View.GONE);
		}else if (strADSource.equals("MTELAD")) {
			vwMTelAD.setVisibility(View.VISIBLE);
			if (vwADMob != null) vwADMob.setVisibility(View.GONE);
			if (vwAmaze != null) vwAmaze.setVisibility(View.GONE);
		}else if (strADSource.equals("ADMOB")) {
			vwMTelAD.setVisibility(View.GONE);
			if (vwAmaze != null) vwAmaze.setVisibility(View.GONE);
			if (vwADMob != null) {
				vwADMob.setVisibility(View.VISIBLE);
			}else {
				if (ISDEBUG) Log.i(this.getClass().getName(), strADViewId + ": Loading ADMob ADView, id: " + strADMobId);
				// Built once with the id stored at that moment; a later id does not reach an
				// existing view.
				vwADMob = new AdView(activiy);
				vwADMob.setAdSize(AdSize.SMART_BANNER);
				vwADMob.setAdUnitId(strADMobId);
				
				vwADMob.setAdListener(new AdListener(){
					
					@Override
					public void onAdFailedToLoad(int errorCode) {
						if (ISDEBUG) Log.e(this.getClass().getName(), "ADMod failed: " + errorCode ) ;
					}
					
					@Override
					public void onAdLoaded() {
						isADMobInited = true;
						if (!isADMobInited && ISDEBUG) Log.d(this.getClass().getName(), strADViewId + ": ADMod inited, AD got");
					}
				});
				this.addView(vwADMob,  new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,  LayoutParams.WRAP_CONTENT));
				
				// The first ad is requested as soon as the view is added; refresh requests later
				// ones.
				vwADMob.loadAd(new AdRequest.Builder().build());
			}
		}else if (strADSource.equals("AMAZE")) {
			vwMTelAD.setVisibility(View.GONE);
			if (vwADMob!= null) vwADMob.setVisibility(View.GONE);
			if (vwAmaze != null) {
				vwAmaze.setVisibility(View.VISIBLE);
			}else {
				if (ISDEBUG) Log.i(this.getClass().getName(), strADViewId + ": Loading Amaze AdView, ID: " + strAmazeId);
				AmazeAd.setAmazePID(strAmazeId);
				vwAmaze = AmazeExtend.getAmazeInstance(activiy, strAmazeId).commitABNPBanner("A");
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,  LayoutParams.WRAP_CONTENT);
				// Width is the view's own if laid out, else the screen's; height keeps a 320x50
				// shape. Example: width 1080 gives ratio 3.375 and height 168.75, cast to 168 px.
				int sw = this.getWidth() > 0 ? this.getWidth() : getResources().getDisplayMetrics().widthPixels;
				float ratio = sw / 320.0f;
				float fh = 50*ratio;
				lp = new LinearLayout.LayoutParams(sw,  (int)fh);
				lp.gravity = Gravity.CENTER;
				this.addView(vwAmaze, lp);
			}
		}
	} 
	
	@Override
	protected void onDraw(Canvas canvas) {
		try{
			// Drawing errors are caught so a failing draw doesn't crash the host; they are only
			// logged in debug builds.
			super.onDraw(canvas);
		}catch(Exception ex) {
			if (ISDEBUG) Log.d(this.getClass().getName(), strADViewId + ": onDraw error", ex);
		}
	}

	//******************************User Operation*****************************/
	public void startAD(){
		// The guard keeps the task from being scheduled twice, which a Timer rejects with
		// IllegalStateException; the first run comes after one period.
		if (!bnADStarted) {
			if (ISDEBUG) Log.d(this.getClass().getName(), strADViewId + ": Setting Timer");
			adFlipperTimer.scheduleAtFixedRate(adFlipperTimeTask, ADTIMER_PERIOD, ADTIMER_PERIOD);
			bnADStarted = true;
		}
	}
	
	/**
	 * For the image source, zeroing the start time and running the task on a new thread switches
	 * at once instead of waiting for the next tick; for AdMob it requests a new ad.
	 */
	public void refresh(){
		if (vwMTelAD.getVisibility() == View.VISIBLE ) {
			//Clear last time
			intAdStartTime = 0;
			new Thread(){public void run(){adFlipperTimeTask.run();}}.start();  //Try to start shortely
		}else if (vwADMob != null && vwADMob.getVisibility() == View.VISIBLE ) {
			if (ISDEBUG) Log.d(this.getClass().getName(), strADViewId + ": ADMob: AD Refresh");
			vwADMob.loadAd(  new AdRequest.Builder().build() );
		}else if (vwAmaze != null && vwAmaze.getVisibility() == View.VISIBLE ) {
			
		}
	}
	
	public void pauseAD(){
		// Only the AdMob view receives pause and resume here.
		if (vwADMob != null) vwADMob.pause();
	}
	
	public void resumeAD(){
		if (vwADMob != null) vwADMob.resume();
	}
	

	/**
	 * Releases the AdMob view and cancels the task and timer; a cancelled Timer refuses new
	 * schedules, so the view cannot be restarted after this.
	 */
	public void destroy(){
		if (ISDEBUG) Log.d(this.getClass().getName(), strADViewId + ": Destroying...");
		if (vwADMob != null)  {
			if (ISDEBUG) Log.d(this.getClass().getName(), strADViewId + ": Destroying ADMob");
			vwADMob.destroy();
			if (ISDEBUG) Log.d(this.getClass().getName(), strADViewId + ": Destroyed ADMob");
		}

		if (vwAmaze != null)  {
		}
		
		try{adFlipperTimeTask.cancel();}catch (Exception ex) {if (ISDEBUG) Log.e(this.getClass().getName(), strADViewId + ": Error while destroying timer", ex);};
		// purge drops cancelled tasks from the timer's queue.
		try{adFlipperTimer.cancel(); adFlipperTimer.purge();}catch (Exception ex) {if (ISDEBUG) Log.e(this.getClass().getName(), strADViewId + ": Error while destroying timer", ex);};
		if (ISDEBUG) Log.d(this.getClass().getName(), strADViewId + ": Destroyed");
	}

	public void setADTaker(ADTaker adTaker) {
		this.adTaker = adTaker;
		// The taker also becomes the shared one that later views copy.
		_sharedADTaker = adTaker;
	}
	
	public ADTaker getADTaker() {
		return this.adTaker;
	}
	
	//**********************************AD Setting*****************************/
	public String getADSource(){
		return strADSource;
	}
	
	/**
	 * Returns false and changes nothing for null or unknown sources. The id is stored before the
	 * layout runs, so a newly created AdMob or Amaze view gets it; for "NOAD" the id is ignored.
	 */
	public boolean switchADSource(Activity activiy, String strADSource, String strADId) {
		boolean ret = false;
		if (strADSource != null && 
				(strADSource.equals("MTELAD") ||   strADSource.equals("ADMOB") || strADSource.equals("AMAZE") || strADSource.equals("NOAD")) ) {
			
			if (strADId != null) {
				if (strADSource.equals("MTELAD")) {
					setMTelADId(strADId);
				}else if (strADSource.equals("ADMOB")) {
					setADMobId(strADId);
				}else if (strADSource.equals("AMAZE")) {
					setAmazeId(strADId);
				}
			}
			
			buildLayout(activiy, strADSource);
			this.strADSource = strADSource;
			_strSharedADS = strADSource;
			
	    ret = true;
		}
		return ret;
	}

	protected void setMTelADId(String strId) {
		// Replaced whenever a different id arrives, unlike the AdMob and Amaze ids below.
		if (this.strMTelADId == null || this.strMTelADId.equals(strId) == false) {  //Not set or change
	    this.strMTelADId = strId;
	    _strSharedMTelADId = strId;
		}
	}

	protected void setADMobId(String strId) {
		// Only the first non-null id sticks: setADMobId("a") then setADMobId("b") keeps "a".
		if (this.strADMobId == null) {
	    this.strADMobId = strId;
	    _strSharedADMobId = strId;
		}
	}
	
	protected void setAmazeId(String strId) {
		// Like the AdMob id, only set while still null.
		if (this.strAmazeId == null) {
	    this.strAmazeId = strId;
	    _strSharedAmazeId = strId;
		}
	}
}
