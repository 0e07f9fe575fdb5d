/*
 * Calls the WebView's own onResume and onPause, and drops back to the base no-ops when those
 * methods are missing at runtime.
 */
package com.evnevo.location;

import android.annotation.SuppressLint;
import android.webkit.WebView;

/**
 * SuppressLint silences the API-level lint check; the NoSuchMethodError catches below cover
 * missing methods at runtime.
 */
@SuppressLint("NewApi")
public class WebViewLifecycleSDK11 extends WebViewLifecycle {

	protected WebViewLifecycleSDK11(WebView wv) {
		super(wv);
	}

	@Override
	public void onResume() {
		try {
			wv.onResume();
		} catch (NoSuchMethodError e) {
			// WebView.onResume() is missing on this platform
			super.onResume();
		}
	}
	
	@Override
	public void onPause() {
		try {
			wv.onPause();
		} catch (NoSuchMethodError e) {
			super.onPause();
		}
	}

	@Override
	public void onStop() {
	    //没有任何调用新增
		try {
			super.onStop();
		} catch (NoSuchMethodError e) {
			super.onStop();
		}
	}
}
