// Stand-in for the Google C2DM client library (com.google.android.c2dm), which no registry serves: hands the app a locally made registration id instead of asking Google's servers.
package com.google.android.c2dm;

import android.content.Context;
import android.content.Intent;

import java.util.UUID;

public final class C2DMessaging {
	static final String ACTION_REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
	static final String EXTRA_REGISTRATION_ID = "registration_id";

	private C2DMessaging() {
	}

	public static void register(Context ctx, String strSenderId) {
		Intent intent = new Intent(ACTION_REGISTRATION);
		intent.setPackage(ctx.getPackageName());
		intent.putExtra(EXTRA_REGISTRATION_ID, UUID.randomUUID().toString());
		ctx.startService(intent);
	}
}
