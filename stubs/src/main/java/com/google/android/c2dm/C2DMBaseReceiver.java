// Stand-in for the Google C2DM client library (com.google.android.c2dm), which no registry serves: turns REGISTRATION and RECEIVE intents into the receiver's callbacks.
package com.google.android.c2dm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.io.IOException;

public abstract class C2DMBaseReceiver extends IntentService {
	static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";

	public C2DMBaseReceiver(String strSenderId) {
		super(strSenderId);
	}

	protected abstract void onMessage(Context context, Intent intent);

	public abstract void onError(Context context, String errorId);

	public void onRegistered(Context context, String registrationId) throws IOException {
	}

	public void onUnregistered(Context context) {
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent == null) return;
		Context ctx = getApplicationContext();
		String strAction = intent.getAction();
		if (C2DMessaging.ACTION_REGISTRATION.equals(strAction)) {
			String strRegId = intent.getStringExtra(C2DMessaging.EXTRA_REGISTRATION_ID);
			String strError = intent.getStringExtra("error");
			if (intent.getStringExtra("unregistered") != null) {
				onUnregistered(ctx);
			} else if (strError != null) {
				onError(ctx, strError);
			} else if (strRegId != null) {
				try {
					onRegistered(ctx, strRegId);
				} catch (IOException e) {
					Log.e(getClass().getName(), "onRegistered failed", e);
				}
			}
		} else if (ACTION_RECEIVE.equals(strAction)) {
			onMessage(ctx, intent);
		}
	}
}
