package com.lorlevo.mtel.movie_express;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import stubs.server.Comments;
import stubs.server.StubData;

/** Browsing the movies: now showing in the list and the gallery, coming soon and the box office from the header's pull-down */
@RunWith(RobolectricTestRunner.class)
public class BrowseTest {
	@Test
	public void theListAndTheGalleryShowEachMoviesStarsAndCommentsAndThePullDownOpensComingSoonAndTheBoxOffice() throws Exception {
		AppHost host = AppHost.home().tap(R.id.btnListView);
		assertTrue(host.describe(), host.top instanceof MovieListActivity);
		List<JsonObject> showing = movies(false);
		ListView list = (ListView) host.top.findViewById(R.id.listMovieList);
		assertEquals(showing.size(), list.getCount());
		for (int i = 0; i < showing.size(); i++) assertMovie(showing.get(i), list.getAdapter().getView(i, null, list), R.id.txtMovieName);

		host.tap(R.id.btnGalleryView);
		for (int i = 0; i < showing.size(); i++) assertMovie(showing.get(i), host.swipe(R.id.galleryMovie, i).top.getWindow().getDecorView(), R.id.txtMovieName_CR);

		host.tap(R.id.btnMovieTab).tap(R.id.menuComingSoon);
		assertEquals(host.top.getString(R.string.menuUpcoming), text(host.top.getWindow().getDecorView(), R.id.txtPageTitle));
		List<String> titles = new ArrayList<String>();
		for (JsonObject movie : movies(true)) titles.add(StubData.str(movie, "title_eng"));
		assertEquals(titles, host.readPages(R.id.galleryMovie, R.id.txtMovieName_CS));

		host.tap(R.id.btnMovieTab).tap(R.id.menuBoxOffice);
		assertEquals(host.top.getString(R.string.menuRanking), text(host.top.getWindow().getDecorView(), R.id.txtPageTitle));
		List<String> chart = new ArrayList<String>(), shown = new ArrayList<String>();
		for (JsonElement e : StubData.list("chart")) {
			chart.add(StubData.str(StubData.find("movies", "id", StubData.str(e.getAsJsonObject(), "movie")), "title_eng") + " " + StubData.str(e.getAsJsonObject(), "gross"));
		}
		for (int i = 0; i < chart.size(); i++) {
			View vw = host.swipe(R.id.galleryMovie, i).top.getWindow().getDecorView();
			shown.add(text(vw, R.id.txtMovieName_RK) + " " + text(vw, R.id.txtBoxOffice_RK));
		}
		assertEquals(chart, shown);
	}

	/** the stub's movies now showing by priority, or coming soon by release */
	private static List<JsonObject> movies(boolean bnComing) {
		List<JsonObject> movies = new ArrayList<JsonObject>();
		for (JsonElement e : StubData.list("movies")) {
			if (StubData.num(e.getAsJsonObject(), "releaseDays") > 0 == bnComing) movies.add(e.getAsJsonObject());
		}
		movies.sort((a, b) -> StubData.num(a, bnComing ? "releaseDays" : "proi") - StubData.num(b, bnComing ? "releaseDays" : "proi"));
		return movies;
	}

	/** the movie's title, its rate (0-50) as lit stars out of 5, and its number of comments */
	private static void assertMovie(JsonObject movie, View vw, int intTitleId) throws Exception {
		String strTitle = StubData.str(movie, "title_eng");
		assertEquals(strTitle, text(vw, intTitleId));
		int intStars = 0;
		for (int intId : new int[] { R.id.imgRating1, R.id.imgRating2, R.id.imgRating3, R.id.imgRating4, R.id.imgRating5 }) {
			if (shadowOf(((ImageView) vw.findViewById(intId)).getDrawable()).getCreatedFromResId() == R.drawable.icon_star_on) intStars++;
		}
		assertEquals(strTitle, StubData.num(movie, "rate") / 10, intStars);
		assertEquals(strTitle, "" + Comments.count(StubData.str(movie, "id")), text(vw, R.id.txtComment));
	}

	private static String text(View vw, int intId) {
		return ((TextView) vw.findViewById(intId)).getText().toString();
	}
}
