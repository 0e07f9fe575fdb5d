/*
 * Shows a clickable ad banner image whose size comes from the screen size and orientation.
 * setUpABOXView creates and adds the banner, and it starts hidden. setBannerImage, the visibility
 * setters and startShowAnimation then work on that banner. Visibility changes are posted through
 * one Handler shared by every instance, so they apply later, on that handler's thread. After
 * destoryView the posted changes do nothing and both query methods return false.
 */
package com.privevan.ad;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class ABOXView extends BaseAmazeAdView {
	// the width and height of aboxBanner
	private int mViewHeight;
	private int mViewWidth;
	// parameters that should be passed in 
	private ABOXInfo mInfo;
	private String mBannerImage;
	// views that were displayed
	private ImageView aboxBanner;
	// a handler for posting visibility changes
	private final static Handler mHandler = new Handler();
	
	public ABOXView(Context context) {
		this(context, null);
	}

	public ABOXView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	public ABOXView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	/**
	 * Because visibility is changed by posted runnables, this can still report the old state just
	 * after setABOXViewVisible or setABOXViewGone is called.
	 */
	public boolean isABOXViewVisible() {
		boolean vis = false;
		if (aboxBanner != null){
			vis = (aboxBanner.getVisibility() == VISIBLE ? true : false);
		}
		return vis;
	}
	
	public boolean isABOXViewClickable() {
		boolean clickable = false;
		if (aboxBanner!=null){
			clickable = aboxBanner.isClickable();
		}
		return clickable;
	}
	
	/**
	 * Must run before setBannerImage and startShowAnimation, which use aboxBanner without a null
	 * check.
	 */
	void setUpABOXView() {
		setUpView();
		setABOXViewGone();
	}
	
	/**
	 * The null check covers a runnable that runs after destoryView has cleared the banner.
	 */
	void setABOXViewGone() {
		mHandler.post(new Runnable() {
			public void run() {
				if (aboxBanner != null) {
					aboxBanner.setVisibility(GONE);
				}
			}
		});
	}

	void setABOXViewVisible() {
		mHandler.post(new Runnable() {
			public void run() {
				if (aboxBanner != null) {
					aboxBanner.setVisibility(VISIBLE);
				}
			}
		});
	}
	
	/**
	 * Reads the named file from the app's private storage and stretches the decoded bitmap over
	 * the whole banner. File and IO errors are printed and the image is left unchanged.
	 */
	void setBannerImage(String image) {
		mBannerImage = image;
		try {
			FileInputStream fis = getContext().openFileInput(mBannerImage);
			Bitmap bmp = BitmapFactory.decodeStream(fis);
			aboxBanner.setScaleType(ImageView.ScaleType.FIT_XY);
			aboxBanner.setImageBitmap(bmp);
			fis.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	void setBannerInfo(ABOXInfo info) {
		mInfo = info;
	}
	
	/**
	 * Only display style 0 fades in, from fully transparent to opaque over one second, and
	 * fill-after keeps it opaque afterwards.
	 */
	void startShowAnimation() {
		if (mInfo!=null && mInfo.displayStyle == 0) {
			AlphaAnimation aAnimation = new AlphaAnimation(0, 1);
			aAnimation.setDuration(1000);
			aAnimation.setFillAfter(true);
			aboxBanner.startAnimation(aAnimation);
		}
	}
	
	/**
	 * Multiplying before dividing keeps the integer result exact. For example, a portrait screen
	 * width of 480 gives 450 by 400. If the orientation is neither portrait nor landscape, the
	 * previous sizes are kept (0 at first).
	 */
	private void setUpView(){
		int orientation = getContext().getResources().getConfiguration().orientation;
		if (orientation == Configuration.ORIENTATION_PORTRAIT){
			mViewWidth  = Constants.SCREEN_WIDTH * 15 / 16;
			mViewHeight = Constants.SCREEN_WIDTH * 5 / 6;
		} else if (orientation == Configuration.ORIENTATION_LANDSCAPE){
			mViewWidth  = Constants.SCREEN_HEIGHT * 15 / 16;
			mViewHeight = Constants.SCREEN_HEIGHT * 5 / 6;
		}
		setUpAboxBanner();
	}
	
	private void setUpAboxBanner(){
		aboxBanner = new ImageView(getContext());
		aboxBanner.setBackgroundColor(0x00000000);
		aboxBanner.setClickable(true);
		RelativeLayout.LayoutParams params = new LayoutParams(mViewWidth,mViewHeight);
		addView(aboxBanner,params);
	}

	@Override
	protected void destoryView() {
		aboxBanner = null;
	}

}
