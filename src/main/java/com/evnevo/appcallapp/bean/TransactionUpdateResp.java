package com.evnevo.appcallapp.bean;

/**
 * Reply of "add token"
 */
public class TransactionUpdateResp extends BasicResponse {

	private static final long serialVersionUID = 1L;
}
