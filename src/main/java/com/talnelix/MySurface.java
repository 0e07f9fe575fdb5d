/*
 * Hosts the native OpenGL scene. It builds a NativeRenderer that may own a camera preview, copies
 * touch and centre-key input into the renderer's public fields, and ties a bright-screen wake lock
 * and the accelerometer to the view's pause and resume. Touch handling blocks the UI thread until
 * the render thread has drawn a frame with the new input, or until one second has passed.
 */
package com.talnelix;

import android.annotation.SuppressLint;
import android.content.Context;
import android.opengl.GLSurfaceView;
import android.os.PowerManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceView;

public class MySurface extends GLSurfaceView {
    private PowerManager.WakeLock mWakeLock = null;
    NativeRenderer mRenderer;
    private AccelerometerManager mAccelerometerManager = null;

    @SuppressLint("InlinedApi")
    public MySurface(Context context, SurfaceView cameraPreview, String instructionPage) {
        super(context);

        if (mAccelerometerManager == null) {
            mAccelerometerManager = new AccelerometerManager(context);
        }
        PowerManager pm = (PowerManager)context.getSystemService(Context.POWER_SERVICE);
        // Acquired in onResume and released in onPause; these calls must stay paired, since
        // releasing a lock that is not held throws.
        mWakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "TalneLixScene");

        mRenderer = new NativeRenderer(cameraPreview, instructionPage);

        // Associate the renderer with our GLSurfaceView.
        setRenderer(mRenderer);

        // Allow keyboard and focus events.
        setFocusableInTouchMode(true);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Pointer actions from extra fingers match no case below; they only wait for a frame.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mRenderer.fingerDown = true;
                // Note: do not break here, as we are going to want the initial position too.
            case MotionEvent.ACTION_MOVE:
                // Coordinates are truncated to whole pixels, e.g. 120.7 becomes 120.
                mRenderer.touchX = (int)event.getX();
                mRenderer.touchY = (int)event.getY();
                break;
            case MotionEvent.ACTION_UP:
                mRenderer.fingerDown = false;
                break;
        }

        // Wait until we will have rendered the touch event before returning from this function!!
        synchronized (mRenderer.touchLock) {
            try {
                // notify wakes only a thread already waiting, so if a frame finishes before this
                // wait begins, the call returns after the 1000 ms timeout.
                mRenderer.touchLock.wait(1000);
            } catch (InterruptedException e) {
                // Do nothing
            }
        }

        // Every touch event is reported as consumed.
        return true;
    }

    @SuppressWarnings("UnusedParameters")
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Only the centre key is handled; other keys return false so default handling still
        // applies.
        if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
            mRenderer.clickDown = false;
            return true;
        }

        return false;
    }

    @SuppressWarnings("UnusedParameters")
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
            mRenderer.clickDown = true;
            return true;
        }

        return false;
    }

    @Override
    public void onPause() {
        // The GL render thread is paused first, then the renderer's camera and native side, then
        // the wake lock and sensor.
        super.onPause();
        mRenderer.onPause();
        mWakeLock.release();
        mAccelerometerManager.onPause();
    }

    @Override
    public void onResume() {
        // The render thread resumes, the wake lock is taken, and then the camera, native side and
        // sensor resume.
        super.onResume();
        mWakeLock.acquire();
        mRenderer.onResume();
        mAccelerometerManager.onResume();
    }
}
