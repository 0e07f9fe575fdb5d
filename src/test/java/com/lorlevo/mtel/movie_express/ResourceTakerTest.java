package com.lorlevo.mtel.movie_express;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.evnevo.AndroidApp.LatchCallBack;
import com.evnevo.AndroidApp._AbstractResourceTaker;
import com.evnevo.location.LocationManager;
import com.evnevo.location.SdkTestSupport;
import com.lorlevo.mtel.movie_express.taker.MovieDBUtil;
import com.lorlevo.mtel.movie_express.taker.ScheduleDBUtil;
import com.google.gson.JsonObject;

import stubs.server.StubData;

/** The app's ResourceTaker: its settings over a restart, the location SDK it runs, the movie and schedule DBs it loads */
@RunWith(RobolectricTestRunner.class)
public class ResourceTakerTest {
	private Application app;

	@Before
	public void setUp() throws Exception {
		app = AppTestSupport.restart();
	}

	@Test
	public void lettingTheAppUseTheLocationRunsTheLocationSdkAndForbiddingItStopsIt() throws Exception {
		app.getSharedPreferences(_AbstractResourceTaker.PREFS_SETTING_NAME, Context.MODE_PRIVATE).edit()
				.putString(ResourceTaker.SETTING_LOCATIONPRIVACY, "false").commit();
		ResourceTaker rat = ResourceTaker.getInstance(app);
		assertNull(LocationManager.getRunningInstance());

		rat.setLocationPrivacy(true);
		assertTrue(LocationManager.getRunningInstance().getTargetIntentInterface() instanceof TargetIntent);
		final ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		SdkTestSupport.await(() -> geofenceCheck(alarms));

		rat.setLocationPrivacy(false);
		assertFalse(geofenceCheck(alarms));
	}

	@Test
	public void loadsTheMovieAndScheduleDbsAndFindsTheCinemasOfAMovieNowShowing() throws Exception {
		ResourceTaker rat = ResourceTaker.getInstance(app);
		LatchCallBack<MovieDBUtil> movies = new LatchCallBack<MovieDBUtil>();
		LatchCallBack<ScheduleDBUtil> schedules = new LatchCallBack<ScheduleDBUtil>();
		rat.getMovieDBTaker().getData(movies);
		rat.getScheduleDBTaker().getData(schedules);
		MovieDBUtil movieDB = movies.await();
		ScheduleDBUtil scheduleDB = schedules.await();

		String strMovieId = movieDB.getReleasedMovieIds()[0];
		assertFalse(movieDB.getMovieInfo(strMovieId).get(strMovieId).title.isEmpty());
		List<String> cinemas = scheduleDB.getScheduleCinema(null, strMovieId, null, null);
		assertFalse(cinemas.isEmpty());
		assertTrue(movieDB.getCinemaInfo().keySet().containsAll(cinemas));
	}

	@Test
	public void pushRegistrationReachesC2DMReceiverWhichRegistersTheIdWithTheServer() throws Exception {
		ResourceTaker.getInstance(app).registerC2DM(Robolectric.buildActivity(Activity.class).setup().get());
		Intent registration = shadowOf(app).getNextStartedService();
		assertEquals(C2DMReceiver.class.getName(), app.getPackageManager().resolveService(registration, 0).serviceInfo.name);
		final String strId = registration.getStringExtra("registration_id");

		Robolectric.buildService(C2DMReceiver.class, registration).create().startCommand(0, 1);
		SdkTestSupport.await(() -> {
			JsonObject device = StubData.find("devices", "udid", "0123456789abcdef");
			return device != null && strId.equals(StubData.str(device, "token"));
		});
	}

	/** whether the SDK's geofence check is set, as monitoring sets it */
	private boolean geofenceCheck(ShadowAlarmManager alarms) {
		for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
			if ((app.getPackageName() + ".action.CHECK_GEOFENCES").equals(shadowOf(alarm.operation).getSavedIntent().getAction())) return true;
		}
		return false;
	}
}
