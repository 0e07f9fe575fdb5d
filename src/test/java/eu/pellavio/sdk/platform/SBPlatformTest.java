package eu.pellavio.sdk.platform;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.json.simple.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.evnevo.location.SdkTestSupport;
import com.google.gson.JsonObject;

import eu.pellavio.sdk.app.utils.PrefUtils;
import eu.pellavio.sdk.core.SBBeacon;
import eu.pellavio.sdk.core.SBBeaconTest;

import stubs.server.BeaconCms;
import stubs.server.StubServer;

/** The beacon platform syncs its beacons' data from the CMS, triggers on them and uploads its analytics */
@RunWith(RobolectricTestRunner.class)
public class SBPlatformTest {
	@Before
	public void setUp() throws Exception {
		SdkTestSupport.resetSingletons();
		StubServer.start();
	}

	@Test
	public void syncsTheBeaconsDataFromTheCms() throws Exception {
		final SBPlatform platform = SBPlatform.getInstance(RuntimeEnvironment.getApplication());
		final List<JSONObject> triggered = new ArrayList<JSONObject>();
		platform.setPlatformListener(datas -> triggered.add(datas));
		platform.setApiKey("SBK-MOVIEEXPRESS");
		final SBBeacon beacon = SBBeacon.fromScanData(SBBeaconTest.scanRecord(SBBeaconTest.UUID_BOX_OFFICE, 1, 2, -59), -59);
		SdkTestSupport.await(() -> platform.getBeaconName(beacon) != null);
		assertEquals("Box office", platform.getBeaconName(beacon));

		platform.onUpdatedProximity(beacon, SBBeacon.Proximity.UNKNOWN, SBBeacon.Proximity.NEAR);
		assertEquals("Box office offer", triggered.get(0).get("title"));

		// the next sync uploads the proximity change, under the user id the first one handed out
		platform.setApiKey("SBK-MOVIEEXPRESS");
		SdkTestSupport.await(() -> !BeaconCms.analytics().isEmpty());
		JsonObject entry = BeaconCms.analytics().get(0);
		assertEquals(7, entry.get("beacon_id").getAsInt());
		assertEquals(SBBeacon.Proximity.NEAR.getValue(), entry.get("to_proximity").getAsInt());
		assertEquals(PrefUtils.getPref(RuntimeEnvironment.getApplication(), ".user_id"), entry.get("user_uid").getAsString());
	}
}
