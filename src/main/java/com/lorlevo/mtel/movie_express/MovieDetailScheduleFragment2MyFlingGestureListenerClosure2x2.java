/*
 * Animation listener that sets the fragment's isAnim_topbar flag when the animation starts and
 * hides llSelectOption when it ends. The flag is not cleared here.
 */
package com.lorlevo.mtel.movie_express;

import android.view.View;
import android.view.animation.Animation;

class MovieDetailScheduleFragment2MyFlingGestureListenerClosure2x2 implements Animation.AnimationListener {

    final MovieDetailScheduleFragment2 fragment;

    public void onAnimationStart(Animation animation) {
            fragment.isAnim_topbar = true;
    }

    public void onAnimationRepeat(Animation animation) {
    }

    public void onAnimationEnd(Animation animation) {
        // GONE, unlike INVISIBLE, also gives up the view's space in the layout.
        fragment.llSelectOption.setVisibility(View.GONE);
    }

    MovieDetailScheduleFragment2MyFlingGestureListenerClosure2x2(MovieDetailScheduleFragment2 fragment) {
        this.fragment = fragment;
    }
}
