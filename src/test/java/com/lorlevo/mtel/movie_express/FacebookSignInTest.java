package com.lorlevo.mtel.movie_express;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;

import stubs.server.StubData;

/** Signing in to ME Passport through Facebook's login dialog (the stub's Facebook), from the app's own screens */
@RunWith(RobolectricTestRunner.class)
public class FacebookSignInTest {
	@Test
	public void theMenusSignInGoesThroughFacebooksDialogAndLogoutInSettingsSignsBothOut() throws Exception {
		AppHost host = AppHost.home();
		ResourceTaker rat = ResourceTaker.getInstance(host.app);
		host.tap(R.id.btnMenu).tap(R.id.menuInviteFriend);
		assertTrue(host.describe(), host.top instanceof FBUserLoginActivity);

		// the user backs out of Facebook's dialog: still signed out, on the same screen
		host.tap(R.id.imgConnect).back();
		assertTrue(host.describe(), host.top instanceof FBUserLoginActivity && AppHost.dialog() == null);
		assertFalse(rat.isSessionValid() || rat.getPassport().isMPassportLogin());

		host.tap(R.id.imgConnect).tapLink("Chan Tai Man");
		assertEquals(host.top.getString(R.string.success_login), ((TextView) AppHost.dialog().findViewById(android.R.id.message)).getText().toString());
		host.tapDialog(DialogInterface.BUTTON_POSITIVE).tap(R.id.btnMenu);
		JsonObject user = StubData.find("users", "fbid", "100001");
		assertEquals(StubData.str(user, "name"), ((TextView) host.top.findViewById(R.id.txtNickname)).getText().toString());
		assertEquals(String.valueOf(StubData.num(user, "point")), ((TextView) host.top.findViewById(R.id.txtUserPoint)).getText().toString());

		// started again (a new process), the app keeps the user signed in: his name and points in the menu, and his friends
		host = AppHost.device().launch().tap(R.id.btnMenu);
		rat = ResourceTaker.getInstance(host.app);
		assertEquals(StubData.str(user, "name"), ((TextView) host.top.findViewById(R.id.txtNickname)).getText().toString());
		assertEquals(String.valueOf(StubData.num(user, "point")), ((TextView) host.top.findViewById(R.id.txtUserPoint)).getText().toString());
		assertTrue(host.describe(), host.tap(R.id.menuLatestFriendList).top instanceof MyFriendsListActivity);

		host.tap(R.id.btnMenu).tap(R.id.menuSettings).tap(R.id.btnLogout);
		assertFalse(rat.isSessionValid() || rat.getPassport().isMPassportLogin());
		assertEquals(View.VISIBLE, host.top.findViewById(R.id.llFBLogin).getVisibility());
		assertNull(AppHost.dialog());
	}
}
