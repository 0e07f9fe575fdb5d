// Stand-in for the Google Play services location API (com.google.android.gms.location), which no registry serves: reads a geofence transition from the Intent GeofenceMonitor sends, with the extras named below.
package com.google.android.gms.location;

import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

public class GeofencingEvent {
	// int: Geofence.GEOFENCE_TRANSITION_* (the real extra name)
	public static final String EXTRA_TRANSITION = "com.google.android.location.intent.extra.transition";
	// ArrayList<String>: request ids of the triggering geofences (the stand-in's own extra)
	public static final String EXTRA_GEOFENCE_IDS = "com.google.android.location.intent.extra.geofence_ids";
	// int: error code, absent or -1 when there is none (the real extra name)
	public static final String EXTRA_ERROR_CODE = "gms_error_code";

	private final int intErrorCode;
	private final int intTransition;
	private final List<Geofence> lsTriggeringGeofences;

	private GeofencingEvent(int intErrorCode, int intTransition, List<Geofence> lsTriggeringGeofences) {
		this.intErrorCode = intErrorCode;
		this.intTransition = intTransition;
		this.lsTriggeringGeofences = lsTriggeringGeofences;
	}

	public static GeofencingEvent fromIntent(Intent intent) {
		if (intent == null) {
			return null;
		}
		List<Geofence> lsGeofences = new ArrayList<Geofence>();
		ArrayList<String> lsIds = intent.getStringArrayListExtra(EXTRA_GEOFENCE_IDS);
		if (lsIds != null) {
			for (String strId : lsIds) {
				lsGeofences.add(new Geofence.Builder().setRequestId(strId).build());
			}
		}
		return new GeofencingEvent(intent.getIntExtra(EXTRA_ERROR_CODE, -1),
				intent.getIntExtra(EXTRA_TRANSITION, -1), lsGeofences);
	}

	public boolean hasError() {
		return intErrorCode != -1;
	}

	public int getErrorCode() {
		return intErrorCode;
	}

	public int getGeofenceTransition() {
		return intTransition;
	}

	// never null; empty when the intent names no geofence
	public List<Geofence> getTriggeringGeofences() {
		return lsTriggeringGeofences;
	}
}
