package com.lorlevo.mtel.movie_express;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.support.v4.view.ViewPager;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import stubs.server.StubData;

/** Star critics: the menu opens each movie's highlighted sound bites, the drawer's movie strip turns to a movie, whose bite and detail open */
@RunWith(RobolectricTestRunner.class)
public class SoundBitesTest {
	@Test
	public void theSoundBitesOfEachMovieShowAndTheDrawerTurnsToAMovieWhoseBiteAndDetailOpen() throws Exception {
		AppHost host = AppHost.home().tap(R.id.btnMenu).tap(R.id.menuStarCritcs);
		ViewPager pager = (ViewPager) host.top.findViewById(R.id.pager);
		// a page for each movie with highlighted sound bites (the app's data already at hand from the home screen)
		Set<String> stMovies = new HashSet<String>();
		for (JsonElement e : StubData.list("soundBites")) {
			if (StubData.bool(e.getAsJsonObject(), "highlight")) stMovies.add(StubData.str(e.getAsJsonObject(), "movie"));
		}
		assertTrue(stMovies.size() > 1);
		assertEquals(stMovies.size(), pager.getAdapter().getCount());
		assertBites(host, pager.getCurrentItem());

		// the movies' order follows the day's schedules: the user turns to the one after (or before) the page in front
		int intPage = pager.getCurrentItem() + 1 < pager.getAdapter().getCount() ? pager.getCurrentItem() + 1 : pager.getCurrentItem() - 1;
		host.touch(R.id.drawerHandle).tapItem(R.id.hlvMovieList, intPage);
		assertEquals(intPage, pager.getCurrentItem());
		JsonObject movie = assertBites(host, intPage);
		// the first bite on that page opens that movie's bite, not one of the page beside it
		host.tapItem(R.id.lvSoundBite, 0);
		assertEquals(StubData.str(movie, "title_eng"), AppTestSupport.text(host.top, R.id.txtMovieTitle));
		host.back();
		host.tap(host.page(R.id.pager, intPage).findViewById(R.id.txtMovieDetialAndSchedule));
		assertEquals(StubData.str(movie, "title_eng"), AppTestSupport.text(host.top, R.id.txtTitle));
	}

	/** the pager's page in front shows a movie and the summaries of its highlighted sound bites: the movie */
	private static JsonObject assertBites(AppHost host, int intPage) {
		JsonObject movie = StubData.find("movies", "title_eng", AppTestSupport.text(host.page(R.id.pager, intPage), R.id.txtMovieTitle));
		String strScreen = host.describe();
		assertTrue(strScreen, strScreen.contains("page " + (intPage + 1) + " (in front): " + StubData.str(movie, "title_eng")));
		List<String> summaries = new ArrayList<String>();
		for (JsonElement e : StubData.list("soundBites")) {
			JsonObject bite = e.getAsJsonObject();
			if (StubData.str(bite, "movie").equals(StubData.str(movie, "id")) && StubData.bool(bite, "highlight")) summaries.add(StubData.str(bite, "highlightsummary"));
		}
		assertTrue(summaries.size() > 0);
		for (String strSummary : summaries) assertTrue(strScreen, strScreen.contains("\"" + strSummary + "\""));
		return movie;
	}
}
