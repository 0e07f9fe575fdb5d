package com.evnevo.AndroidApp.Widget.ScalableImageView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.SystemClock;
import android.view.MotionEvent;

@RunWith(RobolectricTestRunner.class)
public class TouchImageViewTest {
	@Test
	public void zoomsInOnATwoFingerPinch() {
		TouchImageView view = new TouchImageView(RuntimeEnvironment.getApplication());
		view.setImageBitmap(Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888));
		view.layout(0, 0, 480, 800);
		float ftScale = scaleOf(view);
		assertEquals(2.4f, ftScale, 0.01f);

		long lngDown = SystemClock.uptimeMillis();
		int intSecond = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
		view.dispatchTouchEvent(touch(lngDown, MotionEvent.ACTION_DOWN, 200, 400));
		view.dispatchTouchEvent(touch(lngDown, MotionEvent.ACTION_POINTER_DOWN | intSecond, 200, 400, 280, 400));
		view.dispatchTouchEvent(touch(lngDown, MotionEvent.ACTION_MOVE, 120, 400, 360, 400));
		view.dispatchTouchEvent(touch(lngDown, MotionEvent.ACTION_POINTER_UP | intSecond, 120, 400, 360, 400));
		view.dispatchTouchEvent(touch(lngDown, MotionEvent.ACTION_UP, 120, 400));

		assertTrue("scale " + scaleOf(view), scaleOf(view) > ftScale * 2);
	}

	private static float scaleOf(TouchImageView view) {
		float[] ftValues = new float[9];
		view.getImageMatrix().getValues(ftValues);
		return ftValues[Matrix.MSCALE_X];
	}

	/** A touch event of as many pointers as coordinate pairs */
	private static MotionEvent touch(long lngDown, int intAction, float... ftXY) {
		int intPointers = ftXY.length / 2;
		MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[intPointers];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[intPointers];
		for (int i = 0; i < intPointers; i++) {
			props[i] = new MotionEvent.PointerProperties();
			props[i].id = i;
			props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = ftXY[2 * i];
			coords[i].y = ftXY[2 * i + 1];
			coords[i].pressure = 1f;
			coords[i].size = 1f;
		}
		return MotionEvent.obtain(lngDown, SystemClock.uptimeMillis(), intAction, intPointers, props, coords, 0, 0, 1f, 1f, 0, 0, 0, 0);
	}
}
