// Stand-in for the Google Maps API v1 add-on (com.google.android.maps), which no registry serves; one marked point of an ItemizedOverlay.
package com.google.android.maps;

public class OverlayItem {
	protected final GeoPoint mPoint;
	protected final String mTitle, mSnippet;

	public OverlayItem(GeoPoint point, String strTitle, String strSnippet) {
		mPoint = point;
		mTitle = strTitle;
		mSnippet = strSnippet;
	}

	public GeoPoint getPoint() {
		return mPoint;
	}
}
