package com.lorlevo.mtel.movie_express.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.HorizontalScrollView;

/**
 * HorizontalScrollView telling a listener where it scrolled (horizontal twin of VerticalScrollView)
 */
public class TimelineScrollView extends HorizontalScrollView {
	private static boolean ISDEBUG = false;

	OnScrollListener scrollListener = null;

	public TimelineScrollView(Context context) {
		super(context);
	}

	public TimelineScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TimelineScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		if (ISDEBUG) Log.d(getClass().getName(), "onScrollChanged: l:" + l + " t:" + t + " oldl:" + oldl + " oldt:" + oldt);
		super.onScrollChanged(l, t, oldl, oldt);

		if (scrollListener != null) scrollListener.onScroll(this, l, oldl);
	}

	public interface OnScrollListener {
		void onScroll(View v, int currentPos, int previousPos);
	}

	public void setOnScrollListener(OnScrollListener scrollListener) {
		this.scrollListener = scrollListener;
	}
}
