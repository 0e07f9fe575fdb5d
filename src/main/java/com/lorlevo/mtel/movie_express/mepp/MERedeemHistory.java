/*
 * Keeps two lists of item ids in a private SharedPreferences file, one for redeemed items and one
 * for used redeemed items, each stored as a single comma-joined string. The add methods read the
 * current string, append the new id and commit it. The get methods split the string back into a
 * list, and clear empties the whole file.
 */
package com.lorlevo.mtel.movie_express.mepp;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.res.Resources;

import com.lorlevo.mtel.movie_express.ResourceTaker;

import java.util.ArrayList;
import java.util.List;

public class MERedeemHistory {
	public static final boolean ISDEBUG = ResourceTaker.ISDEBUG;
	protected static final String PREFS_MEREDEEMHISTORY = "PREFS_MEREDEEMHISTORY";
	protected static final String PREF_PARAM_REDEEMITEM = "PREF_PARAM_REDEEMITEM";
	protected static final String PREF_PARAM_USEDREDEEMITEM = "PREF_PARAM_USEDREDEEMITEM";
	protected SharedPreferences spHistory;
	/**
	 * Only used when writing; the readers split on a literal ",", so an id that itself contains a
	 * comma comes back as two entries.
	 */
	protected static final String SPECARATER = ",";
	Activity _self;
	Resources resources;
	ResourceTaker rat;
	
	public MERedeemHistory(Activity act){
		this._self = act;
		this.rat = ResourceTaker.getInstance(act);
		this.resources = act.getResources();
		this.spHistory = act.getSharedPreferences(PREFS_MEREDEEMHISTORY,Activity.MODE_PRIVATE);
	}

	/**
	 * "" gives an empty list, "a" gives [a], and "a,b" gives [a,b]. Duplicates are not removed, so
	 * an id added twice is returned twice.
	 */
	public List<String> getRedeemItemIDList(){
		List<String> ltRedeemItems = new ArrayList<String>();
		String strRedeemItems = this.spHistory.getString(PREF_PARAM_REDEEMITEM, "");
		if(strRedeemItems.indexOf(",") > -1){
			String[] strRedeemItem = strRedeemItems.split(",");
			for(String item:strRedeemItem){
				ltRedeemItems.add(item);
			}
		}else if(strRedeemItems.equals("")){
			
		}else{
			// only one item stored, no separator
			ltRedeemItems.add(strRedeemItems);
		}
		return ltRedeemItems;
	}
	
	/**
	 * Null or empty ids are skipped so the stored string never gets an empty entry. For example,
	 * "a" plus "b" is stored as "a,b". commit writes synchronously.
	 */
	public void addRedeemItemID(String strItemId){
		String strRedeemItems = this.spHistory.getString(PREF_PARAM_REDEEMITEM, "");
		if(strItemId == null || strItemId.equals("")){
			
		}else{
			if(strRedeemItems.equals("")){
				strRedeemItems = strItemId;
			}else{
				strRedeemItems = strRedeemItems + SPECARATER + strItemId;
			}
			// Create a new editor object
			SharedPreferences.Editor ed = this.spHistory.edit();
			// Store the new preferences to the editor
			ed.putString(PREF_PARAM_REDEEMITEM,strRedeemItems);
			// Save the prefs to the persistent store.
			ed.commit();
		}
	}
	
	/**
	 * Same parsing as getRedeemItemIDList, applied to the used-items key.
	 */
	public List<String> getUsedRedeemItemIDList(){
		List<String> ltRedeemItems = new ArrayList<String>();
		String strRedeemItems = this.spHistory.getString(PREF_PARAM_USEDREDEEMITEM, "");
		if(strRedeemItems.indexOf(",") > -1){
			String[] strRedeemItem = strRedeemItems.split(",");
			for(String item:strRedeemItem){
				ltRedeemItems.add(item);
			}
		}else if(strRedeemItems.equals("")){
			
		}else{
			// only one item stored, no separator
			ltRedeemItems.add(strRedeemItems);
		}
		return ltRedeemItems;
	}
	
	/**
	 * Same append-and-commit steps as addRedeemItemID, applied to the used-items key.
	 */
	public void addUsedRedeemItemID(String strItemId){
		String strRedeemItems = this.spHistory.getString(PREF_PARAM_USEDREDEEMITEM, "");
		if(strItemId == null || strItemId.equals("")){
			
		}else{
			if(strRedeemItems.equals("")){
				strRedeemItems = strItemId;
			}else{
				strRedeemItems = strRedeemItems + SPECARATER + strItemId;
			}
			// Create a new editor object
			SharedPreferences.Editor ed = this.spHistory.edit();
			// Store the new preferences to the editor
			ed.putString(PREF_PARAM_USEDREDEEMITEM,strRedeemItems);
			// Save the prefs to the persistent store.
			ed.commit();
		}
	}
	
	/**
	 * Removes every key in this preferences file, so both the redeemed list and the used list are
	 * emptied.
	 */
	public void clear(){
		// Create a new editor object
		SharedPreferences.Editor ed = this.spHistory.edit();
		ed.clear();
		ed.commit();
	}
}
