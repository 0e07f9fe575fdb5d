// Stand-in for devsmart's HorizontalListView (com.devsmart.android.ui), which no registry serves; a horizontal list of the adapter's views, recycled, dragged and flung by touch, telling the item click and long-click listeners.
package com.devsmart.android.ui;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

import java.util.LinkedList;
import java.util.Queue;

public class HorizontalListView extends AdapterView<ListAdapter> {
	protected ListAdapter mAdapter;
	protected Scroller mScroller;
	protected int mCurrentX = 0, mNextX = 0;
	private int intLeftIndex = -1, intRightIndex = 0;	// adapter positions just left and right of the children
	private int intMaxX = Integer.MAX_VALUE;
	private int intDisplayOffset = 0;
	private boolean bnDataChanged = false;
	private final Queue<View> qRecycled = new LinkedList<View>();
	private final GestureDetector gesture;

	private final DataSetObserver observer = new DataSetObserver() {
		@Override
		public void onChanged() {
			bnDataChanged = true;
			invalidate();
			requestLayout();
		}

		@Override
		public void onInvalidated() {
			reset();
			invalidate();
			requestLayout();
		}
	};

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScroller = new Scroller(context);
		gesture = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				mScroller.forceFinished(true);
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				mScroller.fling(mNextX, 0, (int) -velocityX, 0, 0, intMaxX, 0, 0);
				requestLayout();
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				mNextX += (int) distanceX;
				requestLayout();
				return true;
			}

			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				int i = childAt(e);
				if (i >= 0) performItemClick(getChildAt(i), intLeftIndex + 1 + i, mAdapter.getItemId(intLeftIndex + 1 + i));
				return i >= 0;
			}

			@Override
			public void onLongPress(MotionEvent e) {
				int i = childAt(e);
				if (i >= 0 && getOnItemLongClickListener() != null) {
					getOnItemLongClickListener().onItemLongClick(HorizontalListView.this, getChildAt(i), intLeftIndex + 1 + i, mAdapter.getItemId(intLeftIndex + 1 + i));
				}
			}
		});
		// lets subclasses order the drawing (getChildDrawingOrder)
		setChildrenDrawingOrderEnabled(true);
	}

	@Override
	public ListAdapter getAdapter() {
		return mAdapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (mAdapter != null) mAdapter.unregisterDataSetObserver(observer);
		mAdapter = adapter;
		if (mAdapter != null) mAdapter.registerDataSetObserver(observer);
		reset();
	}

	@Override
	public View getSelectedView() {
		return null;
	}

	@Override
	public void setSelection(int position) {
	}

	/**
	 * Scroll smoothly so that x is the left edge
	 */
	public synchronized void scrollTo(int x) {
		mScroller.startScroll(mNextX, 0, x - mNextX, 0);
		requestLayout();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		boolean bnHandled = super.dispatchTouchEvent(ev);
		bnHandled |= gesture.onTouchEvent(ev);
		return bnHandled;
	}

	private synchronized void reset() {
		intLeftIndex = -1;
		intRightIndex = 0;
		intDisplayOffset = 0;
		mCurrentX = 0;
		mNextX = 0;
		intMaxX = Integer.MAX_VALUE;
		mScroller.forceFinished(true);
		removeAllViewsInLayout();
		requestLayout();
	}

	@Override
	protected synchronized void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (mAdapter == null) return;

		if (bnDataChanged) {
			// rebuild at the same scroll position
			int intOldX = mCurrentX;
			reset();
			mNextX = intOldX;
			bnDataChanged = false;
		}
		if (mScroller.computeScrollOffset()) mNextX = mScroller.getCurrX();
		// stop at the ends (not at a scroll just leaving one)
		if (mNextX < 0) {
			mNextX = 0;
			mScroller.forceFinished(true);
		}
		if (mNextX > intMaxX) {
			mNextX = intMaxX;
			mScroller.forceFinished(true);
		}

		int dx = mCurrentX - mNextX;
		removeNonVisibleItems(dx);
		fillList(dx);
		positionItems(dx);
		mCurrentX = mNextX;

		if (!mScroller.isFinished()) {
			post(new Runnable() {
				public void run() {
					requestLayout();
				}
			});
		}
	}

	private void addAndMeasureChild(View child, int intViewPos) {
		LayoutParams params = child.getLayoutParams();
		if (params == null) params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		addViewInLayout(child, intViewPos, params, true);
		// the child's own size when it gives one, else at most the list's
		child.measure(getChildMeasureSpec(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.AT_MOST), 0, params.width),
				getChildMeasureSpec(MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.EXACTLY), 0, params.height));
	}

	private void fillList(int dx) {
		View child = getChildAt(getChildCount() - 1);
		int intEdge = child != null ? child.getRight() : 0;
		// right side
		while (intEdge + dx < getWidth() && intRightIndex < mAdapter.getCount()) {
			child = mAdapter.getView(intRightIndex, qRecycled.poll(), this);
			addAndMeasureChild(child, -1);
			intEdge += child.getMeasuredWidth();
			if (intRightIndex == mAdapter.getCount() - 1) intMaxX = Math.max(0, mCurrentX + intEdge - getWidth());
			intRightIndex++;
		}
		// left side
		child = getChildAt(0);
		intEdge = child != null ? child.getLeft() : 0;
		while (intEdge + dx > 0 && intLeftIndex >= 0) {
			child = mAdapter.getView(intLeftIndex, qRecycled.poll(), this);
			addAndMeasureChild(child, 0);
			intEdge -= child.getMeasuredWidth();
			intLeftIndex--;
			intDisplayOffset -= child.getMeasuredWidth();
		}
	}

	private void removeNonVisibleItems(int dx) {
		View child = getChildAt(0);
		while (child != null && child.getRight() + dx <= 0) {
			intDisplayOffset += child.getMeasuredWidth();
			qRecycled.offer(child);
			removeViewInLayout(child);
			intLeftIndex++;
			child = getChildAt(0);
		}
		child = getChildAt(getChildCount() - 1);
		while (child != null && child.getLeft() + dx >= getWidth()) {
			qRecycled.offer(child);
			removeViewInLayout(child);
			intRightIndex--;
			child = getChildAt(getChildCount() - 1);
		}
	}

	private void positionItems(int dx) {
		if (getChildCount() == 0) return;
		intDisplayOffset += dx;
		int intLeft = intDisplayOffset;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			int w = child.getMeasuredWidth();
			child.layout(intLeft, 0, intLeft + w, child.getMeasuredHeight());
			intLeft += w;
		}
	}

	// index of the child under the touch, -1 for none
	private int childAt(MotionEvent e) {
		Rect rt = new Rect();
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			rt.set(child.getLeft(), child.getTop(), child.getRight(), child.getBottom());
			if (rt.contains((int) e.getX(), (int) e.getY())) return i;
		}
		return -1;
	}
}
