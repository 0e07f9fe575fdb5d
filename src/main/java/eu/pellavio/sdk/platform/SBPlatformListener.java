/*
 * Receives the datas JSON of a triggered beacon proximity.
 */
package eu.pellavio.sdk.platform;

import org.json.simple.JSONObject;

public interface SBPlatformListener {

	public void onBeaconTriggerInformation(JSONObject datas);
}
