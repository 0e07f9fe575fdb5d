// Stand-in for the Google Play services location API (com.google.android.gms.location), which no registry serves: the fused location provider.
package com.google.android.gms.location;

import android.location.Location;

import com.google.android.gms.common.api.GoogleApiClient;

public interface FusedLocationProviderApi {
	Location getLastLocation(GoogleApiClient client);
}
