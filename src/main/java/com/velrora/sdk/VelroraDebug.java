package com.velrora.sdk;

/**
 * Logging switch of the SDK
 */
public final class VelroraDebug {
	public static boolean bnLogging = false;

	public static void enableLogging(boolean bnEnable) {
		bnLogging = bnEnable;
	}
}
