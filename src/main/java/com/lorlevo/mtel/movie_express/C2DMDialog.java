/*
 * Shows a pushed message as a dialog and, once the user confirms, opens the screen the message
 * names. onCreate copies the notification id, text and action fields from the launching intent's
 * extras, and buildLayout then displays them. The OK handler clears the notification, logs the
 * open, and turns action, value and target into a view intent. Cancel only clears the
 * notification. The extra keys are the same constants the push receiver fills in.
 */
package com.lorlevo.mtel.movie_express;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;

import java.util.HashMap;
import java.util.Map;

public class C2DMDialog extends _AbstractActivity {
	public final static String EXTRA_NOTIFI = "NOTFID";
	public final static String EXTRA_TITLE = "TITLE";
	public final static String EXTRA_DESCRIPTION = "DESCRIPTION";
	public final static String EXTRA_ACTION = "ACTION";
	public final static String EXTRA_ACTIONVALUE = "ACTIONVALUE";
	public final static String EXTRA_ACTIONTARGET = "ACTIONTARGET";
	public final static String EXTRA_MSGID = "MSGID";
	public final static String ACTION_OPENWEB = "OPENWEB";
	public final static String ACTION_OPENAPPLICATION = "OPENAPP";

	public final static String EXTRA_ACTION_WEB = "WEB";
	public final static String EXTRA_ACTION_MOVIE = "MOV";
	public final static String EXTRA_ACTION_REDEEM = "REM";

	/**
	 * Screen opened when the action is none of the three routed codes, or when WEB arrives without
	 * a URL.
	 */
	public final static Class DEFAULT_ACTIVITY = Cover.class;

	/**
	 * -1 means there is no notification to cancel; discardNotification acts only on ids of 0 or
	 * more.
	 */
	private int intNotfId = -1;
	private String strTitle = null;
	private String strDescription = "";
	/**
	 * Defaults to OPENAPP, which matches none of the routed codes, so a message without an action
	 * opens DEFAULT_ACTIVITY.
	 */
	private String strAction = ACTION_OPENAPPLICATION;
	private String strActionValue = null;
	private String strActionTarget = null;
	private String strMsgId = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle extras = getIntent().getExtras();

		if (extras != null) {
			intNotfId = extras.getInt(EXTRA_NOTIFI, -1);
			// Each extra replaces its default only when present, so a missing key leaves the
			// field's initial value in place.
			if (extras.getString(EXTRA_TITLE) != null) {
				strTitle = extras.getString(EXTRA_TITLE);
			}
			if (extras.getString(EXTRA_DESCRIPTION) != null) {
				strDescription = extras.getString(EXTRA_DESCRIPTION);
			}
			if (extras.getString(EXTRA_ACTION) != null) {
				strAction = extras.getString(EXTRA_ACTION);
			}
			if (extras.getString(EXTRA_ACTIONVALUE) != null) {
				strActionValue = extras.getString(EXTRA_ACTIONVALUE);
			}
			if (extras.getString(EXTRA_ACTIONTARGET) != null) {
				strActionTarget = extras.getString(EXTRA_ACTIONTARGET);
			}
			if (extras.getString(EXTRA_MSGID) != null) {
				strMsgId = extras.getString(EXTRA_MSGID);
			}
		}

		// A push without a title shows the application name instead.
		if (strTitle == null) {
			strTitle = getResources().getString(R.string.app_name);
		}

		buildLayout();
	}

	private void buildLayout() {
		setContentView(R.layout.dialog_c2dm);
		setTitle(strTitle);

		TextView txtTitle = (TextView) findViewById(R.id.txtTitle);
		txtTitle.setText(strTitle);

		TextView txtMessage = (TextView) findViewById(R.id.txtMessage);
		txtMessage.setText(strDescription);

		Button btnOk = (Button) findViewById(R.id.btnOk);
		btnOk.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				discardNotification();
				Intent intent;

				if (strMsgId != null) {
					rat.getLogTool().logItem("pushmsg", strMsgId);
				}

				Map<String, String> parameters = new HashMap<String, String>();
				// Flurry receives the raw action code, for example MOV, as its Target parameter.
				parameters.put("Target",
						(strAction != null) ? strAction : ACTION_OPENAPPLICATION);
				FlurryAgent.logEvent("Action - Open Push", parameters);

				if (strAction != null) {
					if (strAction.equals(EXTRA_ACTION_MOVIE)) {
						// Open the movie detail page
						// uri format: movieexpress://movie/{movie_id}[/{target}]
						String strUri = "movieexpress://movie/"
								+ strActionValue
								+ ((strActionTarget != null && !strActionTarget
										.equals("")) ? ("/" + strActionTarget)
										: "");
						Uri activityUri = Uri.parse(strUri);
						intent = new Intent(Intent.ACTION_VIEW, activityUri);
					} else if (strAction.equals(EXTRA_ACTION_WEB)
							&& strActionValue != null) {
						// if target is “B” open in in-app webView
						// (movieexpress://browse, url passed as extra).
						// Otherwise open in default web browser.
						if (strActionTarget != null
								&& strActionTarget.equals("B")) {
							// The value is URL-encoded so a full address fits into the URI path;
							// the raw address also travels as the URL extra.
							String strUri = "movieexpress://browse/" + java.net.URLEncoder.encode(strActionValue);
							Uri activityUri = Uri.parse(strUri);
							intent = new Intent(Intent.ACTION_VIEW, activityUri);
							intent.putExtra("URL", strActionValue);
						} else {
							// Any target other than B, including none, hands the address to
							// whatever app handles it.
							Uri activityUri = Uri.parse(strActionValue);
							intent = new Intent(Intent.ACTION_VIEW, activityUri);
						}
					} else if (strAction.equals(EXTRA_ACTION_REDEEM)) {
						// Open redeem page.
						// (movieexpress://redeem/{code})
						String strUri = "movieexpress://redeem/"
								+ strActionValue;
						Uri activityUri = Uri.parse(strUri);
						intent = new Intent(Intent.ACTION_VIEW, activityUri);
					} else {
						// normal open app
						intent = new Intent(C2DMDialog.this._self, DEFAULT_ACTIVITY);
					}
				} else {
					// normal open app
					intent = new Intent(C2DMDialog.this._self, DEFAULT_ACTIVITY);
				}
				if (intent != null) {
					// Tags every routed launch with From=push.
					intent.putExtra("From", "push");
					startActivity(intent);
				}
				// The dialog closes after routing, whichever path was taken.
				finish();
			}
		});

		View btnCancel = findViewById(R.id.btnCancel);
		btnCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				discardNotification();
				finish();
			}
		});
	}

	/**
	 * Cancels the status-bar entry this dialog was opened from, using the id the receiver put in
	 * the NOTFID extra.
	 */
	private void discardNotification() {
		if (intNotfId >= 0) {
			String ns = Context.NOTIFICATION_SERVICE;
			NotificationManager mNM = (NotificationManager) getSystemService(ns);
			mNM.cancel(intNotfId);
		}
	}
}
