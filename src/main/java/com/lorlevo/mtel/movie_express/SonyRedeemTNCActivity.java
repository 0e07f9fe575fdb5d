/*
 * Shows a full-screen, portrait page of terms text fetched over HTTP. A background thread requests
 * the HTML, passing the current language, device id and user agent from rat, then hands the result
 * to the WebView on the UI thread. The back button finishes the activity.
 */
package com.lorlevo.mtel.movie_express;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;

import com.lorlevo.mtel.movie_express.util.ScreenOrientation;
import com.evnevo.Tools.Net.NetUtil;

import java.io.IOException;

import org.apache.http.client.ClientProtocolException;

public class SonyRedeemTNCActivity extends _AbstractActivity {
	
	private WebView wbView;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate( savedInstanceState );
		ScreenOrientation.wrap( this ).requestSensorPortrait();
		// Window features must be requested before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags( WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
		
		setContentView(R.layout.activity_sony_redeem_tnc);
		wbView = (WebView)findViewById(R.id.wvTNC);
		wbView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
		wbView.getSettings().setJavaScriptEnabled(true);
		wbView.getSettings().setJavaScriptCanOpenWindowsAutomatically(false);
		wbView.getSettings().setUseWideViewPort(true);
        wbView.setBackgroundColor(0);
        
		new Thread(){
			public void run(){
				try {
					final String strTNC = NetUtil.getResult("https://host.redeem-portal.example/fb/movieexpress/sony2014/game2tnc.go?lang="+rat.getCurrentLang()+"&UDID="+rat.getDeviceId()+"&type=android", null, 20000, null, null, "UTF-8", rat.getUserAgent());
					// WebView may only be touched on the UI thread, so the fetched string is
					// posted there.
					runOnUiThread(new Runnable(){
						public void run(){
							// The base URL lets relative links and resources in the fetched HTML
							// resolve against the portal path.
							wbView.loadDataWithBaseURL(
									"https://host.redeem-portal.example/fb/movieexpress/sony2014/", 
									strTNC,
									"text/html", "UTF-8", "about:blank");
						}
					});
				} catch (IllegalStateException e) {
					// Failures are only logged, so the WebView stays blank.
					Log.d(getClass().getName(), "Error!", e);
				} catch (ClientProtocolException e) {
					Log.d(getClass().getName(), "Error!", e);
				} catch (IOException e) {
					Log.d(getClass().getName(), "Error!", e);
				}
			}
		}.start();
		
		// Finishing returns to whichever activity started this one.
		findViewById(R.id.btnBack).setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	/**
	 * Both lifecycle overrides only delegate to the superclass.
	 */
	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}
}
