package com.lorlevo.mtel.movie_express;

import android.view.View;

/**
 * _AbstractFragmentActivity with the header tabs movie / cinema / comment
 */
abstract public class _AbstractHeadMenuFragmentActivity extends _AbstractFragmentActivity implements _InterfaceHeaderMenu {
	protected View btnMovieTab = null;

	/**
	 * Sets the tabs up; call after the content is set
	 */
	public void setUpHeaderMenu() {
		btnMovieTab = HeaderMenuHelper.setUp(this);
		if (btnMovieTab != null) setUpMovieTab();
	}

	/**
	 * What the movie tab does; the movie screens open their pull-down menu instead
	 */
	public void setUpMovieTab() {
		HeaderMenuHelper.setUpMovieTab(this, btnMovieTab);
	}

	public void highlightHeaderMovie() {
		HeaderMenuHelper.highlight(this, TAG_MOVIE);
	}

	public void highlightHeaderCinema() {
		HeaderMenuHelper.highlight(this, TAG_CINEMA);
	}

	public void highlightHeaderComment() {
		HeaderMenuHelper.highlight(this, TAG_COMMENT);
	}
}
