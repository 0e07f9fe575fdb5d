/*
 * Turns vertical gestures into two abstract callbacks, flingUp and flingDown, for subclasses to
 * implement. onDown returns true so the detector keeps delivering the gesture. onScroll then fires
 * a callback on each scroll step with vertical movement, and onFling fires one more for the whole
 * gesture. onFling and onScroll both return false, leaving the events unconsumed.
 */
package com.lorlevo.mtel.movie_express.widget;

import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.evnevo.AndroidApp._AbstractResourceTaker;

public abstract class FlingGestureListener extends GestureDetector.SimpleOnGestureListener {
	private static final String TAG = "FlingGestureListener";

	private static final int SWIPE_MIN_DISTANCE = 100;
	private static final int SWIPE_MAX_OFF_PATH = 250;
	/**
	 * The speed a downward fling must exceed, in pixels per second as reported by GestureDetector.
	 */
	private static final int SWIPE_THRESHOLD_VELOCITY = 250;

	@Override
	public boolean onDown(MotionEvent e) {
		return true;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		if (e1 != null && e2 != null) {
			if (_AbstractResourceTaker.ISDEBUG) {
				Log.d(TAG, "fling distance : " + (e1.getY() - e2.getY()));
			}
			// Positive when the finger moved up, because screen y grows downward.
			float distance = e1.getY() - e2.getY();
			if (_AbstractResourceTaker.ISDEBUG) {
				Log.d(TAG, "fling velocityY : " + Math.abs(velocityY));
			}
			boolean enoughSpeed = Math.abs(velocityY) > SWIPE_THRESHOLD_VELOCITY;
			if (_AbstractResourceTaker.ISDEBUG) {
				Log.d(TAG, "fling enoughSpeed : " + enoughSpeed);
			}
			// Any upward distance triggers flingUp regardless of speed, while a downward fling
			// needs more than 100 px and more than 250 px/s. Example: y going from 500 to 620 at
			// 300 px/s gives -120, so flingDown fires.
			if (distance > 0) {
				if (_AbstractResourceTaker.ISDEBUG) {
					Log.d(TAG, "flingUp");
				}
				flingUp();
			} else if (distance < -SWIPE_MIN_DISTANCE && enoughSpeed) {
				if (_AbstractResourceTaker.ISDEBUG) {
					Log.d(TAG, "flingDown");
				}
				flingDown();
			}
		}
		return false;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		if (_AbstractResourceTaker.ISDEBUG) {
			Log.d(TAG, "onScroll distanceY: " + distanceY);
		}
		// GestureDetector reports distanceY as the previous y minus the new y, so a positive value
		// means the finger moved up.
		if (Math.abs(distanceY) > 0) {
			if (distanceY > 0) {
				flingUp();
			} else if (distanceY < 0) {
				flingDown();
			}
		}
		return false;
	}

	public abstract void flingUp();

	public abstract void flingDown();
}
