// Stand-in for the Google Play services advertising id client (com.google.android.gms.ads.identifier), which no registry serves: a stable id kept in the app's own SharedPreferences, ad tracking not limited.
package com.google.android.gms.ads.identifier;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;
import java.util.UUID;

public class AdvertisingIdClient {
	private static final String PREF_NAME = "adid";
	private static final String KEY_ID = "id";

	public static Info getAdvertisingIdInfo(Context ctx) throws IOException, GooglePlayServicesNotAvailableException, GooglePlayServicesRepairableException {
		SharedPreferences pref = ctx.getApplicationContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		synchronized (AdvertisingIdClient.class) {
			String strId = pref.getString(KEY_ID, null);
			if (strId == null) {
				strId = UUID.randomUUID().toString();
				pref.edit().putString(KEY_ID, strId).commit();
			}
			return new Info(strId, false);
		}
	}

	public static final class Info {
		private final String strId;
		private final boolean bnLimitAdTracking;

		public Info(String strId, boolean bnLimitAdTracking) {
			this.strId = strId;
			this.bnLimitAdTracking = bnLimitAdTracking;
		}

		public String getId() {
			return strId;
		}

		public boolean isLimitAdTrackingEnabled() {
			return bnLimitAdTracking;
		}
	}
}
