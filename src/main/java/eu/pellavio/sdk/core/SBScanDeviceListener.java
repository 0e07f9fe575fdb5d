package eu.pellavio.sdk.core;

import android.bluetooth.BluetoothDevice;

/**
 * Scan device listener, notified for every scanned device that matches a monitored region
 */

public interface SBScanDeviceListener {
    /**
     * Called with the raw Bluetooth scan data of a scanned device
     *
     * @param device     bluetooth device
     * @param rssi       received signal strength
     * @param scanRecord bluetooth advertisement data received from the device
     */
    void onDeviceScan(BluetoothDevice device, int rssi, byte[] scanRecord);
}
