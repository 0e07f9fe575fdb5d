/*
 * A Gallery in which each fling moves exactly one item, by replaying a left or right d-pad key,
 * and dragging never scrolls. Passing true to setInSelectedStatus turns the fling step off.
 */
package com.lorlevo.mtel.movie_express.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.Gallery;

public class DetailTabGallery extends Gallery {
	private boolean bnSelectedStatus = false;

	public DetailTabGallery(Context context) {
		super(context);
	}

	public DetailTabGallery(Context ctx, AttributeSet attrSet) {
		super(ctx, attrSet);

	}

	public void setInSelectedStatus(boolean bnStatus) {
		bnSelectedStatus = bnStatus;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		boolean bnTouch = false;
		if (!bnSelectedStatus) {
			// A finger moving right (e2 right of e1) steps to the previous item. Equal x positions
			// do nothing and return false.
			if (e2.getX() > e1.getX()) {
				onKeyDown(KeyEvent.KEYCODE_DPAD_LEFT, null);
				bnTouch = true;
			} else if (e2.getX() < e1.getX()) {
				onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, null);
				bnTouch = true;
			}
		}
		return bnTouch;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		// Reporting the scroll as handled without calling super stops a drag from moving the
		// items.
		return true;
	}

	@Override
	public boolean onDown(MotionEvent e) {
		pointToPosition((int) e.getX(), (int) e.getY());
		return super.onDown(e);
	}

}
