/*
 * Shows one full-screen ad chosen by the intent's banner type, using a CrazyAdInfo passed as a
 * parcelable extra. It registers with AppStateChangeHandler so that it finishes when the app moves
 * to the background or is killed. Clicks record a tracking call and open AmazeAdPopOverActivity
 * with the ad info. On destroy it releases whichever view was built and reports how many seconds
 * the ad was shown.
 */
package com.privevan.ad;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

public class AmazeAdActivity extends Activity implements AppStateChangeHandler.AppStateChangeCallBack {
	private int mBannerType;
	private CrazyAdInfo mInfo;
	private CrazyAdView mCrazyAdView;
	private AddictiveAdView mAddictiveAdView;
	private VideoAdView mVideoAdView;
	
	/**
	 * Stays 0 when onCreate returns early, which tells onDestroy to skip the closed-ad report.
	 */
	private long startBannerTime;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Configure.Log("AmazeAdActivity onCreate");
		// Registered first, so it is in place even if the activity then finishes early; onDestroy
		// always unregisters it.
		AppStateChangeHandler.registerAmazeAdActivity(this);

		setTheme(android.R.style.Theme_Translucent_NoTitleBar);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			// Without extras, the type stays 0 and mInfo becomes null, so the activity finishes
			// below.
			mBannerType = extras.getInt("BANNER_TYPE");
		}
		mInfo = extras != null ? (CrazyAdInfo)extras.getParcelable("BANNER_INFO") : null;
		
		// Returning here leaves startBannerTime at 0, so onDestroy skips the report, which would
		// otherwise read mInfo.campaignId on a null value.
		if (mInfo == null) {
			finish();
			return;
		}
		
		// Banner types: 3 = crazy ad, 4 = addictive ad, 5 = video ad
		switch(mBannerType) {
		case 3:
			crazyAd(mInfo, extras.getStringArray("BANNER_IMAGES"));
			break;
		case 4:
			addictiveAd(mInfo);
			break;
		case 5:
			videoAd(mInfo, extras.getStringArray("BANNER_IMAGES"));
			break;
		default:
			finish();
			break;
		}
		
		startBannerTime = System.currentTimeMillis();
	}
	
	@Override
	protected void onResume() {
		Configure.Log("AmazeAdActivity onResume");
		super.onResume();
		
		// Only the video view receives lifecycle calls, and only if it was created.
		if (mVideoAdView != null) {
			mVideoAdView.onResume();
		}
	}
	
	@Override
	protected void onPause() {
		Configure.Log("AmazeAdActivity onPause");
		if (mVideoAdView != null) {
			mVideoAdView.onPause();
		}
		super.onPause();
	}
	
	@Override
	protected void onDestroy() {
		Configure.Log("AmazeAdActivity onDestroy");
		AppStateChangeHandler.unregisterAmazeAdActivity();
		
		if (mCrazyAdView != null) {
			mCrazyAdView.destoryView();
			mCrazyAdView = null;
		}
		if (mAddictiveAdView != null) {
			mAddictiveAdView.destoryView();
			mAddictiveAdView = null;
		}
		if (mVideoAdView != null) {
			mVideoAdView.destoryView();
			mVideoAdView = null;
		}
		
		if (startBannerTime > 0) {
			// The cast applies to the millisecond difference before dividing, so 12,345 ms gives
			// 12 seconds, rounded down. The report uses the "crazyad" label for all three banner
			// types.
			int liveTime = (int) (System.currentTimeMillis() - startBannerTime)/1000;
			new NetworkManager.TrackingBannerClosed(mInfo.campaignId, liveTime, "crazyad").excute();
		}

		super.onDestroy();
	}
	
	private void crazyAd(CrazyAdInfo info, String[] bannerImgs) {
		mCrazyAdView = new CrazyAdView(AmazeAdActivity.this, info, bannerImgs);
		mCrazyAdView.setCrazyAdOnClickListener(mOnCrazyAdClickListener);
		
		setContentView(mCrazyAdView);
	}
	
	private void addictiveAd(CrazyAdInfo info) {
		mAddictiveAdView = new AddictiveAdView(AmazeAdActivity.this, info);
		mAddictiveAdView.setAddictiveOnClickListener(mOnCrazyAdClickListener);
		
		setContentView(mAddictiveAdView);
	}
	
	private void videoAd(CrazyAdInfo info, String[] bannerImgs) {
		mVideoAdView = new VideoAdView(AmazeAdActivity.this, info, bannerImgs);
		mVideoAdView.setCrazyAdOnClickListener(mOnCrazyAdClickListener);
		mVideoAdView.setVideoAdOnClickListener(mOnVideoAdClickListener);
		
		setContentView(mVideoAdView);
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	
	@Override
	public void doAppMoveToForeground() {
		Configure.Log("AmazeAdActivity doAppMoveToForeground");
	}

	@Override
	public void doAppMoveToBackground() {
		Configure.Log("AmazeAdActivity doAppMoveToBackground");
		finish();
	}

	@Override
	public void doAppKilled() {
		Configure.Log("AmazeAdActivity doAppKilled");
		finish();
	}
	
	private final View.OnClickListener mOnCrazyAdClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Configure.Log("AmazeAdActivity CrazyAd OnClick");
			
			// Open PopOver Browser
			if (mInfo != null && mInfo.executionType > 0) {
				new NetworkManager.TrackingBannerClicked(mInfo.campaignId).excute();
				
				Bundle bundle = new Bundle();
				bundle.putParcelable("BANNER_INFO", mInfo);
				
				Intent intent = new Intent(AmazeAdActivity.this, AmazeAdPopOverActivity.class);
				intent.putExtras(bundle);
				
				try {
					AmazeAdActivity.this.startActivity(intent);
				} catch (Exception e) {
					// Pop-over activity could not be started
					e.printStackTrace();
					finish();
				}
			}
		}
	};
	
	private final View.OnClickListener mOnVideoAdClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Configure.Log("AmazeAdActivity VideoAd OnClick");
			
            // mInfo is non-null here because the views exist only after the null check in
            // onCreate. The new info carries only the campaign id, the execution type and the full
            // video URL as its link.
            CrazyAdInfo info = new CrazyAdInfo();
			info.campaignId = mInfo.campaignId;
			// Execution type 4 opens the full video link
			info.executionType = 4;
			info.tapThroughLink = mInfo.fullVideoURL;
			
			new NetworkManager.TrackingBannerClicked(mInfo.campaignId).excute();
			
			Bundle bundle = new Bundle();
			bundle.putParcelable("BANNER_INFO", info);
			
			Intent intent = new Intent(AmazeAdActivity.this, AmazeAdPopOverActivity.class);
			intent.putExtras(bundle);
			
			try {
				AmazeAdActivity.this.startActivity(intent);
			} catch (Exception e) {
				// Pop-over activity could not be started
				e.printStackTrace();
				finish();
			}
		}
	};
}
