package eu.pellavio.sdk.core;

import eu.pellavio.sdk.core.SBBeacon.Proximity;
import eu.pellavio.sdk.utils.SBLogger;
import eu.pellavio.sdk.utils.SBUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

/**
 *         Proximity accuracy filter between update periods. Depending on SBCalibrator service
 *         you may want to customize this method by overriding it's logic
 */
public class SBProximityFilter {

	/**
	 * Default number of proximity values kept per beacon.
	 */
	public static final int SB_DEFAULT_MAX_HISTORY_VALUES = 5;
	
	/**
	 * A single shared instance, so histories persist across scan windows and exited beacons keep
	 * theirs.
	 */
	private static SBProximityFilter 				_instance;
	
	private int maxHistoryValues;
	private HashMap<String, ArrayList<Integer>> 	datas;
	
	/**
	 * Get the shared instance of SBProximityFilter, used internally by the SBLocationManager
	 * 
	 * @return sharedInstance of {@link SBProximityFilter}
	 */
	public static SBProximityFilter getInstance() {
		if (_instance == null) {
			_instance = new SBProximityFilter();
			_instance.maxHistoryValues = SB_DEFAULT_MAX_HISTORY_VALUES;
			_instance.datas = new HashMap<String, ArrayList<Integer>>();
		}
		
		return _instance;
	}
	
	/**
	 * Previous values used to determine the accuracy to a specific beacon, usually between 
	 * successive updates
	 * 
	 * @param maxHistoryValues proximity values to be used between update delays in order to set a proximity
	 * filter
	 */
	public void setMaxHistoryValues(int maxHistoryValues) {
		// Existing histories are not trimmed. Each add drops one value and appends one, so a
		// 5-entry list stays at 5 after lowering the limit to 2.
		this.maxHistoryValues = maxHistoryValues;
	}
	
	/**
	 * Insert non-filtered Proximity values
	 * 
	 * @param beaconId the beaconId
	 * @param proximity raw accuracy value from a beacon
	 */
	public void addValue(String beaconId, Proximity proximity) {
		
		 if (datas.containsKey(beaconId) == false) {
			 datas.put(beaconId, new ArrayList<Integer>());
		 }
		 
		 // The history is FIFO: index 0 is the oldest value and is dropped first.
		 if (datas.get(beaconId).size() >= maxHistoryValues) {
			 datas.get(beaconId).remove(0);
		 }
		 
		 datas.get(beaconId).add(proximity.getValue());
	}
	
	/**
	 * Retrieves the expected Proximity value
	 * 
	 * @param beacon to operate on
	 * @return filtered accuracy proximity value
	 */
	public Proximity getProximity(SBBeacon beacon) {
		
		String beaconId = SBUtils.uniqueIDForBeacon(beacon);
		
		// Reading also creates an empty history, so allKeys includes beacons that were only
		// queried.
		if (datas.containsKey(beaconId) == false) {
			datas.put(beaconId, new ArrayList<Integer>());
		}
		
		float unknownProximityCount = 0;
		float farProximityCount = 0;
		float nearProximityCount = 0;
		float immediateProximityCount = 0;
		
		// The weight grows by 0.2 per value, so five values weigh 1.0, 1.2, 1.4, 1.6, 1.8. For
		// [NEAR, NEAR, FAR, FAR], NEAR scores 2.2 and FAR 3.0, so FAR wins.
		float coef = 1;
		
		SBLogger.d("VALUES FOR ("+beaconId+")" + String.valueOf(datas.get(beaconId)));
		
		for (Integer value : datas.get(beaconId))
		{
			Proximity valueProximity = Proximity.fromValue(value);
			
			switch (valueProximity) {
			case IMMEDIATE:
				immediateProximityCount += coef;
				break;
			case NEAR:
				nearProximityCount += coef;
				break;
			case FAR:
				farProximityCount += coef;
				break;
			default:
				unknownProximityCount += coef;
				break;
			}
			
			/* Make older, less important */
			coef += ((double)1 / (double)5);
		}
		
		float max = Math.max(Math.max(unknownProximityCount, farProximityCount), Math.max(nearProximityCount, immediateProximityCount));
		
		// An empty history gives UNKNOWN. Ties go to FAR, then NEAR, then IMMEDIATE, and UNKNOWN
		// wins only when strictly highest.
		return (max == 0) ? Proximity.UNKNOWN : (max == farProximityCount) ? Proximity.FAR : (max == nearProximityCount) ? Proximity.NEAR : (max == immediateProximityCount) ? Proximity.IMMEDIATE :
			Proximity.UNKNOWN;
	}
	
	public Set<String> allKeys() {
		// Returns the live key set of the history map.
		return datas.keySet();
	}
	
	public void clear() {
		datas.clear();
	}
	
	public void clearValuesForBeaconId(String beaconId) {
		if (datas.containsKey(beaconId)) {
			datas.remove(beaconId);
		}
	}
}
