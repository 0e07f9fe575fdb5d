package eu.pellavio.sdk.core;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.os.Handler;

import eu.pellavio.sdk.calibrator.SBCalibrator;
import eu.pellavio.sdk.utils.SBLogger;
import eu.pellavio.sdk.utils.SBUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;

/**
 *         Location Manager is the main Logic Class that manages the Ranging Process
 *         <p>
 *         Using this class you are able to subscribe various updates and events when ranging the air and searching for beacons
 *         using the predefined PellaVio Protocol
 */
public class SBLocationManager implements BluetoothAdapter.LeScanCallback {

	/**
	 * Each value is a delay in milliseconds. It is used both as the length of a scan window and as
	 * the pause after it, so DEFAULT gives one evaluation every 6 seconds.
	 */
	public enum Frequency {

		HIGH(1000), // 1 sec
		DEFAULT(3000), // 3 sec
		LOW(5000); // 5 sec

		private final long value;

		Frequency(long value) {

			this.value = value;
		}

		public final long getValue() {

			return value;
		}

	}

	/**
	 * Only the Context passed on the first getInstance call is kept. Later calls return the same
	 * instance and ignore their argument.
	 */
	private static SBLocationManager _instance;

	private Context						context;
	private boolean						isMonitoring;
	private boolean						isScanning;
	private HashMap<String, SBBeacon>	rangedBeacons;
	private HashMap<String, SBBeacon>	rangingBeacons;
	private HashMap<String, Integer>	rangedBeaconsProximities;
	private ArrayList<SBScanDeviceListener> scanDeviceListeners;
	private ArrayList<SBLocationManagerListener> locationListeners;
	private Frequency					frequencyDelay;
	private Handler						serviceHandler;
	private BluetoothAdapter 			bluetoothAdapter;
	private BluetoothGatt 				bluetoothGatt;

	/* REGIONS */
	private HashMap<String, SBRegion>	regions;
	
	private boolean isDebug;
	
	/**
	 * Returns already allocated Location Manager instance in order to use all
	 * it's methods
	 * 
	 * @return SBLocationManager instance
	 */
	public static SBLocationManager getInstance(Context ctx) {

		if (_instance == null) {
			_instance = new SBLocationManager(ctx);
		}

		return _instance;
	}

	private SBLocationManager(Context ctx) {
		this.context = ctx;

		this.isMonitoring = false;
		this.rangedBeacons = new HashMap<String, SBBeacon>();
		this.rangingBeacons = new HashMap<String, SBBeacon>();
		this.rangedBeaconsProximities = new HashMap<String, Integer>();
		this.scanDeviceListeners = new ArrayList<SBScanDeviceListener>();
		this.locationListeners = new ArrayList<SBLocationManagerListener>();
		this.frequencyDelay = Frequency.DEFAULT;
		this.serviceHandler = new Handler();
		this.regions = new HashMap<String, SBRegion>();
		
		// bluetoothAdapter is assigned only here. Without BLE support it stays null, and a
		// disabled adapter only logs; the instance is still created.
		if (bleIsSupported()) {
			BluetoothManager bleManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
			this.bluetoothAdapter = bleManager.getAdapter();

			if( (bluetoothAdapter == null) || (!bluetoothAdapter.isEnabled()) ) {
				SBLogger.e("Bluetooth seems to be inactive! Switch on to use PellaVio library!");
			}
		}
		else {
			SBLogger.w("Bluetooth Low Energy (BLE) not supported!");
		}
		
	}
	
	/**
	 * When released to production this should be called to skip all PellaVio internal logs from all Beacon Detection flows!
	 * 
	 * @param isSilent true to be silent and false to be logging.
	 */
	public void setSilentMode(boolean isSilent) {
		
		// isDebug starts false, so isDebug() reports false until setSilentMode(false) is called.
		this.isDebug = !isSilent;
	}
	
	public boolean isDebug() {
		
		return this.isDebug;
	}

	/**
	 * Returns a boolean to check if Bluetooth Low Energy is supported for your
	 * smartphone
	 * 
	 * @return boolean
	 */
	private boolean bleIsSupported() {

		return SBUtils.bluetoothLowEnergyIsSupported(context);
	}

	/**
	 * You may want to set the time interval delay used when discovering sbBeacons
	 * for updating the callbacks and operations
	 * 
	 * @param updateFrequency defines the range update frequency
	 */
	public void setUpdateFrequency(Frequency updateFrequency) {

		this.frequencyDelay = updateFrequency;
	}

	/**
	 * Add LE scan device listener to search for BLE devices
	 * 
	 * @param listener interface to implement
	 * @return self
	 */
	public SBLocationManager addScanDeviceListener(SBScanDeviceListener listener) {

		// The contains check keeps a listener from being added twice, so each one gets one
		// callback per scanned device.
		if (this.scanDeviceListeners.contains(listener) == false) {
			this.scanDeviceListeners.add(listener);
		}

		return this;
	}

	/**
	 * Remove BLE device listeners
	 * 
	 * @param listener interface to implement
	 * @return self
	 */
	public SBLocationManager removeScanDeviceListener(SBScanDeviceListener listener) {

		if (this.scanDeviceListeners.contains(listener)) {
			this.scanDeviceListeners.remove(listener);
		}

		return this;
	}

	/**
	 * Allows you to subscribe events and updates of the nearest SB Beacons
	 * available, currently in range
	 * 
	 * @param listener interface to implement
	 * @return self
	 */
	public SBLocationManager addBeaconLocationListener(SBLocationManagerListener listener) {
		
		System.out.println("addBeaconLocationListener("+listener);
		if (this.locationListeners.contains(listener) == false) {
			this.locationListeners.add(listener);
		}

		return this;
	}

	/**
	 * Allows you to un-subscribe previously subscribed listeners events and
	 * updates of the nearest SB Beacons, currently in range
	 * 
	 * @param listener
	 *        SBLocationManagerListener references the interface to pass as parameter
	 * @return self
	 */
	public SBLocationManager removeBeaconLocationListener(SBLocationManagerListener listener) {

		if (this.locationListeners.contains(listener)) {
			this.locationListeners.remove(listener);
		}

		return this;
	}
	
	/**
	 * Add the ENTIRE PellaVio Monitoring Region
	 * 
	 * @return true if the ENTIRE region is set correctly
	 */
	public boolean addEntireSBRegion() {
		
		return this.addBeaconRegion(SBRegion.entireSBRegion());
	}
	
	/**
	 * Add regions to be monitored
	 * 
	 * @param region
	 *        SBRegion to be added to the region set
	 * @return true|false depending whether the region was added or not
	 */
	public boolean addBeaconRegion(SBRegion region) {
		boolean result = false;
		
		if( bleIsSupported() == false ) {
			SBLogger.e("Bluetooth seems to be inactive! Switch on to use PellaVio library!");
		}
		else if (region != null) {

			// Identifiers are compared ignoring case. A region whose identifier is already used is
			// rejected even if its UUID, major or minor differ.
			for (SBRegion r : regions.values()) {
				if (r.getIdentifier().equalsIgnoreCase(region.getIdentifier())) {
					SBLogger.w("Another region with same identifier [%s] was found! Region skipped! Pick another one!");
					return result;
				}
			}

			// The region map is keyed by uniqueIDForRegion, so a second region with the same key
			// is not added and the method returns false.
			String sbRegionID = SBUtils.uniqueIDForRegion(region);
			if (this.regions.keySet().contains(sbRegionID) == false) {
				this.regions.put(sbRegionID, region);
				result = true;
			}
		}

		return result;
	}
	
	/**
	 * Remove a previously added region from the monitored regions
	 * 
	 * @param region
	 *        SBRegion to stop listening to. 
	 * 
	 * @return true|false depending on whether the region was found and removed
	 */
	public boolean removeBeaconRegion(SBRegion region) {
		boolean result = false;

		if (region != null) {
			// Removal looks up the uniqueIDForRegion key, not the identifier.
			String sbRegionID = SBUtils.uniqueIDForRegion(region);

			if (this.regions.keySet().contains(sbRegionID)) {
				this.regions.remove(sbRegionID);
				result = true;
			}

		}

		return result;
	}


	/**
	 * Alternates scan and pause. Each call flips the state and posts the opposite call
	 * frequencyDelay ms later, so windows run scan, evaluate, pause, scan.
	 */
	private void startScanBLEDevices(final boolean enable) {
		// Once monitoring is off, the next pending toggle always lands in the else branch. That
		// runs one last evaluation, and no further toggle is posted.
		if (enable && this.isMonitoring) {
			this.isScanning = true;

			// A null service UUID filter reports every LE device; region filtering happens in
			// onLeScan.
			bluetoothAdapter.startLeScan(null, this);
			
		} else {
			this.isScanning = false;
			
			this.bluetoothAdapter.stopLeScan(this);
			
			// Runs after every scan window and also on the final stop. If that stop lands in a
			// pause, rangingBeacons is empty and every ranged beacon is reported as exited.
			onStopLeScan();
		}
		
		// The delay is read when posting, so a new update frequency applies from the next toggle.
		if (this.isMonitoring) {
			// Toggles scanning on/off after a pre-defined scan period.
			this.serviceHandler.postDelayed(new Runnable() {
				@Override
				public void run() {

					startScanBLEDevices(!enable);
				}
			}, this.frequencyDelay.getValue());
		}
	}

	public void startMonitoringAllBeaconRegions() {
		
		if (bleIsSupported() == false) {
			SBLogger.e("Bluetooth seems to be inactive! Switch on to use PellaVio library!");
		}
		else {

			this.isMonitoring = true;
			startScanBLEDevices(true);

		}

	}

	/**
	 * Scanning continues until the next posted toggle, up to one frequencyDelay later.
	 */
	public void stopMonitoringAllBeaconRegions() {

		this.isMonitoring = false;
	}

	public boolean isMonitoring() {

		return this.isMonitoring;
	}

	public boolean isScanning() {

		return this.isScanning;
	}

	public Collection<SBBeacon> getRangedBeacons() {

		// Returns a view of the map values. Its contents are replaced after every scan window.
		return this.rangedBeacons.values();
	}

	@Override
	public void onLeScan(BluetoothDevice device, final int rssi, byte[] scanRecord) {
		
		// Get SB Beacon data first
		SBBeacon beacon = SBBeacon.fromScanData(scanRecord, rssi);

		// With no regions added, every beacon parsed from a scan is accepted.
		boolean toContinue = false;

		//if the beacon entry is in the list of regions only
		if(regions.isEmpty() == false) {
			for(SBRegion r : regions.values()) {
				if(r.isMatching(beacon)) {
					toContinue = true;
					break;
				}
			}
		}
		else {
			toContinue = true;	//no regions, catch all!
		}

		if(toContinue) {	
			String beaconId = SBUtils.uniqueIDForBeacon(beacon);
			
			// A beacon seen several times in one window keeps only its latest reading and RSSI.
			rangingBeacons.put(beaconId, beacon);
			
			// The calibrated proximity is stored only the first time a beacon ID is seen and is
			// not updated afterwards.
			if(rangedBeaconsProximities.containsKey(beaconId) == false) {
				SBBeacon.Proximity p = SBCalibrator.defaultCalibrator(context).proximityUsingCustomAccuracy(beacon);
				rangedBeaconsProximities.put(beaconId, p.getValue());				
			}
			
			// Scan device listeners get raw data only for beacons that passed the region check.
			if (this.scanDeviceListeners.isEmpty() == false) {
				for (SBScanDeviceListener listener : this.scanDeviceListeners) {
					
					listener.onDeviceScan(device, rssi, scanRecord);
				}
			}
		}
	}

	/**
	 * Private utility method used to broadcast correct beacon locations
	 * flow
	 */
	private synchronized void onStopLeScan() {
		
		// Beacons seen in this window but not the previous one are entered, those seen in both are
		// discovered, and those only in the previous window are exited.
		ArrayList<SBBeacon> onEnterBeaconsArray = new ArrayList<SBBeacon>();
		ArrayList<SBBeacon> onDiscoverBeaconsArray = new ArrayList<SBBeacon>();
		ArrayList<SBBeacon> onExitBeaconsArray = new ArrayList<SBBeacon>();
		
	    ArrayList<String> allBeaconsUIDs = new ArrayList<String>();
		for (SBBeacon beacon: this.rangingBeacons.values()) {
			
			String beaconUID = SBUtils.uniqueIDForBeacon(beacon);
			
			allBeaconsUIDs.add(beaconUID);
			
			if (rangedBeacons.keySet().contains(beaconUID) == false) {
				/* DID ENTER */
				onEnterBeaconsArray.add(beacon);
			}
			else {
				onDiscoverBeaconsArray.add(beacon);
			}
		}
		
		for (String key : rangedBeacons.keySet()) {
			if (allBeaconsUIDs.contains(key) == false) {
				
				/* DID EXIT */
				onExitBeaconsArray.add(rangedBeacons.get(key));
			}
		}
		
		// Listeners are never called with an empty list. The order is entered, discovered, exited,
		// then proximity updates.
		if (onEnterBeaconsArray.isEmpty() == false) {
			for(SBLocationManagerListener listener : this.locationListeners) {
				listener.onEnteredBeacons(onEnterBeaconsArray);
			}
		}
		
		if (onDiscoverBeaconsArray.isEmpty() == false) {
			for(SBLocationManagerListener listener : this.locationListeners) {
				listener.onDiscoveredBeacons(onDiscoverBeaconsArray);
			}
		}
		
		if (onExitBeaconsArray.isEmpty() == false) {
			for(SBLocationManagerListener listener : this.locationListeners) {
				listener.onExitedBeacons(onExitBeaconsArray);
			}
		}
		
		SBCalibrator calibrator = SBCalibrator.defaultCalibrator(context);
		SBProximityFilter filter = SBProximityFilter.getInstance();
		
		for (SBBeacon beacon : rangingBeacons.values()) {
			
			// The filtered proximity is read before and after adding this window's value, so an
			// update fires only when the filtered result changes.
			SBBeacon.Proximity oldProximity = filter.getProximity(beacon);
			SBBeacon.Proximity targetProximity = beacon.getProximity();
			
			// The calibrator's proximity replaces the beacon's own value only when the calibrator
			// has values.
			if (calibrator.hasValues()) {
				targetProximity = calibrator.proximityUsingCustomAccuracy(beacon);
			}
			
			filter.addValue(SBUtils.uniqueIDForBeacon(beacon), targetProximity);
			
			SBBeacon.Proximity newProximity = filter.getProximity(beacon);
			
			if (oldProximity != newProximity) {
				
				for(SBLocationManagerListener listener : this.locationListeners) {
					listener.onUpdatedProximity(beacon, oldProximity, newProximity);
				}
			}
		
		}
		
		// The swap must come after all callbacks, because classification compares against the
		// previous window. A beacon missed for one window exits and re-enters.
		this.rangedBeacons.clear();
		this.rangedBeacons.putAll(rangingBeacons);
		this.rangingBeacons.clear();				
	}

}
