package com.evnevo.appcallapp.bean;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * Key of "transaction success"
 */
public class TransactionSuccessKey extends _TxKey {
	public String rsid;
	public String rvid;
	public String rschid;
	public String ticket;

	private Date dtTime;

	public TransactionSuccessKey(String baseKey, String transactionId, String rsid, String rvid, String rschid,
			String ticket, String lang, String udid, Date time) {
		this(null, baseKey, transactionId, rsid, rvid, rschid, ticket, lang, udid, time);
	}

	/**
	 * @param domain API domain of the calling app; null for the default one
	 */
	public TransactionSuccessKey(String domain, String baseKey, String transactionId, String rsid, String rvid,
			String rschid, String ticket, String lang, String udid, Date time) {
		super(domain, baseKey, transactionId, lang, udid);
		this.rsid = rsid;
		this.rvid = rvid;
		this.rschid = rschid;
		this.ticket = ticket;
		this.dtTime = time;
	}

	/**
	 * @return the schedule time as yyyyMMddHHmm (GMT+8), null when unknown
	 */
	public String getTime() {
		if (dtTime == null) {
			return null;
		}
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmm");
		sdf.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
		return sdf.format(dtTime);
	}
}
