/*
 * A full-screen in-app browser that builds its whole view tree in code and loads the URL passed in
 * the "url" intent extra. The view tree is a WebView, a hidden frame for HTML5 full-screen video,
 * and a bottom toolbar with a logo, back, forward, a spinner, refresh and close. The WebViewClient
 * sends mail, dial and certain video links to other apps through intents. It loads every other
 * link itself, tracking loadingFinished and redirect so the toolbar resets only when the last page
 * of a redirect chain finishes. The inner chrome client swaps the WebView for a video view, and
 * vwCustomView is the shared flag read by inCustomView, the back key, the back button and onPause.
 */
package com.evnevo.AndroidApp.AD;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class ADActivity extends Activity {
	/**
	 * Set to this in onCreate and used as the Context for every view, dialog and Activity cast in
	 * the inner client.
	 */
	Context _dctx = null;
	/**
	 * Stays null when the intent has no extras or no "url" key, and onCreate passes it to loadUrl
	 * either way.
	 */
	String strTargetUrl;
	WebView wbView;
	private View processBar ;
	ImageView imgLogo ;
	TextView txtRefresh ;
	TextView txtNext ;
	TextView txtPrev ;
	TextView txtClose ; 
	/**
	 * Non-null exactly while the chrome client is showing a full-screen custom view, between
	 * onShowCustomView and onHideCustomView.
	 */
	private View vwCustomView;
	/**
	 * Sibling of wbView in the root layout; it stays GONE until a custom view is shown, and then
	 * the two swap visibility.
	 */
	private FrameLayout flWebViewLayout;
	private FrameLayout flWebViewBrowserFrameLayout;
	private FrameLayout flWebViewCustomViewContainer;
	/**
	 * Saved when a custom view is shown and invoked in onHideCustomView to tell the WebView the
	 * view was dismissed.
	 */
	private WebChromeClient.CustomViewCallback cbCustomViewCallback;
	private FrameLayout flWebViewContentView;
	private ADWebChromeClient adWebChromeClient= null ;

	boolean loadingFinished = true;
	/**
	 * Example: override(A) sets loadingFinished false; a server redirect then gives override(B),
	 * which sees loadingFinished false and sets redirect. finished(A) sees redirect, so it only
	 * clears it. finished(B) then finds redirect false and resets the toolbar.
	 */
	boolean redirect = false;

	/**
	 * Overwritten in onStart and onResume with the requested orientation in effect just before
	 * each switch to sensor orientation.
	 */
	int intPreviousOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;

	/**
	 * Shared layout params that make a child fill its parent; the LinearLayout variant is needed
	 * for children of llContentLayout.
	 */
	private static final FrameLayout.LayoutParams COVER_SCREEN_PARAMS = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
    private static final LinearLayout.LayoutParams COVER_SCREEN_PARAMS_LL = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, or the platform throws.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// Lets the window extend past the screen decorations, together with the full-screen flag
		// above.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
				WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
		_dctx = this;

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			strTargetUrl = extras.getString("url");
		}
		
		LinearLayout llRoot = new LinearLayout(_dctx);
		llRoot.setOrientation(LinearLayout.VERTICAL);
		setContentView(llRoot,
				new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
						ViewGroup.LayoutParams.FILL_PARENT));
		
		wbView = new WebView(_dctx);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(android.view.WindowManager.LayoutParams.MATCH_PARENT, android.view.WindowManager.LayoutParams.MATCH_PARENT);
		// The WebView and flWebViewLayout both carry weight 1, so whichever is visible takes all
		// height the fixed toolbar leaves; the GONE one takes none.
		lp.weight = 1.0f;
		llRoot.addView(wbView, lp);
		
		flWebViewLayout = new FrameLayout(_dctx);
		flWebViewBrowserFrameLayout = new FrameLayout(_dctx);
        flWebViewCustomViewContainer = new FrameLayout(_dctx);
        // Hidden until a video needs it; the black background fills the area around the video.
        flWebViewCustomViewContainer.setVisibility(View.GONE);
        flWebViewCustomViewContainer.setBackgroundColor(Color.BLACK);
        flWebViewBrowserFrameLayout.addView(flWebViewCustomViewContainer, COVER_SCREEN_PARAMS);
        
        // Initialize the FrameLayout which will contain the Browser itself
        LinearLayout llContentLayout = new LinearLayout(_dctx);
        LinearLayout llErrorConsole = new LinearLayout(_dctx);
        llContentLayout.addView(llErrorConsole, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        flWebViewContentView = new FrameLayout(_dctx);
        llContentLayout.addView(flWebViewContentView, COVER_SCREEN_PARAMS_LL);
        flWebViewBrowserFrameLayout.addView(llContentLayout, COVER_SCREEN_PARAMS);        
        flWebViewLayout.addView(flWebViewBrowserFrameLayout, COVER_SCREEN_PARAMS);
        LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(android.view.WindowManager.LayoutParams.MATCH_PARENT, android.view.WindowManager.LayoutParams.MATCH_PARENT);
		lp1.weight = 1.0f;
        flWebViewLayout.setVisibility(View.GONE);
        llRoot.addView(flWebViewLayout , lp1);		
		//add toolbar
		int intBaseHeight = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 32, getResources().getDisplayMetrics());
		int intButtonSize = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30, getResources().getDisplayMetrics());
		RelativeLayout rlToolbar = new RelativeLayout(_dctx);
		rlToolbar.setBackgroundDrawable(loadImage("bar_bg.jpg"));
		llRoot.addView(rlToolbar,new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,intBaseHeight));
		
		
		
		//add logo at left
		imgLogo = new ImageView(_dctx);
		imgLogo.setImageDrawable(loadImage("logo_mtel_inactive.png"));
		imgLogo.setScaleType(ImageView.ScaleType.FIT_CENTER);
		RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(intButtonSize,intButtonSize);
		rlToolbar.addView(imgLogo,  lp2);
		LinearLayout llToolbar2  = new LinearLayout(_dctx);
		llToolbar2.setGravity(Gravity.CENTER);
		RelativeLayout.LayoutParams lp3 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
		// Centers the group of prev, next, spinner and refresh; the logo keeps the default
		// top-left position and close is pinned right.
		lp3.addRule(RelativeLayout.CENTER_IN_PARENT);		
		rlToolbar.addView(llToolbar2,lp3);
		//add previous <|
		txtPrev = new TextView(_dctx);
		txtPrev.setBackgroundDrawable(loadImage("btn_prev_disable.png")); 
		llToolbar2.addView(txtPrev,  new LinearLayout.LayoutParams(intButtonSize,intButtonSize));
		txtNext = new TextView(_dctx);
		txtNext.setBackgroundDrawable(loadImage("btn_next_disable.png")); 
		llToolbar2.addView(txtNext,  new LinearLayout.LayoutParams(intButtonSize,intButtonSize));
		// The spinner is shown whenever a navigation starts and hidden only when onPageFinished
		// sees the final page.
		processBar =  new ProgressBar(_dctx);
		llToolbar2.addView(processBar,  new LinearLayout.LayoutParams(intButtonSize,intButtonSize));
		txtRefresh = new TextView(_dctx);
		txtRefresh.setBackgroundDrawable(loadImage("btn_refresh_inactive.png")); 
		llToolbar2.addView(txtRefresh,  new LinearLayout.LayoutParams(intButtonSize,intButtonSize));
		
		txtClose = new TextView(_dctx);
		txtClose.setBackgroundDrawable(loadImage("btn_close_inactive.png")); 
		RelativeLayout.LayoutParams lp4 = new RelativeLayout.LayoutParams(intButtonSize,intButtonSize);
		lp4.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		rlToolbar.addView(txtClose, lp4);

		wbView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
		wbView.getSettings().setJavaScriptEnabled(true);
		// Scripts run, but cannot open new windows without a user gesture.
		wbView.getSettings().setJavaScriptCanOpenWindowsAutomatically(false);
		wbView.getSettings().setSupportZoom(true);
		wbView.getSettings().setBuiltInZoomControls(true);
		wbView.getSettings().setUseWideViewPort(true); 
		WebViewEnablePlugin.enablePlugin(wbView);
		wbView.getSettings().setLayoutAlgorithm(
				WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
		wbView.getSettings().setLoadWithOverviewMode(true);
		wbView.getSettings().setGeolocationEnabled(true);
		wbView.getSettings().setDomStorageEnabled(true);
		
		adWebChromeClient = new ADWebChromeClient(wbView);
		wbView.setWebChromeClient(adWebChromeClient);
		
		wbView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (url.startsWith("mailto:")) {
					// Everything after the scheme becomes the single recipient of an ACTION_SEND
					// with an empty subject.
					String strEmail = url.replaceAll("mailto:", "");
					Intent intent = new Intent(Intent.ACTION_SEND);
					intent.putExtra(Intent.EXTRA_SUBJECT, "");
					String[] strRecipients = { strEmail };
					intent.putExtra(Intent.EXTRA_EMAIL, strRecipients);
					intent.setType("text/html");
					startActivity(intent);					
				} else if (url.startsWith("tel:")) {
					Uri uriTel = Uri.parse(url);
					// ACTION_DIAL opens the dialer with the number filled in but does not place
					// the call.
					Intent toCall = new Intent(Intent.ACTION_DIAL);
					toCall.setData(uriTel);
					startActivity(toCall);
				} else if (url.toLowerCase().startsWith("http://m.youtube.com/")
						|| url.toLowerCase().startsWith("http://www.youtube.com/watch")) {
					Uri weburi = Uri.parse(url);
					Intent it = new Intent(
							 Intent.ACTION_VIEW, weburi);		
					startActivity(it);


				} else {
					// A new link arriving before the previous load finished is treated as a
					// redirect hop.
					if (!loadingFinished) {
						redirect = true;
					}
					loadingFinished = false;
					processBar.setVisibility(View.VISIBLE);
					view.loadUrl(url);
				}
				return true;
			}

			public void onPageStarted(WebView view, String url) {
				loadingFinished = false;
				processBar.setVisibility(View.VISIBLE);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				// Once redirect is set, this call and the next intercepted one do not count as
				// finished.
				if (!redirect) {
					loadingFinished = true;
				}

				// Icons and spinner are reset only for the final page; each earlier hop just
				// clears redirect for the next round.
				if (loadingFinished && !redirect) {
					imgLogo.setImageDrawable(loadImage("logo_mtel_inactive.png"));
					processBar.setVisibility(View.INVISIBLE);
					txtRefresh.setBackgroundDrawable(loadImage("btn_refresh_inactive.png")); 
					txtNext.setBackgroundDrawable(loadImage("btn_next_inactive.png")); 
					txtPrev.setBackgroundDrawable(loadImage("btn_prev_inactive.png")); 
					// Prev and next show the disabled image when history offers no step that way,
					// otherwise the inactive one.
					if (!wbView.canGoBack()) {
						txtPrev.setBackgroundDrawable(loadImage("btn_prev_disable.png")); 
					} else {
						txtPrev.setBackgroundDrawable(loadImage("btn_prev_inactive.png")); 
					}
					if (!wbView.canGoForward()) {
						txtNext.setBackgroundDrawable(loadImage("btn_next_disable.png")); 
					} else {
						txtNext.setBackgroundDrawable(loadImage("btn_next_inactive.png")); 
					}
				} else {
					redirect = false;
				}
			}
		});
		wbView.loadUrl(strTargetUrl);
		imgLogo.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The logo reloads a fixed home page inside the WebView.
				wbView.loadUrl("http://www.adportal.example/");
			}
		});
		txtClose.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		txtPrev.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Pressing prev during video first closes the video instead of navigating.
				if (inCustomView()) {
					hideCustomView();
				} else
					if (wbView.canGoBack()) {
						processBar.setVisibility(View.VISIBLE);
						// The active image marks the press until onPageFinished puts back the
						// inactive or disabled one.
						txtPrev.setBackgroundDrawable(loadImage("btn_prev_active.png")); 
						wbView.goBack();
					}
			}
		});
		txtNext.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (wbView.canGoForward()) {
					processBar.setVisibility(View.VISIBLE);
					txtNext.setBackgroundDrawable(loadImage("btn_next_active.png")); 
					wbView.goForward();
				}
			}
		});
		txtRefresh.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				txtRefresh.setBackgroundDrawable(loadImage("btn_refresh_active.png")); 
				processBar.setVisibility(View.VISIBLE);
				wbView.reload();
			}
		});
	}

	@Override
	public void onStart() {
		super.onStart();
		intPreviousOrientation = getRequestedOrientation();
		// Sensor orientation lets the screen follow the device while this activity is visible;
		// onResume repeats this after each pause.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
	}

	@Override
	public void onResume() {
		super.onResume();
		// resumeTimers and pauseTimers act on JavaScript and layout timers for every WebView in
		// the process, not only this one.
		wbView.resumeTimers();
		WebViewLifecycle.wrap(wbView).onResume();
		intPreviousOrientation = getRequestedOrientation();
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
	}

	@Override
	public void onPause() {
		super.onPause();
		wbView.pauseTimers();
		// Closes any full-screen video before the WebView pauses, so none stays attached while the
		// activity is in the background.
		if (inCustomView()) {
			hideCustomView();
		}
		WebViewLifecycle.wrap(wbView).onPause();
	}

	@Override
	public void onStop() {
		super.onStop();
		WebViewLifecycle.wrap(wbView).onStop();
	}

	// the page is emptied when the screen goes, not on each stop: the user comes back to it
	@Override
	public void onDestroy() {
		super.onDestroy();
		wbView.loadData("", "text/html", "utf-8");
	}

	// to load image asset as Drawable
	private Drawable loadImage(String strName) {
		// Reads from Java classpath resources under a fixed package path, not from Android res or
		// assets.
		return Drawable.createFromStream(this.getClass()
				.getResourceAsStream("/com/evnevo/AndroidApp/AD/Dialog/" + strName), null);
	}
	// to load image asset as Bitmap
	private Bitmap loadBitmap(String strName) {
		BitmapFactory.Options o2 = new BitmapFactory.Options();
		// Marks the decoded pixel memory as purgeable so the system may reclaim it under memory
		// pressure.
		o2.inPurgeable = true;
		return BitmapFactory.decodeStream(this.getClass().getResourceAsStream("/com/evnevo/AndroidApp/AD/Dialog/" + strName),null,o2);
	}
	// to handle back button
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((KeyEvent.KEYCODE_BACK == keyCode)) {
			// Back first closes a video, then steps back in history; with neither, it falls
			// through to default handling.
			if (!inCustomView() && wbView.canGoBack()) {
				wbView.goBack();
				return true;
			} else if (inCustomView()) {
				hideCustomView();
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	// to check if video is playing now
	public boolean inCustomView() {
		return (vwCustomView != null);
	}

	// to hide video control view
	public void hideCustomView() {
		// Does nothing when no video is shown, because onHideCustomView returns early when
		// vwCustomView is null.
		adWebChromeClient.onHideCustomView();
	}
	//private and inner class for HTML5 plugin support
	private  class ADWebChromeClient extends WebChromeClient {
		private View mVideoProgressView;
		private Bitmap mDefaultVideoPoster;
		private WebView wbView;
		public ADWebChromeClient(WebView wv) {
			wbView = wv;
		}

		@Override
		public void onShowCustomView(View view, CustomViewCallback callback) {
			// The swap happens before the duplicate check, so a second request while a video is
			// showing leaves the video frame visible and only dismisses the new view.
			wbView.setVisibility(View.GONE);
			flWebViewLayout.setVisibility(View.VISIBLE);
			// if a view already exists then immediately terminate the new one
			if (vwCustomView != null) {
				callback.onCustomViewHidden();
				return;
			}

			// Storing the view and callback makes inCustomView true until onHideCustomView clears
			// them.
			flWebViewCustomViewContainer.addView(view);
			vwCustomView = view;
			cbCustomViewCallback = callback;
			flWebViewCustomViewContainer.setVisibility(View.VISIBLE);
			txtPrev.setBackgroundDrawable(loadImage("btn_prev_inactive.png")); 
		}

		@Override
		public void onHideCustomView() {
			if (vwCustomView == null) {
				return;
			}

			vwCustomView.setVisibility(View.GONE);
			flWebViewCustomViewContainer.removeView(vwCustomView);
			vwCustomView = null;
			flWebViewCustomViewContainer.setVisibility(View.GONE);
			// Called only after the view is detached and the field cleared, so the WebView is
			// notified of a finished hide.
			cbCustomViewCallback.onCustomViewHidden();

			if (!wbView.canGoBack()) {
				txtPrev.setBackgroundDrawable(loadImage("btn_prev_disable.png")); 
			} else {
				txtPrev.setBackgroundDrawable(loadImage("btn_prev_inactive.png")); 
			}
			// Restores the browser and hides the video frame, undoing the swap made in
			// onShowCustomView.
			wbView.setVisibility(View.VISIBLE);
			flWebViewLayout.setVisibility(View.GONE);
		}

		@Override
		public Bitmap getDefaultVideoPoster() {
			// Decoded on first request and cached in the field for later calls.
			if (mDefaultVideoPoster == null) {
				mDefaultVideoPoster = loadBitmap("logo_mtel_inactive.png");
			}
			return mDefaultVideoPoster;
		}

		@Override
		public View getVideoLoadingProgressView() {

			// Built once on first request and reused; the layout params center it when placed in a
			// RelativeLayout.
			if (mVideoProgressView == null) {
				mVideoProgressView = new LinearLayout(_dctx);
				((LinearLayout) mVideoProgressView)
						.setOrientation(LinearLayout.VERTICAL);
				RelativeLayout.LayoutParams rtLayoutParam = new RelativeLayout.LayoutParams(
						RelativeLayout.LayoutParams.WRAP_CONTENT,
						RelativeLayout.LayoutParams.WRAP_CONTENT);
				rtLayoutParam.addRule(RelativeLayout.CENTER_IN_PARENT);
				LinearLayout.LayoutParams llLayoutParam = new LinearLayout.LayoutParams(
						RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
				llLayoutParam.gravity = Gravity.CENTER;

				ProgressBar pbLoading = new ProgressBar(_dctx);
				((LinearLayout) mVideoProgressView).addView(
						pbLoading,
						llLayoutParam);
				TextView txtLoading = new TextView(_dctx);
				txtLoading.setText("Loading video...");
				txtLoading.setTextColor(Color.WHITE);
				((LinearLayout) mVideoProgressView).addView(
						txtLoading,
						llLayoutParam);

				mVideoProgressView.setLayoutParams(rtLayoutParam);
			}
			return mVideoProgressView;
		}
		@Override
		public void onReceivedTitle(WebView view, String title) {
	        ((Activity) _dctx).setTitle(title);
	    }
		@Override
	    public void onProgressChanged(WebView view, int newProgress) {
	    	((Activity) _dctx).getWindow().setFeatureInt(
		            Window.FEATURE_PROGRESS, newProgress*100);
	    }
		@Override
	    public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
	        // Each dialog path (allow, deny or cancel) invokes the callback once; the final false
	        // means the choice is not remembered for the origin.
	        new AlertDialog.Builder(_dctx)
	                .setMessage(origin + " would like to use your current location.")
	                .setPositiveButton("Allow", new DialogInterface.OnClickListener() {
	                    @Override
	                    public void onClick(DialogInterface dialog, int which) {
	                        callback.invoke(origin, true, false);
	                    }
	                })
	                .setNegativeButton("Don't allow", new DialogInterface.OnClickListener() {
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
	    }

	}

}
