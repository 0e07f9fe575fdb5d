package com.lorlevo.mtel.movie_express;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import stubs.server.StubData;

/** Star critics: the menu opens each movie's highlighted sound bites, the drawer's movie strip turns to a movie, and its detail opens */
@RunWith(RobolectricTestRunner.class)
public class SoundBitesTest {
	@Test
	public void theSoundBitesOfEachMovieShowAndTheDrawerTurnsToAMovieWhoseDetailOpens() throws Exception {
		AppHost host = AppHost.home().tap(R.id.btnMenu).tap(R.id.menuStarCritcs);
		assertBites(host, "M1", 1);

		host.touch(R.id.drawerHandle).tapItem(R.id.hlvMovieList, 1);
		assertBites(host, "M2", 2);
		host.tap(host.page(R.id.pager, 1).findViewById(R.id.txtMovieDetialAndSchedule));
		assertEquals(StubData.str(StubData.find("movies", "id", "M2"), "title_eng"), AppTestSupport.text(host.top, R.id.txtTitle));
	}

	/** the pager's page in front shows the movie and the summaries of its highlighted sound bites */
	private static void assertBites(AppHost host, String strMovieId, int intPage) {
		String strScreen = host.describe();
		assertTrue(strScreen, strScreen.contains("page " + intPage + " (in front): " + StubData.str(StubData.find("movies", "id", strMovieId), "title_eng")));
		List<String> summaries = new ArrayList<String>();
		for (JsonElement e : StubData.list("soundBites")) {
			JsonObject bite = e.getAsJsonObject();
			if (StubData.str(bite, "movie").equals(strMovieId) && StubData.bool(bite, "highlight")) summaries.add(StubData.str(bite, "highlightsummary"));
		}
		assertTrue(summaries.size() > 0);
		for (String strSummary : summaries) assertTrue(strScreen, strScreen.contains("\"" + strSummary + "\""));
	}
}
