/*
 * Checks Bluetooth support and state and asks the user to turn Bluetooth on. The three error codes
 * are plain constants for callers, and no method here returns them.
 */
package com.evnevo.location.utils;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;

import eu.pellavio.sdk.utils.SBUtils;

public class BluetoothUtil {
	public static final int BLUETOOTH_ERROR_NOT_SUPPORT_BLE = 1000; // dose not support ble bluetooth
	public static final int BLUETOOTH_ERROR_DISABLE = 1001; // bluetooth is disable
	public static final int BLUETOOTH_ERROR_NOT_SUPPORT = 1002; // dose not support bluetooth
	public static boolean isSupportBLE(Context context){
		return SBUtils.bluetoothLowEnergyIsSupported(context);
	}
	
	public static boolean isBluetoothEnable(){
		 BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		 // A device with no default adapter, meaning no Bluetooth hardware, counts as not enabled
		 // instead of throwing.
		 return mBluetoothAdapter != null && mBluetoothAdapter.isEnabled();
	}
	public static void openBluetooth(final Context context){
		Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
		context.startActivity(enableBtIntent);
	}
}
