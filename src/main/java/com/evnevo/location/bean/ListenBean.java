/*
 * Describes one thing to listen for; listenType takes one of the three type constants, with uuid
 * and ibeaconPairs or latitude, longitude and range as its parameters.
 */
package com.evnevo.location.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class ListenBean implements Serializable{

	
	private static final long serialVersionUID = 1L;
	public final static String LISTENTYPE_IBEACON = "ibeacon";
	public final static String LISTENTYPE_GPS_WGS84 = "wgs84";
	public final static String LiSTENTYPE_SONICNOTIFY = "sonicnotify";

	public Integer listenId;
	public String listenType;
	public String uuid;
	public ArrayList<IBeaconBean> ibeaconPairs = new ArrayList<IBeaconBean>();
	public Double latitude;
	public Double longitude;
	public Double range;
	public String extraConfig;
}
