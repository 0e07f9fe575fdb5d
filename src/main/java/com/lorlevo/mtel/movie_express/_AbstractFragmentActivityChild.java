package com.lorlevo.mtel.movie_express;

/**
 * Base of the fragment screens reached from the menu: they open the slide-out menu
 */
abstract public class _AbstractFragmentActivityChild extends _AbstractFragmentActivity {

	public void showMenu() {
		MenuActivity.show(this);
	}
}
