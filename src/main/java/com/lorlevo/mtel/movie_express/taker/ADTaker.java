/*
 * Ad-list taker that caches under "ADLIST-FULL-" plus the app id, and requests the API with lang,
 * appid, expired=true and the common parameters appended.
 */
package com.lorlevo.mtel.movie_express.taker;

import android.util.Log;

import com.evnevo.AndroidApp._AbstractResourceTaker;

public class ADTaker extends com.evnevo.AndroidApp.AD.ADTaker{
	_AbstractResourceTaker rt = null;
	
	public ADTaker(_AbstractResourceTaker rt, String strAPI, String strAppId) {
		super(rt, strAPI, strAppId);
		this.rt = rt;
	}

	protected String getDataKeyPrefix() {
    	return "ADLIST-FULL-"+strAppId;
    };
    
    protected String getHTTPUrl(String strLang) {
    	String strUrl = strAPI+"?lang="+strLang+"&appid="+strAppId+"&expired=true&"+rt.getCommonParameter();
    	if (ISDEBUG) {
	    	Log.d(getClass().getName(), "AD URL: "+strUrl);
    	}
    	return strUrl;
    };

}
