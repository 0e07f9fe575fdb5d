/*
 * Shows a terms page in a full-screen WebView and records the user's acceptance before moving on
 * to the Cover screen. The Accept button stays hidden until a page finishes loading, and a
 * progress view is shown while pages load. Both are switched by runnables posted to the inherited
 * _Handler. Deny asks for confirmation and can end the whole process, while the WebView client
 * handles mailto, tel and exit links itself.
 */
package com.lorlevo.mtel.movie_express;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.evnevo.AndroidApp.Intent.ChooserDialog;

public class DisclaimerActivity extends _AbstractActivity{
	public static final String EXTRA_NEEDCONTROL = "CONTROL";
	public static final String EXTRA_URL = "URL";
	public static final String EXTRA_TITLE = "TITLE";
	
	boolean bnControl = true;
	
	/**
	 * Page loaded by onCreate; nothing in this class assigns it after initialisation.
	 */
	String strUrl = "http://terms.example/fb/movieexpress/mepp/tnc.go?lang=zh_TW";
	
	WebView wbView;
	
	@Override
    public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		
		//remove title bar
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
		
        buildLayout();
        
        // buildLayout assigns wbView, so the load has to come after it.
        wbView.loadUrl(strUrl);
		
	}
	
	public void buildLayout(){
        setContentView(R.layout.activity_disclaimer);
        processBar = findViewById(R.id.ProcessBar);
        processBar.setVisibility(View.GONE);
        btnAccept = (Button)findViewById(R.id.btnAccept);
        // Stays hidden until stopLoading runs at the end of a page load, so the terms cannot be
        // accepted before they appear.
        btnAccept.setVisibility(View.GONE);
        
        btnAccept.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v){
				// Stores the accepted terms version as the string "1", then replaces this screen
				// with Cover so Back does not return here.
				rat.setSetting("ACCEPTEDTERMSVERSION","1");
				Intent i = new Intent(_self, Cover.class);
				startActivity(i);
				finish();
			}
        	
        });
        
        
        btnDeny = (Button)findViewById(R.id.btnDeny);
        
        btnDeny.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v){
				android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(_self);
				builder.setMessage(R.string.setting_deny_disclaimer);
				builder.setPositiveButton(R.string.btnBack, new DialogInterface.OnClickListener(){

					@Override
					public void onClick(DialogInterface dialog, int which){
						dialog.dismiss();
					}
					
				});
				
				builder.setNegativeButton(R.string.btnExit, new DialogInterface.OnClickListener(){

					@Override
					public void onClick(DialogInterface dialog, int which){
						// Ends the whole process rather than only this activity.
						System.exit(0);
					}
					
				});
				
				builder.show();
			}
        	
        });
        
        wbView = (WebView)findViewById(R.id.webView);
        wbView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
        
        wbView.setWebViewClient(new WebViewClient(){

			@Override
			public void onPageFinished(WebView view, String url){
				// Any finished page, including a redirect target, reveals Accept.
				_Handler.post(new _StopLoading());
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon){
				_Handler.post(new _StartLoading());
				
				// A case-insensitive substring match anywhere in the URL closes the screen as soon
				// as such a page starts loading.
				if(url.toLowerCase().indexOf("exit.jsp")>=0) finish();
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url){
				// Returning true for every URL means the WebView never follows a link by itself;
				// ordinary links are loaded explicitly into the same view below.
				if(url.toLowerCase().indexOf("exit.jsp")>=0){
					finish();
				}
				else if(url.startsWith("mailto:")){
					// Strips the scheme prefix and passes the rest, including any query part, as
					// the single recipient.
					String strEmail = url.replaceAll("mailto:", "");
	                
	                Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
	                String[] strTo = {strEmail};
	                emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, strTo);
	                emailIntent.setType("text/html");
					
	                ChooserDialog.showEMailChooser(_self, emailIntent, "Please choose email client to send");
				}
				else if(url.startsWith("tel:")){
					Uri number = Uri.parse(url); 
				    // ACTION_DIAL opens the dialer with the number filled in but does not place
				    // the call.
				    Intent callIntent = new Intent(Intent.ACTION_DIAL,number); 
				    startActivity(callIntent); 
				}
				else{
					view.loadUrl(url);
				}
				
				return true;
			}
        	
        });
        
        // Scripts on the page run, but window.open is not allowed to open windows automatically.
        wbView.getSettings().setJavaScriptEnabled(true);
        wbView.getSettings().setJavaScriptCanOpenWindowsAutomatically(false);
	}
	
	private View processBar;
	private Button btnAccept;
	private Button btnDeny;
	private View llFooter;
	
	private void startLoading(){
		processBar.setVisibility(View.VISIBLE);
	}
	
	private void stopLoading(){
		processBar.setVisibility(View.GONE);
		btnAccept.setVisibility(View.VISIBLE);
	}
	
	private class _StopLoading implements Runnable{

		@Override
		public void run(){
			stopLoading();
		}
		
	}
	
	private class _StartLoading implements Runnable{

		@Override
		public void run(){
			startLoading();
		}
		
	}
}
