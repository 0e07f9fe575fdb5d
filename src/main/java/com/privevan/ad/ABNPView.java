/*
 * Hosts an ad banner built from a ViewFlipper of cached images, a web view and a transparent click
 * layer, all stacked in one RelativeLayout and driven by an ABNP controller. The controller
 * supplies ABNPInfo and image file names through setBannerInfo and setBannerImages after
 * setUpABNPView has sized the view, built the children and registered a screen on/off receiver.
 * startShowAnimation then plays a zero-length animation. Its listener either loads the web banner
 * (display style 8) or shows the flipper and starts flipping. Without repeat, a Timer stops
 * flipping at the last image. Clicks report the campaign and open AmazeAdPopOverActivity, and
 * destoryBanner and destoryView tear the pieces down.
 */
package com.privevan.ad;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ViewFlipper;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

/**
 * View of ABNP.
 * 
 * Display banners and deal infomaiton from ABNP.
 * 
 * @see {@link AmazeAd}
 * @see {@link ABNP}
 * 
 */
@SuppressLint("NewApi")
public class ABNPView extends BaseAmazeAdView {
	private ViewFlipper abnpFlipper;
	private BaseWebView abnpWebBanner;
	private RelativeLayout bannerLayout;
	private View clickView;

	private String[] mBannerImages;
	private ABNPInfo mInfo;
	private ABNP mAbnpController;

	/**
	 * Registered with the context in registerLockScreen and unregistered in destoryView; null
	 * means no receiver is held.
	 */
	private LockScreenReceiver mLockScreenReceiver;
	/**
	 * Written by LockScreenReceiver; set to ScreenOn when the receiver is registered.
	 */
	private Constants.ScreenStateType mScreenStateType;
	private OnStatusChangeListener mStatusListener;
	private OnBannerSizeChangeListener mBannerSizeChangeListener;
	/**
	 * Runs the stop task while flipping without repeat; replaced in doFlipping and cancelled once
	 * the last image shows or the view is destroyed.
	 */
	private Timer flipTimer;
	private TimerTask stopeFlipTimerTask;
	/**
	 * True from setUpABNPView until destoryBanner sets it false.
	 */
	private boolean isABNPAlive;
	private boolean isPageAd = false;
	private boolean isListAd = false;
	/**
	 * Static and created when the class loads, so it posts to the looper of the thread that loaded
	 * the class; setABNPViewGone posts through it.
	 */
	private static final Handler mHandler = new Handler();

	/**
	 * A zero duration makes the show animations finish at once, but their listener callbacks still
	 * run and drive loading and flipping.
	 */
	private static final int AnimationDuration = 0;
	/**
	 * Shared by every show animation: style 8 loads the web banner when the animation starts,
	 * while other styles show the flipper at start and begin flipping at the end.
	 */
	private final Animation.AnimationListener mAnimationListener = new Animation.AnimationListener() {

		@Override
		public void onAnimationStart(Animation animation) {
			if (mInfo.displayStyle == 8)
				doWebLoading();
			else
				setFlipperViewVisible();
		}

		@Override
		public void onAnimationRepeat(Animation animation) {

		}

		@Override
		public void onAnimationEnd(Animation animation) {
			if (mInfo.displayStyle != 8)
				doFlipping();
		}
	};

	public ABNPView(Context context) {
		super(context);
	}

	public ABNPView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ABNPView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	// Draw ABNP on view.
	/**
	 * Set custom view size of ABNP banner.
	 * 
	 * Input with pixels, don't input with dp.
	 * 
	 * @param w
	 *            The width of view.
	 * @param h
	 *            The height of view.
	 */
	public void setViewSize(int w, int h) {
		Configure.Log("setViewSize w: " + w);
		Configure.Log("setViewSize h: " + h);

		// Existing params are edited in place, keeping any parent-specific subclass; plain
		// ViewGroup params are created only when none are set.
		ViewGroup.LayoutParams layout = getLayoutParams();
		if (layout == null)
			layout = new ViewGroup.LayoutParams(w, h);
		else {
			layout.width = w;
			layout.height = h;
		}
		setLayoutParams(layout);
	}

	/**
	 * Add listener for ABNP status change.
	 * 
	 * @param listener
	 *            {@link OnStatusChangeListener}
	 */
	public void addOnStatusChangeListener(OnStatusChangeListener listener) {
		mStatusListener = listener;
	}

	/**
	 * Add listener for ABNP banner size change.
	 * 
	 * @param listener
	 *            {@link OnBannerSizeChangeListener}
	 */
	public void addOnBannerSizeChangeListener(OnBannerSizeChangeListener listener) {
		mBannerSizeChangeListener = listener;
	}

	public void removeOnStatusChangeListener() {
		mStatusListener = null;
	}

	public void reloadBanner() {
		Configure.Log("ABNPView reloadBanner");

		// Does nothing until setABNPController has supplied a controller.
		if (mAbnpController != null)
			mAbnpController.reloadABNP();
	}

	public void destoryBanner() {
		Configure.Log("ABNPView destoryBanner");

		// Cleared before the controller is torn down, so isABNPAlive reports false from here on.
		isABNPAlive = false;
		if (mAbnpController != null) {
			AppStateChangeHandler.unregisterABNP(mAbnpController);
			mAbnpController.destoryABNP();
		}
	}

	public String getBannerZone() {
		// An empty string is returned when no controller is set.
		String zone = "";
		if (mAbnpController != null)
			zone = mAbnpController.getZone();

		return zone;
	}

	public boolean isPageAd() {
		return isPageAd;
	}

	public boolean isListAd() {
		return isListAd;
	}

	void setPageAdEnable(boolean enabled) {
		isPageAd = enabled;
	}

	void setListAdEnable(boolean enabled) {
		isListAd = enabled;
	}

	/**
	 * @return Get the OnStatusChangeListener.
	 */
	OnStatusChangeListener getOnStatusChangeListener() {
		return mStatusListener;
	}

	/**
	 * @return Get the OnBannerSizeChangeListener.
	 */
	OnBannerSizeChangeListener getOnBannerSizeChangeListener() {
		return mBannerSizeChangeListener;
	}

	/**
	 * @return Judge abnpFlipper is on top and visible.
	 */
	boolean isFlipperViewVisible() {
		boolean isVisible = false;

		// A null flipper counts as not visible, and only VISIBLE counts, so INVISIBLE and GONE
		// both give false.
		if (abnpFlipper != null)
			isVisible = abnpFlipper.getVisibility() == VISIBLE ? true : false;

		return isVisible;
	}

	/**
	 * @return Judge abnpWebBanner is on top and visible.
	 */
	boolean isWebViewVisible() {
		boolean isVisible = false;

		if (abnpWebBanner != null)
			isVisible = abnpWebBanner.getVisibility() == VISIBLE ? true : false;

		return isVisible;
	}

	/**
	 * @param abnpController
	 *            The ABNP set to be controller.
	 */
	void setABNPController(ABNP abnpController) {
		mAbnpController = abnpController;
	}

	/**
	 * Set up ABNPView
	 * 
	 * @param isCustomSize
	 *            Whether user using custom view size.
	 */
	void setUpABNPView(boolean isCustomSize) {
		int w = 0;
		int h = 0;

		if (!isCustomSize) {
			Configure.Log("Use Default Size");

			// The default size is a 320:50 banner scaled to the current width, and landscape uses
			// SCREEN_HEIGHT as that width; for example, SCREEN_WIDTH 720 in portrait gives 720 by
			// 112 (720 * 50 / 320 = 112.5, truncated). Any other orientation value leaves 0 by 0.
			int orientation = getContext().getResources().getConfiguration().orientation;
			if (orientation == Configuration.ORIENTATION_PORTRAIT) {
				Configure.Log("ORIENTATION_PORTRAIT");
				w = Constants.SCREEN_WIDTH;
				h = (int) (Constants.SCREEN_WIDTH * 50.0f / 320.0f);
			} else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
				Configure.Log("ORIENTATION_LANDSCAPE");
				w = Constants.SCREEN_HEIGHT;
				h = (int) (Constants.SCREEN_HEIGHT * 50.0f / 320.0f);
			}
			setViewSize(w, h);

		} else
			Configure.Log("Use CustomSize");

		// Clearing the field makes registerLockScreen build and register a new receiver on every
		// setup.
		mLockScreenReceiver = null;
		isABNPAlive = true;
		registerLockScreen();
		// Creates the child views; setABNPViewClickable and setAnimatedBanner dereference
		// clickView and abnpFlipper without a null check, so they need this to have run first.
		setUpView();
	}

	/**
	 * Always on UI Thread.
	 * 
	 * Set ABNPView to gone.
	 */
	void setABNPViewGone() {
		// The visibility changes are posted to mHandler, so they take effect later on that
		// handler's thread rather than during this call.
		mHandler.post(new Runnable() {

			@Override
			public void run() {
				if (abnpFlipper != null) {
					abnpFlipper.setVisibility(GONE);
					abnpFlipper.postInvalidate();
				}

				if (abnpWebBanner != null) {
					abnpWebBanner.setVisibility(GONE);
					abnpWebBanner.postInvalidate();
				}
			}
		});
	}

	/**
	 * 
	 * Set abnpFlipper to invisible.
	 * 
	 */
	void setFlipperViewInvisible() {
		if (abnpFlipper != null) {
			abnpFlipper.setVisibility(INVISIBLE);
			abnpFlipper.postInvalidate();
		}
	}

	/**
	 * 
	 * Set abnpFlipper to visible.
	 * 
	 */
	void setFlipperViewVisible() {
		if (abnpFlipper != null) {
			abnpFlipper.setVisibility(VISIBLE);
			abnpFlipper.postInvalidate();
		}
	}

	/**
	 * 
	 * Set abnpWebBanner to invisible.
	 * 
	 */
	void setWebViewInvisible() {
		if (abnpWebBanner != null) {
			// The WebView is paused before it is hidden and resumed in setWebViewVisible before it
			// is shown.
			abnpWebBanner.onPause();
			abnpWebBanner.setVisibility(INVISIBLE);
			abnpWebBanner.postInvalidate();
		}
	}

	/**
	 * 
	 * Set abnpWebBanner to visible.
	 * 
	 */
	void setWebViewVisible() {
		if (abnpWebBanner != null) {
			Configure.Log("abnpWebBanner.setVisibility(View.VISIBLE)");
			abnpWebBanner.onResume();
			abnpWebBanner.setVisibility(VISIBLE);
			abnpWebBanner.postInvalidate();
		}
	}

	void setABNPViewClickable(boolean clickable) {
		// This flag on clickView is what gates the handler set in setUpBannerClickAction.
		clickView.setClickable(clickable);
	}

	/**
	 * @param info
	 *            The ABNPInfo of current banner.
	 */
	void setBannerInfo(ABNPInfo info) {
		mInfo = info;
	}
	
	void setBannerImages(String[] images){
		mBannerImages=images;
	}

	/**
	 * Set banner size will call listener. [Callback]
	 */
	void setBannerLayout() {
		int h = 0;

		// Height follows the banner's aspect ratio at the current layout width; for example, width
		// 720 with a 640 by 100 banner gives 720 * 0.15625 = 112. Without positive dimensions, h
		// stays 0 and the listener is told 0. Layout params must already be set, as setViewSize
		// does.
		if (mInfo.bannerWidth > 0 && mInfo.bannerHeight > 0) {
			int w = getLayoutParams().width;
			h = (int) (w * ((float) mInfo.bannerHeight / (float) mInfo.bannerWidth));

			bannerLayout.getLayoutParams().width = w;
			bannerLayout.getLayoutParams().height = h;
			bannerLayout.requestLayout();
		}

		if (mBannerSizeChangeListener != null)
			mBannerSizeChangeListener.onSizeChange(h, this);
	}

	void setWebBanner() {
		if (abnpWebBanner != null)
			abnpWebBanner.loadUrl("http://adhost.example/");
	}

	/**
	 * Animation for already load banner.
	 */
	void doFadeInAnimation() {
		AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1);
		alphaAnimation.setAnimationListener(mAnimationListener);
		alphaAnimation.setDuration(AnimationDuration);
		alphaAnimation.setFillEnabled(true);
		// Any running animation is cleared before the new fade starts.
		clearAnimation();
		startAnimation(alphaAnimation);
	}

	void doWebLoading() {
		Configure.Log("doWebLoading");
		Configure.Log("mInfo.imgURL: " + mInfo.imgURL);

		// For style 8, the imgURL field is loaded as a page into the web banner.
		if (abnpWebBanner != null)
			abnpWebBanner.loadUrl(mInfo.imgURL);
	}

	Constants.ScreenStateType getScreenStateType() {
		return mScreenStateType;
	}

	/**
	 * Stop flip ViewFlipper
	 */
	void stopFlipping() {
		if (abnpFlipper != null)
			abnpFlipper.stopFlipping();
	}

	/**
	 * @return If abnpFlipper isFlipping or not.
	 */
	boolean isFlipping() {
		return abnpFlipper == null ? false : abnpFlipper.isFlipping();
	}

	/**
	 * @return If this ABNPView alive or not.
	 */
	boolean isABNPAlive() {
		return isABNPAlive;
	}

	/**
	 * Display styles 1 to 4 slide the banner in, styles 0 and 8 fade it in.
	 */
	void startShowAnimation() {
		// Styles 1 to 4 translate in from the top, right, left and bottom, and 0 and 8 fade in.
		// Any other style starts no animation, so the listener never runs and nothing is loaded or
		// flipped from here.
		if (mInfo.displayStyle > 0
				&& mInfo.displayStyle <= 4) {

			TranslateAnimation tAnimation = null;
			switch (mInfo.displayStyle) {

			case 1:
				tAnimation = new TranslateAnimation(0.0f, 0.0f, -getHeight(),
						0.0f);
				break;
			case 2:
				tAnimation = new TranslateAnimation(getWidth(), 0.0f, 0.0f,
						0.0f);
				break;
			case 3:
				tAnimation = new TranslateAnimation(-getWidth(), 0.0f, 0.0f,
						0.0f);
				break;
			case 4:
				tAnimation = new TranslateAnimation(0.0f, 0.0f, getHeight(),
						0.0f);
				break;
			default:
				break;
			}

			// Fill after is off, so the view stays at its layout position once the animation ends.
			tAnimation.setDuration(AnimationDuration);
			tAnimation.setFillAfter(false);
			tAnimation.setAnimationListener(mAnimationListener);

			startAnimation(tAnimation);
		} else if (mInfo.displayStyle == 0
				|| mInfo.displayStyle == 8) {
			AlphaAnimation aAnimation = new AlphaAnimation(0, 1);
			aAnimation.setDuration(AnimationDuration);
			aAnimation.setFillAfter(false);
			aAnimation.setAnimationListener(mAnimationListener);

			startAnimation(aAnimation);
		}
	}

	void setAnimatedBanner() {
		// Rebuilds the flipper from the image files named in mBannerImages, read from app-private
		// storage with openFileInput.
		abnpFlipper.removeAllViews();

		int totalPic = mBannerImages.length;
		for (int i = 0; i < totalPic; i++) {
			try {
				FileInputStream fis = getContext().openFileInput(
						mBannerImages[i]);
				Bitmap bmp = BitmapFactory.decodeStream(fis);

				ImageView imageView = new ImageView(getContext());
				// Page ads letterbox each image on a black flipper background; other ads stretch
				// the image to the flipper's bounds.
				if (isPageAd) {
					imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
					abnpFlipper.setBackgroundColor(Color.BLACK);
				} else
					imageView.setScaleType(ImageView.ScaleType.FIT_XY);
				imageView.setImageBitmap(bmp);

				abnpFlipper.addView(imageView);
				fis.close();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		// Splits bannerDuration seconds evenly over all names, including skipped ones; for
		// example, 6 seconds and 3 images give 6 * 1000 / 3 = 2000 ms per image.
		abnpFlipper.setFlipInterval(mInfo.bannerDuration * 1000 / totalPic);
	}

	void doFlipping() {
		if (abnpFlipper == null)
			return;

		if (isFlipping())
			stopFlipping();

		// Returns without flipping when there are no image names.
		if (mBannerImages == null || mBannerImages.length <= 0)
			return;

		abnpFlipper.startFlipping();

		// Stop flipping when one cycle.
		if (!mInfo.isRepeat) {
			if (flipTimer != null) {
				flipTimer.cancel();
				flipTimer = null;
			}

			flipTimer = new Timer();
			flipTimer.schedule(getStopFlipTimerTask(), 100, 100);
		}
	}

	// Private method
	// ----------------------------------------------------------------------------------------------------

	private void setUpView() {
		Configure.Log("ABNP setUpView");

		setBackgroundColor(Color.TRANSPARENT);

		bannerLayout = new RelativeLayout(getContext());
		addView(bannerLayout, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT));

		// Children stack in this order, so the click view added last lies above the flipper, the
		// web banner and the click effect view, and it receives the taps.
		setUpBannerFlipper();
		setUpWebBanner();
		setUpClickEffectView(bannerLayout);
		setUpClickView();
		setUpBannerClickAction();

		// Set false to prevent get focus, can't touch on banner.
		setFocusable(false);
	}

	private void setUpBannerFlipper() {
		// The anonymous subclass catches any exception thrown while detaching and stops flipping
		// instead of letting the exception propagate.
		abnpFlipper = new ViewFlipper(getContext()) {
			@Override
			protected void onDetachedFromWindow() {
				try {
					super.onDetachedFromWindow();
				} catch (Exception e) {
					stopFlipping();
				}
			}
		};
		abnpFlipper.setBackgroundColor(Color.TRANSPARENT);

		bannerLayout.addView(abnpFlipper, FILL);
	}

	private void setUpWebBanner() {
		abnpWebBanner = new BaseWebView(getContext());

		WebSettings settings = abnpWebBanner.getSettings();
		settings.setBuiltInZoomControls(false);
		settings.setSupportZoom(false);
		abnpWebBanner.setHorizontalScrollBarEnabled(false);
		abnpWebBanner.setHorizontalScrollbarOverlay(false);
		abnpWebBanner.setVerticalScrollBarEnabled(false);
		abnpWebBanner.setVerticalScrollbarOverlay(false);

		// When a page finishes loading, the web banner is resumed and shown.
		abnpWebBanner.setWebViewClient(new BaseWebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				Configure.Log("abnpWebBanner onPageFinished");
				setWebViewVisible();
			}
		});

		bannerLayout.addView(abnpWebBanner, FILL);
	}

	private void setUpClickView() {
		clickView = new View(getContext());

		clickView.setBackgroundColor(Color.TRANSPARENT);
		// Starts unclickable until setABNPViewClickable enables it.
		clickView.setClickable(false);

		bannerLayout.addView(clickView, FILL);
	}

	/**
	 * Process banner click action. Set the rules of open new activity.
	 */
	private void setUpBannerClickAction() {

		clickView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Clicks act only while clickView is clickable and the info has an executionType
				// above 0.
				if (clickView.isClickable())
					if (mInfo != null && mInfo.executionType > 0) {
						showClickEffect();

						// Reports the click for this campaign before opening the pop-over.
						NetworkManager.TrackingBannerClicked TrackingClickTask = new NetworkManager.TrackingBannerClicked(
								mInfo.campaignId);
						TrackingClickTask.excute();

						// The current ABNPInfo is passed as a Parcelable under BANNER_INFO.
						Bundle bundle = new Bundle();
						bundle.putParcelable("BANNER_INFO",
								mInfo);

						Intent intent = new Intent(getContext(),
								AmazeAdPopOverActivity.class);
						// FLAG_ACTIVITY_NEW_TASK lets startActivity work when the view's context
						// is not an Activity.
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						intent.putExtras(bundle);

						try {
							// Use trick to pass ABNP
							AmazeAdPopOverActivity
									.setLockedABNP(mAbnpController);
							// The controller is handed over through a static setter before the
							// activity starts; a failure to start is only printed.
							getContext().startActivity(intent);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
			}
		});
	}

	/**
	 * Cancels and replaces any previous stop task, so only the newest one is held.
	 */
	private TimerTask getStopFlipTimerTask() {
		if (stopeFlipTimerTask != null) {
			stopeFlipTimerTask.cancel();
			stopeFlipTimerTask = null;
		}

		stopeFlipTimerTask = new TimerTask() {

			@Override
			public void run() {
				// Runs on the Timer thread and stops when the displayed child index equals the
				// last image index, for example 2 for three images.
				if (abnpFlipper != null && mBannerImages != null
						&& abnpFlipper.getDisplayedChild() == mBannerImages.length - 1) {
					abnpFlipper.stopFlipping();
					if (flipTimer != null) {
						flipTimer.cancel();
						flipTimer = null;
					}
				}
			}
		};

		return stopeFlipTimerTask;
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();

		Configure.Log("ABNPView onDetachedFromWindow");

		// Detaching destroys the banner only when it is neither a list ad nor a page ad.
		if (!isListAd && !isPageAd)
			destoryBanner();
	}

	@Override
	protected void destoryView() {
		Configure.Log("ABNPView destoryView");

		// Tears down in order: the listener, the screen receiver, the controller reference, the
		// timer, the flipper children, the stop task and then the web banner.
		removeOnStatusChangeListener();
		unregisterLockScreen();

		mAbnpController = null;

		if (flipTimer != null) {
			flipTimer.cancel();
			flipTimer = null;
		}

		try {
			if (abnpFlipper != null) {
				abnpFlipper.stopFlipping();
				
				int count = abnpFlipper.getChildCount();
				for (int i = 0; i < count; i++) {
					// Each child's background drawable loses its callback, so it no longer refers
					// to that view.
					View view = abnpFlipper.getChildAt(i);
					if(view.getBackground()!=null)
						view.getBackground().setCallback(null);
				}

				abnpFlipper.removeAllViews();
				abnpFlipper = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (stopeFlipTimerTask != null) {
			stopeFlipTimerTask.cancel();
			stopeFlipTimerTask = null;
		}

		if(abnpWebBanner!=null){
			abnpWebBanner.onPause();
			abnpWebBanner = null;
		}
	}

	// Tracking user if screen lock. If screen lock user may not see banner.
	/**
	 * Register BroadcastReceiver to tracking user if screen lock. If screen
	 * lock up, user can't see the banner.
	 */
	private void registerLockScreen() {
		// Registers only when no receiver is held; on failure the field is reset to null so
		// unregisterLockScreen skips it.
		if (mLockScreenReceiver == null) {
			Configure.Log("registerLockScreen");

			// Assumes the screen is on at registration until a broadcast says otherwise.
			mScreenStateType = Constants.ScreenStateType.ScreenOn;
			IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
			filter.addAction(Intent.ACTION_SCREEN_OFF);

			try {
				mLockScreenReceiver = new LockScreenReceiver();
				getContext().registerReceiver(mLockScreenReceiver, filter);
			} catch (Exception e) {
				e.printStackTrace();
				mLockScreenReceiver = null;
			}
		}
	}

	/**
	 * Unregister BroadcastReceiver.
	 */
	private void unregisterLockScreen() {
		if (mLockScreenReceiver != null) {
			Configure.Log("unregisterLockScreen");

			// An IllegalArgumentException, as thrown for a receiver that is not registered, is
			// printed and ignored; the field is cleared either way.
			try {
				getContext().unregisterReceiver(mLockScreenReceiver);
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			}

			mLockScreenReceiver = null;
		}
	}

	/**
	 * Detect screen lock up or not. Listen if screen lock up.
	 */
	private class LockScreenReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Only SCREEN_OFF and SCREEN_ON change the state; other actions are ignored.
			if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
				Configure.Log("ACTION_SCREEN_OFF");
				mScreenStateType = Constants.ScreenStateType.ScreenOff;
			} else if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
				Configure.Log("ACTION_SCREEN_ON");
				mScreenStateType = Constants.ScreenStateType.ScreenOn;
			}
		}
	}

	// Listener
	// --------------------------------------------------------------------------------------------------------

	/**
	 * Detecting size of banner change.
	 * 
	 */
	public interface OnBannerSizeChangeListener {
		/**
		 * Callback when banner size change.
		 * 
		 * @param newSize
		 *            The size of banner after changed. Unit is pixel height.
		 * @param abnpView
		 *            The ABNPView.
		 * 
		 */
		public void onSizeChange(int newSize, ABNPView abnpView);
	}

	/**
	 * Detecting whether ABNP has campaign or not.
	 * 
	 */
	public interface OnStatusChangeListener {
		public static final int STATUS_HAVE_CAMPAIGN = 0;
		public static final int STATUS_NO_CAMPAIGN = 1;

		/**
		 * Callback when no campaign or has campaign.
		 * 
		 * @param status
		 *            If no campaign, the status is 1. Otherwise, is 0.
		 * @param abnpView
		 *            The ABNPView.
		 */
		public void onStatusChange(int status, ABNPView abnpView);
	}
}
