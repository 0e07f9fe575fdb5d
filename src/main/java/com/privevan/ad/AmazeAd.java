/*
 * Sets up and drives the ad SDK from one shared instance: construction checks manifest
 * permissions, starts a one-second app-state poll, registers the initial banner and prunes the
 * image cache. The timer task reads the app state, turns each change into a message code and sends
 * it to the static handler, which forwards it to AppStateChangeHandler. The commit methods each
 * validate their zone and the PID in Constants, apply configuration, then build the matching ad
 * object. An app-killed message or destroy() stops the timer and clears the static PID and
 * instance, so the next getInstance builds everything again.
 */
package com.privevan.ad;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;

import java.util.Timer;
import java.util.TimerTask;

public class AmazeAd {
	private Context mContext;
	private static String amazePID = null;
	
	// This class should be singleton class
	private static AmazeAd instance = null;
	
	private static Timer mAppStateChangeTimer;
	private static Constants.AppStateType mCurrentAppStateType;

	// Message codes: 0 = moved to background, 1 = moved to foreground, 2 = app killed
	private static final Handler sAppStateChangeHandler = new AppStateChangeHandler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				Configure.Log("App move to Background from Foreground");
				stateMoveToBackground();
				break;
				
			case 1:
				Configure.Log("App move to Foreground from background");
				stateMoveToForeground();
				break;
				
			case 2:
				Configure.Log("App was Killed");
				stateAppKilled();
				amazePID = null;
				instance = null;
				break;

			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Runs on the Timer thread once per second. It compares the polled state with the previous one
	 * so that each transition is reported once. For example, if the previous state was foreground
	 * and the poll returns background, the code is 0; on the next tick, still background, it stays
	 * -1. A -1 message is still sent and falls into the handler's default branch.
	 */
	private TimerTask mCheckAppStateTask = new TimerTask() {
		@Override
		public void run() {
			Message m = new Message();
			Constants.AppStateType mAppStateType = Configure
					.getMyAppState(getContext(), 50);
			m.what = -1;
			if (mAppStateType == Constants.AppStateType.AppStateBackground
					&& mCurrentAppStateType == Constants.AppStateType.AppStateForeground) {
				m.what = 0;
			}
			else if (mAppStateType == Constants.AppStateType.AppStateForeground
					&& mCurrentAppStateType != Constants.AppStateType.AppStateForeground) {
				m.what = 1;
			}
			else if (mAppStateType == Constants.AppStateType.AppStateNotOpen) {
				m.what = 2;
			}
			// Stored on every tick, including kills and ticks with no change, so the next tick
			// compares against the latest poll.
			mCurrentAppStateType = mAppStateType;

			if (sAppStateChangeHandler != null) {
				synchronized (sAppStateChangeHandler) {
					sAppStateChangeHandler.sendMessage(m);
				}
			}
			
			// Cancel the timer when app was killed
			if (m.what == 2) {
				if (mCheckAppStateTask != null) {
					mCheckAppStateTask.cancel();
					mCheckAppStateTask = null;
				}
				
				if (mAppStateChangeTimer != null) {
					mAppStateChangeTimer.cancel();
					mAppStateChangeTimer = null;
				}
				amazePID = null;
				instance = null;
			}
		}
	};

	/**
	 * Singleton
	 */
	public static AmazeAd getInstance(Context context) {
		// Checked before locking, so a null context throws even when an instance already exists.
		if (context == null) {
			throw new IllegalArgumentException(AmazeAd.class.getName() + ": Context cannot be null!");
		}
		
		if (instance == null) {
			synchronized (AmazeAd.class) {
				if (instance == null) {
					instance = new AmazeAd(context);
				}
			}
		}
		
		return instance;
	}
	
	private AmazeAd(Context context) {
		Configure.Log("Call AmazeAd Constructor.");
        
        // For onAppKilled()
        if (!Configure.isPermissionGranted(context, "android.permission.GET_TASKS")) {
        	throw new RuntimeException(AmazeAd.class.getName() + ": Permission not found! Are you missing 'android.permission.GET_TASKS' in Android Manifest?");
        }
        
        if (!Configure.isPermissionGranted(context, "android.permission.INTERNET")) {
        	throw new RuntimeException(AmazeAd.class.getName() + ": Permission not found! Are you missing 'android.permission.INTERNET' in Android Manifest?");
        }
        
        if (!Configure.isPermissionGranted(context, "android.permission.ACCESS_WIFI_STATE")) {
        	throw new RuntimeException(AmazeAd.class.getName() + " : Permission not found! Are you missing 'android.permission.ACCESS_WIFI_STATE' in Android Manifest?");
        }
		
		// Only the application context is kept, so the long-lived singleton and its timer do not
		// hold on to an Activity.
		mContext = context.getApplicationContext();
		
		// The timer is static and created only while none exists, so a second instance built after
		// a kill gets a new timer. The state is seeded as foreground so the first tick from a
		// foreground app yields no message rather than a spurious move to the foreground.
		if (mAppStateChangeTimer == null) {
			mCurrentAppStateType = Constants.AppStateType.AppStateForeground;
			mAppStateChangeTimer = new Timer();
			mAppStateChangeTimer.schedule(mCheckAppStateTask, 0, 1000);
		}
		
		// Reads the static PID as it is now, so setAmazePID must be called before the first
		// getInstance for that value to reach initBanner.
		initBanner(amazePID);
		
		checkCachedData();
	}
	
	/**
	 * Builds the label from pieces: "v_" plus "1.6" gives "v_1.6", then "_amaze" or "_roadshow"
	 * depending on the build, then "_r", for example "v_1.6_amaze_r".
	 */
	public static String getSDKVersion() {
		String sdk = "v_" + "1_6".replace("_", ".");
		sdk += "_";
		sdk += Constants.BUILD == Constants.BUILD_ROADSHOW? "roadshow": "amaze";
		sdk += "_";
		sdk += "r";
		
		return sdk;
	}
	
	/**
	 * Rejects null, empty and whitespace-only values. The value is only stored here; it is used
	 * when the next instance is constructed.
	 */
	public static void setAmazePID(String pid) {
		if (pid == null || pid.trim().length() == 0) {
			throw new IllegalArgumentException(AmazeAd.class.getName() + ": Invalid Amaze PID. Did you set correct PID?");
		}
		
		amazePID = pid;
	}
	
	public void commitCrazyAd(String zone) {
		if (zone == null || zone.trim().length() == 0) {
			throw new IllegalArgumentException(AmazeAd.class.getName() + ": Can't commit CrazyAd. Did you set the correct Amaze ad zone?");
		}
		
		// The check reads Constants.PID, not the field set by setAmazePID.
		if (Constants.PID == null || Constants.PID.trim().length() == 0) {
			throw new RuntimeException(AmazeAd.class.getName() + ": Can't commit CrazyAd without Amaze PID. Did you forget to call setAmazePID()?");
		}
		
		Configure.setConfiguration(getContext());
		
		CrazyAd ad = new CrazyAd(getContext(), zone, Constants.PID);
		
		AppStateChangeHandler.registerCrazyAd(ad);
		
		Configure.Info("Amaze CrazyAd commited.");
	}
	
	public void commitSectionAd(String zone) {
		if (zone == null || zone.trim().length() == 0) {
			throw new IllegalArgumentException(AmazeAd.class.getName() + ": Can't commit SectionAd. Did you set the correct Amaze ad zone?");
		}
		
		if (Constants.PID == null || Constants.PID.trim().length() == 0) {
			throw new RuntimeException(AmazeAd.class.getName() + ": Can't commit SectionAd without Amaze PID. Did you forget to call setAmazePID()?");
		}
		
		Configure.setConfiguration(getContext());
		
		// Unlike commitCrazyAd, the CrazyAd built here is not registered with
		// AppStateChangeHandler.
		new CrazyAd(getContext(), zone, Constants.PID);
		
		Configure.Info("Amaze SectionAd commited.");
	}
	
	/**
	 * No explicit size, so the view is set up with customSize false.
	 */
	public ABNPView commitABNPBanner(String zone) {
		ABNPView abnpView = new ABNPView(getContext());
		
		commitABNPBanner(zone, abnpView, false);
		
		return abnpView;
	}
	
	public ABNPView commitABNPBanner(String zone, int width, int height) {
		ABNPView abnpView = new ABNPView(getContext());
		abnpView.setViewSize(width, height);
		
		commitABNPBanner(zone, abnpView, true);
		
		return abnpView;
	}
	
	public void commitABNPBanner(String zone, ABNPView abnpView) {
		commitABNPBanner(zone, abnpView, false);
	}
	
	/**
	 * Validation runs before any configuration, so a bad zone, a null view or a missing PID leaves
	 * the view untouched. The view is set up before the ABNP is built from it, and this banner
	 * path passes true as the last ABNP argument, while the list and page paths pass false.
	 */
	public void commitABNPBanner(String zone, ABNPView abnpView, boolean customSize) {
		if (zone == null || zone.trim().length() == 0) {
			throw new IllegalArgumentException(AmazeAd.class.getName() + " : Can't commit ABNP Banner. Please set correct Amaze ad zone!");
		}
		
		if (abnpView == null) {
			throw new IllegalArgumentException(AmazeAd.class.getName() + " : Can't commit ABNP Banner. ABNPView cannot be null!");
		}
		
		if (Constants.PID == null || Constants.PID.trim().length() == 0) {
			throw new RuntimeException(AmazeAd.class.getName() + ": Can't commit ABNP Banner without Amaze PID. Did you forget to call setAmazePID()?");
		}

		Configure.setConfiguration(getContext());
        
        abnpView.setUpABNPView(customSize);
        ABNP abnp = new ABNP(getContext(), zone, abnpView, Constants.PID, true);
        
        AppStateChangeHandler.registerABNP(abnp);
        
        Configure.Info("Amaze ABNP commited.");
	}
	
	public ABNPView commitListAd(String zone, int width, ABNPView.OnBannerSizeChangeListener listener) {
		ABNPView abnpView = new ABNPView(getContext());
		// Height is given as 0; the listener passed in is attached before setup so it is in place
		// for later size changes.
		abnpView.setViewSize(width, 0);
		abnpView.addOnBannerSizeChangeListener(listener);
		
		commitListAd(zone, abnpView, true);
		
		return abnpView;
	}
	
	private void commitListAd(String zone, ABNPView abnpView, boolean isCustomSize) {
		if (zone == null || zone.trim().length() == 0) {
			throw new IllegalArgumentException(AmazeAd.class.getName() + " : Can't commit Page Ad. Please set correct Amaze ad zone!");
		}
		
		if (abnpView == null) {
			throw new IllegalArgumentException(AmazeAd.class.getName() + " : Can't commit Page Ad. ABNPView cannot be null!");
		}
		
		if (Constants.PID == null || Constants.PID.trim().length() == 0) {
			throw new RuntimeException(AmazeAd.class.getName() + ": Can't commit Page Ad without Amaze PID. Did you forget to call setAmazePID()?");
		}
		
		Configure.setConfiguration(getContext());
		
		abnpView.setUpABNPView(isCustomSize);
		
		abnpView.setListAdEnable(true);
		new ABNP(getContext(), zone, abnpView, Constants.PID, false);
        
        Configure.Info("Amaze List Ad commited.");
	}
	
	public ABNPView commitPageAd(String zone, int width, int height) {
		ABNPView abnpView = new ABNPView(getContext());
		abnpView.setViewSize(width, height);
		
		commitPageAd(zone, abnpView, true);
		
		return abnpView;
	}
	
	private void commitPageAd(String zone, ABNPView abnpView, boolean isCustomSize) {
		if (zone == null || zone.trim().length() == 0) {
			throw new IllegalArgumentException(AmazeAd.class.getName() + " : Can't commit Page Ad. Please set correct Amaze ad zone!");
		}
		
		if (abnpView == null) {
			throw new IllegalArgumentException(AmazeAd.class.getName() + " : Can't commit Page Ad. ABNPView cannot be null!");
		}
		
		if (Constants.PID == null || Constants.PID.trim().length() == 0) {
			throw new RuntimeException(AmazeAd.class.getName() + ": Can't commit Page Ad without Amaze PID. Did you forget to call setAmazePID()?");
		}
		
		Configure.setConfiguration(getContext());
		
		abnpView.setUpABNPView(isCustomSize);
		
		abnpView.setPageAdEnable(true);
		new ABNP(getContext(), zone, abnpView, Constants.PID, false);
        
        Configure.Info("Amaze Page Ad commited.");
	}
	
	public void commitInstreamVideoAd(String zone, String fullVideoUrl, OnInstreamVideoAdCompleteListener listener) {
		if (zone == null || zone.trim().length() == 0) {
			throw new IllegalArgumentException(AmazeAd.class.getName() + " : Can't commit In-stream Video Ad. Please set correct Amaze ad zone!");
		}
		
		// startsWith("http") accepts both http and https URLs. Unlike the other commit methods,
		// this one does not check the PID.
		if (fullVideoUrl == null || fullVideoUrl.trim().length() == 0 || !fullVideoUrl.startsWith("http")) {
			throw new IllegalArgumentException(AmazeAd.class.getName() + " : Can't commit In-stream Video Ad. Please provide valid video url!");
		}
		
		Configure.setConfiguration(getContext());
		
		new InstreamVideoAd(getContext(), zone, Constants.PID, fullVideoUrl, listener);
        
        Configure.Info("Amaze In-stream Video Ad commited.");
	}
	
	/**
	 * Does the same cleanup as the app-killed path without waiting for a poll. Cancelling the
	 * Timer also discards its scheduled task.
	 */
	public static void destroy() {
		AppStateChangeHandler.stateAppKilled();
		if (mAppStateChangeTimer != null) {
			mAppStateChangeTimer.cancel();
			mAppStateChangeTimer = null;
		}
		amazePID = null;
		instance = null;
	}
	

	
	private void initBanner(String amazePID) {
		Configure.setConfiguration(getContext());
        
		// Fails only when both the stored PID and Constants.PID are missing or blank; either one
		// is enough to continue.
		if ((amazePID == null || amazePID.trim().length() == 0) && (Constants.PID == null || Constants.PID.trim().length() == 0)) {
			throw new RuntimeException(AmazeAd.class.getName() + ": Can't initial Amaze ad Banner without Amaze PID. Did you forget to call setAmazePID()?");
		}
		
		Configure.setAmazePID(getContext(), amazePID);
		InitialBanner initBanner = new InitialBanner(getContext(), amazePID);
        
        AppStateChangeHandler.registerInitialBanner(initBanner);
	}
	
	/**
	 * Check the cached images and clear the images which were past 1 week
	 */
	private void checkCachedData() {
		SharedPreferences pref = getContext().getSharedPreferences(Constants.PACKAGE_NAME, 0);
		String lastCacheDate = pref.getString("LAST_CACHE_DATE", null);
		String today = Configure.getCurrentDate("yyyy-MM-dd");
		Configure.Log("checkCachedData lastCacheDate:" + lastCacheDate);
		Configure.Log("checkCachedData today:" + today);
		// On the first run there is nothing to compare, so only today's date is recorded.
		if (lastCacheDate == null) {
			pref.edit().putString("LAST_CACHE_DATE", today).commit();
			return;
		}
		
		int lastYear = Configure.getYearFromDate(lastCacheDate, "yyyy-MM-dd");
		int lastMonth = Configure.getMonthFromDate(lastCacheDate, "yyyy-MM-dd");
		int lastDay = Configure.getDayFromDate(lastCacheDate, "yyyy-MM-dd");
		
		int todayYear = Configure.getYearFromDate(today, "yyyy-MM-dd");
		int todayMonth = Configure.getMonthFromDate(today, "yyyy-MM-dd");
		int todayDay = Configure.getDayFromDate(today, "yyyy-MM-dd");
		
		// Approximates elapsed days with 365-day years and 30-day months. For example, last month
		// 1 day 30 and today month 2 day 2 gives 30 + (2 - 30) = 2, so nothing is cleared. A
		// negative result, as after the device clock moves back, also clears the cache.
		int dayDiff = (todayYear - lastYear)*365 + (todayMonth - lastMonth)*30 + (todayDay - lastDay);
		Configure.Log("checkCachedData dayDiff:" + dayDiff);
		if (dayDiff < 0 || dayDiff >= 7) {
			Configure.Info("Clear cached imgs, the images were past 1 week.");
			// Date invalid, have to delete old imgs
			String cachedName = "amazecache_";
			
			// Lists the app's private files and deletes those with the cache prefix; other files
			// are left alone.
			String[] names = getContext().fileList();
			
			for (String name: names) {
				if (name.startsWith(cachedName)) {
					getContext().deleteFile(name);
					Configure.Log("Cached Data deleted: " + name);
				}
			}
			
			// The date is only rewritten after a clear, so the seven days count from the last
			// clear, not from the last launch.
			pref.edit().putString("LAST_CACHE_DATE", today).commit();
		}
	}
	
	private Context getContext() {
		return mContext;
	}
	
	public interface OnInstreamVideoAdCompleteListener {
		public abstract void onCompleted();
	}
}
