/*
 * Drives native rendering from the GL thread. Each frame passes the latest touch and click state,
 * which the view writes on the UI thread, to native code, and then wakes a thread waiting on
 * touchLock. Surface and lifecycle events go to matching native calls, and a FroyoCamera is
 * created on any API level except the Eclair ones, opened on resume and closed on pause.
 */
package com.talnelix;

import android.opengl.GLSurfaceView;
import android.os.SystemClock;
import android.view.SurfaceView;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

class NativeRenderer implements GLSurfaceView.Renderer {
    public Object touchLock = new Object();
    /**
     * -1 means no touch has been seen yet; the UI thread writes these fields and each frame reads
     * them without locking.
     */
    public int touchX = -1, touchY = -1;
    public boolean fingerDown = false;
    public boolean clickDown = false;

    private FroyoCamera mCamera = null;

    public NativeRenderer(SurfaceView cameraPreview, @SuppressWarnings("UnusedParameters") String instructionsUrl) {
        // API levels 5, 6 and 7 skip the camera, leaving mCamera null so that pause and resume
        // only call native code.
        if (android.os.Build.VERSION.SDK_INT != android.os.Build.VERSION_CODES.ECLAIR_MR1 &&
                android.os.Build.VERSION.SDK_INT != android.os.Build.VERSION_CODES.ECLAIR &&
                android.os.Build.VERSION.SDK_INT != android.os.Build.VERSION_CODES.ECLAIR_0_1) {
            mCamera = new FroyoCamera(cameraPreview);
        }
    }

    public long generateUid() {
        long s = SystemClock.elapsedRealtime() & 0xFFFFFFFF;
        // Elapsed milliseconds move into the high 32 bits and wall-clock milliseconds are added;
        // e.g. an elapsed 5 gives 5 << 32 = 21474836480 before the addition.
        s <<= 32;
        long mseconds = System.currentTimeMillis() & 0xFFFFFFFF;

        return s + mseconds;
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        // Called on the GL thread once per frame with the click state, finger state and last touch
        // position.
        nativeRender(clickDown, fingerDown, touchX, touchY);

        // Now notify any listeners that we have delt with the touch event.
        synchronized (touchLock) {
            // Wakes at most one touch handler waiting in MySurface; the lock must be held to call
            // notify.
            touchLock.notify();
        }
    }

    @SuppressWarnings("UnusedParameters")
    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        nativeResize(width, height);
    }

    @SuppressWarnings("UnusedParameters")
    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        nativeSurfaceCreated();
    }

    public void onPause() {
        if (mCamera != null) {
            // The camera preview stops before native code pauses, and on resume the camera opens
            // before native code resumes.
            mCamera.close();
        }

        nativeOnPause();
    }

    public void onResume() {
        if (mCamera != null) {
            mCamera.open();
        }

        nativeOnResume();
    }

    // Use C++ code to render the frame.
    private static native void nativeRender(boolean click, boolean touch, int touchX, int touchY);

    private static native void nativeResize(int width, int height);

    private static native void nativeSurfaceCreated();

    private static native void nativeOnPause();

    private static native void nativeOnResume();
}
