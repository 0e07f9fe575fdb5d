package com.evnevo.lbs;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the registered geofences in SharedPreferences, so the transition
 * service can find the centre of each fence by its id
 */
public class SimpleGeofenceStore {
	private static final String SHARED_PREFERENCES = "com.evnevo.lbs.SHARED_PREFERENCES";
	private static final String KEY_PREFIX = "com.evnevo.lbs.KEY";
	private static final String KEY_LATITUDE = "LATITUDE";
	private static final String KEY_LONGITUDE = "LONGITUDE";
	private static final String KEY_RADIUS = "RADIUS";
	private static final String KEY_EXPIRATION_DURATION = "EXPIRATION_DURATION";
	private static final String KEY_TRANSITION_TYPE = "TRANSITION_TYPE";

	private final SharedPreferences mPrefs;

	public SimpleGeofenceStore(Context context) {
		mPrefs = context.getSharedPreferences(SHARED_PREFERENCES, Context.MODE_PRIVATE);
	}

	/**
	 * @return the stored geofence, or null when the id is unknown
	 */
	public SimpleGeofence getGeofence(String id) {
		String strLat = getGeofenceFieldKey(id, KEY_LATITUDE);
		String strLng = getGeofenceFieldKey(id, KEY_LONGITUDE);
		String strRadius = getGeofenceFieldKey(id, KEY_RADIUS);
		String strExpiration = getGeofenceFieldKey(id, KEY_EXPIRATION_DURATION);
		String strTransition = getGeofenceFieldKey(id, KEY_TRANSITION_TYPE);
		if (!mPrefs.contains(strLat) || !mPrefs.contains(strLng) || !mPrefs.contains(strRadius)
				|| !mPrefs.contains(strExpiration) || !mPrefs.contains(strTransition)) {
			return null;
		}
		// doubles are kept as their raw long bits, so nothing is lost
		return new SimpleGeofence(id,
				Double.longBitsToDouble(mPrefs.getLong(strLat, 0L)),
				Double.longBitsToDouble(mPrefs.getLong(strLng, 0L)),
				mPrefs.getFloat(strRadius, 0f),
				mPrefs.getLong(strExpiration, 0L),
				mPrefs.getInt(strTransition, 0));
	}

	public void saveGeofence(String id, SimpleGeofence geofence) {
		SharedPreferences.Editor editor = mPrefs.edit();
		editor.putLong(getGeofenceFieldKey(id, KEY_LATITUDE), Double.doubleToRawLongBits(geofence.getLatitude()));
		editor.putLong(getGeofenceFieldKey(id, KEY_LONGITUDE), Double.doubleToRawLongBits(geofence.getLongitude()));
		editor.putFloat(getGeofenceFieldKey(id, KEY_RADIUS), geofence.getRadius());
		editor.putLong(getGeofenceFieldKey(id, KEY_EXPIRATION_DURATION), geofence.getExpirationDuration());
		editor.putInt(getGeofenceFieldKey(id, KEY_TRANSITION_TYPE), geofence.getTransitionType());
		editor.apply();
	}

	private String getGeofenceFieldKey(String id, String fieldName) {
		return KEY_PREFIX + "_" + id + "_" + fieldName;
	}
}
