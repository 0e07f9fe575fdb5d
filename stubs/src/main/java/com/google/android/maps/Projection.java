// Stand-in for the Google Maps API v1 add-on (com.google.android.maps), which no registry serves; map point to screen pixel and back, for the MapView's centre and zoom.
package com.google.android.maps;

import android.graphics.Point;

public interface Projection {
	// out may be null
	public Point toPixels(GeoPoint in, Point out);

	public GeoPoint fromPixels(int x, int y);
}
