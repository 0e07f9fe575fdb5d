/*
 * Loads and caches the banner list for one app id by filling in the hooks of _AbstractHTTPTaker:
 * the request URL, the cache key prefix, a three-hour expiry and XML parsing into ADBean objects.
 * The base class decides when these hooks run.
 */
package com.evnevo.AndroidApp.AD;

import android.util.Log;

import com.evnevo.AndroidApp._AbstractHTTPTaker;
import com.evnevo.AndroidApp._AbstractResourceTaker;
import com.evnevo.Tools.XML.QuickReaderJDOM;
import com.evnevo.Tools.XML._AbstractSubData;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class CrazyADTaker extends _AbstractHTTPTaker<List<ADBean>>{
		protected static final boolean ISDEBUG = _AbstractResourceTaker.ISDEBUG;
	
		protected String strAPI = null;
		protected String strAppId = null;		

		//********************************constructor********************************/
		public CrazyADTaker(_AbstractResourceTaker rt, String strAPI, String strAppId) {
			super(rt);
			this.strAPI = strAPI;
			this.strAppId = strAppId;
		}
		
		@Override
		public void freeMemory() {
			super.freeMemory();
			if (getCurrentData() != null) {
				for (ADBean adb : (List<ADBean>)getCurrentData()) {
					adb.freeMemory();
				}
			}
		}
		
		//********************************Override _AbstractHPPTaker********************************/
		@Override
		protected String getDataKeyPrefix(){
			// The key includes the app id so lists for different apps are cached apart.
			return "CRAZYADLIST-" + strAppId;
		}
		@Override
		protected String getHTTPUrl(String strLang) {
			// strAPI must not already hold a query string, since "?" is added here; the fixed
			// parameters come before rt's common ones.
			String strUrl = strAPI + "?appid=" + strAppId +  "&bt=CRAZYAD&lm=static&fm=client&" + rt.getCommonParameter();
			if (ISDEBUG) Log.d(this.getClass().getName(), "CrazyAD URL: " + strUrl);
			return strUrl;
		}
		
		@Override
		protected boolean isRequiredLang() {
			// No language is needed, so strLang plays no part in the URL.
			return false;
		}
		
		@Override
		protected boolean isExpired(Calendar gcDataCreationTime) {
			Calendar gcLastModitifyLimited = Calendar.getInstance();
			// Example: at 15:00 the limit is 12:00; data created at 11:59 is expired, data from
			// 12:30 is not.
			gcLastModitifyLimited.add(Calendar.HOUR, - 3);              //3 hour limit
			return gcDataCreationTime.before(gcLastModitifyLimited);
		}
		
		@Override
		protected List<ADBean> dataProcess(String strLang, String strData) throws Exception {
			// Each "item" element under "items" becomes one ADBean; no items gives an empty list.
			List<_AbstractSubData> itemList =  new QuickReaderJDOM(strData).getItems("items", "item");
			List<ADBean> dataList = new ArrayList<ADBean> ();
			for(_AbstractSubData sd : itemList) {
				dataList.add(new ADBean(sd));
			}
			if (ISDEBUG) Log.d(this.getClass().getName(), "CrazyAD got " + dataList.size() + " items");
			return dataList;
		}
		
}
