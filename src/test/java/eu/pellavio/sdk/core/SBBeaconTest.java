package eu.pellavio.sdk.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.nio.ByteBuffer;
import java.util.UUID;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import eu.pellavio.sdk.core.SBBeacon.Proximity;
import eu.pellavio.sdk.utils.SBUtils;

/** Region matching and the proximity filter the beacon platform rests on */
@RunWith(RobolectricTestRunner.class)
public class SBBeaconTest {
	public static final String UUID_BOX_OFFICE = "85FC11DD-4CCA-4B27-AFB3-876854BB5C3B";

	/** A BLE advertisement: flags, then Apple's iBeacon manufacturer data */
	public static byte[] scanRecord(String strUuid, int intMajor, int intMinor, int intTxPower) {
		UUID uuid = UUID.fromString(strUuid);
		return ByteBuffer.allocate(30).put(new byte[] { 0x02, 0x01, 0x06, 0x1A, (byte) 0xFF, 0x4C, 0x00, 0x02, 0x15 })
				.putLong(uuid.getMostSignificantBits()).putLong(uuid.getLeastSignificantBits())
				.putShort((short) intMajor).putShort((short) intMinor).put((byte) intTxPower).array();
	}

	@Test
	public void regionsMatchByUuidMajorAndMinor() {
		SBBeacon beacon = SBBeacon.fromScanData(scanRecord(UUID_BOX_OFFICE, 1, 2, -59), -59);
		SBBeacon neighbour = SBBeacon.fromScanData(scanRecord(UUID_BOX_OFFICE, 1, 3, -59), -59);
		SBRegion pair = SBRegion.create("pair", UUID_BOX_OFFICE.toLowerCase(), 1, 2);
		assertTrue(pair.isMatching(beacon));
		assertFalse(pair.isMatching(neighbour));
		assertTrue(SBRegion.create("major", UUID_BOX_OFFICE, 1).isMatching(neighbour));
		assertFalse(SBRegion.create("other major", UUID_BOX_OFFICE, 2).isMatching(neighbour));
		assertTrue(SBRegion.create("uuid", UUID_BOX_OFFICE).isMatching(neighbour));
		assertFalse(SBRegion.create("other uuid", "B9407F30-F5F8-466E-AFF9-25556B57FE6D").isMatching(beacon));
	}

	@Test
	public void proximityFilterFollowsTheLatestReadings() {
		SBBeacon beacon = SBBeacon.fromScanData(scanRecord(UUID_BOX_OFFICE, 1, 2, -59), -59);
		String strId = SBUtils.uniqueIDForBeacon(beacon);
		SBProximityFilter filter = SBProximityFilter.getInstance();
		filter.clear();
		for (Proximity p : new Proximity[] { Proximity.IMMEDIATE, Proximity.IMMEDIATE, Proximity.NEAR, Proximity.NEAR, Proximity.NEAR }) {
			filter.addValue(strId, p);
		}
		assertEquals(Proximity.NEAR, filter.getProximity(beacon));
		// five readings kept, newer ones weigh more: NEAR NEAR NEAR FAR FAR is still NEAR, one FAR more turns it
		filter.addValue(strId, Proximity.FAR);
		filter.addValue(strId, Proximity.FAR);
		assertEquals(Proximity.NEAR, filter.getProximity(beacon));
		filter.addValue(strId, Proximity.FAR);
		assertEquals(Proximity.FAR, filter.getProximity(beacon));
	}
}
