/*
 * Shows a points message passed in by the intent and, when its button is tapped, claims the points
 * through the passport service. If the passport login or the session is not valid, it opens a
 * login activity first and claims the points when that activity returns. initData copies the
 * extras into fields that the later callbacks reuse: the reference id is sent to the service, the
 * point amount fills the success text, and both URLs are forwarded. Success and server error code
 * 1503 go to SonyRedeemPointResultActivity. Other failures show an error dialog whose cancel
 * returns to the game page, as the back key does.
 */
package com.lorlevo.mtel.movie_express;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.lorlevo.mtel.movie_express.taker.WifiAuthRequestedException;
import com.lorlevo.mtel.movie_express.util.ScreenOrientation;
import com.evnevo.AndroidApp.BasicCallBack;
import com.evnevo.AndroidApp.MtelPassport.MPassportException;
import com.evnevo.AndroidApp._AbstractResourceTaker;

import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.HttpHostConnectException;

public class SonyRedeemPointActivity extends _AbstractActivity {

	/**
	 * Request code that links the login activity's result to onActivityResult; its value only
	 * matters in that the launch and the check both use this constant.
	 */
	private static final int REQUEST_FB_LOGIN = 5566;
	
	TextView tvMsg;
	Button btnRedeem;
	/**
	 * Filled from intent extras in initData; strPoint replaces the ===POINT=== placeholder in the
	 * success text, strMePointReferenceID identifies the claim, and strGameUrl is the page that
	 * every exit opens.
	 */
	String strMessage, strPoint, strMainUrl, strGameUrl, strMePointReferenceID;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ScreenOrientation.wrap(this).requestSensorPortrait();
		// Window features must be requested before content is set, so this runs before buildLayout
		// calls setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
				WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
		// buildLayout must run first because initData writes into the views it binds.
		buildLayout();
		initData();
	}

	private void buildLayout() {
		setContentView(R.layout.activity_sonyredeempoint);
		tvMsg = (TextView) findViewById(R.id.txtMessage);
		btnRedeem = (Button) findViewById(R.id.btnRedeem);
	}

	private void initData() {
		strMessage = getIntent().getStringExtra("Sony Message");
		strMePointReferenceID = getIntent().getStringExtra(
				"mepointreferenceid");
		strPoint = getIntent().getStringExtra("mepointadd");
		strGameUrl = getIntent().getStringExtra("gameurl");
		strMainUrl = getIntent().getStringExtra("mainurl");

		// Without a reference id there is nothing to claim, so the screen leaves through
		// onBackPressed, which opens the game page and finishes this activity.
		if (null == strMePointReferenceID) {
			if (ResourceTaker.ISDEBUG) {
				Log.i(getClass().getName(), "getMePointReferenceID fail");
			}
			onBackPressed();
		}
		tvMsg.setText(strMessage);
		btnRedeem.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Both checks must pass; if either the passport login or the session has lapsed,
				// the login activity is opened and the claim resumes in onActivityResult.
				if (!rat.getPassport().isMPassportLogin()
						|| !rat.isSessionValid()) {
					// to login
					Intent intent = new Intent(_self,
							FBUserLoginActivity.class);
					startActivityForResult(intent, REQUEST_FB_LOGIN);
				} else
					addPoint();

			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only results for the login request are handled; any result code other than 200 does
		// nothing, so the user stays here and can tap again.
		if (requestCode == REQUEST_FB_LOGIN) {
			// the login screen reports success with 200
			if (resultCode == 200) {
				addPoint();
			}
		}
	}

	@Override
	public void onBackPressed() {
		// CLEAR_TOP brings an existing WebActivity forward and closes the activities above it, and
		// finish removes this screen in any case.
		Intent intent = new Intent(_self, WebActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("URL", strGameUrl);
		intent.putExtra("CONTROL", true);
		startActivity(intent);
		finish();

	}

	private void addPoint() {
		// The loading indicator stays up until one of the callbacks dismisses it.
		showLoading(R.string.loading,
				R.string.loading_msg_downloadserver, null);
		// recivedData runs on success and onFail on error; the Boolean passed to recivedData is
		// never examined, so any delivered data counts as success.
		rat.getPassport().addPorintActionForSony(strMePointReferenceID,
				new BasicCallBack<Boolean>() {

					@Override
					public void recivedData(Boolean is) {
						Intent intent = new Intent(_self,
								SonyRedeemPointResultActivity.class);
						// String.replace swaps every ===POINT=== in the template, so with strPoint
						// "50" each placeholder reads "50".
						intent.putExtra(
								"Sony Message",
								getString(R.string.sony_redeem_point)
										.replace("===POINT===", strPoint));
						intent.putExtra("gameurl", strGameUrl);
						intent.putExtra("mainurl", strMainUrl);
						startActivity(intent);
						dismissLoading();
					}

					@Override
					public void onFail(Exception e) {
						if (_AbstractResourceTaker.ISDEBUG) {
							Log.d(getClass().getName(),
									"addmeporintforsony", e);
						}
						// Default text, kept when the exception matches none of the cases below.
						String strMessage = getResources().getString(
								R.string.error_unknown);

						if (e instanceof MPassportException) {
							// Error code 1503 is handled like a result rather than an error: the
							// server's message is shown on the result screen, and the return skips
							// the error dialog.
							if (((MPassportException) e).getErrorCode() == 1503) {
								Intent intent = new Intent(_self,
										SonyRedeemPointResultActivity.class);
								intent.putExtra(
										"Sony Message",
										((MPassportException) e)
												.getErrorMessage());
								intent.putExtra("gameurl",
										strGameUrl);
								intent.putExtra("mainurl", strMainUrl);
								startActivity(intent);
								dismissLoading();
								return;
							}
							// Any other passport error shows the server's own message in the
							// dialog.
							strMessage = ((MPassportException) e)
									.getErrorMessage();
						} else if (e instanceof SocketTimeoutException) {
							// Read timeouts, socket errors and connect timeouts all map to the
							// same timeout message.
							strMessage = getResources().getString(
									R.string.error_network_timeout);
						} else if (e instanceof UnknownHostException) {
							strMessage = getResources().getString(
									R.string.error_no_network);
						} else if (e instanceof SocketException) {
							strMessage = getResources().getString(
									R.string.error_network_timeout);
						} else if (e instanceof ConnectTimeoutException) {
							strMessage = getResources().getString(
									R.string.error_network_timeout);
						} else if (e instanceof HttpHostConnectException) {
							strMessage = getResources().getString(
									R.string.error_server_maintain);
						} else if (e instanceof WifiAuthRequestedException) {
							// Login to Wifi before
							strMessage = getResources().getString(
									R.string.error_network_need_auth);
						}

						dismissLoading();
						// Cancelling the dialog opens the game page and finishes, the same way the
						// back key does.
						showError("", strMessage, new DialogInterface.OnCancelListener() {

							@Override
							public void onCancel(DialogInterface dialog) {
								Intent intent = new Intent(_self,
										WebActivity.class);
								intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								intent.putExtra("URL", strGameUrl);
								intent.putExtra("CONTROL", true);
								startActivity(intent);
								finish();
							}
						});
						dismissLoading();
					}
				});
	}
}
