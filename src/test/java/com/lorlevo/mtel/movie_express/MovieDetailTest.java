package com.lorlevo.mtel.movie_express;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.VideoView;

import com.google.gson.JsonObject;

import stubs.server.StubData;

/** A movie's detail page: its facts, synopsis and stills, and the trailer screen its stills strip opens */
@RunWith(RobolectricTestRunner.class)
public class MovieDetailTest {
	@Test
	public void theDetailTabShowsTheSynopsisAndStillsAndTheTrailerOpensItsScreenOrSaysThereIsNone() throws Exception {
		AppHost host = AppHost.home().tap(R.id.btnComment).swipe(R.id.pager, 1);
		JsonObject movie = StubData.find("movies", "id", ((MovieDetailActivity) host.top).strShowId);
		assertEquals(StubData.str(movie, "title_eng"), text(host, R.id.txtTitle));
		List<String> facts = Arrays.asList(StubData.str(movie, "synopsis"), StubData.str(movie, "genre"), StubData.str(movie, "director"),
				StubData.str(movie, "cast"), StubData.str(movie, "language"), StubData.str(movie, "category"));
		assertEquals(facts, Arrays.asList(text(host, R.id.txtSynopsisContent), text(host, R.id.txtSynopsisGenre), text(host, R.id.txtSynopsisDirector),
				text(host, R.id.txtSynopsisActor), text(host, R.id.txtSynopsisLanguage), text(host, R.id.txtSynopsisCategory)));
		// the strip: the trailer and making-of the movie has, then its stills
		AdapterView<?> stills = (AdapterView<?>) host.top.findViewById(R.id.galleryMoviestill);
		int intVideos = StubData.str(movie, "trailer").isEmpty() ? 0 : 1;
		intVideos += (StubData.str(movie, "makingof").isEmpty() ? 0 : 1) + (StubData.str(movie, "cm").isEmpty() ? 0 : 1);
		assertEquals(intVideos + StubData.num(movie, "stills"), stills.getCount());
		assertEquals("Trailer", ((TextView) stills.getAdapter().getView(0, null, stills).findViewById(R.id.txtStillVideoTitle)).getText().toString());

		host.tapItem(R.id.galleryMoviestill, 0);
		assertTrue(host.describe(), host.top instanceof MovieTrailerActivity);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, host.top.getRequestedOrientation());
		String strVideo = shadowOf((VideoView) host.top.findViewById(R.id.videoTrailer)).getVideoURIString();
		assertTrue(strVideo, strVideo.contains("/java/MTELMovieWidgetAPI/getmovietrailer.api?movieid=" + StubData.str(movie, "id") + "&"));
		assertEquals(View.INVISIBLE, host.top.findViewById(R.id.adView).getVisibility());
		host.tap(R.id.btnBack);
		assertTrue(host.describe(), host.top instanceof MovieDetailActivity);

		// a link to the trailer of a movie that has none
		JsonObject none = StubData.find("movies", "trailer", "");
		host.send(new Intent(Intent.ACTION_VIEW, Uri.parse("movieexpress://movietrailer/" + StubData.str(none, "id"))));
		assertTrue(host.describe(), host.top instanceof MovieTrailerActivity);
		assertEquals(host.top.getString(R.string.txtNoTrailer), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	private static String text(AppHost host, int intId) {
		return ((TextView) host.top.findViewById(intId)).getText().toString();
	}
}
