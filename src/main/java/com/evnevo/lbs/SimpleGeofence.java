package com.evnevo.lbs;

import com.google.android.gms.location.Geofence;

/**
 * One circular geofence: its id, centre, radius, lifetime and transitions
 */
public class SimpleGeofence {
	private final String strId;
	private final double dblLatitude;
	private final double dblLongitude;
	private final float fltRadius;
	private final long lngExpirationDuration;
	private final int intTransitionType;

	/**
	 * @param geofenceId id of the geofence (the listen id)
	 * @param latitude latitude of the centre
	 * @param longitude longitude of the centre
	 * @param radius radius in meters
	 * @param expiration lifetime in milliseconds
	 * @param transition Geofence.GEOFENCE_TRANSITION_* flags
	 */
	public SimpleGeofence(String geofenceId, double latitude, double longitude, float radius, long expiration, int transition) {
		this.strId = geofenceId;
		this.dblLatitude = latitude;
		this.dblLongitude = longitude;
		this.fltRadius = radius;
		this.lngExpirationDuration = expiration;
		this.intTransitionType = transition;
	}

	public String getId() {
		return strId;
	}

	public double getLatitude() {
		return dblLatitude;
	}

	public double getLongitude() {
		return dblLongitude;
	}

	public float getRadius() {
		return fltRadius;
	}

	public long getExpirationDuration() {
		return lngExpirationDuration;
	}

	public int getTransitionType() {
		return intTransitionType;
	}

	/**
	 * @return the Location Services geofence of this object
	 */
	public Geofence toGeofence() {
		return new Geofence.Builder()
				.setRequestId(strId)
				.setTransitionTypes(intTransitionType)
				.setCircularRegion(dblLatitude, dblLongitude, fltRadius)
				.setExpirationDuration(lngExpirationDuration)
				.build();
	}
}
