package com.lorlevo.mtel.movie_express;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.evnevo.AndroidApp.Intent.ChooserDialog;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

public class WebActivity extends _AbstractActivity {
	/**
	 * Assigned in buildLayout, so every use in the click listeners, page callbacks and
	 * onBackPressed depends on buildLayout having run first.
	 */
	WebView wbView;
	CookieManager cookieManager;
	/**
	 * When false, buildLayout hides the footer holding the refresh, backward and forward buttons,
	 * leaving the hardware back key and the header back button.
	 */
	boolean bnControl = true; // false = back android back only
	/**
	 * Start URL taken from EXTRA_URL; onCreate either hands it to handleURL or loads it into the
	 * WebView.
	 */
	String strUrl = "";
	/**
	 * Set to the gameurl query parameter whenever a camera or ticket link is routed to its
	 * activity.
	 */
	String strBackUrl = null;
	String strTitle = null;
	/**
	 * True once the caller supplies a title; stopLoading then leaves that title in place instead
	 * of showing each page's own title.
	 */
	boolean bnFixTitle = false;

	public static final String EXTRA_TITLE = "TITLE";
	public static final String EXTRA_URL = "URL";
	/**
	 * Intent extra keys; EXTRA_NEEDCONTROL is read as a boolean and falls back to the current
	 * bnControl value, true, when absent.
	 */
	public static final String EXTRA_NEEDCONTROL = "CONTROL";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			strUrl = extras.getString(EXTRA_URL);
			strTitle = extras.getString(EXTRA_TITLE);
			if (strTitle != null) {
				bnFixTitle = true;
			}
			bnControl = extras.getBoolean(EXTRA_NEEDCONTROL, bnControl);
		}
		// must before load url
		buildLayout();
		// Cookies are accepted, and on API 12 and above, where setAcceptFileSchemeCookies exists,
		// file: URLs may also use them.
		CookieSyncManager.getInstance().startSync();
		cookieManager = CookieManager.getInstance();
		cookieManager.setAcceptCookie(true);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
			cookieManager.setAcceptFileSchemeCookies(true);
		}
		
		if (ResourceTaker.ISDEBUG) Log.i(this.getClass().getName(), "Web url:" + strUrl);
		if (this.handleURL(strUrl)) {
			this.finish();
		}
		else {
			wbView.loadUrl(strUrl);
		}
	}
	
	public void onResume() {
		super.onResume();
		CookieSyncManager.getInstance().stopSync();
	}
	
	public void onPause() {
		super.onPause();
		// Flushes the in-memory cookies to storage while the activity is in the background.
		CookieSyncManager.getInstance().sync();
		
	}
	
	/**
	 * Progress indicator: shown when a page starts loading or when refresh, backward or forward is
	 * tapped, and hidden again by stopLoading.
	 */
	private View processBar;
	public void buildLayout() {
		setContentView(R.layout.activity_webbrowser);
		processBar = this.findViewById(R.id.ProcessBar);
		processBar.setVisibility(View.GONE);
		// The header back button closes the activity at once, whatever the WebView history holds,
		// unlike the hardware back key in onBackPressed.
		this.findViewById(R.id.btnBack).setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				finish();
			}}
		);
		txtTitle = (TextView) this.findViewById(R.id.txtTitle);
		if (bnFixTitle) {
			txtTitle.setText(strTitle);
		}
		llFooter = this.findViewById(R.id.llFooterView);
		if (!bnControl) {
			llFooter.setVisibility(View.GONE);
		}
		
		btnRefresh = (Button) this.findViewById(R.id.btnRefresh);
		btnRefresh.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				processBar.setVisibility(View.VISIBLE);
				wbView.reload();
			}
			
		});
		btnBackward = (Button) this.findViewById(R.id.btnBackward);
		btnBackward.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				if (wbView.canGoBack()) {
					processBar.setVisibility(View.VISIBLE);
					// The button stays hidden until onPageFinished checks the history again, so it
					// ignores further taps while the previous page loads.
					btnBackward.setVisibility(View.INVISIBLE);
					wbView.goBack();
				}
			}
			
		});
		btnForward = (Button) this.findViewById(R.id.btnForward);
		btnForward.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				if (wbView.canGoForward()) {
					processBar.setVisibility(View.VISIBLE);
					btnForward.setVisibility(View.INVISIBLE);
					wbView.goForward();
				}
			}
			
		});
		
		wbView = (WebView) this.findViewById(R.id.webView);
		wbView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
		wbView.setWebViewClient(new WebViewClient()
		{
			@Override
			public void onPageFinished(WebView view, String url) {
				// The title and progress update are posted through _Handler to run as a later
				// message rather than inside this callback.
				_Handler.post(new _StopLoading());
				// The backward and forward buttons are shown only when the WebView history allows
				// that step from the page just finished.
				if (wbView.canGoBack()) {
					btnBackward.setVisibility(View.VISIBLE);
				} else {
					btnBackward.setVisibility(View.INVISIBLE);
				}
				if (wbView.canGoForward()) {
					btnForward.setVisibility(View.VISIBLE);
				} else {
					btnForward.setVisibility(View.INVISIBLE);
				}
			}
			
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				_Handler.post(new _StartLoading());
				// Any URL containing exit.jsp, in any letter case, closes the activity as soon as
				// it starts loading, in addition to the check in shouldOverrideUrlLoading.
				if (url.toLowerCase().indexOf("exit.jsp") >= 0) {
					finish();
				}
			}
	
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning true stops the WebView from loading url itself. False lets it load
				// normally, which also happens for an unrecognised movieexpress action or a
				// /r/mov/ link with fewer than two segments.
				boolean processed = false;
				if (url.toLowerCase().indexOf("exit.jsp") >= 0) {
					finish();
					processed = true;
				} else if (url.startsWith("mailto:")) {
					String strEmail = url.replaceAll("mailto:", "");
					Intent intent = new Intent(android.content.Intent.ACTION_SEND);
			        String[] recipients = {strEmail};
			        intent.putExtra(android.content.Intent.EXTRA_EMAIL, recipients);
			        intent.setType("text/html");
			        ChooserDialog.showEMailChooser(_self, intent, "Please choose email client to send");
			        
			        processed = true;
			    }  else if(url.startsWith("tel:")){ 
			    	Uri uri = Uri.parse(url);
		            Intent intent = new Intent(Intent.ACTION_DIAL);
		            intent.setData(uri);
		            startActivity(intent);
		            processed = true;
			    } else if (url.startsWith("movieexpress://")) {
			    	// movieexpress://[action]/[value]/[target] //protocal 
			    	
					if (ResourceTaker.ISDEBUG) Log.d(this.getClass().getName(), "movieexpress://");
					// getTargetValue returns null unless the link has two or three path segments;
					// in that case nothing is started and processed stays false.
					Map<String, String> dataMap = getTargetValue(url);
					if (dataMap != null) {
						if (ResourceTaker.ISDEBUG) Log.d(this.getClass().getName(), "dataMap: " + dataMap);
						
						String strAction = dataMap.get("ACTION");
						String strValue = dataMap.get("VALUE");
						String strTarget = dataMap.get("TARGET");
						if (strAction.equals("movie")) {
							Intent intent = new Intent(_self, MovieDetailActivity.class);
							intent.putExtra("SHOWID", strValue);
							intent.putExtra("From", "Other");
							startActivity(intent);
							processed = true;
						}
						else if (strAction.equals("movietrailer")) {
							Intent intent = new Intent(_self, MovieGalleryActivity.class);
							intent.putExtra("REDIRECT_ACTION", strAction);
							intent.putExtra("REDIRECT_VALUE", strValue);
							startActivity(intent);
							processed = true;
						}
						else if (strAction.equals("cinemalistbymovie")) {
							Intent intent = new Intent(_self, MovieGalleryActivity.class);
							intent.putExtra("REDIRECT_ACTION", strAction);
							intent.putExtra("REDIRECT_VALUE", strValue);
							startActivity(intent);
							processed = true;
						} else if (strAction.equals("cinema")) {
							Intent intent = new Intent(_self, MovieGalleryActivity.class);
							intent.putExtra("REDIRECT_ACTION", strAction);
							intent.putExtra("REDIRECT_VALUE", strValue);
							startActivity(intent);
							processed = true;
						} else if (strAction.equals("velrora")) {
							Intent intent = new Intent(_self, VelroraDetailActivity.class);
							intent.putExtra("velrora_id", strValue);
							startActivity(intent);
							processed = true;
						} else if (strAction.equals("metaiogroup")) {
							Intent intent = new Intent(_self, VelroraListActivity.class);
							intent.putExtra("velrora_groupid", strValue);
							startActivity(intent);
							processed = true;
						} else if (strAction.equals("velvaro")) {
							Intent intent = new Intent(_self, MovieGalleryActivity.class);
							intent.putExtra("REDIRECT_ACTION", strAction);
							intent.putExtra("REDIRECT_VALUE", strValue);
							startActivity(intent);
							processed = true;
						} else if (strAction.equals("browse")) {
							Intent intent = new Intent(_self, MovieGalleryActivity.class);
							intent.putExtra("REDIRECT_ACTION", strAction);
							String strDecoded = strValue;
							try {
								// The browse value is URL-decoded first, so a%20b becomes "a b"; a
								// malformed escape such as %zz throws IllegalArgumentException,
								// and the raw value is passed on instead.
								strDecoded = URLDecoder.decode(strValue);
							} catch (IllegalArgumentException ex) {
							}
							intent.putExtra("REDIRECT_VALUE", strDecoded);
							startActivity(intent);
							processed = true;
						} else if (strAction.equals("redeem")) {
							Intent intent = new Intent(_self, MovieGalleryActivity.class);
							intent.putExtra("REDIRECT_ACTION", strAction);
							intent.putExtra("REDIRECT_VALUE", strValue);
							startActivity(intent);
							processed = true;
						}
					}
			    } else if (url.startsWith("http://www.cinema-app.example/r/mov/")) {
			    	// After the prefix is stripped, the path is split on "/": slug/456 gives
			    	// ["slug", "456"], and values[1], 456, is used as the movie id.
			    	String[] values = url.replace("http://www.cinema-app.example/r/mov/", "").split("/");
			    	if (values.length >= 2) {
			    		String strMovieId = values[1];
			    		Intent intent = new Intent(_self, MovieDetailActivity.class);
						intent.putExtra("SHOWID", strMovieId);
						intent.putExtra("From", "Other");
						startActivity(intent);
						processed = true;
			    	}
			    } else if (url.startsWith("http://www.cinema-app.example/r/p/sony2014/camera")) {
			    	// The query parameters are copied into the new activity's extras, and the
			    	// cookies are flushed to storage before that activity starts.
			    	Uri u = Uri.parse(url);
		            Intent intent = new Intent(_self, SonyCameraMainActivity.class);
		            intent.putExtra("fbid", u.getQueryParameter("fbid"));
		            intent.putExtra("gameurl", u.getQueryParameter("gameurl"));
		            strBackUrl = u.getQueryParameter("gameurl");
		            CookieSyncManager.getInstance().sync();
		            startActivity(intent);
		            processed = true;		    	} 
		    	else if (url.startsWith("http://www.cinema-app.example/r/p/sony2014/ticket?")) {
		    		Uri u = Uri.parse(url);
		            Intent intent = new Intent(_self, SonyRedeemDetailActivity.class);
		            intent.putExtra("fbid", u.getQueryParameter("fbid"));
		            intent.putExtra("redeemid", u.getQueryParameter("redeemid"));
		            intent.putExtra("gameurl", u.getQueryParameter("gameurl"));
		            intent.putExtra("mainurl", u.getQueryParameter("mainurl"));
		            strBackUrl = u.getQueryParameter("gameurl");
		            CookieSyncManager.getInstance().sync();
		            startActivity(intent);
		            processed = true;
		    	}
		    	return processed;
			}
		});
			
		// JavaScript is enabled, pages may not open new windows on their own, and the wide
		// viewport lets pages lay out using their viewport width.
		wbView.getSettings().setJavaScriptEnabled(true);
		wbView.getSettings().setJavaScriptCanOpenWindowsAutomatically(false);
		wbView.getSettings().setUseWideViewPort(true);
		// Each JavaScript dialog hook defers to WebChromeClient's default handling.
		wbView.setWebChromeClient(new WebChromeClient()
				{
            		@Override
            		public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
                    return super.onJsConfirm(view, url, message, result);
            }
			
            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                return super.onJsAlert(view, url, message, result);
            }
			
            @Override
            public boolean onJsPrompt(WebView view, String url, String message, 
                    String defaultValue, JsPromptResult result) {
                return super.onJsPrompt(view, url, message, defaultValue, result);
            }
				});
	}
	
	protected Map<String, String> getTargetValue(String strData) {
		Map<String, String> mpResult = new HashMap<String, String>();
		boolean bnValid = false;
		String[] data = null;
		
		if (strData != null && strData.indexOf("movieexpress://") >= 0) {
//			movieexpress://movietrailer/[id]
//			movieexpress://movie/[id]
			String s = strData.replace("movieexpress://", "");
			try {
				data = s.split("/");
				if (data != null) {
					if (data.length == 2) {
						mpResult.put("ACTION", data[0]);
						mpResult.put("VALUE", data[1]);
						bnValid = true;
					}
					else if (data.length == 3) {
						mpResult.put("ACTION", data[0]);
						mpResult.put("VALUE", data[1]);
						mpResult.put("TARGET", data[2]);
						bnValid = true;
					}
				}
			} catch (Exception e) {
			}
		}
		
		// Callers read null as "not a recognised link" and skip all routing.
		if (!bnValid) {
			mpResult = null;
		}
		return mpResult;
	}

	/**
	 * Applies the same routing rules as shouldOverrideUrlLoading, but once, to the start URL from
	 * onCreate. A change to link handling has to be made in both places to keep the start URL and
	 * later links consistent. The return value is true when the URL was consumed.
	 */
	private boolean handleURL(String url) {
		boolean processed = false;
		if (url.toLowerCase().indexOf("exit.jsp") >= 0) {
			finish();
			processed = true;
		} else if (url.startsWith("mailto:")) {
			String strEmail = url.replaceAll("mailto:", "");
			Intent intent = new Intent(android.content.Intent.ACTION_SEND);
	        String[] recipients = {strEmail};
	        intent.putExtra(android.content.Intent.EXTRA_EMAIL, recipients);
	        intent.setType("text/html");
	        ChooserDialog.showEMailChooser(_self, intent, "Please choose email client to send");
	        processed = true;
	    }  else if(url.startsWith("tel:")){ 
	    	Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_DIAL);
            intent.setData(uri);
            startActivity(intent);
            processed = true;
	    } else if (url.startsWith("movieexpress://")) {
	    	// movieexpress://[action]/[value]/[target] //protocal 
	    	
			if (ResourceTaker.ISDEBUG) Log.d(this.getClass().getName(), "movieexpress://");
			Map<String, String> dataMap = getTargetValue(url);
			if (dataMap != null) {
				if (ResourceTaker.ISDEBUG) Log.d(this.getClass().getName(), "dataMap: " + dataMap);
				
				String strAction = dataMap.get("ACTION");
				String strValue = dataMap.get("VALUE");
				String strTarget = dataMap.get("TARGET");
				if (strAction.equals("movie")) {
					Intent intent = new Intent(_self, MovieDetailActivity.class);
					intent.putExtra("SHOWID", strValue);
					intent.putExtra("From", "Other");
					startActivity(intent);
					processed = true;
				}
				else if (strAction.equals("movietrailer")) {
					Intent intent = new Intent(_self, MovieGalleryActivity.class);
					intent.putExtra("REDIRECT_ACTION", strAction);
					intent.putExtra("REDIRECT_VALUE", strValue);
					startActivity(intent);
					processed = true;
				}
				else if (strAction.equals("cinemalistbymovie")) {
					Intent intent = new Intent(_self, MovieGalleryActivity.class);
					intent.putExtra("REDIRECT_ACTION", strAction);
					intent.putExtra("REDIRECT_VALUE", strValue);
					startActivity(intent);
					processed = true;
				} else if (strAction.equals("cinema")) {
					Intent intent = new Intent(_self, MovieGalleryActivity.class);
					intent.putExtra("REDIRECT_ACTION", strAction);
					intent.putExtra("REDIRECT_VALUE", strValue);
					startActivity(intent);
					processed = true;
				} else if (strAction.equals("velrora")) {
					Intent intent = new Intent(_self, VelroraDetailActivity.class);
					intent.putExtra("velrora_id", strValue);
					startActivity(intent);
					processed = true;
				} else if (strAction.equals("metaiogroup")) {
					Intent intent = new Intent(_self, VelroraListActivity.class);
					intent.putExtra("velrora_groupid", strValue);
					startActivity(intent);
					processed = true;
				} else if (strAction.equals("velvaro")) {
					Intent intent = new Intent(_self, MovieGalleryActivity.class);
					intent.putExtra("REDIRECT_ACTION", strAction);
					intent.putExtra("REDIRECT_VALUE", strValue);
					startActivity(intent);
					processed = true;
				} else if (strAction.equals("browse")) {
					Intent intent = new Intent(_self, MovieGalleryActivity.class);
					intent.putExtra("REDIRECT_ACTION", strAction);
					String strDecoded = strValue;
					try {
						strDecoded = URLDecoder.decode(strValue);
					} catch (IllegalArgumentException ex) {
					}
					intent.putExtra("REDIRECT_VALUE", strDecoded);
					startActivity(intent);
					processed = true;
				} else if (strAction.equals("redeem")) {
					Intent intent = new Intent(_self, MovieGalleryActivity.class);
					intent.putExtra("REDIRECT_ACTION", strAction);
					intent.putExtra("REDIRECT_VALUE", strValue);
					startActivity(intent);
					processed = true;
				}
			}
	    } else if (url.startsWith("http://www.cinema-app.example/r/mov/")) {
	    	// Same parse as the in-page rule: the second segment after the prefix is the movie id,
	    	// and a single segment leaves the URL unconsumed so it loads as a page.
	    	String[] values = url.replace("http://www.cinema-app.example/r/mov/", "").split("/");
	    	if (values.length >= 2) {
	    		String strMovieId = values[1];
	    		Intent intent = new Intent(_self, MovieDetailActivity.class);
				intent.putExtra("SHOWID", strMovieId);
				intent.putExtra("From", "Other");
				startActivity(intent);
				processed = true;
	    	}
	    } else if (url.startsWith("http://www.cinema-app.example/r/p/sony2014/camera")) {
	    	Uri u = Uri.parse(url);
            Intent intent = new Intent(_self, SonyCameraMainActivity.class);
            intent.putExtra("fbid", u.getQueryParameter("fbid"));
            intent.putExtra("gameurl", u.getQueryParameter("gameurl"));
            // Both camera and ticket links store the gameurl parameter here before launching their
            // activity.
            strBackUrl = u.getQueryParameter("gameurl");
            CookieSyncManager.getInstance().sync();
            startActivity(intent);
            processed = true;
	    } 
    	else if (url.startsWith("http://www.cinema-app.example/r/p/sony2014/ticket?")) {
    		Uri u = Uri.parse(url);
            Intent intent = new Intent(_self, SonyRedeemDetailActivity.class);
            intent.putExtra("fbid", u.getQueryParameter("fbid"));
            intent.putExtra("redeemid", u.getQueryParameter("redeemid"));
            intent.putExtra("gameurl", u.getQueryParameter("gameurl"));
            intent.putExtra("mainurl", u.getQueryParameter("mainurl"));
            strBackUrl = u.getQueryParameter("gameurl");
            CookieSyncManager.getInstance().sync();
            startActivity(intent);
            processed = true;
    	}
		
		
		return processed;
	}

	/**
	 * Called only through the _StartLoading Runnable that onPageStarted posts.
	 */
	private void startLoading() {
		processBar.setVisibility(View.VISIBLE);
	}
	private void stopLoading() {
		// The page's title replaces the header text only when the caller supplied no fixed title.
		if (!bnFixTitle) {
			txtTitle.setText(wbView.getTitle());
		}
		processBar.setVisibility(View.GONE);
	}
	/**
	 * Runnable wrappers, so the page callbacks can post the loading start and stop steps through
	 * _Handler.
	 */
	private class _StartLoading implements Runnable {
		public void run() {
			startLoading();
		}
	}
	private class _StopLoading implements Runnable {
		public void run() {
			stopLoading();
		}
	}
	
	@Override
	public void onBackPressed() {
		if (wbView.canGoBack()) {
			processBar.setVisibility(View.VISIBLE);
			btnBackward.setVisibility(View.INVISIBLE);
			wbView.goBack();
		} else {
			super.onBackPressed();
		}
	}
	
	/**
	 * Views looked up in buildLayout.
	 */
	private TextView txtTitle;
	private Button btnRefresh;
	private Button btnForward;
	private Button btnBackward;
	private View llFooter;
}
