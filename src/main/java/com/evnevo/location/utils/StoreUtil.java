/*
 * Reads and writes the library's settings in a private SharedPreferences file named
 * LocationSetting, through one instance bound to the application context. The named getters and
 * setters wrap typed getSetting/setSetting overloads for strings, longs, ints, booleans and
 * floats, and each getter passes its own default for an unset key. Every write is committed before
 * the setter returns.
 */
package com.evnevo.location.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

public class StoreUtil {
	public static final String PRE_DEBUG = "DEBUG";
	public static final String PRE_UDID = "UDID";
	public static final String PRE_APPID = "APPID";
	public static final String PRE_DEFLANG = "DEFLANG";
	public static final String PRE_FIXED_KEY = "FIXED_KEY";
	public static final String PRE_USERAGENT = "USERAGENT";
	public static final String PRE_PUSHTOKEN = "PUSHTOKEN";
	public static final String PRE_ISBEACONMONITORING = "IsBeaconMonitoring";
	
	public static final String PRE_SMALLICON = "smallIcon";
	public static final String PRE_GEOFENCE_EXPRITION_TIME = "geofenceExpritionTime";
	public static final String PRE_IS_AUTO_REFRESH_GEOFENCE = "isAutoRefreshGeofence";
	public static final String PRE_GEOFENCE_REFRESH_RATE = "geofenceRefreshRate";
	public static final String PRE_IS_ALLOW_TRA_AGAIN = "isAllowTryAgain";
	public static final String PRE_TRA_AGAIN_DELAYMILLIS = "traAgainDelayMillis";
	public static final String PRE_IS_BEACON_ENABLE = "isBeaconEnable";
	public static final String PRE_IS_GEOFENCE_ENABLE = "isGeofenceEnable";
	
	private final static String PRE_FILENAME = "LocationSetting";
	
	private static StoreUtil mInstance;

    private Context mContext;
	private SharedPreferences mSP;

	private StoreUtil(Context ctx) {
		// Keeps only the application context, so an activity passed in is not held by the
		// singleton.
		mContext = ctx.getApplicationContext();
        mSP = mContext.getSharedPreferences(PRE_FILENAME, Context.MODE_PRIVATE);
	}

	/**
	 * Not synchronized. Every call after the first returns the same instance and ignores its
	 * context argument.
	 */
	public static StoreUtil getInstatnce(Context ctx) {
		if (mInstance == null)
			mInstance = new StoreUtil(ctx);

		return mInstance;
	}
	
	public boolean isDebug(){
		return getSetting(PRE_DEBUG, false);
	}
	
	public void setDebugMode(boolean bnDebug){
		setSetting(PRE_DEBUG, bnDebug);
	}
	
	public String getUDID(){
		return getSetting(PRE_UDID, null);
	}
	
	public void setUDID(String strUDID){
		setSetting(PRE_UDID, strUDID);
	}
	
	public String getAppID(){
		return getSetting(PRE_APPID, null);
	}
	
	public void setAppID(String strAppID){
		setSetting(PRE_APPID, strAppID);
	}
	
	public String getDefLang(){
		// Defaults to zh_TW when no language has been stored.
		return getSetting(PRE_DEFLANG, "zh_TW");
	}
	
	public void setDefLang(String strLang){
		setSetting(PRE_DEFLANG, strLang);
	}
	
	public String getFixedKey(){
		// An unset key returns this literal placeholder, not null.
		return getSetting(PRE_FIXED_KEY, "xxxxxx");
	}
	
	public void setFixedKey(String strFixedKey){
		setSetting(PRE_FIXED_KEY, strFixedKey);
	}
	
	public String getPushToken(){
		return getSetting(PRE_PUSHTOKEN, null);
	}
	
	public void setPushToken(String strPushToken){
		setSetting(PRE_PUSHTOKEN, strPushToken);
	}
	
	public String getUserAgent(){
		return getSetting(PRE_USERAGENT, null);
	}
	
	public void setUserAgent(String strUserAgent){
		setSetting(PRE_USERAGENT, strUserAgent);
	}

	public boolean isBeaconMonitoring() {
		return getSetting(PRE_ISBEACONMONITORING, false);
	}

	public void setIsBeaconMonitoring(boolean isMonitoring) {
		setSetting(PRE_ISBEACONMONITORING, isMonitoring);
	}
	
	public int getSmallIcon() {
		// Returns -1 when unset. NotificationUtil treats -1 as not loaded and asks again on its
		// next notification.
		return getSetting(PRE_SMALLICON, -1);
	}

	public void setSmallIcon(int intSmallIcon) {
		setSetting(PRE_SMALLICON, intSmallIcon);
	}
	
	// geofence preference
	public long getGeofenceExpritionTime() {
		// Default 600000 ms, which is 10 minutes.
		return getSetting(PRE_GEOFENCE_EXPRITION_TIME, 600000L);
	}
	public void setGeofenceExpritionTime(long time) {
		setSetting(PRE_GEOFENCE_EXPRITION_TIME, time);
	}
	public boolean isAutoRefreshGeofence() {
		return getSetting(PRE_IS_AUTO_REFRESH_GEOFENCE, true);
	}
	public void setAutoRefreshGeofence(boolean isAutoRefresh) {
		setSetting(PRE_IS_AUTO_REFRESH_GEOFENCE, isAutoRefresh);
	}
	public long getGeofenceRefreshRate() {
		// Default 1800000 ms, which is 30 minutes.
		return getSetting(PRE_GEOFENCE_REFRESH_RATE, 1800000L);
	}
	public void setGeofenceRrefreshRate(long time) {
		setSetting(PRE_GEOFENCE_REFRESH_RATE, time);
	}
	public boolean isAllowTryAgain() {
		return getSetting(PRE_IS_ALLOW_TRA_AGAIN, true);
	}
	public void setAllowTryAgain(boolean isAllowTryAgain) {
		setSetting(PRE_IS_ALLOW_TRA_AGAIN, isAllowTryAgain);
	}
	public long getTryAgainDelayMillis() {
		// Default 3600000 ms, which is one hour.
		return getSetting(PRE_TRA_AGAIN_DELAYMILLIS, 3600000L);
	}
	public void setTryAgainDelayMillis(long time) {
		setSetting(PRE_TRA_AGAIN_DELAYMILLIS, time);
	}
	
	
	public boolean isBeaconEnable() {
		return getSetting(PRE_IS_BEACON_ENABLE, true);
	}
	public void setBeanconEnable(boolean enable) {
		setSetting(PRE_IS_BEACON_ENABLE, enable);
	}
	
	public boolean isGeofenceEnable() {
		return getSetting(PRE_IS_GEOFENCE_ENABLE, true);
	}
	public void setGeofenceEnable(boolean enable) {
		setSetting(PRE_IS_GEOFENCE_ENABLE, enable);
	}
	
	/**
	 * The overload is picked by the static type of the default, so getSetting(k, 0) reads an int
	 * and getSetting(k, 0L) reads a long. Reading a key through a different type than it was
	 * written with makes SharedPreferences throw ClassCastException.
	 */
	public String getSetting(String strKey, String strDefault) {
		return mSP.getString(strKey, strDefault);
    }
	
	public void setSetting(String strKey, String strDefault) {
		Editor editor = mSP.edit();
		editor.putString(strKey, strDefault);
        // commit writes on the calling thread, and its boolean result is discarded.
        editor.commit();
    }
	
	/**
	 * Returns a boxed Long, which the long getters above unbox.
	 */
	public Long getSetting(String strKey, long lngDefault) {
		return mSP.getLong(strKey, lngDefault);
    }
	
	public void setSetting(String strKey, long lngDefault) {
		Editor editor = mSP.edit();
		editor.putLong(strKey, lngDefault);
        editor.commit();
    }
	/**
	 * Backs the small icon resource id setting.
	 */
	public Integer getSetting(String strKey, int intDefault) {
		return mSP.getInt(strKey, intDefault);
    }
	
	public void setSetting(String strKey, int intDefault) {
		Editor editor = mSP.edit();
		editor.putInt(strKey, intDefault);
        editor.commit();
    }
	
	/**
	 * Backs every is/set flag above. isDebug and isBeaconMonitoring default to false, and the
	 * other flags default to true.
	 */
	public Boolean getSetting(String strKey, boolean blnDefault) {
		return mSP.getBoolean(strKey, blnDefault);
    }
	
	public void setSetting(String strKey, boolean blnDefault) {
		Editor editor = mSP.edit();
		editor.putBoolean(strKey, blnDefault);
        editor.commit();
    }
	
	public Float getSetting(String strKey, float flDefault) {
		return mSP.getFloat(strKey, flDefault);
    }
	
	public void setSetting(String strKey, float flDefault) {
		Editor editor = mSP.edit();
		editor.putFloat(strKey, flDefault);
        editor.commit();
    }

}
