package com.lorlevo.mtel.movie_express;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.function.Predicate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import stubs.server.LocationData;
import stubs.server.StubData;
import stubs.server.Ticketing;

/** A movie's schedule tab: its pull-downs pick the shows it lists; a show time opens the show's seat plan, or the ticket page */
@RunWith(RobolectricTestRunner.class)
public class ScheduleTest {
	/** the time slots' bounds in hours after 03:00: the morning, from 12:00, 15:00, 19:00 and 22:00 (to 03:00) */
	private static final int[] SLOT_HOURS = { 0, 9, 12, 16, 19, 24 };
	private static final int[] SLOT_POINTS = { R.id.timelinePoint1, R.id.timelinePoint2, R.id.timelinePoint3, R.id.timelinePoint4, R.id.timelinePoint5,
			R.id.timelinePoint6 };

	@Test
	public void tomorrowsShowsOfATimeSlotAreListedByCinemaAndNarrowedToALineAnEditionAndADistrict() throws Exception {
		// a movie in 2D and 3D at cinemas of two lines in the three districts
		AppHost host = AppHost.home();
		JsonObject movie = StubData.find("movies", "id", "M2");
		scheduleTomorrow(host, movie);
		slot(host, 1);
		assertEquals(expected(movie, 1, show -> true), shown(host));
		slot(host, 5);
		assertEquals(expected(movie, 5, show -> true), shown(host));
		slot(host, 4);
		assertEquals(expected(movie, 4, show -> true), shown(host));

		JsonObject line = StubData.find("cinemaLines", "id", "L1");
		host.tap(R.id.btnScheduleCinemas).tapText(R.id.llScheduleCinemas, StubData.str(line, "name_eng"));
		assertEquals(expected(movie, 4, show -> StubData.str(cinema(show), "line").equals("L1")), shown(host));
		host.tap(R.id.btnScheduleCinemas).tapText(R.id.llScheduleCinemas, host.top.getString(R.string.txtCinemaLineAll));
		host.tap(R.id.btnScheduleEditions).tapText(R.id.llScheduleEditions, "2D");
		assertEquals(expected(movie, 4, show -> StubData.str(show, "edition").equals("2D")), shown(host));
		host.tap(R.id.btnScheduleDistricts).tapText(R.id.llScheduleDistricts, host.top.getString(R.string.txtRegionKLN));
		assertEquals(expected(movie, 4, show -> StubData.str(show, "edition").equals("2D") && StubData.str(cinema(show), "region").equals("KLN")), shown(host));
	}

	@Test
	public void aShowTimeOpensItsSeatPlanWhoseBuyStartsThePartnerAppAndAWebSeatPlanLinesTimeOpensTheTicketPage() throws Exception {
		AppHost host = AppHost.home();
		JsonObject movie = StubData.find("movies", "id", "M1");
		scheduleTomorrow(host, movie);
		slot(host, 2);
		JsonObject show = show(movie, "12:00");
		host.tapText(R.id.llScheduleList, "12:00");
		assertTrue(host.describe(), host.top instanceof SeatPlanActivity);
		assertEquals(name(show), text(host, R.id.txtCinemaName));
		assertTrue(text(host, R.id.txtScheduleDate), text(host, R.id.txtScheduleDate).endsWith(" 12:00"));
		assertEquals("$" + StubData.num(show, "price"), text(host, R.id.txtPrice));
		List<String> times = new ArrayList<String>();
		for (JsonElement e : StubData.arr(show, "times")) times.add(e.getAsString());
		List<String> timeline = new ArrayList<String>();
		ViewGroup vwTimeline = (ViewGroup) host.top.findViewById(R.id.llTimeline);
		for (int i = 0; i < vwTimeline.getChildCount(); i++) timeline.add(((TextView) vwTimeline.getChildAt(i).findViewById(R.id.txtTimePoint)).getText().toString());
		assertEquals(times, timeline);
		// no share button without a job: a show is shared under WeChat
		assertTrue(host.top.findViewById(R.id.btnWeChatShare).isShown() && !host.top.findViewById(R.id.btnShare).isShown());
		// on the screen: the seat plan's image a third of it at least, the footer whole (also with the date box open)
		assertTrue(host.describe(), seatplanOnScreen(host) * 3 >= 470);

		// the date list: the day after tomorrow's first show
		host.tap(R.id.btnScheduleDates);
		assertTrue(host.top.findViewById(R.id.llScheduleSelectionBox).isShown());
		seatplanOnScreen(host);
		host.tapText(R.id.lstScheduleDates, dateLabel(host, R.string.txtDayAfterTomorrow));
		String strDay = LocalDate.now(StubData.HK).plusDays(2).format(DateTimeFormatter.ofPattern("dd/MM"));
		assertTrue(text(host, R.id.txtScheduleDate), text(host, R.id.txtScheduleDate).matches(strDay + " .* " + times.get(0)));

		// buy: without the partner app the seat plan offers to get it; with it, the user goes on unsigned and the partner app gets the transaction
		JsonObject partner = LocationData.part("ticketing").getAsJsonArray("partners").get(0).getAsJsonObject();
		host.tap(R.id.btnBuy);
		assertEquals(host.top.getString(R.string.appcallapp_noinstalled).replace("==APPNAME==", StubData.str(partner, "externalAppName")),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		host.tapDialog(DialogInterface.BUTTON_POSITIVE);
		assertEquals(StubData.str(partner, "externalDownloadLink"), host.outside.get(0).getDataString());
		PackageInfo app = new PackageInfo();
		app.packageName = StubData.str(partner, "externalPackageId");
		app.applicationInfo = new ApplicationInfo();
		app.applicationInfo.packageName = app.packageName;
		shadowOf(host.app.getPackageManager()).installPackage(app);
		host.tap(R.id.btnBuy);
		assertEquals(host.top.getString(R.string.appcallapp_login_alert), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		host.tapDialog(DialogInterface.BUTTON_NEGATIVE);
		Intent in = host.outside.get(1);
		assertEquals(partner.getAsJsonObject("entryParameter").get("class").getAsString(), in.getComponent().getClassName());
		JsonObject tx = Ticketing.transaction(in.getStringExtra("AppCallApp_TransactionID"));
		assertEquals(((SeatPlanActivity) host.top).strScheduleId, tx.getAsJsonObject("schedule").get("scheduleid").getAsString());

		// a line with a web seat plan: its show time opens the ticket page
		show = show(movie, "14:20");
		host.tap(R.id.btnBack).tapText(R.id.llScheduleList, "14:20");
		assertTrue(host.describe(), host.top instanceof WebActivity);
		for (String strText : new String[] { StubData.str(movie, "title_eng"), name(show), "HK$" + show.get("price").getAsDouble() }) {
			assertTrue(host.strLastPage, host.strLastPage.contains(strText));
		}
	}

	/** the height of the seat plan's image on the 320x470 screen, whose footer buttons are whole on it */
	private static int seatplanOnScreen(AppHost host) {
		Rect rc = new Rect();
		for (int intId : new int[] { R.id.btnCall, R.id.btnBuy, R.id.btnWeChatShare }) {
			View vw = host.top.findViewById(intId);
			assertTrue(host.describe(), vw.isShown() && vw.getGlobalVisibleRect(rc) && rc.height() == vw.getHeight() && rc.bottom <= 470);
		}
		return host.top.findViewById(R.id.imgSeatplan).getGlobalVisibleRect(rc) ? rc.height() : 0;
	}

	/** the movie's schedule tab from the home screen, on tomorrow's shows */
	private static void scheduleTomorrow(AppHost host, JsonObject movie) throws Exception {
		List<String> titles = host.readPages(R.id.galleryMovie, R.id.txtMovieName_CR);
		host.swipe(R.id.galleryMovie, titles.indexOf(StubData.str(movie, "title_eng"))).tap(R.id.btnComment).swipe(R.id.pager, 2);
		host.tapText(R.id.lstScheduleDates, dateLabel(host, R.string.txtTomorrow));
	}

	/** the label of the date list's day (today, tomorrow, ...) */
	private static String dateLabel(AppHost host, int intDayId) {
		ViewGroup dates = (ViewGroup) host.top.findViewById(R.id.lstScheduleDates);
		for (int i = 0; i < dates.getChildCount(); i++) {
			String strLabel = ((TextView) dates.getChildAt(i)).getText().toString();
			if (strLabel.startsWith(host.top.getString(intDayId))) return strLabel;
		}
		throw new IllegalStateException("no date " + host.top.getString(intDayId) + " on " + host.describe());
	}

	/** the user taps the time slot's point on the time line (1 the morning ... 5 from 22:00) */
	private static void slot(AppHost host, int intSlot) throws Exception {
		host.top.findViewById(SLOT_POINTS[intSlot]).findViewById(R.id.imgTimePoint).performClick();
		host.settle();
	}

	/** the shows listed, as "line cinema HH:mm" */
	private static Set<String> shown(AppHost host) {
		Set<String> shows = new TreeSet<String>();
		ViewGroup list = (ViewGroup) host.top.findViewById(R.id.llScheduleList);
		for (int i = 0; i < list.getChildCount(); i++) {
			ViewGroup times = (ViewGroup) list.getChildAt(i).findViewById(R.id.llScheduleTimePad);
			for (int j = 0; times != null && j < times.getChildCount(); j++) {
				for (int intId : new int[] { R.id.schedult_time_item1, R.id.schedult_time_item2, R.id.schedult_time_item3 }) {
					View item = times.getChildAt(j).findViewById(intId);
					if (item.getVisibility() == View.VISIBLE) {
						shows.add(((TextView) list.getChildAt(i).findViewById(R.id.txtScheduleCinema)).getText() + " "
								+ ((TextView) item.findViewById(R.id.txtScheduleTime)).getText());
					}
				}
			}
		}
		return shows;
	}

	/** the stub's shows of the movie tomorrow in the time slot that pass the filter, as "line cinema HH:mm" */
	private static Set<String> expected(JsonObject movie, int intSlot, Predicate<JsonObject> filter) {
		Set<String> shows = new TreeSet<String>();
		for (JsonElement e : StubData.list("shows")) {
			JsonObject show = e.getAsJsonObject();
			if (!StubData.str(show, "movie").equals(StubData.str(movie, "id")) || !filter.test(show)) continue;
			for (JsonElement time : StubData.arr(show, "times")) {
				int intHour = (Integer.parseInt(time.getAsString().substring(0, 2)) + 21) % 24;
				if (intHour >= SLOT_HOURS[intSlot - 1] && intHour < SLOT_HOURS[intSlot]) shows.add(name(show) + " " + time.getAsString());
			}
		}
		return shows;
	}

	/** the stub's show entry of the movie at this time */
	private static JsonObject show(JsonObject movie, String strTime) {
		for (JsonElement e : StubData.list("shows")) {
			JsonObject show = e.getAsJsonObject();
			if (StubData.str(show, "movie").equals(StubData.str(movie, "id")) && StubData.contains(StubData.arr(show, "times"), strTime)) return show;
		}
		return null;
	}

	private static JsonObject cinema(JsonObject show) {
		return StubData.find("cinemas", "id", StubData.str(show, "cinema"));
	}

	/** the show's cinema as the app names it: line and cinema */
	private static String name(JsonObject show) {
		return StubData.str(StubData.find("cinemaLines", "id", StubData.str(cinema(show), "line")), "name_eng") + " " + StubData.str(cinema(show), "name_eng");
	}

	private static String text(AppHost host, int intId) {
		return ((TextView) host.top.findViewById(intId)).getText().toString();
	}
}
