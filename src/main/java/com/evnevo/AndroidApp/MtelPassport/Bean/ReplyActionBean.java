/*
 * Action attached to a reply: a type plus a reference id and name, read from dotted itemsInfo tag
 * paths that are passed straight to getTagText.
 */
package com.evnevo.AndroidApp.MtelPassport.Bean;

import com.evnevo.AndroidApp._AbstractDataSet;
import com.evnevo.Tools.XML._AbstractSubData;

public class ReplyActionBean
extends
	_AbstractDataSet
{
	/**
	 * The three type values named here; nothing in this class checks strType against them.
	 */
	public static final String TYPE_BROWSER = "BROWSER";
	public static final String TYPE_MSG = "MSG";
	public static final String TYPE_WEBVIEW = "WEBVIEW";
	
	public String strType;
	public String strRefId;
	public String strRefName;
	
	public ReplyActionBean(
			_AbstractSubData mySD
	)
	{
		this.strType = mySD.getTagText("itemsInfo.type");
		this.strRefId = mySD.getTagText("itemsInfo.refid");
		this.strRefName = mySD.getTagText("itemsInfo.refname");
	}
}
