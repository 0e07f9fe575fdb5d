/*
 * Fetches an ad-source configuration from an XML endpoint and turns it into a string map that the
 * parent cache taker stores and reuses. The parent gets the request address from getHTTPUrl,
 * passes the response body to dataProcess, and uses isExpired to treat data older than two hours
 * as stale. dataProcess reads adkey, adparam and an optional JSON appsettings block, and sets
 * strCurSource as a side effect. In test mode the parsed source and param are replaced by fixed
 * test values. If parsing throws, a fallback map is returned instead.
 */
package com.evnevo.AndroidApp.AD;

import android.util.Log;

import com.evnevo.AndroidApp._AbstractHTTPPrefCacheTaker;
import com.evnevo.AndroidApp._AbstractResourceTaker;
import com.evnevo.Tools.XML.QuickReaderJDOM;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/*
   <?xml version="1.0" encoding="utf-8"?>
    <root>
        <itemsInfo>
            <adkey>...</adkey>
                <adparam>...</adparam>
    		<appsettings></appsettings>
        </itemsInfo>
    </root>
    "//root/itemsInfo/adkey"
    "//root/itemsInfo/adparam"
    * <appsettings> holds a JSON object; "startat" and "adperchage" are read from it
 */
	public class ADSourceTaker extends _AbstractHTTPPrefCacheTaker<Map<String, String>> {
		

		/**
		 * Keys of the returned map: startat and adperchage reuse the JSON field names, while
		 * ADSOURCE and ADPARAM hold the adkey and adparam text.
		 */
		public final static String MTEL_AD_STARTAT = "startat";
		public final static String MTEL_AD_ADPERCHAGE = "adperchage";
		public final static String MTEL_AD_SOURCE = "ADSOURCE";
		public final static String MTEL_AD_PARAM = "ADPARAM";
		/**
		 * Possible source values; MTELAD is the default and is the one returned when parsing
		 * fails.
		 */
		public final static String MTEL_ADMODSOURCE = "ADMOB";
		public final static String MTEL_AMAZESOURCE = "AMAZE";
		public final static String MTEL_MTELADSOURCE = "MTELAD";
		public final static String MTEL_DEFAULTADSOURCE = MTEL_MTELADSOURCE;
		public final static String MTEL_NOADSOURCE = "NOAD";

		protected String strAPI = null;
		protected String strAppId = null;
		/**
		 * When non-null, this is appended to the request URL as the ADS parameter.
		 */
		protected String strADSId = null;
		
		/**
		 * When true, dataProcess overwrites the fetched source and param with strTestSource and
		 * strTestPara.
		 */
		protected boolean bnTest = false;
		protected String strTestSource = MTEL_AMAZESOURCE;// ADMOB, AMAZE,MTELAD
		protected String strTestPara = "YOUR_AD_PARAM";
	    
		_AbstractResourceTaker rt;
		/**
		 * Starts empty and is updated during parsing or by the test override.
		 */
		protected String strCurSource ="";

		
		public ADSourceTaker(_AbstractResourceTaker rt,String strAPI, String strAppId) {
		    super(rt);
		    this.strAPI = strAPI;
		    this.strAppId = strAppId;
		    this.rt = rt;
		}
		
		@Override
		protected String getDataKeyPrefix() {
		    // The current language is part of the key, so each language is cached separately, e.g.
		    // "ADSOURCEAPI-app1-en".
		    return "ADSOURCEAPI-" + strAppId +"-" + rt.getCurrentLang();
		}

		@Override
		protected boolean isExpired(Calendar gcDataCreationTime) {

		    Calendar gcLastModitifyLimited = Calendar.getInstance();
		    gcLastModitifyLimited.add(Calendar.HOUR, -2);

		    // The limit is now minus two hours. At 14:00 the limit is 12:00, so data created at
		    // 11:59 is expired, while data created at exactly 12:00 is not, because before is
		    // strict.
		    return gcDataCreationTime.before(gcLastModitifyLimited);
		}
		
		@Override
		protected boolean isRequiredLang() {
		    return false;
		}

		@Override
		protected String getHTTPUrl(String strLang) {
		    String strUrl = strAPI + "?lang=" + strLang + "&appid=" + strAppId + (strADSId!=null?"&ADS=" + strADSId:"") + "&" + rt.getCommonParameter();
		    if(ISDEBUG) Log.d(getClass().getName(), "ADSource URL: " + strUrl);
		    return strUrl;
		}
		
		@Override
		protected int getHTTPTimeout() {
		    return 15000;// 15sec
		}
		
		@Override
		protected Map<String, String> dataProcess(String strLang, String strData) throws Exception {
		    Map<String, String> mpReturn = new HashMap<String, String>();
		    
		    try {
		    	QuickReaderJDOM qr = new QuickReaderJDOM(strData);
		    	
		    	if (qr!=null){
			    	// A missing tag leaves the key out of the map rather than storing null.
			    	if( qr.getTagText("itemsInfo.adkey") !=null) {
			            mpReturn.put(MTEL_AD_SOURCE, qr.getTagText("itemsInfo.adkey"));
			            strCurSource = qr.getTagText("adkey");
			        }
		    	
			        if( qr.getTagText("itemsInfo.adparam") !=null) {
			            mpReturn.put(MTEL_AD_PARAM, qr.getTagText("itemsInfo.adparam"));
			        }
			        
			        String strJson= qr.getTagText("itemsInfo.appsettings");
			        if (strJson!=null ){
				        try{
				        	// Both field names must appear in the text before it is parsed. A JSON
				        	// or getString failure is caught here, so adkey and adparam already
				        	// read are kept.
				        	if(strJson.contains(MTEL_AD_STARTAT) && strJson.contains(MTEL_AD_ADPERCHAGE)){
						        JSONObject json= new JSONObject(strJson);
						        // Values are stored as strings; readers must convert them to
						        // numbers themselves.
						        mpReturn.put(MTEL_AD_STARTAT, json.getString(MTEL_AD_STARTAT));
						        mpReturn.put(MTEL_AD_ADPERCHAGE, json.getString(MTEL_AD_ADPERCHAGE));
				       	}
				        }catch(Exception ex){
					        if(ISDEBUG) Log.d(getClass().getName(), "ADSource appsettings fail");
				        }
			        }
			
			        // Applied after parsing, so test values win over the server's. The override is
			        // skipped if parsing threw.
			        if ( bnTest) {
				        strCurSource = strTestSource;
				        mpReturn.put(MTEL_AD_SOURCE, strTestSource);
				        mpReturn.put(MTEL_AD_PARAM, strTestPara);
			        }
		    	} 
		    } catch (Exception ex){   
		    	if(ISDEBUG) Log.d(getClass().getName(), "ADSource Fail: " + ex.toString() ); 
		        // Only these four keys are set here, overwriting any values stored before the
		        // exception. startat and adperchage become "2147483647".
		        mpReturn.put(MTEL_AD_SOURCE, MTEL_DEFAULTADSOURCE);
			    mpReturn.put(MTEL_AD_PARAM, strAppId);
			    mpReturn.put(MTEL_AD_STARTAT, String.valueOf(Integer.MAX_VALUE));
			    mpReturn.put(MTEL_AD_ADPERCHAGE, String.valueOf(Integer.MAX_VALUE));
		    };

		    if(ISDEBUG) Log.d(getClass().getName(), "ADSource data:" + strData );
		    if(ISDEBUG) Log.d(getClass().getName(), "ADSource got Key: " + mpReturn.get(MTEL_AD_SOURCE));
		    if(ISDEBUG) Log.d(getClass().getName(), "ADSource got Param: " + mpReturn.get(MTEL_AD_PARAM));
		    if(ISDEBUG) Log.d(getClass().getName(), "ADSource got StartAt: " + mpReturn.get(MTEL_AD_STARTAT));
		    if(ISDEBUG) Log.d(getClass().getName(), "ADSource got Adperchage: " + mpReturn.get(MTEL_AD_ADPERCHAGE));    
		    return mpReturn;
		}

	}
