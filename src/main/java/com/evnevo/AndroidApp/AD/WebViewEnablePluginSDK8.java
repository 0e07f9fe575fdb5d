/*
 * Turns WebView plugins on through WebSettings.PluginState; if that class is missing at run time,
 * it falls back to the base class's no-op.
 */
package com.evnevo.AndroidApp.AD;

import android.webkit.WebSettings;
import android.webkit.WebView;

public class WebViewEnablePluginSDK8 extends WebViewEnablePlugin {
	
	protected WebViewEnablePluginSDK8(WebView wv) {
		super(wv);
	}
	
	public void enablePlugin() {
		try {
			wv.getSettings().setPluginState(WebSettings.PluginState.ON);
		} catch (NoClassDefFoundError ne) {
			super.enablePlugin();
		}
	}
}
