package com.lorlevo.mtel.movie_express;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.content.Intent;
import android.widget.TextView;

import stubs.server.StubData;

/** Push messages reach the app's C2DM receiver, each notification opens its own content through the app's links, and back returns */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
	/** a C2DM message as Google's servers hand it to the app */
	private static Intent push(String strTitle, String strPayload) {
		Intent in = new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage("com.lorlevo.mtel.movie_express");
		return in.putExtra("ttl", strTitle).putExtra("msg", strTitle).putExtra("pageload", strPayload);
	}

	@Test
	public void twoPushesEachOpenTheirOwnContentAndAWebPushItsPageInTheApp() throws Exception {
		AppHost host = AppHost.home();
		AppTestSupport.signIn(host, "Chan Tai Man");
		host.send(push("New film", "msg=1;action=MOV;id=M2")).send(push("New gift", "msg=2;action=REM;id=R1"));

		host.tapNotification(0);
		assertEquals("New film", ((TextView) host.top.findViewById(R.id.txtTitle)).getText().toString());
		host.tap(R.id.btnOk);
		assertEquals(StubData.str(StubData.find("movies", "id", "M2"), "title_eng"), ((TextView) host.top.findViewById(R.id.txtTitle)).getText().toString());
		host.back();
		assertTrue(host.describe(), host.top instanceof MovieGalleryActivity);

		host.tapNotification(1).tap(R.id.btnOk);
		assertTrue(host.describe(), host.top instanceof RedeemItemDetailActivity);
		assertTrue(host.describe(), host.describe().contains(StubData.str(StubData.find("redeemItems", "id", "R1"), "detail")));
		// the app used, its data at hand: the home screen opened the item once
		host.back();
		assertTrue(host.describe(), host.top instanceof MovieGalleryActivity);

		String strPage = "http://terms.example/fb/movieexpress/mepp/tnc.go";
		host.send(push("Terms", "msg=3;action=WEB;url=" + strPage + ";mode=B")).tapNotification(2).tap(R.id.btnOk);
		assertTrue(host.describe(), host.top instanceof WebActivity);
		assertTrue(host.describe(), host.describe().contains(StubData.obj("pages").getAsJsonObject("tnc").get("title").getAsString()));
		assertTrue(host.describe(), host.back().top instanceof MovieGalleryActivity);
	}
}
