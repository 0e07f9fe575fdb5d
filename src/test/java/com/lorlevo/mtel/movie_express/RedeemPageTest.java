package com.lorlevo.mtel.movie_express;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.view.ViewGroup;

import stubs.server.StubData;

/** The menu's redeem entry opens the server's page, whose links lead to the Sony promotions' screens and the point table */
@RunWith(RobolectricTestRunner.class)
public class RedeemPageTest {
	@Test
	public void theRedeemPageLinksToTheSonyCameraTheSonyTicketsAndThePointTable() throws Exception {
		AppHost host = AppHost.home();
		host.tap(R.id.btnMenu);
		((ViewGroup) host.top.findViewById(R.id.llCustomMenu_Redeem)).getChildAt(0).performClick();
		host.settle();

		// the user taps each link of the page: the app opens its own screen for the Sony promotions, the page for the point table
		assertEquals(SonyCameraMainActivity.class, host.tapLink("Sony photo frames").top.getClass());
		String strTicket = StubData.str(StubData.obj("sony").getAsJsonArray("redeems").get(0).getAsJsonObject(), "title");
		assertEquals(SonyRedeemDetailActivity.class, host.back().tapLink(strTicket).top.getClass());
		assertTrue(host.describe(), host.back().tapLink("ME points").describe().contains("pointtable.go"));
	}
}
