// Stand-in for the Google Maps API v1 add-on (com.google.android.maps), which no registry serves; the Activity base of a map screen, with no map service behind it.
package com.google.android.maps;

import android.app.Activity;

public abstract class MapActivity extends Activity {

	// whether the screen shows a route (Maps terms of use)
	protected abstract boolean isRouteDisplayed();
}
