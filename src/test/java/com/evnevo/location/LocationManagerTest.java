package com.evnevo.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.evnevo.location.bean.ListenBean;
import com.evnevo.location.bean.ListenListResponse;
import com.evnevo.location.utils.SerializableObjectUtil;
import com.evnevo.location.utils.StoreUtil;
import com.lorlevo.mtel.movie_express.AppHost;
import com.lorlevo.mtel.movie_express.TargetIntent;

import stubs.server.Lbs;
import stubs.server.StubServer;

/** The location SDK against the stub LBS server: registration, a place entered bringing its notification, and the SDK's receiver */
@RunWith(RobolectricTestRunner.class)
public class LocationManagerTest {
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		SdkTestSupport.resetSingletons();
		StubServer.start();
	}

	private LocationManager register() throws Exception {
		LocationManager lm = LocationManager.getInstance(app, "MOVIEEXPRESS", "en_US", "push-1", "MovieExpress", "MEXLBS",
				android.R.drawable.sym_def_app_icon, new TargetIntent());
		SdkTestSupport.Latch<Boolean> registered = new SdkTestSupport.Latch<Boolean>();
		lm.registerLocation(registered);
		assertTrue(registered.await());
		return lm;
	}

	@Test
	public void registersTheAppAndReadsTheListenList() throws Exception {
		register();
		ListenListResponse list = SerializableObjectUtil.getInstance(app).getAllListenListResponseFromCache();
		assertEquals(2, list.count.intValue());
		ListenBean fence = list.listenItems.get(0), beacon = list.listenItems.get(1);
		assertEquals(101, fence.listenId.intValue());
		assertEquals(0.3, fence.range, 0);
		assertEquals("ibeacon", beacon.listenType);
		assertEquals("85FC11DD-4CCA-4B27-AFB3-876854BB5C3B", beacon.uuid);
		assertEquals(2L, beacon.ibeaconPairs.get(0).minor.longValue());
		final String strUDID = StoreUtil.getInstatnce(app).getUDID();
		SdkTestSupport.await(() -> "push-1".equals(Lbs.pushToken("MOVIEEXPRESS", strUDID)));
	}

	@Test
	public void enteringAListenListPlaceBringsItsNotificationThatOpensTheAppAndMovingFarAwayBringsNone() throws Exception {
		AppHost host = AppHost.home();
		host.moveTo(22.2960, 114.1695).settle(); // inside place 101, 300 m around 22.2951,114.1689
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals(1, shadowOf(nm).getAllNotifications().size());
		Notification notification = shadowOf(nm).getAllNotifications().get(0);
		assertEquals("Harbour City Cinema", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		notification.contentIntent.send();
		host.settle();
		assertTrue(host.sbStarted.toString(), host.sbStarted.toString().endsWith(".MovieGalleryActivity -> .Cover -> .MovieGalleryActivity"));

		host.moveTo(22.3964, 114.1095).settle();
		assertEquals(1, shadowOf(nm).getAllNotifications().size());
	}

	@Test
	public void bootAndAlarmBroadcastsStartTheirServices() {
		LocationBroadcastReceiver receiver = new LocationBroadcastReceiver();
		receiver.onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
		assertEquals(LocationService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

		String strCheck = app.getPackageName() + LocationBroadcastReceiver.ACTION_CHECK_GEOFENCE;
		receiver.onReceive(app, new Intent(strCheck).putExtra(Intent.EXTRA_ALARM_COUNT, 1));
		Intent check = shadowOf(app).getNextStartedService();
		assertEquals(CheckingIntentService.class.getName(), check.getComponent().getClassName());
		assertEquals(strCheck, check.getAction());
	}
}
