/*
 * Common status fields inherited by the response beans below, plus two status string constants.
 */
package com.evnevo.location.bean;

import java.io.Serializable;

public class BasicResponse implements Serializable {

	private static final long serialVersionUID = 1L;
	
	public static final String STATUS_OK = "OK";
	public static final String STATUS_WARNING = "WARNING";
	
	public String returnStatus;
	public Integer erCode;
	public String reason;
	public String checksum;
}
