/*
 * Builds the location service's HTTP endpoints from URL templates and sends the push-registration,
 * listen-list, settings and location "hit" requests, either on a new background thread with a
 * callback or synchronously on the caller's thread. The Context overloads read the app ID,
 * language, UDID, fixed key and user agent from StoreUtil, then delegate to the explicit-argument
 * overloads. Those overloads fill the placeholder tokens, build query and post maps, and pass them
 * to callAPI, callPostAPI, callAPISynchronous or callPostAPISynchronous. All four parse the body
 * as a BasicResponse and treat a present non-"OK" returnStatus as a failure. Hit requests also
 * carry a time-keyed AES payload built by addEncryptedParameter.
 */
package com.evnevo.location.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.evnevo.location.BasicCallBack;
import com.evnevo.location.LocationManager;
import com.evnevo.location.bean.BasicResponse;
import com.evnevo.location.bean.HitListenItemResponse;
import com.evnevo.location.bean.ListenListResponse;
import com.evnevo.location.tools.encrypt.AesEcbEncrypt;
import com.evnevo.location.tools.encrypt.ExcryptException;
import com.evnevo.location.tools.net.NetUtil;

import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONObject;

/**
 * BEACON API 調用
 * 同步呼叫需要在額外thread執行避免ANR
 */
public class APIUtil
{
	
	// API URL - Basic
	public static final String HTTPAPI_PATH_APPID  = "===APPID===";
	/**
	 * These placeholder tokens are embedded in the URL templates and swapped for real values per
	 * request with String.replace; the listen-ID token only appears in the three hit templates.
	 */
	public static final String HTTPAPI_PATH_LANG   = "===LANG===";
	public static final String HTTPAPI_PATH_LISTENID   = "===LISTENID===";
	
	/**
	 * Copied from LocationManager when the class initializes and overwritten by setDebugMode; it
	 * only decides whether Log.d calls run.
	 */
	private static boolean ISDEBUG = LocationManager.ISDEBUG;
	
	/**
	 * Every template below is null until setDebugMode runs, so the static block must run before
	 * any API method reads them.
	 */
	public static String HTTPAPI_BASIC = null;
	
	public static String HTTPAPI_PUSHSERVICES = null;
	public static String HTTPAPI_LISTENLIST = null;
	public static String HTTPAPI_HITBEACON = null;
	public static String HTTPAPI_HITGPS = null;
	public static String HTTPAPI_HITEVENT = null;
	public static String HTTPAPI_SETTING = null;	
	
	// API URL - WEB SERVICES
	public static String HTTPAPI_WEBSERVICES = null;
	
	static{
		// Running setDebugMode here guarantees the templates are non-null as soon as any static
		// method is first called.
		setDebugMode(ISDEBUG);
	}
	
	/**
	 * Rebuilds every template from the base path. The URLs do not depend on isDebug; only the
	 * logging flag changes.
	 */
	public static void setDebugMode(boolean isDebug){
		ISDEBUG = isDebug;
		HTTPAPI_BASIC = "http://lbs.location.example/java/LBSAPI/apis/app/"+HTTPAPI_PATH_APPID;
		HTTPAPI_PUSHSERVICES = HTTPAPI_BASIC+"/push/device/"+HTTPAPI_PATH_LANG+"/android.json";
		HTTPAPI_LISTENLIST = HTTPAPI_BASIC+"/location/listenlist/"+HTTPAPI_PATH_LANG+"/android.json";
		// Hit templates need all three tokens replaced; an unreplaced token would stay literally
		// in the path.
		HTTPAPI_HITBEACON = HTTPAPI_BASIC+"/location/hit/ibeacon/"+HTTPAPI_PATH_LANG+"/android/"+HTTPAPI_PATH_LISTENID +".json";
		HTTPAPI_HITGPS = HTTPAPI_BASIC+"/location/hit/wgs84/"+HTTPAPI_PATH_LANG+"/android/"+HTTPAPI_PATH_LISTENID +".json";
		HTTPAPI_HITEVENT = HTTPAPI_BASIC+"/location/hit/event/"+HTTPAPI_PATH_LANG+"/android/"+HTTPAPI_PATH_LISTENID +".json";
		HTTPAPI_SETTING = HTTPAPI_BASIC+"/web/setting/"+HTTPAPI_PATH_LANG+"/android.json";
		HTTPAPI_WEBSERVICES = HTTPAPI_BASIC+"/web/main/"+HTTPAPI_PATH_LANG+"/android/enter";
	}
	
	// Http Timeout, Unit:ms
	public static int TIME_OUT = 60000;
	
	
	
	/**
	 * Passing null as the post map makes callAPI issue a GET. The callback receives the raw JSON
	 * string on the worker thread.
	 */
	public static void callSettingAPI(String mAppID, String mLang, String mUDID, final BasicCallBack<String> bc){
		String strAPI = HTTPAPI_SETTING.replace(HTTPAPI_PATH_APPID, mAppID).replace(HTTPAPI_PATH_LANG, mLang);
		Map parameter = new HashMap();
		parameter.put("UDID", mUDID);
		callAPI(strAPI, parameter, null, bc);
	}
	
	/**
	 * Returns false without making a request when any of app ID, language, push token or UDID is
	 * missing from StoreUtil, and bc is then never called. True only means a request was started,
	 * not that it succeeded.
	 */
	public static boolean callPushServiceAPI(Context ctx, final BasicCallBack<BasicResponse> bc){		
		StoreUtil su = StoreUtil.getInstatnce(ctx);
		boolean isOK = false;
		String mAppID = su.getAppID();
		String mLang = su.getDefLang();
		String mPushToken = su.getPushToken();
		String mUDID = su.getUDID();
		String strUserAgent = su.getUserAgent();
		
		// A stored user agent is pushed into NetUtil before the request is made; when none is
		// stored, NetUtil is left as it is.
		if(strUserAgent != null){
			NetUtil.setUseragent(strUserAgent);
		}
		
		if(mAppID != null && mLang != null && mPushToken != null && mUDID != null){
			isOK = true;
			callPushServiceAPI(mAppID, mLang, mPushToken, mUDID, bc);			
		}

		return isOK;
	}
	
	/**
	 * 
	 * @param mAppID
	 * @param mLang
	 * @param mPushToken
	 * @param mUDID
	 */
	public static void callPushServiceAPI(String mAppID, String mLang, String mPushToken, String mUDID, final BasicCallBack<BasicResponse> bc){
		// Literal replacement of both tokens; a null mAppID or mLang would throw here before any
		// thread is started.
		String strAPI = HTTPAPI_PUSHSERVICES.replace(HTTPAPI_PATH_APPID, mAppID).replace(HTTPAPI_PATH_LANG, mLang);
		if(ISDEBUG) Log.d(APIUtil.class.getName(), "call api:"+strAPI);
		Map queryParameter = new HashMap();
		queryParameter.put("pushtoken", mPushToken);
		queryParameter.put("UDID", mUDID);
		// The post map is empty, but callPostAPI always posts regardless of size, so this still
		// goes out as a POST.
		Map postParameter = new HashMap();
		callPostAPI(strAPI, queryParameter, postParameter, new BasicCallBack<String>() {

			@Override
			public void recivedData(String strResponse) {
				// callPostAPI has already routed a present non-"OK" status to onFail, so the
				// parsed response here has status "OK" or none at all.
				BasicResponse result = new Gson().fromJson(strResponse, new TypeToken<BasicResponse>() {}.getType());
				bc.recivedData(result);
				
			}

			@Override
			public void onFail(Exception ex) {
				bc.onFail(ex);
				
			}
		});
	}
	

	/**
	 * 同步呼叫
	 * @param mAPPID
	 * @param mLang
	 * @param mPushToken
	 * @param mUDID
	 * @return
	 */
	public static boolean callPushServiceAPISynchronous(String mAPPID, String mLang, String mPushToken, String mUDID){
		// Runs on the caller's thread and blocks for up to TIME_OUT ms, so it must not be called
		// from the UI thread.
		boolean isSucess  = false;
		if(ISDEBUG) Log.d(APIUtil.class.getName(), "callPushServiceAPISynchronous("+mAPPID+", "+mLang+", "+mPushToken+", "+mUDID+")");
		String strAPI = HTTPAPI_PUSHSERVICES.replace(HTTPAPI_PATH_APPID, mAPPID).replace(HTTPAPI_PATH_LANG, mLang);
		if(ISDEBUG) Log.d(APIUtil.class.getName(), "callPushServiceAPISynchronous(String mAppID, String mLang, String mPushToken, String mUDID) api:"+strAPI);
		
		Map queryParameter = new HashMap();
		queryParameter.put("pushtoken", mPushToken);
		queryParameter.put("UDID", mUDID);
		Map postParameter = new HashMap();
		String strResult = callPostAPISynchronous(strAPI, queryParameter, postParameter);
		if(strResult != null){
			BasicResponse result = new Gson().fromJson(strResult, new TypeToken<BasicResponse>() {}.getType());
			// callPostAPISynchronous already nulls non-"OK" replies; this check also rejects a
			// reply with no returnStatus, which that method lets through.
			if("OK".equals(result.returnStatus)){
				isSucess = true;
			}
		}
		return isSucess;
	}
	
	/**
	 * 同步呼叫
	 * @param ctx
	 * @param mAppID
	 * @param mLang
	 * @param mPushToken
	 * @return
	 */
	public static boolean callPushServiceAPISynchronous(Context ctx, String mAppID, String mLang, String mPushToken){
		// Unlike the string overload, any non-null reply counts as success here, including one
		// without a returnStatus. The UDID comes from StoreUtil, falling back to the advertising
		// ID.
		boolean isSucess  = false;
		if(ISDEBUG) Log.d(APIUtil.class.getName(), "callPushServiceAPISynchronous(ctx, "+mAppID+", "+mLang+", "+mPushToken+")");
		String strAPI = HTTPAPI_PUSHSERVICES.replaceAll(HTTPAPI_PATH_APPID, mAppID).replaceAll(HTTPAPI_PATH_LANG, mLang);
		if(ISDEBUG) Log.d(APIUtil.class.getName(), "callPushServiceAPISynchronous(Context, String, String, String) api:"+strAPI);
		
		StoreUtil su = StoreUtil.getInstatnce(ctx);
		String strUDID = su.getUDID();
		if(strUDID == null){
			try
			{
				// Play services' advertising-ID lookup blocks and may not run on the main thread.
				// Any exception leaves strUDID null, and then no request is sent and false is
				// returned.
				AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(ctx);
				strUDID = adInfo.getId();
			} catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		if(strUDID != null){
			Map queryParameter = new HashMap();
			queryParameter.put("pushtoken", mPushToken);
			queryParameter.put("UDID", strUDID);
			Map postParameter = new HashMap();
			String result = callPostAPISynchronous(strAPI, queryParameter, postParameter);
			if(result != null){
				isSucess = true;
			}
		}	
		return isSucess;
	}

	/**
	 * 使用StoreUtil儲存的設定呼叫 callListenListAPI
	 * @param ctx
	 * @param bc
	 * @return
	 */
	public static boolean callListenListAPI(Context ctx, final BasicCallBack<ListenListResponse> bc){
		// Needs app ID, language and UDID in StoreUtil; if any is null it returns false and never
		// calls bc.
		StoreUtil su = StoreUtil.getInstatnce(ctx);
		boolean isOK = false;
		String mAppID = su.getAppID();
		String mLang = su.getDefLang();
		String mUDID = su.getUDID();
		String strUserAgent = su.getUserAgent();
		
		if(strUserAgent != null){
			NetUtil.setUseragent(strUserAgent);
		}
		
		if(mAppID != null && mLang != null && mUDID != null){
			isOK = true;
			callListenListAPI(mAppID, mLang , mUDID, bc);			
		}

		return isOK;
	}
	
	
	/**
	 * A null post map makes callAPI use GET with UDID as the only query parameter.
	 */
	public static void callListenListAPI(String mAppID, String mLang, String mUDID, final BasicCallBack<ListenListResponse> bc){
		String strAPI = HTTPAPI_LISTENLIST.replace(HTTPAPI_PATH_APPID, mAppID).replace(HTTPAPI_PATH_LANG, mLang);
		if(ISDEBUG) Log.d(APIUtil.class.getName(), "call api:"+strAPI);
		Map queryParameter = new HashMap();
		queryParameter.put("UDID", mUDID);
		callAPI(strAPI, queryParameter, null, new BasicCallBack<String>() {

			@Override
			public void recivedData(String strResponse) {
				// The callback gets the body parsed into ListenListResponse; a non-"OK" status has
				// already gone to onFail.
				ListenListResponse result = new Gson().fromJson(strResponse, new TypeToken<ListenListResponse>() {}.getType());
				bc.recivedData(result);
				
			}

			@Override
			public void onFail(Exception ex) {
				bc.onFail(ex);
				
			}
		});
	}
	
	/**
	 * 
	 * @param mAppID
	 * @param mLang
	 * @param mUDID
	 * @return
	 */
	public static ListenListResponse callListenListAPISynchronous(String mAppID, String mLang, String mUDID){
		// Stays null when the request fails, the status is present and not "OK", or an exception
		// is caught in callAPISynchronous.
		ListenListResponse response = null;
		
		String strAPI = HTTPAPI_LISTENLIST.replace(HTTPAPI_PATH_APPID, mAppID).replace(HTTPAPI_PATH_LANG, mLang);
		if(ISDEBUG) Log.d(APIUtil.class.getName(), "call api:"+strAPI);
		Map queryParameter = new HashMap();
		queryParameter.put("UDID", mUDID);
		String strResult = callAPISynchronous(strAPI, queryParameter, null);
		if(strResult != null){
			response = new Gson().fromJson(strResult, new TypeToken<ListenListResponse>() {}.getType());
		}
		return response;
	}
	
	/**
	 * Requires app ID, language, fixed key and UDID from StoreUtil; if any is missing, it returns
	 * null without contacting the server.
	 */
	public static HitListenItemResponse callHitBeaconAPISynchronous(final Context ctx, int listenId, double distance,
			String strUUID, Integer major, Integer minor){
		HitListenItemResponse result = null;
		
		if(ISDEBUG) Log.d(APIUtil.class.getName(), "callHitBeaconAPISynchronous add");
		StoreUtil su = StoreUtil.getInstatnce(ctx);
		String strAppId = su.getAppID();
		String strLang = su.getDefLang();
		String strFixKey = su.getFixedKey();
		String strUDID = su.getUDID();
		String strUserAgent = su.getUserAgent();
		
		if(strUserAgent != null){
			NetUtil.setUseragent(strUserAgent);
		}
		
		if(strAppId != null && strLang != null && strFixKey != null && strUDID != null){
			result = callHitBeaconAPISynchronous(strAppId, strLang, listenId, strFixKey, strUDID, distance, strUUID, major, minor);
		}else{
			result = null;
		}	
		
		return result;		
	}
	/**
	 * 同步呼叫, 需要額外thread避免ANR
	 * @param strAppId
	 * @param strLang
	 * @param listenId
	 * @param strFixKey
	 * @param strUDID
	 * @param distance
	 * @param strUUID
	 * @param major
	 * @param minor
	 * @return
	 */
	public static HitListenItemResponse callHitBeaconAPISynchronous(String strAppId, String strLang, 
			int listenId, String strFixKey, String strUDID, double distance,
			String strUUID, Integer major, Integer minor){
		String strAPI = HTTPAPI_HITBEACON.replace(HTTPAPI_PATH_APPID, strAppId).replace(HTTPAPI_PATH_LANG, strLang).replace(HTTPAPI_PATH_LISTENID, String.valueOf(listenId));
		if(ISDEBUG) Log.d(APIUtil.class.getName(), "call api:"+strAPI);
		Map queryParameter = new HashMap();
		Map postParameter = new HashMap();
		queryParameter.put("UDID", strUDID);
		// Math.round(double) yields a long, so it is cast to int: 3.5 becomes 4, 2.49 becomes 2.
		int intDistance = (int)Math.round(distance);
		postParameter.put("distance", ""+intDistance);
		// Adds tm to the query map and cs plus ibstr to the post map. Because the post map now has
		// entries, callAPISynchronous sends a POST.
		addBeaconEcryptedParameter(queryParameter, postParameter, strFixKey, listenId, strUUID, major, minor);
		HitListenItemResponse result = null;
		String strResult = callAPISynchronous(strAPI, queryParameter, postParameter);
		if(strResult != null){
			 result = new Gson().fromJson(strResult, new TypeToken<HitListenItemResponse>() {}.getType());
		}
		return result;
	}
	
	
	/**
	 * Same stored-value checks as the beacon variant; the float distance is passed through
	 * unchanged.
	 */
	public static HitListenItemResponse callHitGPSAPISynchronous(final Context ctx, int listenId, float distance, double lat, double lon){
		HitListenItemResponse result = null;
		StoreUtil su = StoreUtil.getInstatnce(ctx);
		String strAppId = su.getAppID();
		String strLang = su.getDefLang();
		String strFixKey = su.getFixedKey();
		String strUDID = su.getUDID();
		String strUserAgent = su.getUserAgent();
		
		if(strUserAgent != null){
			NetUtil.setUseragent(strUserAgent);
		}
		
		if(strAppId != null && strLang != null && strFixKey != null && strUDID != null){
			result = callHitGPSAPISynchronous(strAppId, strLang, listenId, strFixKey, strUDID, distance, lat, lon);
		}else{
			result = null;
		}	

		return result;
	}
	
	/**
	 * 同步呼叫, 需要額外thread避免ANR
	 * @param strAppId
	 * @param strLang
	 * @param listenId
	 * @param strFixKey
	 * @param strUDID
	 * @param distance
	 * @param lat
	 * @param lon
	 * @return
	 */
	public static HitListenItemResponse callHitGPSAPISynchronous(String strAppId, String strLang, 
			int listenId, String strFixKey, String strUDID, float distance,
			double lat, double lon){
		HitListenItemResponse result = null;
		String strAPI = HTTPAPI_HITGPS.replace(HTTPAPI_PATH_APPID, strAppId).replace(HTTPAPI_PATH_LANG, strLang).replace(HTTPAPI_PATH_LISTENID, String.valueOf(listenId));
		if(ISDEBUG) Log.d(APIUtil.class.getName(), "call api:"+strAPI);
		Map queryParameter = new HashMap();
		Map postParameter = new HashMap();
		queryParameter.put("UDID", strUDID);
		// Math.round(float) already returns int, so no cast is needed: 12.5f becomes 13.
		int intDistance = Math.round(distance);
		postParameter.put("distance", ""+intDistance);
		// Adds tm to the query and cs plus gpsstr to the post map, so this request is also sent as
		// a POST.
		addGPSEncryptedParameter(queryParameter, postParameter, strFixKey, listenId, lat, lon);
		String strResult = callAPISynchronous(strAPI, queryParameter, postParameter);
		if(strResult != null){
			 result = new Gson().fromJson(strResult, new TypeToken<HitListenItemResponse>() {}.getType());
		}
		return result;
	}
	
	private static void addBeaconEcryptedParameter(Map queryParameter, Map postParameter, 
			String strFixKey, int listenId,
			String strUUID, Integer major, Integer minor){
		// Fields are joined with "|": UUID "U", major 5, minor 7 gives "U|5|7". Null parts are
		// skipped, so major null with minor 7 gives "U|7".
		String strEncryptData = strUUID;
		if(major != null) strEncryptData += "|"+major;
		if(minor != null) strEncryptData += "|"+minor;
		addEncryptedParameter(queryParameter, postParameter, strFixKey, listenId, true, strEncryptData);
	}
	
	private static void addGPSEncryptedParameter(Map queryParameter, Map postParameter, 
			String strFixKey, int listenId, double lat, double lon){
		// Uses Java's double-to-string form, e.g. 25.5 and 121.0 give "25.5|121.0".
		String strEncryptData = String.valueOf(lat)+"|"+String.valueOf(lon);
		addEncryptedParameter(queryParameter, postParameter, strFixKey, listenId, false, strEncryptData);
	}
	
	private static void addEncryptedParameter(Map queryParameter, Map postParameter, String strFixKey, int listenId, boolean isBeacon, String strEncryptData){
		// tm is ten digits: two each for year, month, day, hour and minute. It is always formatted
		// in GMT+8 whatever the device zone, and the same string feeds the AES key below, so it
		// changes every minute.
		SimpleDateFormat sdf = new SimpleDateFormat("yyMMddHHmm");
		sdf.setTimeZone(TimeZone.getTimeZone("GMT+8"));
		Date now = new Date();
		String strTM = sdf.format(now);
		// cs uses the same instant: the epoch milliseconds times 41672, divided by listenId, kept
		// below 1000000. Example: 1000 ms with listenId 8 gives 41672000 / 8 = 5209000, and
		// 5209000 % 1000000 = 209000. A listenId of 0 throws ArithmeticException here, which this
		// method does not catch.
		queryParameter.put("tm", strTM);
		

		// DIRECT OVERFLOW OF LONG IS 9,223,372,036,854,775,807! DEVELOPER PLEASE NOTE!
		postParameter.put("cs", Long.valueOf(now.getTime() * 41672L / listenId % 1000000L).toString());

		
		
		// The key bytes are the fixed key followed by tm, encoded with the platform default
		// charset, so the key differs from one minute to the next.
		AesEcbEncrypt enc = new AesEcbEncrypt((strFixKey + strTM).getBytes());
		String encData = null;
		try {
			encData = enc.encrypt(strEncryptData);
		} catch (ExcryptException e) {
			e.printStackTrace();
		}
		// If encryption threw, the stack trace was printed and encData is still null, which is
		// what gets stored under ibstr or gpsstr.
		if(isBeacon) postParameter.put("ibstr", encData); else postParameter.put("gpsstr", encData);
		
	}
	
	/**
	 * Blocking request. Returns the raw body, or null on any exception or when the parsed
	 * returnStatus is present and not "OK".
	 */
	public static String callAPISynchronous(String strAPI, Map mpParameter, Map mpPostParameter){
		String strResult = null;
		try {
			boolean bnIsPost = false;
			
			// Uses POST only when the post map is non-null and non-empty; otherwise it uses GET
			// with just the query map.
			if(mpPostParameter != null){
				int size = mpPostParameter.size();
				if(size > 0){
					bnIsPost = true;
				}
			}
			NetUtil.setDefEncoding("UTF-8");
			if (bnIsPost) {
				// 通過POST方式獲取數據

				strResult = NetUtil.getPostResult(strAPI, mpParameter, mpPostParameter, TIME_OUT);
				if(ISDEBUG) Log.d(APIUtil.class.getName(), "callAPI:" + strAPI
						+ ":parameter:" + mpParameter + "result: " + strResult);
			} else {
				// 通過GET方式獲取數據
				strResult = NetUtil.getResult(strAPI, mpParameter, TIME_OUT);
				if(ISDEBUG) Log.d(APIUtil.class.getName(), "callAPI:" + strAPI
						+ ":parameter:" + mpParameter + "result: " + strResult);
			}
			// A null body makes Gson return null, so the returnStatus access throws and the catch
			// turns the result into null.
			BasicResponse result = new Gson().fromJson(strResult, new TypeToken<BasicResponse>() {}.getType());
			if(ISDEBUG) Log.d(APIUtil.class.getSimpleName(), "log: callAPI: " + strResult);
			// A body without returnStatus is passed through unchanged; only an explicit non-"OK"
			// value is rejected.
			if(result.returnStatus != null){
				if(!result.returnStatus.equals("OK")){
					strResult = null;
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			strResult = null;
		}
		return strResult;
	}
	
	/**
	 * Always POSTs, even with an empty post map, but applies the same null-on-non-"OK" rule as
	 * callAPISynchronous.
	 */
	public static String callPostAPISynchronous(String strAPI, Map mpParameter, Map mpPostParameter){
		String strResult = null;
		try {
			NetUtil.setDefEncoding("UTF-8");
			strResult = NetUtil.getPostResult(strAPI, mpParameter, mpPostParameter, TIME_OUT);
			if(ISDEBUG) Log.d(APIUtil.class.getName(), "callAPI:" + strAPI
					+ ":parameter:" + mpParameter + "result: " + strResult);
			
			BasicResponse result = new Gson().fromJson(strResult, new TypeToken<BasicResponse>() {}.getType());
			if(ISDEBUG) Log.d(APIUtil.class.getSimpleName(), "log: callAPI: " + strResult);
			if(result.returnStatus != null){
				if(!result.returnStatus.equals("OK")){
					strResult = null;
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			strResult = null;
		}
		return strResult;
	}	
	
	/**
	 * Starts a new thread per call, and bc runs on that thread. An exception thrown by recivedData
	 * is also caught here and reported through onFail.
	 */
	public static void callAPI(final String strAPI, final Map mpParameter, final Map mpPostParameter, final BasicCallBack<String> bc){

		Thread t = new Thread(){			
			public void run() {
				
				try {
					boolean bnIsPost = false;
					
					// Same GET/POST choice as callAPISynchronous: POST only for a non-empty post
					// map.
					if(mpPostParameter != null){
						int size = mpPostParameter.size();
						if(size > 0){
							bnIsPost = true;
					}
				}
				NetUtil.setDefEncoding("UTF-8");
				if (bnIsPost) {
					// 通過POST方式獲取數據
	
					String strResult = NetUtil.getPostResult(strAPI, mpParameter, mpPostParameter, TIME_OUT);
					if(ISDEBUG) Log.d(APIUtil.class.getName(), "callAPI:" + strAPI
							+ ":parameter:" + mpParameter + "result: " + strResult);
					BasicResponse result = new Gson().fromJson(strResult, new TypeToken<BasicResponse>() {}.getType());
					if(ISDEBUG) Log.d(APIUtil.class.getSimpleName(), "log: callAPI: " + strResult);
					// A present non-"OK" status becomes onFail with the server's reason as the
					// exception message; otherwise the unparsed body is handed on.
					if(result.returnStatus != null && !result.returnStatus.equals("OK")){
						bc.onFail(new Exception(result.reason));
					}else{
						bc.recivedData(strResult);
					}
				} else {
					// 通過GET方式獲取數據
					String strResult = NetUtil.getResult(strAPI, mpParameter, TIME_OUT);
					if(ISDEBUG) Log.d(APIUtil.class.getName(), "callAPI:" + strAPI
							+ ":parameter:" + mpParameter + "result: " + strResult);
					BasicResponse result = new Gson().fromJson(strResult, new TypeToken<BasicResponse>() {}.getType());
					if(ISDEBUG) Log.d(APIUtil.class.getSimpleName(), "log: callAPI: " + strResult);
					if(result.returnStatus != null && !result.returnStatus.equals("OK")){
						bc.onFail(new Exception(result.reason));
					}else{
						bc.recivedData(strResult);
					}
				}
	
				} catch (Exception ex) {
					ex.printStackTrace();
					bc.onFail(ex);
				}
			}
		};
		
		t.start();
	}
	
	/**
	 * Post data to API
	 * @param strAPI API URL
	 * @param mpParameter
	 * @param mpPostParameter
	 * @param bc callback
	 */
	public static void callPostAPI(final String strAPI, final Map mpParameter, final Map mpPostParameter, final BasicCallBack<String> bc){

		// Always POSTs through NetUtil's seven-argument overload with an explicit "UTF-8" argument
		// instead of setting NetUtil's default encoding.
		Thread t = new Thread(){			
			public void run() {
				
				try {
		
						String strResult = NetUtil.getPostResult(strAPI, mpParameter, mpPostParameter, TIME_OUT,null,null,"UTF-8");
						if(ISDEBUG) Log.d(APIUtil.class.getName(), "callPostAPI " + strAPI+ " result: " + strResult);
						// As in callAPI, a null or unparseable body ends in the catch and onFail.
						BasicResponse result = new Gson().fromJson(strResult, new TypeToken<BasicResponse>() {}.getType());
						
						if(result.returnStatus != null && !result.returnStatus.equals("OK")){
							bc.onFail(new Exception(result.reason));
						}else{
							bc.recivedData(strResult);
						}
	
				} catch (Exception ex) {
					ex.printStackTrace();
					bc.onFail(ex);
				}
			}
		};
		
		t.start();
	}
	
	public static void callMultipartPostAPI(final String strAPI, final Map mpParameter, final Map mpPostParameter, final BasicCallBack<String> bc){

		Thread t = new Thread(){			
			public void run() {
				
				try {
		
						// Sends the maps as a multipart POST; status handling matches callPostAPI.
						String strResult = NetUtil.getMultipartPostResult(strAPI, mpParameter, mpPostParameter, TIME_OUT,null,null,"UTF-8");
						if(ISDEBUG) Log.d(APIUtil.class.getName(), "callPostAPI " + strAPI+ " result: " + strResult);
						// Both maps are converted to JSONObject for logging only when ISDEBUG is
						// set.
						if(ISDEBUG) Log.d(APIUtil.class.getName(), "loginwb mpParameter: "+ (new JSONObject(mpParameter)).toString());
						if(ISDEBUG) Log.d(APIUtil.class.getName(), "loginwb mpPostParameter: "+ (new JSONObject(mpPostParameter)).toString());
						BasicResponse result = new Gson().fromJson(strResult, new TypeToken<BasicResponse>() {}.getType());
						if(result.returnStatus != null && !result.returnStatus.equals("OK")){
							bc.onFail(new Exception(result.reason));
						}else{
							bc.recivedData(strResult);
						}
	
				} catch (Exception ex) {
					ex.printStackTrace();
					bc.onFail(ex);
				}
			}
		};
		
		t.start();
	}
	
	/**
	 * DownLoad URL
	 * @param strUrl 
	 * @param bc callback
	 */
	public static void downloadBitmap(final String strUrl, final BasicCallBack<Bitmap> bc){
		// Decodes on a new thread. If the bytes cannot be decoded, BitmapFactory returns null and
		// recivedData receives null. Failures opening the stream go to onFail, and the stream is
		// closed in finally either way.
		Thread t = new Thread(){			
			public void run() {
				InputStream is = null;
				Bitmap result = null;
				try {
					 is = NetUtil.getResultInputStream(strUrl, TIME_OUT, null, null);

					 result = BitmapFactory.decodeStream(is);
					 bc.recivedData(result);
					
				} catch (Exception ex) {
					bc.onFail(ex);
				}finally{
					if(is != null){
						try{
							is.close();
						}catch(Exception e){}
						
					}
				}
			}
		};
		t.start();
	}
	
	/**
	 * Sync download
	 * @param strUrl 
	 * @return
	 */
	public static Bitmap downloadBitmapSynchronous(final String strUrl){
		// Blocking variant: exceptions are printed and null is returned, and null is also returned
		// when the data is not a decodable image.
		InputStream is = null;
		Bitmap result = null;
		try {
			is = NetUtil.getResultInputStream(strUrl, TIME_OUT, null, null);
			result = BitmapFactory.decodeStream(is);

		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return result;
	}
}
