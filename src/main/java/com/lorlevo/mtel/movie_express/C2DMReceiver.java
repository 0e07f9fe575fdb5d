/*
 * Turns incoming push messages into status-bar notifications that open C2DMDialog when tapped.
 * onMessage reads the title, the text and a payload string. It parses the payload with text2Map
 * into action, value, target, message id and a sound flag, and passes them to showNotification,
 * which posts the notification through a Handler. The static helpers trim strings and split
 * key=value;key=value text into a map.
 */
package com.lorlevo.mtel.movie_express;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.evnevo.AndroidApp._AbstractC2DMReceiver;
import com.evnevo.AndroidApp._AbstractResourceTaker;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class C2DMReceiver extends _AbstractC2DMReceiver {
	public static final String EXTRA_NOTIFI = "NOTFID";

	/**
	 * Created along with the receiver, so notification work runs on the thread that built it; that
	 * thread must have a Looper.
	 */
	protected Handler _Handler = new Handler();
	/**
	 * Static, so the count continues across instances. Each notification uses the current value as
	 * both its id and its PendingIntent request code, and then the value goes up by one: 0, 1, 2.
	 */
	private static int notiId = 0;

	public C2DMReceiver() {
		super("push-sender@example.com",
				"http://api.example/java/MovieWidgetAPI/iphoneapi.api?type=regnotification&",
                "YOUR_APP_KEY"
                );	
	}



	@Override
	public _AbstractResourceTaker getResourceTaker(Context context) {
		return ResourceTaker.getInstance(context);
	}

	@Override
	protected void onMessage(Context ctx, Intent intent) {
		if (ResourceTaker.ISDEBUG)
			Log.d(getClass().getName(), "Message arrived.");

		Bundle extras = intent.getExtras();
		if (extras != null) {			
			if (ResourceTaker.ISDEBUG) {
				Set<String> keys = extras.keySet();
				Iterator<String> itKey = keys.iterator();
				while (itKey.hasNext()) {
					Log.d(getClass().getName(), "Message Key: "
							+ itKey.next());
				}
				Log.d(getClass().getName(),
						"Message value(ttl): " + extras.getString("ttl"));
				Log.d(getClass().getName(),
						"Message value(msg): " + extras.getString("msg"));
				Log.d(getClass().getName(),
						"Message value(pageload): "
								+ extras.getString("pageload"));
			}

			String strTitle = extras.getString("ttl");
			String strMsg = extras.getString("msg");
			String strPayload = extras.getString("pageload");
			String strMsgId = null;
			String strAction = null;
			String strId = null;
			String strTarget = null;
			Boolean bnSound = false;

			if (strTitle == null) {
				strTitle = getResources().getString(R.string.app_name);
			}

			if (strPayload != null) {
				// For example, msg=42;action=MOV;id=7;target=info gives action MOV, value 7,
				// target info and message id 42.
				Map mpPayload = text2Map(strPayload, "=", ";");
				strMsgId = (String) mpPayload.get("msg");
				strAction = (String) mpPayload.get("action");
				strId = (String) mpPayload.get("id");
				strTarget = (String) mpPayload.get("target");

				// For WEB the value comes from the url key and the target from mode or Mode. If
				// neither is present, the target is cleared even when a target key was sent.
				if (strAction != null && strAction.equals("WEB")) {
					strId = (String) mpPayload.get("url");
					if (mpPayload.get("mode") != null) {
						strTarget = (String) mpPayload.get("mode");
					} else if (mpPayload.get("Mode") != null) {
						strTarget = (String) mpPayload.get("Mode");
					} else {
						strTarget = null;
					}
				}
				// Sound plays only when a sound key is present with a non-blank value.
				if (stringRepure((String) mpPayload.get("sound")) != null) {
					bnSound = true;
				}
			}
			showNotification(ctx, strTitle, strMsg, bnSound, strAction, strId,
					strTarget, strMsgId);
		}
	}

	@Override
	public void onError(Context ctx, String errorId) {
		if (ResourceTaker.ISDEBUG)
			Log.e(getClass().getName(), "Error occured!!!");
	}

	private void showNotification(final Context ctx, final String title,
			final String msg, final Boolean bnSound, final String strAction,
			final String strActionValue, final String strTarget,
			final String strMsgId) {
		_Handler.post(new Runnable() {

			@Override
			public void run() {
				String ns = Context.NOTIFICATION_SERVICE;
				NotificationManager mNM = (NotificationManager) getSystemService(ns);

				Notification notification = new Notification(
						R.drawable.ic_launcher, title,
						System.currentTimeMillis());
				Intent intent = new Intent(ctx, C2DMDialog.class);
				// The dialog gets this id back so it can cancel this notification once answered.
				intent.putExtra(EXTRA_NOTIFI, notiId);
				intent.putExtra(C2DMDialog.EXTRA_TITLE, title);
				intent.putExtra(C2DMDialog.EXTRA_DESCRIPTION, msg);
				if (strAction != null) {
					intent.putExtra(C2DMDialog.EXTRA_ACTION, strAction);
				}
				if (strActionValue != null) {
					intent.putExtra(C2DMDialog.EXTRA_ACTIONVALUE, strActionValue);
				}
				if (strTarget != null) {
					intent.putExtra(C2DMDialog.EXTRA_ACTIONTARGET, strTarget);
				}
				if (strMsgId != null) {
					intent.putExtra(C2DMDialog.EXTRA_MSGID, strMsgId);
				}

				// distinct request code per notification so extras are not shared
				PendingIntent contentIntent = PendingIntent.getActivity(ctx, notiId,
						intent, PendingIntent.FLAG_UPDATE_CURRENT);
				notification.setLatestEventInfo(ctx, title, msg, contentIntent);
				if (bnSound) {
					notification.defaults |= Notification.DEFAULT_SOUND;
				}
				// Posting with an id already in use replaces that notification, so the counter
				// moves on after each one.
				mNM.notify(notiId, notification);
				notiId++;
			}
		});
	}

	// cleaner
	public static String stringRepure(String inpStr) {
		// Returns the trimmed input, or null when the input is null (the exception is swallowed)
		// or blank after trimming. For example, "  " gives null and " a " gives "a".
		String result = null;
		try {
			String strClean = stringClean(inpStr);
			if (strClean.equals("") && !strClean.equalsIgnoreCase("null")) {
				return result;
			} else {
				return strClean;
			}
		} catch (Exception ex) {
		}
		return result;
	}

	public static String stringRefill(String inpStr) {
		// Returns "" for null or empty input, because result is already "" when the null input
		// throws; any other input comes back trimmed.
		String result = null;
		try {
			result = "";
			if (!inpStr.equals("") || inpStr.equalsIgnoreCase("null")) {
				result = stringClean(inpStr);
			}
		} catch (Exception ex) {
		}
		return result;
	}

	public static String stringClean(String inpStr) {
		String result = inpStr.trim();
		return result;
	}

	// text convert
	public static Map text2Map(String text, String equalDelim, String breakDelim) {
		// Delimiters are regular expressions passed to String.split, and null ones fall back to =
		// and ;.
		if (text == null) {
			return new HashMap();
		} else if (text.equals("")) {
			return new HashMap();
		} else {
			// default delimiters
			if (breakDelim == null) {
				breakDelim = ";";
			}
			if (equalDelim == null) {
				equalDelim = "=";
			}
			Map map = new HashMap();
			String arrayText[] = text.split(breakDelim);
			for (int j = 0; j < arrayText.length; j++) {
				String arrayStr[] = arrayText[j].split(equalDelim);
				// Splitting drops trailing empty pieces, so "key=" yields one piece and, like any
				// entry without the separator, is stored under defaultN.
				if (arrayStr.length == 2) {
					String key = stringRefill(arrayStr[0]);
					String content = stringRefill(arrayStr[1]);
					map.put(key, content);
				} else if (arrayStr.length > 2) {
					String key = stringRefill(arrayStr[0]);
					String content = arrayStr[1];
					for (int i = 2; i < arrayStr.length; i++) {
						content = content + equalDelim + arrayStr[i];
					}
					content = stringRefill(content);
					map.put(key, content);
				} else {
					// set default
					map.put("default" + j, arrayText[j]);
				}
			}
			return map;
		}
	}

}
