package com.lorlevo.mtel.movie_express;

import static com.lorlevo.mtel.movie_express.AppTestSupport.last;
import static com.lorlevo.mtel.movie_express.AppTestSupport.message;
import static com.lorlevo.mtel.movie_express.AppTestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.content.DialogInterface;
import android.content.Intent;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import stubs.server.StubData;

/** Liking and sharing a movie, signed in through the screens */
@RunWith(RobolectricTestRunner.class)
public class LikeAndShareTest {
	@Test
	public void aMovieLikedOnTheHomeScreenCountsOnceAtTheStub() throws Exception {
		AppHost host = AppTestSupport.signIn(AppHost.home(), "Chan Tai Man");
		JsonObject movie = StubData.find("movies", "title_eng", text(host.top, R.id.txtMovieName_CR));
		JsonArray likes = StubData.arr(StubData.obj("likes"), "show:" + StubData.str(movie, "id"));
		int intLikes = likes.size();
		assertEquals(String.valueOf(intLikes), text(host.top, R.id.txtLike));

		host.tap(R.id.btnLike);
		assertEquals(host.top.getString(R.string.txtLikeSuccess), message());
		likes = StubData.arr(StubData.obj("likes"), "show:" + StubData.str(movie, "id"));
		assertTrue(StubData.contains(likes, StubData.str(StubData.find("users", "fbid", "100001"), "id")));
		assertEquals(Arrays.asList(intLikes + 1, String.valueOf(intLikes + 1)), Arrays.asList(likes.size(), text(host.top, R.id.txtLike)));

		// a second like is refused with the app's message
		host.tapDialog(DialogInterface.BUTTON_POSITIVE).tap(R.id.btnLike);
		assertEquals(host.top.getString(R.string.txtLikeAlready), message());
		assertEquals(intLikes + 1, StubData.arr(StubData.obj("likes"), "show:" + StubData.str(movie, "id")).size());
	}

	@Test
	public void aMovieIsSharedToWeChatWhatsAppAndFacebookFromItsDetail() throws Exception {
		AppHost host = AppTestSupport.signIn(AppHost.home(), "Chan Tai Man").tap(R.id.btnComment);
		JsonObject movie = StubData.find("movies", "id", host.top.getIntent().getStringExtra("SHOWID"));

		// WeChat is not installed: the app offers its page in the market
		host.tap(R.id.btnShare).tapDialogItem(0).tapDialog(DialogInterface.BUTTON_POSITIVE);
		assertEquals(Arrays.asList(Intent.ACTION_VIEW, "https://play.google.com/store/apps/details?id=com.tencent.mm"),
				Arrays.asList(host.outside.get(host.outside.size() - 1).getAction(), host.outside.get(host.outside.size() - 1).getDataString()));

		// WhatsApp is not installed either: the movie's link goes to the system's chooser, under the app's title for that
		host.tap(R.id.btnShare).tapDialogItem(1);
		Intent chooser = host.outside.get(host.outside.size() - 1);
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Arrays.asList(Intent.ACTION_CHOOSER, host.top.getString(R.string.share_whatsapp_notexit), Intent.ACTION_SEND),
				Arrays.asList(chooser.getAction(), chooser.getStringExtra(Intent.EXTRA_TITLE), send.getAction()));
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("/r/mov/" + ResourceTaker.getInstance(host.app).getCurrentLang() + "/" + StubData.str(movie, "id")));

		// Facebook: the movie's picture is posted to the user's photos
		host.tap(R.id.btnShare).tapDialogItem(2).tapDialog(DialogInterface.BUTTON_POSITIVE);
		assertEquals(host.top.getString(R.string.share_movie_facebook_success), message());
		assertEquals(Arrays.asList(StubData.str(movie, "title_eng"), "100001"),
				Arrays.asList(StubData.str(last("facebookPosts"), "caption"), StubData.str(last("facebookPosts"), "id").split("_")[0]));
	}
}
