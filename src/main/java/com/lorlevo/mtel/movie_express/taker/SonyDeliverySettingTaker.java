/*
 * Requests the latest delivery setting for a redeem key. Like the other game endpoints, it
 * encrypts the fbid under an AES key made from a constant prefix plus a GMT+8 yyMMddHHmm
 * timestamp. isExpired returns true unconditionally, so stored data is never reported fresh. The
 * fixed cache key means every redeem key shares one entry. dataProcess parses the XML reply into a
 * SonyDeliverySetting.
 */
package com.lorlevo.mtel.movie_express.taker;

import android.util.Log;

import com.lorlevo.mtel.movie_express.bean.SonyDeliverySetting;
import com.lorlevo.mtel.movie_express.bean.SonyRedeemKey;
import com.evnevo.AndroidApp._AbstractHTTPKeyTaker;
import com.evnevo.AndroidApp._AbstractResourceTaker;
import com.evnevo.Tools.XML.QuickReaderJDOM;
import com.evnevo.Tools.encrypt.AesEcbEncrypt;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class SonyDeliverySettingTaker extends _AbstractHTTPKeyTaker<SonyDeliverySetting, SonyRedeemKey>{

	public SonyDeliverySettingTaker(_AbstractResourceTaker rt) {
		super(rt);
	}

	@Override
	protected boolean isRequiredLang() {
		return false;
	}

	@Override
	protected String getDataKeyPrefix(SonyRedeemKey sonyRedeemKey) {
		return "SonyDeliverySettingTaker";
	}

	@Override
	protected String getHTTPUrl(String strLang, SonyRedeemKey sonyRedeemKey) {
		// url starts empty, so a failure while encrypting returns "" rather than null.
		String url = "";
		SimpleDateFormat sdf = new SimpleDateFormat("yyMMddHHmm");
		sdf.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
		String strTM = sdf.format(new Date());
		AesEcbEncrypt enc = new AesEcbEncrypt(("XXXXXX"+strTM).getBytes());
		try {
			// Only the fbid is encrypted, as UTF-8; redeemid, device id and language are added as
			// they are. The language comes from rt.getCurrentLang, not from strLang.
			url = "http://game.vendor.example/fb/movieexpress/sony2014/lastdeliverysetting.api?fbid="+
				URLEncoder.encode(enc.encrypt(sonyRedeemKey.fbid, "UTF-8"))+"&redeemid="+sonyRedeemKey.redeemid+"&tm="+
				strTM+"&UDID="+rt.getDeviceId()+"&type=android&lang="+rt.getCurrentLang();
		} catch (Exception e) {
			if (ISDEBUG) Log.d(this.getClass().getName(), "init sony deliverysetting url fail.");
		}
		
		if (ISDEBUG) Log.d(this.getClass().getName(), "get Sony deliverysetting url:"+url);
		return url;
	}

	@Override
	protected boolean isExpired(Calendar gcDataCreationTime) {
		return true;
	}

	@Override
	protected SonyDeliverySetting dataProcess(String strLang, SonyRedeemKey objKey, String strData) throws Exception {
		// In debug builds the full response text is logged before parsing.
		if (ISDEBUG) Log.d(this.getClass().getName(), "get Sony deliverysetting:"+strData);
		QuickReaderJDOM qr = new QuickReaderJDOM(strData);
				
		return new SonyDeliverySetting(qr);
	}

}
