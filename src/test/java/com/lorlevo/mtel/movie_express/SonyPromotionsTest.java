package com.lorlevo.mtel.movie_express;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.lorlevo.mtel.movie_express.AppTestSupport.message;
import static com.lorlevo.mtel.movie_express.AppTestSupport.text;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.ViewGroup;
import android.widget.EditText;

import com.google.gson.JsonObject;

import stubs.server.StubData;

/**
 * The Sony promotions from the menu's redeem page, whose player signs in with Facebook on the page: a photo taken in the promotion's
 * frame is sent with the user's name and e-mail; the ticket question: a wrong answer is refused, a right one wins a ticket, and the
 * next right one ME points, which the player claims; another player on the same device wins her own ticket
 */
@RunWith(RobolectricTestRunner.class)
public class SonyPromotionsTest {
	private static final int[] ANSWERS = { R.id.rbAns1, R.id.rbAns2, R.id.rbAns3, R.id.rbAns4 };

	@Test
	public void aFramedPhotoIsSentAndTheTicketQuestionGivesATicketThenPointsForRightAnswersEachToItsPlayer() throws Exception {
		// Cancel on the page's Facebook dialog: the page asks again for a player, and stays in the (English) device's language
		AppHost host = promotions(AppTestSupport.signIn(AppHost.home(), "Chan Tai Man"), "Cancel").tapLink("Chan Tai Man");
		JsonObject redeem = StubData.arr(StubData.obj("sony"), "redeems").get(0).getAsJsonObject();
		JsonObject movie = StubData.find("movies", "id", StubData.str(redeem, "movie"));
		assertTrue(host.strLastPage, host.strLastPage.contains(StubData.str(movie, "title_eng")));
		host.tapLink("Sony photo frames").tap(R.id.btnCamera);
		Bitmap bmpSeen = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
		bmpSeen.eraseColor(Color.BLUE);
		host.aimCamera(bmpSeen).tap(R.id.btnTakePhoto).tap(R.id.btnSubmit);
		assertEquals(host.top.getString(R.string.txtFullUserMessage), message());
		host.tapDialog(DialogInterface.BUTTON_NEUTRAL);
		((EditText) host.top.findViewById(R.id.edtName)).setText("Chan Tai Man");
		((EditText) host.top.findViewById(R.id.edtEmail)).setText("taiman@mail.example");
		host.tap(R.id.rbWalk).tap(R.id.btnSubmit);
		assertTrue(host.describe(), host.top instanceof SonyCameraResultActivity);
		JsonObject photo = StubData.list("sonyPhotos").get(0).getAsJsonObject();
		assertEquals(StubData.str(StubData.arr(StubData.obj("sony"), "frames").get(0).getAsJsonObject(), "id") + " Chan Tai Man taiman@mail.example 100001",
				StubData.str(photo, "photoid") + " " + StubData.str(photo, "name") + " " + StubData.str(photo, "email") + " " + StubData.str(photo, "fbid"));

		host.back().back().back().tapLink(StubData.str(redeem, "title"));
		assertTrue(host.describe(), host.top.findViewById(R.id.btnRedeem).isEnabled());
		host.tap(R.id.btnRedeem);
		String strRight = StubData.arr(redeem, "answers").get(StubData.num(redeem, "correct") - 1).getAsString();
		assertTrue(host.describe(), answer(host, strRight, false) instanceof SonyRedeemQuestionActivity && message().length() > 0);
		host.tapDialog(DialogInterface.BUTTON_POSITIVE);
		assertTrue(host.describe(), answer(host, strRight, true) instanceof SonyRedeemSuccessActivity);
		assertTrue(host.describe(), host.back().top instanceof SonyRedeemQuestionActivity);
		assertTrue(host.describe(), answer(host, strRight, true) instanceof SonyRedeemPointActivity);
		JsonObject user = StubData.find("users", "fbid", "100001");
		int intPoints = StubData.num(user, "point") + StubData.num(redeem, "mepointadd");
		assertTrue(host.describe(), host.tap(R.id.btnRedeem).top instanceof SonyRedeemPointResultActivity);
		assertEquals(intPoints, StubData.num(user, "point"));
		assertEquals(String.valueOf(intPoints), AppTestSupport.text(host.tap(R.id.btnRedeem).tap(R.id.btnMenu).top, R.id.txtUserPoint));

		// another player on the same device: her first right answer wins her own ticket
		AppTestSupport.signIn(host.tap(R.id.menuSettings).tap(R.id.btnLogout), "Lee Ka Yan");
		promotions(host, "Lee Ka Yan").tapLink(StubData.str(redeem, "title")).tap(R.id.btnRedeem);
		assertTrue(host.describe(), answer(host, strRight, true) instanceof SonyRedeemSuccessActivity);
		assertEquals("100003", StubData.str(AppTestSupport.last("sonyTickets"), "fbid"));
	}

	/** the user opens the menu's redeem page, and signs in to it with Facebook as this player */
	private static AppHost promotions(AppHost host, String strPlayer) throws Exception {
		host.tap(R.id.btnMenu);
		return host.tap(((ViewGroup) host.top.findViewById(R.id.llCustomMenu_Redeem)).getChildAt(0)).tapLink(strPlayer);
	}

	/** the user picks the right answer (or another) and submits it: the screen in front */
	private static Object answer(AppHost host, String strRight, boolean bnRight) throws Exception {
		for (int intId : ANSWERS) {
			if (text(host.top, intId).equals(strRight) == bnRight) return host.tap(intId).tap(R.id.btnSubmit).top;
		}
		throw new IllegalStateException(host.describe());
	}
}
