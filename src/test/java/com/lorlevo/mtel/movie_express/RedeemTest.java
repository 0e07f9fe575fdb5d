package com.lorlevo.mtel.movie_express;

import static com.lorlevo.mtel.movie_express.AppTestSupport.last;
import static com.lorlevo.mtel.movie_express.AppTestSupport.message;
import static com.lorlevo.mtel.movie_express.AppTestSupport.text;
import static com.lorlevo.mtel.movie_express.AppTestSupport.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.content.DialogInterface;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import stubs.server.StubData;

/** Points and redeem items from the menu's redeem entry, signed in through the screens, against the stub's passport */
@RunWith(RobolectricTestRunner.class)
public class RedeemTest {
	@Test
	public void anItemIsRedeemedWithPointsAndUsedAtTheCounterAndTooFewPointsAreRefused() throws Exception {
		AppHost host = AppTestSupport.signIn(AppHost.home(), "Chan Tai Man").tap(R.id.btnMenu).tap(R.id.menuRedeems);
		JsonObject me = StubData.find("users", "fbid", "100001");
		List<String> names = new ArrayList<String>();
		for (JsonElement e : StubData.list("redeemItems")) names.add(StubData.str(e.getAsJsonObject(), "name"));
		assertEquals(names, texts(host.top.findViewById(R.id.lstRList), R.id.txtRedeemItemName));

		// an item the user has the points for: the stub keeps the redemption, the points go down and the screen is the one for the counter
		int intPoints = StubData.num(me, "point");
		JsonObject item = StubData.list("redeemItems").get(0).getAsJsonObject();
		host.tap(((ListView) host.top.findViewById(R.id.lstRList)).getChildAt(0)).tap(R.id.btnRedeem).tapDialog(DialogInterface.BUTTON_POSITIVE);
		assertEquals(host.top.getString(R.string.redeem_useoffersuccess), message());
		assertEquals(intPoints - StubData.num(item, "points"), StubData.num(me, "point"));
		assertEquals(String.valueOf(StubData.num(me, "point")), text(host.top, R.id.txtUserPoint));
		JsonObject redemption = last("redemptions");
		assertEquals(Arrays.asList(StubData.str(item, "id"), StubData.str(me, "id")), Arrays.asList(StubData.str(redemption, "item"), StubData.str(redemption, "uid")));
		assertEquals(host.top.getString(R.string.redeem_useoffer), text(host.top, R.id.btnRedeem));

		// the item's movie and back: the screen still is the one for the counter, not a second redeem
		String strRedeemed = text(host.top, R.id.txtRedeemItemDetail);
		host.tapDialog(DialogInterface.BUTTON_POSITIVE).tap(R.id.btnMovieDetail).back();
		assertEquals(strRedeemed, text(host.top, R.id.txtRedeemItemDetail));

		// the counter's staff type the item's password: the offer is used
		host.tap(R.id.btnRedeem);
		((EditText) ((ViewGroup) AppHost.dialog().findViewById(android.R.id.custom)).getChildAt(0)).setText(StubData.str(item, "password"));
		host.tapDialog(DialogInterface.BUTTON_POSITIVE);
		assertEquals(Arrays.asList(host.top.getString(R.string.redeem_useoffersuccess), host.top.getString(R.string.redeem_redeemalready)),
				Arrays.asList(message(), text(host.top, R.id.btnRedeem)));
		assertTrue(StubData.bool(redemption, "used"));

		// an item that needs more points than the user has left is refused with the app's message
		int intRedemptions = StubData.list("redemptions").size();
		host.tapDialog(DialogInterface.BUTTON_POSITIVE).tap(R.id.btnBack);
		host.tap(((ListView) host.top.findViewById(R.id.lstRList)).getChildAt(1)).tap(R.id.btnRedeem);
		assertTrue(StubData.num(StubData.list("redeemItems").get(1).getAsJsonObject(), "points") > StubData.num(me, "point"));
		assertEquals(host.top.getString(R.string.redeem_noenoughpoint), message());
		assertEquals(intRedemptions, StubData.list("redemptions").size());
	}
}
