/*
 * Receives broadcasts and forwards them, under a wake lock, to a service. The two package-prefixed
 * actions go to CheckingIntentService with their extras copied, and boot completion goes to
 * LocationService. Any other action is ignored.
 */
package com.evnevo.location;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;
import android.util.Log;

public class LocationBroadcastReceiver extends WakefulBroadcastReceiver {

    /**
     * Suffixes: the full action is the package name followed by one of these, and the same string
     * is matched again in CheckingIntentService.
     */
    public static final String ACTION_CHECK_GEOFENCE=".action.CHECK_GEOFENCES";
    public static final String ACTION_REGISTER_TRY_AGAIN=".action.TRY_AGAIN";

    /**
     * Extra keys; this receiver reads none of them and copies the incoming extras as a whole to
     * the service intent.
     */
    public static final String EXTRA_USERAGENT = "useragent";
    public static final String EXTRA_LANG = "language";
    public static final String EXTRA_APPID = "app_id";
    public static final String EXTRA_PUSHTOKEN = "pushtoken";
    public static final String EXTRA_TARGETINTENT="targetintent";
    public static final String EXTRA_SMALLICON="smallicon";
    public static final String EXTRA_FIXKEY="fixedkey";

    @Override
    public void onReceive(Context context, Intent intent) {
        String strAction=intent.getAction();
        Log.d(this.getClass().getName(),"onReceive: "+strAction+"-packageName:"+context.getPackageName());
        if ((context.getPackageName() + ACTION_CHECK_GEOFENCE).equals(strAction)) {
            Intent checkIntent = new Intent(context, CheckingIntentService.class);
            checkIntent.setAction(context.getPackageName() + ACTION_CHECK_GEOFENCE);
            checkIntent.putExtras(intent.getExtras());
            // startWakefulService acquires a wake lock that CheckingIntentService releases with
            // completeWakefulIntent.
            startWakefulService(context, checkIntent);
        } else if ((context.getPackageName() + ACTION_REGISTER_TRY_AGAIN).equals(strAction)) {
            Intent checkIntent = new Intent(context, CheckingIntentService.class);
            checkIntent.setAction(context.getPackageName() + ACTION_REGISTER_TRY_AGAIN);
            checkIntent.putExtras(intent.getExtras());
            startWakefulService(context, checkIntent);
        } else if (Intent.ACTION_BOOT_COMPLETED.equals(strAction)) {
            Intent checkIntent = new Intent(context, LocationService.class);
            checkIntent.setAction(Intent.ACTION_BOOT_COMPLETED);
            // No extras are copied for boot, and LocationService releases the wake lock itself.
            startWakefulService(context, checkIntent);
        }
    }
}
