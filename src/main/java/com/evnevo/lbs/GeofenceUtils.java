package com.evnevo.lbs;

/**
 * Request types of the geofence add / remove flow
 */
public final class GeofenceUtils {

	// Kind of the current request
	public enum REQUEST_TYPE {
		ADD, REMOVE
	}

	// How the geofences to remove are named
	public enum REMOVE_TYPE {
		INTENT, LIST
	}

	private GeofenceUtils() {
	}
}
