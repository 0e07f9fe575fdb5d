/*
 * Forwards resume, pause and stop to a WebView; wrap picks the SDK11 subclass, or these no-op
 * methods if that subclass fails verification.
 */
package com.evnevo.location;

import android.webkit.WebView;

public class WebViewLifecycle {

	protected WebView wv = null;
	
	protected WebViewLifecycle(WebView wv) {
		this.wv = wv;
	}
	
	public void onResume() {
		
	}
	
	public void onPause() {
		
	}

	public void onStop() {
		
	}

	public static WebViewLifecycle wrap(WebView wv) {
		WebViewLifecycle wvl;
		try {
			wvl = new WebViewLifecycleSDK11(wv);
		} catch (VerifyError e) {
			wvl = new WebViewLifecycle(wv);
		}
		return wvl;
	}
	
}
