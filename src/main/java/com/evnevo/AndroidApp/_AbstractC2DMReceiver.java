/*
 * Registers the device with a push-messaging HTTP endpoint once a registration ID arrives.
 * onRegistered builds a checksum from the device ID, the fixed key and the token, adds it to the
 * configured URL with the token, the resource taker's parameters and the version, and sends a GET
 * on a background thread. Subclasses supply the resource taker, which is fetched on first
 * registration. Errors are only logged in debug builds, and messages are ignored.
 */
package com.evnevo.AndroidApp;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.google.android.c2dm.C2DMBaseReceiver;
import com.evnevo.Tools.Net.NetUtil;

import java.io.IOException;
import java.net.URL;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.apache.http.client.ClientProtocolException;

public abstract class _AbstractC2DMReceiver extends C2DMBaseReceiver {
	private static boolean ISDEBUG = _AbstractResourceTaker.ISDEBUG;
	String strHTTPAPI;
	String strFixKey;
	private _AbstractResourceTaker rt;
	
	public _AbstractC2DMReceiver(final String senderId, final String strHTTPAPI, final String strFixKey) {
		super(senderId);
		this.strHTTPAPI = strHTTPAPI;
		this.strFixKey = strFixKey;
	}
	abstract public _AbstractResourceTaker getResourceTaker(Context context);
	
	
	@Override
	public void onError(Context context, String errorId) {
		if (ISDEBUG) Log.d(getClass().getName(), "Error occured!!! Id: "+errorId);
	}
	@Override
	protected void onMessage(Context context, Intent intent) {

	}
	@Override
	public void onRegistered(Context context, String registrationId) throws IOException {
		// Resolved once and then kept, so later registrations reuse the same resource taker.
		if (rt == null) rt = getResourceTaker(context);
		if (ISDEBUG) Log.d(getClass().getName(), "Registration ID arrived: "+registrationId);
		final String strIMEI = rt.getDeviceId();
		final String strToken = registrationId;
		// A null device ID is replaced by a fixed placeholder, so the checksum input is still
		// built.
		final String strMD5Str = (strIMEI==null?"00000000":strIMEI)+strFixKey+strToken;
		try {
			final MessageDigest md = MessageDigest.getInstance("MD5");
			md.update(strMD5Str.getBytes());
			final byte[] digest = md.digest();
			final StringBuilder sb = new StringBuilder();
			for (byte data : digest) {
				// %02X writes each digest byte as two uppercase hex digits, so the 16-byte MD5
				// becomes a 32-character string.
				sb.append(String.format("%02X", data));
			}

			final String md5 = sb.toString();
			
			final URL url = new URL(strHTTPAPI+(strHTTPAPI.indexOf("?")>0?"&":"?")
					+"token="+strToken
					+"&cs="+URLEncoder.encode(md5)
					+"&"+rt.getCommonParameter()
					+"&ver="+URLEncoder.encode(rt.getApplicationVersion()));
			if (ISDEBUG) Log.d(getClass().getName(), "RegToken: URL: " + url);
		    // The request runs off the calling thread; its response is not read, and failures are
		    // only logged when debugging.
		    Thread trd = new Thread(){
		    	public void run(){
					try {
						NetUtil.getResultInputStream(url.toString(), 30000, null, null);
					} catch (IllegalStateException e) {
						if (ISDEBUG) Log.e(getClass().getName(), "Error occured!!!", e);
					} catch (ClientProtocolException e) {
						if (ISDEBUG) Log.e(getClass().getName(), "Error occured!!!", e);
					} catch (IOException e) {
						if (ISDEBUG) Log.e(getClass().getName(), "Error occured!!!", e);
					}
		    	}
		    };
		    trd.start();


		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
	
	}
}
