package com.evnevo.AndroidApp.AD;

import android.webkit.WebView;

/**
 * Turns on WebView plugins where the platform supports it. This base class is the no-op used
 * otherwise.
 */
public class WebViewEnablePlugin {
	protected WebView wv = null;
	
	protected WebViewEnablePlugin(WebView wv) {
		this.wv = wv;
	}
	
	public void enablePlugin() {
	}
	
	public static void enablePlugin(WebView wv) {
		try {
			(new WebViewEnablePluginSDK8(wv)).enablePlugin();
		} catch (VerifyError ne) {
			// fall back to the no-op version when the SDK class cannot be verified
			(new WebViewEnablePlugin(wv)).enablePlugin();
		}
	}
}
