package com.evnevo.AndroidApp;

import android.content.Context;
import android.provider.Settings;

/** The smallest concrete ResourceTaker, as the app's own one would be */
public class TestResourceTaker extends _AbstractResourceTaker {
	protected TestResourceTaker(Context ctx) {
		super(ctx);
	}

	/** A device always has an ANDROID_ID; the host is given one before the ResourceTaker reads it */
	public static TestResourceTaker create(Context ctx) {
		Settings.Secure.putString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID, "0123456789abcdef");
		return new TestResourceTaker(ctx);
	}

	@Override
	public String getApplicationName() {
		return "Movie Express";
	}

	@Override
	public String getApplicationVersion() {
		return "1.0";
	}

	@Override
	public String[] getSupportedLanguage() {
		return new String[] { LANG_EN_US, LANG_ZH_TW, LANG_ZH_CN };
	}

	@Override
	public String getDefaultLanguage() {
		return LANG_ZH_TW;
	}
}
