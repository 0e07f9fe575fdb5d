/*
 * Started service that, after device boot, re-registers location and begins monitoring when Google
 * Play services are available. It takes the cached LocationManager, registers asynchronously, and
 * starts monitoring from the success callback; onFail does nothing.
 */
package com.evnevo.location;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

public class LocationService extends Service {

    static final String TAG="LocationService";

    LocationManager mLocationManager;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Any other action, or a missing Play services, only releases the wake lock below.
        if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
            int iResult = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
            if (iResult == ConnectionResult.SUCCESS) {
                Log.d("MTELLocationManager-" + TAG,"onStartCommand action:" + intent.getAction());

                mLocationManager = LocationManager.getCacheInstance(this.getApplicationContext());
                mLocationManager.registerLocation(new BasicCallBack<Boolean>() {
                    @Override
                    public void recivedData(Boolean data) {
                        mLocationManager.startMonitoring();
                    }

                    @Override
                    public void onFail(Exception ex) {
                    }
                });
            }
        }

        LocationBroadcastReceiver.completeWakefulIntent(intent);
        // START_REDELIVER_INTENT asks the system to redeliver this intent if the process is killed
        // while the service is started.
        return Service.START_REDELIVER_INTENT;
    }
}
