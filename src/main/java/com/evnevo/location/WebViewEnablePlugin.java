/*
 * Enables WebView plugins through the SDK8 subclass, and falls back to this do-nothing base when
 * that subclass fails verification.
 */
package com.evnevo.location;

import android.webkit.WebView;

public class WebViewEnablePlugin {

	protected WebView wv = null;
	
	protected WebViewEnablePlugin(WebView wv) {
		this.wv = wv;
	}
	
	public void enablePlugin() {
        
	}

	public static void enablePlugin(WebView wv) {

        try {
			new WebViewEnablePluginSDK8(wv).enablePlugin();
		} catch (VerifyError e) {
			new WebViewEnablePlugin(wv).enablePlugin();
		}
    }
}
