package com.lorlevo.mtel.movie_express;

import static com.lorlevo.mtel.movie_express.AppTestSupport.last;
import static com.lorlevo.mtel.movie_express.AppTestSupport.message;
import static com.lorlevo.mtel.movie_express.AppTestSupport.text;
import static com.lorlevo.mtel.movie_express.AppTestSupport.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import stubs.server.StubData;

/** The passport's social screens, signed in through the screens: profiles, the latest activity, friends and inviting friends */
@RunWith(RobolectricTestRunner.class)
public class FriendsTest {
	@Test
	public void profilesTheLatestActivityAndTheFriendsListComeFromThePassport() throws Exception {
		AppHost host = AppTestSupport.signIn(AppHost.home(), "Chan Tai Man").tap(R.id.btnMenu).tap(R.id.llUserProfile);
		JsonObject me = StubData.find("users", "fbid", "100001");
		JsonObject friend = StubData.find("users", "id", StubData.arr(me, "friends").get(0).getAsString());

		// the user's own profile, shared to Facebook as a photo post
		assertEquals(Arrays.asList(StubData.str(me, "name"), String.valueOf(StubData.num(me, "point"))),
				Arrays.asList(text(host.top, R.id.txtUsername), text(host.top, R.id.txtUserPoint)));
		host.tap(R.id.btnShare).tapDialogItem(0).tapDialog(DialogInterface.BUTTON_POSITIVE);
		assertEquals(host.top.getString(R.string.share_myprofile_facebook_success), message());
		assertEquals(StubData.str(me, "name"), StubData.str(last("facebookPosts"), "caption"));

		// the latest activity: the friends' feed
		host.tapDialog(DialogInterface.BUTTON_POSITIVE).tap(R.id.btnMenu).tap(R.id.menuLatestActivity);
		View vwFeed = host.top.findViewById(R.id.pull_to_refresh_listview);
		JsonObject liked = StubData.find("movies", "id", StubData.str(StubData.find("activities", "uid", StubData.str(friend, "id")), "refdata"));
		int intItem = texts(vwFeed, R.id.txtUsername).indexOf(StubData.str(friend, "name"));
		assertTrue(host.describe(), intItem >= 0 && texts(vwFeed, R.id.txtContent).get(intItem).contains(StubData.str(liked, "title_eng")));

		// the friends list, and a friend's profile with its three tabs: activities, the movies the friend likes, comments
		host.tap(R.id.btnMenu).tap(R.id.menuLatestFriendList);
		assertEquals(friendNames(me), texts(host.top.findViewById(R.id.llFriendsList), R.id.txtUsername));
		// the friend's activity names them with a smiley: the profile reads it as text
		JsonObject activity = StubData.find("activities", "uid", StubData.str(friend, "id"));
		activity.addProperty("message", StubData.str(activity, "message").replace(StubData.str(friend, "name") + "@", StubData.str(friend, "name") + " :)@"));
		host.tap(host.top.findViewById(R.id.llFriendsList).findViewWithTag(StubData.str(friend, "name")));
		assertEquals(StubData.str(friend, "name"), text(host.top, R.id.txtUsername));
		assertTrue(texts(contentList(host), R.id.txtContent).get(0).contains(StubData.str(liked, "title_eng")));
		List<String> likedTitles = new ArrayList<String>();
		for (Map.Entry<String, JsonElement> e : StubData.obj("likes").entrySet()) {
			if (e.getKey().startsWith("show:") && StubData.contains(e.getValue().getAsJsonArray(), StubData.str(friend, "id"))) {
				likedTitles.add(StubData.str(StubData.find("movies", "id", e.getKey().substring(5)), "title_eng"));
			}
		}
		host.tap(R.id.llProfileTab2);
		assertEquals(likedTitles, texts(contentList(host), R.id.txtMovieName));
		host.tap(R.id.llProfileTab3);
		assertEquals(Collections.nCopies(Integer.parseInt(text(host.top, R.id.txtProfileContentTab3)), StubData.str(friend, "name")),
				texts(contentList(host), R.id.txtUsername));
	}

	@Test
	public void friendsAreInvitedNearbyAndOnFacebookAndAddedByTheirQRCode() throws Exception {
		AppHost host = AppTestSupport.signIn(AppHost.home(), "Chan Tai Man").tap(R.id.btnMenu).tap(R.id.menuInviteFriend);
		JsonObject me = StubData.find("users", "fbid", "100001");

		// the Facebook tab, in front: the Facebook friends who do not use the app, then the friends who do
		List<String> fbNames = new ArrayList<String>();
		for (JsonElement e : StubData.list("facebookUsers")) {
			if (StubData.contains(StubData.arr(e.getAsJsonObject(), "friends"), StubData.str(me, "fbid"))) fbNames.add(StubData.str(e.getAsJsonObject(), "name"));
		}
		Collections.sort(fbNames);
		List<String> listed = new ArrayList<String>(fbNames);
		listed.addAll(friendNames(me));
		assertEquals(listed, texts(host.page(R.id.pager, 1).findViewById(R.id.llFriendsList), R.id.txtUsername));

		// searching a name leaves that friend alone in the list, and clearing the search lists them all again
		EditText search = (EditText) host.top.findViewById(R.id.etSearch);
		search.setText(fbNames.get(0));
		assertEquals(Arrays.asList(fbNames.get(0)), texts(host.settle().page(R.id.pager, 1).findViewById(R.id.llFriendsList), R.id.txtUsername));
		search.setText("");
		assertEquals(listed, texts(host.settle().page(R.id.pager, 1).findViewById(R.id.llFriendsList), R.id.txtUsername));

		// inviting one sends Facebook's app request to that friend
		host.tap(host.page(R.id.pager, 1).findViewWithTag(fbNames.get(0))).tap(R.id.btnSend).tapLink("Send");
		assertEquals(host.top.getString(R.string.invitefriend_fbinvitem_success), message());
		assertEquals(Arrays.asList(StubData.str(me, "fbid"), StubData.str(StubData.find("facebookUsers", "name", fbNames.get(0)), "fbid")),
				Arrays.asList(StubData.str(last("facebookRequests"), "from"), last("facebookRequests").getAsJsonArray("to").get(0).getAsString()));

		// the nearby tab: the users near the device who are not friends yet; inviting one sends a friend request
		host.tapDialog(DialogInterface.BUTTON_POSITIVE).swipe(R.id.pager, 0);
		List<String> nearby = new ArrayList<String>();
		for (JsonElement e : StubData.list("users")) {
			JsonObject user = e.getAsJsonObject();
			if (user.has("lat") && user != me && !StubData.contains(StubData.arr(me, "friends"), StubData.str(user, "id"))) nearby.add(StubData.str(user, "name"));
		}
		assertEquals(nearby, texts(host.page(R.id.pager, 0).findViewById(R.id.llFriendsList), R.id.txtUsername));
		search.setText(nearby.get(0));
		host.settle();
		search.setText("");
		assertEquals(nearby, texts(host.settle().page(R.id.pager, 0).findViewById(R.id.llFriendsList), R.id.txtUsername));
		JsonObject invited = StubData.find("users", "name", nearby.get(0));
		host.tap(host.page(R.id.pager, 0).findViewWithTag(nearby.get(0))).tap(R.id.btnSend);
		assertEquals(host.top.getString(R.string.invitefriend_fbinvitem_success), message());
		assertEquals(Arrays.asList("REQUEST", StubData.str(me, "id"), StubData.str(invited, "id")),
				Arrays.asList(StubData.str(last("activities"), "type"), StubData.str(last("activities"), "uid"), StubData.str(last("activities"), "to")));

		// the user's QR code, as the scanner hands it over: the user becomes a friend, and the app opens their profile
		host.tapDialog(DialogInterface.BUTTON_POSITIVE).send(new Intent(host.app, QRResultActivity.class)
				.putExtra(QRResultActivity.EXTRA_CONTENT, "http://www.movieexpress.com.hk/pp/act/amtf/" + StubData.str(invited, "id")));
		assertEquals(host.top.getString(R.string.qrcode_addfriend).replace("%%%NAME%%%", StubData.str(invited, "name")), message());
		assertTrue(StubData.contains(StubData.arr(me, "friends"), StubData.str(invited, "id")));
		host.tapDialog(DialogInterface.BUTTON_POSITIVE);
		assertEquals(StubData.str(invited, "name"), text(host.top, R.id.txtUsername));
	}

	/** the names of the user's friends at the stub, in the order of the name */
	private static List<String> friendNames(JsonObject user) {
		List<String> names = new ArrayList<String>();
		for (JsonElement e : StubData.arr(user, "friends")) names.add(StubData.str(StubData.find("users", "id", e.getAsString()), "name"));
		Collections.sort(names);
		return names;
	}

	/** the list a profile's tab shows */
	private static View contentList(AppHost host) {
		return ((ViewGroup) host.top.findViewById(R.id.llContentList)).getChildAt(0);
	}
}
