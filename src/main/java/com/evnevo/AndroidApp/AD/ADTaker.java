/*
 * Downloads a list of ads as XML and turns each item element into an ADBean, which the parent
 * cache keeps under a per-app key and treats as stale after three hours. getHTTPUrl builds the
 * request with the language, the app id and a fixed lm=static flag. dataProcess parses the
 * response body. freeMemory releases the parent's state and then each cached bean.
 */
package com.evnevo.AndroidApp.AD;

import android.util.Log;

import com.evnevo.AndroidApp._AbstractHTTPPrefCacheTaker;
import com.evnevo.AndroidApp._AbstractResourceTaker;
import com.evnevo.Tools.XML.QuickReaderJDOM;
import com.evnevo.Tools.XML._AbstractSubData;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

	/**
		Example:
		<?xml version="1.0" encoding="utf-8"?>
			<items>
			  <titleinfo>
			    <updatetime>...</updatetime>
			    <cashtype>NT</cashtype>
			  </titleinfo>
			  <item>
			            <id></id>
			            <url></url>
			            <title>123</title>
			            <description></description>
			            <image></image>
			            <itemsimg>
			                <itemimg></itemimg>
			            </itemsimg>
			            <extradata></extradata>
			            <targetframe></targetframe>
			        </item>
			        <item>
			            <id></id>
			            <url></url>
			            <title>456</title>
			            <description></description>
			            <image></image>
			            <itemsimg>
			                <itemimg></itemimg>
			            </itemsimg>
			            <extradata></extradata>
			            <targetframe></targetframe>
			        </item>
			</items>
	 *
	 */
	public class ADTaker extends _AbstractHTTPPrefCacheTaker<List<ADBean>> {
		

		/**
		 * The false operand keeps debug logging in this class off, whatever the shared flag is set
		 * to.
		 */
		protected final static boolean ISDEBUG = false && _AbstractResourceTaker.ISDEBUG;
		
		protected String strAPI = null;
		protected String strAppId = null;
		
		public ADTaker(_AbstractResourceTaker rt,String strAPI, String strAppId) {
		    super(rt);
		    this.strAPI = strAPI;
		    this.strAppId = strAppId;
		}

		
		
		@Override
		public void freeMemory() {
		    super.freeMemory();

		    // No list may be loaded yet, so the beans are freed only when data exists.
		    if(getCurrentData() != null) {
			    for(ADBean adb : getCurrentData()) {
			        adb.freeMemory();
			    }
		    }
		}
		
		@Override
		protected String getDataKeyPrefix() {
		    // The language is not part of this key, even though isRequiredLang returns true.
		    return "ADLIST" + "-" + strAppId;
		}
		
		@Override
		protected boolean isRequiredLang() {
		    return true;
		}
		
		@Override
		protected String getHTTPUrl(String strLang) {
		    String strUrl = strAPI + "?lang=" + strLang + "&appid=" + strAppId + "&lm=static&" + rt.getCommonParameter();
		    if(ISDEBUG) Log.d(getClass().getName(), "AD URL: " + strUrl);
		    return strUrl;
		}
		
		@Override
		protected int getHTTPTimeout() {
		    return 15000;// 15sec
		}
		
		@Override
		protected boolean isExpired(Calendar gcDataCreationTime) {
		    Calendar gcLastModitifyLimited = Calendar.getInstance();
		    // Example: at 14:00 the limit is 11:00, so a list created at 10:30 is expired.
		    gcLastModitifyLimited.add(Calendar.HOUR, -3);
		    
		    return gcDataCreationTime.before(gcLastModitifyLimited);
		}
		
		@Override
		protected List<ADBean> dataProcess(String strLang, String strData) throws Exception {
		    // Collects the item elements under items in document order. A response with no items
		    // gives an empty list, and parse errors are not caught, so they reach the caller.
		    List<_AbstractSubData> itemList = (new QuickReaderJDOM(strData)).getItems("items", "item");
		    List<ADBean> dataList = new ArrayList<ADBean>();
		    
		    for(_AbstractSubData sd : itemList) {
		        dataList.add(new ADBean(sd));
		    }
		    
		    if(ISDEBUG) Log.d(getClass().getName(), "AD got " + dataList.size() + " items");
		    return dataList;
		}

	}
