/*
 * Called at the end of each scan window with non-empty entered, still-present or exited beacon
 * lists.
 */
package eu.pellavio.sdk.core;

import java.util.List;

public interface SBLocationManagerListener {
	
	void onEnteredBeacons(List<SBBeacon> beacons);
	
	/**
	 * Called only when the smoothed proximity differs from its value before this scan's reading.
	 */
	void onUpdatedProximity(SBBeacon beacon, SBBeacon.Proximity oldProximity, SBBeacon.Proximity newProximity);
	
	void onExitedBeacons(List<SBBeacon> beacons);
	
	void onDiscoveredBeacons(List<SBBeacon> beacons);
}
