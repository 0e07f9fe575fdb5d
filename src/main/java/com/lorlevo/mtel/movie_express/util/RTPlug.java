/*
 * Submits a photo with name, email and, for one method, an address as a multipart POST on a new
 * thread, then passes the status text from the XML reply to a callback. The fbid value travels
 * AES-encrypted in the query string. Its key is a constant prefix plus the current minute in
 * GMT+8, and the same time stamp is also sent as tm.
 */
package com.lorlevo.mtel.movie_express.util;

import android.util.Log;

import com.lorlevo.mtel.movie_express.ResourceTaker;
import com.evnevo.AndroidApp.BasicCallBack;
import com.evnevo.Tools.Net.NetUtil;
import com.evnevo.Tools.XML.QuickReaderJDOM;
import com.evnevo.Tools.XML._AbstractSubData;
import com.evnevo.Tools.encrypt.AesEcbEncrypt;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

public class RTPlug {
	protected ResourceTaker rat = null;
	
	public RTPlug(ResourceTaker rt) {
		rat = rt;
	}
	
	public void submitPhoto(String strFBID, 
			String strPhotoID, 
			String strMethod,
			String strName,
			String strAddress,
			String strEmail,
			byte[] flPhoto, 
			String strFileName,
			final BasicCallBack<String> bc) throws Exception {
		
		final Map mpPostParameter = new HashMap();
		final Map mpQueryParameter = new HashMap();
		
		// yyMMddHHmm gives a ten-digit stamp to the minute; 14:05 makes it end in 1405. Fixing the
		// zone to GMT+8 makes the stamp the same whatever the device's own zone is.
		SimpleDateFormat tmSDF = new SimpleDateFormat("yyMMddHHmm");
		tmSDF.setTimeZone(TimeZone.getTimeZone("GMT+8:00"));
		String strTM = tmSDF.format(new Date());
		
		// The key bytes are the prefix followed by the stamp, in the platform's default encoding,
		// so the key changes every minute.
		String strEncKey = "KEYPFX" + strTM;
		AesEcbEncrypt enc = new AesEcbEncrypt();
		enc.setKey(strEncKey.getBytes());
		mpQueryParameter.put("fbid", enc.encrypt(strFBID));
		mpQueryParameter.put("lang", rat.getCurrentLang());
		mpQueryParameter.put("UDID", rat.getDeviceId());
		mpQueryParameter.put("type", "android");
		mpQueryParameter.put("tm", strTM);
		mpQueryParameter.put("photoid", strPhotoID);
		mpQueryParameter.put("method", strMethod);
		
		// address is posted only for method "1", and strMethod must not be null here.
		if (strMethod.equals("1")) {
			mpPostParameter.put("address", strAddress);
		}
		
		// The photo bytes are posted under the field image with the given file name.
		NetUtil.ByteArrayFile baf = new NetUtil.ByteArrayFile(flPhoto, strFileName);
		mpPostParameter.put("image", baf);
		mpPostParameter.put("name", strName);
		mpPostParameter.put("email", strEmail);
		if (ResourceTaker.ISDEBUG) Log.d(getClass().getName(), "submitPhoto: mpQueryParameter: " + mpQueryParameter);
		if (ResourceTaker.ISDEBUG) Log.d(getClass().getName(), "submitPhoto: mpPostParameter: " + mpPostParameter);
		// The request runs on a new thread, so the callback is invoked on that thread and not on
		// the caller's.
		new Thread() {
    		public void run() {
    			try {
    				String strResult = NetUtil.getMultipartPostResult("http://game.example/fb/movieexpress/game2submit.api", mpQueryParameter, mpPostParameter, ResourceTaker.HTTP_TIMEOUT, null, null, null);
    				List<_AbstractSubData> itemList = new QuickReaderJDOM(strResult).getItems("", "itemsInfo");
    				// The status comes from the first itemsInfo item. A reply with no such item
    				// throws, and that error reaches onFail like any other.
    				bc.recivedData(itemList.get(0).getTagText("status"));
    			} catch (Exception ex) {
    				bc.onFail(ex);
    			}
    		}
    	}.start();
	}
	
}
