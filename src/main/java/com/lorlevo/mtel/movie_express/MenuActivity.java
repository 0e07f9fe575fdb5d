package com.lorlevo.mtel.movie_express;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.lorlevo.mtel.movie_express.widget.SlideoutHelper;

/**
 * The slide-out menu: MenuFragment under a picture of the screen it was opened from
 */
public class MenuActivity extends _AbstractFragmentActivity {
	// width of the screen's picture left in sight
	private static final int COVER_DP = 60;

	private SlideoutHelper slide;

	/**
	 * Opens the menu over act
	 */
	public static void show(Activity act) {
		SlideoutHelper.prepare(act, android.R.id.content, ResourceTaker.getInstance(act).xdp2pixels(COVER_DP));
		act.startActivity(new Intent(act, MenuActivity.class));
		act.overridePendingTransition(0, 0);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		slide = new SlideoutHelper(this);
		slide.activate();
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction().add(R.id.flSlideoutMenu, new MenuFragment(), "menu").commit();
		}
		slide.open();
	}

	@Override
	public void onBackPressed() {
		slide.close();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// a screen opened from the menu covers it: the menu is not kept under it
		if (!isFinishing()) finish();
	}

	public SlideoutHelper getSlideoutHelper() {
		return slide;
	}
}
