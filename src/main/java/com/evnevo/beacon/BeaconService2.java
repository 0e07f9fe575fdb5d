/*
 * A bound service that hands out its binder only when Bluetooth is enabled and the device supports
 * BLE. checkService does a one-time setup of the storage helpers, the default Bluetooth adapter, a
 * scan callback and the alarm manager. The isInit flag guards that setup, so later binds skip it
 * but still recheck that Bluetooth is on. Once bound, a client reaches the service instance
 * through the binder's getService.
 */
package com.evnevo.beacon;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.evnevo.location.bean.ListenBean;
import com.evnevo.location.utils.BluetoothUtil;
import com.evnevo.location.utils.SerializableObjectUtil;
import com.evnevo.location.utils.StoreUtil;

import java.util.ArrayList;
import java.util.List;

public class  BeaconService2 extends Service implements BeaconServiceInterface {

	private SerializableObjectUtil mSOU;
	private StoreUtil mSU;

	private BluetoothAdapter.LeScanCallback mLeScanCallback;
	private boolean isInit = false;

	private boolean isMoninoring = false;
	private BluetoothAdapter mBluetoothAdapter;
	private AlarmManager mAlarmManager;

	private BeaconServiceBinder2 mBeaconServiceBinder2 = new BeaconServiceBinder2();
	private ArrayList<String> mScanUUIDs = new ArrayList<String>();
    private ArrayList<Beacon> mRangingBeaons = new ArrayList<Beacon>();
	private ArrayList<Beacon> mRangedBeancons = new ArrayList<Beacon>();
	private ArrayList<Region> mRegions = new ArrayList<Region>();

	@Override
	public IBinder onBind(Intent intent) {
		// Every bind runs checkService first. A null return means no binder is given when
		// Bluetooth is off or BLE is unsupported.
		return checkService(0) ? mBeaconServiceBinder2 : null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Cleared here so that the first checkService call performs the setup.
		this.isInit = false;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * The Bluetooth-enabled check comes before the isInit check, so a disabled adapter returns
	 * false even after setup. Once isInit is set, every later call with Bluetooth on returns true
	 * without repeating any work.
	 */
	@SuppressLint("NewApi")
    public boolean checkService(int startId) {
		if (!BluetoothUtil.isBluetoothEnable()) {
			stopService(startId);
			return false;
		}
		if (!this.isInit) {
			if (BluetoothUtil.isSupportBLE(getApplicationContext())) {
				mSU = StoreUtil.getInstatnce(getApplicationContext());
				mSOU = SerializableObjectUtil.getInstance(getApplicationContext());

                mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

				mLeScanCallback = new BluetoothAdapter.LeScanCallback() {
					@Override
					public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {

					}
				};

				mAlarmManager = (AlarmManager) getApplicationContext()
						.getSystemService(Context.ALARM_SERVICE);

				// This is reached only after all setup succeeds. A device without BLE leaves
				// isInit false, so the check runs again on the next call.
				this.isInit = true;

				return true;
			} else {
				stopService(startId);
				return false;
			}
		}
		return true;
	}

	public void stopService(int startId) {

	}

	@Override
	public void startMonitoring() {

	}

	@Override
	public void stopMonitoring() {

	}

	public void addRegions(List<ListenBean> listenItems) {

	}

	@Override
	public void removeRegions(List<ListenBean> listenItems) {

	}

	@Override
	public void refreshRegions(List<ListenBean> listenItems){
	}

	/**
	 * Returned from onBind so that a bound client gets direct access to this service instance.
	 */
	public class BeaconServiceBinder2 extends Binder {
		public BeaconService2 getService() {
			return BeaconService2.this;
		}

	}
}
