/*
 * Wakeful broadcast receiver that forwards two actions to BeaconService2 through
 * startWakefulService. A check action is forwarded only when isServiceRunning finds BeaconService2
 * already running in this process, while a stop action is always forwarded, with the action copied
 * onto the new intent.
 */
package com.evnevo.beacon;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;
import android.util.Log;

import com.evnevo.location.LocationManager;

import java.util.Iterator;
import java.util.List;

public class BeaconReceiver extends WakefulBroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String strAction = intent.getAction();
        if ("checkService".equals(strAction)) {
            // A service that is not running is left alone here; only one already running gets the
            // check intent again.
            if (isServiceRunning(context, BeaconService2.class)) {
                Intent startServiceIntent = new Intent(context, BeaconService2.class);
                startServiceIntent.setAction("checkService");
                // startWakefulService takes a wake lock that stays held until
                // completeWakefulIntent is called with this intent.
                startWakefulService(context, startServiceIntent);
            }
        } else if ("stopService".equals(strAction)) {
            Intent stopServiceIntent = new Intent(context, BeaconService2.class);
            stopServiceIntent.setAction("stopService");
            startWakefulService(context, stopServiceIntent);
        }
    }

    /**
     * Same scan as in BeaconManager: true for the first running service in this process whose
     * class name matches serviceClass.
     */
    private boolean isServiceRunning(Context ctx, Class<? extends Service> serviceClass) {
        boolean bnResult = false;
        ActivityManager mAM = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> mRunningServices = mAM.getRunningServices(Integer.MAX_VALUE);
        Iterator<ActivityManager.RunningServiceInfo> iterator = mRunningServices.iterator();
        while (iterator.hasNext()) {
            ActivityManager.RunningServiceInfo mLunningService = iterator.next();
            if (android.os.Process.myPid() == mLunningService.pid
                    && serviceClass.getName().equals(mLunningService.service.getClassName())) {
                if (BeaconUtil.ISDEBUG) {
                    Log.d(getClass().getName(), "clientPackage: " + mLunningService.clientPackage);
                }
                bnResult = true;
                return bnResult;
            }
        }
        if (LocationManager.ISDEBUG) {
            Log.d(getClass().getName(), "isServiceRunning: " + bnResult);
        }
        return bnResult;
    }

}
