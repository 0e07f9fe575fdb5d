package com.lorlevo.mtel.movie_express.widget.pulltorefresh;

/**
 * Action of a pull on PullToRefreshComponent
 */
public interface RefreshListener {
	// the list was pulled past the threshold: load, then call finishedRefreshing()
	public void doRefresh();

	// after finishedRefreshing()
	public void refreshFinished();
}
