/*
 * Takes the content of a scanned barcode from the intent extras and decides what to do with it.
 * Recognised link shapes are parsed, by query parameters or by path segments, and open the
 * matching detail, list, trailer or profile screen before this one finishes. Passport actions call
 * the passport object asynchronously and react to its reply. Other links on the recognised hosts
 * are shown in the embedded WebView with refresh, back and forward controls. onCreate must run
 * buildLayout before loadData, because loadData and the passport callbacks write to the views that
 * buildLayout looks up. The page client posts _StartLoading and _StopLoading to _Handler to toggle
 * the progress view and the title.
 */
package com.lorlevo.mtel.movie_express;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.lorlevo.mtel.movie_express.util.ScreenOrientation;
import com.evnevo.AndroidApp.BasicCallBack;
import com.evnevo.AndroidApp.Intent.ChooserDialog;
import com.evnevo.AndroidApp.MtelPassport.Bean.BasicUserInfoBean;
import com.evnevo.AndroidApp.MtelPassport.Bean.ReplyActionBean;
import com.evnevo.AndroidApp.MtelPassport.MPassportException;
import com.evnevo.AndroidApp._AbstractResourceTaker;

import java.io.UnsupportedEncodingException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URLDecoder;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.conn.HttpHostConnectException;

public class QRResultActivity extends _AbstractActivity {
	/**
	 * Intent extra keys a caller uses to pass the barcode format and the scanned text; only
	 * EXTRA_CONTENT decides whether the screen stays open.
	 */
	public static final String EXTRA_BARCODEFORMAT = "BARCODEFORMAT";
	public static final String EXTRA_CONTENT = "CONTENT";

	/**
	 * While false, buildLayout hides the footer controls; loadData and the WEBVIEW reply make the
	 * footer visible again whenever they load a page.
	 */
	boolean bnControl = false;

	protected String strBarcodeFormat;
	protected String strContent;
	/**
	 * URL most recently handed to wbView.loadUrl by loadData or by a WEBVIEW reply.
	 */
	String strUrl = "";
	String strTitle = null;
	/**
	 * When true, buildLayout shows strTitle and stopLoading stops replacing the title with the
	 * page title.
	 */
	boolean bnFixTitle = false;

	private View processBar;
	private View llFooter;
	private TextView txtTitle;
	private Button btnRefresh;
	private Button btnBackward;
	private Button btnForward;
	private WebView wbView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		ScreenOrientation.wrap(this).requestSensorPortrait();

		// Fullscreen
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// Together with FLAG_FULLSCREEN this lets the layout extend past the screen decorations.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
				WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);

		// With no extras, strContent stays null and the null check below closes the screen.
		Bundle bundle = getIntent().getExtras();
		if(bundle!=null){
			strBarcodeFormat = bundle.getString(EXTRA_BARCODEFORMAT);
			strContent = bundle.getString(EXTRA_CONTENT);
		}

		// Views must exist before loadData, because several of its branches touch llFooter and
		// wbView.
		buildLayout();

		if(strContent!=null){
			loadData();
		} else {
			Log.d(this.getClass().getName(),"Activity cannot start without Barcode scanned");
			finish();
		}
	}

	public void buildLayout(){
		setContentView(R.layout.activity_qrresult);

		View vwBack = (View)findViewById(R.id.btnBack);
		vwBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		// Control
		processBar = findViewById(R.id.ProcessBar);
		processBar.setVisibility(View.GONE);

		// Header
		findViewById(R.id.btnBack).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		txtTitle = (TextView)findViewById(R.id.txtTitle);
		// bnFixTitle defaults to false, so normally the title comes from stopLoading after each
		// page finishes.
		if(bnFixTitle){
			txtTitle.setText(strTitle);
		}

		llFooter = findViewById(R.id.llFooterView);
		btnRefresh = (Button)findViewById(R.id.btnRefresh);
		btnRefresh.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				processBar.setVisibility(View.VISIBLE);
				wbView.reload();
			}
		});
		// Footer stays hidden until a page is actually loaded into the WebView.
		if(!bnControl){
			llFooter.setVisibility(View.GONE);
		}

		btnBackward = (Button)findViewById(R.id.btnBackward);
		btnBackward.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(wbView.canGoBack()){
					processBar.setVisibility(View.VISIBLE);
					// The button is hidden during navigation; onPageFinished shows it again only
					// if canGoBack is still true afterwards.
					btnBackward.setVisibility(View.INVISIBLE);
					wbView.goBack();
				}
			}
		});

		btnForward = (Button)findViewById(R.id.btnForward);
		btnForward.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(wbView.canGoForward()){
					processBar.setVisibility(View.VISIBLE);
					btnForward.setVisibility(View.INVISIBLE);
					wbView.goForward();
				}
			}
		});

		// WebView setup
		wbView = (WebView)findViewById(R.id.webView);
		// WebView stays hidden until loadData or a WEBVIEW reply decides to show a page.
		wbView.setVisibility(View.GONE);

		wbView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		
		wbView.setWebViewClient(new WebViewClient(){
			public void onPageFinished(WebView view, String url){
				// Posted rather than called directly, so progress and title updates run through
				// _Handler.
				_Handler.post(new _StopLoading());
				if(wbView.canGoBack()){
					btnBackward.setVisibility(View.VISIBLE);
				}else{
					btnBackward.setVisibility(View.INVISIBLE);
				}
				if(wbView.canGoForward()){
					btnForward.setVisibility(View.VISIBLE);
				}else{
					btnForward.setVisibility(View.INVISIBLE);
				}
			}
			public void onPageStarted(WebView view, String url, Bitmap favicon){
				_Handler.post(new _StartLoading());
				// Match is case-insensitive and anywhere in the URL, so any page whose address
				// contains exit.jsp closes this screen.
				if(url.toLowerCase().indexOf("exit.jsp")>=0){
					finish();
				}				
			}
			// Returns true for every URL, so the WebView never navigates on its own; ordinary
			// links are reloaded into the same view with loadUrl.
			public boolean shouldOverrideUrlLoading(WebView view, String url){
				if(url.toLowerCase().indexOf("exit.jsp")>=0){
					finish();
				}else if(url.startsWith("mailto:")){
					String strEmail = url.replaceAll("mailto:","");
					
					Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
					String aEmailList[] = { strEmail };

					emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, aEmailList); 
					emailIntent.setType("text/html");

					ChooserDialog.showEMailChooser(_self, emailIntent, "Please choose email client to send");
				}else if(url.startsWith("tel:")){
					// ACTION_DIAL only opens the dialer with the number filled in; the user still
					// places the call.
					Uri number = Uri.parse(url);
					Intent dial = new Intent(Intent.ACTION_DIAL);
					dial.setData(number);
					startActivity(dial);
				}else{
					view.loadUrl(url);
				}
				return true;
			}
		});
		// Pages may run scripts, but scripts cannot open new windows on their own.
		wbView.getSettings().setJavaScriptEnabled(true);
		wbView.getSettings().setJavaScriptCanOpenWindowsAutomatically(false);
		
	}
	
	/**
	 * Dispatches on the scanned text. bnMEUrl marks content from a recognised host, bnDone marks
	 * content already handled; recognised but unhandled content is loaded into the WebView,
	 * anything else ends in an error dialog. addFriendToMe and callReplyQR count as handled as
	 * soon as their request starts.
	 */
	private void loadData(){
		// Lowercased copy is used only for prefix and keyword matching; parsing uses strContent,
		// so parameter values keep their case.
		String strUrlBase = strContent.toLowerCase();
		boolean bnMEUrl = false, bnDone = false;
		if(_AbstractResourceTaker.ISDEBUG){
			Log.d(this.getClass().getName(),"Content: "+strContent);
		}
		// The specific prefixes are tested before the general host check further down, so they
		// must stay ahead of it.
		if(strUrlBase.startsWith("http://game.mtelnet.com/fb/movieexpress")){
			bnMEUrl = true;
			
			rat.getPassport();
			
			// Query keys come from the original text and lookups are case-sensitive, so a
			// parameter written as "ShowId" would not match "showid" below.
			Map<String, List<String>> query = getQueryParams(strContent);
			// Keywords are matched anywhere in the whole URL, so if one URL held two keywords the
			// first branch in this chain wins.
			if(strUrlBase.contains("add_me_to_friend.act")){
				List<String> alValues = query.get("sig");
				// Without a sig parameter bnDone stays false and the link falls through to the
				// WebView.
				if(alValues!=null && alValues.size()>=1){
					
					addFriendToMe(alValues.get(0));
					
					bnDone = true;
				}
			}else if(strUrlBase.contains("moviedetail.go")){
				String strShowId = null, strVenueId = null;
				
				List<String> alShowIdValues = query.get("showid");
				List<String> alUserIdValues = query.get("venueid");
				if(alShowIdValues!=null && alShowIdValues.size()>=1){
					strShowId = alShowIdValues.get(0);
				}
				if(alUserIdValues!=null && alUserIdValues.size()>=1){
					strVenueId = alUserIdValues.get(0);
				}
				// Without showid nothing is launched and the link is shown in the WebView instead.
				if(strShowId!=null){
					Intent intent = new Intent();
					intent.setClass(this, MovieDetailActivity.class);
					intent.putExtra("MODE", 0);
					// TARGETTAB 1 here, while cinemalist.go below opens the same screen with 2.
					intent.putExtra("TARGETTAB", 1);
					intent.putExtra("SHOWID", strShowId);
					 intent.putExtra("From", "Other");
					startActivity(intent);
					bnDone = true;
					finish();
				}
			}else if(strUrlBase.contains("movietrailer.go")){
				List<String> alValues = query.get("showid");
				if(alValues!=null && alValues.size()>=1){
					String strShowId = alValues.get(0);

					Intent intent = new Intent();
					intent.setClass(this, MovieTrailerActivity.class);
					intent.putExtra("SHOWID", strShowId);
					startActivity(intent);
					bnDone = true;
					finish();
				}				
			}else if(strUrlBase.contains("velvaro.go")){
				List<String> alValues = query.get("zapparid");
				if(alValues!=null && alValues.size()>=1){
					String strVelvaroId = alValues.get(0);

					Intent intent = new Intent();
					intent.setClass(this, VelvaroDetailActivity.class);
					intent.putExtra("SHOWID", strVelvaroId);
					startActivity(intent);
					bnDone = true;
					finish();
				}				
			}else if(strUrlBase.contains("cinemalist.go")){
				String strShowId = null, strVenueId = null;
				
				List<String> alShowIdValues = query.get("showid");
				List<String> alVenueIdValues = query.get("venueid");
				if(alShowIdValues!=null && alShowIdValues.size()>=1){
					strShowId = alShowIdValues.get(0);
				}
				if(alVenueIdValues!=null && alVenueIdValues.size()>=1){
					strVenueId = alVenueIdValues.get(0);
				}
				// Three outcomes: a showid opens the detail screen (with the venue if given), a
				// venueid alone opens that venue's movie list, and neither opens the cinema list;
				// each one counts as handled.
				if(strShowId!=null){
					Intent intent = new Intent();
					intent.setClass(this, MovieDetailActivity.class);
					intent.putExtra("MODE", 0);
					intent.putExtra("TARGETTAB", 2);
					intent.putExtra("SHOWID", strShowId);
					if(strVenueId!=null){
						intent.putExtra("VENUEID", strVenueId);
					}
					 intent.putExtra("From", "Other");
					startActivity(intent);
					bnDone = true;
					finish();
				}else{
					if(strVenueId!=null){
						Intent intent = new Intent();
						intent.setClass(this, CinemaMovieListActivity2.class);
						intent.putExtra("MODE", 0);
						intent.putExtra("VENUEID", strVenueId);
						startActivity(intent);
						bnDone = true;
						finish();
					}else{
						Intent intent = new Intent();
						intent.setClass(this, CinemaListActivity.class);
						startActivity(intent);
						bnDone = true;
						finish();
					}
				}
			}else if(strUrlBase.contains("movieredeem.go")){
				List<String> alValues = query.get("redeemid");
				if(alValues!=null && alValues.size()>=1){
					String strRedeemId = alValues.get(0);

					Intent intent = new Intent();
					intent.setClass(this, RedeemItemDetailActivity.class);
					intent.putExtra("REDEEMITEMID", strRedeemId);
					startActivity(intent);
					bnDone = true;
					finish();
				}				
			}else if(strUrlBase.contains("gopromotion.redir")){
				// The url parameter was already URL-decoded by getQueryParams.
				List<String> alValues = query.get("url");
				if(alValues!=null && alValues.size()>=1){
					strUrl = alValues.get(0);
					
					llFooter.setVisibility(View.VISIBLE);
					wbView.setVisibility(View.VISIBLE);
					wbView.loadUrl(strUrl);
				}
			}
			
		}else if(strUrlBase.startsWith("http://www.movieexpress.com.hk/pp")){
			bnMEUrl = true;
			String[] strDataSet = strContent.split("/");
			if(strDataSet.length>=5){
				String strAction = strDataSet[4];
				if(strAction.equals("act")){
					if(strDataSet.length>=6){
						String strSubAction = strDataSet[5];
						// "amtf" adds a friend; any other sub-action is sent to callReplyQR as the
						// action id together with the signature.
						if(strSubAction.equals("amtf")){
							String strSig;
							if(strDataSet.length>=7){
								strSig = strDataSet[6];
								try {
									// Java guarantees UTF-8 support, so the catch below cannot run
									// and is rethrown as an AssertionError.
									strSig = URLDecoder.decode(strSig, "UTF-8");
									
									addFriendToMe(strSig);
									bnDone = true;
								} catch (UnsupportedEncodingException e) {
									throw new AssertionError(e);
								}
							}
						}else{
							String strSig;
							if(strDataSet.length>=7){
								strSig = strDataSet[6];
								try {
									strSig = URLDecoder.decode(strSig, "UTF-8");
									
									callReplyQR(strSubAction,strSig);
									bnDone = true;
								} catch (UnsupportedEncodingException e) {
									throw new AssertionError(e);
								}
							}
						}
					}
				}else if(strAction.equals("usr")){
					String strUserId;
					if(strDataSet.length>=7){
						// The single-argument decode uses the platform default encoding; index 5
						// of this path is not read.
						strUserId = URLDecoder.decode(strDataSet[6]);
						
						Intent intent = new Intent();
						intent.setClass(this, UserProfileActivity.class);
						intent.putExtra("MEUSERID", strUserId);
						startActivity(intent);
						bnDone = true;
						finish();
					}
				}
			}
		}else if(strUrlBase.startsWith("http://www.movieexpress.com.hk/r/")){
			bnMEUrl = true;
			String[] strDataSet = strContent.split("/");
			if(strDataSet.length>=5){
				String strAction = strDataSet[4];
				if(strAction.equals("mov")){
					String strShowId = null, strVenueId = null;
					
					if(strDataSet.length>=7){
						strShowId = URLDecoder.decode(strDataSet[6]);
						if(strDataSet.length>=8){
							strVenueId = URLDecoder.decode(strDataSet[7]);
						}

						Intent intent = new Intent();
						intent.setClass(this, MovieDetailActivity.class);
						intent.putExtra("MODE", 0);
						intent.putExtra("SHOWID", strShowId);
						 intent.putExtra("From", "Other");
						startActivity(intent);
						bnDone = true;
						if(rat.getPassport().isMPassportLogin()){
						}

						finish();
					}
				}else if(strAction.equals("movtlr")){
					if(strDataSet.length>=7){
						String strShowId = URLDecoder.decode(strDataSet[6]);

						Intent intent = new Intent();
						intent.setClass(this, MovieTrailerActivity.class);
						intent.putExtra("SHOWID", strShowId);
						startActivity(intent);
						bnDone = true;
						finish();
					}					
				}else if(strAction.equals("zap")){
					if(strDataSet.length>=7){
						// From this branch on, the ids are passed as raw path text without URL
						// decoding, unlike mov and movtlr.
						String strVelvaroId = strDataSet[6];

						Intent intent = new Intent();
						intent.setClass(this, VelvaroDetailActivity.class);
						intent.putExtra("SHOWID", strVelvaroId);
						startActivity(intent);
						bnDone = true;
						finish();
					}					
				}else if(strAction.equals("rdm")){
					if(strDataSet.length>=7){
						String strRedeemId = strDataSet[6];

						Intent intent = new Intent();
						intent.setClass(this, RedeemItemDetailActivity.class);
						intent.putExtra("REDEEMITEMID", strRedeemId);
						startActivity(intent);
						bnDone = true;
						finish();
					}					
				}else if(strAction.equals("m2c")){
					if(strDataSet.length>=7){
						String strShowId = strDataSet[6];

						Intent intent = new Intent();
						intent.setClass(this, MovieDetailActivity.class);
						intent.putExtra("MODE", 0);
						intent.putExtra("SHOWID", strShowId);
						intent.putExtra("From", "Other");
						startActivity(intent);
						bnDone = true;

						finish();
					}
				}else if(strAction.equals("mta")){
					if(strDataSet.length>=7){
						String strVelroraID = strDataSet[6];

						Intent intent = new Intent();
						intent.setClass(this, VelroraDetailActivity.class);
						intent.putExtra("velrora_id", strVelroraID);
						intent.putExtra("From", "Other");
						startActivity(intent);
						bnDone = true;

						finish();
					}
				}else if(strAction.equals("mtg")){
					if(strDataSet.length>=7){
						String strVelroraGroupID = strDataSet[6];

						Intent intent = new Intent();
						intent.setClass(this, VelroraListActivity.class);
						intent.putExtra("velrora_groupid", strVelroraGroupID);
						intent.putExtra("From", "Other");
						startActivity(intent);
						bnDone = true;

						finish();
					}
				}
			}
		}else if(strUrlBase.startsWith("http://game.mtelnet.com") || strUrlBase.startsWith("http://www.movieexpress.com.hk")){
			bnMEUrl = true;
		}else if(strUrlBase.startsWith("movieexpress://")){
			String[] strDataSet = strContent.split("/");
			if(strDataSet.length>=4) {
				if("velrora".equals(strDataSet[2])){
					String strVelroraID = strDataSet[3];

					Intent intent = new Intent();
					intent.setClass(this, VelroraDetailActivity.class);
					intent.putExtra("velrora_id", strVelroraID);
					 intent.putExtra("From", "Other");
					startActivity(intent);
					bnDone = true;

					finish();
				} else if("metaiogroup".equals(strDataSet[2])) {                
					String strVelroraGroupID = strDataSet[3];

					Intent intent = new Intent();
					intent.setClass(this, VelroraListActivity.class);
					intent.putExtra("velrora_groupid", strVelroraGroupID);
					 intent.putExtra("From", "Other");
					startActivity(intent);
					bnDone = true;

					finish();
				}
            }
		}

		if(bnMEUrl){
			if(!bnDone) {				
				strUrl = strContent;

				llFooter.setVisibility(View.VISIBLE);
				wbView.setVisibility(View.VISIBLE);
				wbView.loadUrl(strUrl);
			}
		}else if(!bnDone){
			// Cancelling the error dialog closes the screen.
			showError("",getResources().getString(R.string.error_invalid_qrcode),new DialogInterface.OnCancelListener(){
				@Override
				public void onCancel(DialogInterface arg0) {
					finish();
				}
			});
		}
	}
	
	@SuppressWarnings("deprecation")
	private void callReplyQR(String strSubActionId, String strSig){
		final String strSubAction = strSubActionId;
		
		if(rat.getPassport().isMPassportLogin()){
			showLoading(R.string.loading_win_title_p,
					R.string.loading_msg_processingrequest,
					null);
			
			rat.getPassport().replyQRAction(strSubAction, strSig, new BasicCallBack<ReplyActionBean>(){
				@Override
				public void recivedData(final ReplyActionBean action) {
					// Loading dialog is dismissed before any branch, while the dialogs below are
					// posted to _Handler.
					dismissLoading();
					
					if(action.strType.equals("MSG")){
						_Handler.post(new Runnable(){
							@Override
							public void run(){
								AlertDialog.Builder d = new AlertDialog.Builder(_self);
								d.setTitle("");
								// For MSG replies strRefName holds the text to show; closing the
								// dialog closes the screen.
								d.setMessage(action.strRefName);
								d.setPositiveButton(R.string.btnClose, new DialogInterface.OnClickListener(){
									@Override
									public void onClick(DialogInterface arg0, int arg1) {
										
										finish();
									}
								});
								d.show();
							}
						});
					}else if(action.strType.equals("WEBVIEW")){
						_Handler.post(new Runnable(){
							@Override
							public void run(){
								// For WEBVIEW and BROWSER replies strRefId holds the URL.
								strUrl = action.strRefId;
								llFooter.setVisibility(View.VISIBLE);
								wbView.setVisibility(View.VISIBLE);
								wbView.loadUrl(strUrl);
							}
						});
					}else if(action.strType.equals("BROWSER")){
						// BROWSER hands the URL to whichever app handles ACTION_VIEW, then closes
						// this screen.
						Intent i = new Intent("android.intent.action.VIEW", Uri.parse(action.strRefId));
						startActivity(i);

						finish();
					}else{
						showError("","Unknown action ("+action.strType+"), your client may required to update.",new DialogInterface.OnCancelListener(){
							@Override
							public void onCancel(DialogInterface arg0) {
								finish();
							}
						});
					}
				}

				@Override
				public void onFail(Exception ex) {
					// Picks a user message from the exception type, falling back to the generic
					// loading error; passport exceptions carry their own message text. Cancelling
					// the dialog closes the screen.
					rat.setLastError(ex);
					if(_AbstractResourceTaker.ISDEBUG){
						Log.d(this.getClass().getName(),"ReplyAction fail",ex);
					}
					String strMessage = getResources().getString(R.string.error_unknown_loadingshow);
					if(ex instanceof SocketTimeoutException){
						strMessage = getResources().getString(R.string.error_network_timeout);
					}else if(ex instanceof UnknownHostException){
						strMessage = getResources().getString(R.string.error_no_network);
					}else if(ex instanceof SocketException){
						strMessage = getResources().getString(R.string.error_network_timeout);
					}else if(ex instanceof HttpHostConnectException){
						strMessage = getResources().getString(R.string.error_server_maintain);
					}else if(ex instanceof MPassportException){
						strMessage = ((MPassportException)ex).getErrorMessage();
					}

					showError("", strMessage, new DialogInterface.OnCancelListener(){
						@Override
						public void onCancel(DialogInterface arg0) {
							finish();
						}
					});
					dismissLoading();
				}
			});
		}else{
			Intent i = new Intent();
			i.setClass(_self, FBUserLoginActivity.class);
			startActivity(i);
			finish();
		}
	}
	
	@SuppressWarnings("deprecation")
	private void addFriendToMe(String strSig){
		if(rat.getPassport().isMPassportLogin()){
			showLoading(R.string.loading_win_title_p,
					R.string.loading_msg_processingrequest,
					null);
			rat.getPassport().addFriendByQRLink(strSig, new BasicCallBack<BasicUserInfoBean>(){

				@Override
				public void recivedData(final BasicUserInfoBean userBean) {
					_Handler.post(new Runnable(){
						@Override
						public void run(){
							dismissLoading();
							AlertDialog.Builder d = new AlertDialog.Builder(_self);
							d.setTitle("");
							// Fills the %%%NAME%%% placeholder in the resource string with the
							// user's name.
							d.setMessage(getResources().getString(R.string.qrcode_addfriend).replaceAll("%%%NAME%%%", userBean.strName));
							d.setNegativeButton(R.string.btnClose, new DialogInterface.OnClickListener(){
								@Override
								public void onClick(DialogInterface arg0, int arg1) {
									finish();
								}
							});
							d.setPositiveButton(R.string.btnOpen, new DialogInterface.OnClickListener(){
								@Override
								public void onClick(DialogInterface arg0, int arg1) {
									Intent intent = new Intent();
									intent.setClass(_self, UserProfileActivity.class);
									intent.putExtra("MEUSERID", userBean.strUserId);
									startActivity(intent);
									finish();
								}
							});
							d.show();
						}
					});
				}

				@Override
				public void onFail(Exception ex) {
					rat.setLastError(ex);
					if(_AbstractResourceTaker.ISDEBUG){
						Log.d(this.getClass().getName(),"ReplyAction(AddFriend) fail",ex);
					}
					String strMessage = getResources().getString(R.string.error_unknown_loadingshow);
					if(ex instanceof SocketTimeoutException){
						strMessage = getResources().getString(R.string.error_network_timeout);
					}else if(ex instanceof UnknownHostException){
						strMessage = getResources().getString(R.string.error_no_network);
					}else if(ex instanceof SocketException){
						strMessage = getResources().getString(R.string.error_network_timeout);
					}else if(ex instanceof HttpHostConnectException){
						strMessage = getResources().getString(R.string.error_server_maintain);
					}else if(ex instanceof MPassportException){
						strMessage = ((MPassportException)ex).getErrorMessage();
					}

					// No cancel listener is passed here, so this screen stays open after the
					// error, unlike in callReplyQR.
					showError("", strMessage);
					dismissLoading();
				}
			});
			
		}else{
			Intent i = new Intent();
			i.setClass(_self, FBUserLoginActivity.class);
			startActivity(i);
			finish();
		}
	}
	private void startLoading(){
		processBar.setVisibility(View.VISIBLE);
	}
	/**
	 * Shows the page title unless a fixed title was set, then hides the progress view.
	 */
	private void stopLoading(){
		if(!bnFixTitle){
			txtTitle.setText(wbView.getTitle());
		}
		processBar.setVisibility(View.GONE);
	}
	/**
	 * Runnable wrappers that let the WebViewClient callbacks post startLoading and stopLoading to
	 * _Handler.
	 */
	private class  _StartLoading implements Runnable{
		@Override
		public void run() {
			startLoading();
		}
	}
	private class _StopLoading implements Runnable{
		@Override
		public void run() {
			stopLoading();
		}
	}

	/**
	 * Returns each decoded key with all its decoded values in order; e.g. "p?x=1&x=2&y" gives
	 * x=[1,2] and y=[""]. Only the part after the first "?" is read, only the text between the
	 * first and second "=" of a pair becomes the value, and a URL with no "?" gives an empty map.
	 */
	public static Map<String, List<String>> getQueryParams(String url) {
		try {
			Map<String, List<String>> params = new HashMap<String, List<String>>();
			String[] urlParts = url.split("\\?");
			if (urlParts.length > 1) {
				String query = urlParts[1];
				for (String param : query.split("&")) {
					String[] pair = param.split("=");
					String key = URLDecoder.decode(pair[0], "UTF-8");
					String value = "";
					if (pair.length > 1) {
						value = URLDecoder.decode(pair[1], "UTF-8");
					}

					List<String> values = params.get(key);
					if (values == null) {
						values = new ArrayList<String>();
						params.put(key, values);
					}
					values.add(value);
				}
			}

			return params;
		} catch (UnsupportedEncodingException ex) {
			// UTF-8 is always supported in Java, so this branch cannot run.
			throw new AssertionError(ex);
		}
	}
}
