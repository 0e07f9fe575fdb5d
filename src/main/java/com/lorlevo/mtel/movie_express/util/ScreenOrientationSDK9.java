/*
 * Requests the sensor-driven portrait and landscape orientations, which let the device turn to
 * either direction of each. If a request throws, it falls back to the base class's fixed
 * orientation.
 */
package com.lorlevo.mtel.movie_express.util;

import android.app.Activity;
import android.content.pm.ActivityInfo;

public class ScreenOrientationSDK9 extends ScreenOrientation{
    protected ScreenOrientationSDK9(Activity act) {
        super(act);
    }

    @Override
    public void requestSensorPortrait() {
        try {
            // Any exception from the request is caught here and routed to the fixed-portrait call.
            act.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        }
        catch (Exception e) {
            super.requestSensorPortrait();
        }
    }

    @Override
    public void requestSensorLandscape() {
        try {
            act.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }
        catch (Exception e) {
            super.requestSensorLandscape();
        }
    }
}
