/*
 * Fetches a velrora list as XML over HTTP, with the file cache taker given strCachePath, and
 * parses it into a VelroraListResp. The request is filtered by the grpid and metaioid of the key.
 * Entries are kept per key for one hour and must match the current language.
 */
package com.lorlevo.mtel.movie_express.taker;

import android.util.Log;

import com.lorlevo.mtel.movie_express.ResourceTaker;
import com.lorlevo.mtel.movie_express.bean.VelroraListKey;
import com.lorlevo.mtel.movie_express.bean.VelroraListResp;
import com.evnevo.AndroidApp._AbstractHTTPFileCacherKeyTaker;
import com.evnevo.AndroidApp._AbstractResourceTaker;
import com.evnevo.Tools.XML.QuickReaderJDOM;

import java.util.Calendar;

public class VelroraTaker extends _AbstractHTTPFileCacherKeyTaker<VelroraListResp, VelroraListKey>
{
	public VelroraTaker(_AbstractResourceTaker rt, String strCachePath) {
		super(rt, strCachePath);
	}

	@Override
	protected boolean isRequiredLang() 
	{
		// Language is required, so cached data stored under another language is not treated as
		// current.
		return true;
	}


	@Override
	protected boolean isExpired(Calendar gcDataCreationTime)
	{
		Calendar gcLastModitifyLimited = Calendar.getInstance();
		// Example: data created 61 minutes ago is expired, while data created 59 minutes ago is
		// still fresh.
		gcLastModitifyLimited.add(Calendar.HOUR, -1);
		return gcDataCreationTime.before(gcLastModitifyLimited);
	}

	@Override
	protected String getHTTPUrl(String strLang, VelroraListKey objKey) 
	{
		StringBuffer sb = new StringBuffer();
		// rt must be a ResourceTaker for this cast to succeed; otherwise a ClassCastException is
		// thrown.
		sb.append(((ResourceTaker)rt).getAPIDomain()).append("/java/MovieExpressHK/velrora/list.xml");
		sb.append("?").append(rt.getCommonParameter());
		
		// A null, empty or whitespace-only grpid is left out of the query, so the request is not
		// filtered by group.
		if(objKey.grpid != null && objKey.grpid.trim().length() > 0)
			sb.append("&grpid=").append(objKey.grpid);
		
		// metaioid follows the same rule: it is added only when it has non-blank text.
		if(objKey.metaioid != null && objKey.metaioid.trim().length() > 0)
			sb.append("&metaioid=").append(objKey.metaioid);
		if(ISDEBUG) Log.d(this.getClass().getName(), "API URL: " + sb.toString());
		
		return sb.toString();
	}

	@Override
	protected VelroraListResp dataProcess(String strLang, VelroraListKey objKey, String strData) throws Exception 
	{
		if(ISDEBUG) Log.d(this.getClass().getName(), "result: " + strData);
		// The XML is read from the string already downloaded, and VelroraListResp builds itself
		// from the reader.
		QuickReaderJDOM qr = new QuickReaderJDOM(strData);
		return new VelroraListResp(qr);
	}

	@Override
	protected String getDataKeyPrefix(VelroraListKey objKey) 
	{
		// String concatenation turns a null field into the text "null", so a null id and the
		// literal string "null" give the same prefix, while "" and " " give different prefixes but
		// the same URL.
		return "VelroraTaker_" + objKey.grpid + "_" + objKey.metaioid;
	}
}
