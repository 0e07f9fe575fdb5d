/*
 * Shows what follows an ad tap in a translucent activity, chosen by the info's executionType. Type
 * 1 shows an alert view, and type 5 hands the link to another app. Type 1 whose alert language is
 * "no" is treated as 5. Type 3 shows a web view, type 4 a video, and type 2 nothing; any other
 * type finishes. While open, it sets Constants.isPopOverShown and pauses the ABNP passed to
 * setLockedABNP; finish reverses both, reports how long a web or video pop-over was shown, and
 * tears down the views.
 */
package com.privevan.ad;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;

import org.apache.http.NameValuePair;

public class AmazeAdPopOverActivity extends Activity {
	/**
	 * Values of the tap-through link's "orientation" query parameter, matched ignoring case.
	 */
	private static final String LANDSCAPE = "l";
    private static final String PORTRAIT = "p";
    
    private PopOverAlert mPopOverAlert;
    
    private PopOverWeb mPopOverWeb;
    private PopOverVideo mPopOverVideo;
    
    private int mPopOverType;
    private BaseAmazeAdInfo mInfo;
    private long startBannerTime;
    
    /**
     * Static, so it must be set before the activity starts; finish resumes and clears it, so it is
     * paused for one pop-over only.
     */
    private static ABNP sAbnp;

    public static void setLockedABNP(ABNP abnp){
    	sAbnp = abnp;
    }
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Configure.Log("AmazeAdPopOverActivity onCreate");
		
		Constants.isPopOverShown = true;
		
		if(sAbnp != null){
			// Called with true here and with false in finish, bracketing the pop-over's lifetime.
			sAbnp.pasueABNP(true);
		}
			
        overridePendingTransition(android.R.anim.fade_in, 0);
		setTheme(android.R.style.Theme_Translucent_NoTitleBar);
		Bundle bundle = this.getIntent().getExtras();
		if(bundle != null){
			mInfo = (BaseAmazeAdInfo) bundle.getParcelable("BANNER_INFO");
		    int displayStyle = mInfo.executionType;
		    // an alert without message language opens the other app directly
		    if(mInfo.executionType == 1 && mInfo.alertMsgLanguage.equalsIgnoreCase("no")){
		    	displayStyle = 5;
		    }
			mPopOverType = displayStyle;
		}
		
		// The key defaults to true, so callers must pass false explicitly to keep the orientation
		// free, as the instream activity does.
		boolean is_fixed = bundle != null && bundle.getBoolean("FIX_ORIENTATION", true);
        if(is_fixed){
        	fixScreenOrientation();
        }
		
		Configure.Log("mPopOverType: " + mPopOverType);
		// Type 2 sets no content and leaves the activity open.
		switch(mPopOverType){
		case 1:
			popOverAlert(mInfo.alertMsg, mInfo.tapThroughLink);
			break;
		case 5:
			popOverOther(mInfo.tapThroughLink);
			break;
		case 3:
			popOverWeb(mInfo.tapThroughLink);
			break;
		case 4:
			popOverVideo(mInfo.tapThroughLink);
			break;
		case 2:
			break;
		default:
			finish();
			break;
		}
		
		// Recorded after the switch; for type 5, finish has already run, but closePopOverLog
		// reports nothing because no web or video view exists.
		startBannerTime = System.currentTimeMillis();
	}
	
	@Override
	protected void onResume() {
		Configure.Log("AmazeAdPopOverActivity onResume");
		super.onResume();
		if (mPopOverWeb != null) {
			mPopOverWeb.onResume();
		}
		if (mPopOverVideo != null) {
			mPopOverVideo.onResume();
		}
	}

	@Override
	protected void onPause() {
		Configure.Log("AmazeAdPopOverActivity onPause");
		
		// Sets a fade-out as the exit animation, matching the fade-in set in onCreate.
		overridePendingTransition(0, android.R.anim.fade_out);
		super.onPause();
		
		if (mPopOverWeb != null) {
			mPopOverWeb.onPause();
		}
		if (mPopOverVideo != null) {
			mPopOverVideo.onPause();
		}
	}
	
	@Override
	public void finish() {
		Configure.Log("AmazeAdPopOverActivity finish");
		
		// Must run before the views are nulled below, since it checks mPopOverWeb and
		// mPopOverVideo to decide whether to report and with which banner type.
		closePopOverLog();
		
		if (mPopOverAlert != null) {
			mPopOverAlert.destoryView();
			mPopOverAlert = null;
		}
		if (mPopOverWeb != null) {
			mPopOverWeb.destoryView();
			mPopOverWeb = null;
		}
		if (mPopOverVideo != null) {
			mPopOverVideo.destoryView();
			mPopOverVideo = null;
		}
		if(sAbnp != null){
			sAbnp.pasueABNP(false);
			sAbnp = null;
		}
		
		Constants.isPopOverShown = false;
		super.finish();
	}

	@Override
	protected void onDestroy() {
		Configure.Log("AmazeAdPopOverActivity onDestroy");
		super.onDestroy();
	}
	
	private void fixScreenOrientation(){
		
		// If several parameters are named "orientation", the last one wins; an exception while
		// reading them drops back to the device's current orientation.
		ArrayList<NameValuePair> params = NetworkManager.getParamsFromURL(mInfo.tapThroughLink);
        String orientationFromUrl = null;
        if(params != null){
            try{
                for(NameValuePair param : params){
                    if(param.getName().equalsIgnoreCase("orientation")){
                        orientationFromUrl = param.getValue();
                    }
                }
            }catch(Exception e){
                orientationFromUrl = null;
            }
        }

        Configure.Log("orientationFromUrl: " + orientationFromUrl);
        
        if(orientationFromUrl != null){
        	Configure.Log("orientationFromUrl: " + orientationFromUrl);
            // Any value other than "l", not just "p", locks portrait.
            if(orientationFromUrl.equalsIgnoreCase(LANDSCAPE)){
                this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }else{
                this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        }else{
        	int currentOrientation = Configure.getScreenOrientation(this);
        	Configure.Log("orientation: " + currentOrientation);
            // The current axis is locked with its sensor variant, so the screen can still turn 180
            // degrees; any other reported value leaves orientation unlocked.
            if(currentOrientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT 
            || currentOrientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT 
            || currentOrientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT){
            	Configure.Log("ORIENTATION_PORTRAIT");
                this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
            }else if(currentOrientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE 
                  || currentOrientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE 
                  || currentOrientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE){
            	Configure.Log("ORIENTATION_LANDSCAPE");
                this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            }            
        }
	}
	
	private void closePopOverLog(){
		if(mPopOverWeb != null || mPopOverVideo != null){
			if (startBannerTime > 0) {
				long endBannerTime = System.currentTimeMillis();
				// Truncated to whole seconds: opened for 12,900 ms gives 12.
				int aliveTime = (int) (endBannerTime - startBannerTime) / 1000;
				String bannerType = "popoverad";
				if(mPopOverVideo != null){
					bannerType = "popovervideoad";
				}
				new NetworkManager.TrackingBannerClosed(mInfo.campaignId, aliveTime, bannerType).excute();
			}
		}
	}
	
	private void popOverAlert(String msg, String url){
		mPopOverAlert = new PopOverAlert(this, msg, url);
		setContentView(mPopOverAlert);
	}
	
	private void popOverWeb(String url){
		mPopOverWeb = new PopOverWeb(this, url, mInfo);
		setContentView(mPopOverWeb);
	}
	
	private void popOverVideo(String url){
		// Replaces the translucent theme from onCreate with an opaque full-screen one before the
		// video view is set.
		setTheme(android.R.style.Theme_Black_NoTitleBar_Fullscreen);
		mPopOverVideo = new PopOverVideo(this, url);
		mPopOverVideo.setPopOverVideoListener(new PopOverVideo.PopOverVideoListener() {
			
			@Override
			public void onVideoEnd() {
				finish();
			}
		});
		setContentView(mPopOverVideo);
	}
	
	private void popOverOther(String url){
		// The link is opened elsewhere and this activity finishes at once; a failed start is only
		// logged.
		Intent intent = Configure.getUrlIntentAction(this, url, 1);
		try{
			startActivity(intent);
		}catch(Exception e){
			e.printStackTrace();
		}
		finish();
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		Log.d("AmazeAdPopOverActivity", "onConfigurationChanged");
		super.onConfigurationChanged(newConfig);
	}

}
