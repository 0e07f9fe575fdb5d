/*
 * Plays a video from a URL in a full-screen black view using a VideoView and a MediaController,
 * with a spinner shown until the media is prepared. The constructor builds the views and starts
 * playback at once. The host forwards lifecycle events through onPause and onResume, which save
 * and restore the playback position. destoryView stops playback and drops the player references.
 * An optional listener is told when playback completes.
 */
package com.privevan.ad;

import android.content.Context;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.VideoView;

class PopOverVideo extends BaseAmazeAdView {

    private String mURL;

    private VideoView videoView;
    private MediaController mediaController;
    private ProgressBar pb;

    interface PopOverVideoListener {
        void onVideoEnd();
    }

    /**
     * Playback position in milliseconds, saved by onPause. It stays 0 until the first pause, so an
     * onResume before any pause seeks to the start.
     */
    private int pasuePosition;
    private PopOverVideoListener mPopOverVideoListener;

    PopOverVideo(Context context, String tmpURL) {
        super(context);

        mURL = tmpURL;
        setUpView();
        startVideo();
    }

    void setPopOverVideoListener(PopOverVideoListener tmpListener) {
        mPopOverVideoListener = tmpListener;
    }

    private void setUpView() {
        LayoutParams myParam = new LayoutParams(LayoutParams.FILL_PARENT,
                LayoutParams.FILL_PARENT);

        this.setLayoutParams(myParam);
        this.setBackgroundColor(Color.BLACK);

        FrameLayout layout = new FrameLayout(getContext());
        RelativeLayout.LayoutParams tempLayout = new RelativeLayout.LayoutParams(
                LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);

        this.addView(layout, tempLayout);

        videoView = new VideoView(getContext());
        mediaController = new MediaController(getContext());
        mediaController.setEnabled(true);
        mediaController.setMediaPlayer(videoView);

        videoView.setBackgroundColor(Color.BLACK);
        videoView.setMediaController(mediaController);
        videoView.requestFocus();
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

            @Override
            public void onPrepared(MediaPlayer mp) {
                videoView.setBackgroundColor(Color.TRANSPARENT);
                // pb is created later in setUpView than this callback, but preparation can only
                // begin in startVideo, which the constructor calls after setUpView, so pb is set
                // by then.
                pb.setVisibility(View.GONE);
                mediaController.hide();

            }
        });
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

            @Override
            public void onCompletion(MediaPlayer mp) {
                // The listener is optional and is set only after construction, so a completion
                // that happens before it is set is not reported.
                if (mPopOverVideoListener != null)
                    mPopOverVideoListener.onVideoEnd();

            }
        });
        videoView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (mediaController.isShowing()) {
                    mediaController.hide();
                } else {
                    mediaController.show();
                }
                // Returning false lets the touch continue to other handlers after the controller
                // is toggled.
                return false;
            }
        });
        FrameLayout.LayoutParams fParams = new FrameLayout.LayoutParams(
                LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
        fParams.gravity = Gravity.CENTER;

        layout.addView(videoView, fParams);

        pb = new ProgressBar(getContext());
        // The spinner is a 50 dp square centred over the video.
        int pbLayout = (int) Configure.convertDipToPx(getContext(), 50.0f);
        RelativeLayout.LayoutParams pbParmas = new RelativeLayout.LayoutParams(
                pbLayout, pbLayout);
        pbParmas.addRule(RelativeLayout.CENTER_IN_PARENT);
        this.addView(pb, pbParmas);

        this.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if (mediaController.isShowing()) {
                    mediaController.hide();
                } else {
                    mediaController.show();
                }

            }
        });
    }

    private void startVideo() {
        // setVideoURI starts preparation in the background. VideoView holds the start request
        // until the media is prepared, so calling start right away is allowed.
        videoView.setVideoURI(Uri.parse(mURL));
        videoView.start();
    }

    public void onResume() {
        // Restores the position saved by onPause and resumes playback.
        videoView.seekTo(pasuePosition);
        videoView.start();
    }

    public void onPause() {
        pasuePosition = videoView.getCurrentPosition();
        videoView.pause();
    }

    @Override
    protected void destoryView() {
        // Both references are cleared afterwards, so onPause and onResume must not be called after
        // this, or they throw NullPointerException.
        videoView.stopPlayback();
        mediaController.hide();
        videoView = null;
        mediaController = null;
    }

}
