package com.evnevo.appcallapp.bean;

/**
 * Key of "transaction failed"
 */
public class TransactionFailKey extends _TxKey {
	public String reason;

	public TransactionFailKey(String baseKey, String transactionId, String reason, String lang, String udid) {
		this(null, baseKey, transactionId, reason, lang, udid);
	}

	/**
	 * @param domain API domain of the calling app; null for the default one
	 */
	public TransactionFailKey(String domain, String baseKey, String transactionId, String reason, String lang, String udid) {
		super(domain, baseKey, transactionId, lang, udid);
		this.reason = reason;
	}
}
