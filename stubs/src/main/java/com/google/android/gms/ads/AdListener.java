// Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads), which no registry serves: the callbacks the app overrides, empty by default.
package com.google.android.gms.ads;

public abstract class AdListener {
	public void onAdFailedToLoad(int errorCode) {
	}

	public void onAdLoaded() {
	}
}
