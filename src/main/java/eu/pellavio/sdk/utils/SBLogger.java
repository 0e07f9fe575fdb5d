package eu.pellavio.sdk.utils;

import android.util.Log;

/**
 * Log wrapper of the PellaVio library
 */
public final class SBLogger {

	private static final String TAG = "PellaVio";

	// debug lines run on every scan cycle: off unless asked for
	public static boolean isDebug = false;

	private SBLogger() {
	}

	public static void d(String message) {

		if (isDebug) {
			Log.d(TAG, String.valueOf(message));
		}
	}

	public static void w(String message) {

		Log.w(TAG, String.valueOf(message));
	}

	public static void e(String message) {

		Log.e(TAG, String.valueOf(message));
	}
}
