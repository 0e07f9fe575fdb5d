// Stand-in for the Google Maps API v1 add-on (com.google.android.maps), which no registry serves; a latitude/longitude pair in microdegrees.
package com.google.android.maps;

public class GeoPoint {
	private final int intLatitudeE6, intLongitudeE6;

	public GeoPoint(int intLatitudeE6, int intLongitudeE6) {
		this.intLatitudeE6 = intLatitudeE6;
		this.intLongitudeE6 = intLongitudeE6;
	}

	public int getLatitudeE6() {
		return intLatitudeE6;
	}

	public int getLongitudeE6() {
		return intLongitudeE6;
	}
}
