/*
 * A Gallery with over-scroll effects disabled, in which each fling moves exactly one item by
 * replaying a left or right d-pad key and dragging never scrolls. Passing true to
 * setInSelectedStatus turns the fling step off.
 */
package com.lorlevo.mtel.movie_express.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Gallery;

public class MovieGallery extends Gallery implements GestureDetector.OnGestureListener {

    private boolean bnSelectedStatus = false;

    public MovieGallery(Context ctx, AttributeSet attrSet) {
        super(ctx, attrSet);
        try {
            // Removes the edge glow shown when the list hits either end.
            setOverScrollMode(View.OVER_SCROLL_NEVER);
        } catch (NoSuchMethodError e) {
            // over-scroll mode is not available on older platforms
        }
    }

    public void setInSelectedStatus(boolean bnStatus) {
        bnSelectedStatus = bnStatus;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        boolean bnTouch = false;
        if (!bnSelectedStatus) {
            // Example: a fling from x 300 to x 100 moves left, so the right d-pad key selects the
            // next item. Equal x positions return false.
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
        // Claiming the scroll without calling super stops a drag from sliding the items.
        return true;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        pointToPosition((int) e.getX(), (int) e.getY());
        return super.onDown(e);
    }
}
