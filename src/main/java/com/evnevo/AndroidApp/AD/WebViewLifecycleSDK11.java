/*
 * Passes resume and pause on to the WebView's own onResume and onPause, and uses the base class's
 * no-ops when those methods are missing at run time.
 */
package com.evnevo.AndroidApp.AD;

import android.annotation.SuppressLint;
import android.webkit.WebView;

@SuppressLint("NewApi")
public class WebViewLifecycleSDK11 extends WebViewLifecycle {
	protected WebViewLifecycleSDK11(WebView wv) {
		super(wv);
	}
	
	public void onResume() {
		try {
			wv.onResume();
		} catch (NoSuchMethodError ne) {
			super.onResume();
		}
	}
	
	public void onPause() {
		try {
			wv.onPause();
		} catch (NoSuchMethodError ne) {
			super.onPause();
		}
	}
	
	public void onStop() {
		try {
			super.onStop();
		} catch (NoSuchMethodError ne) {
			super.onStop();
		}
	}
}
