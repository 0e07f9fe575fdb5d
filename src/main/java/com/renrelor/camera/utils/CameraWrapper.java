/*
 * Answers zoom queries from one flag set when the class loads, which is true on API level 8 and
 * above because the test is SDK_INT greater than 7.
 */
package com.renrelor.camera.utils;

import android.hardware.Camera;
import android.os.Build;

public class CameraWrapper {

    private static boolean zoomAvaible = false;

    @SuppressWarnings("EmptyMethod")
    public static void checkAvailable() {
        //dummy
    }

    static {
        zoomAvaible = Build.VERSION.SDK_INT > 7;
    }

    public static boolean isZoomSupported(Camera.Parameters parameters) {
        return zoomAvaible && zoomAvaible;
    }

    public static int getMaxZoom(Camera.Parameters parameters) {
        // Returns 0 when the flag is set and -1 when it is not.
        return zoomAvaible ? 0 : -1;
    }

    @SuppressWarnings("UnusedParameters")
    public static void setZoom(Camera.Parameters parameters, int value) {
        if (zoomAvaible) {
            //dummy
        }
    }
}
