/*
 * Shows the detail screen for one AR item and launches an AR viewer for it. onCreate reads an item
 * id or a serialized item bean from the launching intent, builds the views, then loadData starts
 * four loads: the ad source, the ad list, the item itself when only an id came in, and the item's
 * zip and config file. Each load marks its slot in isCalling/isCalled and calls checkCompleted.
 * Once all four slots are done, checkCompleted posts one UI update that picks the ad source, fills
 * the texts by language and queues the icon download. The action button opens one of two viewers,
 * and a success result from the viewer credits the item's point action, asking the user to log in
 * first when needed.
 */
package com.lorlevo.mtel.movie_express;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.lorlevo.mtel.movie_express.bean.VelroraItemBean;
import com.lorlevo.mtel.movie_express.bean.VelroraListKey;
import com.lorlevo.mtel.movie_express.bean.VelroraListResp;
import com.lorlevo.mtel.movie_express.util.MetroUtil;
import com.evnevo.AndroidApp.AD.ADBean;
import com.evnevo.AndroidApp.AD.ADSourceTaker;
import com.evnevo.AndroidApp.AD.ADView;
import com.evnevo.AndroidApp.BasicCallBack;
import com.evnevo.AndroidApp._AbstractResourceTaker;

import java.io.File;
import java.util.List;
import java.util.Map;

public class VelroraDetailActivity extends _AbstractActivityChild {
	
    public ADView adView;
	
	public TextView txtTitle,txtName,txtDesc;
    public ImageView imgVelvaroIcon;
    
	/**
	 * Item being shown; comes from the intent extra or else from the first entry of the list
	 * fetched by id, and stays null when neither yields one.
	 */
	VelroraItemBean mVelrora;
	/**
	 * Taken from the intent, then replaced by mVelrora.id in loadData when a bean was passed in;
	 * the button handler compares it against the listed ids.
	 */
	String strMetroId;
	
	/**
	 * Config file found in the cache or downloaded; null until downloadVelroraZip finds one, and
	 * the button checks that it exists before launching a viewer.
	 */
	File configFile;
	/**
	 * Zip file name without its path and extension, e.g. "poster_01" for ".../poster_01.zip";
	 * handed to the second viewer.
	 */
	String strFolderName;
	/**
	 * Icon currently shown, kept so onRestart can put it back if the image view has lost its
	 * drawable.
	 */
	Drawable imgIcon;
	
	private MetroUtil metroUtil;
	
	/**
	 * The viewer must return RESULTCODE_SUCCESS for this request code before any points are
	 * credited.
	 */
	public static final int REQUESTCODE_STARTARELVIEW = 18000;
	public static final int RESULTCODE_SUCCESS = 18001;
	public static final int RESULTCODE_FAIL = 18002;
	public static final int REQUESTCODE_LOGIN = 18003;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data){
		// Point handling only runs for items with a point action and a non-blank pointEarn; every
		// other result is ignored.
		if(mVelrora.hasMEPointAction && mVelrora.pointEarn.trim().length() > 0){
			if(requestCode==REQUESTCODE_STARTARELVIEW && resultCode == RESULTCODE_SUCCESS){
				// With both login checks passing, points are credited at once; otherwise a dialog
				// offers the login screen, whose result comes back under REQUESTCODE_LOGIN.
				if(rat.getPassport().isMPassportLogin() && rat.getFacebookPlug().isSessionValid()){
					addPoint();
				}else{
					AlertDialog.Builder builder = new AlertDialog.Builder(_self);
					builder.setMessage(R.string.txtLoginToGainPoint);
					builder.setPositiveButton(R.string.BTN_LOGIN,new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							Intent in = new Intent(_self, FBUserLoginActivity.class);
							startActivityForResult(in, REQUESTCODE_LOGIN);
							dialog.dismiss();
						}
					});
					builder.setNegativeButton(R.string.BTN_CANCEL, null);
					builder.show();
				}
			}else if(requestCode==REQUESTCODE_LOGIN && resultCode == 200){
				addPoint();
			}
		}
	}
	
	/**
	 * Sends the item's point action and id, with two empty strings, while a loading dialog shows;
	 * success shows a message whose OK button closes this screen, and failure shows a mapped
	 * network error and keeps the screen open.
	 */
	private void addPoint(){
		showLoading(R.string.loading_win_title_p,R.string.loading_msg_loading, null);
		rat.getPassport().doPointActionWKey(mVelrora.pointActionItem, mVelrora.id, "", "", new BasicCallBack<Boolean>() {
			
			@Override
			public void recivedData(Boolean result) {
				dismissLoading();
				showError(null,getString(R.string.txtGainPointSuccess), getString(android.R.string.ok),new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				},null);
			}
			
			@Override
			public void onFail(Exception ex) {
				dismissLoading();
				if (_AbstractResourceTaker.ISDEBUG)
					Log.d(getClass().getName(), "add Point fail", ex);
				// Starts from the generic error text; timeouts and socket errors share the timeout
				// text, and an unknown host gives the no-network text.
				String strMessage=getResources().getString(R.string.error_unknown);
				if (ex instanceof java.net.SocketTimeoutException)
					strMessage=getResources().getString(R.string.error_network_timeout);
				else if (ex instanceof java.net.UnknownHostException)
					strMessage=getResources().getString(R.string.error_no_network);
				else if (ex instanceof java.net.SocketException)
					strMessage=getResources().getString(R.string.error_network_timeout);
				else if (ex instanceof org.apache.http.conn.HttpHostConnectException )
					strMessage=getResources().getString(R.string.error_server_maintain);
				showError("",strMessage,null);
			}
		});
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, which buildLayout calls below;
		// Android rejects the request after content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
        					WindowManager.LayoutParams.FLAG_FULLSCREEN);
        
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, 
        					WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        
        metroUtil = new MetroUtil(_self);
        
		// Both extras are optional; with no extras bundle, the id and the bean both stay null and
		// loadData fetches by a null id.
		if(getIntent().getExtras()!=null){
    		Bundle b =getIntent().getExtras();
    		strMetroId = b.getString("velrora_id");
    		mVelrora = (VelroraItemBean) b.getSerializable("velrora_bean");
    	}
		
		// buildLayout has to run before loadData because the load callbacks use adView and the
		// text views it looks up.
		buildLayout();
		loadData();
		FlurryAgent.logEvent("Velrora Detail");
		rat.getLogTool().logItem("section", "zappardetail");
	}
	
	@Override
	public void onStart(){
		if(_AbstractResourceTaker.ISDEBUG)
			Log.d(getClass().getName(), "onStart()");
		
		super.onStart();
		
		// adView is assigned in buildLayout during onCreate, so it is set by the time onStart
		// runs.
		adView.startAD();
		
	}
	
	@Override
	protected void onPause(){
		if(adView!= null)
			adView.pauseAD();
		
		super.onPause();
	}
	
	@Override
	public void onResume(){
		super.onResume();
		
		adView.resumeAD();
		adView.startAD();
	}
	
	@Override
	protected void onRestart(){
		super.onRestart();
		
		// Restores the saved icon only when the view is empty and a drawable has been kept.
		if(imgVelvaroIcon!=null && imgVelvaroIcon.getDrawable()==null
				&& imgIcon!=null){
			
			imgVelvaroIcon.setImageDrawable(imgIcon);
		}
	}
	
	@Override
	public void onDestroy(){
		// The ad view is torn down before the superclass, then the ad source's memory is released.
		adView.destroy();
		
		super.onDestroy();
		
		rat.getADSourceTaker().freeMemory();
	}

	private void buildLayout() {
		setContentView(R.layout.activity_zappardetail);
		
        adView = (ADView) findViewById(R.id.adView);
        adView.setADTaker(rat.getADTaker());
		
		// Back simply closes the screen without setting a result.
		View vwBack = findViewById(R.id.btnBack);
		vwBack.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		txtTitle = (TextView) findViewById(R.id.txtTitle);
		txtName = (TextView) findViewById(R.id.txtVelvaroName);
		txtDesc = (TextView) findViewById(R.id.txtVelvaroContent);
		
		imgVelvaroIcon = (ImageView) findViewById(R.id.imgVelvaroIcon);
        
        View vwVelvaro = findViewById(R.id.btnVelvaro);
        vwVelvaro.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				FlurryAgent.logEvent("Action - Velrora");
				
				// Any exception from the feature query leaves the flag false, so the no-camera
				// message is shown.
				boolean bnHaveCamera = false;
				PackageManager packageManager = getPackageManager();
				try {
					bnHaveCamera = ( packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA));
				} catch (Exception ex) {
					if (_AbstractResourceTaker.ISDEBUG)
						Log.e(getClass().getName(), "Error while camera checking!", ex);
				}
				if (bnHaveCamera) {
					// A missing config file, from a failed or skipped download, shows the loading
					// error, and cancelling that dialog closes the screen.
					if(configFile!=null && configFile.exists()){
						// these items are shown in the HKIFF AR viewer instead of the AREL viewer
						if(!strMetroId.equals("MTA_74C8AED9-2BF9-4AE0-3013-97B2B9E06DF4")
								&& !strMetroId.equals("MTA_1BC6A0EF-5906-FD11-65A4-5D1F27C9258D")
								&& !strMetroId.equals("MTA_19174208-2665-4A16-AC3B-B47C206AD0C6")
								&& !strMetroId.equals("MTA_1AB4A05D-D285-1D45-D905-15FAFE0C6E19")
								&& !strMetroId.equals("MTA_20A7601D-3F9F-37FC-3270-02A9223D3F10")
								&& !strMetroId.equals("MTA_A1F22112-AE02-7755-A4F4-F7270CDB107D")
								&& !strMetroId.equals("MTA_C84FCC46-3383-522A-F13D-A4796C7644DD")
								&& !strMetroId.equals("MTA_85F7C540-4FCE-7913-716B-D48FD4B56F9")){
							// Ids not in the list get the scene viewer, which receives the config
							// file itself.
							startARELViewActivity(configFile);
						}else{
							// Listed ids get the other viewer, which receives only the folder name
							// derived from the zip URL.
							startHKIFFARViewActivty(strFolderName);
						}
					}else{
						String strMessage=getResources().getString(R.string.error_unknown_loading);
						showError("",strMessage,new DialogInterface.OnCancelListener() {
							
							@Override
							public void onCancel(DialogInterface dialog) {
								finish();
							}
						});
					}
					
				} else {
					// Without a camera the viewer is never started; cancelling the message closes
					// the screen.
					String strMessage=getResources().getString(R.string.error_no_camera);
					showError("",strMessage,new DialogInterface.OnCancelListener() {
								
								@Override
								public void onCancel(DialogInterface dialog) {
									finish();
								}
							});
				}
				
			}
		});
	}

	/**
	 * Slots 0 to 3 track the ad source, ad list, item and zip file. Each getData return value is
	 * stored as that slot's in-flight flag, and every callback marks its slot done on failure as
	 * well as success so that checkCompleted can still open the gate.
	 */
	private void loadData() {
		showLoading(R.string.loading, R.string.loading_msg_downloadserver, null);
		
		isCalling[0] = rat.getADSourceTaker().getData(new BasicCallBack<Map<String,String>>() {
			
			@Override
			public void recivedData(Map<String, String> adSource) {
				// The map's ADSOURCE and ADPARAM values are read again in checkCompleted through
				// getCurrentData, not from this argument.
				isCalling[0] = false;
				isCalled[0] = true;
				
				if(_AbstractResourceTaker.ISDEBUG){
					Log.i(getClass().getName(), "ADSource: "+adSource.get("ADSOURCE")+" ID: "+adSource.get("ADPARAM"));
				}
				
				checkCompleted();
			}
			
			@Override
			public void onFail(Exception ex) {
				isCalling[0] = false;
				isCalled[0] = true;
				checkCompleted();
			}
		});
		
		isCalling[1] = rat.getADTaker().getData(new BasicCallBack<List<ADBean>>() {
			
			@Override
			public void recivedData(List<ADBean> adList) {
				isCalling[1] = false;
				isCalled[1] = true;
				checkCompleted();
			}
			
			@Override
			public void onFail(Exception ex) {
				isCalling[1] = false;
				isCalled[1] = true;
				checkCompleted();
			}
		});
		
		// A passed-in bean makes slot 2 done at once and starts the zip step right away; its id
		// replaces whatever id the intent carried.
		if(mVelrora!=null){
			strMetroId = mVelrora.id;
			isCalling[2] = false;
			isCalled[2] = true;
			downloadVelroraZip();
			checkCompleted();
		}else{
			VelroraListKey key = new VelroraListKey();
			key.metaioid = strMetroId;
			
			isCalling[2] = rat.getVelroraTaker().getData(key, new BasicCallBack<VelroraListResp>() {

				@Override
				public void recivedData(VelroraListResp resp) {
					// Only the first item of the response is used; an empty or null response
					// leaves mVelrora null, and downloadVelroraZip then shows the loading error.
					if(resp!=null && resp.metaios!=null && resp.metaios.size()>0){
						mVelrora = resp.metaios.get(0);
					}
					
					isCalling[2] = false;
					isCalled[2] = true;

					downloadVelroraZip();
					
					checkCompleted();
				}

				@Override
				public void onFail(Exception ex) {
					if (_AbstractResourceTaker.ISDEBUG)
						Log.d(getClass().getName(), "Velrora Detail fail", ex);
					String strMessage=getResources().getString(R.string.error_unknown);
					if (ex instanceof java.net.SocketTimeoutException)
						strMessage=getResources().getString(R.string.error_network_timeout);
					else if (ex instanceof java.net.UnknownHostException)
						strMessage=getResources().getString(R.string.error_no_network);
					else if (ex instanceof java.net.SocketException)
						strMessage=getResources().getString(R.string.error_network_timeout);
					else if (ex instanceof org.apache.http.conn.HttpHostConnectException )
						strMessage=getResources().getString(R.string.error_server_maintain);
					// Cancelling the error dialog closes the screen, because there is no item to
					// show.
					showError("",strMessage,new DialogInterface.OnCancelListener() {
								
								@Override
								public void onCancel(DialogInterface dialog) {
									finish();
								}
							});
				}
			});
		}
	}
	
	/**
	 * With no item, slot 3 is marked done and a loading error is shown. Otherwise the folder name
	 * is derived from the zip URL, and either the cached config file or a fresh download fills
	 * configFile before slot 3 is marked done.
	 */
	private void downloadVelroraZip(){
		if(mVelrora==null){
			isCalling[3] = false;
			isCalled[3] = true;
			checkCompleted();
			if (_AbstractResourceTaker.ISDEBUG)
				Log.d(getClass().getName(), "Velrora Detail fail");
			String strMessage=getResources().getString(R.string.error_unknown_loading);
				
			showError("",strMessage,new DialogInterface.OnCancelListener() {
					
					@Override
					public void onCancel(DialogInterface dialog) {
						finish();
					}
				});
		}else{
			// Marks slot 3 as in flight until the cache lookup or the download settles.
			isCalling[3] = true;
			isCalled[3] = false;
			
			String fileUrl = mVelrora.velroraZipFile;
			String configFileName = mVelrora.velroraConfigFile;
			
			if(!TextUtils.isEmpty(fileUrl) && !TextUtils.isEmpty(configFileName)){
				// Example: ".../files/poster_01.zip" gives "poster_01.zip", then "poster_01" after
				// cutting at the last dot.
				String fileNameWithExt = fileUrl.substring(fileUrl.lastIndexOf('/')+1, fileUrl.length());
				String fileName = fileNameWithExt.substring(0, fileNameWithExt.lastIndexOf('.'));
				strFolderName = fileName;
				// The cache is keyed by the folder name, so a hit finishes slot 3 without any
				// network call.
				configFile = metroUtil.getCachedMetroData(fileName);
				if(configFile != null && configFile.exists()){
					if (ResourceTaker.ISDEBUG)
						Log.d(getClass().getName(), "find cached configFile: "+configFile.getAbsolutePath());
					
					isCalling[3] = false;
					isCalled[3] = true;
					checkCompleted();
				}else{
					if (ResourceTaker.ISDEBUG)
						Log.d(getClass().getName(), "start download zip file");
					
					// The download is keyed by the item id and also takes the zip URL and the
					// config file's name; the callback delivers the extracted config file.
					metroUtil.downloadMetroData(strMetroId, fileUrl, configFileName,  new BasicCallBack<File>() {
						
						@Override
						public void recivedData(File configFile) {
							if(configFile!=null && configFile.exists()){
								if (ResourceTaker.ISDEBUG)
									Log.d(getClass().getName(), "downloaded configFile: "+configFile.getAbsolutePath());
								
								// The parameter shadows the field, so the outer instance is named
								// explicitly to keep the file.
								VelroraDetailActivity.this.configFile = configFile;
								isCalling[3] = false;
								isCalled[3] = true;
								checkCompleted();
							}
						}
						
						@Override
						public void onFail(Exception ex) {
							if (ResourceTaker.ISDEBUG)
								Log.d(getClass().getName(), "fail to get config file", ex);
							
							String strMessage=getResources().getString(R.string.error_unknown);
							if (ex instanceof java.net.SocketTimeoutException)
								strMessage=getResources().getString(R.string.error_network_timeout);
							else if (ex instanceof java.net.UnknownHostException)
								strMessage=getResources().getString(R.string.error_no_network);
							else if (ex instanceof java.net.SocketException)
								strMessage=getResources().getString(R.string.error_network_timeout);
							else if (ex instanceof org.apache.http.conn.HttpHostConnectException )
								strMessage=getResources().getString(R.string.error_server_maintain);
							// The error is shown but slot 3 is still marked done, so the page
							// fills in with configFile left null.
							showError("",strMessage);
							
							isCalling[3] = false;
							isCalled[3] = true;
							checkCompleted();
						}
					});
				}
			}else{
				// With no zip URL or config name, the slot finishes with configFile null, and the
				// button later reports the loading error.
				isCalling[3] = false;
				isCalled[3] = true;
				checkCompleted();
			}
		}
	}
	
	/**
	 * Each index matches a load in loadData; isCalled turns true once that load has finished,
	 * whether it worked or not.
	 */
	private boolean[] isCalling = {false,false,false,false};
	private boolean[] isCalled = {false,false,false,false};
	/**
	 * Returns until all four slots are done, then posts the screen update to _Handler. Each later
	 * call after that posts the update again.
	 */
	private void checkCompleted() {
		if(!isCalled[0] || !isCalled[1] || !isCalled[2] || !isCalled[3]){
			return;
		}else{
			_Handler.post(new Runnable() {
				
				@Override
				public void run() {
					ADSourceTaker adsTaker = rat.getADSourceTaker();
					Map<String,String> mpADS = (Map<String,String>) adsTaker.getCurrentData();
					// When no ad source data is current, a fixed source name and parameter are
					// used instead.
					if(mpADS!=null)
						adView.switchADSource(getParentActivity(), mpADS.get("ADSOURCE"), mpADS.get("ADPARAM"));
					else
						adView.switchADSource(getParentActivity(), "MTELAD", "APP_ID_PLACEHOLDER");
					adView.startAD();
					
					if(mVelrora!=null){
						View llMPPointGain = findViewById(R.id.llPointGain);
						TextView txtMPPointGain = (TextView) findViewById(R.id.txtMEPointGain);
						// The points row is shown only for a point action with a non-blank
						// pointEarn; INVISIBLE keeps its layout space.
						if(mVelrora.hasMEPointAction && mVelrora.pointEarn.trim().length() > 0){
							txtMPPointGain.setText(mVelrora.pointEarn);
							llMPPointGain.setVisibility(View.VISIBLE);
						}else{
							llMPPointGain.setVisibility(View.INVISIBLE);
						}
						
						// zh_TW picks the _cht fields and zh_CN the _chs fields; en_US and any
						// other language fall back to the English fields.
						if(rat.getCurrentLang().equals("zh_TW")){
							txtTitle.setText(mVelrora.title_cht);
							txtName.setText(mVelrora.name_cht);
							txtDesc.setText(mVelrora.description_cht);
						}else if(rat.getCurrentLang().equals("zh_CN")){
							txtTitle.setText(mVelrora.title_chs);
							txtName.setText(mVelrora.name_chs);
							txtDesc.setText(mVelrora.description_chs);
						}else if(rat.getCurrentLang().equals("en_US")){
							txtTitle.setText(mVelrora.title_eng);
							txtName.setText(mVelrora.name_eng);
							txtDesc.setText(mVelrora.description_eng);
						}else{
							txtTitle.setText(mVelrora.title_eng);
							txtName.setText(mVelrora.name_eng);
							txtDesc.setText(mVelrora.description_eng);
						}
						
						// The launcher icon stands in until the downloaded one arrives; a failed
						// download keeps it.
						imgIcon = getResources().getDrawable(R.drawable.ic_launcher);
						imgVelvaroIcon.setImageDrawable(imgIcon);
						
                		rat.queueDownloadImage(mVelrora.icon, new BasicCallBack<Drawable>() {
							
							@Override
							public void recivedData(final Drawable drawable) {
								imgIcon = drawable;
								// The new drawable is applied through _Handler instead of directly
								// in this callback.
								_Handler.post(new Runnable() {
									
									@Override
									public void run() {
										imgVelvaroIcon.setImageDrawable(imgIcon);
									}
								});
							}
							
							@Override
							public void onFail(Exception ex) {
							}
						});
					}
					dismissLoading();
				}
			});
        	
		}
	}
	
	/**
	 * Passes the shown title and the config File, which travels as a Serializable extra under a
	 * package-prefixed key.
	 */
	private void startARELViewActivity(File arelConfigFilePath) {
    
		Intent intent = new Intent(_self, ARELViewActivity.class);
    
		intent.putExtra("velrora_title", txtTitle.getText());
    
		intent.putExtra(getPackageName()+".AREL_SCENE", arelConfigFilePath); 	   

		startActivityForResult(intent, REQUESTCODE_STARTARELVIEW);
	}
	
	/**
	 * Uses the same request code as the other viewer, so its result is handled by the same point
	 * logic in onActivityResult.
	 */
	private void startHKIFFARViewActivty(String folderName){
		Intent intent = new Intent(_self, HKIFFARViewActivity.class);
	    
		intent.putExtra("velrora_title", txtTitle.getText());
	    
		intent.putExtra("EXTRA_FOLDER", folderName); 	   

		startActivityForResult(intent, REQUESTCODE_STARTARELVIEW);
	}

}
