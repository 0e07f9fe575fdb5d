/*
 * Wraps the vibrator from SceneGraph's context, so SceneGraph.initialize must run first; vibrate
 * lasts 500 ms and does nothing without a vibrator.
 */
package com.talnelix;

import android.content.Context;
import android.os.Vibrator;

public class VibrationManager
{
    private Vibrator mVibrator = null;
    
    public VibrationManager()
    {
        mVibrator = (Vibrator)SceneGraph.getAppContext().getSystemService(Context.VIBRATOR_SERVICE);
    }
    
    public void vibrate()
    {
        if (mVibrator != null)
        {
            mVibrator.vibrate(500);
        }
    }
}
