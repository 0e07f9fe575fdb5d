package com.lorlevo.mtel.movie_express;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.content.DialogInterface;

import com.evnevo.AndroidApp.QRCode.QREncoder;
import com.google.gson.JsonObject;

import stubs.server.StubData;

/** The menu's QR reader: the camera sees a code, the app reads it and shows its result or opens its screen; a code that is not the app's is refused */
@RunWith(RobolectricTestRunner.class)
public class QRScanTest {
	@Test
	public void aPromotionCodeShowsItsMessageASiteCodeOpensItsPageAMovieCodeOpensTheMovieAndAnotherCodeIsRefused() throws Exception {
		AppHost host = AppTestSupport.signIn(AppHost.home(), "Chan Tai Man");
		JsonObject promo = StubData.list("qrActions").get(0).getAsJsonObject(), site = StubData.list("qrActions").get(1).getAsJsonObject();

		assertEquals(StubData.str(promo, "refname"), scan(host, code(promo)));
		host.tapDialog(DialogInterface.BUTTON_POSITIVE);
		assertTrue(host.describe(), host.top instanceof MovieGalleryActivity);

		scan(host, code(site));
		assertEquals(StubData.str(site, "refid"), host.outside.get(host.outside.size() - 1).getDataString());

		assertEquals(host.top.getString(R.string.error_invalid_qrcode), scan(host, "http://www.example.com/"));
		host.back();

		// the code of a movie's page opens the movie in the app
		JsonObject movie = StubData.list("movies").get(1).getAsJsonObject();
		scan(host, "http://www.movieexpress.com.hk/r/mov/zh_TW/" + StubData.str(movie, "id"));
		assertEquals(StubData.str(movie, "title_eng"), AppTestSupport.text(host.top, R.id.txtTitle));
	}

	/** the code of the app's QR action, as Movie Express prints it */
	private static String code(JsonObject action) {
		return "http://www.movieexpress.com.hk/pp/act/" + StubData.str(action, "action") + "/" + StubData.str(action, "sig");
	}

	/** the user opens the QR reader and points the camera at the code: the message of the dialog the app shows, or null */
	private static String scan(AppHost host, String strCode) throws Exception {
		host.tap(R.id.btnMenu).tap(R.id.menuQRReader).aimCamera(new QREncoder().encodeAsBitmap(strCode, 240));
		return AppHost.dialog() == null ? null : AppTestSupport.message();
	}
}
