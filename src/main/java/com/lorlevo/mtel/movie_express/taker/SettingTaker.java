/*
 * Loads the settings XML for a language, caches it under the fixed key "MESetting" and treats it
 * as expired after 720 minutes, or 12 hours. dataProcess parses the whole response text with
 * QuickReaderJDOM and wraps it in a SettingBean.
 */
package com.lorlevo.mtel.movie_express.taker;

import com.lorlevo.mtel.movie_express.ResourceTaker;
import com.lorlevo.mtel.movie_express.bean.SettingBean;
import com.evnevo.AndroidApp._AbstractHTTPFileCacherTaker;
import com.evnevo.Tools.XML.QuickReaderJDOM;

import java.util.Calendar;

public class SettingTaker extends _AbstractHTTPFileCacherTaker<SettingBean> {

	public SettingTaker(ResourceTaker resourceTaker, String strCachePath) {
		super(resourceTaker, strCachePath);
	}

	@Override
	protected boolean isRequiredLang() {
		return true;
	}

	@Override
	protected String getHTTPUrl(String strLang) {
		String strUrl = ((ResourceTaker)rt).getAPIDomain()+"/java/MTELMovieWidgetAPI/setting.api?lang="+strLang+"&"+rt.getCommonParameter();
		return strUrl;
	}

	@Override
	protected boolean isExpired(Calendar gcDataCreationTime) {
		Calendar gcLastModitifyLimited = Calendar.getInstance();
		gcLastModitifyLimited.add(Calendar.MINUTE, -720);
		return gcDataCreationTime.before(gcLastModitifyLimited);
	}

	@Override
	protected String getDataKeyPrefix() {
		return "MESetting";
	}

	@Override
	protected SettingBean dataProcess(String strLang, String strData) throws Exception {
		// The body arrives as one string and is parsed in memory, unlike the streamed CSV of the
		// seat plan.
		QuickReaderJDOM qr = new QuickReaderJDOM(strData);
		return new SettingBean(qr);
	}

}
