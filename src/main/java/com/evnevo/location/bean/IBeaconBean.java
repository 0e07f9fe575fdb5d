/*
 * One iBeacon major and minor pair, held as nullable Longs.
 */
package com.evnevo.location.bean;

import java.io.Serializable;

public class IBeaconBean implements Serializable {

	private static final long serialVersionUID = 1L;
	
	public Long major;
	public Long minor;
}
