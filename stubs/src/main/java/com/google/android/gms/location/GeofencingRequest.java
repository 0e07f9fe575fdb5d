// Stand-in for the Google Play services location API (com.google.android.gms.location), which no registry serves: the list of geofences of one add request.
package com.google.android.gms.location;

import java.util.ArrayList;
import java.util.List;

public class GeofencingRequest {
	private final List<Geofence> lsGeofences;

	private GeofencingRequest(List<Geofence> lsGeofences) {
		this.lsGeofences = lsGeofences;
	}

	// for the stand-in's LocationServices
	List<Geofence> getGeofences() {
		return lsGeofences;
	}

	public static final class Builder {
		private final List<Geofence> lsGeofences = new ArrayList<Geofence>();

		public Builder addGeofences(List<Geofence> geofences) {
			if (geofences != null) {
				lsGeofences.addAll(geofences);
			}
			return this;
		}

		public GeofencingRequest build() {
			return new GeofencingRequest(new ArrayList<Geofence>(lsGeofences));
		}
	}
}
