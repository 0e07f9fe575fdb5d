/*
 * Callback that delivers one result of type K, or the exception that stopped it.
 */
package com.evnevo.AndroidApp;

public interface BasicCallBack <K>{
	public void recivedData(K data);
	public void onFail(Exception ex);
}
