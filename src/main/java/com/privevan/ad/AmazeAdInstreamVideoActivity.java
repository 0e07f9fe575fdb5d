/*
 * Plays an optional video ad before a content video in a full-screen activity. onCreate reads the
 * banner type, the content URL and the ad info from the intent extras. For banner type 6 with ad
 * info, it shows an InstreamVideoAdView; once the ad is skipped or finishes, a PopOverVideo
 * playing the content URL replaces it. Without ad info, the content plays at once. Lifecycle calls
 * go to whichever view exists. The time from showing the ad to leaving it is reported in whole
 * seconds through NetworkManager.TrackingBannerClosed.
 */
package com.privevan.ad;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Window;

public class AmazeAdInstreamVideoActivity extends Activity {

	private InstreamVideoAdView mInstreamVideoAdView;
	private PopOverVideo mPopOverVideo;
	
	private String mContentVideoUrl;
	private int mBannerType;
	
	private InstreamVideoAdInfo mInfo;
	
	/**
	 * Set only by startTimerTracking; while it stays 0, endTimerTracking reports nothing.
	 */
	private long startBannerTime;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Window features must be requested before any setContentView, which happens later in
		// instreamVideoAd or normalVideo.
		setTheme(android.R.style.Theme_NoTitleBar_Fullscreen);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		Bundle bundle = this.getIntent().getExtras();
		if(bundle != null){
			mBannerType = bundle.getInt("BANNER_TYPE");
			mContentVideoUrl = bundle.getString("KEY_CONTENT_VIDEO_URL");
		}
		
		if(mContentVideoUrl == null){  //finish this activity directly
			finish();
		}
		
		try{
		    mInfo = (InstreamVideoAdInfo) bundle.getParcelable("BANNER_INFO");
		}catch(Exception e){
			e.printStackTrace();
		}
		
		// Only type 6 is handled; any other value, including the default 0 when the key is absent,
		// closes the activity.
		switch(mBannerType){
		case 6: // instream video ad
			if(mInfo != null){
				instreamVideoAd(mInfo);
			}else{
				normalVideo(mContentVideoUrl);
			}
			break;
		default:
			finish();
			break;
		}

	}
	
	
	@Override
	protected void onResume() {
		super.onResume();
		if (mInstreamVideoAdView != null) {
			mInstreamVideoAdView.onResume();
		}
		if (mPopOverVideo != null) {
			mPopOverVideo.onResume();
		}
	}

	@Override
	protected void onPause() {
		if (mInstreamVideoAdView != null) {
			mInstreamVideoAdView.onPause();
		}
		if (mPopOverVideo != null) {
			mPopOverVideo.onPause();
		}
		super.onPause();
	}
	
	@Override
	protected void onDestroy() {
		if (mInstreamVideoAdView != null) {
			mInstreamVideoAdView.destoryView();
			mInstreamVideoAdView = null;
		}
		if (mPopOverVideo != null) {
			mPopOverVideo.destoryView();
			mPopOverVideo = null;
		}
		super.onDestroy();
	}
	
	@Override
	public void finish() {
		// The listener is static on InstreamVideoAd and is cleared after the call, so onCompleted
		// fires at most once however often finish runs.
		if(InstreamVideoAd.sOnInstreamVideoAdCompleteListener != null){
			InstreamVideoAd.sOnInstreamVideoAdCompleteListener.onCompleted();
			InstreamVideoAd.sOnInstreamVideoAdCompleteListener = null;
		}
		super.finish();
	}
	
	private void instreamVideoAd(InstreamVideoAdInfo info) {
		startTimerTracking();
		mInstreamVideoAdView = new InstreamVideoAdView(this, info);
		mInstreamVideoAdView.setInstreamVideoAdViewListener(new InstreamVideoAdView.InstreamVideoAdViewListener() {
			
			@Override
			public void onSkipped() {
				// setContentView with the content video replaces the ad view before the ad view is
				// torn down below.
				normalVideo(mContentVideoUrl);
				endTimerTracking();
				if (mInstreamVideoAdView != null) {
					mInstreamVideoAdView.destoryView();
					mInstreamVideoAdView = null;
				}
			}
			
			@Override
			public void onFinished() {
				normalVideo(mContentVideoUrl);
				endTimerTracking();
				if (mInstreamVideoAdView != null) {
					mInstreamVideoAdView.destoryView();
					mInstreamVideoAdView = null;
				}
			}
			
			@Override
			public void onCancel() {
				// Cancelling skips the content video and closes the activity, which also fires the
				// completion listener in finish.
				endTimerTracking();
				finish();
			}
			
			@Override
			public void onMoreInfoClicked() {
				endTimerTracking();
				// Execution type 3 makes AmazeAdPopOverActivity take its web branch and load
				// more_info_url; FIX_ORIENTATION false skips its orientation lock.
				CrazyAdInfo info = new CrazyAdInfo();
	            info.campaignId = mInfo.campaignId;
	            info.executionType = 3; // web based tap through
	            info.tapThroughLink = mInfo.more_info_url; 
				new NetworkManager.TrackingBannerClicked(mInfo.campaignId).excute();
				
				Bundle bundle = new Bundle();
				bundle.putParcelable("BANNER_INFO", info);
				bundle.putBoolean("FIX_ORIENTATION", false);
				
				Intent intent = new Intent(AmazeAdInstreamVideoActivity.this, AmazeAdPopOverActivity.class);
				intent.putExtras(bundle);
				try{
					startActivity(intent);
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		});
		setContentView(mInstreamVideoAdView);
	}

	private void normalVideo(String videoUrl){
		mPopOverVideo = new PopOverVideo(this, videoUrl);
		mPopOverVideo.setPopOverVideoListener(new PopOverVideo.PopOverVideoListener() {
			
			@Override
			public void onVideoEnd() {
				finish();
			}
		});
		
		setContentView(mPopOverVideo);
	}
	
	private void startTimerTracking(){
		startBannerTime = System.currentTimeMillis();
	}

	private void endTimerTracking(){
		if(startBannerTime > 0){
			long endBannerTime = System.currentTimeMillis();
			// The difference is cast to int and then divided, truncating: 65,400 ms gives 65
			// seconds.
			int time =  (int)(endBannerTime - startBannerTime) / 1000;
			new NetworkManager.TrackingBannerClosed(mInfo.campaignId, time, "instreamvideoad").excute();
		}
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

}
