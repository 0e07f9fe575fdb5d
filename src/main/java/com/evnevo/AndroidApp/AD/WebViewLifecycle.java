package com.evnevo.AndroidApp.AD;

import android.webkit.WebView;

/**
 * Forwards lifecycle calls to a WebView where the platform has them. wrap picks the subclass; the
 * base methods do nothing.
 */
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
		WebViewLifecycle lifecycle;
		try {
			lifecycle = new WebViewLifecycleSDK11(wv);
		} catch (VerifyError ne) {
			// fall back to the no-op version when the SDK class cannot be verified
			lifecycle = new WebViewLifecycle(wv);
		}
		return lifecycle;
	}
}
