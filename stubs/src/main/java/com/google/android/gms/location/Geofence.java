// Stand-in for the Google Play services location API (com.google.android.gms.location), which no registry serves: a circular geofence known by its request id.
package com.google.android.gms.location;

public interface Geofence {
	int GEOFENCE_TRANSITION_ENTER = 1;
	int GEOFENCE_TRANSITION_EXIT = 2;

	String getRequestId();

	final class Builder {
		private String strRequestId;
		private double dblLatitude;
		private double dblLongitude;
		private float fltRadius;
		private long lngExpirationDuration;
		private int intTransitionTypes;

		public Builder setRequestId(String strRequestId) {
			this.strRequestId = strRequestId;
			return this;
		}

		public Builder setCircularRegion(double dblLatitude, double dblLongitude, float fltRadius) {
			this.dblLatitude = dblLatitude;
			this.dblLongitude = dblLongitude;
			this.fltRadius = fltRadius;
			return this;
		}

		public Builder setExpirationDuration(long lngDurationMillis) {
			this.lngExpirationDuration = lngDurationMillis;
			return this;
		}

		public Builder setTransitionTypes(int intTransitionTypes) {
			this.intTransitionTypes = intTransitionTypes;
			return this;
		}

		public Geofence build() {
			return new GeofenceMonitor.Fence(strRequestId, dblLatitude, dblLongitude, fltRadius, lngExpirationDuration, intTransitionTypes);
		}
	}
}
