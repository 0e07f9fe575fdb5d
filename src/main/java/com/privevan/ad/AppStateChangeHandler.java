/*
 * Keeps static references to the registered InitialBanner, CrazyAd and AmazeAdActivity, plus a
 * list of ABNP objects, and passes each app state change to all of them. Registering a single
 * object replaces the previous one, while ABNP registrations accumulate. stateAppKilled notifies
 * everyone, then drops the banner, the CrazyAd and the ABNP list; the AmazeAdActivity is cleared
 * only by unregisterAmazeAdActivity.
 */
package com.privevan.ad;

import android.os.Handler;

import java.util.ArrayList;

/*
 * AppStateChangeHandler extends Handler
 * 
 * It notifies the registered ads when the app state has been changed.
 * 
 */

class AppStateChangeHandler extends Handler {
	
	private static InitialBanner mInitialBanner;
	private static CrazyAd mCrazyAd;
	private static AmazeAdActivity mAmazeAdActivity;
	private static ArrayList<ABNP> mAbnpList;
	
	interface AppStateChangeCallBack{
		public void doAppMoveToForeground();
		public void doAppMoveToBackground();
		public void doAppKilled();
	}
	
	public static void registerInitialBanner(InitialBanner initialBanner){
		mInitialBanner = initialBanner;
	}
	
	public static void registerCrazyAd(CrazyAd crazyAd){
		mCrazyAd = crazyAd;
	}
	
	public static void registerAmazeAdActivity(AmazeAdActivity amazeAdActivity){
		mAmazeAdActivity = amazeAdActivity;
	}
	
	public static void unregisterAmazeAdActivity(){
		mAmazeAdActivity = null;
	}
	
	/**
	 * The list is created lazily, and duplicates are not rejected: an ABNP registered twice
	 * receives every callback twice.
	 */
	public static void registerABNP(ABNP abnp){
		if(mAbnpList == null){
			mAbnpList = new ArrayList<ABNP>();
		}
		mAbnpList.add(abnp);
	}
	
	public static void unregisterABNP(ABNP abnp){
		if(mAbnpList != null){
			synchronized(mAbnpList){
				// remove drops one occurrence only, so a duplicate registration survives one
				// unregister.
				if(mAbnpList.contains(abnp)){
					mAbnpList.remove(abnp);
				}
			}
		}
	}
	
	public static void stateMoveToBackground(){
		if(mInitialBanner != null){
			mInitialBanner.doAppMoveToBackground();
		}else{
			// A missing InitialBanner is only logged; the other listeners are still notified.
			Configure.Error("InitialBanner object is null!");
		}
		if(mCrazyAd != null){
			mCrazyAd.doAppMoveToBackground();
		}
		if(mAmazeAdActivity != null){
			mAmazeAdActivity.doAppMoveToBackground();
		}
		
		if(mAbnpList != null){
			synchronized(mAbnpList){
				for(ABNP abnp : mAbnpList){
					abnp.doAppMoveToBackground();
				}
			}
		}
	}
	
	public static void stateMoveToForeground(){
		if(mInitialBanner != null){
			mInitialBanner.doAppMoveToForeground();
		}else{
			Configure.Error("InitialBanner object is null!");
		}
		if(mCrazyAd != null){
			mCrazyAd.doAppMoveToForeground();
		}
		if(mAmazeAdActivity != null){
			mAmazeAdActivity.doAppMoveToForeground();
		}
		
		if(mAbnpList != null){
			synchronized(mAbnpList){
				for(ABNP abnp : mAbnpList){
					abnp.doAppMoveToForeground();
				}
			}
		}
	}
	
	public static void stateAppKilled(){
		if(mInitialBanner != null){
			mInitialBanner.doAppKilled();
		}else{
			Configure.Error("InitialBanner object is null!");
		}
		if(mCrazyAd != null){
			mCrazyAd.doAppKilled();
		}
		if(mAmazeAdActivity != null){
			mAmazeAdActivity.doAppKilled();
		}
		
		if(mAbnpList != null){
			synchronized(mAbnpList){
				for(ABNP abnp : mAbnpList){
					abnp.doAppKilled();
				}
			}
		}
		
		// Notification happens before clearing, so each listener sees doAppKilled first; after
		// this, stateMoveToForeground reaches ABNP objects only if they register again.
		mInitialBanner = null;
		mCrazyAd = null;
		
		if(mAbnpList != null){
			synchronized(mAbnpList){
				mAbnpList.clear();
			}
			mAbnpList = null;
		}
	}
	
}
