/*
 * Response carrying a title, content, icon URL, and click and reply details for one event.
 */
package com.evnevo.location.bean;

public class HitListenItemResponse extends BasicResponse{
	
	private static final long serialVersionUID = 1L;

	public String eventId;
	public String title;
	public String content;
	/**
	 * clickAction takes a CLICKACTION_ value below; the clk fields hold its id, extra data, URL
	 * and target.
	 */
	public String clickAction;
	public String clkId;
	public String clkExtra;
	public String clkUrl;
	public String clkTarget;
	public String iconUrl;
	/**
	 * replyAction takes a REPLYACTION_ value below.
	 */
	public String replyAction;
	
	public final static String CLICKACTION_WEBVIEW = "webview";
	public final static String CLICKACTION_BROWSER = "browser";
	public final static String CLICKACTION_STARTAPP = "startapp";
	public final static String CLICKACTION_NOTHING = "nothing";
	
	public final static String REPLYACTION_NOTIFICATION = "notification";
	public final static String REPLYACTION_NOTHING = "nothing";
}
