package com.evnevo.AndroidApp.Widget.ScalableImageView;

import android.view.MotionEvent;

/**
 * The multi-touch MotionEvent
 */
public class WrapMotionEventSDK4 extends WrapMotionEvent {
	protected WrapMotionEventSDK4(MotionEvent event) {
		super(event);
	}

	public float getX(int pointerIndex) {
		return event.getX(pointerIndex);
	}

	public float getY(int pointerIndex) {
		return event.getY(pointerIndex);
	}

	public int getPointerCount() {
		return event.getPointerCount();
	}

	public int getPointerId(int pointerIndex) {
		return event.getPointerId(pointerIndex);
	}
}
