// Stand-in for Google Play services common (com.google.android.gms.common), which no registry serves: the outcome of a connection attempt, with an optional resolution to start.
package com.google.android.gms.common;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.IntentSender;

public final class ConnectionResult {
	public static final int SUCCESS = 0;

	private final int intStatusCode;
	private final PendingIntent piResolution;

	public ConnectionResult(int intStatusCode, PendingIntent piResolution) {
		this.intStatusCode = intStatusCode;
		this.piResolution = piResolution;
	}

	public boolean hasResolution() {
		return intStatusCode != SUCCESS && piResolution != null;
	}

	public void startResolutionForResult(Activity activity, int intRequestCode) throws IntentSender.SendIntentException {
		if (hasResolution()) {
			activity.startIntentSenderForResult(piResolution.getIntentSender(), intRequestCode, null, 0, 0, 0);
		}
	}
}
