package com.lorlevo.mtel.movie_express;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.app.NotificationManager;
import android.content.Context;
import android.view.ViewGroup;

import com.google.gson.JsonObject;

import stubs.server.LocationData;
import stubs.server.StubData;

/** The settings: signing in and out, the location switch, the about and terms pages; a movie link on an in-app page opens the movie, another page opens in it */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	@Test
	public void theLocationSwitchStopsPlaceAlertsThePagesOpenAndAPagesMovieLinkOpensTheMovie() throws Exception {
		AppHost host = AppHost.home().tap(R.id.btnMenu).tap(R.id.menuSettings);
		// signed out, only the sign-in; signed in, the user's name and 登出, which brings the sign-in back
		assertTrue(host.describe(), userShown(host, false));
		host.tap(R.id.btnLogin).tapLink("Chan Tai Man");
		assertTrue(host.describe(), userShown(host, true) && AppTestSupport.text(host.top, R.id.txtUsername).equals("Chan Tai Man")
				&& AppTestSupport.text(host.top, R.id.btnLogout).equals("登出"));
		assertTrue(host.describe(), userShown(host.tap(R.id.btnLogout), false));
		// another user signed in after him is the one shown
		host.tap(R.id.btnLogin).tapLink("Lee Ka Yan");
		assertTrue(host.describe(), userShown(host, true) && AppTestSupport.text(host.top, R.id.txtUsername).equals("Lee Ka Yan"));
		host.tap(R.id.btnLogout);
		// location off: entering a place of the location service's listen list brings no notification
		JsonObject place = LocationData.part("lbs").getAsJsonArray("listenItems").get(0).getAsJsonObject();
		host.tap(R.id.toggleLocation).moveTo(place.get("latitude").getAsDouble(), place.get("longitude").getAsDouble()).settle();
		assertEquals(0, shadowOf((NotificationManager) host.app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().size());

		host.tap(R.id.llAboutAs);
		assertEquals(host.top.getString(R.string.text_aboutus), AppTestSupport.text(host.top, R.id.txtView));
		host.back().tap(R.id.llTNC);
		assertTrue(host.describe(), host.top instanceof WebActivity && host.describe().contains(StubData.str(StubData.obj("pages").getAsJsonObject("tnc"), "body")));
		assertTrue(host.describe(), host.tapLink("OK").top instanceof SettingActivity);

		// the menu's redeem page (its player signs in with Facebook on the page) links the premiere's movie to the app's movie page
		host.tap(R.id.btnMenu).tap(((ViewGroup) host.top.findViewById(R.id.llCustomMenu_Redeem)).getChildAt(0)).tapLink("Chan Tai Man");
		JsonObject movie = StubData.find("movies", "id", StubData.str(StubData.arr(StubData.obj("sony"), "redeems").get(0).getAsJsonObject(), "movie"));
		host.tapLink(StubData.str(movie, "title_eng"));
		assertEquals(StubData.str(movie, "title_eng"), AppTestSupport.text(host.top, R.id.txtTitle));
		// and its point table opens in the page
		assertTrue(host.describe(), host.back().tapLink("ME points").describe().contains("pointtable.go"));
	}

	/** Settings shows the signed-in user and not the sign-in, or the other way round */
	private static boolean userShown(AppHost host, boolean bnUser) {
		return host.top.findViewById(R.id.llFBUser).isShown() == bnUser && host.top.findViewById(R.id.llFBLogin).isShown() != bnUser;
	}
}
