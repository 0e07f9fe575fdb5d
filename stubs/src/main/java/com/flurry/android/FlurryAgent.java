// Stand-in for the Flurry analytics SDK (com.flurry.android), which no registry serves: records nothing outside the app.
package com.flurry.android;

import android.util.Log;

import java.util.Map;

public final class FlurryAgent {
	private static final String TAG = "FlurryAgent";

	private FlurryAgent() {
	}

	public static void logEvent(String strEventId) {
		Log.d(TAG, "event: " + strEventId);
	}

	public static void logEvent(String strEventId, Map<String, String> mpParams) {
		Log.d(TAG, "event: " + strEventId + " " + mpParams);
	}
}
