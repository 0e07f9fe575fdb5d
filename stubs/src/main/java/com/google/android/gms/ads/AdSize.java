// Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads), which no registry serves: only the banner size the app asks for.
package com.google.android.gms.ads;

public final class AdSize {
	public static final AdSize SMART_BANNER = new AdSize();

	private AdSize() {
	}
}
