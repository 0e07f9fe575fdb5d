/*
 * Shows the web page named by the launching intent in a full-screen WebView, with a toolbar below
 * it holding a logo, back, forward, a spinner, refresh and close. onCreate builds the whole view
 * tree in code and loads the page. Its WebViewClient hands mailto:, tel: and two video-link
 * prefixes to other apps and loads every other link in place. The loadingFinished and redirect
 * flags, shared between shouldOverrideUrlLoading and onPageFinished, reset the toolbar images only
 * when the last load of a redirect chain ends. ADWebChromeClient swaps the WebView for a black
 * full-screen container while a page shows a custom view, and vwCustomView marks that state for
 * the back key, the back button and onPause.
 */
package com.evnevo.location;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.GeolocationPermissions;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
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

import com.evnevo.location.utils.SerializableObjectUtil;

public class NotificationActivity extends Activity
{
	/**
	 * Set to this in onCreate; the views and the chrome client's loading view are built with it.
	 */
	Context context = null;
	WebView wbView;
	TextView txtNext;
	TextView txtPrev;
	TextView txtRefresh;
	TextView txtClose;
	private ADWebChromeClient adWebChromeClient = null;
	/**
	 * True while no load is pending. Following a link before the previous load finished sets
	 * redirect. Example: A is loading, the WebView is sent on to B. When A finishes, redirect
	 * keeps loadingFinished false and is cleared. When B finishes, the toolbar is reset.
	 */
	boolean loadingFinished = true;
	boolean redirect = false;
    ImageView imgLogo;
    /**
     * Read from the "url" extra and loaded once, at the end of onCreate; the logo can later load a
     * fixed home page instead.
     */
    String strTargetUrl;

	/**
	 * flWebViewLayout sits beside wbView in the root and wraps the custom-view container. Only one
	 * of wbView and flWebViewLayout is visible at a time, and onShowCustomView and
	 * onHideCustomView swap them.
	 */
	private FrameLayout flWebViewLayout;
    private FrameLayout flWebViewBrowserFrameLayout;
    private FrameLayout flWebViewCustomViewContainer;
    private FrameLayout flWebViewContentView;
    private View vwCustomView;
    /**
     * Kept from onShowCustomView and called back when the view is removed, as the WebChromeClient
     * contract asks.
     */
    private WebChromeClient.CustomViewCallback cbCustomViewCallback;
    private View processBar;
    
    int intPreviousOrientation = Configuration.ORIENTATION_PORTRAIT;

    /**
     * Shared by every child added with them; each fills its parent in both directions.
     */
    private static final FrameLayout.LayoutParams COVER_SCREEN_PARAMS = new FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
    private static final LinearLayout.LayoutParams COVER_SCREEN_PARAMS_LL = new LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);	
    
    /**
     * From the EXTRA_CLOSE_TO_TARGET extra, false by default. When true, closing starts the target
     * intent before finish().
     */
    boolean bnToTargetIntent = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);

		// Window features must be requested before setContentView below, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags( WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().setFlags( WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
		
		context = this;

        // Without extras, strTargetUrl stays null and closing only calls finish().
        Bundle extra = getIntent().getExtras();
        if (extra != null)
        {
            strTargetUrl = extra.getString("url");

            if (TextUtils.isEmpty(strTargetUrl))
            {
            	strTargetUrl = extra.getString("url");
            }
            
            bnToTargetIntent = extra.getBoolean(
            		"EXTRA_CLOSE_TO_TARGET", false);
        }

		// Children go in this order: the web view, the custom-view frame, then the toolbar. Both
		// frames have weight 1, but the second starts GONE, so the web view takes all the height
		// above the toolbar.
		LinearLayout llRoot = new LinearLayout(context);
		llRoot.setOrientation(LinearLayout.VERTICAL);
		setContentView(
				llRoot, 
				new LinearLayout.LayoutParams(
						LayoutParams.FILL_PARENT, 
				        LayoutParams.FILL_PARENT));
		
        wbView = new WebView(context);
        LinearLayout.LayoutParams lpVertical = new LinearLayout.LayoutParams(
        		LayoutParams.FILL_PARENT,
                LayoutParams.FILL_PARENT);
        lpVertical.weight = 1;
        llRoot.addView(wbView, lpVertical);
        
		flWebViewLayout = new FrameLayout(context);
		flWebViewBrowserFrameLayout = new FrameLayout(context);
		flWebViewCustomViewContainer = new FrameLayout(context);
		flWebViewCustomViewContainer.setVisibility(View.GONE);
        flWebViewCustomViewContainer.setBackgroundColor(Color.BLACK);
        flWebViewBrowserFrameLayout.addView(flWebViewCustomViewContainer, COVER_SCREEN_PARAMS);
        
        LinearLayout llContentLayout = new LinearLayout(context);
        LinearLayout llErrorConsole = new LinearLayout(context);
        llContentLayout.addView(llErrorConsole, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        flWebViewContentView = new FrameLayout(context);
        llContentLayout.addView(flWebViewContentView, COVER_SCREEN_PARAMS_LL);
        flWebViewBrowserFrameLayout.addView(llContentLayout, COVER_SCREEN_PARAMS);
		flWebViewLayout.addView(flWebViewBrowserFrameLayout, COVER_SCREEN_PARAMS);

		LinearLayout.LayoutParams lpVertical2 = new LinearLayout.LayoutParams(
        		LayoutParams.FILL_PARENT,
                LayoutParams.FILL_PARENT);
		lpVertical2.weight = 1;

		flWebViewLayout.setVisibility(View.GONE);
		llRoot.addView(flWebViewLayout, lpVertical2);

		// Converts dip to pixels and truncates. At density 1.5, 32dip gives 48px for the bar and
		// 30dip gives 45px for each button.
		int intBaseHeight = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 
				32, 
				getResources().getDisplayMetrics());
		
		int intButtonSize = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 
				30, 
				getResources().getDisplayMetrics());
		
		// The logo keeps RelativeLayout's default top-left spot. The button row is centred, and
		// close is aligned to the right edge.
		RelativeLayout rlToolbar = new RelativeLayout(context);
		rlToolbar.setBackgroundDrawable(loadImage("bar_bg.jpg"));
		
		llRoot.addView(
        		rlToolbar, 
        		new LinearLayout.LayoutParams(
        				LayoutParams.FILL_PARENT,
        				intBaseHeight));
		
        imgLogo = new ImageView(context);
        imgLogo.setImageDrawable(loadImage("logo_mtel_inactive.png"));
        imgLogo.setScaleType(ImageView.ScaleType.FIT_CENTER);
        RelativeLayout.LayoutParams rlLayoutParams = new RelativeLayout.LayoutParams(
        		intButtonSize, 
        		intButtonSize);
        rlToolbar.addView(
        		imgLogo,
        		rlLayoutParams);
        
        LinearLayout llToolbar2 = new LinearLayout(context);
        llToolbar2.setGravity(Gravity.CENTER);
        RelativeLayout.LayoutParams rtLayoutParams = new RelativeLayout.LayoutParams(
        		LinearLayout.LayoutParams.WRAP_CONTENT, 
        		LinearLayout.LayoutParams.WRAP_CONTENT);
        rtLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        rlToolbar.addView(
        		llToolbar2, 
        		rtLayoutParams);
        
        txtPrev = new TextView(context);
        txtPrev.setBackgroundDrawable(loadImage("btn_prev_disable.png"));
        llToolbar2.addView(
        		txtPrev, 
        		new LinearLayout.LayoutParams(
        				intButtonSize, 
        				intButtonSize));
        
        txtNext = new TextView(context);
        txtNext.setBackgroundDrawable(loadImage("btn_next_disable.png"));
        llToolbar2.addView(
        		txtNext,
        		new LinearLayout.LayoutParams(
        				intButtonSize, 
        				intButtonSize));
        
        // An indeterminate spinner. It is shown for each load and made INVISIBLE rather than GONE,
        // so the centred row keeps its width.
        processBar = new ProgressBar(context);
        llToolbar2.addView(
        		processBar,
        		new LinearLayout.LayoutParams(
        				intButtonSize, 
        				intButtonSize));
        
        txtRefresh = new TextView(context);
        txtRefresh.setBackgroundDrawable(loadImage("btn_refresh_inactive.png"));
        llToolbar2.addView(
        		txtRefresh,
        		new LinearLayout.LayoutParams(
        				intButtonSize, 
        				intButtonSize));

        txtClose = new TextView(context);
        txtClose.setBackgroundDrawable(loadImage("btn_close_inactive.png"));
        RelativeLayout.LayoutParams rlLayoutParams2 = new RelativeLayout.LayoutParams(
        		intButtonSize, 
        		intButtonSize);
        rlLayoutParams2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        rlToolbar.addView(
        		txtClose,
        		rlLayoutParams2);

        wbView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        // JavaScript runs but cannot open windows by itself. A wide viewport with overview mode
        // fits the page to the screen width. Geolocation requests reach
        // onGeolocationPermissionsShowPrompt.
        wbView.getSettings().setJavaScriptEnabled(true);
        wbView.getSettings().setJavaScriptCanOpenWindowsAutomatically(false);
        wbView.getSettings().setSupportZoom(true);
        wbView.getSettings().setBuiltInZoomControls(true);
        wbView.getSettings().setUseWideViewPort(true);
        WebViewEnablePlugin.enablePlugin(wbView);
        
        wbView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        wbView.getSettings().setLoadWithOverviewMode(true);
        wbView.getSettings().setGeolocationEnabled(true);
        wbView.getSettings().setDomStorageEnabled(true);
        adWebChromeClient = new ADWebChromeClient(wbView);
        wbView.setWebChromeClient(adWebChromeClient);
        wbView.setWebViewClient(new WebViewClient()
        {
        					
	        // Returns true in every branch, so the WebView never navigates on its own. Each link
	        // is either handed to another app or loaded here through loadUrl.
	        @Override
	        public boolean shouldOverrideUrlLoading(WebView view, String url)
	        {
	        	if(url.startsWith("mailto:")) 
	        	{
	        		String strEmail = url.replaceAll("mailto:","");
	
	    			Intent intent = new Intent(android.content.Intent.ACTION_SEND);
	
	    			intent.putExtra(android.content.Intent.EXTRA_SUBJECT, "");
	    			String [] recipients = {strEmail};
	    			intent.putExtra(android.content.Intent.EXTRA_EMAIL, recipients);
	    			intent.setType("text/html");
	    			startActivity(intent);
	        	}
	        	else if (url.startsWith("tel:")) 
	        	{
		        	// ACTION_DIAL opens the dialler with the number filled in; it does not place
		        	// the call.
		        	Uri uri = Uri.parse(url);
		        	Intent it = new Intent(Intent.ACTION_DIAL, uri);
		        	startActivity(it);
	        	}
	        	else if (url.toLowerCase().startsWith("http://m.youtube.com/")||
	        			 url.toLowerCase().startsWith("http://www.youtube.com/watch"))
	        	{
		        	Uri uri = Uri.parse(url);
		        	Intent it = new Intent(Intent.ACTION_VIEW, uri);
		        	startActivity(it);
	        	}
	        	else
	        	{
		        	// A new load starting before the last one finished is counted as a redirect,
		        	// which onPageFinished then skips once.
		        	if (!loadingFinished) 
		        	{
		        		redirect = true;
		        	}
		        	
	        		loadingFinished = false;
	        		processBar.setVisibility(View.VISIBLE);
		        	view.loadUrl(url);
	        	}
		        return true;			        	
	        }
		
	        // Marks a load as running and shows the spinner as soon as a page starts.
	        public void onPageStarted(WebView view, String url)
	        {
	            loadingFinished = false;
	            processBar.setVisibility(View.VISIBLE);
	        }
	
	        @Override
	        public void onPageFinished(WebView view, String url)
	        {
	            // A finish with redirect set belongs to a page that was replaced, so
	            // loadingFinished stays false and the else branch clears the flag.
	            if(!redirect)
	            {
	                loadingFinished = true;
	            }
	
	            if(loadingFinished && !redirect)
	            {
                	// Resets the images shown as "active" by the button handlers. Back and forward
                	// are then shown disabled or inactive according to the history.
                	imgLogo.setImageDrawable(loadImage("logo_mtel_inactive.png"));
	                processBar.setVisibility(View.INVISIBLE);
	                txtRefresh.setBackgroundDrawable(loadImage("btn_refresh_inactive.png"));
	                txtNext.setBackgroundDrawable(loadImage("btn_next_inactive.png"));
	                txtPrev.setBackgroundDrawable(loadImage("btn_prev_inactive.png"));
	            	
	                if (!wbView.canGoBack())
	                {
		                txtPrev.setBackgroundDrawable(loadImage("btn_prev_disable.png"));
	                }
	                else
	                {
	                	txtPrev.setBackgroundDrawable(loadImage("btn_prev_inactive.png"));
	                }
	                
	                if (!wbView.canGoForward())
	                {
	                	txtNext.setBackgroundDrawable(loadImage("btn_next_disable.png"));
	                }
	                else
	                {
	                	txtNext.setBackgroundDrawable(loadImage("btn_next_inactive.png"));
	                }
	                
	            }
	            else
	            {
	                // Clearing here lets the next finish, the page the chain ends on, reset the
	                // toolbar.
	                redirect = false;
	            }
	        }
        });
        wbView.loadUrl(strTargetUrl);
        
        imgLogo.setOnClickListener(new View.OnClickListener() 
        {
            @Override
            public void onClick(View view) 
            {
            	// Loads a fixed home page in place, through the same client as any other link.
            	wbView.loadUrl("http://www.vendor-home.example/");
            }
        });

        txtClose.setOnClickListener(new View.OnClickListener() 
        {
            @Override
            public void onClick(View view) 
            {
            	if (bnToTargetIntent)
            	{
                    // The running LocationManager's interface is tried first, then the one
                    // SerializableObjectUtil returns. If both are null, the activity only
                    // finishes.
                    TargetIntentInterface targetIntentInterface = null;
                    LocationManager locationManager = LocationManager.getRunningInstance();
                    if (locationManager!=null)
                    {
                    	targetIntentInterface = locationManager.getTargetIntentInterface();
                    }

                    if (targetIntentInterface == null)
                    {
                        targetIntentInterface = SerializableObjectUtil
                                .getInstance(NotificationActivity.this).getTargetIntentInterface();
                    }
                    
        			if (targetIntentInterface != null)
        			{
        				// The intent is built with three null arguments and started before
        				// finish(), so the target comes up as this screen closes.
        				Intent resultIntent = targetIntentInterface.getTargetIntent(
        						NotificationActivity.this,
        						null,
        						null, 
        						null);
        				startActivity(resultIntent);
        			}
            	}
            	finish();
            }
        });

        txtPrev.setOnClickListener(new View.OnClickListener() 
        {
            @Override
            public void onClick(View view) 
            {
            	// While a custom view shows, back leaves it instead of going back in history. The
            	// "active" image set below lasts until onPageFinished resets it.
            	if (inCustomView())
            	{
            		hideCustomView();
            	}
            	else if (wbView.canGoBack()) 
                {
                	processBar.setVisibility(View.VISIBLE);
                	txtPrev.setBackgroundDrawable(loadImage("btn_prev_active.png"));
                	
                	wbView.goBack();
                }
            }
        });
        
        txtNext.setOnClickListener(new View.OnClickListener() 
        {
            @Override
            public void onClick(View view) 
            {
            	// Unlike back, this does not check for a custom view; goForward only runs when
            	// history allows.
            	if (wbView.canGoForward()) 
                {
                	processBar.setVisibility(View.VISIBLE);
                	txtNext.setBackgroundDrawable(loadImage("btn_next_active.png"));
                	
                	wbView.goForward();
                }
            }
        });

        txtRefresh.setOnClickListener(new View.OnClickListener() 
        {
            @Override
            public void onClick(View view) 
            {
            	// The image stays "active" and the spinner shows until onPageFinished resets both.
            	txtRefresh.setBackgroundDrawable(loadImage("btn_refresh_active.png"));
            	processBar.setVisibility(View.VISIBLE);
            	wbView.reload();
            }
        });
        
	}

    @Override
    public void onStart() 
    {
        super.onStart();
        
    	// Lets the page rotate with the device while this screen is visible. onResume repeats the
    	// call.
    	intPreviousOrientation = getRequestedOrientation();
    	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
    }

    @Override
    public void onResume() 
    {
        super.onResume();

        // resumeTimers and pauseTimers act on JavaScript timers for every WebView in the process,
        // not only this one.
        wbView.resumeTimers();
        
        WebViewLifecycle.wrap(wbView).onResume();
        
    	intPreviousOrientation = getRequestedOrientation();
    	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
    }
    
    @Override
    public void onPause() 
    {
        super.onPause();
        
        wbView.pauseTimers();
        
        // Leaves full-screen video on pause, so that on return the web view is shown again.
        if (inCustomView()) 
        {
    		hideCustomView();
        }

        WebViewLifecycle.wrap(wbView).onPause();
    }

    @Override
    public void onStop() 
    {
        super.onStop();

        WebViewLifecycle.wrap(wbView).onStop();
    }

    // the page is emptied when the screen goes, not on each stop: the user comes back to it
    @Override
    public void onDestroy() 
    {
        super.onDestroy();

        wbView.loadData("", "text/html", "utf-8");
    }

	/**
	 * Images are read from Java resources beside the classes, not from Android res folders. Each
	 * call opens and decodes the file again; nothing is cached here.
	 */
	private Drawable loadImage(String strName) 
	{
        return Drawable.createFromStream(
        		getClass().getResourceAsStream("/com/evnevo/location/notification/dialog/"+strName),
        		null);
	}

	/**
	 * inPurgeable lets the system reclaim the decoded pixels. The only caller,
	 * getDefaultVideoPoster, keeps the result.
	 */
	private Bitmap loadBitmap(String strName) 
	{
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPurgeable = true;

	    return BitmapFactory.decodeStream(
	    		getClass().getResourceAsStream("/com/evnevo/location/notification/dialog/"+strName), 
	    		null, 
	    		options);
	}

	/**
	 * The back key is consumed in every branch, and other keys go to the superclass. The three
	 * branches cover every case. With history and no custom view, it goes back. With a custom
	 * view, it hides it. Otherwise it closes the screen just as the close button does.
	 */
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		boolean bnHandled = true;
		
		if ( (keyCode == KeyEvent.KEYCODE_BACK) )
		{
	    	if (!inCustomView() && wbView.canGoBack()) 
	        {
	        	wbView.goBack();
	        }
	    	else if (inCustomView()) 
	    	{
	    		hideCustomView();
	        }
	    	else if (!wbView.canGoBack()) 
            {
            	if (bnToTargetIntent)
            	{
                    TargetIntentInterface targetIntentInterface = null;
                    LocationManager locationManager = LocationManager.getRunningInstance();
                    if (locationManager!=null)
                    {
                    	targetIntentInterface = locationManager.getTargetIntentInterface();
                    }

                    if (targetIntentInterface == null)
                    {
                        targetIntentInterface = SerializableObjectUtil
                                .getInstance(NotificationActivity.this).getTargetIntentInterface();
                    }
                    
        			if (targetIntentInterface != null)
        			{
        				Intent resultIntent = targetIntentInterface.getTargetIntent(
        						NotificationActivity.this,
        						null,
        						null, 
        						null);
        				startActivity(resultIntent);
        			}
            	}
            	finish();
            }			
		}
		else
		{
			bnHandled = super.onKeyDown(keyCode, event);
		}

		return bnHandled;
	}    
	
    /**
     * vwCustomView is non-null only between onShowCustomView and onHideCustomView.
     */
    public boolean inCustomView() 
    {
        return (vwCustomView != null);
    }

	/**
	 * Goes through the chrome client, so the back key, the back button and onPause share one path.
	 */
	public void hideCustomView() 
	{
		adWebChromeClient.onHideCustomView();
	}
	
	/**
	 * Keeps its own reference to the WebView passed in, and shares the custom-view fields and
	 * toolbar views with the activity.
	 */
	private class ADWebChromeClient extends WebChromeClient 
	{	
		private WebView wbView;
	    private View mVideoProgressView;
	    private Bitmap mDefaultVideoPoster;
	    
		public ADWebChromeClient(WebView wv)
		{
			this.wbView = wv;
		}
		
		@Override
	    public void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback) 
		{
    		// The swap happens before the duplicate check. When a second view arrives while one
    		// shows, its callback is told it is hidden at once and the first view stays.
    		wbView.setVisibility(View.GONE);
    		flWebViewLayout.setVisibility(View.VISIBLE);
    		
            if (vwCustomView != null) 
            {
        		callback.onCustomViewHidden();
                return;
            }

            flWebViewCustomViewContainer.addView(view);
            vwCustomView = view;
            cbCustomViewCallback = callback;
            flWebViewCustomViewContainer.setVisibility(View.VISIBLE);

    		// Back now leaves the custom view, so the button is shown as usable whatever the
    		// history.
    		txtPrev.setBackgroundDrawable(loadImage("btn_prev_inactive.png"));
	    }

		@Override
	    public void onHideCustomView() 
		{
	        // Does nothing when no custom view shows, so onPause and the back handlers can call it
	        // without checking first.
	        if (vwCustomView == null) 
	        {
	            return;
	        }

	        vwCustomView.setVisibility(View.GONE);
	        flWebViewCustomViewContainer.removeView(vwCustomView);
	        vwCustomView = null;
	        flWebViewCustomViewContainer.setVisibility(View.GONE);

	        // Called only after the view is detached and the field cleared. The same callback
	        // saved in onShowCustomView is used.
	        cbCustomViewCallback.onCustomViewHidden();

        	// Back is shown as usable again only if the page history allows it.
        	if (!wbView.canGoBack())
            {
                txtPrev.setBackgroundDrawable(loadImage("btn_prev_disable.png"));
            }
            else
            {
            	txtPrev.setBackgroundDrawable(loadImage("btn_prev_inactive.png"));
            }

	        wbView.setVisibility(View.VISIBLE);
    		flWebViewLayout.setVisibility(View.GONE);
	    }

        /**
         * Decoded on first use and kept in the field for later videos.
         */
        @Override
        public Bitmap getDefaultVideoPoster() 
        {
            if (mDefaultVideoPoster == null) 
            {
            	mDefaultVideoPoster = loadBitmap("logo_mtel_inactive.png");
            }
            return mDefaultVideoPoster;
        }

        /**
         * Built once and reused: a spinner above white "Loading video..." text, with parameters
         * that centre it inside a RelativeLayout.
         */
        @Override
        public View getVideoLoadingProgressView() 
        {
            if (mVideoProgressView == null) 
            {
            	mVideoProgressView = new LinearLayout(context);
            	((LinearLayout)mVideoProgressView).setOrientation(LinearLayout.VERTICAL);
            	
            	RelativeLayout.LayoutParams rtLayoutParam = new RelativeLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            	rtLayoutParam.addRule(RelativeLayout.CENTER_IN_PARENT);

            	LinearLayout.LayoutParams llLayoutParam = new LinearLayout.LayoutParams(
            			LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
            	llLayoutParam.gravity = Gravity.CENTER;

            	ProgressBar pbLoading = new ProgressBar(context);
            	((LinearLayout)mVideoProgressView).addView(pbLoading, llLayoutParam);
            	
            	TextView txtLoading = new TextView(context);
            	
            	txtLoading.setText("Loading video...");
            	txtLoading.setTextColor(Color.WHITE);

            	((LinearLayout)mVideoProgressView).addView(txtLoading, llLayoutParam);
            	
            	mVideoProgressView.setLayoutParams(rtLayoutParam);
            }
            return mVideoProgressView;
        }

	    /**
	     * Stores the page title as the activity title.
	     */
	    @Override
	    public void onReceivedTitle(WebView view, String title) 
	    {
	        ((Activity) NotificationActivity.this).setTitle(title);
	    }
	
	    /**
	     * Window progress runs from 0 to 10000 and WebView progress from 0 to 100, hence the
	     * factor. For example, 45 becomes 4500.
	     */
	    @Override
	    public void onProgressChanged(WebView view, int newProgress) 
	    {
	    	((Activity) NotificationActivity.this).getWindow().setFeatureInt(Window.FEATURE_PROGRESS, newProgress * 100);
	    }

	    /**
	     * The dialog cannot be dismissed without a choice. OK grants the request and Cancel denies
	     * it. The final false means the answer is not kept, so the origin asks again next time.
	     */
	    @Override
	    public void onGeolocationPermissionsShowPrompt(String origin,
	            GeolocationPermissions.Callback callback) {
	        new AlertDialog.Builder(NotificationActivity.this)
	                .setMessage(origin + " wants to use your location.")
	                .setCancelable(false)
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
	                .show();
	    }

	    /**
	     * The JavaScript confirm, alert and prompt dialogs use the default WebChromeClient
	     * handling.
	     */
	    @Override
	    public boolean onJsConfirm(WebView view, String url, String message,    JsResult result) {
	        return super.onJsConfirm(view, url, message, result);
	    }

	    @Override
	    public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
	        return super.onJsAlert(view, url, message, result);
	    }

	    @Override
	    public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
	        return super.onJsPrompt(view, url, message, defaultValue, result);
	    }
	}
}
