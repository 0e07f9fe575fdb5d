/*
 * Sets the given Amaze id on AmazeAd, then returns AmazeAd.getInstance for the activity, so the id
 * is in place before the instance is fetched.
 */
package com.evnevo.AndroidApp.AD;

import android.app.Activity;

import com.privevan.ad.AmazeAd;

public class AmazeExtend {
	private static AmazeAd amazeAdViewXML = null;
	private static String strCurrentAmazeId = null;
	
	public static AmazeAd getAmazeInstance(Activity activiy, String strAmazeId){
		AmazeAd.setAmazePID(strAmazeId);
		AmazeAd amazeAdViewXML = AmazeAd.getInstance(activiy);
		return amazeAdViewXML;
	}
}
