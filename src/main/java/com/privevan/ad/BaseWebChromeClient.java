package com.privevan.ad;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.GeolocationPermissions;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * WebChromeClient for one WebView. It asks the user before granting a page's geolocation request,
 * and shows full-screen custom views, such as HTML video, by adding them to the WebView's parent.
 * The custom view and its callback fields pair each onShowCustomView with the following
 * onHideCustomView.
 */
public class BaseWebChromeClient extends WebChromeClient{
	
	private WebView mWebView;
	private View mCustomeView;
	private CustomViewCallback mCustomViewCallback;
	
	public BaseWebChromeClient(WebView webview) {
		mWebView = webview;
	}

	@Override
	public boolean onJsAlert(WebView view, String url, String message,
			JsResult result) {
		return super.onJsAlert(view, url, message, result);
	}

	@Override
	public void onGeolocationPermissionsShowPrompt(final String origin,
			final GeolocationPermissions.Callback callback) {
		// Each path answers the callback exactly once: OK grants, while Cancel, dismissing, or a
		// dialog that fails to show all deny; the last argument false means the choice is not
		// retained.
		try{
			new AlertDialog.Builder(mWebView.getContext())
				.setMessage(origin + " would like to use your current location.")
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						callback.invoke(origin, true, false);
					}
				})
				.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						callback.invoke(origin, false, false);
					}
				})
				.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						callback.invoke(origin, false, false);
					}
				})
				.show();
		}catch(Exception e){
			e.printStackTrace();
			callback.invoke(origin, false, false);
		}
	}

	@Override
	public void onShowCustomView(View view, CustomViewCallback callback) {
		Log.d("AmazeSDK", "onShowCustomView");
		// A second request while one view is shown notifies and clears the earlier callback, then
		// returns without adding the new view.
		if(mCustomViewCallback != null) {  
            mCustomViewCallback.onCustomViewHidden();  
            mCustomViewCallback = null;  
            return;
        }  
        
        // Requires the WebView's parent to be a ViewGroup; the custom view is added as its last
        // child, drawn over the WebView.
        ViewParent parent = mWebView.getParent();  
        ((ViewGroup)parent).addView(view);  
        mCustomeView = view;
        mCustomViewCallback = callback;
	}

	@Override
	public void onHideCustomView() {
		Log.d("AmazeSDK", "onHideCustomView");
		// Nothing is shown, so there is nothing to remove.
		if(mCustomeView == null){
			return;
		}
		if(mCustomViewCallback != null) {  
            mCustomViewCallback.onCustomViewHidden();  
            mCustomViewCallback = null;  
        }  
        ViewParent parent = mCustomeView.getParent();  
        ((ViewGroup)parent).removeView(mCustomeView);
        mCustomeView = null;
	}


}
