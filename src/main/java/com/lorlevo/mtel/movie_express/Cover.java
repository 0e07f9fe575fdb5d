/*
 * Runs the startup splash screen: it checks that the terms were accepted, starts the app's startup
 * loads in parallel and then moves on to the next screen. Each load owns one index in the parallel
 * isCalling and isCalled arrays, and its callback sets those flags on success or failure.
 * Callbacks that matter call checkCompleted, which refreshes the progress bar and, once slots 0,
 * 1, 2, 5 and 10 are done, posts the next step to the main handler. That step either forces an
 * update-or-exit dialog when the server reports a newer version code, or plays the exit animation
 * and opens the gallery or welcome screen. Without accepted terms the activity goes straight to
 * the disclaimer and finishes.
 */
package com.lorlevo.mtel.movie_express;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.privevan.ad.AmazeAd;
import com.flurry.android.FlurryAgent;
import com.google.android.c2dm.C2DMessaging;
import com.lorlevo.mtel.movie_express.bean.RankingInfo;
import com.lorlevo.mtel.movie_express.bean.VersionBean;
import com.lorlevo.mtel.movie_express.taker.MovieDBUtil;
import com.lorlevo.mtel.movie_express.taker.ScheduleDBUtil;
import com.lorlevo.mtel.movie_express.taker.WifiAuthRequestedException;
import com.lorlevo.mtel.movie_express.util.GetGPSUtil;
import com.lorlevo.mtel.movie_express.util.MetroUtil;
import com.lorlevo.mtel.movie_express.util.ScreenOrientation;
import com.lorlevo.mtel.movie_express.util.WhatsappShareUtil;
import com.evnevo.AndroidApp.AD.ADBean;
import com.evnevo.AndroidApp.BasicCallBack;
import com.evnevo.AndroidApp.Network;
import com.evnevo.AndroidApp._AbstractHTTPTaker;
import com.evnevo.AndroidApp._AbstractResourceTaker;

import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.HttpHostConnectException;

public class Cover extends _AbstractActivity{
	private static final String TAG = "Cover";
	/**
	 * Created with the activity on the main thread, so Runnables posted from network or
	 * background-thread callbacks run where views may be touched.
	 */
	protected Handler handler = new Handler();
	/**
	 * Static connectivity flag, captured once in onCreate; it decides whether server detection
	 * runs before the loads.
	 */
	private static boolean boolConnect;
	private TextView txtLoading;
	private ProgressBar progressBar;
	private ImageView imageCover;
	/**
	 * Slot map: 0 ad source, 1 ad list, 2 movie DB, 3 schedule DB, 4 ranking, 5 minimum-display
	 * timer, 6 getCarzyADSourceTaker, 7 set at once, 8 session login thread, 9 section ad source,
	 * 10 version check; most slots first hold the boolean returned by getData.
	 */
	protected boolean [] isCalling = {false,false,false,false,false,false,false,false,false,false,false};
	/**
	 * A slot turns true when its load has finished, whether it succeeded or failed; checkCompleted
	 * and the progress count read these.
	 */
	protected boolean [] isCalled = {false,false,false,false,false,false,false,false,false,false,false};
	/**
	 * Running byte total summed from the sizes reported by each response; only used for the
	 * loading text.
	 */
	private long intDownloadedSize = 0;
	/**
	 * Set by the version-check callback; null after a failed check, which skips the update prompt
	 * entirely.
	 */
	private VersionBean versionBean;
	public static Resources res;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		MetroUtil.checkCachedData(_self);
		
		rat.registerC2DM(_self);
		
		ScreenOrientation.wrap(this).requestSensorPortrait();
		// Must run before setContentView, which buildLayout calls later; requesting a window
		// feature after content is set throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
        						  WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Lets the layout draw past the screen edges, on top of the fullscreen flag above.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, 
        						  WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);  
        
        WhatsappShareUtil whatsappShareUtil = new WhatsappShareUtil(_self);
        // Empties the share folder on every launch.
        whatsappShareUtil.clearFolder();
        
        try 
        {
        	// Wrapped because a failure here must not stop startup; the error is only logged in
        	// debug builds.
        	AmazeAd.destroy();
        }
        catch (Exception ex)
        {
        	if (_AbstractResourceTaker.ISDEBUG)
        		Log.d(getClass().getName(), "AmazeAd.destroy error", ex);
        }
        
        // Only the exact value "1" counts as accepted; null, empty or any other value sends the
        // user to the disclaimer.
        String strAcceptTermStatus = rat.getSetting("ACCEPTEDTERMSVERSION", "");
        if (strAcceptTermStatus != null && strAcceptTermStatus.equals("1"))
        {
        	
        	Bundle bundle = this.getIntent().getExtras();
        	if(bundle!=null){
		       	NotificationManager mNM = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);	        						    
			    // A missing NOTFID extra defaults to -1, so only non-negative ids cancel a
			    // notification.
			    int intNotfId= bundle.getInt("NOTFID", -1);
			    if(intNotfId>=0) mNM.cancel(intNotfId); 
        	}
        	
        	rat.submitLastLocation2(new GetGPSUtil(_self));

        	Network network = new Network();
        	// Connectivity is sampled once here; later changes do not alter how loading starts.
        	boolConnect =network.isConnect(this);
        	if (_AbstractResourceTaker.ISDEBUG) Log.i("Cover","boolConnect="+boolConnect);
        	buildLayout();
        	
        	// A true result registers for push messages; false shows the disconnect alert, whose
        	// confirm button closes the activity.
        	if (loadData(boolConnect)) 
        	{ 
    			register();
        	}
        	else
        		showAlert();

    		rat.getLogTool().logItem("feature","appstart");
        
    		
        }
        else
        {
        	// Goto accept disclaimer;
        	Intent intent = new Intent(this, DisclaimerActivity.class);
			startActivity(intent);
			// Finishing keeps the back button from returning to the cover.
			finish();
        }
        
	}

	private void buildLayout(){ 
		Log.i(TAG,"Cover=onInit");
		setContentView(R.layout.activity_cover);
		
		txtLoading = (TextView) findViewById(R.id.txtLoading);
		// Hidden from the start; updateLoadingStatus only changes its text, and doExitAnim hides
		// it again.
		txtLoading.setVisibility(View.GONE);
		
		progressBar = (ProgressBar) this.findViewById(R.id.progressBar);
		
		imageCover = (ImageView) this.findViewById(R.id.imgCover);
    	Animation splashAnimIn = AnimationUtils.loadAnimation(this, R.anim.splash_in);
    	splashAnimIn.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
			}
		});
    	// The fade-in listener is empty, so loading does not wait for this animation to end.
    	imageCover.startAnimation(splashAnimIn);
		
		     
         
	}
	
	/**
	 * With a network, starts server detection and returns true at once, with the loads started
	 * later from its callback; without one, returns loadDataIntl's result directly.
	 */
	private boolean loadData(boolean bnNetwork){
		boolean boolReturn = false;
			if(bnNetwork) 
			{
				// Find the fastest API server first;
				rat.detectFastestAPIServer(new BasicCallBack<String>(){
					@Override
					public void recivedData(String data) {
						loadDataIntl(true);
					}

					@Override
					public void onFail(Exception ex) {
						// Failure continues exactly like success, so a failed detection never
						// blocks startup.
						loadDataIntl(true);
					}
				});
				
				boolReturn =  true;
				
			}
			else
			{
				boolReturn = loadDataIntl(bnNetwork) ;
			}
		
		return boolReturn;
	}
	
	/**
	 * Starts every load without waiting for any of them and returns true; results arrive through
	 * the callbacks below, often on other threads.
	 */
	private boolean loadDataIntl(boolean bnNetwork){
		boolean boolReturn = false;

				// Slot 0: both outcomes mark the slot done and call checkCompleted, so a failed
				// ad-source fetch still lets startup finish.
				isCalling[0] = rat.getADSourceTaker().getData(new _AbstractHTTPTaker.HttpBasicCallBack<Map<String, String>>() {
					// Per-request size, -1 until onHttpCallResponsed reports the response length.
					long intFileSize=-1;
					@Override
					public void recivedData(
							Map<String, String> strData) {
							isCalling[0] = false;
							isCalled[0] = true;
							if (_AbstractResourceTaker.ISDEBUG) Log.i(getClass().getName(), "ADSource: " + strData.get("ADSOURCE") + " ID: " + strData.get("ADPARAM"));
							checkCompleted();
					}

					@Override
					public void onFail(Exception ex) {
						isCalling[0] = false;
						isCalled[0] = true;
						checkCompleted();
					}

					@Override
					public void onHttpCallBegin(_AbstractHTTPTaker taker) {
						
					}

					@Override
					public void onHttpCallResponsed(_AbstractHTTPTaker taker,long intSize) {
						intFileSize = intSize;
					}
					
					@Override
					public void onHttpCallStatusUpdate(_AbstractHTTPTaker taker, long intSent) {						
					}

					@Override
					public void onHttpCallDownloaded(_AbstractHTTPTaker taker) {
						// Adds this response's reported size to the shared total, then refreshes
						// the text.
						intDownloadedSize += intFileSize;
						updateLoadingStatus(0);
					}

					@Override
					public void onDataProcessBegin(_AbstractHTTPTaker taker) {
						
					}

					@Override
					public void onDataProcessStatusUpdate(
							_AbstractHTTPTaker taker, int intPercentage) {
						
					}

					@Override
					public void onDataProcessCompleted(_AbstractHTTPTaker taker) {
						
					}
				});		
				
				// Slot 1: same pattern as slot 0; the returned list is not used here.
				isCalling[1] = rat.getADTaker().getData(new _AbstractHTTPTaker.HttpBasicCallBack<List<ADBean>>() {
					long intFileSize=-1;
					@Override
					public void recivedData(
							List<ADBean> strData) {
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

					@Override
					public void onHttpCallBegin(_AbstractHTTPTaker taker) {
						
					}

					@Override
					public void onHttpCallResponsed(_AbstractHTTPTaker taker,long intSize) {
						intFileSize = intSize;
					}
					
					@Override
					public void onHttpCallStatusUpdate(_AbstractHTTPTaker taker, long intSent) {						
					}

					@Override
					public void onHttpCallDownloaded(_AbstractHTTPTaker taker) {
						intDownloadedSize += intFileSize;
						updateLoadingStatus(0);
					}

					@Override
					public void onDataProcessBegin(_AbstractHTTPTaker taker) {
						
					}

					@Override
					public void onDataProcessStatusUpdate(
							_AbstractHTTPTaker taker, int intPercentage) {
						
					}

					@Override
					public void onDataProcessCompleted(_AbstractHTTPTaker taker) {
						
					}
				});	
				
				// Slot 2: only success marks the slot done, so after a failure checkCompleted can
				// never pass and the user leaves through the alert.
				isCalling[2] = rat.getMovieDBTaker().getData(new _AbstractHTTPTaker.HttpBasicCallBack<MovieDBUtil>() {
					long intFileSize=-1;
					@Override
					public void recivedData(MovieDBUtil movieDBUtil) {
							if (_AbstractResourceTaker.ISDEBUG) Log.d(getClass().getName(), "Movie DB got");
							isCalling[2] = false;
							isCalled[2] = true;
							checkCompleted();
					}

					@Override
					public void onFail(Exception ex) {
						if (_AbstractResourceTaker.ISDEBUG) Log.d(getClass().getName(), "Movie DB fail", ex);
						String strMessage = getResources().getString(R.string.error_unknown);
			            
						// The first matching instanceof picks the message; any exception that
						// matches none keeps the unknown-error text.
						if (ex instanceof SocketTimeoutException)
			            {
			            	strMessage = getResources().getString(R.string.error_network_timeout);
			            }
			            else if (ex instanceof UnknownHostException)
			            {
			            	strMessage = getResources().getString(R.string.error_no_network);
			            }
			            else if (ex instanceof SocketException)
			            {
			            	strMessage = getResources().getString(R.string.error_network_timeout);
			            }
			            else if (ex instanceof ConnectTimeoutException)
			            {
			            	strMessage = getResources().getString(R.string.error_network_timeout);
			            }
			            else if (ex instanceof HttpHostConnectException)
			            {
			            	strMessage = getResources().getString(R.string.error_server_maintain);
			            }
			            else if (ex instanceof WifiAuthRequestedException)
			            {
			            	strMessage = getResources().getString(R.string.error_network_need_auth);
			            }
			            
			            
			            // bnHandler is true because this callback may run off the main thread, so
			            // the dialog is posted through the handler.
			            showAlert(getString(R.string.txtDisconnect), strMessage, true);
					}

					@Override
					public void onHttpCallBegin(_AbstractHTTPTaker taker) {
						
					}

					@Override
					public void onHttpCallResponsed(_AbstractHTTPTaker taker,long intSize) {
						intFileSize = intSize;
					}
					
					@Override
					public void onHttpCallStatusUpdate(_AbstractHTTPTaker taker, long intSent) {						
					}

					@Override
					public void onHttpCallDownloaded(_AbstractHTTPTaker taker) {
						intDownloadedSize += intFileSize;
						updateLoadingStatus(0);
					}

					@Override
					public void onDataProcessBegin(_AbstractHTTPTaker taker) {
						
					}

					@Override
					public void onDataProcessStatusUpdate(
							_AbstractHTTPTaker taker, int intPercentage) {
						
					}

					@Override
					public void onDataProcessCompleted(_AbstractHTTPTaker taker) {
						
					}
				});
				
				// Slot 3: marks itself done but never calls checkCompleted and is not required by
				// it, so the cover can leave before this finishes.
				isCalling[3] = rat.getScheduleDBTaker().getData(new _AbstractHTTPTaker.HttpBasicCallBack<ScheduleDBUtil>() {
					long intFileSize=-1;
					@Override
					public void recivedData(ScheduleDBUtil rankingInfos) {
							if (_AbstractResourceTaker.ISDEBUG) Log.d(getClass().getName(), "Schedule DB got");
							isCalling[3] = false;
							isCalled[3] = true;
					}

					@Override
					public void onFail(Exception ex) {
						if (_AbstractResourceTaker.ISDEBUG) Log.d(getClass().getName(), "Schedule DB got error", ex);
						isCalling[3] = false;
						isCalled[3] = true;
					}

					@Override
					public void onHttpCallBegin(_AbstractHTTPTaker taker) {
						
					}

					@Override
					public void onHttpCallResponsed(_AbstractHTTPTaker taker,long intSize) {
						intFileSize = intSize;
					}
					
					@Override
					public void onHttpCallStatusUpdate(_AbstractHTTPTaker taker, long intSent) {						
					}

					@Override
					public void onHttpCallDownloaded(_AbstractHTTPTaker taker) {
						intDownloadedSize += intFileSize;
						updateLoadingStatus(0);
					}

					@Override
					public void onDataProcessBegin(_AbstractHTTPTaker taker) {
						
					}

					@Override
					public void onDataProcessStatusUpdate(
							_AbstractHTTPTaker taker, int intPercentage) {
						
					}

					@Override
					public void onDataProcessCompleted(_AbstractHTTPTaker taker) {
						
					}
				});		
				
				// Slot 4: same as slot 3, marked done on either outcome but not waited on.
				isCalling[4] = rat.getRankingTaker().getData(new _AbstractHTTPTaker.HttpBasicCallBack<ArrayList<RankingInfo>>() {
					long intFileSize=-1;
					@Override
					public void recivedData(ArrayList<RankingInfo> rankingInfos) {
							if (_AbstractResourceTaker.ISDEBUG) Log.d(getClass().getName(), "Ranking got");
							isCalling[4] = false;
							isCalled[4] = true;
					}

					@Override
					public void onFail(Exception ex) {
						isCalling[4] = false;
						isCalled[4] = true;
					}

					@Override
					public void onHttpCallBegin(_AbstractHTTPTaker taker) {
						
					}

					@Override
					public void onHttpCallResponsed(_AbstractHTTPTaker taker,long intSize) {
						intFileSize = intSize;
					}
					
					@Override
					public void onHttpCallStatusUpdate(_AbstractHTTPTaker taker, long intSent) {						
					}

					@Override
					public void onHttpCallDownloaded(_AbstractHTTPTaker taker) {
						intDownloadedSize += intFileSize;
						updateLoadingStatus(0);
					}

					@Override
					public void onDataProcessBegin(_AbstractHTTPTaker taker) {
						
					}

					@Override
					public void onDataProcessStatusUpdate(
							_AbstractHTTPTaker taker, int intPercentage) {
						
					}

					@Override
					public void onDataProcessCompleted(_AbstractHTTPTaker taker) {
						
					}
				});		
				
				/**
				 * Keep the cover shown for at least 3s
				 */
				isCalling[5] = true;
				// Slot 5: sleeps 3000 ms and then marks done, so the cover stays up about three
				// seconds even if every load finishes at once.
				new Thread(){
					public void run(){
						try{
							Thread.sleep(3000);
						}catch (InterruptedException e) {
							Log.e(getClass().getName(),
								  "Unexcepted exception!", e);
						}
						
						isCalling[5] = false;
						// Marked done even after an interruption, so the timer slot always
						// completes.
						isCalled[5] = true;
						checkCompleted();						
					}
				}.start();
				
				// Slot 6: marks done on either outcome without calling checkCompleted; not part of
				// the completion check.
				isCalling[6] = rat.getCarzyADSourceTaker().getData(new _AbstractHTTPTaker.HttpBasicCallBack<Map<String, String>>() {
					long intFileSize=-1;
					@Override
					public void recivedData(
							Map<String, String> strData) {
							isCalling[6] = false;
							isCalled[6] = true;
							if (_AbstractResourceTaker.ISDEBUG) Log.i(getClass().getName(), "CrazyADSource: " + strData.get("ADSOURCE") + " ID: " + strData.get("ADPARAM"));
					}

					@Override
					public void onFail(Exception ex) {
						isCalling[6] = false;
						isCalled[6] = true;
					}

					@Override
					public void onHttpCallBegin(_AbstractHTTPTaker taker) {
						
					}

					@Override
					public void onHttpCallResponsed(_AbstractHTTPTaker taker,long intSize) {
						intFileSize = intSize;
					}
					
					@Override
					public void onHttpCallStatusUpdate(_AbstractHTTPTaker taker, long intSent) {						
					}

					@Override
					public void onHttpCallDownloaded(_AbstractHTTPTaker taker) {
						intDownloadedSize += intFileSize;
						updateLoadingStatus(0);
					}

					@Override
					public void onDataProcessBegin(_AbstractHTTPTaker taker) {
						
					}

					@Override
					public void onDataProcessStatusUpdate(
							_AbstractHTTPTaker taker, int intPercentage) {
						
					}

					@Override
					public void onDataProcessCompleted(_AbstractHTTPTaker taker) {
						
					}
				});	
				
				
				// Slot 7 has no load and is marked done right away.
				isCalling[7] = false;
				isCalled[7] = true;
				
				/**
				 * Log in to mPassport with a valid Facebook session;
				 */
				new Thread(){
					@Override
					public void run(){
						if (_AbstractResourceTaker.ISDEBUG) Log.i(getClass().getName(), "calling[8]..");
						if (_AbstractResourceTaker.ISDEBUG) Log.i(getClass().getName(), "rat.getFacebook().isSessionValid(): " + rat.isSessionValid());
						if (_AbstractResourceTaker.ISDEBUG) Log.i(getClass().getName(), "rat.getPassbook().isMPassportLogin(): " + rat.getPassbook().isMPassportLogin());
						// Both branches with a valid session call mpassportLogin; the login-state
						// check only separates them. Without a session the slot is just marked
						// done. Running on its own thread keeps this off onCreate.
						if (rat.isSessionValid() && !rat.getPassbook().isMPassportLogin())
						{
							rat.getPassbook().mpassportLogin(_self, rat.getFacebookPlug());
							
							isCalling[8] = false;
							isCalled[8] = true;
						}
						else if (rat.isSessionValid())
						{
							rat.getPassbook().mpassportLogin(_self, rat.getFacebookPlug());
							isCalling[8] = false;
							isCalled[8] = true;
						}
						else
						{
							isCalling[8] = false;
							isCalled[8] = true;
						}
						
					}
				}.start();
				
				// Slot 9: not waited on; success also copies ad placement numbers into rat.
				isCalling[9] = rat.getSectionADSourceTaker().getData(new _AbstractHTTPTaker.HttpBasicCallBack<Map<String, String>>() {
					long intFileSize=-1;
					@Override
					public void recivedData(
							Map<String, String> strData) {
							isCalling[9] = false;
							isCalled[9] = true;
							
							// Integer.valueOf throws NumberFormatException on a null or
							// non-numeric value; the slot flags are already set before this.
							rat.intStartAt = Integer.valueOf(strData.get("startat"));
							rat.intAdPerchage = Integer.valueOf(strData.get("adperchage"));
							if (_AbstractResourceTaker.ISDEBUG) Log.i(getClass().getName(), "SectionADSource: " + strData.get("ADSOURCE") + " ID: " + strData.get("ADPARAM"));
					}

					@Override
					public void onFail(Exception ex) {
						isCalling[9] = false;
						isCalled[9] = true;
					}

					@Override
					public void onHttpCallBegin(_AbstractHTTPTaker taker) {
						
					}

					@Override
					public void onHttpCallResponsed(_AbstractHTTPTaker taker,long intSize) {
						intFileSize = intSize;
					}
					
					@Override
					public void onHttpCallStatusUpdate(_AbstractHTTPTaker taker, long intSent) {						
					}

					@Override
					public void onHttpCallDownloaded(_AbstractHTTPTaker taker) {
						intDownloadedSize += intFileSize;
						updateLoadingStatus(0);
					}

					@Override
					public void onDataProcessBegin(_AbstractHTTPTaker taker) {
						
					}

					@Override
					public void onDataProcessStatusUpdate(
							_AbstractHTTPTaker taker, int intPercentage) {
						
					}

					@Override
					public void onDataProcessCompleted(_AbstractHTTPTaker taker) {
						
					}
				});
				
				// Slot 10 uses the simpler BasicCallBack with no size events, so it adds nothing
				// to the byte total.
				isCalling[10] = rat.getVersionCheckTaker().getData( new BasicCallBack<VersionBean>() {
					@Override
					public void recivedData(VersionBean versionBean) {
						Cover.this.versionBean = versionBean;
						isCalled[10] = true;
						isCalling[10] = false;
						checkCompleted();
					}
					
					@Override
					public void onFail(Exception ex) {
						// A failed check clears any bean, so checkCompleted takes the no-update
						// path.
						versionBean = null;
						isCalled[10] = true;
						isCalling[10] = false;
						checkCompleted();
					}
					
				});
				
				boolReturn = true;
		
		return boolReturn;
	}
	
	public void register() {

		if (_AbstractResourceTaker.ISDEBUG) Log.d(TAG, "Starting registration");
		// Sends a push registration request for the given sender account; the registration result
		// is not handled in this method.
		C2DMessaging.register(getApplicationContext(), "push-sender@mail.example");
		if (_AbstractResourceTaker.ISDEBUG) Log.d(TAG, "Registration request sent");
		
    }
	
	private void updateLoadingStatus(final long intAdditionSize)
	{
		// Posted to the handler because callers include network callbacks and the timer thread.
		handler.post(new Runnable(){

			@Override
			public void run() {
				long intSize = intDownloadedSize + intAdditionSize;
				
				String strSize =  intSize + "B";
				
				// Above 4 MiB shows whole MB, above 4096 bytes whole KB, otherwise raw bytes:
				// 5,000,000 gives "4MB", 10,000 gives "9KB", 3,000 gives "3000B".
				if (intSize > 1024 * 1024 * 4)
					strSize = (intSize / 1024 / 1024) + "MB";
				else if (intSize > 4096)
					strSize = (intSize / 1024) + "KB";
				
				// Counts only slots 0, 1, 2 and 5, matching the fixed "/4" in the text; slot 10 is
				// required by checkCompleted but not counted.
				int intCompletedItem = 0;
				
				if (isCalled[0])
					intCompletedItem ++;
				if (isCalled[1])
					intCompletedItem ++;
				if (isCalled[2])
					intCompletedItem ++;
				if (isCalled[5])
					intCompletedItem ++;
		
				// Integer math: 3 of 4 done gives 3*100/4 = 75.
				progressBar.setProgress(intCompletedItem * 100/ 4);
				
				txtLoading.setText(getResources().getString(R.string.cover_loading_downloaded ) + intCompletedItem + "/4" + getResources().getString(R.string.cover_loading_numberofitems ) + "," + strSize);
			}});
		
		
	}
	
	protected void checkCompleted() {
		updateLoadingStatus(0);

		// Only these five slots gate the move on; slots 3, 4, 6, 7, 8 and 9 may still be running.
		if (isCalled[0] && isCalled[1] && isCalled[2] && isCalled[5] && isCalled[10])
		{
			handler.post(new Runnable(){
				@Override
				public void run() {
					/**
					 * Check version firstly;
					 */
					if (versionBean != null)
					{
						int intCurrentVersionCode = 0;
						try {
							// If the package lookup fails the code stays 0, so any positive server
							// code counts as newer.
							intCurrentVersionCode = _self.getPackageManager()
									.getPackageInfo(_self.getPackageName(),  
												    0)
									.versionCode;
						} catch (PackageManager.NameNotFoundException e) {
						}
						
						// Prompts only when the server code is higher and bnLatestVersion is
						// false: installed 12 and server 14 prompts, but the same with
						// bnLatestVersion true proceeds.
						if(versionBean.intVersionCode > intCurrentVersionCode && !versionBean.bnLatestVersion){
							//show update alert
							
							AlertDialog.Builder dialog = new AlertDialog.Builder(_self);
							
					    	dialog.setMessage(getResources().getString(R.string.version_updateorexit_msg));
					    	// Not cancelable, so the user must pick update or exit.
					    	dialog.setCancelable(false);
							
							dialog.setPositiveButton(getResources().getString(R.string.version_update), new DialogInterface.OnClickListener(){

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// Opens the update URL from the server and closes the cover.
									Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(versionBean.strUrl));
									startActivity(intent);
									finish();
								}});
							
							dialog.setNegativeButton(getResources().getString(R.string.version_exit), new DialogInterface.OnClickListener(){

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// Ends the whole process rather than just this activity.
									System.exit(0);
								}});
							
							dialog.show();
							
						}else{
							// Runs before the exit animation, which in turn opens the next screen.
							rat.initPageChange();
							doExitAnim();
						}
					}
					else
					{
						rat.initPageChange();
						doExitAnim();
					}						
				}
			});
			
			
		}
	}
	
	/**
	 * Logs an app start event with language, app version and launch source, hides the progress
	 * views, then plays the fade-out and calls loadMain when it ends.
	 */
	protected void doExitAnim() {
		/**
		 * Log the app start event with how the app was opened;
		 */
		Map<String, String> dates = new HashMap<String, String>();
		dates.put("Language", rat.getCurrentLang());
		dates.put("App Version", rat.getApplicationVersion());
		
		String strFrom = getIntent().getStringExtra("From");
		if (strFrom == null || strFrom.length() <= 0)
			strFrom = "Normal";

		dates.put("From", strFrom);
		
		FlurryAgent.logEvent("App Start", dates);
		
		txtLoading.setVisibility(View.GONE);
		progressBar.setVisibility(View.GONE);

    	Animation splashAnimOut = AnimationUtils.loadAnimation(this, R.anim.splash_out);
    	// Keeps the image in its faded-out state while the next activity starts.
    	splashAnimOut.setFillAfter(true);
    	splashAnimOut.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				
				loadMain();
			}
		});
    	imageCover.startAnimation(splashAnimOut);
	}
	
	
	/**
	 * Only a welcome-message setting of exactly "1" goes to the gallery with FIRSTTIME true and
	 * MODE 0; anything else opens the welcome screen. Both paths finish the cover.
	 */
	protected void loadMain() {
		String strAcceptWelcomeMsgStatus = rat.getSetting("ACCEPTEDWELCOMEMSGVERSION", "");
        if (strAcceptWelcomeMsgStatus != null && strAcceptWelcomeMsgStatus.equals("1"))
        {
        	Intent intent = new Intent();
    		intent.setClass(Cover.this, MovieGalleryActivity.class);
    		intent.putExtra("FIRSTTIME", true);
    		intent.putExtra("MODE", 0);
    		startActivity(intent);
    		finish();    		
        }
        else
        {
        	Intent intent = new Intent(this, WelcomeActivity.class);
			startActivity(intent);
			finish();
        }
		
	}
	
	/**
	 * Default disconnect alert shown directly, so it must be called on the main thread.
	 */
	protected void showAlert(){
		showAlert(getString(R.string.txtDisconnect), getString(R.string.txtDisconnectRequest), false);
	}
	
	/**
	 * Confirm always finishes the activity; bnHandler picks whether the dialog is shown now or
	 * posted to the main handler.
	 */
	protected void showAlert(String strTitle, String strMessage, boolean bnHandler){
	    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
	
	    	builder.setTitle(strTitle);
	    	builder.setMessage(strMessage);
	    	builder.setPositiveButton(getString(R.string.btnConfirm), new DialogInterface.OnClickListener() {
	
				@Override
				public void onClick(DialogInterface dialog, int which) {
					finish();
				}
	    		
	    	});
	    	
	    	if (!bnHandler)
	    	{
		    	try 
		    	{
		    		// Showing a dialog over a window that is no longer valid throws
		    		// BadTokenException; in that case the activity just finishes.
		    		builder.create().show();
		    	}
		    	catch (WindowManager.BadTokenException ex)
		    	{
		    		finish();
		    	}
	    	}
	    	else
	    	{
	    		final AlertDialog.Builder builder2 = builder;
	    		// Posted so callers on background threads can still show the dialog on the main
	    		// thread.
	    		handler.post(new Runnable(){

					@Override
					public void run() {
						try 
				    	{
				    		builder2.create().show();
				    	}
				    	catch (WindowManager.BadTokenException ex)
				    	{
				    		finish();
				    	}						
					}});
	    	}
    }

}
