/*
 * Fetches a list of camera info items for a given fbid, with the fbid AES-encrypted under a key
 * that changes every minute. getHTTPUrl formats the current time as yyMMddHHmm in GMT+8 and
 * appends it to a constant prefix to form the key. It sends both that timestamp and the
 * URL-encoded ciphertext, so the server can rebuild the key. dataProcess reads one shared "active"
 * flag and hands it to every item it builds. Results are cached per fbid for 3 hours.
 */
package com.lorlevo.mtel.movie_express.taker;

import android.util.Log;

import com.lorlevo.mtel.movie_express.ResourceTaker;
import com.lorlevo.mtel.movie_express.bean.SonyCameraInfo;
import com.evnevo.AndroidApp._AbstractHTTPKeyTaker;
import com.evnevo.AndroidApp._AbstractResourceTaker;
import com.evnevo.Tools.XML.QuickReaderJDOM;
import com.evnevo.Tools.XML._AbstractSubData;
import com.evnevo.Tools.encrypt.AesEcbEncrypt;
import com.evnevo.Tools.encrypt.ExcryptException;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class SonyCameraInfoTaker extends _AbstractHTTPKeyTaker<List<SonyCameraInfo>, String> {

	public SonyCameraInfoTaker(ResourceTaker rt) {
		super(rt);
	}

	@Override
	protected boolean isRequiredLang() {
		return false;
	}

	@Override
	protected String getDataKeyPrefix(String fbId) {
		return "SonyCameraInfoTaker_"+fbId;
	}

	@Override
	protected String getHTTPUrl(String strLang, String fbId) {
		AesEcbEncrypt enc = null;
		String strTM = null, strEncKey = null;
		//The TM needs to match with the server time
		
		SimpleDateFormat sdf = new SimpleDateFormat("yyMMddHHmm");
		sdf.setTimeZone(TimeZone.getTimeZone("GMT+8:00"));//get GMT+8 time
		// tm is 10 digits, two each for year, month, day, hour and minute, so a request made one
		// minute later uses a different key.
		strTM = sdf.format(new Date());
		strEncKey = "XXXXXX"+strTM;
		enc = new AesEcbEncrypt();
		enc.setKey(strEncKey.getBytes());
		String s;
		try {
			s = "http://game.vendor.example/fb/movieexpress/sony2014/game2detail.api?lang="+strLang+"&type=android&"+rt.getCommonParameter()+"&tm="+strTM+"&fbid="+
						URLEncoder.encode(enc.encrypt(fbId));
			if (_AbstractResourceTaker.ISDEBUG) Log.d(this.getClass().getSimpleName(), "get Sony Camera info: "+s);
		} catch (ExcryptException e) {
			e.printStackTrace();
			// If encryption fails, the method returns null instead of a URL.
			s = null;
		}
		return s;
	}

	@Override
	protected boolean isExpired(Calendar gcDataCreationTime) {
		Calendar gcLastModitifyLimited = Calendar.getInstance();
		gcLastModitifyLimited.add(Calendar.HOUR, -3);
		return gcDataCreationTime.before(gcLastModitifyLimited);
	}

	@Override
	protected List<SonyCameraInfo> dataProcess(String strLang, String fbId, String strData) throws Exception {
		QuickReaderJDOM qr = new QuickReaderJDOM(strData);
		// Only the first itemsInfo element is read, and a reply without one throws instead of
		// yielding a list.
		String isActive =  ((_AbstractSubData) qr.getItems("","itemsInfo").get(0)).getTagText("active");
		List<_AbstractSubData> itemList = qr.getItems("items", "item");
		List<SonyCameraInfo> dataList = new ArrayList<SonyCameraInfo>();
		for (_AbstractSubData sd : itemList) {
			dataList.add(new SonyCameraInfo(sd, isActive));
		}
		return dataList;
	}

}
