/*
 * Requests fixed portrait or landscape on an activity. wrap tries the sensor-aware subclass first
 * and falls back to this base when loading that subclass fails with a VerifyError.
 */
package com.lorlevo.mtel.movie_express.util;

import android.app.Activity;
import android.content.pm.ActivityInfo;

public class ScreenOrientation {
    protected Activity act = null;

    protected ScreenOrientation(Activity act) {
        this.act = act;
    }

    public void requestSensorPortrait() {
        act.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    public void requestSensorLandscape() {
        act.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    }

    /**
     * The constructors are protected, so code outside the package gets an instance only through
     * wrap.
     */
    public static ScreenOrientation wrap(Activity act) {
        try {
            return new ScreenOrientationSDK9(act);
        } catch (VerifyError e) {
            return new ScreenOrientation(act);
        }
    }
}
