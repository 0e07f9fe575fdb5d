package com.privevan.ad;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

@SuppressLint("ViewConstructor")
class CrazyAdView extends BaseAmazeAdView {
	
	protected CrazyAdInfo mInfo;
	private String[] mBannerImages;
	private int totalBannerImage, currentBanner;
	
	private int mCrazyAdWidth, mCrazyAdHeight;
	
	private RelativeLayout mCrazyAdLayout;
	private ImageView mPosterImageView;
	private Timer mChangeImageTimer, mCloseBannerTimer; 
	private ImageButton mCloseButton;
	
	private TimerTask changeImageTimerTask, closeBannerTimerTask;
	
	private View.OnClickListener mCrazyAdOnClickListener;
	
	private final Handler mImageHandler = new Handler();
    private final Runnable mUpdateImageRunnable = new Runnable() {
        public void run() {
        	boolean destory = false;
        	if (mInfo != null) {
	        	if (mInfo.isRepeat == false && currentBanner >= totalBannerImage) {
	        		destory = true;
	        	}
        	}
        	if (!destory && mBannerImages != null) {
        		if (currentBanner >= totalBannerImage) {
        			currentBanner = 0;
        		}
	    		try {	 
	    			FileInputStream fis = getContext().openFileInput(mBannerImages[currentBanner]);
	                if(fis != null){
	    				Bitmap bmp = BitmapFactory.decodeStream(fis);
	    		        Drawable asset = new BitmapDrawable(bmp); 
	    		        if (mPosterImageView != null) {
	    		        	mPosterImageView.setImageDrawable(asset);
	                    }
	    		        fis.close();
	                }
	            } catch(FileNotFoundException e) {
	                e.printStackTrace();
	            } catch (IOException e) {
					e.printStackTrace();
				} catch (OutOfMemoryError e) {
					e.printStackTrace();
				}
	    		currentBanner = currentBanner + 1;
        	}
        }
    };

	public CrazyAdView(Context context, CrazyAdInfo info, String[] bannerImgs) {
		super(context);
		mInfo = info;
		if (bannerImgs != null) {
			mBannerImages = bannerImgs;
			totalBannerImage = bannerImgs.length;
		}
		
		setUpView();
		setUpChangeImageTimer();
		setUpCloseTimer();
	}
	
	public void setCrazyAdOnClickListener(View.OnClickListener listener) {
		if (mPosterImageView.isClickable()) {
			mCrazyAdOnClickListener = listener;
			mPosterImageView.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					if (mCrazyAdOnClickListener != null) {
						showClickEffect();
						mCrazyAdOnClickListener.onClick(v);
				    }
				}
			});
		}
		
	}
	
	public void setUpView() {
		this.setBackgroundColor(Color.BLACK);
		
		mCrazyAdWidth = 0;
		mCrazyAdHeight = 0;
		
		int factor = 0;
		
		do {
			mCrazyAdWidth = (int) (Constants.SCREEN_WIDTH - (Constants.SCREEN_WIDTH * 0.1 * factor));
			mCrazyAdHeight = (int) ((float)mCrazyAdWidth / 640.0f * 960.0f);
			factor++;
		} while (mCrazyAdHeight >= Constants.SCREEN_HEIGHT);
		
		setUpCrazyAdLayout();
		setUpPosterImageView();
		setUpClickEffectView(this);
		setUpCloseButton();
		setUpBannerClickAction();
	}
	
	protected RelativeLayout getCrazyAdLayout() {
		return mCrazyAdLayout;
	}
	
	protected int getCrazyAdWidth() {
		return mCrazyAdWidth;
	}
	
	protected int getCrazyAdHeight() {
		return mCrazyAdHeight;
	}
	
	private void setUpCrazyAdLayout() {
		mCrazyAdLayout = new RelativeLayout(getContext());
		RelativeLayout.LayoutParams posterLayout = 
				new RelativeLayout.LayoutParams(mCrazyAdWidth, mCrazyAdHeight);
		posterLayout.addRule(RelativeLayout.CENTER_IN_PARENT);
		this.addView(mCrazyAdLayout, posterLayout);
	}
	
	private void setUpPosterImageView() {
		mPosterImageView = new ImageView(getContext());
		mPosterImageView.setBackgroundColor(Color.TRANSPARENT);
		RelativeLayout.LayoutParams posterLayout = 
				new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		mCrazyAdLayout.addView(mPosterImageView, posterLayout);
	}
	
	private void setUpCloseButton() {
		Resources res = this.getResources();
		int closeId = res.getIdentifier("amaze_crazyad_close_btn_v1_6", "drawable", Constants.PACKAGE_NAME);
		int padding = (int) Configure.convertDipToPx(getContext(), 2);
		int btnSize = (int) Configure.convertDipToPx(getContext(), 40);
		mCloseButton = new ImageButton(getContext());
		mCloseButton.setBackgroundColor(Color.TRANSPARENT);
		mCloseButton.setImageResource(closeId);
		mCloseButton.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		mCloseButton.setPadding(0, padding, padding, 0);
		mCloseButton.setOnClickListener(new OnClickListener() {
	        @Override
	        public void onClick(View v) {
	        	Configure.Log("mCloseButton onClick");
	        	closeAd();
	        }
	    });
		
		RelativeLayout.LayoutParams closeLayout = 
				new RelativeLayout.LayoutParams(btnSize, btnSize);
		closeLayout.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 1);
		this.addView(mCloseButton, closeLayout);
	}
	
	private void setUpBannerClickAction() {
		if (mInfo.executionType > 0 && mInfo.tapThroughLink.length() > 0) {
			mPosterImageView.setClickable(true);
		} else {
			mPosterImageView.setClickable(false);
		}
	}

	private void setUpChangeImageTimer() {
		if (totalBannerImage == 1 || (totalBannerImage > 0 && mInfo.bannerDuration == 0)) {
			// One image, or no time to share among them, does not need to change.
			mImageHandler.post(mUpdateImageRunnable);
		} else if (totalBannerImage > 0) {
			if (changeImageTimerTask != null) {
				changeImageTimerTask.cancel();
				changeImageTimerTask = null;
			}
			changeImageTimerTask = new TimerTask() { 
				public void run() {
					mImageHandler.post(mUpdateImageRunnable);
		        }
		    };
			if (mChangeImageTimer != null) {
				mChangeImageTimer.cancel();
				mChangeImageTimer = null;
			}
			mChangeImageTimer = new Timer();
			mChangeImageTimer.schedule(changeImageTimerTask, 0, mInfo.bannerDuration * 1000 / totalBannerImage);
		}
	}
	
	private void setUpCloseTimer() {
		if (closeBannerTimerTask != null) {
			closeBannerTimerTask.cancel();
			closeBannerTimerTask = null;
		}
		closeBannerTimerTask = new TimerTask() { 
			public void run() {
				Configure.Log("CrazyAdView timeout");
				closeAd();
	        }
	    };
	    if (mCloseBannerTimer != null) {
	    	mCloseBannerTimer.cancel();
	    	mCloseBannerTimer = null;
		}
	    mCloseBannerTimer = new Timer();
	    mCloseBannerTimer.schedule(closeBannerTimerTask, mInfo.timeout * 1000);
	}
	
	private void closeAd() {
		Configure.Log("CrazyAdView closeAd");
    	((Activity) getContext()).finish();
    }
	
	@Override
	public void destoryView() {
		Configure.Log("CrazyAdView destoryView");
		mCrazyAdOnClickListener = null;
		
		if (mPosterImageView != null) {
			if (mPosterImageView.getBackground() != null) {
				mPosterImageView.getBackground().setCallback(null);
			}
			mPosterImageView = null;
		}
		if (mCloseButton != null) {
			if (mCloseButton.getBackground() != null) {
				mCloseButton.getBackground().setCallback(null);
			}
			mCloseButton = null;
		}
		if (mChangeImageTimer != null) {
			mChangeImageTimer.purge();
			mChangeImageTimer.cancel();
			mChangeImageTimer = null;
		}
		if (mCloseBannerTimer != null) {
			mCloseBannerTimer.purge();
			mCloseBannerTimer.cancel();
			mCloseBannerTimer = null;
		}
		if (changeImageTimerTask != null) {
			changeImageTimerTask.cancel();
			changeImageTimerTask = null;
		}
		if (closeBannerTimerTask != null) {
			closeBannerTimerTask.cancel();
			closeBannerTimerTask = null;
		}
		mBannerImages = null;
		mInfo = null;
	}
}
