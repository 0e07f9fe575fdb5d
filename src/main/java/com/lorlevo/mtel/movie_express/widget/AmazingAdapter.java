package com.lorlevo.mtel.movie_express.widget;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;

/**
 * Sectioned adapter for AmazingListView: section headers in the rows, a pinned header on top
 * and a next-page request when the list is scrolled to its end
 */
public abstract class AmazingAdapter extends BaseAdapter implements SectionIndexer, AbsListView.OnScrollListener {
	public static final int PINNED_HEADER_GONE = 0;
	public static final int PINNED_HEADER_VISIBLE = 1;
	public static final int PINNED_HEADER_PUSHED_UP = 2;

	// last page loaded; set bnMorePages when another one may follow
	protected int intPage = 1;
	protected boolean bnMorePages = false;

	/**
	 * Load the page, then add its items and notifyDataSetChanged()
	 */
	protected abstract void onNextPageRequested(int page);

	/**
	 * Show or hide the section header part of the row
	 */
	protected abstract void bindSectionHeader(View view, int position, boolean displaySectionHeader);

	public abstract View getAmazingView(int position, View convertView, ViewGroup parent);

	/**
	 * Fill the pinned header for the position, alpha 0..255
	 */
	public abstract void configurePinnedHeader(View header, int position, int alpha);

	/**
	 * PINNED_HEADER_GONE, _VISIBLE or _PUSHED_UP (last row of its section)
	 */
	public int getPinnedHeaderState(int position) {
		if (position < 0 || getCount() == 0) return PINNED_HEADER_GONE;
		int intSection = getSectionForPosition(position);
		if (intSection < 0) return PINNED_HEADER_GONE;
		int intNextSectionPos = getPositionForSection(intSection + 1);
		if (intNextSectionPos > position && position == intNextSectionPos - 1) return PINNED_HEADER_PUSHED_UP;
		return PINNED_HEADER_VISIBLE;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		View res = getAmazingView(position, convertView, parent);
		// section may be -1
		bindSectionHeader(res, position, getPositionForSection(getSectionForPosition(position)) == position);
		return res;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (view instanceof AmazingListView) ((AmazingListView) view).configureHeaderView(firstVisibleItem);
		if (bnMorePages && totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount) {
			bnMorePages = false;
			intPage++;
			onNextPageRequested(intPage);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}
}
