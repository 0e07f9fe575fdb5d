/*
 * Links two apps in a ticket purchase. On the calling side, it asks the server to begin a
 * transaction, builds an explicit intent for the other app's activity from the reply, then reports
 * that activity's result back to the server. On the called side, it reads the hand-off extras from
 * the launch intent, forwards them between its own activities, and finishes with a result intent,
 * optionally logging success or failure to the server first. One process-wide instance holds the
 * pending transaction, the received ids in public fields, and a weak reference to the latest
 * activity passed in, which the main-thread progress dialog uses. checkIsAppCallApp must run
 * before the forwarding and finishing methods, since they read the fields it fills.
 */
package com.evnevo.appcallapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.evnevo.AndroidApp.BasicCallBack;
import com.evnevo.appcallapp.bean.AddTokenKey;
import com.evnevo.appcallapp.bean.BasicResponse;
import com.evnevo.appcallapp.bean.BeginTransactionKey;
import com.evnevo.appcallapp.bean.BeginTransactionRasp;
import com.evnevo.appcallapp.bean.TransactionFailKey;
import com.evnevo.appcallapp.bean.TransactionSuccessKey;
import com.evnevo.appcallapp.bean.TransactionUpdateResp;
import com.evnevo.appcallapp.utils.APIUtil;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

public class AppCallAppManager {
	//#region extra Key
	public static final String EXTRA_ISAPPCALLAPP = "AppCallApp_isTrue";
	/**
	 * Set only by passIntentAndStratActivityInApp, so checkIsInPassApp can tell a launch forwarded
	 * inside the called app from the first launch by the calling app.
	 */
	public static final String EXTRA_ISINPASSAPP = "AppCallApp_isInPassApp";
	public static final String EXTRA_TRANSACTIONID = "AppCallApp_TransactionID";
	public static final String EXTRA_SHOWID = "AppCallApp_ShowId";
	public static final String EXTRA_VENUEID = "AppCallApp_VenueId";
	public static final String EXTRA_SCHEDULEID = "AppCallApp_ScheduleId";
	public static final String EXTRA_SCHEDULETIME = "AppCallApp_Scheduletime";
	public static final String EXTRA_TICKET = "AppCallApp_Ticket";
	public static final String EXTRA_ISEXTERNALLOGGING = "AppCallApp_ExternalLogging";
	public static final String EXTRA_REASON = "AppCallApp_Reason";
	public static final String EXTRA_BASEKEY = "AppCallApp_BaseKey";
	public static final String EXTRA_DOMAIN = "AppCallApp_Domain";
	//#endregion
	
	//#region reason key
	public static final String REASON_CANCEL="canceled";
	public static final String REASON_NOINSTALLED="notinstalled";
	/**
	 * These strings reach the callback of onActivityResult; for RESULT_FAIL the callback gets the
	 * reason extra sent by the called app instead of REASON_FAILED.
	 */
	public static final String REASON_SUCCESS="scuccess";
	public static final String REASON_FAILED="failed";
	//#endregion
	
	//#region intent Key
	public static final String ACTION_EXTRA = ".action.BUYTICKET";
	
	/**
	 * The calling app must start the other app with this request code, or onActivityResult ignores
	 * the result.
	 */
	public static final int REQUEST_CALL_OTHER_APP=2002;
	public static final int REQUEST_GOOGLE_PLAY=2003;
	
	/**
	 * Set by successFinish and failFinish; with Activity.RESULT_CANCELED these are the only result
	 * codes onActivityResult acts on, and any other leaves the pending transaction in place.
	 */
	public static final int RESULT_SUCCESS = 2005;
	public static final int RESULT_FAIL = 2006;
	//#endregion
	
	//#region SharePreference Key
	public static final String PRE_FILE = "Pre_AppCallApp";
	/**
	 * Cache key for the advertising id that getUDID stores once and returns on later calls.
	 */
	public static final String PRE_UDID = "UDID";
	//#endregion
	
	private Context mContext;

	private static AppCallAppManager mInstance; //singleton
	/**
	 * Held only after an "OK" reply to beginTransaction; cleared on any failure and after each
	 * handled result, so a stale transaction cannot be reported twice.
	 */
	private BeginTransactionRasp currentTransaction;
	/**
	 * Starts empty, so showLoading shows nothing until a public method records an activity; each
	 * entry point overwrites it, and the weak reference lets a finished activity be collected.
	 */
	private WeakReference<Activity> actReference=new WeakReference<Activity>(null);
	/**
	 * Reused across calls while it belongs to the current activity; showLoading replaces it when
	 * the activity changes.
	 */
	private ProgressDialog pgDialog;
	private String strLoadingTitle;
	private String strLoadingMsg;
	private SharedPreferences mSP;
	
	/**
	 * Bound to the main looper so dialog work runs on the UI thread even when server or getUDID
	 * callbacks arrive on another thread.
	 */
	private Handler mHandler;
	
	/**
	 * Gates only the Log.d calls in the reverse-call methods.
	 */
	public static boolean ISDEBUG=false;

	public static void setDebugMode(boolean isDebug){
		ISDEBUG=isDebug;
	}

	private AppCallAppManager(Context mContext, String strLoadingTitle,
			String strLoadingMsg) {
		// The application context is kept so the singleton does not hold on to whatever activity
		// was passed to getInstance.
		this.mContext = mContext.getApplicationContext();
		this.mHandler=new Handler(Looper.getMainLooper());
		this.strLoadingTitle = strLoadingTitle;
		this.strLoadingMsg = strLoadingMsg;
		mSP=this.mContext.getSharedPreferences(PRE_FILE, Context.MODE_PRIVATE);
	}

	/**
	 * Title and message take effect only on the first call; later calls return the existing
	 * instance and ignore them, so use setLoading to change the dialog text.
	 */
	public static AppCallAppManager getInstance(Context con, String strLoadingTitle,
			String strLoadingMsg) {
		if (mInstance == null) {
			mInstance = new AppCallAppManager(con, strLoadingTitle, strLoadingMsg);
		}
		return mInstance;
	}

	public void setLoading(String strLoadingTitle, String strLoadingMsg) {
		this.strLoadingTitle = strLoadingTitle;
		this.strLoadingMsg = strLoadingMsg;
	}

	/**
	 * Returns null when the package is not installed, no activity is recorded, the JSON lacks a
	 * non-empty "class", or parsing fails. For example, {"class":"a.B","lang":"en"} gives a
	 * component of externalPackageId/a.B, the standard extras, plus "lang"="en".
	 */
	public Intent getTargetIntent(Context ctx, BeginTransactionRasp trancRasp){
		Intent retIntent=null;
		if(checkAppInstall(ctx, trancRasp.externalPackageId)){//apk is install
			String extraJson=trancRasp.externalEntryParameter;
			try{
				JSONObject JObj=new JSONObject(extraJson);
				// Throws when "class" is absent; the outer catch then leaves retIntent null.
				String strClassName=JObj.getString("class"); //class name
				Activity act=actReference.get();
				// The activity is not used to build the intent; it only has to be alive.
				if(act!=null){
					if(TextUtils.isEmpty(strClassName)){
						//TODO don't have class name
					}else{
						retIntent=new Intent();	//intent to specify apk and class name
						retIntent.setClassName(trancRasp.externalPackageId, strClassName);
						retIntent.putExtra(EXTRA_ISAPPCALLAPP, true);
						retIntent.putExtra(EXTRA_SCHEDULEID, trancRasp.remoteScheduleId);
						retIntent.putExtra(EXTRA_SHOWID, trancRasp.remoteShowId);
						retIntent.putExtra(EXTRA_VENUEID, trancRasp.remoteVenueId);
						retIntent.putExtra(EXTRA_ISEXTERNALLOGGING, trancRasp.externalLogging);
						retIntent.putExtra(EXTRA_TRANSACTIONID, trancRasp.transactionId);
						retIntent.putExtra(EXTRA_BASEKEY, trancRasp.baseKey);
						retIntent.putExtra(EXTRA_DOMAIN, trancRasp.apiDomain);
						//copy the remaining entry parameters into the intent as extras
						Iterator<String> iter= JObj.keys();
						while(iter.hasNext()){
							String Key=iter.next();
							// Entry keys are put after the standard extras, so a key with the same
							// name as one of them replaces its value.
							if(!"class".equals(Key)){
								try{
									retIntent.putExtra(Key, JObj.getString(Key));
								}catch(Exception e){
								}
							}
						}
					}
				}
			}catch(Exception e){
			}
		}else{//apk is not install, return null
		}

		return retIntent;
	}

	/**
	 * Success requires returnStatus "OK". A null reply fails with "Fail to get data", and any
	 * other status fails with the reply's reason. The dialog is dismissed before the callback in
	 * every case.
	 */
	public void beginTransaction(final Activity act, BeginTransactionKey key, final BasicCallBack<BeginTransactionRasp> bc){
		actReference=new WeakReference<Activity>(act);
		showLoading();
		APIUtil.beginTransaction(key, new BasicCallBack<BeginTransactionRasp>() {
			
			@Override
			public void recivedData(BeginTransactionRasp data) {
				dismissLoading();
				if(data!=null && "OK".equals(data.returnStatus)){
					currentTransaction=data;
					bc.recivedData(data);
				}else if(data==null){
					cleanCurrentTransaction();
					bc.onFail(new Exception("Fail to get data"));
				}else{
					cleanCurrentTransaction();
					bc.onFail(new Exception(data.reason));
				}
			}
			
			@Override
			public void onFail(Exception ex) {
				dismissLoading();
				cleanCurrentTransaction();
				bc.onFail(ex);
			}
		});
	}
	
	/**
	 * An OK reply leaves currentTransaction unchanged, but any failure clears it, so a later
	 * onActivityResult for that transaction does nothing.
	 */
	public void addToken(final Activity act, AddTokenKey key, final BasicCallBack<TransactionUpdateResp> bc){
		actReference=new WeakReference<Activity>(act);
		showLoading();
		APIUtil.addToken(key, new BasicCallBack<TransactionUpdateResp>() {
			
			@Override
			public void recivedData(TransactionUpdateResp data) {
				dismissLoading();
				if(data!=null && "OK".equals(data.returnStatus)){
					bc.recivedData(data);
				}else if(data==null){
					cleanCurrentTransaction();
					bc.onFail(new Exception("Fail to get data"));
				}else{
					cleanCurrentTransaction();
					bc.onFail(new Exception(data.reason));
				}
			}
			
			@Override
			public void onFail(Exception ex) {
				dismissLoading();
				cleanCurrentTransaction();
				bc.onFail(ex);
			}
		});
	}

	/**
	 * call at activity onActivityResult
	 */
	public void onActivityResult(Activity act, int requestCode, int resultCode, final Intent data, final String lang, final String strUDID, final BasicCallBack<String> bc){
		// The activity is recorded first so the dialog shown while reporting appears on it.
		actReference=new WeakReference<Activity>(act);
		// Other request codes, or a missing transaction after a failed or already handled call,
		// return without invoking the callback.
		if(requestCode==REQUEST_CALL_OTHER_APP && currentTransaction!=null){
			switch(resultCode){
			case AppCallAppManager.RESULT_SUCCESS:
				// Builds the success report from the ids, ticket and schedule time that the called
				// app put in its result intent in successFinish, with the schedule time read back
				// as a serialized Date.
				TransactionSuccessKey key=new TransactionSuccessKey(
						"MTPPP1",
						currentTransaction.transactionId, 
						data.getStringExtra(AppCallAppManager.EXTRA_SHOWID), 
						data.getStringExtra(AppCallAppManager.EXTRA_VENUEID), 
						data.getStringExtra(AppCallAppManager.EXTRA_SCHEDULEID),
						data.getStringExtra(AppCallAppManager.EXTRA_TICKET),
						lang,
						strUDID,
						(Date)data.getSerializableExtra(AppCallAppManager.EXTRA_SCHEDULETIME));

				showLoading();
				APIUtil.callTransactionSuccess(key, new BasicCallBack<BasicResponse>() {
					
					@Override
					public void recivedData(BasicResponse data) {
						dismissLoading();
						// The callback gets REASON_SUCCESS only for an "OK" server status; any
						// other status becomes REASON_FAILED.
						if("OK".equals(data.returnStatus)){
							bc.recivedData(REASON_SUCCESS);
						}else{
							bc.recivedData(REASON_FAILED);
						}
						// The transaction is cleared after the callback in every branch, so the
						// callback can still read it.
						cleanCurrentTransaction();
					}
					
					@Override
					public void onFail(Exception ex) {
						dismissLoading();
						bc.onFail(ex);
						cleanCurrentTransaction();
					}
				});
				break;
			// A cancel is not reported to the server; the callback gets REASON_CANCEL at once.
			case Activity.RESULT_CANCELED:
				bc.recivedData(REASON_CANCEL);
				cleanCurrentTransaction();
				break;
			case AppCallAppManager.RESULT_FAIL:
				// The reason comes from failFinish in the called app and is passed to the callback
				// whatever the server replies.
				final String reason=data.getStringExtra(AppCallAppManager.EXTRA_REASON);
				TransactionFailKey failKey=new TransactionFailKey(
						currentTransaction.baseKey,
						currentTransaction.transactionId, 
						reason,
						lang,
						strUDID);
				showLoading();
				APIUtil.callTransactionFail(failKey, new BasicCallBack<BasicResponse>() {
					
					@Override
					public void recivedData(BasicResponse response) {
						dismissLoading();
						bc.recivedData(reason);
						cleanCurrentTransaction();
					}
					
					@Override
					public void onFail(Exception ex) {
						dismissLoading();
						bc.onFail(ex);
						cleanCurrentTransaction();
					}
				});
				break;
			}
		}
	}
	
	//#region Reverse Call
	public boolean isAppCallApp=false;
	public String strRemoteShowID;
	public String strRemoteVenueID;
	public String strRemoteScheduleID;
	public String strRemoteTicket;
	public Date dtRemoteScheduleTime;
	public String strTransactionID;
	public String strLang;
	public String strBaseKey;
	public String strDomain;
	public boolean isExternalLogging=false;
	
	/**
	 * True only for intents built by passIntentAndStratActivityInApp.
	 */
	public boolean checkIsInPassApp(Intent intent){
		return intent.getBooleanExtra(AppCallAppManager.EXTRA_ISINPASSAPP, false);
		
	}
	
	/**
	 * The other fields are overwritten only when the flag is true; otherwise values from an
	 * earlier launch remain. Ticket, schedule time and language are not carried in the intent and
	 * must come from setRemoteInformation.
	 */
	public boolean checkIsAppCallApp(Intent intent){
		isAppCallApp=intent.getBooleanExtra(AppCallAppManager.EXTRA_ISAPPCALLAPP, false);
		if(isAppCallApp){
			isExternalLogging=intent.getBooleanExtra(EXTRA_ISEXTERNALLOGGING, false);
			strRemoteShowID=intent.getStringExtra(AppCallAppManager.EXTRA_SHOWID);
			strRemoteVenueID=intent.getStringExtra(AppCallAppManager.EXTRA_VENUEID);
			strRemoteScheduleID=intent.getStringExtra(AppCallAppManager.EXTRA_SCHEDULEID);
			strTransactionID=intent.getStringExtra(AppCallAppManager.EXTRA_TRANSACTIONID);
			strBaseKey=intent.getStringExtra(EXTRA_BASEKEY);
			strDomain=intent.getStringExtra(EXTRA_DOMAIN);
		}
		return isAppCallApp;
	}
	
	/**
	 * Copies only the flag, not the ids, unlike passIntentAndStratActivityInApp.
	 */
	public Intent setIsAppCallApp(Intent intent){
		intent.putExtra(AppCallAppManager.EXTRA_ISAPPCALLAPP, isAppCallApp);
		return intent;
	}
	
	public void passIntentAndStartActivityInApp(Activity act, Intent intent){
		passIntentAndStratActivityInApp(act, intent, null, null, null);
	}
	
	public void passIntentAndStartActivityInApp(Activity act, Intent intent, String strShowID){
		passIntentAndStratActivityInApp(act, intent, strShowID, null, null);
	}
	
	/**
	 * A null argument falls back to the stored id. For example, show "42" with a null venue sends
	 * show "42" and strRemoteVenueID. The stored fields are not changed, so the next activity must
	 * call checkIsAppCallApp to pick up the overrides.
	 */
	public void passIntentAndStratActivityInApp(Activity act, Intent intent, String strShowID, String strVenueID, String strScheduleID){
		intent.putExtra(AppCallAppManager.EXTRA_ISINPASSAPP, true);
		intent.putExtra(AppCallAppManager.EXTRA_ISAPPCALLAPP, isAppCallApp);
		intent.putExtra(EXTRA_ISEXTERNALLOGGING, isExternalLogging);
		intent.putExtra(AppCallAppManager.EXTRA_SHOWID, strShowID==null ? strRemoteShowID : strShowID);
		intent.putExtra(AppCallAppManager.EXTRA_VENUEID, strVenueID==null ? strRemoteVenueID : strVenueID);
		intent.putExtra(AppCallAppManager.EXTRA_SCHEDULEID, strScheduleID==null ? strRemoteScheduleID : strScheduleID);
		intent.putExtra(AppCallAppManager.EXTRA_TRANSACTIONID, strTransactionID);
		intent.putExtra(EXTRA_BASEKEY, strBaseKey);
		intent.putExtra(EXTRA_DOMAIN, strDomain);
		act.startActivity(intent);
	}
	
	/**
	 * set remote show, venue and schedule ids and the language
	 */
	public void setRemoteInformation(String lang, String rsid, String rvid, String rschid){
		// Leaves ticket and schedule time as they were.
		this.strRemoteShowID=rsid;
		this.strRemoteVenueID=rvid;
		this.strRemoteScheduleID=rschid;
		this.strLang=lang;
	}
	
	/**
	 * set remote ticket, schedule time and the language
	 */
	public void setRemoteInformation(String lang, String ticket, Date schedulTime){
		// Leaves the show, venue and schedule ids as they were.
		this.strRemoteTicket=ticket;
		this.dtRemoteScheduleTime=schedulTime;
		this.strLang=lang;
	}

	public void setRemoteInformation(String lang, String rsid, String rvid, String rschid, String strTicket, Date schedulTime){
		this.strRemoteShowID=rsid;
		this.strRemoteVenueID=rvid;
		this.strRemoteScheduleID=rschid;
		this.strRemoteTicket=strTicket;
		this.dtRemoteScheduleTime=schedulTime;
		this.strLang=lang;
	}
	
	/**
	 * Stores every value first so successFinish and the success report use them.
	 */
	public void setAppCallAppResultSuccess(Activity act, String lang, String rsid, String rvid, String rschid, String strTicket, Date schedulTime){
		setRemoteInformation(lang, rsid, rvid, rschid, strTicket, schedulTime);
		setAppCallAppResultSuccess(act);
	}
	
	/**
	 * With external logging, finishing waits for the id lookup and the server call. The activity
	 * finishes even if either fails, provided it is still referenced. Without logging, it finishes
	 * at once.
	 */
	public void setAppCallAppResultSuccess(Activity act){
		actReference=new WeakReference<Activity>(act);
		if(isExternalLogging){
			showLoading();
			getUDID(new BasicCallBack<String>() {
				
				@Override
				public void recivedData(String data) {
					// Reads the fields when the callback runs, so changes made meanwhile are
					// included.
					TransactionSuccessKey key=new TransactionSuccessKey(
							strDomain,
							strBaseKey,
							strTransactionID, 
							strRemoteShowID, 
							strRemoteVenueID, 
							strRemoteScheduleID,
							strRemoteTicket,
							strLang,
							data,
							dtRemoteScheduleTime);
					APIUtil.callTransactionSuccess(key, new BasicCallBack<BasicResponse>() {
						
						@Override
						public void recivedData(BasicResponse response) {
							dismissLoading();
							Activity act=actReference.get();
							if(act!=null){
								successFinish(act);
							}
							if(ISDEBUG){
								Log.d(this.getClass().getName(), "AppCallApp success api call success");
							}
						}
						
						@Override
						public void onFail(Exception ex) {
							dismissLoading();
							Activity act=actReference.get();
							if(act!=null){
								successFinish(act);
							}
							if(ISDEBUG){
								Log.d(this.getClass().getName(), "AppCallApp success api call fail");
							}
						}
					});
				}
				
				@Override
				public void onFail(Exception ex) {
					dismissLoading();
					Activity act=actReference.get();
					if(act!=null){
						successFinish(act);
					}
					
					if(ISDEBUG){
						Log.d(this.getClass().getName(), "AppCallApp success api get udid fail");
					}
				}
			});
		}else{
			successFinish(act);
		}
	}

	/**
	 * Finishes with the stored values without logging to the server, even when isExternalLogging
	 * is set.
	 */
	public void setAppCappAppResultSuccessFinish(Activity act){
		successFinish(act);
	}
	
	/**
	 * Puts the extras that onActivityResult in the calling app reads to build its success report.
	 */
	private void successFinish(Activity act){
		Intent resultIntent=new Intent();
		resultIntent.putExtra(AppCallAppManager.EXTRA_SHOWID, strRemoteShowID);
		resultIntent.putExtra(AppCallAppManager.EXTRA_VENUEID, strRemoteVenueID);
		resultIntent.putExtra(AppCallAppManager.EXTRA_SCHEDULEID, strRemoteScheduleID);
		resultIntent.putExtra(AppCallAppManager.EXTRA_TICKET, strRemoteTicket);
		resultIntent.putExtra(AppCallAppManager.EXTRA_SCHEDULETIME, dtRemoteScheduleTime);
		act.setResult(AppCallAppManager.RESULT_SUCCESS, resultIntent);
		act.finish();
	}
	
	/**
	 * Works like setAppCallAppResultSuccess: the language is stored for the fail report, and the
	 * activity finishes with the reason whether or not logging succeeds.
	 */
	public void setAppCallAppResultFail(Activity act, final String lang, final String reason){
		actReference=new WeakReference<Activity>(act);
		this.strLang=lang;
		if(isExternalLogging){
			showLoading();
			getUDID(new BasicCallBack<String>() {
				
				@Override
				public void recivedData(String data) {
					TransactionFailKey key=new TransactionFailKey(
							strDomain,
							strBaseKey,
							strTransactionID, reason, strLang, data);
					APIUtil.callTransactionFail(key, new BasicCallBack<BasicResponse>() {
						
						@Override
						public void recivedData(BasicResponse response) {
							dismissLoading();
							Activity act=actReference.get();
							if(act!=null){
								failFinish(act, reason);
							}
							if(ISDEBUG){
								Log.d(this.getClass().getName(), "AppCallApp fail api call success");
							}
						}
						
						@Override
						public void onFail(Exception ex) {
							dismissLoading();
							Activity act=actReference.get();
							if(act!=null){
								failFinish(act, reason);
							}
							if(ISDEBUG){
								Log.d(this.getClass().getName(), "AppCallApp fail api call fail");
							}
						}
					});
				}
				
				@Override
				public void onFail(Exception ex) {
					dismissLoading();
					Activity act=actReference.get();
					if(act!=null){
						failFinish(act, reason);
					}
					
					if(ISDEBUG){
						Log.d(this.getClass().getName(), "AppCallApp fail api get udid fail");
					}
				}
			});
		}else{
			failFinish(act, reason);
		}
		
	}
	
	/**
	 * Only the reason is returned, and the calling app passes it on to its callback.
	 */
	private void failFinish(Activity act, String reason){
		Intent resultIntent=new Intent();
		resultIntent.putExtra(AppCallAppManager.EXTRA_REASON, reason);
		act.setResult(AppCallAppManager.RESULT_FAIL, resultIntent);
		act.finish();
	}
	
	/**
	 * reverse call only, log remote transaction to remote server
	 */
	public void logTransactionSuccess(){
		// Does nothing unless the launch asked for external logging. It shows no dialog, does not
		// finish the activity, and reports its outcome only through debug logs.
		if(isExternalLogging){
			getUDID(new BasicCallBack<String>() {
				
				@Override
				public void recivedData(String data) {
					TransactionSuccessKey key=new TransactionSuccessKey(
							strDomain,
							strBaseKey,
							strTransactionID, 
							strRemoteShowID, 
							strRemoteVenueID, 
							strRemoteScheduleID,
							strRemoteTicket,
							strLang,
							data,
							dtRemoteScheduleTime);
					APIUtil.callTransactionSuccess(key, new BasicCallBack<BasicResponse>() {
						
						@Override
						public void recivedData(BasicResponse response) {
							if(ISDEBUG){
								Log.d(this.getClass().getName(), "AppCallApp logTransactionSuccess call success");
							}
						}
						
						@Override
						public void onFail(Exception ex) {
							if(ISDEBUG){
								Log.d(this.getClass().getName(), "AppCallApp logTransactionSuccess call fail", ex);
							}
						}
					});
				}
				
				@Override
				public void onFail(Exception ex) {
					if(ISDEBUG){
						Log.d(this.getClass().getName(), "AppCallApp logTransactionSuccess get udid fail", ex);
					}
				}
			});
		}
	}
	
	/**
	 * reverse call only, log remote transaction to remote server
	 */
	public void logTransactionFail(final String reason){
		// Same flow as logTransactionSuccess, but sends a fail report carrying the given reason.
		if(isExternalLogging){
			getUDID(new BasicCallBack<String>() {
				
				@Override
				public void recivedData(String data) {
					TransactionFailKey key=new TransactionFailKey(
							strDomain,
							strBaseKey,
							strTransactionID, reason, strLang, data);
					APIUtil.callTransactionFail(key, new BasicCallBack<BasicResponse>() {
						
						@Override
						public void recivedData(BasicResponse response) {
							if(ISDEBUG){
								Log.d(this.getClass().getName(), "AppCallApp logTransactionFail call success");
							}
						}
						
						@Override
						public void onFail(Exception ex) {
							if(ISDEBUG){
								Log.d(this.getClass().getName(), "AppCallApp logTransactionFail call fail", ex);
							}
						}
					});
				}
				
				@Override
				public void onFail(Exception ex) {
					if(ISDEBUG){
						Log.d(this.getClass().getName(), "AppCallApp logTransactionFail get udid fail", ex);
					}
				}
			});
		}
	}
	//#endregion Reverse Call
	
	private void cleanCurrentTransaction(){
		// The only place currentTransaction is reset; every failure and result path in the
		// calling-side methods ends here.
		currentTransaction=null;
	}
	
	/**
	 * returns the cached advertising id, or fetches and caches it on a background thread
	 */
	public void getUDID(final BasicCallBack<String> bc){
		// A cached id is returned at once on the caller's thread. Otherwise the callback runs on
		// the new worker thread, not the main thread.
		String strUDID=mSP.getString(PRE_UDID, null);
		if(strUDID!=null){
			bc.recivedData(strUDID);
		}else{
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					try {
						AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(mContext); 
						String strUDID=adInfo.getId();
						// Once stored, the id is returned from the cache on every later call and
						// is not fetched again by this code.
						mSP.edit().putString(PRE_UDID, strUDID).commit();
						bc.recivedData(strUDID);
					} catch (IllegalStateException e) {
						e.printStackTrace();
						bc.onFail(e);
					} catch (GooglePlayServicesRepairableException e) {
						e.printStackTrace();
						bc.onFail(e);
					} catch (IOException e) {
						e.printStackTrace();
						bc.onFail(e);
					} catch (GooglePlayServicesNotAvailableException e) {
						e.printStackTrace();
						bc.onFail(e);
					}
				}
			}).start();
		}
	}

	/**
	 * Scans every installed application; a null or unmatched package name returns false.
	 */
	public static boolean checkAppInstall(Context con, String packageName){
		boolean isInstall=false;
		PackageManager pm=con.getPackageManager();
		List<ApplicationInfo> packages = pm.getInstalledApplications(0);
		for (ApplicationInfo packageInfo: packages) {
			if(packageInfo.packageName.equals(packageName)){
				isInstall=true;
				break;
			}
		}
		return isInstall;
	}
	
	/**
	 * Posted to the main thread, so it runs after the current call returns, and it does nothing if
	 * no activity is recorded.
	 */
	private void showLoading(){
		mHandler.post(new Runnable() {
			
			@Override
			public void run() {
				Activity act=actReference.get();
				if(act!=null){
					// A dialog built for an earlier activity is replaced, since it cannot be shown
					// on the current one.
					if(pgDialog==null || pgDialog.getContext()!=act){
						pgDialog=new ProgressDialog(act);
					}
					pgDialog.setTitle(strLoadingTitle);
					pgDialog.setMessage(strLoadingMsg);
					pgDialog.setCancelable(false);
					if(!pgDialog.isShowing()){
						pgDialog.show();
					}
				}
			}
		});
	}
	
	/**
	 * Posted through the same handler as showLoading, so a show followed by a dismiss runs in that
	 * order.
	 */
	private void dismissLoading(){
		mHandler.post(new Runnable() {
			
			@Override
			public void run() {
				if(pgDialog!=null && pgDialog.isShowing()){
					pgDialog.dismiss();
				}
				
			}
		});
	}
	
	/**
	 * The Yes button opens strAppUrl with ACTION_VIEW from the activity referenced at click time;
	 * No only closes the dialog.
	 */
	private void showInstallDialog(String strAppName, final String strAppUrl){
		Activity act=actReference.get();
		if(act!=null){
			AlertDialog.Builder builder = new AlertDialog.Builder(act);
			builder.setTitle("Uninstall Error");
			builder.setMessage("Should install "+strAppName+" to buy ticket, do you want to install?");
			builder.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(strAppUrl));
					Activity act=actReference.get();
					if(act!=null){
						act.startActivity(intent);
					}
				}
			});
			builder.setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			
			builder.create().show();
		}
	}
}
