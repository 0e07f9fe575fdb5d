package com.evnevo.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.evnevo.lbs.ReceiveTransitionsIntentService;
import com.evnevo.location.bean.ListenBean;
import com.evnevo.location.bean.ListenListResponse;
import com.evnevo.location.utils.SerializableObjectUtil;
import com.evnevo.location.utils.StoreUtil;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingEvent;

import stubs.server.Lbs;
import stubs.server.StubServer;

/** The location SDK against the stub LBS server: registration, a geofence hit's notification, its dialog and receiver */
@RunWith(RobolectricTestRunner.class)
public class LocationManagerTest {
	private final Application app = RuntimeEnvironment.getApplication();

	/** The app's TargetIntent needs Cover, which does not compile yet: this one opens an Activity with what was hit */
	static class ToScreen implements TargetIntentInterface {
		public Intent getTargetIntent(Context ctx, String strTarget, String strId, String strExtra) {
			return new Intent(ctx, DialogActivity.class).putExtra("target", strTarget).putExtra("id", strId).putExtra("extra", strExtra);
		}
	}

	@Before
	public void setUp() throws Exception {
		SdkTestSupport.resetSingletons();
		StubServer.start();
	}

	private LocationManager register() throws Exception {
		LocationManager lm = LocationManager.getInstance(app, "MOVIEEXPRESS", "en_US", "push-1", "MovieExpress", "MEXLBS",
				android.R.drawable.sym_def_app_icon, new ToScreen());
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
	public void geofenceEntryPostsTheServersNotificationThroughTheTargetIntent() throws Exception {
		assertTrue(register().startMonitoring());
		Intent transition = new Intent().putExtra(GeofencingEvent.EXTRA_TRANSITION, Geofence.GEOFENCE_TRANSITION_ENTER)
				.putStringArrayListExtra(GeofencingEvent.EXTRA_GEOFENCE_IDS, new ArrayList<String>(Arrays.asList("101")));
		Robolectric.buildIntentService(ReceiveTransitionsIntentService.class, transition).create().startCommand(0, 1);

		final NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		SdkTestSupport.await(() -> shadowOf(nm).getAllNotifications().size() == 1);
		Notification notification = shadowOf(nm).getAllNotifications().get(0);
		assertEquals("Harbour City Cinema", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		Intent target = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals(DialogActivity.class.getName(), target.getComponent().getClassName());
		assertEquals("cinema", target.getStringExtra("target"));
		assertEquals("C4", target.getStringExtra("id"));
	}

	@Test
	public void dialogActivityInflatesTheAppsPinnedLayout() {
		assertEquals(com.lorlevo.mtel.movie_express.R.layout.mtel_beacon_dialog, R.layout.mtel_beacon_dialog);
		DialogActivity act = Robolectric.buildActivity(DialogActivity.class).setup().get();
		assertEquals("mtel_beacon_dialog", act.getResources().getResourceEntryName(R.layout.mtel_beacon_dialog));
		assertTrue(((ViewGroup) act.findViewById(android.R.id.content)).getChildAt(0) instanceof LinearLayout);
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
