package com.evnevo.AndroidApp;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;

import com.evnevo.Tools.Net.NetUtil;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.net.URLEncoder;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * RT for Store everything in a sandbox.<BR>
 * Make sure we have no foom!!!
 */
@SuppressWarnings("deprecation")
public abstract class _AbstractResourceTaker {
	/** Time of HttpRequest timeout. */
	public static int HTTP_TIMEOUT = 1000 * 40;

	/** Debug mode flag. use for change other debug behaviour. */
	public static boolean ISDEBUG = false;

	/** Enable/Disable HTTP Request using E-Tag/IfNoneMatch. */
	public static boolean HTTP_USEETAG = true;

	/** English Language code. */
	public final static String LANG_EN_US = "en_US";

	/** Simplified Chinese Code.*/
	public final static String LANG_ZH_CN = "zh_CN";

	/** Traditional Chinese Code. */
	public final static String LANG_ZH_TW = "zh_TW";

	/** Reserved, not in use. */
	public final static int DEFAULT_LEAGUEID = 0;

	/** Default Language Setting. */
	public static String LANG_DEFAULT = LANG_ZH_TW;;

	/** Clienttype parameter passing for sending request. */
	public final static String CLIENTTYPE = "android";

	/** Suffix for Last Modify storage in preference. */
	public final static String PREFS_DATA_MIDFIX_LASTMOD = "_LASTMOD";

	/** Suffix for data storage in httpcache preference. */
	public final static String PREFS_DATA_MIDFIX_DATA = "_DATA";

	/** Suffix for E-Tag storage in preference.  */
	public final static String PREFS_DATA_MIDFIX_ETAG = "_ETAG";

	/** Suffix for Last Call storage in preference. */
	public final static String PREFS_DATA_MIDFIX_LASTCALL = "_LASTCALL";

	/** General delimeter for modifying resource key. */
	public final static String PREFS_DATA_MIDFIX = "_";

	/** Resource key for user selected language code.*/
	public final static String PREFS_SETTING_LANG = "LANGUAGE";

	/** Resource key for user selected leagueid, reserved value.*/
	public final static String PREFS_SETTING_LEAGUEID = "LEAGUEID";

	/** Preference file name for setting. */
	public final static String PREFS_SETTING_NAME = "Setting";

	/** Preference file name for HTTP Cache. */
	public final static String PREFS_HTTPCACHE_NAME = "HttpData";

	/** Keep Alive time for the DL queue, in second. */
	public final static int HTTPDOWNLOADPOOL_KEEPALIVETIME = 3;

	/** Base pool size for DL queue. */
	public final static int HTTPDOWNLOADPOOL_POOLSIZE = 2;

	/** Max queue size for DL queue. */
	public final static int HTTPDOWNLOADPOOL_MAXQUEUEITEMS = 100;

	/** Max pool size for DL queue. will rise to this size when queue is full. */
	public final static int HTTPDOWNLOADPOOL_MAXPOOLSIZE = 4;

	/** Resource key for device ID.*/
	private final static String PREFS_SETTING_DEVICEID = "DEVICEID";

	/** Resource key for Checksum for deviceID . used to check if changed manually*/
	private final static String PREFS_SETTING_DEVICEIDCHECKSUM = "DEVICEIDMD5";

	/** SingleTon for this RT. */
	protected static _AbstractResourceTaker _self = null;

	/** Whether the staging server is used. */
	protected static final boolean ISSTAGE =false;

	/**
	 * getRunningInstance returns a reference to the singleton instance of ResourceTaker. <br>
	 * This function must be called after using getInstance(ctx) , or an IllegalState Exception will raise.
	 *
	 * @return Singleton of _AbstractResourceTaker
	 * @throws IllegalStateException Raise when have not called getInstance yet.
	 */
	public static _AbstractResourceTaker getRunningInstance() throws IllegalStateException {
		if (_self == null)
			throw new IllegalStateException("ResourceTaker do not init yet, you must getInstance once with Activity");

		return _self;
	}

	/** Context passed in at construction. */
	private Context _ctx;

	/** SharedPref for App's Setting. */
	protected SharedPreferences setting;

	/** SharedPref for HTTP's Cache. */
	protected SharedPreferences httpCacheSet;

	/** ResourceBundle object. */
	private Resources rs = null;

	/** AssestManager object. */
	private AssetManager am = null;

	/** Screen Width in Pixels. */
	protected int intScreenWidth;

	/** ScreenHeight in Pixels. */
	protected int intScreenHeight;

	/** X axis DPI. */
	protected float ftXDpi;

	/** Y-Axis DPI. */
	protected float ftYDpi;

	/** ThreadPoolExecutor for Download images. For limited thread launched to prevent SOE. */
	protected ThreadPoolExecutor dlTPE = new ThreadPoolExecutor(HTTPDOWNLOADPOOL_POOLSIZE, HTTPDOWNLOADPOOL_MAXPOOLSIZE, HTTPDOWNLOADPOOL_KEEPALIVETIME, TimeUnit.SECONDS, new ArrayBlockingQueue<Runnable>(HTTPDOWNLOADPOOL_MAXQUEUEITEMS));

	/** Cache the User Agent for request. */
	protected String strUserAgent = null;

	/** current selected language. */
	protected String strLang = LANG_DEFAULT;

	/** System Language. */
	protected String strSystemLang = LANG_DEFAULT;

	/** System Locale(language) from os. */
	protected Locale locSystemLocale = null;

	/** Stores Device ID. */
	protected String strDeviceId = "";

	/** Store Application Name for debug. */
	protected String strAppName = "";

	/** Store Application Version for debug. */
	protected String strVersion = "";

	/**
	 * Contructor for newly created instance.
	 */
	protected _AbstractResourceTaker(Context ctx) {
		//Set Rehandler
		dlTPE.setRejectedExecutionHandler(new ThreadPoolExecutor.CallerRunsPolicy());

		//Assign Setting
		_ctx = ctx;
		setting = ctx.getSharedPreferences(PREFS_SETTING_NAME, Context.MODE_PRIVATE);
		// Assign the ResourceBundle
		rs = ctx.getResources();

		// Getting System Language for check
		strSystemLang = getOSLang(ctx);
		// The OS locale is read before any setCurrentLang call. setLanguageInApp overwrites the
		// same Configuration's locale in place, so reading it afterwards would return the app
		// language instead.
		locSystemLocale = getOSLocale(ctx);

		// Get User Configurated language
		String strLang = setting.getString(PREFS_SETTING_LANG, null);

		// Get AutoChecked Default Language
		if (strLang != null) {
			if (ISDEBUG)
				Log.d(getClass().getName(), "Using preference language: " + strLang);
			// The subclass's getSupportedLanguage, getDefaultLanguage, getApplicationName and
			// getApplicationVersion run from this constructor, before the subclass's own field
			// initializers. They must not depend on subclass instance fields. If the stored
			// language is no longer supported, the return value is ignored and the field keeps
			// LANG_DEFAULT.
			setCurrentLang(strLang);
		}
		else {
			// This local strLang shadows the field, which changes only through setCurrentLang.
			// Locale.toString gives values like "zh_TW"; any "en..." value is mapped to en_US.
			strLang = locSystemLocale.toString();

			if (ISDEBUG)
				Log.d(getClass().getName(), "Using default language: " + strLang);
			// If the default language is also unsupported, the field stays LANG_DEFAULT and the
			// resources are not changed.
			if (!setCurrentLang(strLang))
				setCurrentLang(getDefaultLanguage());
		}

		// Assign the ResourceBundle
		rs = ctx.getResources();

		// Get or Generate fixed-length deviceid
		String strDeviceId = getDeviceID(ctx);

		// Set DeviceID
		if (strDeviceId == null) {
			// This branch runs only when no system id is found. The UUID is regenerated if the
			// stored id is missing or its stored hashCode does not match. A missing checksum reads
			// as 0. The local strDeviceId shadows the field until the later assignment.
			strDeviceId = setting.getString(PREFS_SETTING_DEVICEID, null);
			int intHash = setting.getInt(PREFS_SETTING_DEVICEIDCHECKSUM, 0);

			// Check if random UUID exists and integrity
			if (strDeviceId == null || intHash != strDeviceId.hashCode()) {
				strDeviceId = UUID.randomUUID().toString();

				if (ISDEBUG)
					Log.d(getClass().getName(), "Generate new DeviceID: " + strDeviceId);

				SharedPreferences.Editor editor = setting.edit();
				editor.putString(PREFS_SETTING_DEVICEID, strDeviceId);
				editor.putInt(PREFS_SETTING_DEVICEIDCHECKSUM, strDeviceId.hashCode());
				// commit writes synchronously, so the id is on disk before construction goes on.
				editor.commit();
			}
			else {
				if (ISDEBUG)
					Log.d(getClass().getName(), "Using existing DeviceID in preference: " + strDeviceId);
			}
		}

		// Assign AM for getting assets
		am = ctx.getAssets();

		// httpcache pref
		httpCacheSet = ctx.getSharedPreferences(PREFS_HTTPCACHE_NAME, Context.MODE_PRIVATE);

		// Precalculate screen size related info
		DisplayMetrics display = getResources().getDisplayMetrics();

		// Screen size and DPI are captured once at construction and are not refreshed after
		// rotation.
		intScreenWidth = display.widthPixels;
		intScreenHeight = display.heightPixels;

		ftXDpi = display.xdpi;
		ftYDpi = display.ydpi;

		// Assign the device id
		this.strDeviceId = strDeviceId;

		// Get application info for debug
		strAppName = getApplicationName();
		strVersion = getApplicationVersion();

		// Generate user agent header
		strUserAgent = "Mozilla/1.0 (Linux; Java; android; Android SDK " + Build.VERSION.SDK_INT + "; " + Build.BRAND + "-" + Build.MODEL + "; Mobile Safari;" + strAppName + " " + strVersion + ") NetUtil/2.1 HTTPCore/1.0 SS/" + intScreenWidth + "x" + intScreenHeight;
	}

	/** Retrieve Language by getConfiguration() instead of getDefault(). */
	private static String getOSLang(Context ctx) {
		Locale defLoc = ctx.getResources().getConfiguration().locale;
		// getLanguage returns only the language part, so a zh_TW configuration gives "zh", not
		// "zh_TW".
		return defLoc.getLanguage();
	}

	/** Retrieve Locale by getConfiguration() instead of getDefault(). */
	private static Locale getOSLocale(Context ctx) {
		Locale defLoc = ctx.getResources().getConfiguration().locale;
		return defLoc;
	}

	/**
	 * Retrive the system deviceid or generated androidid.
	 */
	private static String getDeviceID(Context ctx) {
		String strDeviceId = null;

		// Trial.1 , telephony device id
		try {
			TelephonyManager tManager = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
			// A missing permission or a null service throws here. The exception is swallowed, and
			// the ANDROID_ID lookup is tried next.
			strDeviceId = tManager.getDeviceId();
		}
		catch (Exception e) {
			// DO Nothing
		}

		// Trial.2 , android ID
		if (strDeviceId == null) {
			strDeviceId = Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);

			// Discard this known non-unique value
			if (strDeviceId != null && strDeviceId.toLowerCase().equals("9774d56d682e549c"))
				strDeviceId = null;

		}
		return strDeviceId;
	}

/////////////////////////////////////////////////////////////////////////////////////
//Phone Setting & Utitilites

	public Context getContext() {
		return _ctx;
	}

	public int getScreenWidth() {
		return intScreenWidth;
	}

	public int getScreenHeight() {
		return intScreenHeight;
	}

	public float getScreenAspectRatio() {
		// A zero height gives Infinity or NaN rather than an exception.
		return (float) intScreenWidth / (float) intScreenHeight;
	}

	public float getXDpi() {
		return ftXDpi;
	}

	public float getYDpi() {
		return ftYDpi;
	}

	/**
	 * @param intDp
	 * @return dp converted to px
	 */
	public int xdp2pixels(int intDp) {
		// Both dp converters use the logical density, not xdpi or ydpi. For example, 10dp at
		// density 2.0 gives 20px.
		return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, intDp, getResources().getDisplayMetrics()));
	}

	/**
	 * @param intDp
	 * @return dp converted to px
	 */
	public int ydp2pixels(int intDp) {
		return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, intDp, getResources().getDisplayMetrics()));
	}

	/**
	 * @param intPixels
	 * @return px converted to dp in corressponding to xdpi
	 */
	public int pixels2xdp(int intPixels) {
		// Uses the physical xdpi, so this is not an exact inverse of xdp2pixels. The result is
		// truncated: 300px at xdpi 320 gives 300*160/320 = 150dp.
		return (int) (intPixels * DisplayMetrics.DENSITY_DEFAULT / ftXDpi);
	}

	/**
	 * @param intPixels
	 * @return px converted to dp in corressponding to ydpi
	 */
	public int pixels2ydp(int intPixels) {
		return (int) (intPixels * DisplayMetrics.DENSITY_DEFAULT / ftYDpi);
	}

	/**
	 * Return current system language. do not be confused with
	 * getCurrentLang(), which return user selected language
	 *
	 * @return systemlang in CID format.
	 */
	public String getSystemLang() {
		return strSystemLang;
	}

	/**
	 * Return system Locale.
	 *
	 * @return system locale from the configuration.
	 */
	public Locale getSystemLocale() {
		return locSystemLocale;
	}

	/**
	 * Return current device id.<br>
	 * Falls back to a random UUID stored in preference when no device id is available.
	 */
	public String getDeviceId() {
		return strDeviceId;
	}

	/**
	 * fixe strings returns by webserver, may contain html meta letter.
	 *
	 * @param input
	 * @return output original , translated html characters entities
	 */
	public static String fixNCRStr(String input) {
		String output = input;
		try {
			// Any failure returns the input unchanged.
			output = Html.fromHtml(input).toString();
		}
		catch (Exception e) {
			// skip fail here.
			// do nothing
		}

		return output;
	}

	/**
	 * readAssetFile from assets
	 *
	 * @param path relative path from assets folder
	 * @return Stream of asset object
	 */
	public InputStream readAssetFile(String path) {
		InputStream input = null;
		try {
			// Returns null when the asset cannot be opened. The caller owns the stream and must
			// close it.
			input = am.open(path, AssetManager.ACCESS_STREAMING);
		}
		catch (Resources.NotFoundException e) {
			if (ISDEBUG)
				Log.d(this.getClass().getName(), Thread.currentThread().getStackTrace()[2].getMethodName() + ": fail on " + path, e);
		}
		catch (IOException e) {
			if (ISDEBUG)
				Log.d(this.getClass().getName(), Thread.currentThread().getStackTrace()[2].getMethodName() + ": fail on " + path, e);
		}
		return input;
	}

	/**
	 * readAssetFile from assets
	 *
	 * @param path relative path from assets folder
	 * @return String of asset
	 */
	public String readAssetFileByString(String path) {
		String output = null;
		try {
			ByteArrayOutputStream bosResult = new ByteArrayOutputStream();
			BufferedInputStream is = new BufferedInputStream(am.open(path, AssetManager.ACCESS_STREAMING));

			byte[] bytes = new byte[4096];// 4KB Buffer
			int length;
			// Collect all bytes first so multi-byte characters are not split between buffers
			while ((length = is.read(bytes)) > -1) {
				bosResult.write(bytes, 0, length);
			}
			is.close();
			// Decoded only after the whole asset is read. Returns null on failure.
			output = bosResult.toString("UTF-8");
		}
		catch (Resources.NotFoundException e) {
			if (ISDEBUG)
				Log.d(this.getClass().getName(), Thread.currentThread().getStackTrace()[2].getMethodName() + ": fail on " + path, e);
		}
		catch (IOException e) {
			if (ISDEBUG)
				Log.d(this.getClass().getName(), Thread.currentThread().getStackTrace()[2].getMethodName() + ": fail on " + path, e);
		}
		return output;
	}

	protected Throwable thrLastError = null;

	/**
	 * setlastError, this erro will send to server.
	 *
	 * @param t the throwable occured
	 */
	public void setLastError(Throwable t) {
		thrLastError = t;
	}

	public abstract String getApplicationName();

	/**
	 * Get Application Version String, for sending "version" parameter
	 *
	 * @return Application version, e,g, "1.0"
	 */
	public abstract String getApplicationVersion();

	/**
	 * getCommonParameter returns a string that contain the Http Post
	 * parameters used in all Http Post requests.
	 *
	 * @return CLIENTTYPE,LANGUAGE,DEVICEID and the last error if any
	 */
	public String getCommonParameter() {
		// The language and device id are appended without URL encoding.
		String strParameter = "dt=" + CLIENTTYPE + "&lang=" + getCurrentLang() + "&UDID=" + getDeviceId();
		//Add extra parameters
		if (thrLastError != null) {
			// The single-argument encode uses the platform default charset. Every call consumes
			// the stored error, so a parameter string built but never sent loses it. Only the
			// latest error set is kept.
			strParameter += "&lasterror=" + URLEncoder.encode(thrLastError.toString());
			//clear after build currently only show last one whne multiple error occured
			thrLastError = null;
		}

		return strParameter;
	}

	/**
	 * @return Get the version parameter alone
	 */
	public String getVersionParameter() {
		return "version=" + strVersion;
	}

	public String getUserAgent() {
		return strUserAgent;
	}

/////////////////////////////////////////////////////////////////////////////////////////////////

	public File getDataDir(String dir) {
		// getDir creates the directory itself when it is absent.
		File fle = _ctx.getDir(dir, Context.MODE_PRIVATE);
		if (!fle.exists()) {
			fle.mkdirs();
		}

		return fle;
	}

	// //////////Language & Locale Setting /////////////////////////////////////////////////////////////////////

	protected Resources getResources() {
		return rs;
	}

	/**
	 * Call this after changing res dir to reload to resources.
	 *
	 * @param rs
	 */
	public void updateResources(Resources rs) {
		this.rs = rs;
	}

	/**
	 * Returns the language in CID format, which was set using setLanguage.
	 *
	 * @return
	 */
	public String getCurrentLang() {
		return strLang;
	}

	/**
	 * Set a new language in CID format . This will live from now until this
	 * Thread shutdown, and will effect all objects belongs to this Activity /
	 * Thread
	 *
	 * @param strLang SUPPORTED_LANGUAGE_TYPE
	 * @return if the try changing language is accepted
	 */
	public boolean setCurrentLang(String strLang) {
		// fixenusisue
		if (strLang.startsWith("en"))
			strLang = LANG_EN_US;

		// Check is supported language, then do the setLanguageInApp
		boolean isValid = false;
		// English variants were already normalized to en_US above, so en_US must be in the
		// supported list for any English locale to be accepted.
		String[] strSuppLang = getSupportedLanguage();
		for (int i = 0; i < strSuppLang.length; i++) {
			if (strLang.equals(strSuppLang[i])) {
				isValid = true;
				break;
			}
		}

		if (isValid) {
			// This log is written even when ISDEBUG is false.
			Log.d(this.getClass().getName(), Thread.currentThread().getStackTrace()[2].getMethodName() + ": Detected Default Language Change from " + this.strLang + " to " + strLang);
			this.strLang = strLang;
			// The field is updated first. Only the Resources object held here is reconfigured.
			setLanguageInApp(strLang);
		}

		return isValid;
	}

	/**
	 * Persist current language as default in Setting. This will set all future
	 * Activity in Default language
	 */
	public void saveCurrentLanguageAsDefault() {
		SharedPreferences.Editor editor = setting.edit();
		editor.putString(PREFS_SETTING_LANG, strLang);
		// commit is synchronous, so later instances read the saved language.
		editor.commit();
	}

	/**
	 * Returns the current locale
	 *
	 * @return ResourceTaker.SUPPORTED_LANGUAGE_TYPE
	 */
	public Locale getCurrentLocale() {
		Locale locEn = null;
		// Uses the same parsing as setLanguageInApp; fixCurrentLanguage relies on both producing
		// equal Locales. indexOf > 0 means a leading "_" is treated as part of a plain language
		// code. "zh_TW" becomes Locale("zh","TW"), and "en" becomes Locale("en").
		if (strLang.indexOf("_") > 0) {
			String strLangCode = strLang.substring(0, strLang.indexOf("_"));
			String strRegionCode = strLang.substring(strLang.indexOf("_") + 1);
			locEn = new Locale(strLangCode, strRegionCode);
		}
		else {
			locEn = new Locale(strLang);
		}

		return locEn;
	}

	/**
	 * getSupportedLanguage, for retriving supported string from the backend
	 *
	 * @return Supported language
	 */
	public abstract String[] getSupportedLanguage();

	/**
	 * Default Language for auto detect failed use or reset use
	 *
	 * @return Default Language Code
	 */
	public abstract String getDefaultLanguage();

	public String getSetting(String strKey, String strDefault) {
		return setting.getString(strKey, strDefault);
	}

	public void setSetting(String strKey, String strDefault) {
		SharedPreferences.Editor editor = setting.edit();
		editor.putString(strKey, strDefault);
		editor.commit();
	}

	/**
	 * setLanguageInApp(), changes the language in this thread's Resource object.
	 * (only applies to Activity inherted this and not used a new res object thereafter)
	 *
	 * @param strLang
	 */
	private void setLanguageInApp(String strLang) {
		Resources res = getResources();
		DisplayMetrics dm = res.getDisplayMetrics();
		Configuration conf = res.getConfiguration();

		if (strLang.indexOf("_") > 0) {
			String strLangCode = strLang.substring(0, strLang.indexOf("_"));
			String strRegionCode = strLang.substring(strLang.indexOf("_") + 1);
			conf.locale = new Locale(strLangCode, strRegionCode);
		}
		else {
			conf.locale = new Locale(strLang);
		}

		// conf is the object returned by getConfiguration, changed in place before being applied.
		res.updateConfiguration(conf, dm);

		if (ISDEBUG)
			Log.d(this.getClass().getName(), Thread.currentThread().getStackTrace()[2].getMethodName() + ": Language change in Resource");
	}

	/**
	 * Fix the bug caused by devices seems not properly changed configuration between differences activity<BR>
	 *
	 * @param res
	 * @return true if different, else return false;
	 */
	public boolean fixCurrentLanguage(Resources res) {
		boolean isCorrect = false;
		// Returns true when the passed Resources had a different locale and was updated, false
		// when nothing changed.
		if (getCurrentLocale().equals(res.getConfiguration().locale) == false) {
			if (ISDEBUG)
				Log.d(this.getClass().getName(), "AppLang: " + getCurrentLocale());
			if (ISDEBUG)
				Log.d(this.getClass().getName(), "CurLang: " + res.getConfiguration().locale);
			if (ISDEBUG)
				Log.d(this.getClass().getName(), "RatLang: " + getResources().getConfiguration().locale);

			DisplayMetrics dm = res.getDisplayMetrics();
			Configuration conf = res.getConfiguration();

			conf.locale = getCurrentLocale();
			res.updateConfiguration(conf, dm);
			isCorrect = true;
		}

		return isCorrect;
	}

	///////UTILIITES.
	public void handleOutOfMemoryError(OutOfMemoryError oome) {
		// Index 3 of the stack trace is logged as the method name.
		Log.d(strAppName, Thread.currentThread().getStackTrace()[3].getMethodName() + ": OutOfMemory Detected, try to GC.");
		System.gc();
		try {
			// The pause gives the first collection time to free memory before the second gc call.
			Thread.sleep(250);
		}
		catch (InterruptedException e) {
			// do nothing
		}
		System.gc();

	}

	////////////////////DL THREAD POOL////////////////////////////////////////////////

	/**
	 * Queue a URL to be download in the queue. and call back when complete. All download work is operated through Network.
	 *
	 * @param strUrl The URL of the image
	 * @param callBack The called object when download completed
	 * @return true if dispatch have no problem
	 */
	public boolean queueDownloadImage(String strUrl, BasicCallBack<Drawable> callBack) {
		// The pool keeps 2 threads until 100 tasks wait in the queue. Only then does it grow to 4
		// threads. Past 104 outstanding downloads, CallerRunsPolicy runs the download on the
		// calling thread, which can block that thread for up to HTTP_TIMEOUT. The method always
		// returns true.
		dlTPE.execute(new ImageDownloader(strUrl, callBack));
		return true;
	}

	public boolean cancelQueuedDownloadImage(BasicCallBack<Drawable> callBack) {
		boolean binCanceled = false;
		// Only tasks still waiting in the queue are searched, and the search stops at the first
		// match. A cancelled task stays queued, and its run returns without a callback.
		for (Runnable r : dlTPE.getQueue()) {
			if (r instanceof ImageDownloader) {
				ImageDownloader id = (ImageDownloader) r;
				if (id.callBack == callBack) {
					binCanceled = id.cancel();
					break;
				}
			}
		}
		return binCanceled;
	}

	public void clearDownloadImageQueued() {
		// Dropped tasks never run, so their callbacks get neither data nor failure.
		dlTPE.getQueue().clear();
	}

	public int getCurrentDownloadImageQueueSize() {
		return dlTPE.getQueue().size();
	}

	public int getCurrentDownloadImageWorker() {
		return dlTPE.getActiveCount();
	}

	public class ImageDownloader implements Runnable, Serializable {

		boolean bnCanceled = false;
		boolean bnCompleted = false;

		public String strUrl;
		public BasicCallBack<Drawable> callBack;

		protected ImageDownloader(String strUrl, BasicCallBack<Drawable> callBack) {
			this.strUrl = strUrl;
			this.callBack = callBack;
		}

		public boolean cancel() {
			boolean bnCanCancel = false;
			// Returns false once the download has finished. A task already running has passed the
			// cancel check, so its callback still fires even if this returns true.
			if (!bnCompleted) {
				bnCanceled = true;
				bnCanCancel = true;
			}
			return bnCanCancel;
		}

		@Override
		public void run() {
			if (!bnCanceled) {
				InputStream is = null;
				try {
					is = NetUtil.getResultInputStream(strUrl, HTTP_TIMEOUT, null, null);
					callBack.recivedData(Drawable.createFromStream(is, "src"));
					bnCompleted = true;
				}
				catch (Exception e) {
					// Exceptions thrown inside recivedData also end up in onFail.
					callBack.onFail(e);
				}
				// Catch OOM once, this is useful and risky, so return must present
				catch (OutOfMemoryError oome) {
					handleOutOfMemoryError(oome);
					// After an OutOfMemoryError neither callback is called; the finally block
					// still runs.
					return;
				}
				finally {
					try {
						// is is null when the request failed before returning a stream; the
						// resulting exception is swallowed.
						is.close();
					}
					catch (Exception ee) {
						//do nothing;
					}
				}
			}
		}
	}

}
