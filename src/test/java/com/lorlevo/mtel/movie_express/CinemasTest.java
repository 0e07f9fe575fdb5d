package com.lorlevo.mtel.movie_express;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import android.graphics.Point;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import stubs.server.StubData;

/** The cinemas: the list's region filter in either language, near-by, favourites, the map, a cinema's movies and its phone */
@RunWith(RobolectricTestRunner.class)
public class CinemasTest {
	@Test
	public void nearByListsTheNearestFirstItsStarMakesItAFavouriteInTheMenuAndItsMarkerAndRowOpenItsMoviesAndPhone() throws Exception {
		AppHost host = AppHost.home().tap(R.id.btnCinemaTab);
		host.tap(R.id.btnScheduleDistricts).tapText(R.id.llScheduleDistricts, host.top.getString(R.string.txtRegionNearBy));
		List<JsonObject> cinemas = new ArrayList<JsonObject>();
		for (JsonElement e : StubData.list("cinemas")) cinemas.add(e.getAsJsonObject());
		cinemas.sort(Comparator.comparingDouble(cinema -> distance(cinema, AppHost.HOME)));
		List<String> names = new ArrayList<String>();
		for (JsonObject cinema : cinemas) names.add(StubData.str(cinema, "name_eng"));
		assertEquals(names, names(host, R.id.lstMovies, false));

		// a cinema line, then near by: only the line's cinemas, the nearest first
		host.tap(R.id.btnScheduleCinemas).tapText(R.id.llScheduleCinemas, "Star Screens");
		host.tap(R.id.btnScheduleDistricts).tapText(R.id.llScheduleDistricts, host.top.getString(R.string.txtRegionNearBy));
		List<String> lineNames = new ArrayList<String>();
		for (JsonObject cinema : cinemas) if (StubData.str(cinema, "line").equals("L2")) lineNames.add(StubData.str(cinema, "name_eng"));
		assertEquals(lineNames, names(host, R.id.lstMovies, false));
		host.tap(R.id.btnScheduleCinemas).tapText(R.id.llScheduleCinemas, host.top.getString(R.string.txtCinemaLineAll));
		host.tap(R.id.btnScheduleDistricts).tapText(R.id.llScheduleDistricts, host.top.getString(R.string.txtRegionNearBy));

		// the nearest cinema's star: the menu opens and lists it, and it opens the cinema's movies
		JsonObject nearest = cinemas.get(0);
		String strName = names.get(0);
		((ListView) host.top.findViewById(R.id.lstMovies)).getChildAt(0).findViewById(R.id.btnAddBookmark).performClick();
		host.settle().tapText(R.id.llCinemaList, strName);
		assertTrue(host.describe(), host.top instanceof CinemaMovieListActivity2);
		assertEquals(strName, ((TextView) host.top.findViewById(R.id.txtCinemaName)).getText().toString());
		List<JsonObject> movies = new ArrayList<JsonObject>();
		for (JsonElement e : StubData.list("shows")) {
			JsonObject movie = StubData.find("movies", "id", StubData.str(e.getAsJsonObject(), "movie"));
			if (StubData.str(e.getAsJsonObject(), "cinema").equals(StubData.str(nearest, "id")) && StubData.num(movie, "releaseDays") < StubData.num(StubData.root, "scheduleDays")) movies.add(movie);
		}
		movies.sort(Comparator.comparingInt(movie -> StubData.num(movie, "proi")));
		List<String> titles = new ArrayList<String>();
		for (JsonObject movie : movies) titles.add(StubData.str(movie, "title_eng"));
		assertEquals(titles, names(host, R.id.listMovieList, true));
		host.tap(R.id.btnCall);
		assertEquals("android.intent.action.CALL tel:" + StubData.str(nearest, "tel"), host.outside.get(0).getAction() + " " + host.outside.get(0).getDataString());

		// the map opens on Hong Kong with a marker for each cinema; the cinema's marker shows its name, which opens its movies
		host.tap(R.id.btnBack).tap(R.id.btnMapView);
		MapView map = (MapView) host.top.findViewById(R.id.mapCinema);
		Address place = new Geocoder(host.app).getFromLocationName("Hong Kong", 1).get(0);
		assertEquals(new Point(map.getWidth() / 2, map.getHeight() / 2), map.getProjection().toPixels(point(place.getLatitude(), place.getLongitude()), null));
		assertEquals(cinemas.size(), map.getOverlays().size());
		Point pt = map.getProjection().toPixels(point(Double.parseDouble(StubData.str(nearest, "lat")), Double.parseDouble(StubData.str(nearest, "lon"))), null);
		for (int intAction : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP }) map.dispatchTouchEvent(MotionEvent.obtain(0, 0, intAction, pt.x, pt.y - 10, 0));
		host.settle().tapText(R.id.mapCinema, strName);
		assertTrue(host.describe(), host.top instanceof CinemaMovieListActivity2);
		assertEquals(strName, ((TextView) host.top.findViewById(R.id.txtCinemaName)).getText().toString());
	}

	@Test
	@Config(qualifiers = "en-rUS")
	public void hongKongIslandListsTheCinemasOnTheIslandInEnglish() throws Exception {
		Set<String> names = filter();
		assertEquals(cinemasIn("HK", "_eng"), names);
	}

	@Test
	@Config(qualifiers = "zh-rTW")
	public void hongKongIslandListsTheCinemasOnTheIslandInChinese() throws Exception {
		Set<String> names = filter();
		assertEquals(cinemasIn("HK", "_cht"), names);
	}

	/** the cinema list from the home screen's cinema tab, filtered by the region Hong Kong (Island): the cinemas' names */
	private static Set<String> filter() throws Exception {
		AppHost host = AppHost.home().tap(R.id.btnCinemaTab).tap(R.id.btnScheduleDistricts);
		host.tapText(R.id.llScheduleDistricts, host.top.getString(R.string.txtRegionHK));
		return new TreeSet<String>(names(host, R.id.lstMovies, false));
	}

	/** the cinema names (or movie titles) of the list's rows */
	private static List<String> names(AppHost host, int intListId, boolean bnMovies) {
		ListView list = (ListView) host.top.findViewById(intListId);
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			ViewGroup item = (ViewGroup) list.getAdapter().getView(i, null, list);
			names.add(((TextView) item.findViewById(bnMovies ? R.id.txtMovieName : R.id.txtCinemaName)).getText().toString());
		}
		return names;
	}

	private static GeoPoint point(double dblLat, double dblLng) {
		return new GeoPoint((int) (dblLat * 1E6), (int) (dblLng * 1E6));
	}

	/** metres from the cinema to the place */
	private static double distance(JsonObject cinema, double[] place) {
		float[] result = new float[1];
		Location.distanceBetween(Double.parseDouble(StubData.str(cinema, "lat")), Double.parseDouble(StubData.str(cinema, "lon")), place[0], place[1], result);
		return result[0];
	}

	/** the stub's cinemas of the region, named as line and cinema */
	private static Set<String> cinemasIn(String strRegion, String strLang) {
		Set<String> names = new TreeSet<String>();
		for (JsonElement e : StubData.list("cinemas")) {
			JsonObject cinema = e.getAsJsonObject();
			JsonObject line = StubData.find("cinemaLines", "id", StubData.str(cinema, "line"));
			if (strRegion.equals(StubData.str(cinema, "region"))) names.add(StubData.str(line, "name" + strLang) + " " + StubData.str(cinema, "name" + strLang));
		}
		return names;
	}
}
