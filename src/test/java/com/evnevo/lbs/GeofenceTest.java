package com.evnevo.lbs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.Manifest;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;

import com.evnevo.location.SdkTestSupport;
import com.evnevo.location.utils.APIUtil;
import com.evnevo.location.utils.StoreUtil;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingEvent;
import com.google.gson.JsonObject;

import stubs.server.Lbs;
import stubs.server.StubServer;

/** Geofences of a listen list added and removed through the Play services stand-ins, and a transition reaching the service */
@RunWith(RobolectricTestRunner.class)
public class GeofenceTest {
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		SdkTestSupport.resetSingletons();
		StubServer.start();
	}

	@Test
	public void addsTheListenListsFencesAndRemovesThem() throws Exception {
		final CountDownLatch added = new CountDownLatch(1), removed = new CountDownLatch(1);
		GeofenceManager gm = GeofenceManager.getInstance(app, new GeofenceManager.ConnectGooglePlayFailListener(),
				new GeofenceRequester.GeofenceRequestCallback() {
					public void addGeofenceSuccess() {
						added.countDown();
					}
				}, new GeofenceRemover.GeofenceRemoveCallback() {
					public void removeGeofenceSuccess() {
						removed.countDown();
					}
				});
		assertTrue(gm.registerGeofences(APIUtil.callListenListAPISynchronous("MOVIEEXPRESS", "en_US", "udid-fences")));
		assertTrue(added.await(20, TimeUnit.SECONDS));
		SimpleGeofenceStore store = new SimpleGeofenceStore(app);
		assertEquals(300f, store.getGeofence("101").getRadius(), 0.01f);
		assertEquals(Geofence.GEOFENCE_TRANSITION_ENTER, store.getGeofence("101").getTransitionType());
		assertNull(store.getGeofence("102"));
		final PendingIntent pi = gm.mGeofenceRequester.getRequestPendingIntent();
		assertEquals(ReceiveTransitionsIntentService.class.getName(), shadowOf(pi).getSavedIntent().getComponent().getClassName());

		assertTrue(gm.unregisterByPendingIntent());
		SdkTestSupport.await(() -> shadowOf(pi).isCanceled());
		assertEquals(0, removed.getCount());
	}

	@Test
	public void enteringAFenceReportsTheLastFixToTheServer() throws Exception {
		StoreUtil su = StoreUtil.getInstatnce(app);
		su.setAppID("MOVIEEXPRESS");
		su.setFixedKey("MEXLBS");
		su.setUDID("udid-fix");
		new SimpleGeofenceStore(app).saveGeofence("101", new SimpleGeofence("101", 22.2951, 114.1689, 300f, 600000, Geofence.GEOFENCE_TRANSITION_ENTER));
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(22.2960);
		fix.setLongitude(114.1695);
		fix.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);

		Intent transition = new Intent().putExtra(GeofencingEvent.EXTRA_TRANSITION, Geofence.GEOFENCE_TRANSITION_ENTER)
				.putStringArrayListExtra(GeofencingEvent.EXTRA_GEOFENCE_IDS, new ArrayList<String>(Arrays.asList("101")));
		Robolectric.buildIntentService(ReceiveTransitionsIntentService.class).create().get().onHandleIntent(transition);

		JsonObject hit = null;
		for (JsonObject h : Lbs.hits()) {
			if ("udid-fix".equals(h.get("UDID").getAsString())) hit = h;
		}
		assertEquals(101, hit.get("listenId").getAsInt());
		assertEquals(22.2960, hit.get("latitude").getAsDouble(), 1e-9);
		assertEquals(114.1695, hit.get("longitude").getAsDouble(), 1e-9);
		Location center = new Location("center");
		center.setLatitude(22.2951);
		center.setLongitude(114.1689);
		assertEquals(Math.round(center.distanceTo(fix)), hit.get("distance").getAsInt());
	}
}
