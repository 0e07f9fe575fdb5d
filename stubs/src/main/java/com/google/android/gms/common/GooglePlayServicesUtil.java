// Stand-in for Google Play services common (com.google.android.gms.common), which no registry serves: Play services count as always present, so there is never an error to show.
package com.google.android.gms.common;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;

public final class GooglePlayServicesUtil {
	private GooglePlayServicesUtil() {
	}

	public static int isGooglePlayServicesAvailable(Context context) {
		return ConnectionResult.SUCCESS;
	}

	// no repair flow in the stand-in: null, as the real one returns for SUCCESS
	public static Dialog getErrorDialog(int intErrorCode, Activity activity, int intRequestCode) {
		return null;
	}
}
