/*
 * Holds process-wide settings for the ad SDK: request URLs, bundle and preference keys, ad type
 * codes and a few mutable statics. The non-final statics start as null or 0 and are assigned at
 * runtime before the URL builders read them. The API_* strings are computed once when the class
 * loads, from the chosen BUILD and from Configure's device version, country and language.
 */
package com.privevan.ad;

class Constants {

	/**
	 * These mutable fields are concatenated into request URLs, for example UserName and UDID in
	 * CrazyAd's info URL.
	 */
	public static String PACKAGE_NAME;
	public static String PID;
	public static String UDID;
	public static String UserName;
	public static int bannerInterval;

	public static int BUILD_AMAZE = 0;
	public static int BUILD_ROADSHOW = 1;
	/**
	 * BUILD picks the host family in API_DOMAIN and the other API_* methods; with BUILD_AMAZE (0)
	 * every method takes its else branch.
	 */
	public static final int BUILD = BUILD_AMAZE;
	public static String TAG_AMAZE = "AmazeAdSDK";
	public static String TAG_ROADSHOW = "RoadShowAdSDK";

	public static final String AMAZE_VERSION = "1_6";
	/**
	 * Format string with eleven %s slots, filled in order from City to ZIP and separated by "||".
	 */
	public static final String AMAZE_LOCATION_PARAMETER = "City=%s||"
			+ "Country=%s||" + "CountryCode=%s||" + "PostCodeExtension=%s||"
			+ "State=%s||" + "Street=%s||" + "SubAdministrativeArea=%s||"
			+ "SubLocality=%s||" + "SubThoroughfare=%s||" + "Thoroughfare=%s||"
			+ "ZIP=%s";
	public static String location;
	/**
	 * Static fields initialise in textual order, so this must stay above the API_* fields; placed
	 * below them, they would append "null".
	 */
	private static final String AMAZE_PARAMETER = "sdk=android-"
			+ Constants.AMAZE_VERSION + "&android="
			+ Configure.getVersion() + "&country="
			+ Configure.getCountry() + "&lang=" + Configure.getLanguage();
	public static int SCREEN_HEIGHT;
	public static int SCREEN_WIDTH;
	public static final String API_INIT_BANNER = Constants.API_DOMAIN()
			+ "initBanner.php?" + Constants.AMAZE_PARAMETER;
	public static final String API_GET_ABNP = Constants.API_DOMAIN()
			+ "getIBNPBanner.php?" + Constants.AMAZE_PARAMETER;
	public static final String API_GET_SPONSOR = Constants.API_DOMAIN()
			+ "getSponsorBanner.php?" + Constants.AMAZE_PARAMETER;
	public static final String API_GET_MSB = Constants.API_DOMAIN()
			+ "getMSBBanner.php?" + Constants.AMAZE_PARAMETER;
	public static final String API_GET_ABOX = Constants.API_DOMAIN()
			+ "getBOXBanner.php?" + Constants.AMAZE_PARAMETER;
	public static final String API_GET_CRAZY_BANNER = Constants.API_DOMAIN()
			+ "getCrazyAdBanner.php?" + Constants.AMAZE_PARAMETER;
	public static final String API_GET_INSTREAM_VIDEO = Constants.API_DOMAIN()
			+ "getInstreamVideoAd.php?" + Constants.AMAZE_PARAMETER;
	/**
	 * Click and close requests carry only the SDK version, not the device, country or language
	 * part of AMAZE_PARAMETER.
	 */
	public static final String API_CLICK_BANNER = Constants.API_DOMAIN()
			+ "clickBanner.php?" + "sdk=android-" + Constants.AMAZE_VERSION;
	public static final String API_CLOSE_BANNER = Constants.API_DOMAIN()
			+ "closeBanner.php?" + "sdk=android-" + Constants.AMAZE_VERSION;

	public static final String KEY_LAST_CACHE_DATE = "LAST_CACHE_DATE";
	public static final String KEY_ANDROID_UDID = "ANDROIDUDID";
	public static final String KEY_AMAZE_PID = "AMAZEPID";
	public static final String KEY_AMAZE_INFO = "AMAZEINFO";
	public static final String KEY_INIT_BANNER = "AMAZEKEYINITBANNER";
	public static final String KEY_TRADEMARK = "AMAZETRADEMARK";
	public static final String KEY_BANNER_INTERVAL = "AMAZEROTATETIME";
	public static final String KEY_LOCATION = "LOCATION";

	/**
	 * Bundle keys under which CrazyAd passes the ad type, the parcelable info and the cached image
	 * names to AmazeAdActivity.
	 */
	public static final String KEY_BANNER_INFO = "BANNER_INFO";
	public static final String KEY_BANNER_TYPE = "BANNER_TYPE";
	public static final String KEY_BANNER_IMAGES = "BANNER_IMAGES";
	public static final String KEY_POPOVER_TYPE = "POPOVER_TYPE";
	public static final String KEY_POPOVER_URL = "POPOVER_URL";
	public static final String KEY_CONTENT_VIDEO_URL = "KEY_CONTENT_VIDEO_URL";
	public static final String KEY_FIX_ORIENTATION = "FIX_ORIENTATION";
	

	/**
	 * Prefix for cached banner file names; CrazyAd prepends it to the last path segment of each
	 * image URL.
	 */
	public static final String PERFIX_IMG_CACHE = "amazecache_";

	public static final String DATE_FORMATE_YYYYMMDD = "yyyy-MM-dd";

	public static final String TRACKING_POPOVERAD = "popoverad";
	public static final String TRACKING_CRAZYAD = "crazyad";
	public static final String TRACKING_INSTREAMVIDEOAD = "instreamvideoad";
	public static final String TRACKING_POPOVERVIDEOAD = "popovervideoad";

	public static final boolean isDev = false;
	public static final boolean isLogEnable = false;

	/**
	 * A private constructor keeps the class from being instantiated; everything is reached
	 * statically.
	 */
	private Constants() {
	}

	/**
	 * Returns the base path that every ad request URL above is built on, chosen by comparing BUILD
	 * with BUILD_ROADSHOW.
	 */
	private static final String API_DOMAIN() {
		if (BUILD == BUILD_ROADSHOW) {
			return "http://partneradapi.showhost.example:9080/api/adsrv/";
		} else {
			return "http://api.adnetwork.example/api/adsrv/";
		}
	}

	public static final String API_REDIRECT() {
		if (BUILD == BUILD_ROADSHOW) {
			return "http://partneradapi.redirect.partnerhost.example:9080";
		} else {
			return "http://api.redirect.adnetwork.example";
		}
	}

	public static final String API_POW() {
		if (BUILD == BUILD_ROADSHOW) {
			return "http://partneradapi.pow.partnerhost.example:9080";
		} else {
			return "http://api.pow.adnetwork.example";
		}
	}

	public static final String API_POV() {
		if (BUILD == BUILD_ROADSHOW) {
			return "http://partneradapi.pov.partnerhost.example:9080";
		} else {
			return "http://api.pov.adnetwork.example";
		}
	}

	public enum AppStateType {
		AppStateForeground, // the app is open
		AppStateBackground, // the app is in the background
		AppStateNotOpen,
	}

	public enum ScreenStateType {
		ScreenOn, ScreenOff,
	}

	/**
	 * Values stored under KEY_BANNER_TYPE; CrazyAd sends CrazyAd (3), AddictiveAd (4) or VideoAd
	 * (5).
	 */
	public static final int ABNP = 1;
	public static final int ABOX = 2;
	public static final int CrazyAd = 3;
	public static final int AddictiveAd = 4;
	public static final int VideoAd = 5;
	public static final int InstreamVideoAd = 6;

	
	public static boolean isPopOverShown = false;
	public static final int PopOverAlert = 1;
	public static final int PopOverImage = 2;
	public static final int PopOverWeb = 3;
	public static final int PopOverVideo = 4;
	public static final int PopOverOthers = 5;
}
