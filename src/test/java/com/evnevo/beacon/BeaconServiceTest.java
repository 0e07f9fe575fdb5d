package com.evnevo.beacon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.evnevo.location.SdkTestSupport;
import com.evnevo.location.utils.APIUtil;
import com.evnevo.location.utils.StoreUtil;
import com.google.gson.JsonObject;

import eu.pellavio.sdk.core.SBBeaconTest;
import eu.pellavio.sdk.core.SBLocationManager;

import stubs.server.Lbs;
import stubs.server.StubServer;

/** A listened beacon coming into sight during a BLE scan is reported to the LBS server, whose event is notified */
@RunWith(RobolectricTestRunner.class)
public class BeaconServiceTest {
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		SdkTestSupport.resetSingletons();
		StubServer.start();
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		StoreUtil su = StoreUtil.getInstatnce(app);
		su.setAppID("MOVIEEXPRESS");
		su.setDefLang("en_US");
		su.setFixedKey("MEXLBS");
		su.setUDID("udid-beacon");
		su.setSmallIcon(android.R.drawable.sym_def_app_icon);
	}

	@Test
	public void aListenedBeaconInSightIsHitAndNotified() throws Exception {
		BeaconService service = Robolectric.buildService(BeaconService.class).create().get();
		assertTrue(service.checkService(0));
		service.refreshRegions(APIUtil.callListenListAPISynchronous("MOVIEEXPRESS", "en_US", "udid-beacon").listenItems);
		service.startMonitoring();

		SBLocationManager.getInstance(app).onLeScan(null, -59, SBBeaconTest.scanRecord(SBBeaconTest.UUID_BOX_OFFICE, 1, 2, -59));
		// the end of the scan period tells the beacon in sight
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(SBLocationManager.Frequency.LOW.getValue()));

		final NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		SdkTestSupport.await(() -> shadowOf(nm).getAllNotifications().size() == 1);
		Notification notification = shadowOf(nm).getAllNotifications().get(0);
		assertEquals("Box office offer", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("http://www.cinema-app.example/offer/102", shadowOf(notification.contentIntent).getSavedIntent().getDataString());
		JsonObject hit = null;
		for (JsonObject h : Lbs.hits()) {
			if ("udid-beacon".equals(h.get("UDID").getAsString())) hit = h;
		}
		assertEquals(102, hit.get("listenId").getAsInt());
		assertEquals(SBBeaconTest.UUID_BOX_OFFICE, hit.get("uuid").getAsString());
		assertEquals(2, hit.get("minor").getAsInt());
		assertEquals(1, hit.get("distance").getAsInt());
	}

	@Test
	public void aServiceMadeAgainAfterItStoppedHitsTheBeaconOnce() throws Exception {
		ServiceController<BeaconService> stopped = Robolectric.buildService(BeaconService.class).create();
		assertTrue(stopped.get().checkService(0));
		stopped.get().refreshRegions(APIUtil.callListenListAPISynchronous("MOVIEEXPRESS", "en_US", "udid-beacon").listenItems);
		stopped.get().startMonitoring();
		stopped.destroy();
		// made again, it listens to what was kept
		assertTrue(Robolectric.buildService(BeaconService.class).create().get().checkService(0));

		final int intHits = Lbs.hits().size();
		SBLocationManager.getInstance(app).onLeScan(null, -59, SBBeaconTest.scanRecord(SBBeaconTest.UUID_BOX_OFFICE, 1, 2, -59));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(SBLocationManager.Frequency.LOW.getValue()));
		SdkTestSupport.await(() -> Lbs.hits().size() > intHits);
		Thread.sleep(500);
		assertEquals(intHits + 1, Lbs.hits().size());
	}
}
