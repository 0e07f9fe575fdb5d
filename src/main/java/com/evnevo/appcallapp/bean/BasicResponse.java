package com.evnevo.appcallapp.bean;

/**
 * JSON envelope of the ticketing API (returnStatus other than "OK" is a failure)
 */
public class BasicResponse extends com.evnevo.location.bean.BasicResponse {

	private static final long serialVersionUID = 1L;
}
