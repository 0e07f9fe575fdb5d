/*
 * Base for the ad types. It provides a context, the private SharedPreferences file named
 * Constants.PACKAGE_NAME, a zone, and shared helpers. Campaign strings are stored and read per
 * banner type and zone, then split on "||" into fields. Image caching is checked by looking for a
 * file in the app's private storage.
 */
package com.privevan.ad;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.FileInputStream;
import java.io.FileNotFoundException;

/*
 * BaseAmazeAd extends Object
 * 
 * It is Abstract class serves as base class for customize AmazeAds.
 *   
 */

abstract class BaseAmazeAd{
	
	protected Context mContext;
	
	protected SharedPreferences mSharedPreferences;
	protected SharedPreferences.Editor mSharedPreferencesEditor;
	private String mZone;
	
	public BaseAmazeAd(Context context){
		mContext = context;
		// One editor is kept for the object's life and reused by every save.
		mSharedPreferences = context.getSharedPreferences(Constants.PACKAGE_NAME, Context.MODE_PRIVATE);
		mSharedPreferencesEditor = mSharedPreferences.edit();
	}
	
	protected Context getContext(){
		return mContext;
	}
	
	protected String getZone(){
		return mZone;
	}
	
	protected void setZone(String zone){
		mZone = zone;
	}
	
	protected void saveCampignToHistory(int bannerType, String zone, String campignInfo){
		// The key joins prefix, type and zone with no separator: type 2 and zone "home" give
		// "AMAZEINFO2home"; commit writes synchronously.
		mSharedPreferencesEditor.putString("AMAZEINFO" + bannerType + zone, campignInfo);
		mSharedPreferencesEditor.commit();
	}
	
	protected String getCampignFromHistory(int bannerType, String zone){
		Configure.Log("getCampignFromHistory");
		return mSharedPreferences.getString("AMAZEINFO" + bannerType + zone, "");
	}
	
	// splits the "||" separated campaign string; null when there is no campaign
	protected String[] getCampignInfos(String info){
		String[] infoArray = null;
		if(info != null){
			// The separator is the literal "||", escaped for the regex: "123||a.png" gives ["123",
			// "a.png"]; a first field of "NO_CAMPAIGN" yields null instead.
			String[] tempInfoArray = info.split("\\|\\|");
			if(tempInfoArray != null && tempInfoArray.length > 0 && tempInfoArray[0] != null && !tempInfoArray[0].equals("NO_CAMPAIGN")){
				infoArray = tempInfoArray;
			}
		}
		return infoArray;
	}
	
	protected boolean isImageCached(String imgKey){
		//check whether the image file exists
		boolean isImageCached = false;
		FileInputStream fis = null;
		Configure.Log("isImageCached: " + imgKey);
		try {
			// openFileInput throws FileNotFoundException when no file has that name, so reaching
			// the next line means the image is stored.
			fis = getContext().openFileInput(imgKey);
			if(fis != null){
				isImageCached = true;
			}
		} catch (FileNotFoundException e) {
			isImageCached = false;
			Configure.Log("Not image cached.");
		}
		return isImageCached;
	}

}
