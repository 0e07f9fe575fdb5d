package com.evnevo.appcallapp.bean;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import com.evnevo.Tools.encrypt.AesEcbEncrypt;
import com.evnevo.Tools.encrypt.ExcryptException;
import com.evnevo.appcallapp.utils.APIUtil;

/**
 * Common part of the transaction success / fail keys: the time stamp and
 * the transaction id encrypted with AES(baseKey + tm), Base64
 */
abstract class _TxKey {
	public String domain;
	public String lang;
	public String udid;
	public String dt = "android";

	protected String baseKey;
	protected String transactionId;
	protected String tm;

	_TxKey(String domain, String baseKey, String transactionId, String lang, String udid) {
		this.domain = (domain == null || domain.length() == 0) ? APIUtil.API_DOMAIN_ME : domain;
		this.baseKey = baseKey;
		this.transactionId = transactionId;
		this.lang = lang;
		this.udid = udid;
		this.tm = makeTm();
	}

	public String getTm() {
		return tm;
	}

	/**
	 * @return the encrypted transaction id, null when it cannot be made
	 */
	public String getTransactionId() {
		try {
			return encrypt(baseKey, tm, transactionId);
		} catch (ExcryptException ex) {
			return null;
		}
	}

	// yyMMddHHmm in GMT+8
	static String makeTm() {
		SimpleDateFormat sdf = new SimpleDateFormat("yyMMddHHmm");
		sdf.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
		return sdf.format(new Date());
	}

	static String encrypt(String strBaseKey, String strTM, String strValue) throws ExcryptException {
		if (strBaseKey == null || strValue == null) {
			throw new ExcryptException("missing key or value");
		}
		AesEcbEncrypt enc = new AesEcbEncrypt((strBaseKey + strTM).getBytes());
		return enc.encrypt(strValue);
	}
}
