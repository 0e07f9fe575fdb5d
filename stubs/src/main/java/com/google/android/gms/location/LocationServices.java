// Stand-in for the Google Play services location API (com.google.android.gms.location), which no registry serves: geofences added and removed answer success at once, and GeofenceMonitor watches them; the last location is the newest last-known fix of the platform LocationManager.
package com.google.android.gms.location;

import android.app.PendingIntent;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.util.List;

public class LocationServices {
	public static final Api<Void> API = new Api<Void>("LocationServices.API");

	public static final GeofencingApi GeofencingApi = new GeofencingApi() {
		@Override
		public PendingResult<Status> addGeofences(GoogleApiClient client, GeofencingRequest request, PendingIntent pendingIntent) {
			GeofenceMonitor.INSTANCE.add(client.getContext(), request.getGeofences(), pendingIntent);
			return new PendingResult<Status>(Status.RESULT_SUCCESS);
		}

		@Override
		public PendingResult<Status> removeGeofences(GoogleApiClient client, PendingIntent pendingIntent) {
			GeofenceMonitor.INSTANCE.remove(null, pendingIntent);
			return new PendingResult<Status>(Status.RESULT_SUCCESS);
		}

		@Override
		public PendingResult<Status> removeGeofences(GoogleApiClient client, List<String> geofenceRequestIds) {
			GeofenceMonitor.INSTANCE.remove(geofenceRequestIds, null);
			return new PendingResult<Status>(Status.RESULT_SUCCESS);
		}
	};

	public static final FusedLocationProviderApi FusedLocationApi = new FusedLocationProviderApi() {
		@Override
		public Location getLastLocation(GoogleApiClient client) {
			Context context = client != null ? client.getContext() : null;
			if (context == null) {
				return null;
			}
			LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
			if (lm == null) {
				return null;
			}
			Location locBest = null;
			try {
				for (String strProvider : lm.getProviders(true)) {
					Location loc = lm.getLastKnownLocation(strProvider);
					if (loc != null && (locBest == null || loc.getTime() > locBest.getTime())) {
						locBest = loc;
					}
				}
			} catch (SecurityException e) {
				// no location permission: no fix
				return null;
			}
			return locBest;
		}
	};

	private LocationServices() {
	}
}
