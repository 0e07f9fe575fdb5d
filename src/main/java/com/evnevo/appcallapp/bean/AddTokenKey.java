package com.evnevo.appcallapp.bean;

import java.net.URLEncoder;

import com.evnevo.Tools.encrypt.ExcryptException;

/**
 * Request key of "add token": the access token and the transaction id go
 * encrypted with AES(baseKey + tm) in the query
 */
public class AddTokenKey extends BeginTransactionKey {

	public AddTokenKey(String showid, String venueid, String scheduleid, String lang, String appId, String udid,
			String baseKey, String transactionId, String accessToken) {
		super(showid, venueid, scheduleid, lang, appId, udid, null);
		String strTM = _TxKey.makeTm();
		try {
			encryptQuery = "token=" + URLEncoder.encode(_TxKey.encrypt(baseKey, strTM, accessToken))
					+ "&tm=" + strTM
					+ "&transactionid=" + URLEncoder.encode(_TxKey.encrypt(baseKey, strTM, transactionId));
		} catch (ExcryptException ex) {
			encryptQuery = "tokenerror=" + URLEncoder.encode(ex.toString()) + "&tm=" + strTM;
		}
	}
}
