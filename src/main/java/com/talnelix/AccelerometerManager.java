/*
 * Forwards accelerometer readings to native code with every axis sign-flipped. Nothing is
 * registered until the owner calls onResume, which subscribes at game rate; onPause unsubscribes,
 * so the two must be called in pairs with the host's lifecycle.
 */
package com.talnelix;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

public class AccelerometerManager implements SensorEventListener {
    private Context mContext = null; 
    private SensorManager mSensorManager = null;
    
    
    AccelerometerManager(Context c) {
        mContext = c;
        mSensorManager = (SensorManager)mContext.getSystemService(Context.SENSOR_SERVICE);
    }
    
    
    
    void onResume() {
        Sensor accelerometer = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
    
        mSensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_GAME);
    }
    
    void onPause() {
        mSensorManager.unregisterListener(this);
    }
    
    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
    
    @Override
    public void onSensorChanged(SensorEvent event) {
        // Each axis is negated before crossing to native code; for example a reading of (1.5, 9.8,
        // -2.0) arrives as (-1.5, -9.8, 2.0).
        supplyAcceleration(
                event.values[0] * -1.0f,
                event.values[1] * -1.0f,
                event.values[2] * -1.0f
        );
    }
    
    public native void supplyAcceleration(float x, float y, float z);
}
