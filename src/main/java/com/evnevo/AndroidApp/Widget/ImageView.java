package com.evnevo.AndroidApp.Widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.util.Log;

import com.evnevo.AndroidApp._AbstractResourceTaker;

/**
 * ImageView that survives drawing a bitmap recycled under it
 */
public class ImageView extends android.widget.ImageView {
	public ImageView(Context context) {
		super(context);
	}

	public ImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		try {
			super.onDraw(canvas);
		} catch (Exception ex) {
			if (_AbstractResourceTaker.ISDEBUG) Log.d(this.getClass().getName(), "onDraw error", ex);
		}
	}
}
