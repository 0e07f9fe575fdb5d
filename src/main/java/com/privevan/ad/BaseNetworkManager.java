package com.privevan.ad;

import com.evnevo.Tools.Net.NetUtil;

import java.io.IOException;
import java.io.InputStream;

/*
 * BaseNetworkManager
 * 
 * Blocking HTTP GET of the ad SDK, called from the BaseThreadTask threads.
 */
class BaseNetworkManager {
	
	// connect and read timeout, ms
	static final int TIMEOUT = 15000;
	
	/**
	 * Body stream of the url (banner images).
	 */
	public static InputStream getInputStreamFromHttpGet(String url) throws IOException {
		Configure.Log("getInputStreamFromHttpGet: " + url);
		try {
			return NetUtil.getResultInputStream(escape(url), TIMEOUT, null, null);
		} catch (RuntimeException e) {
			// bad url or server error
			throw new IOException(e.getMessage(), e);
		}
	}
	
	/**
	 * Body of the url, null on failure.
	 */
	public static String getStringFromHttpGet(String url) {
		try {
			return NetUtil.getResult(escape(url), TIMEOUT);
		} catch (Exception e) {
			Configure.Error("HTTP GET fail: " + url + " " + e);
			return null;
		}
	}
	
	/**
	 * Fire and forget (click / close tracking).
	 */
	public static void httpGet(String url) {
		Configure.Log("httpGet: " + url);
		getStringFromHttpGet(url);
	}
	
	// the device name and location go into the query unencoded
	private static String escape(String url) {
		return url.replace(" ", "%20").replace("|", "%7C");
	}
}
