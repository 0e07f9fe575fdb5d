package com.evnevo.appcallapp.bean;

import com.evnevo.appcallapp.utils.APIUtil;

/**
 * Request key of "begin transaction"
 */
public class BeginTransactionKey {
	public String domain = APIUtil.API_DOMAIN_ME;
	public String showid;
	public String venueid;
	public String scheduleid;
	public String lang;
	public String appId;
	public String udid;
	// extra query appended as is, e.g. "token=...&tm=..." or "tm=..."
	public String encryptQuery;

	public BeginTransactionKey(String showid, String venueid, String scheduleid, String lang, String appId, String udid,
			String encryptQuery) {
		this.showid = showid;
		this.venueid = venueid;
		this.scheduleid = scheduleid;
		this.lang = lang;
		this.appId = appId;
		this.udid = udid;
		this.encryptQuery = encryptQuery;
	}
}
