package com.privevan.ad;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Surface;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

/*
 * Configure
 * 
 * Logging, device facts and small helpers of the Amaze ad SDK.
 * Constants builds its URLs from getVersion/getCountry/getLanguage, so
 * nothing here may read Constants while this class is being initialised.
 */
final class Configure {
	
	private static final int DEFAULT_BANNER_INTERVAL = 15;
	
	private Configure() {
	}
	
	// Log
	// --------------------------------------------------------------------------
	static void Log(String msg) {
		if (Constants.isLogEnable) {
			android.util.Log.d(getTag(), String.valueOf(msg));
		}
	}
	
	static void Info(String msg) {
		android.util.Log.i(getTag(), String.valueOf(msg));
	}
	
	static void Error(String msg) {
		android.util.Log.e(getTag(), String.valueOf(msg));
	}
	
	private static String getTag() {
		return Constants.BUILD == Constants.BUILD_ROADSHOW ? Constants.TAG_ROADSHOW : Constants.TAG_AMAZE;
	}
	
	// Device
	// --------------------------------------------------------------------------
	static String getVersion() {
		return Build.VERSION.RELEASE;
	}
	
	static String getCountry() {
		return Locale.getDefault().getCountry();
	}
	
	static String getLanguage() {
		return Locale.getDefault().getLanguage();
	}
	
	static boolean isPermissionGranted(Context context, String permission) {
		return context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
	}
	
	/**
	 * Fill the device and user values of Constants used by every ad request.
	 */
	static void setConfiguration(Context context) {
		Constants.PACKAGE_NAME = context.getPackageName();
		SharedPreferences pref = getPreferences(context);
		
		// Portrait size: the views use SCREEN_HEIGHT as the width in landscape
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		int w = Math.min(dm.widthPixels, dm.heightPixels);
		int h = Math.max(dm.widthPixels, dm.heightPixels);
		Constants.SCREEN_WIDTH = w > 0 ? w : 320;
		Constants.SCREEN_HEIGHT = h > 0 ? h : 480;
		
		int interval = pref.getInt(Constants.KEY_BANNER_INTERVAL, DEFAULT_BANNER_INTERVAL);
		Constants.bannerInterval = interval > 0 ? interval : DEFAULT_BANNER_INTERVAL;
		
		String udid = pref.getString(Constants.KEY_ANDROID_UDID, null);
		if (isEmpty(udid)) {
			try {
				udid = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (isEmpty(udid)) {
				udid = UUID.randomUUID().toString().replace("-", "");
			}
			pref.edit().putString(Constants.KEY_ANDROID_UDID, udid).commit();
		}
		Constants.UDID = clean(udid);
		
		String name = clean(Build.MODEL);
		Constants.UserName = isEmpty(name) ? "android" : name;
		
		Constants.location = pref.getString(Constants.KEY_LOCATION, Constants.location);
		if (Constants.location == null) {
			Constants.location = String.format(Constants.AMAZE_LOCATION_PARAMETER,
					"", "", "", "", "", "", "", "", "", "", "");
		}
		
		if (isEmpty(Constants.PID)) {
			String pid = pref.getString(Constants.KEY_AMAZE_PID, null);
			if (!isEmpty(pid)) {
				Constants.PID = clean(pid);
			}
		}
		
		Log("setConfiguration screen: " + Constants.SCREEN_WIDTH + "x" + Constants.SCREEN_HEIGHT
				+ " interval: " + Constants.bannerInterval + " udid: " + Constants.UDID
				+ " name: " + Constants.UserName + " pid: " + Constants.PID);
	}
	
	/**
	 * Keep the given PID, or load the saved one when none is given.
	 */
	static void setAmazePID(Context context, String pid) {
		SharedPreferences pref = getPreferences(context);
		if (!isEmpty(pid)) {
			Constants.PID = clean(pid.trim());
			pref.edit().putString(Constants.KEY_AMAZE_PID, Constants.PID).commit();
		} else {
			String saved = pref.getString(Constants.KEY_AMAZE_PID, null);
			if (!isEmpty(saved)) {
				Constants.PID = clean(saved);
			}
		}
		Log("setAmazePID: " + Constants.PID);
	}
	
	static Constants.AppStateType getMyAppState(Context context, int maxTasks) {
		try {
			ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
			List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(maxTasks);
			if (tasks == null || tasks.isEmpty()) {
				// The task list is hidden (newer systems): keep the ads running
				return Constants.AppStateType.AppStateForeground;
			}
			String packageName = context.getPackageName();
			for (int i = 0; i < tasks.size(); i++) {
				ActivityManager.RunningTaskInfo task = tasks.get(i);
				if (isPackage(task.topActivity, packageName) || isPackage(task.baseActivity, packageName)) {
					return i == 0 ? Constants.AppStateType.AppStateForeground
							: Constants.AppStateType.AppStateBackground;
				}
			}
			return Constants.AppStateType.AppStateNotOpen;
		} catch (Exception e) {
			Error("getMyAppState fail!");
			e.printStackTrace();
			return Constants.AppStateType.AppStateForeground;
		}
	}
	
	// Date
	// --------------------------------------------------------------------------
	static String getCurrentDate(String format) {
		return new SimpleDateFormat(format, Locale.US).format(new Date());
	}
	
	static int getYearFromDate(String date, String format) {
		return getFieldFromDate(date, format, Calendar.YEAR, 0);
	}
	
	// 1 - 12
	static int getMonthFromDate(String date, String format) {
		return getFieldFromDate(date, format, Calendar.MONTH, 1);
	}
	
	static int getDayFromDate(String date, String format) {
		return getFieldFromDate(date, format, Calendar.DAY_OF_MONTH, 0);
	}
	
	// 0 when the date cannot be parsed
	private static int getFieldFromDate(String date, String format, int field, int offset) {
		try {
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(new SimpleDateFormat(format, Locale.US).parse(date));
			return calendar.get(field) + offset;
		} catch (Exception e) {
			Error("Parse date fail: " + date);
			return 0;
		}
	}
	
	// Screen
	// --------------------------------------------------------------------------
	static float convertDipToPx(Context context, float dip) {
		return dip * context.getResources().getDisplayMetrics().density;
	}
	
	/**
	 * Current orientation as ActivityInfo.SCREEN_ORIENTATION_*, reverse ones included.
	 */
	static int getScreenOrientation(Activity activity) {
		Display display = activity.getWindowManager().getDefaultDisplay();
		int rotation = display.getRotation();
		DisplayMetrics dm = new DisplayMetrics();
		display.getMetrics(dm);
		int width = dm.widthPixels;
		int height = dm.heightPixels;
		
		boolean naturalPortrait = ((rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180) && height > width)
				|| ((rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270) && width > height);
		
		if (naturalPortrait) {
			switch (rotation) {
			case Surface.ROTATION_90:
				return ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
			case Surface.ROTATION_180:
				return ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
			case Surface.ROTATION_270:
				return ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
			default:
				return ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
			}
		} else {
			// natural landscape devices (tablets) or square screens
			switch (rotation) {
			case Surface.ROTATION_90:
				return ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
			case Surface.ROTATION_180:
				return ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
			case Surface.ROTATION_270:
				return ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
			default:
				return ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
			}
		}
	}
	
	// Intent
	// --------------------------------------------------------------------------
	/**
	 * Intent opening the url outside the app (browser, market, dialer, ...).
	 * The callers always pass type 1. Returns null for an empty or bad url.
	 */
	static Intent getUrlIntentAction(Context context, String url, int type) {
		if (isEmpty(url)) {
			return null;
		}
		url = url.trim();
		Intent intent;
		try {
			if (url.toLowerCase(Locale.US).startsWith("intent:")) {
				intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
				// ad content may not pick the component to start
				intent.addCategory(Intent.CATEGORY_BROWSABLE);
				intent.setComponent(null);
				if (Build.VERSION.SDK_INT >= 15) {
					intent.setSelector(null);
				}
			} else {
				intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			}
		} catch (Exception e) {
			Error("getUrlIntentAction fail: " + url);
			return null;
		}
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		Log("getUrlIntentAction: " + url);
		return intent;
	}
	
	// Helpers
	// --------------------------------------------------------------------------
	private static SharedPreferences getPreferences(Context context) {
		String name = Constants.PACKAGE_NAME != null ? Constants.PACKAGE_NAME : context.getPackageName();
		return context.getSharedPreferences(name, Context.MODE_PRIVATE);
	}
	
	private static boolean isEmpty(String s) {
		return s == null || s.trim().length() == 0;
	}
	
	private static boolean isPackage(ComponentName component, String packageName) {
		return component != null && packageName.equals(component.getPackageName());
	}
	
	// The values go raw into the query (and through String.format): drop what breaks it
	private static String clean(String s) {
		if (s == null) {
			return null;
		}
		return s.replace("%", "").replace("&", "").replace("#", "").replace("?", "");
	}
}
