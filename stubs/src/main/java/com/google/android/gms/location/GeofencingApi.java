// Stand-in for the Google Play services location API (com.google.android.gms.location), which no registry serves: adding and removing geofences.
package com.google.android.gms.location;

import android.app.PendingIntent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.util.List;

public interface GeofencingApi {
	PendingResult<Status> addGeofences(GoogleApiClient client, GeofencingRequest request, PendingIntent pendingIntent);

	PendingResult<Status> removeGeofences(GoogleApiClient client, PendingIntent pendingIntent);

	PendingResult<Status> removeGeofences(GoogleApiClient client, List<String> geofenceRequestIds);
}
