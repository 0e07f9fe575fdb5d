/*
 * A ViewPager that, on platforms before Honeycomb, treats a child Gallery or HorizontalScrollView
 * as scrollable, so the pager won't turn the page, unless that child is at an edge. At an edge,
 * and on newer platforms, the default check decides.
 */
package com.lorlevo.mtel.movie_express.widget;

import android.content.Context;
import android.os.Build;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Gallery;
import android.widget.HorizontalScrollView;

public class DetailViewPager extends ViewPager {
	private boolean enabledScrolling = true;

	public DetailViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected boolean canScroll(View v, boolean checkV, int dx, int x, int y) {
		boolean canScrollFlag = true;

		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			if (v instanceof Gallery) {
				Gallery sv2 = (Gallery) v;
				// Here, the edge test passes when the selected position is 0 or equals getCount();
				// any other selection keeps the drag with the Gallery.
				if (sv2.getSelectedItemPosition() == sv2.getCount() || sv2.getSelectedItemPosition() == 0)
					canScrollFlag = super.canScroll(v, checkV, dx, x, y);
			} else if (v instanceof HorizontalScrollView) {
				HorizontalScrollView sv1 = (HorizontalScrollView) v;
				// Only scrollX 0, meaning fully scrolled left, counts as an edge; at any other
				// position the scroll view keeps the drag.
				if (sv1.getScrollX() == 0)
					canScrollFlag = super.canScroll(v, checkV, dx, x, y);
			} else {
				canScrollFlag = super.canScroll(v, checkV, dx, x, y);
			}
		} else {
			canScrollFlag = super.canScroll(v, checkV, dx, x, y);
		}

		return canScrollFlag;
	}
}
