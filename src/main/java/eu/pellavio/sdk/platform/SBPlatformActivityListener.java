/*
 * Receives an SBBeaconActivity intent carrying the triggered beacon's datas.
 */
package eu.pellavio.sdk.platform;

import android.content.Intent;

public interface SBPlatformActivityListener {

	public void onBeaconTriggerActivityIntent(Intent detailsIntent);
}
