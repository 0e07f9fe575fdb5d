package com.lorlevo.mtel.movie_express;

import static com.lorlevo.mtel.movie_express.AppTestSupport.message;
import static com.lorlevo.mtel.movie_express.AppTestSupport.text;
import static com.lorlevo.mtel.movie_express.AppTestSupport.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import stubs.server.StubData;
import stubs.server.StubServer;

/** A movie's comments on its comment tab, signed in through the screens: read, liked and written against the stub's comments */
@RunWith(RobolectricTestRunner.class)
public class CommentsTest {
	@Test
	public void aMoviesCommentsAreReadLikedAndWrittenFromItsCommentTab() throws Exception {
		AppHost host = AppTestSupport.signIn(AppHost.home(), "Chan Tai Man").tap(R.id.btnComment);
		String strMovieId = host.top.getIntent().getStringExtra("SHOWID");
		JsonObject me = StubData.find("users", "fbid", "100001");
		List<JsonObject> comments = new ArrayList<JsonObject>();
		for (JsonElement e : JsonParser.parseReader(new FileReader(new File(StubServer.BASE, "server/data/comments.json"))).getAsJsonObject().getAsJsonArray("comments")) {
			if (StubData.str(e.getAsJsonObject(), "movieid").equals(strMovieId)) comments.add(e.getAsJsonObject());
		}
		comments.sort((a, b) -> StubData.str(b, "date").compareTo(StubData.str(a, "date")));

		// liking the newest comment: its count goes up, and the stub keeps the like
		ListView lst = (ListView) host.top.findViewById(R.id.lstCommentList);
		View vwNewest = lst.getChildAt(0);
		host.tap(vwNewest.findViewById(R.id.btnLike));
		assertEquals(host.top.getString(R.string.txtLikeSuccess), message());
		String strLikeKey = "comment:" + strMovieId + ":" + StubData.str(comments.get(0), "id");
		assertTrue(StubData.contains(StubData.arr(StubData.obj("likes"), strLikeKey), StubData.str(me, "id")));
		assertEquals(String.valueOf(StubData.arr(StubData.obj("likes"), strLikeKey).size()), text(vwNewest, R.id.txtLike));

		// the stub's comments, newest first: scrolled to its end, the list goes on with the next page
		host.tapDialog(DialogInterface.BUTTON_POSITIVE);
		lst.setSelection(lst.getCount() - 1);
		host.settle();
		List<String> contents = new ArrayList<String>();
		for (JsonObject comment : comments) contents.add(StubData.str(comment, "content"));
		assertEquals(contents, texts(lst, R.id.txtCommentContent));

		// an empty comment is refused with the app's message; a written one reaches the stub and leads the latest comments
		host.tap(R.id.btnPostComment).tap(R.id.btnSubmit);
		assertEquals(host.top.getString(R.string.txtNoComment), message());
		host.tapDialog(DialogInterface.BUTTON_NEGATIVE);
		((EditText) host.top.findViewById(R.id.txtUserComments)).setText("Went again with friends.");
		host.tap(R.id.btnSubmit).tapDialog(DialogInterface.BUTTON_POSITIVE);
		assertTrue(host.describe(), host.top instanceof MovieDetailActivity);
		View vwLatest = ((ListView) host.back().tap(R.id.btnMenu).tap(R.id.menuLatestComment).top.findViewById(R.id.refresh_list)).getChildAt(0);
		assertEquals(StubData.str(me, "name") + " Went again with friends.", text(vwLatest, R.id.txtUsername) + " " + text(vwLatest, R.id.txtContent));
	}
}
