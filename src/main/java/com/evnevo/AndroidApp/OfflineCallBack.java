package com.evnevo.AndroidApp;

import java.util.Calendar;

/**
 * Callback for data that comes either fresh from the network or from a saved copy, whose save time
 * is passed along.
 */
public interface OfflineCallBack<K> {
	public void onFirstInit();
	
	/**
	 * @param data
	 * @param bnSaved true if data is saved
	 */
	public void recivedOnlineData(K data, boolean bnSaved);
	
	/**
	 * @param data
	 * @param cl the date time of save
	 */
	public void recivedOfflineData(K data, Calendar cl);
	
	/**
	 * @param ex
	 */
	public void onFail(Exception ex);
}
