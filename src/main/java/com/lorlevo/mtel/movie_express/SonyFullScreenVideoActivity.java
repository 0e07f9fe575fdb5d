/*
 * Plays a video URL full screen, starting from an offset the caller supplies, and hands the
 * position reached back to the caller. The URL and the start offset come from intent extras.
 * onPause stores the current position so that onResume, which sets the URI again, can seek back to
 * it. The completion listener, the exit button and the error dialog all leave through the
 * overridden finish(), which packs the playback position into the result.
 */
package com.lorlevo.mtel.movie_express;

import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.VideoView;

public class SonyFullScreenVideoActivity extends _AbstractActivity {

	VideoView video;
	ImageView exitFullScreenBtn;
	String url;
	int intCurrentPosition = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		url = getIntent().getStringExtra("Sony Message");
		intCurrentPosition = getIntent().getIntExtra("sonyposition", 0);

		if (url == null) {
			finish();
		}
		setContentView(R.layout.activity_sonyfullscreenvideo);
		video = (VideoView) findViewById(R.id.playVideo);
		video.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

			@Override
			public void onCompletion(MediaPlayer mp) {
				finish();
			}

		});

		exitFullScreenBtn = (ImageView) findViewById(R.id.exitFullScreen);
		exitFullScreenBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}

		});

	}

	@Override
	protected void onResume() {
		super.onResume();
		video.setOnErrorListener(new MediaPlayer.OnErrorListener() {

			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				showError("", getString(R.string.txtCannotPlayVideo),
						new DialogInterface.OnCancelListener() {
							@Override
							public void onCancel(DialogInterface dialog) {
								finish();
							}
						});
				// Returning true marks the error as handled, so VideoView does not also call the
				// completion listener, which would call finish before the dialog is seen.
				return true;
			}

		});
		video.setVideoURI(Uri.parse(url));
		video.requestFocus();
		video.start();
		// The seek target is either the caller's offset or the position saved in onPause; 0 plays
		// from the start.
		video.seekTo(intCurrentPosition);
	}

	@Override
	protected void onPause() {
		if (video != null) {
			// The position is saved here because onResume reloads the URI, which would otherwise
			// restart playback from the beginning.
			intCurrentPosition = video.getCurrentPosition();
		}
		super.onPause();
	}

	@Override
	public void finish() {
		Intent returnIntent = new Intent(this, SonyRedeemDetailActivity.class);
		// The redeem detail screen reads the "position" key in onActivityResult. The fallback of 0
		// covers a finish() that runs before the layout is set, when video is still null.
		returnIntent.putExtra("position", video != null ? video.getCurrentPosition() : 0);
		setResult(RESULT_OK, returnIntent);
		super.finish();
	}

}
