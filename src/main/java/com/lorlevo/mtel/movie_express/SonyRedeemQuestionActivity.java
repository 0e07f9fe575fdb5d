/*
 * Shows one quiz question with four answers, taken from a serialized detail object in the intent,
 * and submits the chosen answer through the redeem taker. The SonyRedeemKey built in initData
 * carries the fbid and redeemid extras plus the question id and seed from the detail; each submit
 * click adds the answer "1" to "4". The server reply picks what happens next: the success screen,
 * an inline message for a wrong answer, the points-claim screen, or the fail screen. A reply
 * without checksum "OK", or a network failure, shows a dialog whose cancel closes this activity.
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
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.lorlevo.mtel.movie_express.bean.SonyRedeem;
import com.lorlevo.mtel.movie_express.bean.SonyRedeemDetail;
import com.lorlevo.mtel.movie_express.bean.SonyRedeemKey;
import com.lorlevo.mtel.movie_express.taker.WifiAuthRequestedException;
import com.lorlevo.mtel.movie_express.util.ScreenOrientation;
import com.evnevo.AndroidApp.BasicCallBack;
import com.evnevo.AndroidApp._AbstractResourceTaker;

import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.HttpHostConnectException;

public class SonyRedeemQuestionActivity extends _AbstractActivity {

	/**
	 * Holds the question and answer texts; it is null when the extra is absent, and initData then
	 * ends the activity.
	 */
	private SonyRedeemDetail redeemDetail;
	/**
	 * Built once and reused; only ans is overwritten on each submit, so retrying after a wrong
	 * answer sends the same ids with the new choice.
	 */
	private SonyRedeemKey redeemKey = new SonyRedeemKey();
	private String strMainUrl, strGameUrl;

	TextView tvQuestion;
	RadioGroup rgAns;
	RadioButton rbAns1, rbAns2, rbAns3, rbAns4;
	Button btnSubmit;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ScreenOrientation.wrap(this).requestSensorPortrait();
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
				WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
		buildLayout();
		initData();
	}

	private void buildLayout() {
		setContentView(R.layout.activity_sonyredeemquestion);
		tvQuestion = (TextView) findViewById(R.id.txtQuestion);
		rgAns = (RadioGroup) findViewById(R.id.rgAns);
		rbAns1 = (RadioButton) findViewById(R.id.rbAns1);
		rbAns2 = (RadioButton) findViewById(R.id.rbAns2);
		rbAns3 = (RadioButton) findViewById(R.id.rbAns3);
		rbAns4 = (RadioButton) findViewById(R.id.rbAns4);
		btnSubmit = (Button) findViewById(R.id.btnSubmit);
	}

	private void initData() {
		redeemDetail = (SonyRedeemDetail) getIntent().getSerializableExtra(
				"redeem_detail");
		redeemKey.fbid = getIntent().getStringExtra("fbid");
		redeemKey.redeemid = getIntent().getStringExtra("redeemid");
		strGameUrl = getIntent().getStringExtra("gameurl");
		strMainUrl = getIntent().getStringExtra("mainurl");
		// With no detail there is nothing to ask, so the activity finishes, and the return stops
		// the views from being filled from a null object.
		if (null == redeemDetail) {
			if (ResourceTaker.ISDEBUG) {
				Log.i(getClass().getName(), "get redeem detail fail");
			}
			finish();
			return;
		}
		// qid and qseed are copied into the key so the request names the question that was shown.
		redeemKey.qid = redeemDetail.qid;
		redeemKey.qseed = redeemDetail.qseed;
		tvQuestion.setText(redeemDetail.question);
		rbAns1.setText(redeemDetail.ans1);
		rbAns2.setText(redeemDetail.ans2);
		rbAns3.setText(redeemDetail.ans3);
		rbAns4.setText(redeemDetail.ans4);

		btnSubmit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The checked button maps to its index as a string, e.g. the third gives "3"; with
				// nothing checked the id is -1, which falls to default, asks the user to choose,
				// and returns without sending.
				switch (rgAns.getCheckedRadioButtonId()) {
				case R.id.rbAns1:
					redeemKey.ans = "1";
					break;
				case R.id.rbAns2:
					redeemKey.ans = "2";
					break;
				case R.id.rbAns3:
					redeemKey.ans = "3";
					break;
				case R.id.rbAns4:
					redeemKey.ans = "4";
					break;
				default:
					showError(null, getString(R.string.txtChooseAns),
							getString(R.string.btnConfirm),
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
								}
							}, null);
					return;
				}
				// Dismissed at the end of either callback.
				showLoading("", getString(R.string.loading), null);
				rat.getSonyRedeemTaker().getData(redeemKey,
						new BasicCallBack<SonyRedeem>() {

							@Override
							public void recivedData(SonyRedeem redeem) {
								// The reply flags are only read when checksum is exactly "OK";
								// otherwise the reason is shown and cancelling the dialog closes
								// the screen.
								if (redeem.checksum.equals("OK")) {
									// success and questioncorrect both true lead to the success
									// screen with the ticket id; both false keep the user here to
									// choose again; correct without success but with
									// allowgetmepoint leads to the point claim; every other mix
									// goes to the fail screen.
									if (redeem.success == true
											&& redeem.questioncorrect == true) {
										// redeem succeeded
										Intent intent = new Intent(_self,
												SonyRedeemSuccessActivity.class);
										// The success screen receives fbid and redeemid but no
										// gameurl, unlike the point and fail screens.
										intent.putExtra(
												"ticketid",
												redeem.ticketid);
										intent.putExtra("Sony Message",
												redeem.message);
										intent.putExtra("fbid",
												redeemKey.fbid);
										intent.putExtra(
												"redeemid",
												redeemKey.redeemid);
										intent.putExtra("mainurl",
												strMainUrl);
										startActivity(intent);
									} else if (redeem.success == false
											&& redeem.questioncorrect == false) {
										// wrong answer: show the redeem error message
										showError(null, redeem.message,
												getString(R.string.btnConfirm),
												new DialogInterface.OnClickListener() {

													@Override
													public void onClick(
															DialogInterface dialog,
															int which) {
														dialog.dismiss();
													}
												}, null);
									} else if (redeem.success == false
											&& redeem.questioncorrect == true
											&& redeem.allowgetmepoint == true) {
										// get point
										Intent intent = new Intent(_self,
												SonyRedeemPointActivity.class);
										intent.putExtra("Sony Message",
												redeem.message);
										// The reference id and point amount are what
										// SonyRedeemPointActivity sends in its claim and puts into
										// its success text.
										intent.putExtra(
												"mepointreferenceid",
												redeem.mepointreferenceid);
										intent.putExtra(
												"mepointadd",
												redeem.mepointadd);
										intent.putExtra("gameurl",
												strGameUrl);
										intent.putExtra("mainurl",
												strMainUrl);
										startActivity(intent);
									} else {
										// Reached, for example, when success is true but
										// questioncorrect is false, or when the answer is correct
										// but allowgetmepoint is false.
										Intent intent = new Intent(_self,
												SonyRedeemFailActivity.class);
										intent.putExtra("Sony Message",
												redeem.message);
										intent.putExtra("gameurl",
												strGameUrl);
										intent.putExtra("mainurl",
												strMainUrl);
										startActivity(intent);
									}
								} else {
									showError("", redeem.reason,
											new DialogInterface.OnCancelListener() {

												@Override
												public void onCancel(
														DialogInterface dialog) {
													finish();
												}
											});
								}
								// Runs after every branch of the checksum test, including the one
								// that shows the reason dialog.
								dismissLoading();
							}

							@Override
							public void onFail(Exception e) {
								if (_AbstractResourceTaker.ISDEBUG) {
									Log.d(getClass().getName(), "redeem detail",
											e);
								}
								// Default text, kept when the exception matches none of the
								// network cases below; this screen has no branch for passport
								// error codes.
								String strMessage = getResources().getString(
										R.string.error_unknown);
								if (e instanceof SocketTimeoutException) {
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
								// Cancelling closes this activity and returns to whatever started
								// it.
								showError("", strMessage,
										new DialogInterface.OnCancelListener() {

											@Override
											public void onCancel(
													DialogInterface dialog) {
												finish();
											}
										});
							}
						});
			}
		});
	}

}
