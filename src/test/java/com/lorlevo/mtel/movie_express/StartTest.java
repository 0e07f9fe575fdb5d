package com.lorlevo.mtel.movie_express;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import stubs.server.StubData;

/** The app starts as a user starts it: from the icon to the home screen, and the ways it stops on the way */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
	private AppHost host;
	/** the stub's version code, while a test changes it */
	private Integer intVersionCode;

	@After
	public void tearDown() {
		AppHost.NoNetwork.end();
		if (intVersionCode != null) StubData.obj("version").addProperty("versioncode", intVersionCode);
	}

	@Test
	public void theFirstRunGoesThroughTheTermsAndTheWelcomePagesToTheMoviesNowShowing() throws Exception {
		host = AppHost.device().launch();
		assertTrue(host.describe(), host.top instanceof DisclaimerActivity);
		assertTrue(host.describe(), host.describe().contains("http://terms.example/fb/movieexpress/mepp/tnc.go"));
		assertTrue(host.describe(), host.describe().contains(StubData.obj("pages").getAsJsonObject("tnc").get("title").getAsString()));

		host.tap(R.id.btnAccept);
		assertTrue(host.describe(), host.top instanceof WelcomeActivity);
		host.tap(R.id.btnSkip).tap(R.id.btnSkip).tap(R.id.btnSkip);

		assertEquals(".Cover -> .DisclaimerActivity -> .Cover -> .WelcomeActivity -> .MovieGalleryActivity", host.sbStarted.toString());
		assertEquals(host.top.getString(R.string.menuTicketing), ((TextView) host.top.findViewById(R.id.txtPageTitle)).getText().toString());
		assertEquals(moviesNowShowing(), host.readPages(R.id.galleryMovie, R.id.txtMovieName_CR));
	}

	@Test
	public void aLaterRunGoesStraightToTheMoviesNowShowing() throws Exception {
		host = AppHost.home();
		host.end();

		host = AppHost.device().launch();
		assertEquals(".Cover -> .MovieGalleryActivity", host.sbStarted.toString());
		assertEquals(moviesNowShowing(), host.readPages(R.id.galleryMovie, R.id.txtMovieName_CR));
	}

	@Test
	public void withoutNetworkTheAppSaysSoAndTheUserClosesIt() throws Exception {
		host = AppHost.device().network(false).launch().tap(R.id.btnAccept);
		assertTrue(host.describe(), host.top instanceof Cover);
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(host.describe(), alert.isShowing());
		assertEquals(host.top.getString(R.string.txtDisconnect), shadowOf(alert).getTitle().toString());
		assertEquals(host.top.getString(R.string.error_no_network), shadowOf(alert).getMessage().toString());

		host.tapDialog(DialogInterface.BUTTON_POSITIVE);
		assertTrue(host.top.isFinishing());
		assertEquals(".Cover -> .DisclaimerActivity -> .Cover", host.sbStarted.toString());
	}

	@Test
	public void aNewerVersionOnTheServerAsksToUpdateOrExitAndUpdateOpensItsPage() throws Exception {
		host = AppHost.device();
		intVersionCode = StubData.obj("version").get("versioncode").getAsInt();
		StubData.obj("version").addProperty("versioncode", intVersionCode + 1);
		host.launch().tap(R.id.btnAccept);
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(host.describe(), alert.isShowing());
		assertEquals(host.top.getString(R.string.version_updateorexit_msg), shadowOf(alert).getMessage().toString());
		assertEquals(host.top.getString(R.string.version_exit), alert.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());

		host.tapDialog(DialogInterface.BUTTON_POSITIVE);
		Intent in = host.outside.get(0);
		assertEquals(Intent.ACTION_VIEW, in.getAction());
		assertEquals(StubData.obj("version").get("url").getAsString(), in.getDataString());
		assertTrue(host.top.isFinishing());
	}

	@Test
	public void denyingTheTermsAndChoosingExitEndsTheApp() throws Exception {
		host = AppHost.device().launch().tap(R.id.btnDeny);
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(host.top.getString(R.string.setting_deny_disclaimer), shadowOf(alert).getMessage().toString());

		host.tapDialog(DialogInterface.BUTTON_NEGATIVE);
		assertEquals(Integer.valueOf(0), host.intExitStatus);
		assertEquals(".Cover -> .DisclaimerActivity -> (process exited, status 0)", host.sbStarted.toString());
		assertNull(shadowOf(host.app).getNextStartedActivity());
	}

	/** the stub's movies released by today, in the order of their priority, by their English titles (the device speaks en-US) */
	private static List<String> moviesNowShowing() {
		List<JsonObject> movies = new ArrayList<JsonObject>();
		for (JsonElement e : StubData.list("movies")) {
			if (StubData.num(e.getAsJsonObject(), "releaseDays") <= 0) movies.add(e.getAsJsonObject());
		}
		movies.sort(Comparator.comparingInt(movie -> StubData.num(movie, "proi")));
		List<String> titles = new ArrayList<String>();
		for (JsonObject movie : movies) titles.add(StubData.str(movie, "title_eng"));
		return titles;
	}
}
