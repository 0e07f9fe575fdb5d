// Stand-in for the Velrora AR SDK (com.velrora.sdk), which no registry serves: its logging switch.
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
