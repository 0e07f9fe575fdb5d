package com.privevan.ad;

/**
 * Plain holder for one campaign's fields; executionType selects how AmazeAdPopOverActivity
 * presents a tap.
 */
class BaseAmazeAdInfo{
	public String campaignId;
	public int executionType;  //type of tap_through
	public String alertMsg;
	public String alertMsgLanguage;
	public String imgURL;
	public int displayStyle;
	public String tapThroughLink;
}
