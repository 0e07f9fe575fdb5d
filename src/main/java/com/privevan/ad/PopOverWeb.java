/*
 * Shows a full-screen web page for an ad, with a bottom bar of close, forward and back buttons and
 * a thin load-progress strip. The constructor builds the views first, then sets up the WebView and
 * loads the page, because the chrome client writes to the progress bar that setUpView creates.
 * When the page navigates to a link that begins with Constants.API_POV(), the link is not loaded
 * here. Instead its "dest" parameter is passed to a new AmazeAdPopOverActivity, together with the
 * campaign id of the ad that opened this view. onResume, onPause and destoryView pass lifecycle
 * events on to the WebView.
 */
package com.privevan.ad;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import java.util.ArrayList;

import org.apache.http.NameValuePair;

@SuppressLint("ViewConstructor")
class PopOverWeb extends BaseAmazeAdView {
	/**
	 * View ids that the RelativeLayout rules below use to place views next to each other. Each id
	 * must be unique among its siblings: the button and line ids inside barLayout, and ID_BAR
	 * inside this view.
	 */
	private static final int ID_CLOSE_BTN = 5;
	private static final int ID_FORWARD_BTN = 10;
	private static final int ID_BACK_BTN = 15;
	private static final int ID_LINE = 20;
	private static final int ID_BAR = 30;

	/**
	 * Page to open. It is loaded once, at the end of the constructor.
	 */
	private String mURL;
	/**
	 * Only campaignId is read from this, when building the info for a "dest" redirect.
	 */
	private BaseAmazeAdInfo mInfo;
	private RelativeLayout barLayout;
	private Button webCloseButton;
	private Button webForwardButton;
	private Button webBackButton;
	private ImageView webLineImageView;
	private ProgressBar webProgressBar;
	private BaseWebView webView;

	/**
	 * setUpView must run before loadWeb, since loadWeb uses webView and its chrome client updates
	 * webProgressBar.
	 */
	PopOverWeb(Context context, String url, BaseAmazeAdInfo info) {
		super(context);
		mURL = url;
		mInfo = info;
		setUpView();
		loadWeb();
	}
	
	/**
	 * Pass the host's pause and resume on to the WebView. The null check covers a call made before
	 * webView exists.
	 */
	@SuppressLint("NewApi")
    void onResume() {
		if (webView != null) {
			webView.onResume();
		}
	}
	
	@SuppressLint("NewApi")
    void onPause() {
		if (webView != null) {
			webView.onPause();
		}
	}

	/**
	 * Builds the views and the layout rules in one pass. Sizes are in dp, converted to pixels with
	 * the screen density, and each drawable is found by name in the host package.
	 */
	private void setUpView() {
		setBackgroundColor(Color.WHITE);

		Resources resources = getResources();

		// web view
		RelativeLayout.LayoutParams webviewParam = new RelativeLayout.LayoutParams(
		    RelativeLayout.LayoutParams.MATCH_PARENT,
		    RelativeLayout.LayoutParams.MATCH_PARENT);
		webView = new BaseWebView(getContext());

		// bar layout
		final int barBgId = resources.getIdentifier(
		    "amaze_curtain_web_control_bar_line_blank_v1_6", "drawable",
		    getContext().getPackageName());
		// The bar is 30 dp tall, the same height as each button and the line image inside it.
		final int barHeight = (int) TypedValue.applyDimension(
		    TypedValue.COMPLEX_UNIT_DIP, 30.0f, resources.getDisplayMetrics());
		RelativeLayout.LayoutParams barLayoutParam = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, barHeight);
		barLayout = new RelativeLayout(getContext());
		barLayout.setId(ID_BAR);
		barLayout.setBackgroundResource(barBgId);

		// line
		int lineId = 0;
		// A saved int "AMAZETRADEMARK" picks the image for the line. 1, which is also the value
		// when nothing is stored, gives the line drawable; any other value gives the blank one
		// that the bar background also uses.
		final SharedPreferences settings = getContext()
		        .getSharedPreferences(Constants.PACKAGE_NAME, 0);
		int trademark = settings.getInt("AMAZETRADEMARK", 1);
		if (1 == trademark) {
			lineId = resources.getIdentifier(
			    "amaze_curtain_web_control_bar_line_v1_6", "drawable",
			    getContext().getPackageName());
		} else {
			lineId = resources.getIdentifier(
				"amaze_curtain_web_control_bar_line_blank_v1_6", "drawable",
				getContext().getPackageName());
		}
		
		// The line, back, forward and close widths add up to 111 + 89 + 58 + 62 = 320 dp across
		// the right side of the bar.
		final int lineWidth = (int) TypedValue.applyDimension(
		    TypedValue.COMPLEX_UNIT_DIP, 111.0f, resources.getDisplayMetrics());
		final int lineHeight = (int) TypedValue.applyDimension(
		    TypedValue.COMPLEX_UNIT_DIP, 30.0f, resources.getDisplayMetrics());
		RelativeLayout.LayoutParams lineParam = new RelativeLayout.LayoutParams(
		    lineWidth, lineHeight);
		webLineImageView = new ImageView(getContext());
		webLineImageView.setId(ID_LINE);
		webLineImageView.setBackgroundResource(lineId);

		// back button
		final int backId = resources.getIdentifier(
			"amazewebbackbuttonselector_v1_6", "drawable",
			getContext().getPackageName());
		final int backWidth = (int) TypedValue.applyDimension(
		    TypedValue.COMPLEX_UNIT_DIP, 89.0f, resources.getDisplayMetrics());
		final int backHeight = (int) TypedValue.applyDimension(
		    TypedValue.COMPLEX_UNIT_DIP, 30.0f, resources.getDisplayMetrics());
		RelativeLayout.LayoutParams backParam = new RelativeLayout.LayoutParams(
		    backWidth, backHeight);
		webBackButton = new Button(getContext());
		webBackButton.setId(ID_BACK_BTN);
		webBackButton.setBackgroundResource(backId);

		// forward button
		final int forwardId = resources.getIdentifier(
			"amazewebforwardbuttonselector_v1_6", "drawable",
			getContext().getPackageName());
		final int forwardWidth = (int) TypedValue.applyDimension(
		    TypedValue.COMPLEX_UNIT_DIP, 58.0f, resources.getDisplayMetrics());
		final int floreardHeight = (int) TypedValue.applyDimension(
		    TypedValue.COMPLEX_UNIT_DIP, 30.0f, resources.getDisplayMetrics());
		RelativeLayout.LayoutParams forwardParam = new RelativeLayout.LayoutParams(
		    forwardWidth, floreardHeight);
		webForwardButton = new Button(getContext());
		webForwardButton.setId(ID_FORWARD_BTN);
		webForwardButton.setBackgroundResource(forwardId);

		// close button
		final int closeId = resources.getIdentifier(
			"amazewebclosebuttonselector_v1_6", "drawable",
			getContext().getPackageName());
		final int closeWidth = (int) TypedValue.applyDimension(
		    TypedValue.COMPLEX_UNIT_DIP, 62.0f, resources.getDisplayMetrics());
		final int closeHeight = (int) TypedValue.applyDimension(
		    TypedValue.COMPLEX_UNIT_DIP, 30.0f, resources.getDisplayMetrics());
		RelativeLayout.LayoutParams closeParam = new RelativeLayout.LayoutParams(
		    closeWidth, closeHeight);
		webCloseButton = new Button(getContext());
		webCloseButton.setId(ID_CLOSE_BTN);
		webCloseButton.setBackgroundResource(closeId);

		final int pbBackgroundId = resources.getIdentifier(
			"amaze_web_black_progress_bar_v1_6", "drawable",
			getContext().getPackageName());
		final int pbForegroundId = resources.getIdentifier(
			"amaze_web_green_progress_bar_v1_6", "drawable",
			getContext().getPackageName());
		final int pbHeight = (int) TypedValue.applyDimension(
		    TypedValue.COMPLEX_UNIT_DIP, 3.5f, resources.getDisplayMetrics());
		RelativeLayout.LayoutParams pbParam = new RelativeLayout.LayoutParams(
			RelativeLayout.LayoutParams.MATCH_PARENT, pbHeight);
		// A horizontal progress bar 3.5 dp tall with a 0–100 range, so values from
		// onProgressChanged map to it directly.
		webProgressBar = new ProgressBar(getContext(), null,
		    android.R.attr.progressBarStyleHorizontal);
		webProgressBar.setBackgroundDrawable(null);
		webProgressBar.setMax(100);
		webProgressBar.setProgress(45);
		webProgressBar.setSecondaryProgress(50);
		// The default layered drawable is rebuilt layer by layer. The background layer gets the
		// black image, and the progress layer gets the green image wrapped in a ClipDrawable
		// clipped from the left. The secondary layer is kept as it was, so the filled width grows
		// with the progress value.
		LayerDrawable progressDrawable = (LayerDrawable) webProgressBar.getProgressDrawable();
		final Drawable[] outDrawables = new Drawable[progressDrawable.getNumberOfLayers()];
		Drawable d = null;
		for (int i = 0; i < progressDrawable.getNumberOfLayers(); i++) {
			int id = progressDrawable.getId(i);
			switch (id) {
				case android.R.id.background:
					d = resources.getDrawable(pbBackgroundId);
					outDrawables[i] = d;
					break;
				case android.R.id.progress:
					d = resources.getDrawable(pbForegroundId);
					ClipDrawable proDrawable = new ClipDrawable(d, Gravity.LEFT,
							ClipDrawable.HORIZONTAL);
					outDrawables[i] = proDrawable;
					break;
				case android.R.id.secondaryProgress:
					outDrawables[i] = progressDrawable.getDrawable(i);
					break;
			}
		}
		LayerDrawable progressDrawable1 = new LayerDrawable(outDrawables);
		webProgressBar.setProgressDrawable(progressDrawable1);
		// Starts empty once the new drawable is set. The earlier 45 and 50 values are replaced
		// here.
		webProgressBar.setProgress(0);

		// listener
		webCloseButton.setOnClickListener(new View.OnClickListener() {

			// Assumes the view's context is an Activity; any other context makes this cast throw.
			@Override
			public void onClick(View v) {
				((Activity) getContext()).finish();
			}
		});

		webBackButton.setOnClickListener(new View.OnClickListener() {

			// Back and forward do nothing when the WebView history has no entry in that direction.
			@Override
			public void onClick(View v) {
				if (webView.canGoBack()) {
					webView.goBack();
				}
			}
		});

		webForwardButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (webView.canGoForward()) {
					webView.goForward();
				}
			}
		});

		// align
		barLayoutParam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		// The buttons form a chain from right to left: close against the right edge, forward left
		// of close, back left of forward, and the line image left of back.
		closeParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		forwardParam.addRule(RelativeLayout.LEFT_OF, ID_CLOSE_BTN);
		backParam.addRule(RelativeLayout.LEFT_OF, ID_FORWARD_BTN);
		lineParam.addRule(RelativeLayout.LEFT_OF, ID_BACK_BTN);
		// The progress bar and the WebView both end at the top of the bar. The progress bar is
		// added last, so it is drawn over the bottom edge of the page.
		pbParam.addRule(RelativeLayout.ABOVE, ID_BAR);
		webviewParam.addRule(RelativeLayout.ABOVE, ID_BAR);

		barLayout.addView(webCloseButton, closeParam);
		barLayout.addView(webForwardButton, forwardParam);
		barLayout.addView(webBackButton, backParam);
		barLayout.addView(webLineImageView, lineParam);

		// The bar is added first so that ID_BAR is present for the ABOVE rules of the views added
		// after it.
		addView(barLayout, barLayoutParam);
		addView(webView, webviewParam);
		addView(webProgressBar, pbParam);
	}

	/**
	 * Turns on zoom, installs the progress client and the link handler, then starts loading mURL.
	 */
	private void loadWeb() {
		WebSettings setting = webView.getSettings();
		setting.setBuiltInZoomControls(true);
		setting.setSupportZoom(true);
		webView.setWebChromeClient(new PopOverWebChromeClient(webView));
		webView.setWebViewClient(new BaseWebViewClient() {
			
			// Links that begin with the API_POV prefix are taken over. All other links go to
			// BaseWebViewClient's handling.
			@Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
				Configure.Log("shouldOverrideUrlLoading: " + url);
				boolean result = false;
				
				if (url.startsWith(Constants.API_POV())) {
					String dest = null;
					
					// The first parameter whose name equals "dest", ignoring case, is used. For
					// example, a query that holds both DEST=a and dest=b gives "a".
					ArrayList<NameValuePair> nvpArray = NetworkManager
		                    .getParamsFromURL(url);
					if (nvpArray != null) {
						for (NameValuePair nvp : nvpArray) {
			                if (nvp.getName().equalsIgnoreCase("dest")) {
			                	dest = nvp.getValue();
			                	break;
			                }
		                }
					}

					// Only a found dest opens the pop-over activity. It gets a new CrazyAdInfo
					// that carries the current campaign id and has dest as its tap-through link.
					if (dest != null) {
						CrazyAdInfo info = new CrazyAdInfo();
						info.campaignId = mInfo.campaignId;
						info.executionType = 4;
						info.tapThroughLink = dest;
						Bundle bundle = new Bundle();
						bundle.putParcelable("BANNER_INFO",
						    info);
						Intent intent = new Intent(getContext(),
						    AmazeAdPopOverActivity.class);
						intent.putExtras(bundle);
						// A failed startActivity is only logged, and the method still reports the
						// link as handled.
						try {
							getContext().startActivity(intent);

						} catch (Exception e) {
							e.printStackTrace();

						}
					}
					
					// Returns true even when no dest was found, so the WebView never loads a
					// prefixed link itself.
					result = true;
					
				} else {
					result = super.shouldOverrideUrlLoading(view, url);
				}
				
				return result;
			}
		});
		
		webView.loadUrl(mURL);
	}
	
	/**
	 * Clears the page, then frees the WebView. After this, webView must not be loaded or resumed
	 * again.
	 */
	@Override
	public void destoryView() {
		super.destoryView();
		webView.loadUrl(null);
		webView.destroy();
	}
	
	/**
	 * Passes page load progress to webProgressBar.
	 */
	private class PopOverWebChromeClient extends BaseWebChromeClient {
		
		public PopOverWebChromeClient(WebView webview) {
			super(webview);
		}
		
		@Override
        public void onProgressChanged(WebView view, int newProgress) {
			super.onProgressChanged(view, newProgress);
			webProgressBar.setProgress(newProgress);
			// At 100 the strip is hidden with INVISIBLE rather than GONE, so it keeps its layout
			// space; any lower value shows it again.
			if (newProgress == 100) {
				webProgressBar.setVisibility(View.INVISIBLE);
			} else {
				webProgressBar.setVisibility(View.VISIBLE);
			}
		}
	
	}
}
