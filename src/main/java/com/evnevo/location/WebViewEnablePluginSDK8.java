/*
 * Turns the WebView's plugin state ON, and falls back to the base no-op if the PluginState class
 * is missing at runtime.
 */
package com.evnevo.location;

import android.webkit.WebSettings;
import android.webkit.WebView;

public class WebViewEnablePluginSDK8 extends WebViewEnablePlugin {
	
	protected WebViewEnablePluginSDK8(WebView wv) {
		super(wv);
	}

	@Override
	public void enablePlugin() {
		try {
			wv.getSettings().setPluginState(WebSettings.PluginState.ON);
		} catch (NoClassDefFoundError e) {
			// PluginState is not available on this platform
			super.enablePlugin();
		}
	}
}
