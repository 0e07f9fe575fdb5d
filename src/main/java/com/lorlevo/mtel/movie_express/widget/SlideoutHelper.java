package com.lorlevo.mtel.movie_express.widget;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.lorlevo.mtel.movie_express.R;

/**
 * Slide-out menu (android-slideout-menu pattern): prepare() keeps a picture of the calling screen,
 * the menu Activity shows it as a cover over its menu (R.layout.slideout_menu, menu in R.id.flSlideoutMenu)
 * and slides it aside; close() slides it back and finishes the menu Activity.
 */
public class SlideoutHelper {
	private static final int DURATION = 300;

	private static Bitmap bmpCover = null;
	private static int intCoverWidth = 0;
	private static boolean bnFullScreen = false;

	private final Activity _activity;
	private ImageView imgCover;
	private int intShift = 0;
	private boolean bnClosing = false;

	/**
	 * Keeps a picture of the caller's view intViewId; intWidthPx of it stays in sight while the menu is open
	 */
	public static void prepare(Activity act, int intViewId, int intWidthPx) {
		if (bmpCover != null) {
			bmpCover.recycle();
			bmpCover = null;
		}
		View vw = act.findViewById(intViewId);
		if (vw != null && vw.getWidth() > 0 && vw.getHeight() > 0) {
			try {
				bmpCover = Bitmap.createBitmap(vw.getWidth(), vw.getHeight(), Bitmap.Config.ARGB_8888);
				vw.draw(new Canvas(bmpCover));
			} catch (OutOfMemoryError e) {
				// the menu opens without the picture
				bmpCover = null;
			}
		}
		intCoverWidth = intWidthPx;
		bnFullScreen = (act.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0;
	}

	public SlideoutHelper(Activity act) {
		_activity = act;
	}

	/**
	 * Sets the content of the menu Activity: call in its onCreate
	 */
	public void activate() {
		_activity.requestWindowFeature(Window.FEATURE_NO_TITLE);
		if (bnFullScreen) {
			_activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		_activity.setContentView(R.layout.slideout_menu);

		imgCover = (ImageView) _activity.findViewById(R.id.imgSlideoutCover);
		imgCover.setImageBitmap(bmpCover);
		imgCover.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				close();
			}
		});
		intShift = Math.max(0, _activity.getResources().getDisplayMetrics().widthPixels - intCoverWidth);
	}

	/**
	 * Slides the cover aside
	 */
	public void open() {
		slide(intShift, new Runnable() {
			public void run() {
				// the cover stays where it slid to
				imgCover.clearAnimation();
				FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) imgCover.getLayoutParams();
				lp.leftMargin = intShift;
				lp.rightMargin = -intShift;
				imgCover.setLayoutParams(lp);
			}
		});
	}

	/**
	 * Slides the cover back and finishes the menu Activity
	 */
	public void close() {
		if (bnClosing) return;
		bnClosing = true;

		slide(-intShift, new Runnable() {
			public void run() {
				_activity.finish();
				_activity.overridePendingTransition(0, 0);
			}
		});
	}

	private void slide(int intDelta, final Runnable rnEnd) {
		TranslateAnimation anim = new TranslateAnimation(0, intDelta, 0, 0);
		anim.setDuration(DURATION);
		anim.setFillAfter(true);
		anim.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationStart(Animation animation) {
			}

			public void onAnimationRepeat(Animation animation) {
			}

			public void onAnimationEnd(Animation animation) {
				rnEnd.run();
			}
		});
		imgCover.startAnimation(anim);
	}
}
