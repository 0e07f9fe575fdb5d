package com.privevan.ad;

import android.content.Intent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.Locale;

/*
 * BaseWebViewClient extends WebViewClient
 * 
 * Web pages stay in the ad WebView; other links (market:, tel:, mailto:,
 * sms:, intent:, ...) and the ad server redirects open outside the app.
 */
class BaseWebViewClient extends WebViewClient {
	
	public BaseWebViewClient() {
		super();
	}
	
	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		Configure.Log("BaseWebViewClient shouldOverrideUrlLoading: " + url);
		if (url == null) {
			return false;
		}
		String lower = url.trim().toLowerCase(Locale.US);
		if (!lower.startsWith(Constants.API_REDIRECT())
				&& (lower.startsWith("http:") || lower.startsWith("https:")
						|| lower.startsWith("about:") || lower.startsWith("javascript:")
						|| lower.startsWith("data:") || lower.startsWith("file:"))) {
			return false;
		}
		
		Intent intent = Configure.getUrlIntentAction(view.getContext(), url, 1);
		if (intent != null) {
			try {
				view.getContext().startActivity(intent);
			} catch (Exception e) {
				// no app for the link
				Configure.Error("Cannot open url: " + url);
			}
		}
		return true;
	}
}
