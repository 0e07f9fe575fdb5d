package eu.pellavio.sdk.core;

import java.util.Locale;

/**
 * One iBeacon sighting, made from a BLE scan record and its RSSI
 */
public class SBBeacon {

	/**
	 * Proximity zone; the values are the keys used by the platform server
	 */
	public enum Proximity {

		UNKNOWN(0),
		IMMEDIATE(1),
		NEAR(2),
		FAR(3);

		private final int value;

		Proximity(int value) {

			this.value = value;
		}

		public int getValue() {

			return value;
		}

		/**
		 * @return the Proximity of the value, UNKNOWN when there is none
		 */
		public static Proximity fromValue(int value) {

			for (Proximity p : values()) {
				if (p.value == value) {
					return p;
				}
			}
			return UNKNOWN;
		}
	}

	/* Accuracy limits in meters, as the SBCalibrator defaults */
	private static final double IMMEDIATE_LIMIT = 0.5;
	private static final double NEAR_LIMIT = 5.0;
	private static final double FAR_LIMIT = 15.0;

	/* iBeacon prefix: Apple company id 0x004C (little endian), type 0x02, length 0x15 */
	private static final byte[] IBEACON_PREFIX = {0x4C, 0x00, 0x02, 0x15};
	// prefix + UUID (16) + major (2) + minor (2) + tx power (1)
	private static final int IBEACON_LENGTH = 4 + 16 + 2 + 2 + 1;

	private String proximityUuid;
	private Integer major;
	private Integer minor;
	private int txPower;
	private int rssi;

	private SBBeacon(String proximityUuid, Integer major, Integer minor, int txPower, int rssi) {

		this.proximityUuid = proximityUuid;
		this.major = major;
		this.minor = minor;
		this.txPower = txPower;
		this.rssi = rssi;
	}

	/**
	 * Reads the iBeacon data of a scan record. Never null: a record without
	 * iBeacon data gives a beacon with null UUID, major and minor
	 *
	 * @param scanRecord advertisement bytes from onLeScan
	 * @param rssi signal strength in dBm
	 * @return the beacon
	 */
	public static SBBeacon fromScanData(byte[] scanRecord, int rssi) {

		int start = findIBeacon(scanRecord);
		if (start < 0) {
			return new SBBeacon(null, null, null, 0, rssi);
		}

		int pos = start + IBEACON_PREFIX.length;
		StringBuilder sb = new StringBuilder(36);
		for (int i = 0; i < 16; i++) {
			if (i == 4 || i == 6 || i == 8 || i == 10) {
				sb.append('-');
			}
			sb.append(String.format(Locale.US, "%02X", scanRecord[pos + i] & 0xFF));
		}
		pos += 16;

		int major = ((scanRecord[pos] & 0xFF) << 8) | (scanRecord[pos + 1] & 0xFF);
		int minor = ((scanRecord[pos + 2] & 0xFF) << 8) | (scanRecord[pos + 3] & 0xFF);
		// signed byte: measured power at 1 m
		int txPower = scanRecord[pos + 4];

		return new SBBeacon(sb.toString(), major, minor, txPower, rssi);
	}

	private static int findIBeacon(byte[] scanRecord) {

		if (scanRecord == null) {
			return -1;
		}
		for (int i = 0; i + IBEACON_LENGTH <= scanRecord.length; i++) {
			boolean found = true;
			for (int j = 0; j < IBEACON_PREFIX.length; j++) {
				if (scanRecord[i + j] != IBEACON_PREFIX[j]) {
					found = false;
					break;
				}
			}
			if (found) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * @return dashed uppercase UUID, null when not an iBeacon
	 */
	public String getProximityUuid() {

		return proximityUuid;
	}

	public Integer getMajor() {

		return major;
	}

	public Integer getMinor() {

		return minor;
	}

	/**
	 * @return measured power at 1 m (dBm)
	 */
	public int getTxPower() {

		return txPower;
	}

	public int getRssi() {

		return rssi;
	}

	/**
	 * @return proximity zone from the estimated distance
	 */
	public Proximity getProximity() {

		double accuracy = getAccuracy();
		if (accuracy < 0) {
			return Proximity.UNKNOWN;
		}
		if (accuracy <= IMMEDIATE_LIMIT) {
			return Proximity.IMMEDIATE;
		}
		if (accuracy <= NEAR_LIMIT) {
			return Proximity.NEAR;
		}
		if (accuracy <= FAR_LIMIT) {
			return Proximity.FAR;
		}
		return Proximity.UNKNOWN;
	}

	// estimated distance in meters from RSSI and tx power, -1 when unknown
	private double getAccuracy() {

		if (rssi == 0 || txPower == 0) {
			return -1.0;
		}

		double ratio = rssi * 1.0 / txPower;
		if (ratio < 1.0) {
			return Math.pow(ratio, 10);
		}
		return 0.89976 * Math.pow(ratio, 7.7095) + 0.111;
	}
}
