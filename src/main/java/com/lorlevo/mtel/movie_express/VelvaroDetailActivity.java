/*
 * A full-screen detail screen that shows one item from a downloaded list, with an ad banner, a
 * points figure and a button that opens an embedded camera view for the item's content key.
 * onCreate reads the item id from the launch intent, builds the views, then starts four
 * asynchronous fetches. Each success or failure callback marks its slot in isCalled and calls
 * checkCompleted, which posts the binding work to _Handler once all four slots are set. If the
 * item list fails, an error dialog closes the screen and that slot stays unmarked, so binding does
 * not run.
 */
package com.lorlevo.mtel.movie_express;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.lorlevo.mtel.movie_express.bean.VelvaroBean;
import com.evnevo.AndroidApp.AD.ADBean;
import com.evnevo.AndroidApp.AD.ADSourceTaker;
import com.evnevo.AndroidApp.AD.ADView;
import com.evnevo.AndroidApp.BasicCallBack;
import com.evnevo.AndroidApp.MtelPassport.Bean.PointActionBean;
import com.evnevo.AndroidApp._AbstractResourceTaker;
import com.velvaro.VelvaroEmbed;

import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.conn.HttpHostConnectException;

public class VelvaroDetailActivity extends _AbstractActivityChild  {
	
	/**
	 * Intent extra key that carries the id of the item to show.
	 */
	public static final String EXTRA_ZAPPARID = "SHOWID"; 
	public ADView adView = null;
	public TextView txtTitle = null;
	public TextView txtDesc = null;
	public ImageView imgVelvaroIcon = null; 
	protected VelvaroBean velvaroBean = null;
	protected ArrayList<VelvaroBean> velvaroList = null;
	/**
	 * Both arrays use one slot per fetch: 0 ad source, 1 ad list, 2 item list, 3 point action.
	 * isCalled is the flag that checkCompleted waits on.
	 */
	private boolean isCalling[] = {false, false, false, false};
	private boolean isCalled[] = {false, false, false, false};
	/**
	 * Stays null when the intent has no extras, and then the first list item is shown.
	 */
	protected String strVelvaroId = null;
	protected PointActionBean pointActionInfo = null;

	// LIFTCYCLE
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must run before setContentView, which buildLayout calls, so these
		// window calls come first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN); 
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);

		// READ VELVARO ID
		Bundle b = getIntent().getExtras();
		if  (b != null) {
			strVelvaroId = b.getString(EXTRA_ZAPPARID);
		}
		// The views must exist before loadData, because its callbacks end in checkCompleted, which
		// writes to adView and the text views.
		buildLayout();
		loadData();
		rat.getLogTool().logItem("section", "zappardetail");
	}
	
	@Override
    public void onStart() {
    	if (_AbstractResourceTaker.ISDEBUG)
    		Log.d(getClass().getName(), "onStart()");
    	super.onStart();
    	// adView is assigned in buildLayout during onCreate, so it is set by the time onStart
    	// runs.
    	adView.startAD();
    }
	
	@Override 
	protected void onPause() {
		if (adView != null) adView.pauseAD();
		super.onPause();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		adView.resumeAD();
		adView.startAD();
	}
	
	@Override
	public void onDestroy() {
		adView.destroy();
		super.onDestroy();
		// Releases the ad source taker's memory after the activity itself is torn down.
		rat.getADSourceTaker().freeMemory();
	}
	
	private void buildLayout() {
		
		setContentView(R.layout.activity_zappardetail);
		
		// ADS
		adView = (ADView) this.findViewById(R.id.adView);
		adView.setADTaker(rat.getADTaker());
		
		// BACK
		View vwBack = findViewById(R.id.btnBack); 
		vwBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				finish();
			}
		});

		// VELVARO LAUNCHER
		txtTitle = (TextView) findViewById(R.id.txtVelvaroName);
		txtDesc = (TextView) findViewById(R.id.txtVelvaroContent);
		imgVelvaroIcon = (ImageView) findViewById(R.id.imgVelvaroIcon);
		
		View vwVelvaro = findViewById(R.id.btnVelvaro); 
		vwVelvaro.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// Defaults to true, so if the feature check throws, the tap still goes on to
				// launch.
				boolean bnHaveCamera = true;
				PackageManager packageManager = getPackageManager();
				try {
					bnHaveCamera = packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA);
				} catch (Exception ex){
					if (_AbstractResourceTaker.ISDEBUG)
						Log.e(getClass().getName(), "Error while camera checking!",ex);
				}
				if (bnHaveCamera) {
					// velvaroBean is null until checkCompleted binds it, so taps made before
					// loading finishes do nothing.
					if (velvaroBean != null) {
						// Start Velvaro Embed with the selected content key
						Intent i = new Intent(getParentActivity(), VelvaroEmbed.getClassForIntent());
						i.putExtra("contentkey", velvaroBean.strKey);
						startActivity(i);
						
						rat.getLogTool().logItem("feature", "zapparplay");
						// Uses the id from the intent rather than the bound item's id, so it is
						// null when no id was passed in.
						rat.doPassportPointActionWKey("ZAPPARPLAY2", strVelvaroId, "", "");
						// flurry
						FlurryAgent.logEvent("Action - Zap");
					}
				} else {
					String strMessage = getResources().getString(R.string.error_no_camera);
					showError("", strMessage, new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
							finish();
						}
					});
				}
			}
		});
	
	}
	
	private void loadData() {

		// Only checkCompleted's posted runnable dismisses this dialog, after all four fetches
		// report back.
		showLoading(R.string.loading, R.string.loading_msg_downloadserver, null);
		
		// GET AD SOURCE
		isCalling[0] = rat.getADSourceTaker().getData(new BasicCallBack<Map<String, String>>() {
			@Override
			public void recivedData(Map<String, String> mapData) {
				isCalling[0] = false;
				isCalled[0] = true;
				if (_AbstractResourceTaker.ISDEBUG)
					Log.i(getClass().getName(), "ADSource: " + mapData.get("ADSOURCE") + " ID: " + mapData.get("ADPARAM"));
				checkCompleted();
			}
			@Override
			public void onFail(Exception ex) {
				isCalling[0] = false;
				isCalled[0] = true;
				checkCompleted();
			}
		});

		// GET AD LIST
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
		
		// GET VELVARO LIST
		isCalling[2] = rat.getVelvaroTaker().getData(new BasicCallBack<ArrayList<VelvaroBean>>() {
			@Override
			public void recivedData(ArrayList<VelvaroBean> velvaroData) {
				isCalling[2] = false;
				isCalled[2] = true;
				// Stored before checkCompleted runs, because the binding step iterates this list.
				velvaroList = velvaroData;
				checkCompleted();
			}
			
			@Override
			public void onFail(Exception ex) {
				if (_AbstractResourceTaker.ISDEBUG)
					Log.d(getClass().getName(), "Velvaro fail", ex);
				
				// Fallback text for any exception that none of the checks below match.
				String strMessage = getResources().getString(R.string.error_unknown);
				if (ex instanceof SocketTimeoutException) {
					strMessage = getResources().getString(R.string.error_network_timeout);
				} else if (ex instanceof UnknownHostException) {
					strMessage  = getResources().getString(R.string.error_no_network);
				} else if (ex instanceof HttpHostConnectException) {
					// checked before SocketException, which it extends
					strMessage  = getResources().getString(R.string.error_server_maintain);
				} else if (ex instanceof SocketException) {
					strMessage  = getResources().getString(R.string.error_network_timeout);
				}
				// This branch sets no isCalled flag. Cancelling the dialog is what ends the
				// screen.
				showError("", strMessage, new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						finish();
					}
				});
			}
		});
		
        // GET POINT
        isCalling[3] = rat.getPointActionTaker().getData("ZAPPARPLAY2", new BasicCallBack<PointActionBean>() {
            @Override
            public void recivedData(PointActionBean pointAction) {
                isCalling[3] = false;
                isCalled[3] = true;
                pointActionInfo = pointAction;
                checkCompleted();
            }
            @Override
            public void onFail(Exception ex) {
                isCalling[3] = false;
                isCalled[3] = true;
                checkCompleted();
            }
        });
	}
	
	private void checkCompleted() {
		// Callbacks can arrive in any order, so only the last of the four passes this check.
		if (isCalled[0] && isCalled[1] && isCalled[2] && isCalled[3]) {
			// The UI work is posted to _Handler so it runs on that handler's thread, whichever
			// thread delivered the last callback.
			_Handler.post(new Runnable() {
				@Override
				public void run() {
					// flurry
					FlurryAgent.logEvent("Zapper Event");
					
					// AD Source
					ADSourceTaker adsTaker = rat.getADSourceTaker();
					// Reads the taker's stored data rather than the callback's map. It is null
					// when nothing was fetched.
					Map<String, String> mpADS = (Map<String, String>) adsTaker.getCurrentData();
					if (mpADS != null) {
						adView.switchADSource(getParentActivity(), mpADS.get("ADSOURCE"), mpADS.get("ADPARAM"));
					} else {
						// Hard-coded default ad source, used when the taker holds no data.
						adView.switchADSource(getParentActivity(), "MTELAD", "APP_YOUR-MTELAD-APP-ID");
					}
					adView.startAD();
					
                    // Point Info
                    TextView txtMPPointGain = (TextView) findViewById(R.id.txtMEPointGain);
                    if (pointActionInfo!= null) {
                        // The empty-string prefix turns the int into text. setText with a bare int
                        // would treat it as a resource id.
                        txtMPPointGain.setText("" + pointActionInfo.intPointAdd);
                    } else {
                        txtMPPointGain.setText("");
                    }
					// BIND DATA
					if (strVelvaroId != null) {
						// The loop does not break, so if ids repeat, the last match wins.
						for (VelvaroBean zBean : velvaroList) {
							if (strVelvaroId.equals(zBean.strId)) {
								velvaroBean = zBean;
							}
						}
					}
					// When there is no id or no match, the first item is used. For example, an id
					// of "5" against items "1" and "2" binds item "1". An empty list leaves
					// velvaroBean null and skips binding.
					if (velvaroBean == null && velvaroList.size() > 0 ) velvaroBean = velvaroList.get(0);
					if (velvaroBean != null) {
						// Picks the name and description fields by the current language string.
						// Any value other than the three listed falls back to English.
						if (rat.getCurrentLang().equals("zh_TW")) {
							txtTitle.setText(velvaroBean.strName_cht);
							txtDesc.setText(velvaroBean.strDesc_cht);
						} else if (rat.getCurrentLang().equals("zh_CN")) {
							txtTitle.setText(velvaroBean.strName_chs);
							txtDesc.setText(velvaroBean.strDesc_chs);
						} else if (rat.getCurrentLang().equals("en_US")) {
							txtTitle.setText(velvaroBean.strName_eng);
							txtDesc.setText(velvaroBean.strDesc_eng);
						} else {
							txtTitle.setText(velvaroBean.strName_eng);
							txtDesc.setText(velvaroBean.strDesc_eng);
						}
						
						// The launcher icon is shown as a placeholder until the item's own icon
						// has downloaded. A failed download leaves the placeholder in place,
						// because onFail is empty.
						imgVelvaroIcon.setImageDrawable(getResources().getDrawable(R.drawable.ic_launcher));
						BasicCallBack<Drawable> cb = new BasicCallBack<Drawable>() {
							private BasicCallBack<Drawable> self = this;
							@Override
							public void onFail(Exception ex) {}
							@Override
							public void recivedData(final Drawable icon) {
								// Posted back through _Handler so the ImageView is updated on the
								// handler's thread.
								_Handler.post(new Runnable() {
									@Override
									public void run() {
										imgVelvaroIcon.setImageDrawable(icon);
									}
								});
							}
						};
						velvaroBean.downloadIcon(rat, cb);
						
						// Logs which item was actually shown, which may be the fallback first
						// item.
						rat.getLogTool().logItem("velvaro", velvaroBean.strId);
						
					}
					// DISMISS LOADING
					dismissLoading();
				}
			}); 
		}
	}
	
}
