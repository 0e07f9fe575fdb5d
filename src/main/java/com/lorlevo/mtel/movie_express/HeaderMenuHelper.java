package com.lorlevo.mtel.movie_express;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

/**
 * The header tabs movie / cinema / comment (R.id.btnMovieTab, btnCinemaTab, btnCommentTab)
 * of the _AbstractHeadMenu* screens
 */
final class HeaderMenuHelper {
	private HeaderMenuHelper() {
	}

	/**
	 * Cinema tab to the cinema list, comment tab to the star critics
	 * @return the movie tab, whose click the screen sets (setUpMovieTab())
	 */
	static View setUp(final Activity act) {
		setTab(act, R.id.btnCinemaTab, CinemaListActivity.class, 6);
		setTab(act, R.id.btnCommentTab, SoundBiteListActivity2.class, 1);
		return act.findViewById(R.id.btnMovieTab);
	}

	/**
	 * Default movie tab: the now showing gallery
	 */
	static void setUpMovieTab(final Activity act, View btnMovieTab) {
		btnMovieTab.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent in = newTabIntent(act, MovieGalleryActivity.class, 3);
				in.putExtra(_AbstractMovieListActivity.EXTRA_MODE, _AbstractMovieListActivity.MODE_CURRENTRELEASE);
				act.startActivity(in);
			}
		});
	}

	/**
	 * Marks the tab of the screen (TAG_MOVIE, TAG_CINEMA or TAG_COMMENT) as selected
	 */
	static void highlight(Activity act, int intTag) {
		select(act, R.id.btnMovieTab, intTag == _InterfaceHeaderMenu.TAG_MOVIE);
		select(act, R.id.btnCinemaTab, intTag == _InterfaceHeaderMenu.TAG_CINEMA);
		select(act, R.id.btnCommentTab, intTag == _InterfaceHeaderMenu.TAG_COMMENT);
	}

	private static void select(Activity act, int intId, boolean bnSelected) {
		View vw = act.findViewById(intId);
		if (vw != null) vw.setSelected(bnSelected);
	}

	private static void setTab(final Activity act, int intId, final Class<?> clsTarget, final int intSection) {
		View vw = act.findViewById(intId);
		if (vw == null) return;

		vw.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// already there
				if (act.getClass() == clsTarget) return;
				act.startActivity(newTabIntent(act, clsTarget, intSection));
			}
		});
	}

	private static Intent newTabIntent(Activity act, Class<?> clsTarget, int intSection) {
		Intent in = new Intent(act, clsTarget);
		in.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		in.putExtra("From", "TopBar");
		in.putExtra(ResourceTaker.SECTION_AD_MENU, intSection);
		return in;
	}
}
