/*
 * Fetches the menu list from the API as XML and turns each menu element into a MenuBean. It
 * extends the offline HTTP taker, which is given the strCachePath from its constructor, and keeps
 * one cache entry under a fixed prefix. The entry expires after three hours, and language is not
 * checked.
 */
package com.lorlevo.mtel.movie_express.taker;

import android.util.Log;

import com.lorlevo.mtel.movie_express.ResourceTaker;
import com.lorlevo.mtel.movie_express.bean.MenuBean;
import com.evnevo.AndroidApp._AbstractHTTPOfflineTaker;
import com.evnevo.AndroidApp._AbstractResourceTaker;
import com.evnevo.Tools.XML.QuickReaderJDOM;
import com.evnevo.Tools.XML._AbstractSubData;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class MenuTaker extends _AbstractHTTPOfflineTaker<List<MenuBean>>{

	public MenuTaker(_AbstractResourceTaker rt, String strCachePath) {
		super(rt, strCachePath);
	}

	@Override
	protected boolean isRequiredLang() {
		return false;
	}

	@Override
	protected String getDataKeyPrefix() {
		// The fixed prefix gives one entry for every language.
		return "GETMENU";
	}

	@Override
	protected boolean isExpired(Calendar gcDataCreationTime) {
		Calendar gcLastModitifyLimited = Calendar.getInstance();
		gcLastModitifyLimited.add(Calendar.HOUR_OF_DAY, -3);
		// Example: data created 2 hours 59 minutes ago is fresh, while data created 3 hours 1
		// minute ago is expired.
		return gcDataCreationTime.before(gcLastModitifyLimited);
	}

	@Override
	protected List<MenuBean> dataProcess(String strCacheKey, String strLang,
			InputStream inputStream) throws Exception {
		
		QuickReaderJDOM qr = new QuickReaderJDOM(inputStream);
		// The menu items come back as a list, and each is wrapped in a MenuBean in the same order,
		// so an XML body with no menu items gives an empty list rather than null.
		List<_AbstractSubData> gml = qr.getItems("", "menu");
		List<MenuBean> mbl = new ArrayList<MenuBean>();
		for(_AbstractSubData sd : gml){
			MenuBean mb = new MenuBean(sd);
			mbl.add(mb);
		}
		return mbl;
	}

	@Override
	protected String getHTTPUrl(String strLang) {
		// The cast means rt must be a ResourceTaker to supply the API domain; any other type fails
		// here with ClassCastException.
		String strUrl = ((ResourceTaker)rt).getAPIDomain() + "/java/MTELMovieWidgetAPI/iphoneapi.api?lang=" + strLang + "&type=getmenulist&" + rt.getCommonParameter();
		if(_AbstractResourceTaker.ISDEBUG) Log.d(this.getClass().getName(), "Menu API URL: " + strUrl);
		return strUrl;
	}

	
}
