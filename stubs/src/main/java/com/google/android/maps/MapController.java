// Stand-in for the Google Maps API v1 add-on (com.google.android.maps), which no registry serves; moves the centre and zoom of its MapView (no animation).
package com.google.android.maps;

public class MapController {
	private final MapView mapView;

	MapController(MapView mapView) {
		this.mapView = mapView;
	}

	public void animateTo(GeoPoint point) {
		mapView.setCenter(point);
	}

	public int setZoom(int intZoomLevel) {
		return mapView.setZoom(intZoomLevel);
	}
}
