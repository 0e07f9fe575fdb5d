/*
 * Response carrying a count and a list of listen items, which starts empty.
 */
package com.evnevo.location.bean;

import java.util.ArrayList;

public class ListenListResponse extends BasicResponse {
	public Integer count;
	public ArrayList<ListenBean> listenItems = new ArrayList<ListenBean>();
	
	private static final long serialVersionUID = 1L;
}
