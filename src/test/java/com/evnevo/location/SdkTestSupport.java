package com.evnevo.location;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import android.os.Looper;

/** Shared by the tests of the location, lbs, beacon, pellavio and appcallapp SDKs */
public class SdkTestSupport {
	private static final String[][] SINGLETONS = {
			{ "com.evnevo.location.LocationManager", "mInstance" },
			{ "com.evnevo.location.utils.StoreUtil", "mInstance" },
			{ "com.evnevo.location.utils.SerializableObjectUtil", "mInstance" },
			{ "com.evnevo.lbs.GeofenceManager", "mInstance" },
			{ "com.evnevo.beacon.BeaconManager", "mInstance" },
			{ "com.evnevo.appcallapp.AppCallAppManager", "mInstance" },
			{ "eu.pellavio.sdk.core.SBLocationManager", "_instance" },
			{ "eu.pellavio.sdk.core.SBProximityFilter", "_instance" },
			{ "eu.pellavio.sdk.calibrator.SBCalibrator", "_defaultCalibrator" },
			{ "eu.pellavio.sdk.platform.SBPlatform", "_instance" } };

	/** The SDKs keep their Context in singletons, and each test has a new Application: drop them */
	public static void resetSingletons() throws Exception {
		for (String[] singleton : SINGLETONS) {
			Field fld = Class.forName(singleton[0]).getDeclaredField(singleton[1]);
			fld.setAccessible(true);
			fld.set(null, null);
		}
	}

	/** Runs the main looper until the condition holds (callbacks come from worker threads and the main looper) */
	public static void await(Callable<Boolean> condition) throws Exception {
		long lngEnd = System.currentTimeMillis() + 20000;
		while (!condition.call()) {
			assertTrue("timed out", System.currentTimeMillis() < lngEnd);
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
	}

	/** The location SDK's callback, waited for */
	public static class Latch<K> implements BasicCallBack<K> {
		private final CountDownLatch latch = new CountDownLatch(1);
		private K data;
		private Exception failure;

		public void recivedData(K data) {
			this.data = data;
			latch.countDown();
		}

		public void onFail(Exception ex) {
			failure = ex;
			latch.countDown();
		}

		/** @return the data received; a failure is thrown */
		public K await() throws Exception {
			assertTrue("no callback", latch.await(20, TimeUnit.SECONDS));
			if (failure != null) throw failure;
			return data;
		}
	}
}
