package com.lorlevo.mtel.movie_express.widget.pulltorefresh;

import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.lorlevo.mtel.movie_express.ResourceTaker;

/**
 * Pull-to-refresh on a ListView: pulling down at the top (or up at the bottom) past a threshold
 * shows the upper (lower) view and calls doRefresh(); finishedRefreshing() hides it and calls refreshFinished()
 */
public class PullToRefreshComponent implements View.OnTouchListener {
	private static final int PULL_THRESHOLD_DP = 60;
	private static final int STATE_IDLE = 0, STATE_PULL_DOWN = 1, STATE_PULL_UP = 2, STATE_REFRESHING = 3;

	private final ViewGroup upperView, lowerView;
	private final ListView listView;
	private final Handler handler;
	private final int intThreshold;
	private RefreshListener pullDownListener = null, pullUpListener = null;
	private RefreshListener refreshingListener = null;
	private boolean bnPullUpEnabled = true;
	private int intState = STATE_IDLE;
	private float flStartY = 0;

	public PullToRefreshComponent(ViewGroup upperView, ViewGroup lowerView, ListView listView, Handler handler, ResourceTaker rat) {
		this.upperView = upperView;
		this.lowerView = lowerView;
		this.listView = listView;
		this.handler = handler != null ? handler : new Handler();
		intThreshold = rat != null ? rat.ydp2pixels(PULL_THRESHOLD_DP) : PULL_THRESHOLD_DP;
		setVisible(upperView, false);
		setVisible(lowerView, false);
		listView.setOnTouchListener(this);
	}

	public void setOnPullDownRefreshAction(RefreshListener listener) {
		pullDownListener = listener;
	}

	public void setOnPullUpRefreshAction(RefreshListener listener) {
		pullUpListener = listener;
	}

	public void disablePullUpToRefresh() {
		bnPullUpEnabled = false;
	}

	/**
	 * End of the load started by doRefresh(); any thread
	 */
	public void finishedRefreshing() {
		handler.post(new Runnable() {
			public void run() {
				RefreshListener listener = refreshingListener;
				refreshingListener = null;
				intState = STATE_IDLE;
				setVisible(upperView, false);
				setVisible(lowerView, false);
				if (listener != null) listener.refreshFinished();
			}
		});
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (intState == STATE_REFRESHING) return false;
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				flStartY = event.getY();
				intState = STATE_IDLE;
				break;
			case MotionEvent.ACTION_MOVE:
				float flDy = event.getY() - flStartY;
				if (intState == STATE_IDLE) {
					if (flDy > 0 && pullDownListener != null && isAtTop()) intState = STATE_PULL_DOWN;
					else if (flDy < 0 && bnPullUpEnabled && pullUpListener != null && isAtBottom()) intState = STATE_PULL_UP;
					else flStartY = event.getY();
				}
				// shown once pulled far enough
				if (intState == STATE_PULL_DOWN) setVisible(upperView, flDy >= intThreshold);
				else if (intState == STATE_PULL_UP) setVisible(lowerView, -flDy >= intThreshold);
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				float flPulled = event.getY() - flStartY;
				if (event.getAction() == MotionEvent.ACTION_UP && intState == STATE_PULL_DOWN && flPulled >= intThreshold) {
					startRefresh(upperView, pullDownListener);
				} else if (event.getAction() == MotionEvent.ACTION_UP && intState == STATE_PULL_UP && -flPulled >= intThreshold) {
					startRefresh(lowerView, pullUpListener);
				} else {
					intState = STATE_IDLE;
					setVisible(upperView, false);
					setVisible(lowerView, false);
				}
				break;
		}
		return false;
	}

	private void startRefresh(ViewGroup vw, RefreshListener listener) {
		intState = STATE_REFRESHING;
		refreshingListener = listener;
		setVisible(vw, true);
		listener.doRefresh();
	}

	private boolean isAtTop() {
		return listView.getChildCount() == 0
				|| (listView.getFirstVisiblePosition() == 0 && listView.getChildAt(0).getTop() >= listView.getPaddingTop());
	}

	private boolean isAtBottom() {
		int intCount = listView.getChildCount();
		return intCount == 0
				|| (listView.getLastVisiblePosition() == listView.getCount() - 1
				&& listView.getChildAt(intCount - 1).getBottom() <= listView.getHeight() - listView.getPaddingBottom());
	}

	private static void setVisible(View vw, boolean bnVisible) {
		if (vw != null) vw.setVisibility(bnVisible ? View.VISIBLE : View.GONE);
	}
}
