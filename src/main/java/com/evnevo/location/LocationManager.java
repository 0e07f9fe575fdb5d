/*
 * Keeps a single process-wide coordinator for a location SDK that loads a server-defined listen
 * list, caches it, and drives beacon and geofence monitoring from it. Configuration setters mirror
 * each value into StoreUtil so that getCacheInstance can rebuild the same state later. Callers
 * register first with registerLocation or registerLocationSynchronous. Registration resolves the
 * device ID from the stored value or the advertising ID, sends the push token, and loads the list
 * from cache or network. startMonitoring then needs isRegister and a non-null list. Retries and
 * periodic geofence checks are scheduled as AlarmManager broadcasts whose actions are prefixed by
 * the package name, and geofence add and remove results come back through the three callback
 * fields as LocationListener calls.
 */
package com.evnevo.location;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.util.Log;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.common.api.Status;
import com.evnevo.beacon.BeaconManager;
import com.evnevo.lbs.GeofenceManager;
import com.evnevo.lbs.GeofenceRemover;
import com.evnevo.lbs.GeofenceRequester;
import com.evnevo.location.bean.BasicResponse;
import com.evnevo.location.bean.ListenBean;
import com.evnevo.location.bean.ListenListResponse;
import com.evnevo.location.tools.net.NetUtil;
import com.evnevo.location.utils.APIUtil;
import com.evnevo.location.utils.BluetoothUtil;
import com.evnevo.location.utils.NotificationUtil;
import com.evnevo.location.utils.SerializableObjectUtil;
import com.evnevo.location.utils.StoreUtil;

import java.io.IOException;

/**
 * Main class of the location SDK
 *
 */
public class LocationManager {
	
    /**
     * Static, so every instance and the callbacks share it; setDebugMode also pushes it into
     * StoreUtil and APIUtil, which a direct assignment would skip.
     */
    public static boolean ISDEBUG = false;
    public static final String TAG="MTELLocationManager";
    
    
    private boolean isAutoRefreshGeofence = true;
    /**
     * Delay between a geofence registration and the next CHECK_GEOFENCES broadcast; with the
     * one-hour default the alarm fires at now plus 3600000 ms.
     */
    private long geofenceRefreshRate=AlarmManager.INTERVAL_HOUR;//3600000
    
    /**
     * isAllowTryAgain gates the no-argument tryToRegisterLocationDelayed, and tryAgainDelayMillis
     * is the delay it passes, one hour by default.
     */
    private boolean isAllowTryAgain=true;
    private long tryAgainDelayMillis=AlarmManager.INTERVAL_HOUR;
    
    /**
     * Both flags default to true and are persisted by their setters; startMonitoring and
     * stopMonitoring skip the beacon or geofence half when its flag is false.
     */
    private boolean isBeaconEnable = true; 
    private boolean isGeofenceEnbale = true;
    private String mAppID;
    /**
     * Default language, kept when setDefaultLang receives null, so mLang is never null.
     */
    private String mLang = "zh_TW";
    private String mPushToken;
    private String mUDID;
    /**
     * Stays -1 until setSmallIconRes runs; the value is also handed to NotificationUtil.
     */
    private int smallIconRes = -1;
    private TargetIntentInterface mTargetIntentInterface;
    
    
    
    /**
     * Set once a listen list has been loaded from cache, network or fallback; startMonitoring and
     * startMonitoringGeofence require it together with a non-null mListenList.
     */
    private boolean isRegister = false;
    
    /**
     * Single instance, created by whichever factory runs first; both factories return it
     * afterwards.
     */
    private static LocationManager mInstance;
    
    private GeofenceManager mGeofenceManager;
    private BeaconManager mBeaconManager;
    private Context mContext;
    /**
     * Listen list currently in use; it feeds beacon regions and geofences and is the in-memory
     * fallback when a network refresh fails.
     */
    private ListenListResponse mListenList;
    private StoreUtil mSU;
    private SerializableObjectUtil objectutil;
    
    /**
     * May be null, and every callback path checks it before calling.
     */
    private LocationListener mOnLocationListener;
    
    /**
     * All methods are empty, so a subclass overrides only the events it needs.
     */
    public static class LocationListener{    	
    	public void onGooglePlayConnectFail(int errorCode){}
    	
    	public void onRegisterGeofenceSuccess(){}
    	public void onRegisterGeofenceFail(){}
    	public void onUnregisterGeofenceSuccess(){}
    	public void onUnregisterGeofenceFail(){}
    	
    	public void onBluetoothSupportError(int errorCode){}    	
    	public void onRefreshRegionsSuccess(){}
    	public void onRefreshRegionsFail(){}
    	
    	public void onStartMonitoringSuccess(){}
    	public void onStartMonitoringFail(){}
    	
    	public void onStopMonitoringSuccess(){}
    	public void onStopMonitoringFail(){}
    	
    }
    
    // test-only listen item, appended to the listen list in debug mode
    private ListenBean testListenBean;
    
    /**
     * Set before an unregister that should be followed by a fresh registration;
     * geofenceRemoveCallback reads it to choose between re-registering and reporting an unregister
     * result, then clears it.
     */
    private boolean isCallRefreshGeofences=false;
    /**
     * Rebuilds the manager from values saved earlier in StoreUtil; each setter also writes its
     * value back to the store.
     */
    private LocationManager(Context context){
    	this.mContext=context.getApplicationContext();
    	mSU= StoreUtil.getInstatnce(mContext);
    	objectutil=SerializableObjectUtil.getInstance(mContext);
    	//set config
    	setDebugMode(mSU.isDebug());
    	setAppID(mSU.getAppID());    	
    	setDefaultLang(mSU.getDefLang());
    	setPushToken(mSU.getPushToken());
    	setUserAgent(mSU.getUserAgent());
    	setFixedKey(mSU.getFixedKey());
    	setSmallIconRes(mSU.getSmallIcon());
    	setAllowTryAgain(mSU.isAllowTryAgain());
    	setTryAgainDelayMillis(mSU.getTryAgainDelayMillis());
    	setBeaconEnable(mSU.isBeaconEnable());
    	setGeofenceEnable(mSU.isGeofenceEnable());
    	
    	// Must run before setAutoRefreshGeofence below, which calls into mGeofenceManager.
    	mGeofenceManager=GeofenceManager.getInstance(
    			context, 
    			connectGooglePalyFailListener,
    			geofenceRequestCallback,
    			geofenceRemoveCallback
    			);
    	
    	mBeaconManager=BeaconManager.getInstance(context);
    	    	
    	setAutoRefreshGeofence(mSU.isAutoRefreshGeofence(),mSU.getGeofenceRefreshRate(),mSU.getGeofenceExpritionTime());

    }
    
    /**
     * Builds the manager from explicit arguments; the auto-refresh, retry and enable flags keep
     * their field defaults here instead of being read from the store.
     */
    private LocationManager(Context context,
            String appID,
            String strLang,
            String strPushToken,
            String strUseragent,
            String strFixedKey,
            int smallIconRes,
            TargetIntentInterface target
            ) {
    	mContext=context.getApplicationContext();
    	mSU=StoreUtil.getInstatnce(mContext);
    	objectutil=SerializableObjectUtil.getInstance(mContext);
    	setAppID(appID);  	
    	
    	setDefaultLang(strLang);
    	
    	setPushToken(strPushToken);
    	setUserAgent(strUseragent);
    	setFixedKey(strFixedKey);
    	setSmallIconRes(smallIconRes);
    	
    	// A null target leaves any previously stored interface untouched.
    	if(target!=null)    	
    	setTargetIntentInterface(target);
    	
    	mGeofenceManager=GeofenceManager.getInstance(
    			context, 
    			connectGooglePalyFailListener,
    			geofenceRequestCallback,
    			geofenceRemoveCallback
    			);

    	
    	mBeaconManager=BeaconManager.getInstance(context);
    	
    }
    
    public void setDebugMode(boolean value){
    	ISDEBUG=value;
    	mSU.setDebugMode(ISDEBUG);
    	APIUtil.setDebugMode(ISDEBUG);
    }
    
    /**
     * Only the first call constructs; later calls return the existing instance and ignore all
     * their arguments.
     */
    public static LocationManager getInstance(Context context,
            String appID,
            String strLang,
            String strPushToken,
            String strUseragent,
            String strFixedKey,
            int smallIconRes,
            TargetIntentInterface target
            ) {
    	if(mInstance==null){
    		mInstance=new LocationManager(context,appID,strLang,strPushToken,strUseragent,strFixedKey,smallIconRes,target);    		
    		
    	}
    	
        return mInstance;
    }
    
    /**
     * Settings come from StoreUtil, as saved by an earlier configured instance.
     */
    public static LocationManager getCacheInstance(Context context){
    	if(mInstance==null){
    		mInstance = new LocationManager(context);   
    		
    	}
    	return mInstance;
    }
    
    /**
     * Returns null if neither factory has run yet.
     */
    public static LocationManager getRunningInstance(){
    	return mInstance;
    }
    
    /**
     * The settings request runs only after the UDID is resolved, because it needs mUDID; a UDID
     * failure goes straight to bc.
     */
    public void getSetting(final BasicCallBack<String> bc){    	
    	//call udid
    	getUDID(new BasicCallBack<String>() {
			
			@Override
			public void recivedData(String udid) {
				APIUtil.callSettingAPI(mAppID, mLang, mUDID, bc);
			}

			@Override
			public void onFail(Exception ex) {
				bc.onFail(ex);
				
			}
		});

    }
    
    /**
     * The flag and rate are kept in fields and in StoreUtil, while the expiry time is only
     * forwarded to the geofence manager.
     */
    public void setAutoRefreshGeofence(boolean isAuto, long refreshRate,long expritionTime){
    	this.isAutoRefreshGeofence=isAuto;
    	mSU.setAutoRefreshGeofence(isAuto);
    	
    	this.geofenceRefreshRate=refreshRate;
    	mSU.setGeofenceRrefreshRate(refreshRate);
    	
    	mGeofenceManager.setGeofenceExpritionTime(expritionTime);
    }
    
	/**
	 * Loads the listen list asynchronously and calls bc with true once a list is in place; when
	 * mAppID is null it only logs in debug mode.
	 */
	public void registerLocation(final BasicCallBack<Boolean> bc) {
		if(mAppID==null){
	    	if (ISDEBUG) {
	          Log.d(TAG,"missing id error");	        
	    	}	    	
	    }else{
	    	// resolve the UDID first
	    	getUDID(new BasicCallBack<String>() {
				
				@Override
				public void recivedData(String udid) {
					
					// Push registration is fire-and-forget: its result is ignored and does not
					// hold back the listen list step.
					if(mPushToken!=null){
						APIUtil.callPushServiceAPI(mAppID, mLang, mPushToken, mUDID,
								new BasicCallBack<BasicResponse>(){
							@Override
							public void recivedData(BasicResponse data) {									
							}
							@Override
							public void onFail(Exception ex) {
									
							}									
							});
					}
					
					
					final ListenListResponse mCachedListenList = objectutil.getAllListenListResponseFromCache();
	    			final boolean isListenListExpired = objectutil.isAllListenListResponseCacheExpired();
	    		
	    			// A cached list that has not expired is used as is, with no network call.
	    			if(mCachedListenList!=null && !isListenListExpired){
	    				mListenList = mCachedListenList;
	    				isRegister=true;
	    				
	    				
	    				bc.recivedData(true);
	    			
	    			}else{
	    				
	    				//callList: USE ASYNC
			    	    			
			    	    APIUtil.callListenListAPI(mAppID, mLang, mUDID, new BasicCallBack<ListenListResponse>() {
									
							@Override
							public void recivedData(ListenListResponse newListenList) {
								
								// debug only: append the test listen item
		        	    		if(ISDEBUG && testListenBean!=null ){
		        	    			
		        	    			// Guards against a null response or item list before
		        	    			// appending; count is raised to match the added item.
		        	    			if(newListenList!=null && newListenList.listenItems!=null){
		        	    				newListenList.listenItems.add(testListenBean);
		        	    				newListenList.count++;
		        	    			}
		        	    		}
		    	    		
		        	    		// cache the new list on success, otherwise fall back to a previous one
		    	    			if(newListenList!=null && "OK".equals( newListenList.returnStatus )){
		    	    				objectutil.setAllListenListResponse(newListenList);
		    	    			}else{
		    	    				// Falls back first to the list already in memory, then to the
		    	    				// expired cache; if both are null the response (possibly null)
		    	    				// is kept and isRegister still becomes true, so
		    	    				// startMonitoring's own null check is what stops monitoring.
		    	    				if(mListenList != null){	
		    	    					newListenList = mListenList;
		    	    				}else if(mCachedListenList!=null){
		    	    					newListenList = mCachedListenList;
		    	    				}
		    	    			}
		    	    			
		    	    			mListenList = newListenList;
		    	    			isRegister=true;
		    				
		    	    			bc.recivedData(true);
								
								
							}
							
							@Override
							public void onFail(Exception ex) {
								
								// On a network error an expired cache still counts as success;
								// with no cache at all, a retry is scheduled and bc receives the
								// exception.
								if(mCachedListenList!=null){
									mListenList = mCachedListenList;
									isRegister=true;
				    				
				    				bc.recivedData(true);
								}else{
									
									tryToRegisterLocationDelayed();									
									ex.printStackTrace();		
									isRegister=false;
				    				bc.onFail(ex);
									
								}
								
							}
						});
			    	    
	    			}
				}
				
				// Reached when the UDID cannot be resolved; whether the retry is scheduled depends
				// on isAllowTryAgain.
				@Override
				public void onFail(Exception ex) {
					//failed and report
					tryToRegisterLocationDelayed();
					
					bc.onFail(ex);
				}
			});
	    }
		
	}
	
	
	/**
	 * Blocking counterpart of registerLocation that fetches the advertising ID and calls the
	 * network directly, so it must run off the main thread. Returns true only when a list ends up
	 * in mListenList.
	 */
	public boolean registerLocationSynchronous(){
	    		
		if(ISDEBUG){
			Log.d(TAG,"registerLocationSynchronous method start");
		}
	    
		boolean result = false;
				
	    if(mAppID==null){
	    	isRegister=false;
	    	if (ISDEBUG) {
	          Log.d(TAG,"missing id error");	        
	    	}	    	
	    }else{
	    	mUDID = getUDIDSynchronous();
	    	// Its boolean result is unused, so a push registration failure does not change the
	    	// returned value.
	    	registerGCMSynchronous();
	    	
	    	//validate listen list
	    	//check if need refresh
			
			mListenList = objectutil.getAllListenListResponseFromCache();
			final boolean isListenListExpired = objectutil.isAllListenListResponseCacheExpired();
			// Example: no cache leaves mListenList null and forces a refresh; a cached but expired
			// list also refreshes, yet remains the fallback if the response is null or its status
			// is not "OK".
			if(mListenList==null || isListenListExpired ){
				
				//refresh
				ListenListResponse newListenList = APIUtil.callListenListAPISynchronous(mAppID , mLang, mUDID);
				
	    		// debug only: append the test listen item
	    		if(ISDEBUG && testListenBean!=null ){	    			
	    			if(newListenList!=null && newListenList.listenItems!=null){
	    				newListenList.listenItems.add(testListenBean);
	    				newListenList.count++;
	    			}
	    		}
		    		
	    		// cache the new list on success, otherwise fall back to the cached one
				if(newListenList!=null && "OK".equals( newListenList.returnStatus )){
					objectutil.setAllListenListResponse(newListenList);
				}else if(mListenList != null){
					newListenList = mListenList;
				}
				mListenList = newListenList;
				
			}			
						
			// Unlike the asynchronous path, isRegister here follows whether a list is actually
			// present.
			if(mListenList==null){
				isRegister=false;
			}else{
				isRegister=true;
			}
			
			if(ISDEBUG){
				Log.d(TAG,"registerLocationSynshronus methos end");
			}
			
			result=isRegister;
	    	
	    }
	    
	    return result;
	}
	
	
	
	/**
	 * Try to register location after the delayed time by setting time in AlarmManager
	 */
	public void tryToRegisterLocationDelayed(){
		// Does nothing when retries are disabled.
		if(isAllowTryAgain){
			tryToRegisterLocationDelayed(tryAgainDelayMillis);
		}
	}
	
	
	/**
	 * Try to register location after the delayed time by setting time in AlarmManager
	 * @param delayMillis delay before retrying, in milliseconds
	 */
	public void tryToRegisterLocationDelayed(long delayMillis){
		if(ISDEBUG){
			Log.d(TAG,"call tryToREgisterLocationDelayed method");		
		}
		
		Intent intent = new Intent();
		// Prefixing the action with the package name gives each app its own action string.
		intent.setAction(mContext.getPackageName() + ".action.TRY_AGAIN");
		// Request code 1 keeps this PendingIntent distinct from the CHECK_GEOFENCES one, which
		// uses code 0. An equal PendingIntent is reused, so a new set() replaces any pending retry
		// instead of adding a second one.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(mContext, 1, intent, PendingIntent.FLAG_UPDATE_CURRENT);

		AlarmManager am = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
		// RTC_WAKEUP uses wall-clock time and wakes the device; with the default delay the retry
		// fires at now plus 3600000 ms.
		am.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + delayMillis, pendingIntent);
	}
	
	
	
	/**
	 * Returns true as soon as registration state allows monitoring; beacon outcomes arrive later
	 * through the listener because the beacon service connects asynchronously.
	 */
	public boolean startMonitoring(){
		
		boolean result;
		
		if(isRegister && mListenList!=null){
	    	
	    	if(ISDEBUG){
	    		Log.d(TAG,"call startMonitoring method - beaconEnable:"+isBeaconEnable+" - geofenceEnable:"+isGeofenceEnbale);
	    	}
	    	
	    	if(isBeaconEnable){
	    		// Error code 1000 is reported when the device lacks BLE support, and 1001 when
	    		// Bluetooth is off or the service connection fails.
	    		if(!BluetoothUtil.isSupportBLE(mContext)){
		    		//callback
		    		if(mOnLocationListener!=null){
		    			mOnLocationListener.onBluetoothSupportError(1000);
		    		}
		    		
		    	}else if(!BluetoothUtil.isBluetoothEnable()){
		    		//callback
		    		if(mOnLocationListener!=null){
		    			mOnLocationListener.onBluetoothSupportError(1001);
		    		}
		    		
		    	}else{
		    		mBeaconManager.connectService(new BasicCallBack<Boolean>() {
	    				@Override
	    				public void recivedData(Boolean isConnected) {
	    					if(isConnected){
	    						//refresh region first
	    			    		if(!mBeaconManager.refreshRegions(mListenList.listenItems) || !mBeaconManager.startMonitoring()){
	    			    			//callback
	    			    			if(mOnLocationListener!=null){
	    			    				mOnLocationListener.onStartMonitoringFail();
	    			    			}
	    			    			
	    			    		}
	    						
	    					}else if(mOnLocationListener!=null){
	    						mOnLocationListener.onBluetoothSupportError(1001);
	    					}
	    					
	    				}
	    				
	    				@Override
	    				public void onFail(Exception ex) {
	    					if(mOnLocationListener!=null){
	    						mOnLocationListener.onBluetoothSupportError(1001);
	    					}
	    				}
	    			});
		    	}
		    	
	    	}
	    	
	    	
	    	// Runs whatever the beacon outcome, and checks isGeofenceEnbale itself.
	    	startMonitoringGeofence();	    	
	    	
	    	result=true;
	    	
	    }else{
	    	// Without registration or a list, this reports false and asks for a retry, which only
	    	// happens when isAllowTryAgain is set.
	    	result=false;
	    	// retry the registration later
	    	tryToRegisterLocationDelayed();
	    	
	    }
		
		return result;
	}
	
	/**
	 * Returns false only when registration is missing; with geofences disabled it still returns
	 * true and does nothing.
	 */
	public boolean startMonitoringGeofence(){
		boolean result = true;
		if(isRegister  && mListenList != null){
			if(ISDEBUG){
				Log.d(TAG, "startMonitoringGeofence:is auto refresh: "+isAutoRefreshGeofence + " - geofenceEnalbe:"+isGeofenceEnbale);
			}
			
			
			if(isGeofenceEnbale){
				
		    	// With auto refresh, geofences are registered directly and a CHECK_GEOFENCES
		    	// broadcast is scheduled geofenceRefreshRate later. Without it, the existing
		    	// geofences are removed first and geofenceRemoveCallback registers them again.
		    	if(isAutoRefreshGeofence){
		    		mGeofenceManager.registerGeofences(mListenList);
		    		
					Intent intent = new Intent();
					intent.setAction(mContext.getPackageName() + ".action.CHECK_GEOFENCES");
					// Every CHECK_GEOFENCES alarm uses request code 0 and the same action, so each
					// set() replaces the previous one and stopMonitoring can cancel it with an
					// equal PendingIntent.
					PendingIntent pendingIntent = PendingIntent.getBroadcast(mContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

					AlarmManager am = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
					am.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + geofenceRefreshRate, pendingIntent);
					
		    		
		    	}else{
		    		
		    		// geofences are registered again once the removal succeeds
		    		isCallRefreshGeofences=true;
		    		
		    		mGeofenceManager.unregisterByPendingIntent();
		    		
		    		
		    	}
			}
		}else{			
			
			// A check is scheduled even without registration, so the geofence check is attempted
			// again after geofenceRefreshRate.
			Intent intent = new Intent();
			intent.setAction(mContext.getPackageName() + ".action.CHECK_GEOFENCES");
			PendingIntent pendingIntent = PendingIntent.getBroadcast(mContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

			AlarmManager am = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
			am.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + geofenceRefreshRate, pendingIntent);
		
			result=false;
		}
	
		return result;
	}

	
	/**
	 * The beacon and geofence halves are stopped independently, and results are reported through
	 * the listener.
	 */
	public void stopMonitoring(){
		
    	if(ISDEBUG){
    		Log.d(TAG,"stopMonitoring"+"- beaconEnable:"+isBeaconEnable+" - geofenceEnable:"+isGeofenceEnbale);
    	}
		
    	if(isBeaconEnable){
    		
    		if(!BluetoothUtil.isSupportBLE(mContext)){
	    		//callback
	    		
	    		if(mOnLocationListener!=null){
	    			mOnLocationListener.onBluetoothSupportError(1000);
	    		}
	    	}else if(!BluetoothUtil.isBluetoothEnable()){
	    		//callback
	    		
	    		if(mOnLocationListener!=null){
	    			mOnLocationListener.onBluetoothSupportError(1001);
	    		}
	    		
	    	}else{
    			mBeaconManager.stopMonitoring();
	    	}
	    	
    		
    	}
    	
    	if(isGeofenceEnbale){

			// Cleared before unregistering so that geofenceRemoveCallback reports
			// onUnregisterGeofenceSuccess instead of registering the geofences again.
			isCallRefreshGeofences=false;    	
    		mGeofenceManager.unregisterByPendingIntent();    	
    		
			if(isAutoRefreshGeofence){
				Intent intent = new Intent();
				intent.setAction(mContext.getPackageName() + ".action.CHECK_GEOFENCES");
				PendingIntent pendingIntent = PendingIntent.getBroadcast(mContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

				AlarmManager am = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
				// Cancels only when auto refresh is on, the mode in which startMonitoringGeofence
				// schedules this alarm directly.
				am.cancel(pendingIntent);
			}
			
    	}
    	
		
	}
	
	
	/**
	 * Blocking refresh of the listen list followed by startMonitoringGeofence; it fetches the
	 * advertising ID and calls the network directly, so it must run off the main thread.
	 */
	public void refreshGeofenceSynchronous(){
		
	if(ISDEBUG){
		Log.d(TAG,"refreshGeofenceSynchronous: app id: "+mAppID+"/ push token: "+mPushToken);
	}
	
	if(mAppID==null){
    	if (ISDEBUG) {
          Log.d(TAG,"missing id error");	        
    	}	    	
    }else{
    	mUDID = getUDIDSynchronous();
    	//validate listen list
    	//check if need refresh
		
		mListenList = objectutil.getAllListenListResponseFromCache();
		
		final boolean isListenListExpired = objectutil.isAllListenListResponseCacheExpired();
		if(mListenList==null || isListenListExpired ){			
			//refresh
			ListenListResponse newListenList = APIUtil.callListenListAPISynchronous(mAppID , mLang, mUDID);			
    		// debug only: append the test listen item
    		if(ISDEBUG && testListenBean!=null ){    			
    			if(newListenList!=null && newListenList.listenItems!=null){
    				newListenList.listenItems.add(testListenBean);
    				newListenList.count++;
    			}
    		}
	    		
    		// cache the new list on success, otherwise fall back to the cached one
			if(newListenList!=null && "OK".equals( newListenList.returnStatus )){
				objectutil.setAllListenListResponse(newListenList);
			}else if(mListenList != null){
				newListenList = mListenList;
			}
			mListenList = newListenList;
			
		}
		
		// Set even when no list was obtained; startMonitoringGeofence then sees a null mListenList
		// and only reschedules the next check.
		isRegister=true;
		
		startMonitoringGeofence();
    	
    }
		
	}
	
	/**
	 * Returns true when a push token exists and the request has started, not when the server
	 * accepted it; the outcome arrives through bc.
	 */
	private boolean registerGCM(final BasicCallBack<BasicResponse> bc){

		boolean result =false;
		
		if(mPushToken!=null){
			result = true;
			getUDID(new BasicCallBack<String>() {
				
				@Override
				public void recivedData(String udid) {
					APIUtil.callPushServiceAPI(mAppID,mLang,mPushToken,mUDID,bc);
				}
				
				@Override
				public void onFail(Exception ex) {
					bc.onFail(ex);
					
				}
			});
		}
		
		return result;
		    	
	}
	
	/**
	 * Returns false when there is no push token or no UDID can be obtained; otherwise it returns
	 * the API call's own result.
	 */
	private boolean registerGCMSynchronous(){
		
		boolean result=false;
		
		if(mPushToken!=null){
			
			String strUDID = getUDIDSynchronous();
			
			if(strUDID!=null){
				result = APIUtil.callPushServiceAPISynchronous(mAppID,mLang,mPushToken,strUDID);
			}
					
		}
		
		return result;
		    	
	}
	
    /**
     * A stored UDID is delivered synchronously on the caller's thread. Otherwise the advertising
     * ID is fetched on a new thread and bc runs on that thread, so callers that touch the UI must
     * switch threads.
     */
    public void getUDID(final BasicCallBack<String> bc) {
        String strUDID = mSU.getUDID();
        if (strUDID != null) {
            mUDID = strUDID;
            bc.recivedData(mUDID);
        } else {
        	// the advertising id must not be fetched on the main thread
        	new Thread(new Runnable() {
			
        		@Override
				public void run() {
        			try {
        				AdvertisingIdClient.Info adInfo = null;
						adInfo = AdvertisingIdClient.getAdvertisingIdInfo(mContext);
	        			String strUDID = adInfo.getId();
	        			// Persisting it means later calls take the stored-value branch and skip
	        			// the lookup.
	        			setUDID(strUDID);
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
     * Returns the stored UDID, or looks up and stores the advertising ID; returns null when the
     * lookup throws.
     */
    public String getUDIDSynchronous(){
    	String strUDID = mSU.getUDID();
        if (strUDID == null) {
        	AdvertisingIdClient.Info adInfo = null;
			try {
				adInfo = AdvertisingIdClient.getAdvertisingIdInfo(mContext);
				strUDID = adInfo.getId();
				setUDID(strUDID);								
			} catch (Exception e) {
				e.printStackTrace();
			}        		           
        } else {
        	mUDID= strUDID;
        }
        return strUDID;
    }
    
	/**
	 * Null is ignored, so mLang keeps its previous value.
	 */
	public void setDefaultLang(String strLang) {
		
		if(strLang!=null){
			this.mLang = strLang;
			mSU.setDefLang(strLang);
		}
	}

	/**
	 * Only this field is replaced; objects created in the constructor are not rebuilt.
	 */
	public void setContext(Context ctx) {
		this.mContext = ctx.getApplicationContext();
	}
	
	//bluetooth stuffs
	public void setBeaconEnable(boolean enable){
		isBeaconEnable=enable;
		mSU.setBeanconEnable(enable);
		
	}

	public void setGeofenceEnable(boolean enable){
		isGeofenceEnbale=enable;
		mSU.setGeofenceEnable(enable);
		
	}
	
	public void setAllowTryAgain(boolean enable){
		isAllowTryAgain=enable;
		mSU.setAllowTryAgain(enable);
	}
	
	public void setTryAgainDelayMillis(long timeMillis){
		tryAgainDelayMillis=timeMillis;
		mSU.setTryAgainDelayMillis(timeMillis);
	}
	
	public void setAppID(String strAppID) {
		this.mAppID = strAppID;
		mSU.setAppID(strAppID);
	}
	public void setPushToken(String strPushToken) {
		this.mPushToken = strPushToken;
		mSU.setPushToken(strPushToken);
	}
	/**
	 * The user agent is set globally in NetUtil and is not held in a field here.
	 */
	public void setUserAgent(String strUserAgent) {
		NetUtil.setUseragent(strUserAgent);
		mSU.setUserAgent(strUserAgent);
	}
	/**
	 * A null key is replaced by a fixed default before storing; the key lives only in StoreUtil,
	 * not in a field.
	 */
	public void setFixedKey(String strFixedKey){
		String key=(strFixedKey==null)?"xxxxxx":strFixedKey;
		mSU.setFixedKey(key);
	}
	
	public void setUDID(String strUDID) {
		this.mUDID = strUDID;
		mSU.setUDID(strUDID);
	}
	
	public void setSmallIconRes(int smallIconRes){
		this.smallIconRes=smallIconRes;
		
		NotificationUtil.setSmallIconRes(smallIconRes);
		mSU.setSmallIcon(smallIconRes);
		
	}

	/**
	 * Only one listener is held, and setting a new one replaces the previous.
	 */
	public void setOnLocationListener(LocationListener onLocationListener) {
		this.mOnLocationListener = onLocationListener;
	}
	
	public void removeOnLocationListener(){
		this.mOnLocationListener = null;
	}
	
	
	/**
	 * The target is also saved through SerializableObjectUtil, so it is persisted beyond this
	 * field.
	 */
	public void setTargetIntentInterface(TargetIntentInterface target){
		this.mTargetIntentInterface=target;
		SerializableObjectUtil util= SerializableObjectUtil.getInstance(mContext);
		util.setTargetIntentInterface(target);
		
	}
	
	public TargetIntentInterface getTargetIntentInterface(){
		return this.mTargetIntentInterface;
		
	}
    
	
	/**
	 * Builds the web view URL once the UDID is known and wraps it in an Intent for
	 * NotificationActivity under the "url" extra.
	 */
	public void getInsideWebViewIntent(final BasicCallBack<Intent> bc){
		
		getUDID(new BasicCallBack<String>() {
			
			@Override
			public void recivedData(String udid) {
				// The r parameter carries the current time, so every URL built here differs.
				String url = APIUtil.HTTPAPI_WEBSERVICES + "?UDID=" +udid + "&r=" + System.currentTimeMillis();
				
				// mAppID must not be null here, because String.replace throws NullPointerException
				// for a null replacement; mLang cannot be null because setDefaultLang ignores
				// null.
				url = url.replace("===APPID===", mAppID);
				url = url.replace("===LANG===", mLang);
				
				if (ISDEBUG) {
		        	Log.d(TAG, "getInsideWebViewIntent:" + url);
		        }
				Intent intent = new Intent(mContext, NotificationActivity.class);			
				intent.putExtra("url", url);
				
				bc.recivedData(intent);
			}
			
			@Override
			public void onFail(Exception ex) {
				bc.onFail(ex);
			}
		});
		
	}
	
	/**
	 * Read by the listen list loaders only when ISDEBUG is true.
	 */
	public void setTestListenBean(ListenBean listenBean){
		testListenBean=listenBean;
	}
	
	
	
	public static boolean isGPSAvaliable(Context ctx){
		return ctx.getPackageManager().hasSystemFeature(PackageManager.FEATURE_LOCATION_GPS);
	}
	
	public static boolean isGPSEnabled(Context ctx){
		// Returns false on devices without GPS hardware, without querying the location service.
		return isGPSAvaliable(ctx) ?((android.location.LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE)).isProviderEnabled(android.location.LocationManager.GPS_PROVIDER):false;
	}
	
	
	/**
	 * Forwards Google Play connection failures to the listener as onGooglePlayConnectFail with the
	 * same error code.
	 */
	GeofenceManager.ConnectGooglePlayFailListener connectGooglePalyFailListener = new GeofenceManager.ConnectGooglePlayFailListener(){
		@Override
		public void handleFail(Activity act, int errorCode) {

			if(ISDEBUG){
				Log.d(TAG, "connectGooglePlay fail:"+errorCode);
			}
			
			if(mOnLocationListener!=null){
				mOnLocationListener.onGooglePlayConnectFail(errorCode);    					
			}
		}
	};
	
    /**
     * Turns geofence add results into listener calls; a connection failure is reported like a
     * failed registration.
     */
    GeofenceRequester.GeofenceRequestCallback geofenceRequestCallback = new GeofenceRequester.GeofenceRequestCallback(){
    	@Override
		public void addGeofenceSuccess(){

    		if(ISDEBUG){
    			Log.d(TAG, "addGeofenceSuccess");
    		}
    		if(mOnLocationListener!=null){
    			mOnLocationListener.onRegisterGeofenceSuccess();    					
    		}
    	}    	

    	@Override
    	public void addGeofenceFail(Status status) {	
    		
    		if(ISDEBUG){
    			Log.d(TAG, "addGeofenceFail:"+status.getStatusCode());
    		}
    		
    		if(mOnLocationListener!=null){
    			mOnLocationListener.onRegisterGeofenceFail();
    		}
    	}
    	
    	@Override
    	public void connectFail(Activity act, ConnectionResult connectionResult) {

    		if(ISDEBUG){
    			Log.d(TAG, "geofence request:connectFail");
    		}
    		
    		if(mOnLocationListener!=null){
    			mOnLocationListener.onRegisterGeofenceFail();
    		}
    	}
    };
    
    
    /**
     * What a remove result means depends on isCallRefreshGeofences. During a refresh, success
     * triggers re-registration and failure is reported as onRegisterGeofenceFail; otherwise both
     * are reported as unregister results.
     */
    GeofenceRemover.GeofenceRemoveCallback geofenceRemoveCallback = new GeofenceRemover.GeofenceRemoveCallback() {    	
    	@Override
		public void removeGeofenceSuccess() {
    		
    		
    		if(ISDEBUG){				
    			Log.d(TAG, "GeofenceRemoveCallback.removeGeofenceSuccess: isCallRefreshGeofences: "+isCallRefreshGeofences + " /isAutoRefreshGeofence: "+isAutoRefreshGeofence);
    		}
    		if(isCallRefreshGeofences){
    			// Registers from the current mListenList; the flag is then cleared so later
    			// removals are treated as plain unregisters.
    			mGeofenceManager.registerGeofences(mListenList);
    			
				isCallRefreshGeofences=false;
				
				// Schedules the next CHECK_GEOFENCES the same way startMonitoringGeofence does,
				// with the same request code, so it replaces any pending one.
				if(isAutoRefreshGeofence){
					//call alarm
					Intent intent = new Intent();
					intent.setAction(mContext.getPackageName() + ".action.CHECK_GEOFENCES");
					PendingIntent pendingIntent = PendingIntent.getBroadcast(mContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
					
					AlarmManager am = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
					am.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + geofenceRefreshRate, pendingIntent);
				}
    			
    		}else{
    			if(mOnLocationListener!=null){ 
    				
    				mOnLocationListener.onUnregisterGeofenceSuccess();
    			}
    			
    		}	
    	}
    	
    	@Override
    	public void removeGeofenceFail(Status status) {
    		
    		if(ISDEBUG){    			
    			Log.d(TAG,"removeGeofence fail:"+status.getStatusCode()+ " - isCallRefreshGeofence:"+isCallRefreshGeofences);
    		}
    		
    		if(isCallRefreshGeofences){    			
    			
    			isCallRefreshGeofences=false;
    			if(mOnLocationListener!=null){ 
        			mOnLocationListener.onRegisterGeofenceFail();
        		}
    		}else{
    			if(mOnLocationListener!=null){ 
        			mOnLocationListener.onUnregisterGeofenceFail();
        		}
    		}
    	}
    	
    	// A connection failure during removal is always reported as an unregister failure and
    	// leaves isCallRefreshGeofences unchanged.
    	@Override
    	public void connectFail(Activity act, ConnectionResult connectionResult) {

    		if(ISDEBUG){
    			Log.d(TAG, "geofence remove:connectFail");
    		}
    		
			if(mOnLocationListener!=null){ 
    			mOnLocationListener.onUnregisterGeofenceFail();
    		}
    	}
    };

}
