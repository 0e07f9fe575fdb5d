/*
 * Process-wide facade that starts, binds and drives BeaconService for its callers. getInstance
 * builds one manager on the application context and, when BLE is supported and Bluetooth is on,
 * starts the service with the check action. connectService binds to it, and the ServiceConnection
 * stores the bound service and reports success or failure through the stored callback. Until that
 * binding lands, the region and monitoring methods do nothing and return false, so callers should
 * wait for the callback before using them.
 */
package com.evnevo.beacon;

import android.app.ActivityManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

import com.evnevo.location.BasicCallBack;
import com.evnevo.location.LocationManager;
import com.evnevo.location.bean.ListenBean;
import com.evnevo.location.utils.BluetoothUtil;

import java.util.Iterator;
import java.util.List;

public class BeaconManager {
    private static BeaconManager mInstance;
    private Context mContext;
    private BeaconService mBeaconService;
    private BasicCallBack<Boolean> connectCallback;

    /**
     * Lazy singleton: the first caller's context decides which application context is held for the
     * life of the process, and later context arguments are ignored.
     */
    public static BeaconManager getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new BeaconManager(context);
        }
        return mInstance;
    }

    private BeaconManager(Context context) {
        // Keeps the application context rather than the caller's, so the long-lived singleton does
        // not hold on to an activity.
        mContext = context.getApplicationContext();
        if (LocationManager.ISDEBUG) {
            Log.d(getClass().getName(), "BluetoothUtil: " + BluetoothUtil.isSupportBLE(mContext) + "/ " + BluetoothUtil.isBluetoothEnable());
        }
        if (BluetoothUtil.isSupportBLE(mContext) && BluetoothUtil.isBluetoothEnable()) {
            Intent startServiceIntent = new Intent(mContext, BeaconService.class);
            startServiceIntent.setAction(BeaconService.ACTION_CHECKSERVICE);
            mContext.startService(startServiceIntent);
        }
    }

    /**
     * The callback is kept in a field and fired later by mBeaconServiceConnection, with true once
     * the binder arrives or with a failure if the service hands back no binder.
     */
    public void connectService(BasicCallBack<Boolean> connectCallback) {
        if (BluetoothUtil.isSupportBLE(mContext) == false
                || BluetoothUtil.isBluetoothEnable() == false) {
            connectCallback.onFail(new Exception("bluetooth disable"));
        }
        this.connectCallback = connectCallback;
        if (mBeaconService == null) {
            // Starts the service before binding, so it stays alive as a started service after an
            // unbind and not only while bound.
            if (isServiceRunning(BeaconService.class) == false) {
                Intent startServiceIntent = new Intent(mContext, BeaconService.class);
                startServiceIntent.setAction(BeaconService.ACTION_CHECKSERVICE);
                mContext.startService(startServiceIntent);
            }
            Intent bindIntent = new Intent(mContext, BeaconService.class);
            mContext.bindService(bindIntent, mBeaconServiceConnection, Context.BIND_AUTO_CREATE);
        }
    }

    /**
     * Unbinds and then stops, because a service that was both started and bound needs both calls
     * before the system ends it.
     */
    public void disconnectService() {
        mContext.unbindService(mBeaconServiceConnection);
        Intent stopServiceIntent = new Intent(mContext, BeaconService.class);
        mContext.stopService(stopServiceIntent);
    }

    /**
     * Returns false without touching the service when it is not bound yet; the three methods below
     * use the same guard.
     */
    public boolean refreshRegions(List<ListenBean> listenBeans) {
        if (LocationManager.ISDEBUG) {
            Log.d(getClass().getName(), "refreshRegions");
        }
        if (mBeaconService == null) return false;
        mBeaconService.refreshRegions(listenBeans);
        return true;
    }

    public boolean removeRegions(List<ListenBean> listenBeans) {
        if (mBeaconService == null) return false;
        mBeaconService.removeRegions(listenBeans);
        return true;
    }

    public boolean startMonitoring() {
        if (mBeaconService == null) return false;
        mBeaconService.startMonitoring();
        return true;
    }

    public boolean stopMonitoring() {
        if (mBeaconService == null) return false;
        mBeaconService.stopMonitoring();
        return true;
    }


    private final ServiceConnection mBeaconServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName cn) {
            mBeaconService = null;
        }

        @Override
        public void onServiceConnected(ComponentName cn, IBinder service) {
            if (service == null) {
                mBeaconService = null;
                mContext.unbindService(mBeaconServiceConnection);
                if (connectCallback != null) {
                    connectCallback.onFail(new Exception("bluetooth disable"));
                }
            } else {
                // BeaconService returns its binder only when Bluetooth is on and its setup
                // succeeded, so a non-null binder means the service is ready for the calls above.
                mBeaconService = ((BeaconService.BeaconServiceBinder) service).getBeanconService();
                if (connectCallback != null) {
                    connectCallback.recivedData(true);
                }
            }
        }
    };

    /**
     * Scans every running service, with no limit on the count, and returns true at the first one
     * whose process id is this process and whose class name matches serviceClass.
     */
    private boolean isServiceRunning(Class<? extends Service> serviceClass) {
        boolean bnResult = false;
        ActivityManager mAM = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> mRunningServices = mAM.getRunningServices(Integer.MAX_VALUE);
        Iterator<ActivityManager.RunningServiceInfo> iterator = mRunningServices.iterator();
        while (iterator.hasNext()) {
            ActivityManager.RunningServiceInfo mLunningService = iterator.next();
            if (android.os.Process.myPid() == mLunningService.pid
                    && serviceClass.getName().equals(mLunningService.service.getClassName())) {
                if (LocationManager.ISDEBUG) {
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
