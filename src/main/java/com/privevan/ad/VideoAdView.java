/*
 * Adds an auto-playing video panel on top of the CrazyAdView banner layout, placed and sized as
 * fractions of the ad's width and height. setUpView first builds the parent layout, then the video
 * panel, then marks the panel as clickable only when a full video URL exists. Playback starts
 * muted; the volume button flips a shared flag that the prepared MediaPlayer reads, and
 * onPause/onResume save and restore the playback position. Taps on the click area or the enlarge
 * button reach the listener that setVideoAdOnClickListener stores, and only a clickable panel
 * accepts that listener.
 */
package com.privevan.ad;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.VideoView;

class VideoAdView extends CrazyAdView {
	private RelativeLayout mVideoFrame;
	private VideoView mVideoView;
	private MediaController mVideoController;
	private OnClickListener mVideoAdOnClickListener;
	private Button mEnlargeButton;
	private Button mVolumeButton;
	private MediaPlayer mVideoMediaPlayer;
	/**
	 * Position in ms saved by onPause. It is 0 until the first pause, so a resume before any pause
	 * plays from the start.
	 */
	private int pasuePosition;
	/**
	 * Volume state shared by the button icon and the player volume. It starts false, so the video
	 * plays muted.
	 */
	private boolean isVolumeEanable = false;

	VideoAdView(Context context, CrazyAdInfo info, String[] bannerImages) {
		super(context, info, bannerImages);
	}

	/**
	 * The order matters: setUpVideoFrame needs the parent layout from super.setUpView, and
	 * setUpVideoClickAction needs mVideoFrame.
	 */
	@Override
	public void setUpView() {
		super.setUpView();
		setUpVideoFrame();
		setUpVideoClickAction();
	}

	/**
	 * Stops playback and drops the view and player before the parent teardown. Later onResume or
	 * onPause calls then do nothing, because of their null checks.
	 */
	@Override
	public void destoryView() {
		mVideoAdOnClickListener = null;
		if (mVideoView != null) {
			mVideoView.stopPlayback();
			mVideoView = null;
		}

		if (mVideoMediaPlayer != null) {
			mVideoMediaPlayer = null;
		}

		super.destoryView();
	}

	/**
	 * Seeks back to the saved position before starting, so the video continues where onPause left
	 * it.
	 */
	public void onResume() {
		if (mVideoView != null) {
			mVideoView.seekTo(pasuePosition);
			mVideoView.start();
		}
	}

	public void onPause() {
		if (mVideoView != null) {
			pasuePosition = mVideoView.getCurrentPosition();
			mVideoView.pause();
		}
	}

	/**
	 * Must be called after setUpView, since it reads mVideoFrame. If the panel is not clickable
	 * (no full video URL), the listener is not stored, and taps on the click area and enlarge
	 * button then do nothing.
	 */
	public void setVideoAdOnClickListener(OnClickListener listener) {
		if (mVideoFrame.isClickable()) {
			mVideoAdOnClickListener = listener;
			mVideoFrame.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (mVideoAdOnClickListener != null) {
						mVideoAdOnClickListener.onClick(v);
					}
				}
			});
		}
	}

	/**
	 * With a 640 px wide ad, the video is 448 px wide with a 96 px left margin, which leaves 96 px
	 * on the right, so it is centred horizontally.
	 */
	private void setUpVideoFrame() {
		// Video Frame
		final int videoFrameWidth = getCrazyAdWidth();
		final int videoFrameHeight = (int) (0.46666667f * getCrazyAdHeight());
		RelativeLayout.LayoutParams videoFrameLayout = new RelativeLayout.LayoutParams(
				videoFrameWidth, videoFrameHeight);

		// Video
		final int videoWidth = (int) (0.7f * getCrazyAdWidth());
		final int videoHeight = (int) (0.2625f * getCrazyAdHeight());
		final int videoMarginTop = (int) (0.10208333f * getCrazyAdHeight());
		final int videoMarginLeft = (int) (0.15f * getCrazyAdWidth());
		RelativeLayout.LayoutParams videoLayout = new RelativeLayout.LayoutParams(
				videoWidth, videoHeight);
		videoLayout.setMargins(videoMarginLeft, videoMarginTop, 0, 0);

		// Video Controll Bar
		final int controlBarWidth = getCrazyAdWidth();
		final int controlBarHeight = (int) (0.052083332f * getCrazyAdHeight());
		RelativeLayout.LayoutParams controlBarLayout = new RelativeLayout.LayoutParams(
				controlBarWidth, controlBarHeight);

		// Control Buttons
		final int controlBtnWidth = (int) (0.078125f * getCrazyAdWidth());
		final int controlBtnHeight = (int) (0.045833334f * getCrazyAdHeight());
		RelativeLayout.LayoutParams enlargeBtnLayout = new RelativeLayout.LayoutParams(
				controlBtnWidth, controlBtnHeight);
		RelativeLayout.LayoutParams volumeBtnLayout = new RelativeLayout.LayoutParams(
				controlBtnWidth, controlBtnHeight);
		// The volume button sits one button width plus 3 px from the left. With a 640 px ad, each
		// button is 0.078125 × 640 = 50 px, so the margin is 53 px.
		volumeBtnLayout.setMargins(controlBtnWidth + 3, 0, 0, 0);

		// Creat View
		mVideoFrame = new RelativeLayout(getContext());
		mVideoView = new VideoView(getContext());
		mVideoController = new MediaController(getContext());
		// The MediaController is attached but disabled and hidden, so no system playback controls
		// appear over the ad.
		mVideoController.setEnabled(false);
		mVideoController.setVisibility(View.GONE);
		mVideoView.setMediaController(mVideoController);
		// The player exists only once the video is prepared. Storing it here lets later volume
		// taps reach it, and the current flag is applied straight away.
		mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

			@Override
			public void onPrepared(MediaPlayer mp) {
				Configure.Log("mVideoView onPrepared");
				mVideoMediaPlayer = mp;
				try {
					configVideoVolume();
					mp.setLooping(false);

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		mVideoView.setVideoURI(Uri.parse(mInfo.videoAdURL));
		mVideoView.start();

		// Control bar & button
		final int enlargeBtnId = getResources().getIdentifier(
				"amaze_videoad_enlarge_btn_v1_6", "drawable",
				Constants.PACKAGE_NAME);
		mEnlargeButton = new Button(getContext());
		mEnlargeButton.setBackgroundResource(enlargeBtnId);
		mVolumeButton = new Button(getContext());
		configVolumeBtn();
		mVolumeButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Before the video is prepared, a tap only changes the flag and the icon;
				// configVideoVolume applies the flag in onPrepared.
				isVolumeEanable = !isVolumeEanable;
				configVolumeBtn();
				configVideoVolume();
			}
		});
		RelativeLayout videoControlBar = new RelativeLayout(getContext());
		videoControlBar.addView(mEnlargeButton, enlargeBtnLayout);
		videoControlBar.addView(mVolumeButton, volumeBtnLayout);

		final int videoControlBarId;
		// videoStyle 0 puts the panel, its control bar and the buttons at the top; any other value
		// puts them at the bottom.
		if (mInfo.videoStyle == 0) {
			videoControlBarId = getResources().getIdentifier(
					"amaze_videoad_control_bar_top_v1_6", "drawable",
					Constants.PACKAGE_NAME);
			enlargeBtnLayout.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			volumeBtnLayout.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			controlBarLayout.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			videoFrameLayout.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		} else {
			videoControlBarId = getResources().getIdentifier(
					"amaze_videoad_control_bar_bottom_v1_6", "drawable",
					Constants.PACKAGE_NAME);
			enlargeBtnLayout.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			volumeBtnLayout.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			controlBarLayout.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			videoFrameLayout.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		}
		videoControlBar.setBackgroundResource(videoControlBarId);

		// click area
		FrameLayout clickArea = new FrameLayout(getContext());
		RelativeLayout.LayoutParams clickAreaLayout = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);

		// Add View
		FrameLayout videoViewFrame = new FrameLayout(getContext());
		FrameLayout.LayoutParams videoViewLayout = new FrameLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		videoViewLayout.gravity = Gravity.CENTER;
		videoViewFrame.addView(mVideoView, videoViewLayout);
		mVideoFrame.addView(videoViewFrame, videoLayout);
		// The click area fills the panel and is added after the video, so it takes taps over the
		// video. The control bar is added after it and stays tappable above it.
		mVideoFrame.addView(clickArea, clickAreaLayout);
		mVideoFrame.addView(videoControlBar, controlBarLayout);
		getCrazyAdLayout().addView(mVideoFrame, videoFrameLayout);

		clickArea.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				Configure.Log("mVideoFrame onClick");
				// The tag tells the shared listener which control was tapped: "video_frame" here,
				// "enlarge_button" for the enlarge button.
				view.setTag("video_frame");
				videoClicked(view);
			}
		});

		mEnlargeButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				Configure.Log("mEnlargeButton onClick");
				view.setTag("enlarge_button");
				videoClicked(view);
			}
		});

		// Show or hide controll bar
		if (!mInfo.isVideoControlBar) {
			// A hidden bar also hides the enlarge and volume buttons; the click area still works.
			videoControlBar.setVisibility(View.GONE);
		}
	}

	/**
	 * A null or empty fullVideoURL leaves the panel not clickable, which stops
	 * setVideoAdOnClickListener from installing anything.
	 */
	private void setUpVideoClickAction() {
		if (mInfo.fullVideoURL == null || mInfo.fullVideoURL.length() <= 0) {
			mVideoFrame.setClickable(false);
		} else {
			mVideoFrame.setClickable(true);
		}
	}

	/**
	 * Sets both channels to 1.0 or 0.0 (full or silent). Before onPrepared, the player is null and
	 * nothing happens.
	 */
	private void configVideoVolume() {
		if (mVideoMediaPlayer != null) {
			try {
				if (isVolumeEanable) {
					mVideoMediaPlayer.setVolume(1.0f, 1.0f);
				} else {
					mVideoMediaPlayer.setVolume(0.0f, 0.0f);
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Picks the on or off icon from the current flag, so it has to run after each change of the
	 * flag.
	 */
	private void configVolumeBtn() {
		if (isVolumeEanable) {
			final int volumeOnBtnId = getResources().getIdentifier(
					"amaze_videoad_volume_on_btn_v1_6", "drawable",
					Constants.PACKAGE_NAME);
			mVolumeButton.setBackgroundResource(volumeOnBtnId);
		} else {
			final int volumeOffBtnId = getResources().getIdentifier(
					"amaze_videoad_volume_off_btn_v1_6", "drawable",
					Constants.PACKAGE_NAME);
			mVolumeButton.setBackgroundResource(volumeOffBtnId);
		}
	}

	/**
	 * Passes the tapped view, with its tag, to the stored listener, if any.
	 */
	private void videoClicked(View view) {
		if (mVideoAdOnClickListener != null) {
			mVideoAdOnClickListener.onClick(view);
		}
	}

}
