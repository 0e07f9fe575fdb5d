package eu.pellavio.sdk.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import eu.pellavio.sdk.core.SBBeacon;
import eu.pellavio.sdk.core.SBRegion;

import java.util.Locale;

/**
 * Utility methods of the PellaVio library
 */
public final class SBUtils {

	private SBUtils() {
	}

	/**
	 * @return true if the device runs API 18 or newer and has Bluetooth Low Energy
	 */
	public static boolean bluetoothLowEnergyIsSupported(Context context) {

		return Build.VERSION.SDK_INT >= 18 && context != null
				&& context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
	}

	/**
	 * @return "UUID|major|minor" in uppercase, null major / minor skipped; never null
	 * ("" for a beacon without UUID, e.g. not an iBeacon)
	 */
	public static String uniqueIDForBeacon(SBBeacon beacon) {

		return beacon == null ? "" : uniqueID(beacon.getProximityUuid(), beacon.getMajor(), beacon.getMinor());
	}

	/**
	 * @return the same key as {@link #uniqueIDForBeacon(SBBeacon)} for the region's UUID, major and minor
	 */
	public static String uniqueIDForRegion(SBRegion region) {

		return region == null ? "" : uniqueID(region.getProximityUuid(), region.getMajor(), region.getMinor());
	}

	// same format as com.evnevo.beacon.BeaconUtil.getIdentifier, but never null (keys and hashCode of SBRegion)
	private static String uniqueID(String proximityUuid, Integer major, Integer minor) {

		StringBuilder sb = new StringBuilder(proximityUuid == null ? "" : proximityUuid);
		if (major != null) {
			sb.append('|').append(major);
		}
		if (minor != null) {
			sb.append('|').append(minor);
		}
		return sb.toString().toUpperCase(Locale.US);
	}
}
