package com.lorlevo.mtel.movie_express.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * ListView drawing a pinned section header (given by setPinnedHeaderView) over its first row
 */
public class AmazingListView extends ListView {
	private View vwHeader = null;
	private boolean bnHeaderVisible = false;
	private int intHeaderWidth, intHeaderHeight;
	private AmazingAdapter adapter = null;

	public AmazingListView(Context context) {
		super(context);
	}

	public AmazingListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AmazingListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	// null: no pinned header
	public void setPinnedHeaderView(View view) {
		vwHeader = view;
		bnHeaderVisible = false;
		if (vwHeader != null) setFadingEdgeLength(0);
		requestLayout();
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		this.adapter = (adapter instanceof AmazingAdapter) ? (AmazingAdapter) adapter : null;
		if (this.adapter != null) setOnScrollListener(this.adapter);
		super.setAdapter(adapter);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (vwHeader != null) {
			measureChild(vwHeader, widthMeasureSpec, heightMeasureSpec);
			intHeaderWidth = vwHeader.getMeasuredWidth();
			intHeaderHeight = vwHeader.getMeasuredHeight();
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		if (vwHeader != null) {
			vwHeader.layout(0, 0, intHeaderWidth, intHeaderHeight);
			configureHeaderView(getFirstVisiblePosition());
		}
	}

	/**
	 * Place the pinned header for the first visible position
	 */
	public void configureHeaderView(int position) {
		if (vwHeader == null || adapter == null) return;
		switch (adapter.getPinnedHeaderState(position)) {
			case AmazingAdapter.PINNED_HEADER_VISIBLE:
				adapter.configurePinnedHeader(vwHeader, position, 255);
				if (vwHeader.getTop() != 0) vwHeader.layout(0, 0, intHeaderWidth, intHeaderHeight);
				bnHeaderVisible = true;
				break;
			case AmazingAdapter.PINNED_HEADER_PUSHED_UP:
				View vwFirst = getChildAt(0);
				if (vwFirst != null) {
					// pushed up (and faded) by the first row of the next section
					int intBottom = vwFirst.getBottom();
					int intY = intBottom < intHeaderHeight ? intBottom - intHeaderHeight : 0;
					int intAlpha = intHeaderHeight > 0 ? 255 * (intHeaderHeight + intY) / intHeaderHeight : 255;
					adapter.configurePinnedHeader(vwHeader, position, intAlpha);
					if (vwHeader.getTop() != intY) vwHeader.layout(0, intY, intHeaderWidth, intHeaderHeight + intY);
					bnHeaderVisible = true;
				}
				break;
			default:
				bnHeaderVisible = false;
				break;
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (bnHeaderVisible && vwHeader != null) drawChild(canvas, vwHeader, getDrawingTime());
	}
}
