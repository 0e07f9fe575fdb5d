package com.lorlevo.mtel.movie_express.taker;

import java.util.Calendar;

import com.evnevo.AndroidApp._AbstractHTTPKeyTaker;
import com.evnevo.AndroidApp._AbstractResourceTaker;
import com.evnevo.AndroidApp.MtelPassport.MPassportRTPlug;
import com.evnevo.AndroidApp.MtelPassport.Bean.PointActionBean;
import com.evnevo.Tools.XML.QuickReaderJDOM;
import com.evnevo.Tools.XML._AbstractSubData;

/**
 * Detail of a passport point action (points it adds, times per period) by its action id
 */
public class PointActionTaker extends _AbstractHTTPKeyTaker<PointActionBean, String> {
	private MPassportRTPlug meppPlugin;

	public PointActionTaker(_AbstractResourceTaker rt, MPassportRTPlug meppPlugin) {
		super(rt);
		this.meppPlugin = meppPlugin;
	}

	@Override
	protected boolean isRequiredLang() {
		return false;
	}

	@Override
	protected boolean isExpired(Calendar gcDataCreationTime) {
		Calendar gcLimit = Calendar.getInstance();
		gcLimit.add(Calendar.HOUR, -1);
		return gcDataCreationTime.before(gcLimit);
	}

	@Override
	protected String getDataKeyPrefix(String strActionId) {
		return "PointActionTaker_" + strActionId;
	}

	@Override
	protected String getHTTPUrl(String strLang, String strActionId) {
		return meppPlugin.getMPassportDomain() + MPassportRTPlug.HTTPAPI_BASEPATH + MPassportRTPlug.HTTPAPI_GETPOINTACTIONDETAILAPI
				+ "?id=" + strActionId + "&" + rt.getCommonParameter();
	}

	@Override
	protected PointActionBean dataProcess(String strLang, String strActionId, String strData) throws Exception {
		_AbstractSubData sd = new QuickReaderJDOM(strData);
		return new PointActionBean(sd.getItems("items", "item").get(0));
	}
}
