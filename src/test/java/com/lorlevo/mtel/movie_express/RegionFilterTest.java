package com.lorlevo.mtel.movie_express;

import static org.junit.Assert.assertEquals;

import java.util.Set;
import java.util.TreeSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import stubs.server.StubData;

/** The cinema list's region filter: the app's region names match the regions the server sends, in either language */
@RunWith(RobolectricTestRunner.class)
public class RegionFilterTest {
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
		AppHost host = AppHost.home();
		host.tap(R.id.btnCinemaTab).tap(R.id.btnScheduleDistricts);
		TextView txtRegion = (TextView) host.top.findViewById(R.id.llScheduleDistricts).findViewById(R.id.btnItem2);
		assertEquals(host.top.getString(R.string.txtRegionHK), txtRegion.getText().toString());
		txtRegion.performClick();
		host.settle();
		ListView list = (ListView) host.top.findViewById(R.id.lstMovies);
		Set<String> names = new TreeSet<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			ViewGroup item = (ViewGroup) list.getAdapter().getView(i, null, list);
			names.add(((TextView) item.findViewById(R.id.txtCinemaName)).getText().toString());
		}
		return names;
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
