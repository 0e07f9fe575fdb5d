package com.lorlevo.mtel.movie_express;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/** The slide-out menu: opened from a screen's menu button and closed, and its entries */
@RunWith(RobolectricTestRunner.class)
public class MenuActivityTest {
	@Test
	public void theMenuButtonOpensTheMenuAndClosingItFinishesIt() throws Exception {
		AppTestSupport.restart();
		SettingActivity screen = Robolectric.buildActivity(SettingActivity.class).setup().get();
		screen.findViewById(R.id.btnMenu).performClick();
		Intent in = shadowOf(screen).getNextStartedActivity();
		assertEquals(MenuActivity.class.getName(), in.getComponent().getClassName());

		MenuActivity menu = Robolectric.buildActivity(MenuActivity.class, in).setup().get();
		assertFalse(menu.isFinishing());
		menu.getSlideoutHelper().close();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(menu.isFinishing());
	}

	@Test
	public void onTheDefaultScreenEveryMenuEntryShowsItsLabelWhenScrolledTo() throws Exception {
		AppHost host = AppHost.home().tap(R.id.btnMenu);
		assertTrue(host.describe(), host.top instanceof MenuActivity);
		int[][] entries = { { R.id.llFBLogin, R.string.welcomefacebook_connect }, { R.id.menuStarCritcs, R.string.txtStarCritics },
				{ R.id.menuRedeems, R.string.header_redeem }, { R.id.menuCurrentRelease, R.string.menuTicketing }, { R.id.menuComingSoon, R.string.menuUpcoming },
				{ R.id.menuBoxOffice, R.string.menuRanking }, { R.id.btnAllCinema, R.string.menuAllCinema }, { R.id.menuLatestComment, R.string.menuLatestComment },
				{ R.id.menuLatestActivity, R.string.menuLatestActivity }, { R.id.menuLatestFriendList, R.string.menuLatestFriendList },
				{ R.id.menuInviteFriend, R.string.menuInviteFriend }, { R.id.menuZappars, R.string.menuZappars }, { R.id.menuQRReader, R.string.menuQRReader },
				{ R.id.menuSettings, R.string.menuSettings } };
		for (int[] entry : entries) {
			View vw = host.top.findViewById(entry[0]);
			vw.requestRectangleOnScreen(new Rect(0, 0, vw.getWidth(), vw.getHeight()), true);
			shadowOf(Looper.getMainLooper()).idle();
			Rect rcShown = new Rect();
			String strLabel = host.top.getString(entry[1]);
			assertTrue(strLabel, vw.isShown() && vw.getGlobalVisibleRect(rcShown) && rcShown.height() == vw.getHeight() && rcShown.bottom <= 470);
			assertEquals(strLabel, label(vw));
		}
	}

	@Test
	public void eachEntryOpensItsScreenAndSignedOutTheUsersOwnPagesOpenTheSignIn() throws Exception {
		AppHost host = AppHost.home();
		Object[][] entries = { { R.id.llFBLogin, FBUserLoginActivity.class }, { R.id.menuStarCritcs, SoundBiteListActivity2.class },
				{ R.id.menuRedeems, RedeemActivity.class }, { R.id.menuCurrentRelease, MovieGalleryActivity.class }, { R.id.menuComingSoon, MovieGalleryActivity.class },
				{ R.id.menuBoxOffice, MovieGalleryActivity.class }, { R.id.btnAllCinema, CinemaListActivity.class }, { R.id.menuLatestComment, LatestReviewsActivity.class },
				{ R.id.menuLatestActivity, FBUserLoginActivity.class }, { R.id.menuLatestFriendList, FBUserLoginActivity.class },
				{ R.id.menuInviteFriend, FBUserLoginActivity.class }, { R.id.menuZappars, VelroraListActivity.class }, { R.id.menuQRReader, QRScannerActivity.class },
				{ R.id.menuSettings, SettingActivity.class } };
		for (Object[] entry : entries) {
			String strLabel = label(host.tap(R.id.btnMenu).top.findViewById((Integer) entry[0]));
			assertEquals(strLabel, entry[1], host.tap((Integer) entry[0]).top.getClass());
			if (entry[1] == MovieGalleryActivity.class) assertEquals(strLabel, ((TextView) host.top.findViewById(R.id.txtPageTitle)).getText().toString());
			if (entry[1] == FBUserLoginActivity.class || entry[1] == QRScannerActivity.class) host.back();
		}
		// the entries clear the screens above the one they name: back from the home screen leaves the app
		host.tap(R.id.btnMenu).tap(R.id.menuCurrentRelease).back();
		assertTrue(host.describe(), host.describe().contains("no screen of the app is left"));
	}

	/** the text of a menu entry: the entry itself or its first child */
	private static String label(View vw) {
		return ((TextView) (vw instanceof TextView ? vw : ((ViewGroup) vw).getChildAt(0))).getText().toString();
	}
}
