/*
 * Plays a video ad full-screen on black, with an overlay control bar (back button, skip button,
 * remaining-time label) and, when the ad info asks for it, a clickable more-info strip along the
 * bottom. The constructor builds every view and then starts playback from the ad URL. Once the
 * player is prepared, three java.util.Timer instances drive the overlay: a once-per-second
 * remaining-time refresh, a once-per-second skip countdown, and a one-shot hide of the bar after 3
 * seconds. Timer tasks run on background threads and post their view work to the UI thread through
 * the Activity context. Clicks and playback completion reach the host through
 * InstreamVideoAdViewListener, and destoryView stops playback, cancels every timer and drops the
 * references.
 */
package com.privevan.ad;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.net.Uri;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import java.util.Timer;
import java.util.TimerTask;

class InstreamVideoAdView extends BaseAmazeAdView {

    /**
     * Small fixed view IDs set on the created views so RelativeLayout rules can refer to them;
     * ID_BACK_BTN anchors the top and bottom of the remaining-time label.
     */
    private static final int ID_BACK_BTN = 5;
    private static final int ID_SKIP_BTN = 10;
    private static final int ID_MORE_INFO_TEXT = 15;
    /**
     * Templates filled by String.format with a whole number of seconds; the skip template is shown
     * while the skip button is disabled, and the plain skip label replaces it once skipping is
     * allowed.
     */
    private static final String TEXT_REMAIN_TIME = "影片將於%s秒後播放";
    private static final String TEXT_SKIP_TIME = "略過 %s秒";
    private static final String TEXT_SKIP = "略過";
    private static final String TEXT_BACK = "返回";

    /**
     * Every call site checks the listener for null, so events that happen before a listener is set
     * are dropped rather than queued.
     */
    interface InstreamVideoAdViewListener {
        public void onFinished();
        public void onCancel();
        public void onSkipped();
        public void onMoreInfoClicked();
    }

    /**
     * Cleared in destoryView, so no callback fires after the view is torn down.
     */
    private InstreamVideoAdViewListener mInstreamVideoAdViewListener;

    private ProgressBar pb;
    private VideoView videoView;
    private MediaController mediaController;
    /**
     * Playback position in milliseconds, saved by onPause and restored by onResume; it stays 0
     * until onPause runs.
     */
    private int pasuePosition;
    private InstreamVideoAdInfo mInfo;

    private ImageView mGradientImageView;

    /**
     * Each timer is paired with its task. A non-null mHideControlBarTimer means a hide is pending,
     * which the touch listener uses to decide whether to react.
     */
    private Timer mRemainTimeTimer;
    private TimerTask mRemainTimeTimerTask;
    private TextView mAdRemainTimeTextView;
    private Timer mSkipTimer;
    private TimerTask mSkipTimerTask;
    /**
     * Seconds left before skipping is allowed, starting from duration_to_skip and lowered by one
     * on each skip-timer tick; zero or less at setup leaves the skip button invisible.
     */
    private int mSkipTime;
    private Button mSkipButton;
    private Button mBackButton;
    private Timer mHideControlBarTimer;
    private TimerTask mHideControlBarTimerTask;
    /**
     * Created lazily on the first show or hide and reused after that.
     */
    private AlphaAnimation fadeInAnimation;
    private AlphaAnimation fadeOutAnimation;


    private RelativeLayout mAdControlBarLayout;
    private RelativeLayout mMoreInfoLayout;

    public InstreamVideoAdView(Context context, InstreamVideoAdInfo info) {
        super(context);
        mInfo = info;
        // Read before setUpView because setUpAdFrame uses it to choose the skip button's
        // visibility and text.
        mSkipTime = mInfo.duration_to_skip;
        setUpView();

        // Starts at construction; the timers start later, from the prepared callback.
        startVideo();
    }

    public void setInstreamVideoAdViewListener(InstreamVideoAdViewListener listener) {
        mInstreamVideoAdViewListener = listener;
    }

    /**
     * Seeks back to the position saved by onPause and shows the spinner; after destoryView
     * videoView is null, so this does nothing.
     */
    public void onResume() {
        if (videoView != null) {
            videoView.seekTo(pasuePosition);
            videoView.start();
            pb.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Saves the position before pausing so onResume can seek back to it.
     */
    public void onPause() {
        if (videoView != null) {
            pasuePosition = videoView.getCurrentPosition();
            videoView.pause();
        }
    }

    /*
     * UI building
     */

    private void setUpView() {
        // Children are added in order (video frame and spinner, then control bar, then optional
        // more-info strip), so later ones draw on top of earlier ones.
        setLayoutParams(FILL);
        setBackgroundColor(Color.BLACK);
        setUpVideoView();
        setUpAdFrame();
        if (mInfo.more_info) {
            setUpMoreInfoButton();
        }

        // Reacts only while no hide is pending: it fades the bar in and schedules a hide 3 seconds
        // later, so touches during that window change nothing. Returning false leaves the event
        // unconsumed.
        setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (mHideControlBarTimer == null) {
                    showControlBar();
                    startHideControlTimer();
                }
                return false;
            }
        });
    }

    private void setUpVideoView() {

        FrameLayout videoLayout = new FrameLayout(getContext());
        addView(videoLayout,  new RelativeLayout.LayoutParams(-1, -1));

        videoView = new VideoView(getContext());
        mediaController = new MediaController(getContext());
        // The controller is attached to the VideoView but is disabled and GONE, so no standard
        // playback controls appear.
        mediaController.setEnabled(false);
        mediaController.setVisibility(GONE);
        mediaController.setMediaPlayer(videoView);
        videoView.setBackgroundColor(Color.BLACK);
        videoView.setMediaController(mediaController);
        videoView.requestFocus();
        // Clearing the black background lets the video surface show, and the spinner is hidden.
        // The timers start here rather than in the constructor, so the countdowns begin when
        // playback can actually start.
        videoView.setOnPreparedListener(new OnPreparedListener() {

            @Override
            public void onPrepared(MediaPlayer mp) {
                videoView.setBackgroundColor(Color.TRANSPARENT);
                pb.setVisibility(View.GONE);
                mediaController.hide();

                startRemainTimeTimer();
                startSkipTimer();
                startHideControlTimer();
            }
        });

        // Completion is only reported here; stopping timers and playback is left to destoryView.
        videoView.setOnCompletionListener(new OnCompletionListener() {

            @Override
            public void onCompletion(MediaPlayer mp) {
                if (mInstreamVideoAdViewListener != null) {
                    mInstreamVideoAdViewListener.onFinished();
                }
            }
        });


        FrameLayout.LayoutParams lp2 = new FrameLayout.LayoutParams(-1, -1);
        lp2.gravity = Gravity.CENTER;

        videoLayout.addView(videoView, lp2);

        pb = new ProgressBar(getContext());
        // A 50 dp spinner centred in this view, added after the video frame so it draws over it.
        int pbSize = (int) Configure.convertDipToPx(getContext(),50f);
        android.widget.RelativeLayout.LayoutParams pbLayout = new android.widget.RelativeLayout.LayoutParams(
                pbSize, pbSize);
        pbLayout.addRule(RelativeLayout.CENTER_IN_PARENT);
        addView(pb, pbLayout);
    }

    private void setUpAdFrame() {
        Resources resources = getResources();
        mAdControlBarLayout = new RelativeLayout(getContext());
        addView(mAdControlBarLayout, FILL);

        // Drawables are looked up by name at runtime in Constants.PACKAGE_NAME rather than through
        // generated resource constants.
        int gradientId = resources.getIdentifier("amaze_instreamvideoad_bg_mask_landscape_v1_6", "drawable", Constants.PACKAGE_NAME);
        mGradientImageView = new ImageView(getContext());
        mGradientImageView.setScaleType(ScaleType.CENTER_CROP);
        mGradientImageView.setImageResource(gradientId);

        int backBtnId = resources.getIdentifier("amaze_instreamvideoad_btn_back_v1_6", "drawable", Constants.PACKAGE_NAME);
        // dp values are converted to pixels for the current density and truncated by the int cast;
        // at density 2.0 the 60x28 dp button becomes 120x56 px with a 10 px margin.
        int backBtnWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60, resources.getDisplayMetrics());
        int backBtnHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 28, resources.getDisplayMetrics());
        int backBtnMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, resources.getDisplayMetrics());
        int backBtnTextPaddingLeft = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15, resources.getDisplayMetrics());

        LayoutParams backBtnLayout = new LayoutParams(backBtnWidth, backBtnHeight);
        backBtnLayout.setMargins(backBtnMargin, backBtnMargin, 0, 0);
        backBtnLayout.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        backBtnLayout.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        mBackButton = new Button(getContext());
        mBackButton.setId(ID_BACK_BTN);
        mBackButton.setBackgroundResource(backBtnId);
        mBackButton.setTextColor(Color.WHITE);
        // The 15 dp left padding shifts the label to the right inside the button background.
        mBackButton.setPadding(backBtnTextPaddingLeft, 0, 0, 0);
        mBackButton.setGravity(Gravity.CENTER);
        mBackButton.setTextSize(12);
        mBackButton.setText(TEXT_BACK);
        mBackButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mInstreamVideoAdViewListener != null) {
                    mInstreamVideoAdViewListener.onCancel();
                }
            }
        });

        // The label spans the full width and takes the back button's top and bottom edges, so its
        // centred text lines up vertically with the buttons.
        LayoutParams p1 = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        p1.addRule(RelativeLayout.ALIGN_TOP, ID_BACK_BTN);
        p1.addRule(RelativeLayout.ALIGN_BOTTOM, ID_BACK_BTN);
        mAdRemainTimeTextView = new TextView(getContext());
        mAdRemainTimeTextView.setGravity(Gravity.CENTER);
        mAdRemainTimeTextView.setTextColor(Color.WHITE);
        mAdRemainTimeTextView.setTextSize(14);

        int skipBtnId = resources.getIdentifier("amaze_instreamvideoad_btn_skip_v1_6", "drawable", Constants.PACKAGE_NAME);
        int skipBtnWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 60, resources.getDisplayMetrics());
        int skipBtnHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 28, resources.getDisplayMetrics());
        int skipBtnMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, resources.getDisplayMetrics());
        LayoutParams skipBtnLayout = new LayoutParams(skipBtnWidth, skipBtnHeight);
        skipBtnLayout.setMargins(0, skipBtnMargin, skipBtnMargin, 0);
        skipBtnLayout.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        skipBtnLayout.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        mSkipButton = new Button(getContext());
        mSkipButton.setId(ID_SKIP_BTN);
        mSkipButton.setBackgroundResource(skipBtnId);
        mSkipButton.setTextColor(Color.WHITE);
        mSkipButton.setGravity(Gravity.CENTER);
        mSkipButton.setTextSize(12);
        mSkipButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mInstreamVideoAdViewListener != null) {
                    mInstreamVideoAdViewListener.onSkipped();
                }
            }
        });
        // During a countdown the button is visible but disabled, with background and text at alpha
        // 127 of 255; with duration_to_skip 5 it shows the skip template with 5. Otherwise it is
        // INVISIBLE, which still keeps its layout space.
        if (mSkipTime > 0) {
            mSkipButton.setVisibility(View.VISIBLE);
            String remainTimeString = String.format(TEXT_SKIP_TIME, mSkipTime);
            mSkipButton.setEnabled(false);
            mSkipButton.getBackground().setAlpha(127);
            mSkipButton.setTextColor(mSkipButton.getTextColors().withAlpha(127));
            mSkipButton.setText(remainTimeString);
        } else {
            mSkipButton.setVisibility(View.INVISIBLE);
        }

        // The gradient is added first so it sits behind the buttons and the label.
        mAdControlBarLayout.addView(mGradientImageView, FILL);
        mAdControlBarLayout.addView(mBackButton, backBtnLayout);
        mAdControlBarLayout.addView(mSkipButton, skipBtnLayout);
        mAdControlBarLayout.addView(mAdRemainTimeTextView, p1);
    }


    /**
     * Builds a 22.5 dp strip pinned to the bottom of this view; a click anywhere on the strip, not
     * only on its centred text, reports onMoreInfoClicked.
     */
    private void setUpMoreInfoButton() {
        Resources resources = getResources();
        int moreInfoBgId = resources.getIdentifier("amaze_instreamvideoad_bg_details_v1_6", "drawable", Constants.PACKAGE_NAME);
        int moreInfoHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 22.5f, resources.getDisplayMetrics());
        LayoutParams moreInfoLayout = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, moreInfoHeight);
        moreInfoLayout.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        mMoreInfoLayout = new RelativeLayout(getContext());
        mMoreInfoLayout.setBackgroundResource(moreInfoBgId);
        addView(mMoreInfoLayout, moreInfoLayout);

        LayoutParams moreInfoTextLayout = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        moreInfoTextLayout.addRule(RelativeLayout.CENTER_IN_PARENT);
        TextView moreInfoTextView = new TextView(getContext());
        moreInfoTextView.setId(ID_MORE_INFO_TEXT);
        moreInfoTextView.setTextColor(Color.WHITE);
        moreInfoTextView.setTextSize(14);
        moreInfoTextView.setText(mInfo.more_info_btn_text);
        mMoreInfoLayout.addView(moreInfoTextView, moreInfoTextLayout);

        mMoreInfoLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mInstreamVideoAdViewListener != null) {
                    mInstreamVideoAdViewListener.onMoreInfoClicked();
                }
            }
        });
    }

    /**
     * start() is called before preparation finishes; VideoView begins playing once it is prepared,
     * and that also fires the prepared listener.
     */
    private void startVideo() {
        videoView.setVideoURI(Uri.parse(mInfo.video_ad_url));
        videoView.start();
    }

    /*
     * background timer
     */
    private void startRemainTimeTimer() {
        // Any earlier timer and task are cancelled before new ones are created, so a repeated
        // prepared callback cannot leave two tasks updating the label.
        if (mRemainTimeTimer != null) {
            mRemainTimeTimer.purge();
            mRemainTimeTimer.cancel();
        }
        if (mRemainTimeTimerTask != null) {
            mRemainTimeTimerTask.cancel();
        }

        mRemainTimeTimer = new Timer();
        mRemainTimeTimerTask = new TimerTask() {

            @Override
            public void run() {
                ((Activity) getContext()).runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        if (videoView != null) {
                            // Integer division truncates both values, e.g. duration 30500 ms and
                            // position 12800 ms give 30 - 12 = 18 seconds shown.
                            int total = videoView.getDuration() / 1000;
                            int current = videoView.getCurrentPosition() / 1000;
                            int remain = total - current;
                            String remainTimeString = String.format(TEXT_REMAIN_TIME, remain);
                            mAdRemainTimeTextView.setText(remainTimeString);
                        }
                    }
                });
            }
        };
        // The first run is immediate, then it repeats every 1000 ms until destoryView cancels it.
        mRemainTimeTimer.schedule(mRemainTimeTimerTask, 0, 1000);
    }

    /**
     * Does nothing when mSkipTime is not positive, leaving the button invisible as setUpAdFrame
     * left it.
     */
    private void startSkipTimer() {
        if (mSkipTime > 0) {
            if (mSkipTimer != null) {
                mSkipTimer.purge();
                mSkipTimer.cancel();
            }
            if (mSkipTimerTask != null) {
                mSkipTimerTask.cancel();
            }

            mSkipTimer = new Timer();
            mSkipTimerTask = new TimerTask() {

                @Override
                public void run() {
                    ((Activity) getContext()).runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            // Because the first tick runs at once, duration_to_skip 3 shows 3 at
                            // setup, 2 at the first tick, 1 one second later, and reaches 0 at the
                            // third tick, about 2 seconds after preparation, which enables the
                            // button.
                            mSkipTime -= 1;
                            if (mSkipTime > 0) {
                                String remainTimeString = String.format(TEXT_SKIP_TIME, mSkipTime);
                                mSkipButton.setEnabled(false);
                                mSkipButton.getBackground().setAlpha(127);
                                mSkipButton.setTextColor(mSkipButton.getTextColors().withAlpha(127));
                                mSkipButton.setText(remainTimeString);
                            } else {
                                // Restores full alpha and the plain label, then cancels and nulls
                                // the timer and task from inside the task itself, which Timer
                                // allows, so the countdown stops.
                                mSkipButton.setEnabled(true);
                                mSkipButton.getBackground().setAlpha(255);
                                mSkipButton.setTextColor(mSkipButton.getTextColors().withAlpha(255));
                                mSkipButton.setText(TEXT_SKIP);
                                if (mSkipTimer != null) {
                                    mSkipTimer.purge();
                                    mSkipTimer.cancel();
                                    mSkipTimer = null;
                                }
                                if (mSkipTimerTask != null) {
                                    mSkipTimerTask.cancel();
                                    mSkipTimerTask = null;
                                }
                            }
                        }
                    });
                }
            };
            mSkipTimer.schedule(mSkipTimerTask, 0, 1000);
            // Already visible from setup whenever mSkipTime was positive; this keeps it visible.
            mSkipButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * One-shot task: 3000 ms after scheduling it fades the bar out, then clears both fields.
     */
    private void startHideControlTimer() {
        if (mHideControlBarTimer != null) {
            mHideControlBarTimer.purge();
            mHideControlBarTimer.cancel();
        }
        if (mHideControlBarTimerTask != null) {
            mHideControlBarTimerTask.cancel();
        }

        mHideControlBarTimer = new Timer();
        mHideControlBarTimerTask = new TimerTask() {

            @Override
            public void run() {
                ((Activity) getContext()).runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        hideControlBar();
                        // Nulling mHideControlBarTimer is what lets the next touch show the bar
                        // again.
                        if (mHideControlBarTimer != null) {
                            mHideControlBarTimer.purge();
                            mHideControlBarTimer.cancel();
                            mHideControlBarTimer = null;
                        }
                        if (mHideControlBarTimerTask != null) {
                            mHideControlBarTimerTask.cancel();
                            mHideControlBarTimerTask = null;
                        }
                    }
                });
            }
        };
        mHideControlBarTimer.schedule(mHideControlBarTimerTask, 3000L);
    }

    /**
     * Fades the bar in over 500 ms with an accelerating curve and marks it VISIBLE when the
     * animation ends.
     */
    private void showControlBar() {

        if (fadeInAnimation == null) {
            fadeInAnimation = new AlphaAnimation(0.0f, 1.0f);
            fadeInAnimation.setDuration(500);
            fadeInAnimation.setInterpolator(new AccelerateInterpolator());
            fadeInAnimation.setAnimationListener(new AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    mAdControlBarLayout.setVisibility(VISIBLE);
                }
            });
        }
        mAdControlBarLayout.startAnimation(fadeInAnimation);
    }

    /**
     * Fades the bar out over 500 ms and then sets it INVISIBLE. Without fillAfter the view would
     * return to full alpha after the animation, so the visibility change is what keeps it hidden.
     */
    private void hideControlBar() {

        if (fadeOutAnimation == null) {
            fadeOutAnimation = new AlphaAnimation(1.0f, 0.0f);
            fadeOutAnimation.setDuration(500);
            fadeOutAnimation.setInterpolator(new AccelerateInterpolator());
            fadeOutAnimation.setAnimationListener(new AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    mAdControlBarLayout.setVisibility(INVISIBLE);
                }
            });
        }
        mAdControlBarLayout.startAnimation(fadeOutAnimation);
    }

    /**
     * Stops playback first, then cancels each timer and task and nulls every reference. With
     * videoView null afterwards, onPause and onResume become no-ops, and with the listener null no
     * further events are reported.
     */
    @Override
    protected void destoryView() {
    	videoView.stopPlayback();
        mediaController.hide();

        if (mRemainTimeTimer != null) {
            mRemainTimeTimer.purge();
            mRemainTimeTimer.cancel();
        }
        if (mRemainTimeTimerTask != null) {
            mRemainTimeTimerTask.cancel();
        }
        if (mSkipTimer != null) {
            mSkipTimer.purge();
            mSkipTimer.cancel();
        }
        if (mSkipTimerTask != null) {
            mSkipTimerTask.cancel();
        }
        if (mHideControlBarTimer != null) {
            mHideControlBarTimer.purge();
            mHideControlBarTimer.cancel();
        }
        if (mHideControlBarTimerTask != null) {
            mHideControlBarTimerTask.cancel();
        }

        mRemainTimeTimer = null;
        mRemainTimeTimerTask = null;
        mSkipTimer = null;
        mSkipTimerTask = null;
        mHideControlBarTimer = null;
        mHideControlBarTimerTask = null;
        videoView = null;
        mediaController = null;
        mInstreamVideoAdViewListener = null;

    }
}
