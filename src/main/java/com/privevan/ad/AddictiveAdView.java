/*
 * Full-screen interactive ad that loads the ad's link into a web view, with a close button at the
 * top right and an action button at the top left. The constructor builds the views, starts a timer
 * that finishes the hosting Activity after the ad's timeout, and then loads the page. Links with
 * either of two API prefixes are caught and their "dest" parameter is opened in
 * AmazeAdPopOverActivity. destoryView cancels the timer and releases the views.
 */
package com.privevan.ad;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.NameValuePair;

@SuppressLint("ViewConstructor")
class AddictiveAdView extends BaseAmazeAdView {
	private CrazyAdInfo mInfo;
	// the main interactive layout
	private BaseWebView mPosterWebView;
	// action button for execution
	private ImageButton mActionButton;
	// close button for close
	private ImageButton mCloseButton;
	// closes the ad after the timeout
	private Timer mCloseBannerTimer;
	private TimerTask closeBannerTimerTask;
	
	/**
	 * The order matters: setUpViews needs mInfo, and loadWeb needs the web view that setUpViews
	 * creates. The context must be an Activity, because closeAd casts it to one.
	 */
	public AddictiveAdView(Context context, CrazyAdInfo info) {
		super(context);
		mInfo = info;
		setUpViews();
		setUpCloseTimer();
		loadWeb();
	}
	
	/**
	 * Needs the action button, so it works only after construction. The button may be hidden when
	 * adType is 2.
	 */
	public void setAddictiveOnClickListener(OnClickListener listener) {
		mActionButton.setOnClickListener(listener);
	}
	
	/**
	 * The null check covers calls made after destoryView has cleared the web view.
	 */
	@SuppressLint("NewApi") 
	void onResume() {
		if (mPosterWebView != null) {
			mPosterWebView.onResume();
		}
	}
	
	@SuppressLint("NewApi") 
	void onPause() {
		if (mPosterWebView != null) {
			mPosterWebView.onPause();
		}
	}
	
	/**
	 * The web view is added first so that the buttons added after it are drawn on top of it.
	 */
	private void setUpViews() {
		setBackgroundColor(0xff000000);
		setUpWebView();
		setUpCloseButton();
		setUpActionButton();
	}
	
	private void setUpCloseButton() {
		int padding = (int) Configure.convertDipToPx(getContext(), 2);
		int buttonSize = (int) Configure.convertDipToPx(getContext(), 40);
		int id = getResources().getIdentifier("amaze_crazyad_close_btn_v1_6", "drawable", Constants.PACKAGE_NAME);
		mCloseButton = new ImageButton(getContext());
		mCloseButton.setId(100);
		mCloseButton.setBackgroundColor(0x00000000);
		mCloseButton.setImageResource(id);
		mCloseButton.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		mCloseButton.setPadding(0, padding, padding, 0);
		mCloseButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				closeAd();
			}
		});
		LayoutParams params = new LayoutParams(buttonSize, buttonSize);
		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 1);
		addView(mCloseButton, params);
	}
	
	private void setUpActionButton() {
		int padding = (int) Configure.convertDipToPx(getContext(), 2);
		int buttonSize = (int) Configure.convertDipToPx(getContext(), 40);
		int id = getResources().getIdentifier("amaze_addictive_action_btn_v1_6", "drawable", Constants.PACKAGE_NAME);
		mActionButton = new ImageButton(getContext());
		mActionButton.setBackgroundColor(0x00000000);
		mActionButton.setImageResource(id);
		mActionButton.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		mActionButton.setPadding(0, padding, padding, 0);
		// Ad type 2 hides the action button but keeps it in the layout tree.
		if (mInfo.adType == 2){
			mActionButton.setVisibility(GONE);
		}
		LayoutParams params = new LayoutParams(buttonSize, buttonSize);
		params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 1);
		addView(mActionButton, params);
	}
	
	private void setUpWebView() {
		mPosterWebView = new BaseWebView(getContext());
		WebSettings setting = mPosterWebView.getSettings();
		setting.setBuiltInZoomControls(false);
		setting.setSupportZoom(false);
		mPosterWebView.setHorizontalScrollBarEnabled(false);
		mPosterWebView.setHorizontalScrollbarOverlay(false);
		mPosterWebView.setVerticalScrollBarEnabled(false);
		mPosterWebView.setVerticalScrollbarOverlay(false);
		mPosterWebView.setWebChromeClient(new BaseWebChromeClient(mPosterWebView));
		// Returning true stops the web view from loading the URL itself.
		mPosterWebView.setWebViewClient(new BaseWebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				boolean b = true;
				// Takes the first "dest" parameter, matched without regard to case. It opens that
				// link with execution type 3 (POW) or 4 (POV). A matching prefix with no "dest" is
				// still consumed, so nothing is loaded.
				if (url.startsWith(Constants.API_POW())) {
					ArrayList<NameValuePair> params = NetworkManager.getParamsFromURL(url);
					String dest = null;
					if (params!=null) {
						for (NameValuePair p: params) {
							if (p.getName().equalsIgnoreCase("dest")) {
								dest = p.getValue();
								break;
							}
						}
					}
					if (dest != null) {
						CrazyAdInfo item = new CrazyAdInfo();
						item.campaignId = mInfo.campaignId;
						item.executionType = 3;
						item.tapThroughLink = dest;
						Bundle bundle = new Bundle();
						bundle.putParcelable("BANNER_INFO", item);
						Intent intent = new Intent(getContext(), AmazeAdPopOverActivity.class);
						intent.putExtras(bundle);
						try {
							getContext().startActivity(intent);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				} else if (url.startsWith(Constants.API_POV())) {
					// The same as the POW branch above, except that the execution type is 4.
					ArrayList<NameValuePair> params = NetworkManager.getParamsFromURL(url);
					String dest = null;
					if (params!=null) {
						for (NameValuePair p: params) {
							if (p.getName().equalsIgnoreCase("dest")) {
								dest = p.getValue();
								break;
							}
						}
					}
					if (dest != null) {
						CrazyAdInfo item = new CrazyAdInfo();
						item.campaignId = mInfo.campaignId;
						item.executionType = 4;
						item.tapThroughLink = dest;
						Bundle bundle = new Bundle();
						bundle.putParcelable("BANNER_INFO", item);
						Intent intent = new Intent(getContext(), AmazeAdPopOverActivity.class);
						intent.putExtras(bundle);
						try {
							getContext().startActivity(intent);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				} else {
					// Any other URL is handled as the base client decides.
					b = super.shouldOverrideUrlLoading(view, url);
				}
				return b;
			}
		});
		LayoutParams params = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		addView(mPosterWebView, params);
	}
	
	/**
	 * Cancelling any earlier task and timer first means that repeated calls leave only one pending
	 * close.
	 */
	private void setUpCloseTimer(){
		if (closeBannerTimerTask != null){
			closeBannerTimerTask.cancel();
			closeBannerTimerTask = null;
		}
		closeBannerTimerTask = new TimerTask() {
			@Override
			public void run() {
				Configure.Log("AddictiveAdView timeout");
				closeAd();
			}
		};
		if (mCloseBannerTimer != null){
			mCloseBannerTimer.cancel();
			mCloseBannerTimer = null;
		}
		mCloseBannerTimer = new Timer();
		// The timeout is in seconds, so 15 becomes a 15000 ms delay. A negative value makes
		// Timer.schedule throw.
		mCloseBannerTimer.schedule(closeBannerTimerTask, mInfo.timeout*1000);
	}
	
	private void loadWeb(){
		mPosterWebView.loadUrl(mInfo.addictiveLink);
	}
	
	/**
	 * Also runs on the Timer's thread when the timeout fires, not only from the close button.
	 */
	private void closeAd() {
		Configure.Log("AddictiveAdView closeCrazyAd");
		((Activity)getContext()).finish();
	}
	
	/**
	 * Cancelling the timer and task here stops a pending timeout from finishing the Activity after
	 * the view has been torn down. Background drawables are detached from the buttons before their
	 * references are dropped.
	 */
	@Override
	public void destoryView() {
		Configure.Log("AddictiveAdView destoryView");
		mPosterWebView.loadUrl(null);
		mPosterWebView.clearView();
		mPosterWebView = null;
		if (mActionButton != null){
			if (mActionButton.getBackground() != null) {
				mActionButton.getBackground().setCallback(null);
			}
			mActionButton = null;
		}
		if (mCloseButton != null){
			if (mCloseButton.getBackground() != null) {
				mCloseButton.getBackground().setCallback(null);
			}
			mCloseButton = null;
		}
		mInfo = null;
		if (mCloseBannerTimer != null){
			mCloseBannerTimer.cancel();
			mCloseBannerTimer = null;
		}
		if (closeBannerTimerTask != null){
			closeBannerTimerTask.cancel();
			closeBannerTimerTask = null;
		}
	}
}
