/*
 * Declares the monitoring start and stop calls and the region updates a beacon service offers,
 * driven by ListenBean lists, along with two action name constants.
 */
package com.evnevo.beacon;

import com.evnevo.location.bean.ListenBean;

import java.util.List;

public interface BeaconServiceInterface {

	public static final String ACTION_CHECKSERVICE = "checkService";
	public static final String ACTION_STOPSERVICE = "stopService";

	public void startMonitoring();

	public void stopMonitoring();

	public void refreshRegions(List<ListenBean> listenItems);

	public void removeRegions(List<ListenBean> listenItems);

}
