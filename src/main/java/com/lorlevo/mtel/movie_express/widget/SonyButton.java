/*
 * A Button that can size itself from the screen instead of its layout. When a width or height
 * fraction is set in XML, onMeasure scales the background's minimum size so the button spans that
 * fraction of the display. It then derives the text size and padding from the scaled size. Only
 * the constructor taking an AttributeSet reads these attributes; with neither fraction set, the
 * button measures as a normal Button.
 */
package com.lorlevo.mtel.movie_express.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.Button;

import com.lorlevo.mtel.movie_express.R;

public class SonyButton extends Button {

	float scaleW = 0;
	float scaleH = 0;
	float textScale = 1f;
	float paddingLeftScale = 0;
	float paddingRightScale = 0;
	float paddingTopScale = 0;
	float paddingBottomScale = 0;
	boolean isScale = false;

	public SonyButton(Context context) {
		super(context);
	}

	public SonyButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray typeArray = context.obtainStyledAttributes(attrs, R.styleable.SonyButton);
		// attribute indices within R.styleable.SonyButton
		scaleW = typeArray.getFloat(0, 0);
		scaleH = typeArray.getFloat(1, 0);
		textScale = typeArray.getFloat(2, 1f);
		paddingLeftScale = typeArray.getFloat(3, 0);
		paddingRightScale = typeArray.getFloat(4, 0);
		paddingTopScale = typeArray.getFloat(5, 0);
		paddingBottomScale = typeArray.getFloat(6, 0);
		// Scaling is on when either fraction is non-zero; onMeasure uses the width fraction when
		// both are set.
		isScale = (scaleW != 0 || scaleH != 0);

		// After recycle the TypedArray goes back to the pool and must not be read again.
		typeArray.recycle();

	}

	public SonyButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

		if (isScale) {
			// Needs a background whose minimum width or height, whichever is used, is non-zero;
			// both sides are scaled by one factor, so the background's aspect ratio is kept.
			Drawable dr = getBackground();
			int w = dr.getMinimumWidth();
			int h = dr.getMinimumHeight();
			float targetScale;
			if (scaleW != 0) {
				int targetScreen = getResources().getDisplayMetrics().widthPixels;
				// Example: a 1080 px wide screen, scaleW 0.5 and a 200x80 background give
				// targetScale 2.7 and a 540x216 button.
				targetScale = targetScreen * scaleW / w;
			} else {
				int targetScreen = getResources().getDisplayMetrics().heightPixels;
				targetScale = targetScreen * scaleH / h;
			}

			int resoultW = (int) (w * targetScale);
			int resoultH = (int) (h * targetScale);
			// The text size in pixels is the scaled height times textScale; for example, 216 * 0.4
			// = 86.4 px.
			setTextSize(TypedValue.COMPLEX_UNIT_PX, resoultH * textScale);
			// Left and right padding fractions apply to the scaled width, and top and bottom ones
			// to the scaled height; if all are zero, the existing padding is kept.
			if (paddingBottomScale!=0 ||paddingTopScale !=0||paddingLeftScale!=0 ||paddingRightScale!=0) {
				setPadding((int) (resoultW * paddingLeftScale), (int) (resoultH * paddingTopScale), (int) (resoultW * paddingRightScale),
						(int) (resoultH * paddingBottomScale));
			}
			// The incoming measure specs are ignored, so the parent's constraints do not limit
			// this size.
			setMeasuredDimension(resoultW, resoultH);
		} else {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}

}
