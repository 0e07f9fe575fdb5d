/*
 * Animation listener that, once an animation ends, makes the fragment's llSelectOption view
 * visible and clears its isAnim_topbar flag. Start and repeat events are ignored.
 */
package com.lorlevo.mtel.movie_express;

import android.view.View;
import android.view.animation.Animation;

class MovieDetailScheduleFragment2MyFlingGestureListenerClosure1x1 implements Animation.AnimationListener {

    final MovieDetailScheduleFragment2 fragment;

    public void onAnimationStart(Animation animation) {
    }

    public void onAnimationRepeat(Animation animation) {
    }

    public void onAnimationEnd(Animation animation) {
        fragment.llSelectOption.setVisibility(View.VISIBLE);
            // Clearing the flag in the fragment's shared state marks this animation as finished,
            // after the view is already shown.
            fragment.isAnim_topbar = false;
    }

    MovieDetailScheduleFragment2MyFlingGestureListenerClosure1x1(MovieDetailScheduleFragment2 fragment) {
        this.fragment = fragment;
    }
}
