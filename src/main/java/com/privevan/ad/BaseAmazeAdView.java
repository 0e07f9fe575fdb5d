/*
 * RelativeLayout base for ad views, giving them a teardown and a click flash. setUpClickEffectView
 * adds an invisible, half-transparent black overlay to a chosen layout. showClickEffect then shows
 * it for 100 ms. Without that setup, showClickEffect does nothing.
 */
package com.privevan.ad;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

abstract class BaseAmazeAdView extends RelativeLayout {
	
	private ImageView mClickEffectView;
	
	/**
	 * Shared fill-both params used when adding the overlay; subclasses may reuse them.
	 */
	protected ViewGroup.LayoutParams FILL = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);

	public BaseAmazeAdView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public BaseAmazeAdView(Context context) {
		this(context, null);
	}
	
	public BaseAmazeAdView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	protected void destoryView(){
		removeAllViews();
		removeAllViewsInLayout();
	}
	
	protected void setUpClickEffectView(ViewGroup parentLayout){
		mClickEffectView = new ImageView(getContext());
		// Alpha 125 of 255 darkens the ad to about half.
		mClickEffectView.setBackgroundColor(Color.argb(125, 0, 0, 0));
		mClickEffectView.setVisibility(View.INVISIBLE);
		parentLayout.addView(mClickEffectView, FILL);
	}
	
	protected void showClickEffect(){
		if(mClickEffectView != null){
			mClickEffectView.setVisibility(View.VISIBLE);
			postDelayed(new Runnable() {
				
				@Override
				public void run() {
					// Re-checked because the runnable runs 100 ms later on the view's message
					// queue.
					if(mClickEffectView != null){
						mClickEffectView.setVisibility(View.INVISIBLE);
					}
				}
			}, 100);
		}
	}

}
