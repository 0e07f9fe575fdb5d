/*
 * Shows one redemption's details. onCreate reads ids and two URLs from the intent, shows a loading
 * dialog and asks a data taker for the detail. When the detail arrives, checkCompleted moves work
 * onto the UI handler. If the checksum is OK, it starts the promotional video and fills the
 * wording. Unless the item is sold out, it also wires the redeem button to the question screen and
 * starts a countdown toward the detail's period time that ticks once a second. The redeem button
 * stays dimmed and disabled while the countdown runs. stopTimer re-enables it, whether the
 * countdown reaches zero or onPause calls it, and onRestart dims it again and restarts counting.
 * Full-screen playback goes to another activity, which returns the playback position.
 */
package com.lorlevo.mtel.movie_express;

import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import com.lorlevo.mtel.movie_express.bean.SonyRedeemDetail;
import com.lorlevo.mtel.movie_express.bean.SonyRedeemKey;
import com.lorlevo.mtel.movie_express.taker.WifiAuthRequestedException;
import com.lorlevo.mtel.movie_express.util.ScreenOrientation;
import com.evnevo.AndroidApp.BasicCallBack;
import com.evnevo.AndroidApp._AbstractResourceTaker;

import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.HttpHostConnectException;

public class SonyRedeemDetailActivity extends _AbstractActivity {

	ImageView btnPlayVideo, btnFullScreen;
	Button btnRedeem;
	TextView txtWord1, txtWord2, txtCountingTime;
	/**
	 * Filled from the intent in initData, used as the request key, and reused later as extras for
	 * the question screen.
	 */
	private SonyRedeemKey redeemKey = new SonyRedeemKey();
	private SonyRedeemDetail redeemDetail;
	VideoView videoView;
	private String strGameUrl;
	private String strMainUrl;
	boolean isCalling = false;
	boolean isCalled = false;
	/**
	 * Request code for the full-screen player; onActivityResult matches on it to resume inline
	 * playback.
	 */
	private static final int POSITION = 0x1000;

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
		setContentView(R.layout.activity_sonyredeemdetail);
		videoView = (VideoView) findViewById(R.id.playVideo);
		btnPlayVideo = (ImageView) findViewById(R.id.btnPlay);
		btnFullScreen = (ImageView) findViewById(R.id.btnFullScreen);
		txtWord1 = (TextView) findViewById(R.id.wording1);
		txtWord2 = (TextView) findViewById(R.id.wording2);
		txtCountingTime = (TextView) findViewById(R.id.countingTime);
		btnRedeem = (Button) findViewById(R.id.btnRedeem);

		// Controls stay hidden, and the redeem button stays dimmed, until the detail is loaded and
		// playback starts.
		btnPlayVideo.setVisibility(View.INVISIBLE);
		btnFullScreen.setVisibility(View.INVISIBLE);
		btnRedeem.setEnabled(false);
		btnRedeem.setBackgroundResource(R.drawable.sony_redeem_dim);
		btnRedeem.setTextColor(getResources().getColor(R.color.sony_grey));

		btnPlayVideo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				playVideo(redeemDetail.tvc);

			}
		});

		btnFullScreen.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(_self,
						SonyFullScreenVideoActivity.class);
				intent.putExtra("Sony Message", redeemDetail.tvc);
				// The current inline position is handed over so the full-screen player continues
				// from the same point.
				intent.putExtra("sonyposition", videoView.getCurrentPosition());
				startActivityForResult(intent, POSITION);
			}
		});

		videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

			@Override
			public void onCompletion(MediaPlayer mp) {
				// After playback ends, the play button is shown again and the full-screen button
				// is hidden; the last visibility set on the play button is VISIBLE.
				_Handler.post(new Runnable() {
					@Override
					public void run() {
						btnPlayVideo.setImageResource(R.drawable.play_buttom);
						btnPlayVideo.setVisibility(View.GONE);
						btnPlayVideo.setVisibility(View.INVISIBLE);
						btnPlayVideo.setVisibility(View.VISIBLE);
						btnPlayVideo.invalidate();
						btnFullScreen.setVisibility(View.INVISIBLE);
						btnFullScreen.invalidate();
					}
				});
			}
		});

		videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {

			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				showError("", getString(R.string.txtCannotPlayVideo),
						new DialogInterface.OnCancelListener() {
							@Override
							public void onCancel(DialogInterface dialog) {
								finish();
							}
						});
				// Returning false lets VideoView go on to call the completion listener, so the
				// play button reappears behind the error dialog.
				return false;
			}

		});
	}

	private void initData() {
		showLoading("", getString(R.string.loading), null);
		redeemKey.fbid = getIntent().getStringExtra("fbid");
		redeemKey.redeemid = getIntent().getStringExtra("redeemid");
		strGameUrl = getIntent().getStringExtra("gameurl");
		strMainUrl = getIntent().getStringExtra("mainurl");
		// getData's return value is kept in isCalling; the success callback clears it and sets
		// isCalled.
		isCalling = rat.getSonyRedeemDetailTaker().getData(redeemKey,
				new BasicCallBack<SonyRedeemDetail>() {

					@Override
					public void recivedData(SonyRedeemDetail detail) {
						redeemDetail = detail;
						isCalling = false;
						isCalled = true;
						checkCompleted();
					}

					@Override
					public void onFail(Exception ex) {
						if (_AbstractResourceTaker.ISDEBUG) {
							Log.d(getClass().getName(),
									"get Sony Redeem detail fail", ex);
						}

						String strMessage = getResources().getString(
								R.string.error_unknown);

						// Exception types not matched below keep the generic unknown-error
						// message; an IndexOutOfBoundsException is reported as having no
						// redemption data.
						if (ex instanceof SocketTimeoutException) {
							strMessage = getResources().getString(
									R.string.error_network_timeout);
						}
						else if (ex instanceof UnknownHostException) {
							strMessage = getResources().getString(
									R.string.error_no_network);
						}
						else if (ex instanceof SocketException) {
							strMessage = getResources().getString(
									R.string.error_network_timeout);
						}
						else if (ex instanceof ConnectTimeoutException) {
							strMessage = getResources().getString(
									R.string.error_network_timeout);
						}
						else if (ex instanceof HttpHostConnectException) {
							strMessage = getResources().getString(
									R.string.error_server_maintain);
						}
						else if (ex instanceof WifiAuthRequestedException) {
							strMessage = getResources().getString(
									R.string.error_network_need_auth);
						}
						else if (ex instanceof IndexOutOfBoundsException) {
							strMessage = getResources().getString(
									R.string.error_notredeemdata);
						}

						// The loading dialog is dismissed before the error is shown; cancelling
						// the error closes the screen.
						dismissLoading();
						showError("", strMessage,
								new DialogInterface.OnCancelListener() {
									@Override
									public void onCancel(DialogInterface dialog) {
										finish();
									}
								});
					}

				});
	}

	private void checkCompleted() {
		// isCalled is set only by the success callback, so this does nothing until a detail has
		// arrived.
		if (isCalled) {
			_Handler.post(new Runnable() {

				@Override
				public void run() {
						// Any checksum other than "OK" shows the server-supplied reason and closes
						// the screen when the dialog is cancelled.
						if (redeemDetail.checksum.equals("OK")) {
							playVideo(redeemDetail.tvc);

							txtWord1.setText(redeemDetail.wording1);
							txtWord2.setText(redeemDetail.wording2);
							// A sold-out item hides the button and countdown and starts no timer.
							if (redeemDetail.soldout) {
								btnRedeem.setVisibility(View.INVISIBLE);
								txtCountingTime.setVisibility(View.INVISIBLE);
							}
							else {
								// The button stays disabled until stopTimer runs, which the
								// countdown triggers once the period time has passed.
								btnRedeem.setEnabled(false);
								btnRedeem
										.setBackgroundResource(R.drawable.sony_redeem_dim);
								btnRedeem.setTextColor(getResources()
										.getColor(R.color.sony_grey));
								btnRedeem
										.setOnClickListener(new View.OnClickListener() {
											@Override
											public void onClick(View v) {
												Intent intent = new Intent(
														_self,
														SonyRedeemQuestionActivity.class);
												intent.putExtra("fbid",
														redeemKey.fbid);
												intent.putExtra("redeemid",
														redeemKey.redeemid);
												intent.putExtra("gameurl",
														strGameUrl);
												intent.putExtra("mainurl",
														strMainUrl);
												intent.putExtra(
														"redeem_detail",
														redeemDetail);
												startActivity(intent);
											}
										});
								startTimer();

							}
						}
						else {
							showError("", redeemDetail.reason,
									new DialogInterface.OnCancelListener() {
										@Override
										public void onCancel(
												DialogInterface dialog) {
											finish();
										}
									});
						}
						// The loading dialog is dismissed in both the success and failure
						// branches.
						dismissLoading();
				}
			});
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Stopping the timer here also re-enables the redeem button. onRestart dims it again
		// before counting resumes.
		stopTimer();
		btnPlayVideo.setVisibility(View.VISIBLE);
		btnFullScreen.setVisibility(View.INVISIBLE);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		btnRedeem.setEnabled(false);
		btnRedeem.setBackgroundResource(R.drawable.sony_redeem_dim);

		btnRedeem.setTextColor(getResources().getColor(R.color.sony_grey));
		// stopTimer in onPause cleared the timer field, so this schedules a new timer. Its first
		// tick runs at once, so a deadline that has already passed re-enables the button right
		// away.
		startTimer();
	}

	private void playVideo(String url) {
		btnPlayVideo.setVisibility(View.INVISIBLE);
		btnFullScreen.setVisibility(View.VISIBLE);
		// The URI is reloaded only when nothing is playing, so repeated calls during playback do
		// not restart the video.
		if (!videoView.isPlaying()) {
			videoView.setVideoURI(Uri.parse(url));
			videoView.requestFocus();
			videoView.start();
		}
	}

	private String parseInteger(int intTime) {
		// Pads values to two digits: 7 becomes "07" and 12 stays "12". Larger values are not
		// truncated, so 120 stays "120".
		return intTime < 10 ? "0" + intTime : String.valueOf(intTime);
	}

	TimerTask countingTask;
	Timer countingTimer;

	private void startTimer() {
		// The null check keeps a single timer. A cancelled Timer cannot schedule again, so
		// stopTimer nulls the field and the next start creates a fresh one.
		if (countingTimer == null) {
			countingTimer = new Timer();
			countingTask = new CountingTask();
			// The first tick runs immediately, then one runs every 1000 ms on the timer's own
			// thread.
			countingTimer.scheduleAtFixedRate(countingTask, 0, 1000);
		}
	}

	private void stopTimer() {
		if (countingTimer != null) {
			countingTimer.purge();
			countingTimer.cancel();
			countingTimer = null;
			btnRedeem.setEnabled(true);
			btnRedeem.setBackgroundResource(R.drawable.sony_ybtn);
			btnRedeem.setTextColor(getResources().getColor(R.color.sony_yellow));
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case POSITION:
				// This reads the position the full-screen player put into its result. The video
				// starts again and seeks there, with the buttons set as during playback.
				int pos = data.getExtras().getInt("position", 0);
				videoView.start();
				videoView.seekTo(pos);
				btnPlayVideo.setVisibility(View.INVISIBLE);
				btnFullScreen.setVisibility(View.VISIBLE);
				break;
			}
		}
	}

	class CountingTask extends TimerTask {
		@Override
		public void run() {
			// Ticks do nothing until the detail and its period time are known.
			if (redeemDetail != null && redeemDetail.periodtime != null) {
				// The remaining time is computed on the timer thread, and the label is updated on
				// the UI thread through the handler.
				final long time = redeemDetail.periodtime.getTime()
						- System.currentTimeMillis();
				_Handler.post(new Runnable() {

					@Override
					public void run() {
						// Once the deadline is reached, the label shows zeros and stopTimer
						// re-enables the redeem button.
						if (time <= 0) {
							txtCountingTime.setText("00:00:00");
							stopTimer();
						}
						else {
							// Hours are not wrapped. For example, 3,723,000 ms gives 1 hour, 62 %
							// 60 = 2 minutes and 3,723 % 60 = 3 seconds, shown as "01:02:03",
							// while 90,000,000 ms shows as "25:00:00".
							int hours = (int) (time / (1000 * 60 * 60));
							int minutes = (int) ((time / (1000 * 60)) % 60);
							int seconds = (int) ((time / 1000) % 60);
							txtCountingTime.setText(parseInteger(hours) + ":"
									+ parseInteger(minutes) + ":"
									+ parseInteger(seconds));
						}
					}
				});
			}
		}
	}
}
