package com.lorlevo.mtel.movie_express;

import android.content.Intent;

/**
 * Base of the screens reached from the menu: they open the slide-out menu
 */
abstract public class _AbstractActivityChild extends _AbstractActivity {

	public void showMenu() {
		MenuActivity.show(this);
	}

	/**
	 * Starts a screen of the same section (formerly inside an ActivityGroup)
	 */
	public void runIntent(Intent in) {
		startActivity(in);
	}
}
