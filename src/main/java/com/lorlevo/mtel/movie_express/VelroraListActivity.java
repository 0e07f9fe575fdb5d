/*
 * Android screen that lists the items of one group and loads everything it needs before building
 * the list. loadData starts the section-ad settings request, four data requests and, for a
 * logged-in user, profile and point requests. Each callback records its result in a slot of
 * isCalling/isCalled, or in isCalledSection, and then calls checkCompleted. Only when every flag
 * is set does checkCompleted post the UI work: choose the banner ad source, fill the ListView and
 * show the login prompt or the user panel. Tapping a row opens VelroraDetailActivity, and a
 * successful login restarts this activity so the data loads again with the new session.
 */
package com.lorlevo.mtel.movie_express;

import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.lorlevo.mtel.movie_express.bean.VelroraItemBean;
import com.lorlevo.mtel.movie_express.bean.VelroraListKey;
import com.lorlevo.mtel.movie_express.bean.VelroraListResp;
import com.lorlevo.mtel.movie_express.taker.MovieDBUtil;
import com.evnevo.AndroidApp.AD.ADBean;
import com.evnevo.AndroidApp.AD.ADSourceTaker;
import com.evnevo.AndroidApp.AD.ADView;
import com.evnevo.AndroidApp.AD.AmazeExtend;
import com.evnevo.AndroidApp.AD.CrazyADView;
import com.evnevo.AndroidApp.BasicCallBack;
import com.evnevo.AndroidApp.MtelPassport.Bean.MyInfoBean;
import com.evnevo.AndroidApp._AbstractResourceTaker;

import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.List;
import java.util.Map;

import org.apache.http.conn.HttpHostConnectException;

public class VelroraListActivity extends _AbstractActivityChild {
	/**
	 * Request code passed to FBUserLoginActivity; onActivityResult does not check it and reacts
	 * only to resultCode 200.
	 */
	public static final int REQUESTCODE_ZAPPARLISTACTIVITY = 5000;
	/**
	 * One slot per request. Slot 0 is the ad source, 1 the ad list, 2 the list data, 3 the movie
	 * DB settings, 4 the profile and 5 the points. isCalling holds the in-flight state and
	 * isCalled turns true once a callback has run.
	 */
	private boolean[] isCalling = { false, false, false, false, false, false };
	private boolean[] isCalled = { false, false, false, false, false, false };
	protected VelroraListResp velroraListResp;

	private ListView lstVelvaro;

	View btnInfoView;
	TextView txtTitle;
	LinearLayout llFBLogin, llUserProfile;
	public ImageView imgFBImage;
	public ADView adView;
	public TextView txtNickname;
	public TextView txtUserPoint;

	/**
	 * Copied from the movie DB settings; it decides whether the login prompt, user panel and info
	 * button are shown at all.
	 */
	boolean bnVelroraLogin = false;
	public MyInfoBean myInfo = null;
	public Integer intMyPoint = null;
	protected boolean isCallingSection = false;
	protected boolean isCalledSection = false;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (_AbstractResourceTaker.ISDEBUG)
			Log.d(getClass().getName(), "onActivityResult " + requestCode + "/" + resultCode);
		// A result of 200 means login succeeded. The screen restarts with CLEAR_TOP and finishes
		// itself, so onCreate runs loadData again and slots 4 and 5 are fetched with the new
		// session. The restart is skipped while any of slots 0 to 3 is still in flight; slots 4
		// and 5 are not checked.
		if (resultCode == 200) {
			if (_AbstractResourceTaker.ISDEBUG)
				Log.d(getClass().getName(), "onActivityResult FB Login Success");

			// Login 成功
			if (!isCalling[0] && !isCalling[1] && !isCalling[2] && !isCalling[3]) {
				Intent intent = new Intent();
				intent.setClass(_self, VelroraListActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		/* 不顯示標題列 */
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		/* 將此Activity設定為全螢幕 */
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
		getIntent().getExtras();
		buildLayout();
		loadData();
		FlurryAgent.logEvent("Velrora List");
		rat.getLogTool().logItem("section", "zapparlist");
	}

	/**
	 * Activity 開始
	 */
	@Override
	public void onStart() {
		if (_AbstractResourceTaker.ISDEBUG)
			Log.d(getClass().getName(), "onStart()");
		super.onStart();
		// adView is assigned in buildLayout during onCreate, so it is already set here and in
		// onResume.
		adView.startAD();
	}

	@Override
	protected void onPause() {
		if (adView != null)
			adView.pauseAD();
		super.onPause();
	}

	/**
	 * Activity 呼叫返回執行(每次都會執行)
	 */
	@Override
	public void onResume() {
		super.onResume();
		
		// lstVelvaro stays null until checkCompleted builds it. Refreshing the adapter on return,
		// for example from the detail screen, redraws rows whose data may have changed.
		if (lstVelvaro != null && lstVelvaro.getAdapter() != null)
			((BaseAdapter) lstVelvaro.getAdapter()).notifyDataSetChanged();
		adView.resumeAD();
		adView.startAD();
	}

	@Override
	public void onDestroy() {
		adView.destroy();
		super.onDestroy();
		// Frees the ad-source cache once the activity is torn down.
		rat.getADSourceTaker().freeMemory();
	}

	private void buildLayout() {
		setContentView(R.layout.activity_zapparlist);
		adView = (ADView) this.findViewById(R.id.adView);
		adView.setADTaker(rat.getADTaker());
		View vwViewMenu = findViewById(R.id.btnMenu);
		vwViewMenu.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				showMenu();
			}
		});
		txtTitle = (TextView) findViewById(R.id.txtTitle);
		llFBLogin = (LinearLayout) findViewById(R.id.llFBLogin);
		llUserProfile = (LinearLayout) findViewById(R.id.llUserProfile);
		imgFBImage = (ImageView) findViewById(R.id.imgFBImage);
		txtNickname = (TextView) findViewById(R.id.txtNickname);
		txtUserPoint = (TextView) findViewById(R.id.txtUserPoint);
		btnInfoView = findViewById(R.id.btnInfoView);
	}

	/**
	 * 初始化所需資訊
	 */
	private void loadData() {
		/* 顯示讀取ProgressDialog * */
		showLoading(R.string.loading, R.string.loading_msg_downloadserver, null);
		// Started first because checkCompleted also waits on isCalledSection, not just the six
		// slots.
		callingSetion();
		// The boolean returned by getData becomes the in-flight flag, and the callback clears it.
		// Success and failure both mark the slot done, so a failed ad-source load does not block
		// the list.
		isCalling[0] = rat.getADSourceTaker().getData(new BasicCallBack<Map<String, String>>() {

			@Override
			public void recivedData(Map<String, String> data) {
				isCalling[0] = false;
				isCalled[0] = true;
				if (_AbstractResourceTaker.ISDEBUG)
					Log.i(getClass().getName(), "ADSource: " + data.get("ADSOURCE") + " ID: " + data.get("ADPARAM"));
				checkCompleted();
			}

			@Override
			public void onFail(Exception ex) {
				isCalling[0] = false;
				isCalled[0] = true;
				checkCompleted();
			}
		});

		// Same pattern as slot 0: a failure still counts as done, so the list is built without
		// banner ads.
		isCalling[1] = rat.getADTaker().getData(new BasicCallBack<List<ADBean>>() {

			@Override
			public void recivedData(List<ADBean> adBeans) {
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

		// The group and item ids come from the intent extras velrora_groupid and velrora_id.
		VelroraListKey key = new VelroraListKey();
		key.grpid = this.getIntent().getStringExtra("velrora_groupid");
		key.metaioid = this.getIntent().getStringExtra("velrora_id");
		isCalling[2] = rat.getVelroraTaker().getData(key, new BasicCallBack<VelroraListResp>() {
			@Override
			public void recivedData(VelroraListResp resp) {
				isCalling[2] = false;
				isCalled[2] = true;
				velroraListResp = resp;
				checkCompleted();
			}

			// On failure isCalled[2] is never set, so checkCompleted never builds the list.
			// Instead an error dialog appears and cancelling it finishes the activity. The first
			// matching exception type in the chain picks the message, and anything else gets the
			// generic unknown-error text.
			@Override
			public void onFail(Exception ex) {
				if (_AbstractResourceTaker.ISDEBUG)
					Log.d(getClass().getName(), "Velrora fail", ex);
				String strMessage = getResources().getString(R.string.error_unknown);
				if (ex instanceof SocketTimeoutException) {
					strMessage = getResources().getString(R.string.error_network_timeout);
				} else if (ex instanceof UnknownHostException) {
					strMessage = getResources().getString(R.string.error_no_network);
				} else if (ex instanceof SocketException) {
					strMessage = getResources().getString(R.string.error_network_timeout);
				} else if (ex instanceof HttpHostConnectException) {
					strMessage = getResources().getString(R.string.error_server_maintain);
				}
				showError("", strMessage, new OnCancelListener() {
					public void onCancel(DialogInterface dialog) {
						finish();
					}
				});
			}
		});

		isCalling[3] = rat.getMovieDBTaker().getData(new BasicCallBack<MovieDBUtil>() {
			@Override
			public void recivedData(MovieDBUtil movieDB) {
				// The read is wrapped so that a missing settings object leaves bnVelroraLogin at
				// false, which hides the login features.
				try {
					bnVelroraLogin = movieDB.getSettingInfo().bnmetaiologin;
				} catch (Exception e) {
					if (ResourceTaker.ISDEBUG)
						Log.d(getClass().getName(), "get bnVelroraLogin fail", e);
				}
				isCalling[3] = false;
				isCalled[3] = true;
				checkCompleted();
			}

			@Override
			public void onFail(Exception ex) {
				if (ResourceTaker.ISDEBUG)
					Log.d(getClass().getName(), "get bnVelroraLogin fail", ex);
				// A failed settings load also counts as done, so the list still appears with the
				// login features hidden.
				isCalling[3] = false;
				isCalled[3] = true;
				checkCompleted();
			}
		});

		// Profile and points are fetched only when both the passport login and the Facebook
		// session are valid.
		if (rat.getPassport().isMPassportLogin() && rat.getFacebookPlug().isSessionValid()) {
			// Get MyInfo
			isCalling[4] = true;
			rat.getPassport().getMyProfile(new BasicCallBack<MyInfoBean>() {
				@Override
				public void recivedData(MyInfoBean info) {
					if (_AbstractResourceTaker.ISDEBUG)
						Log.d(getClass().getName(), "My Info got: " + ((info != null) ? "not null" : "null"));
					myInfo = info;
					isCalling[4] = false;
					isCalled[4] = true;
					checkCompleted();
				}

				// As with the list request, a failure here leaves slot 4 unset, so the list is
				// never built and the dialog's cancel closes the screen.
				@Override
				public void onFail(Exception ex) {
					String strMessage = getResources().getString(R.string.error_unknown_loading);
					if (ex instanceof SocketTimeoutException)
						strMessage = getResources().getString(R.string.error_network_timeout);
					else if (ex instanceof UnknownHostException)
						strMessage = getResources().getString(R.string.error_no_network);
					else if (ex instanceof SocketException)
						strMessage = getResources().getString(R.string.error_network_timeout);
					else if (ex instanceof HttpHostConnectException)
						strMessage = getResources().getString(R.string.error_server_maintain);
					showError("", strMessage, new OnCancelListener() {
						public void onCancel(android.content.DialogInterface dialog) {
							finish();
						}
					});
				}
			});

			// Get MEPoint
			isCalling[5] = true;
			rat.getPassport().getMEPoint(new BasicCallBack<Integer>() {
				@Override
				public void recivedData(Integer point) {
					intMyPoint = point;
					isCalling[5] = false;
					isCalled[5] = true;
					checkCompleted();
				}

				// Same handling as the profile failure: slot 5 stays unset and cancelling the
				// dialog finishes the activity.
				@Override
				public void onFail(Exception ex) {
					String strMessage = getResources().getString(R.string.error_unknown_loading);
					if (ex instanceof SocketTimeoutException)
						strMessage = getResources().getString(R.string.error_network_timeout);
					else if (ex instanceof UnknownHostException)
						strMessage = getResources().getString(R.string.error_no_network);
					else if (ex instanceof SocketException)
						strMessage = getResources().getString(R.string.error_network_timeout);
					else if (ex instanceof HttpHostConnectException)
						strMessage = getResources().getString(R.string.error_server_maintain);
					showError("", strMessage, new OnCancelListener() {
						public void onCancel(android.content.DialogInterface dialog) {
							finish();
						}
					});
				}
			});

		} else {
			// Not logged in: slots 4 and 5 count as done with null profile and points, which later
			// selects the login prompt when bnVelroraLogin is true.
			isCalling[4] = false;
			isCalled[4] = true;
			isCalling[5] = false;
			isCalled[5] = true;
			intMyPoint = null;
			myInfo = null;
			// Needed because other callbacks may already have called checkCompleted before slots 4
			// and 5 were marked, and those calls would have stopped on them.
			checkCompleted();
		}
	}

	/**
	 * 如果全部的連線取得完成後執行
	 */
	private void checkCompleted() {
		// Only the call that finds all seven flags true builds the screen. Up to that point every
		// call returns without doing anything.
		if (isCalled[0] && isCalled[1] && isCalled[2] && isCalled[3] && isCalled[4] && isCalled[5] && isCalledSection)
			_Handler.post(new Runnable() {
				@Override
				public void run() {
					FlurryAgent.logEvent("Zapper List");

					showSectionAD();
					ADSourceTaker adsTaker = rat.getADSourceTaker();
					Map<String, String> mpADS = adsTaker.getCurrentData();
					// With no current ad-source data, the banner falls back to the MTELAD source.
					if (mpADS != null)
						adView.switchADSource(getParentActivity(), mpADS.get("ADSOURCE"), mpADS.get("ADPARAM"));
					else
						adView.switchADSource(getParentActivity(), "MTELAD", "YOUR_MTELAD_APP_ID");
					// Restarts the banner after its source has been switched.
					adView.startAD();

					txtTitle.setText(velroraListResp.groupName);
					lstVelvaro = (ListView) findViewById(R.id.listVelvaro);
					lstVelvaro.setAdapter(new BaseAdapter() {

						@Override
						public int getCount() {
							// Reports zero rows while there is no response, so a missing response
							// draws no rows.
							return velroraListResp == null ? 0 : velroraListResp.metaios.size();
						}

						@Override
						public Object getItem(int position) {
							// Returns the position rather than the bean; the click handler reads
							// the bean straight from metaios.
							return position;
						}

						@Override
						public long getItemId(int position) {
							return position;
						}

						@Override
						public View getView(int position, View convertView, ViewGroup parent) {
							// Rows are recycled, so a view is inflated only when convertView is
							// null. Every field, including the badge visibility, is reset on each
							// call.
							View view = convertView;
							if (view == null) {
								LayoutInflater mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
								view = mInflater.inflate(R.layout.listitem_zapparlist, null);
							}
							final VelroraItemBean velrora = velroraListResp.metaios.get(position);
							ImageView velvaroIconImage = (ImageView) view.findViewById(R.id.imgVelvaroIcon);
							TextView txtVelvaro = (TextView) view.findViewById(R.id.txtVelvaroItemName);
							// Use app lang pref.
							if (rat.getCurrentLang().equals("zh_TW")) {
								// 繁中顯示繁中名稱
								txtVelvaro.setText(velrora.name_cht);
							} else if (rat.getCurrentLang().equals("zh_CN"))
								// 簡中顯示簡中名稱
								txtVelvaro.setText(velrora.name_chs);
							else if (rat.getCurrentLang().equals("en_US"))
								// 英文提供美式顯示英文名稱
								txtVelvaro.setText(velrora.name_eng);
							else
								// 非以上語系，顯示英文名稱
								txtVelvaro.setText(velrora.name_eng);
							View pointGain = view.findViewById(R.id.rlMEPointGain);
							// The badge appears only when the item has a point action and a
							// non-empty pointEarn. For example, pointEarn "10" shows the label
							// text, then ": 10". Otherwise it is hidden, because a recycled row
							// may still show it.
							if (velrora.hasMEPointAction && velrora.pointEarn.length() > 0) {
								pointGain.setVisibility(View.VISIBLE);
								TextView txtMPPointGain = (TextView) view.findViewById(R.id.txtMEPointGain);
								txtMPPointGain.setText(getResources().getString(R.string.txtMEPointGain) + ": " + velrora.pointEarn);
							} else
								pointGain.setVisibility(View.GONE);

							// The default image is reset on every row because the profile branch
							// below switches the shared loader's default to fbprofilepic.
							imageLoader.setImageFadeIn(false);
							imageLoader.setDefaultImageResources(R.drawable.ic_launcher);
							imageLoader.loadImage(velrora.poster, velvaroIconImage);
							// The contains check stops a recycled ImageView from being added to
							// the recycle list twice.
							if (!alImageViewNeedRecycle.contains(velvaroIconImage))
								alImageViewNeedRecycle.add(velvaroIconImage);
							return view;
						}
					});
					lstVelvaro.setOnItemClickListener(new OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
							// Passes the item id and the whole bean to the detail screen through
							// runIntent.
							VelroraItemBean velrora = velroraListResp.metaios.get(position);
							Intent in = new Intent(getParentActivity(), VelroraDetailActivity.class);
							in.putExtra("velrora_id", velrora.id);
							in.putExtra("velrora_bean", velrora);
							runIntent(in);
						}
					});

					// Show FB login or Not
					if (bnVelroraLogin) {
						// The login prompt appears when either the points or the profile is
						// missing, as in the not-logged-in branch where both are null. Its click
						// opens FBUserLoginActivity for a result that onActivityResult handles.
						if (intMyPoint == null || myInfo == null) {
							llFBLogin.setVisibility(View.VISIBLE);
							llUserProfile.setVisibility(View.GONE);
							llFBLogin.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(View v) {
									Intent in = new Intent(_self, FBUserLoginActivity.class);
									startActivityForResult(in, REQUESTCODE_ZAPPARLISTACTIVITY);
								}
							});
						} else {
							llFBLogin.setVisibility(View.GONE);
							llUserProfile.setVisibility(View.VISIBLE);
							String strUrl = "getuserimage.image".toLowerCase().equals("http://") ? "getuserimage.image" : rat.getPassbook().getMPassportDomain()
									+ "/java/mepassport/getuserimage.image";
							strUrl += "?uid=" + myInfo.strUserId;
							imageLoader.setDefaultImageResources(R.drawable.fbprofilepic);
							imageLoader.DisplayImage(strUrl, imgFBImage);
							String strUserName = myInfo.strName;
							if (_AbstractResourceTaker.ISDEBUG)
								Log.d(getClass().getName(), "strUserName: " + myInfo.strName);
							txtNickname.setText(strUserName);
							// intMyPoint is non-null here because of the check above;
							// concatenating with "" turns it into text.
							txtUserPoint.setText("" + intMyPoint.intValue());
						}
						// The info button opens the point table in WebActivity, with the common
						// parameters appended and CONTROL set to true. It is wired in both login
						// states.
						btnInfoView.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								String strURL = "http://game.portal.example/fb/movieexpress/mepp/pointtable.go?" + rat.getCommonParameter();
								Intent in = new Intent(_self, WebActivity.class);
								in.putExtra("URL", strURL);
								in.putExtra("CONTROL", new Boolean(true));
								startActivity(in);
							}
						});
					} else {
						// With the feature off, the login prompt, the user panel and the info
						// button are all hidden.
						llFBLogin.setVisibility(View.GONE);
						llUserProfile.setVisibility(View.GONE);
						btnInfoView.setVisibility(View.GONE);
					}
					// Closes the dialog opened in loadData. This is reached only after every
					// request has been marked done.
					dismissLoading();
				}
			});
	}

	protected void callingSetion() {
		// On success, startat and adperchage are parsed into rat.intStartAt and rat.intAdPerchage,
		// so both must hold decimal integers for Integer.valueOf to succeed and the flag to be
		// set.
		isCallingSection = rat.getSectionADSourceTaker().getData(new BasicCallBack<Map<String, String>>() {

			@Override
			public void recivedData(Map<String, String> data) {

				rat.intStartAt = Integer.valueOf(data.get("startat"));
				rat.intAdPerchage = Integer.valueOf(data.get("adperchage"));
				isCallingSection = false;
				isCalledSection = true;
				checkCompleted();

			}

			@Override
			public void onFail(Exception ex) {
				// The error is stored on rat, and the request still counts as done so the list is
				// not blocked.
				rat.setLastError(ex);
				isCallingSection = false;
				isCalledSection = true;
				checkCompleted();
			}
		});
	}

	protected void showSectionAD() {
		Map<String, String> data = rat.getSectionADSourceTaker().getCurrentData();
		if (data != null) {
			// Records a visit for the menu given by the SECTION_AD_MENU extra (-1 if absent).
			// rat.canShowSeciontAD then decides whether a section ad runs this time.
			rat.addSeciontADCount(getIntent().getIntExtra(ResourceTaker.SECTION_AD_MENU, -1));
			if (rat.canShowSeciontAD()) {
				String strADSource = data.get("ADSOURCE");
				String strADParam = data.get("ADPARAM");
				if (_AbstractResourceTaker.ISDEBUG)
					Log.d(getClass().getName(), "SectionADS: " + strADSource + " Param: " + strADParam);
				// MTELAD builds a CrazyADView bound to the section crazy-ad taker, and AMAZE
				// commits a section ad with "F". Any other source shows nothing.
				if (
					("MTELAD").equals(strADSource)) {

					CrazyADView crazyView = new CrazyADView(_self);
					crazyView.setADTaker(rat.getSectionCrazyADTaker());
					crazyView.initalAD();
					if (_AbstractResourceTaker.ISDEBUG)
						Log.d(getClass().getName(), "Mtel Crazy AD: " + strADParam);
				} else if (("AMAZE").equals(strADSource)) {
					com.privevan.ad.AmazeAd amazeAD = AmazeExtend.getAmazeInstance(this, strADParam);
					amazeAD.commitSectionAd("F");
					if (_AbstractResourceTaker.ISDEBUG)
						Log.d(getClass().getName(), "Amaze Section AD: commitSectionAd(F): " + strADParam);
				}
			}
		}
	}

}
