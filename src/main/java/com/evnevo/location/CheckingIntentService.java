/*
 * Background worker for the two package-prefixed actions forwarded by LocationBroadcastReceiver:
 * refreshing geofences, or retrying location registration. Each branch uses the running
 * LocationManager if there is one and otherwise the cached instance. It then does the work
 * synchronously on the worker thread and releases the wake lock the receiver acquired.
 */
package com.evnevo.location;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

public class CheckingIntentService extends IntentService {
    static final String TAG="CheckingIntentService";

    public CheckingIntentService() {
        super("CheckingIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (LocationManager.ISDEBUG) {
            Log.e("MTELLocationManager-" + TAG, "action:" + intent.getAction());
        }

        // Actions are the package name plus a suffix, so a broadcast from another package that
        // carries the same suffix does not match.
        if ((getPackageName() + LocationBroadcastReceiver.ACTION_CHECK_GEOFENCE).equals(intent.getAction())) {
            LocationManager locationManager = LocationManager.getRunningInstance();
            if (locationManager == null)
                locationManager = LocationManager.getCacheInstance(getApplicationContext());

            locationManager.refreshGeofenceSynchronous();

            // Releases the wake lock taken by startWakefulService, so the device stays awake until
            // the refresh has finished.
            LocationBroadcastReceiver.completeWakefulIntent(intent);

            if (LocationManager.ISDEBUG) {
                Log.e("MTELLocationManager-" + TAG, "register geofence from " + getPackageName() + LocationBroadcastReceiver.ACTION_CHECK_GEOFENCE);
            }
        } else if ((getPackageName() + LocationBroadcastReceiver.ACTION_REGISTER_TRY_AGAIN).equals(intent.getAction())) {

            LocationManager locationManager = LocationManager.getRunningInstance();
            if (locationManager == null)
                locationManager = LocationManager.getCacheInstance(getApplicationContext());

            // Success starts monitoring; failure hands off to tryToRegisterLocationDelayed for a
            // later attempt.
            if (locationManager.registerLocationSynchronous())
                locationManager.startMonitoring();
            else
                locationManager.tryToRegisterLocationDelayed();

            LocationBroadcastReceiver.completeWakefulIntent(intent);

            if (LocationManager.ISDEBUG) {
                Log.e("MTELLocationManager-" + TAG, "try to register location again from " + getPackageName() + LocationBroadcastReceiver.ACTION_REGISTER_TRY_AGAIN);
            }
        }
    }
}
