/*
 * Shows the post-redemption form where the user picks self-collect or delivery and enters a name,
 * an email and, for delivery, an address. On creation the layout is built and intent extras supply
 * the redeem key, ticket ID, message and main URL. The saved delivery settings are then requested;
 * their callback calls checkCompleted, which fills the form on _Handler and only then wires the
 * submit button. Submitting validates the fields, builds a URL with an encrypted fbid and a
 * timestamp, and posts the fields through callAPI on a worker thread. Success opens WebActivity on
 * the main URL.
 */
package com.lorlevo.mtel.movie_express;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.lorlevo.mtel.movie_express.bean.SonyDeliverySetting;
import com.lorlevo.mtel.movie_express.bean.SonyRedeemKey;
import com.lorlevo.mtel.movie_express.taker.WifiAuthRequestedException;
import com.evnevo.AndroidApp.BasicCallBack;
import com.evnevo.AndroidApp.MtelPassport.MPassportException;
import com.evnevo.AndroidApp._AbstractResourceTaker;
import com.evnevo.Tools.Net.NetUtil;
import com.evnevo.Tools.XML.QuickReaderJDOM;
import com.evnevo.Tools.XML._AbstractSubData;
import com.evnevo.Tools.encrypt.AesEcbEncrypt;

import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.HttpHostConnectException;

@SuppressLint("SimpleDateFormat")
public class SonyRedeemSuccessActivity extends _AbstractActivity {
	
	TextView txtCongratuaction;
	RadioGroup rgType;
	RadioButton rbSelf,rbSend;
	EditText etName,etEmail,etAddress;
	TextView txtAgree;
	Button btnSubmit;
	/**
	 * These three come from intent extras in initData; strMainUrl is the page opened in
	 * WebActivity once the submit succeeds.
	 */
	String strTicketID;
	String strMessage;
	String strMainUrl;
	/**
	 * Filled with fbid and redeemid from the intent; it keys the delivery-setting request and
	 * supplies both ids to the submit URL.
	 */
	SonyRedeemKey redeemKey = new SonyRedeemKey();
	SonyDeliverySetting sonyDeliverySetting;

	/**
	 * isCalling holds what getData returns and is cleared when the settings arrive; isCalled is
	 * what checkCompleted tests before filling the form.
	 */
	boolean isCalling = false;
	boolean isCalled = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		buildLayout();
		initData();

	}

	private void buildLayout() {
		setContentView(R.layout.activity_sonyredeemsuccess);
		txtCongratuaction = (TextView) findViewById(R.id.txtCongratulation);
		rgType = (RadioGroup) findViewById(R.id.rgType);
		rbSelf = (RadioButton) findViewById(R.id.rbSelf);
		rbSend = (RadioButton) findViewById(R.id.rbSend);
		etName = (EditText)findViewById(R.id.etName);
		etEmail = (EditText)findViewById(R.id.etEmail);
		etAddress = (EditText)findViewById(R.id.etAddress);
		txtAgree = (TextView)findViewById(R.id.tvAgreeText);
		btnSubmit = (Button)findViewById(R.id.btnSubmit);
		
		// Self-collect is the default, so the address starts hidden; INVISIBLE rather than GONE
		// keeps its space in the layout.
		rbSelf.setChecked(true);
		etAddress.setVisibility(View.INVISIBLE);
		
		txtAgree.setText(Html.fromHtml(getString(R.string.sony_redeem_submit_end)));
		txtAgree.setMovementMethod(LinkMovementMethod.getInstance());
		
		// Keeps address visibility and the email field's IME action in step with the choice: when
		// the address is shown, Next moves on from email, otherwise Done ends input.
		rgType.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener(){
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if(checkedId == R.id.rbSelf){
					rbSelf.setChecked(true);
					etAddress.setVisibility(View.INVISIBLE);
					etEmail.setImeOptions(EditorInfo.IME_ACTION_DONE);
				}else{
					rbSend.setChecked(true);
					etAddress.setVisibility(View.VISIBLE);
					etEmail.setImeOptions(EditorInfo.IME_ACTION_NEXT);
				}
			}
		});
	}

	private void initData() {
		// The loading dialog stays up until checkCompleted's posted runnable or onFail below
		// dismisses it.
		showLoading("", getString(R.string.loading) , null);
		strMessage = getIntent().getStringExtra("Sony Message");
		strTicketID = getIntent().getStringExtra("ticketid");
		redeemKey.fbid = getIntent().getStringExtra("fbid");
		redeemKey.redeemid = getIntent().getStringExtra("redeemid");
		strMainUrl = getIntent().getStringExtra("mainurl");
		
		isCalling = rat.getSonyDeliverySettingTaker().getData(redeemKey, new BasicCallBack<SonyDeliverySetting>(){
			@Override
			public void recivedData(SonyDeliverySetting pObjectData) {
				sonyDeliverySetting = pObjectData;
				isCalling = false;
				isCalled = true;
				checkCompleted();
			}

			@Override
			public void onFail(Exception pException) {
				if (_AbstractResourceTaker.ISDEBUG) {
					Log.d(getClass().getName(), "get last deliberySetting fail", pException);
				}
				// A local that shadows the field; any exception not matched below keeps the
				// unknown-error text.
				String strMessage = getResources().getString( R.string.error_unknown);
				if (pException instanceof SocketTimeoutException) {
					strMessage = getResources().getString( R.string.error_network_timeout);
				} else if (pException instanceof UnknownHostException) {
					strMessage = getResources().getString( R.string.error_no_network);
				} else if (pException instanceof SocketException) {
					strMessage = getResources().getString( R.string.error_network_timeout);
				} else if (pException instanceof ConnectTimeoutException) {
					strMessage = getResources().getString( R.string.error_network_timeout);
				} else if (pException instanceof HttpHostConnectException) {
					strMessage = getResources().getString( R.string.error_server_maintain);
				} else if (pException instanceof WifiAuthRequestedException) {
					strMessage = getResources().getString( R.string.error_network_need_auth);
				} 
				dismissLoading();
				// Cancelling the error closes the screen, as the form is never filled or wired
				// without the settings.
				showError("", strMessage, new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						finish();
					}
				});
			}});
		
	}
	
	private void checkCompleted(){
		if(isCalled){
			// The form work is posted to _Handler so the views are touched on that handler's
			// thread, whatever thread delivered the callback.
			_Handler.post(new Runnable(){
				@Override
				public void run() {
					txtCongratuaction.setText(strMessage);
					etName.setText(sonyDeliverySetting.name);
					etEmail.setText(sonyDeliverySetting.email);
					etAddress.setText(sonyDeliverySetting.address);
					
					// A deliverymethod of 1 means delivery, the same value later sent as method
					// "1"; every other value falls back to self-collect.
					if(sonyDeliverySetting.deliverymethod == 1){
						rbSend.setChecked(true);
						etAddress.setVisibility(View.VISIBLE);
						etEmail.setImeOptions(EditorInfo.IME_ACTION_NEXT);
					}else{
						rbSelf.setChecked(true);
						etAddress.setVisibility(View.INVISIBLE);
						etEmail.setImeOptions(EditorInfo.IME_ACTION_DONE);
					}
					
					// The listener is attached only here, after the settings arrive, so taps on
					// submit before then do nothing.
					btnSubmit.setOnClickListener(new View.OnClickListener(){
						@Override
						public void onClick(View v) {
							String name = etName.getText().toString().trim();
							String email = etEmail.getText().toString().trim();
							String address = etAddress.getText().toString().trim();
							String method = "";
							
							if(rbSelf.isChecked()){
								method = "0";
							}else{
								method = "1";
							}
							
							// Name and email are needed in both modes, the address only for method
							// "1": self-collect with an empty address passes, delivery with an
							// empty address shows txtFullUserMessage.
							if(name.length()>0 && email.length()>0 && (!method.equals("1") || (method.equals("1")&&address.length()>0))){
								// The only email check is the presence of an '@'.
								if(!email.contains("@")){
									showError("", getString(R.string.sony_camera_invaildemail));
								}else{
									String url = "";
									// yyMMddHHmm in GMT+08:00 gives ten digits, two each for year,
									// month, day, hour and minute; the same text is sent as tm and
									// appended to the key bytes.
									SimpleDateFormat sdf = new SimpleDateFormat("yyMMddHHmm");
									sdf.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
									String strTM = sdf.format(new Date());
									
									// key changes with the timestamp sent as tm
									AesEcbEncrypt enc = new AesEcbEncrypt(("SECRET"+strTM).getBytes());

									try{
										// Only fbid is encrypted; its cipher text is URL-encoded
										// so it travels as one query value, while the other
										// parameters are appended as they are.
										url = "http://host.redeem-portal.example/fb/movieexpress/sony2014/redeemsuccess.api?fbid="+URLEncoder.encode(enc.encrypt(redeemKey.fbid,"UTF-8")) 
												+ "&ticketid="+strTicketID+"&redeemid="+redeemKey.redeemid+"&tm="+strTM+"&UDID="+rat.getDeviceId()+"&type=android&lang="+rat.getCurrentLang()
												+ "&method="+method;
									
									} catch(Exception ex){
										if (_AbstractResourceTaker.ISDEBUG) {
											Log.d(getClass().getName(), "init sony redeem success url fail.");
										}
										showError("", getString(R.string.error_unknown), new DialogInterface.OnCancelListener() {
											@Override
											public void onCancel(DialogInterface dialog) {
											}
										});
									}

									// The user's details travel in the POST body rather than the
									// query, and the address goes in only for delivery.
									Map<String, String> postParamsMap = new HashMap<String, String>();
									postParamsMap.put("name",name);
									postParamsMap.put("email",email);
									if(method.equals("1"))
										postParamsMap.put("address",address);
									callAPI(url,null,postParamsMap,new BasicCallBack<_AbstractSubData>() {
										
										@Override
										public void recivedData(_AbstractSubData pObjectData) {
											// showError also carries the success notice; only
											// cancelling it moves on to the main page.
											showError("", getString(R.string.redeem_redeemalready) , new DialogInterface.OnCancelListener(){
												@Override
												public void onCancel(DialogInterface arg0) {
													Intent tmpIntent = new Intent( _self, WebActivity.class );
													// CLEAR_TOP brings an existing WebActivity in the
													// stack to the front and drops the screens above it,
													// instead of stacking a new one.
													tmpIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
													// The user agent is URL-encoded and appended as FUA,
													// so strMainUrl must already hold a query string for
													// the '&' to fit.
													tmpIntent.putExtra("URL", strMainUrl+ "&FUA="+ URLEncoder.encode(rat.getUserAgent()));
													tmpIntent.putExtra("CONTROL", true);
													startActivity(tmpIntent);
													finish();
												}});
										}

										@Override
										public void onFail(Exception pException) {
											String strMessage = getResources().getString( R.string.error_unknown);
											if (pException instanceof SocketTimeoutException) {
												strMessage = getResources().getString( R.string.error_network_timeout);
											} else if (pException instanceof UnknownHostException) {
												strMessage = getResources().getString( R.string.error_no_network);
											} else if (pException instanceof SocketException) {
												strMessage = getResources().getString( R.string.error_network_timeout);
											} else if (pException instanceof ConnectTimeoutException) {
												strMessage = getResources().getString( R.string.error_network_timeout);
											} else if (pException instanceof HttpHostConnectException) {
												strMessage = getResources().getString( R.string.error_server_maintain);
											} else if (pException instanceof WifiAuthRequestedException) {
												strMessage = getResources().getString( R.string.error_network_need_auth);
											} else if (pException instanceof MPassportException) {
												strMessage = ((MPassportException)pException).getErrorMessage();
											} 
											// The retry and cancel handlers are empty, so the form
											// keeps its input and the user can press submit again.
											showError("", strMessage, getString(R.string.btnRetry), new DialogInterface.OnClickListener() {
												public void onClick(DialogInterface dialog,
														int whichButton) {
												}
											}, new DialogInterface.OnCancelListener() {
												@Override
												public void onCancel(DialogInterface dialog) {
												}
											});
										}});
									
								}
							}else{
								showError("",getString(R.string.txtFullUserMessage));
							}
						}
					});
					
					dismissLoading();
				}
			});
		}
	}
	
	
    /**
     * Runs the POST on a new thread: mpParameter and mpPostParameter go to NetUtil.getPostResult,
     * the reply is parsed as XML and itemsInfo.status picks the callback. A missing status or OK
     * counts as success, and anything else wraps the parsed reply in MPassportException. Both
     * callbacks run on this worker thread, not the UI thread.
     */
    protected void callAPI(final String strAPI,final Map mpParameter,final Map mpPostParameter,final BasicCallBack<_AbstractSubData> bc ){
    	Thread t = new Thread() {
    		public void run() {
    			try {
    				showLoading("", getString(R.string.loading) , null);
    				NetUtil.setDefEncoding("UTF-8");
    				String strResult = NetUtil.getPostResult(strAPI,mpParameter,mpPostParameter, ResourceTaker.HTTP_TIMEOUT);
    	    		
    	    		if (ResourceTaker.ISDEBUG) {
    	    			Log.d(getClass().getName(), "callAPI:" + strAPI + ":parameter:" + mpParameter + " :post:" + mpPostParameter + "result: " + strResult);
    	    		}
    	    		
               		_AbstractSubData sd = new QuickReaderJDOM( strResult );
               		String strStatus = sd.getTagText("itemsInfo.status");
            		
               		if( strStatus == null || strStatus.equals("OK") ) {
                		bc.recivedData(sd);
                	} else {
                		bc.onFail( new MPassportException( sd ) );
                	}
    			} catch(Exception ex) {
    				// Network, parse and status errors all end here, so bc gets exactly one
    				// callback per call.
    				bc.onFail( ex );
    			}
    			// Runs after either callback, so the loading dialog shown above is dismissed on
    			// both success and failure.
    			dismissLoading();
    		}
    	};
    	t.start();	
    }

}
