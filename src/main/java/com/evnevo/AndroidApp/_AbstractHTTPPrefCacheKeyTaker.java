package com.evnevo.AndroidApp;

import android.content.SharedPreferences;
import android.util.Log;

import com.evnevo.Tools.Net.NetUtil;

public abstract class _AbstractHTTPPrefCacheKeyTaker<D, I> extends _AbstractHTTPKeyTaker<D, I> {

	protected _AbstractHTTPPrefCacheKeyTaker(
			_AbstractResourceTaker rt) {
		super(rt);
		
	}
	
	@Override
	protected D loadingData(String strLang, I objKey) throws Exception {
		// For example, key prefix "item42" with language "en" gives "item42_en" when a language is
		// required.
		String strDataKeyPrefix = getDataKeyPrefix(objKey) + (isRequiredLang() ? "_" + strLang : "");
		String strUrl = getHTTPUrl(strLang, objKey);
		String strETag = null;
		if (HTTP_USEETAG && rt.httpCacheSet != null)
			strETag = rt.httpCacheSet.getString(strDataKeyPrefix + "_ETAG", null);
		String strLastMod = null;
		if (HTTP_USEETAG && rt.httpCacheSet != null)
			strLastMod = rt.httpCacheSet.getString(strDataKeyPrefix + "_LASTMOD", null);
		String strData = null;
		if (HTTP_USEETAG && rt.httpCacheSet != null)
			strData = rt.httpCacheSet.getString(strDataKeyPrefix + "_DATA", null);
		
		// Without a cached body a not-modified reply would leave nothing to parse, so the request
		// is sent without validators.
		if (strData == null)
			strETag = null;
		if (strData == null)
			strLastMod = null;
		
		if (ISDEBUG) Log.d(getClass().getName(), "loadingData api calling, ETag: " + strETag + " LastMod: " + strLastMod + " Timeout: " + _AbstractResourceTaker.HTTP_TIMEOUT);
		
		NetUtil.StringHTTPResult resultData;
		try {
			resultData =
					NetUtil.getResultExtend(
					strUrl,
					strETag,
					strLastMod,
					getHTTPTimeout(objKey),
					null,
					null,
					"UTF-8",
					rt.getUserAgent());
		} catch (Exception e) {
			if (ISDEBUG) Log.d(getClass().getName(), "Calling fail: " + e.toString());
			throw e;
		}
		
		// On a not-modified reply strData still holds the cached text from above, which is parsed
		// again.
		if (!resultData.isNotChanged()) {
			strData = resultData.getData();
			if (ISDEBUG) Log.d(getClass().getName(), "loadingData api return: " + strData.length() + " bytes");
			if (HTTP_USEETAG && rt.httpCacheSet != null) {
				SharedPreferences.Editor editor = rt.httpCacheSet.edit();
				editor.putString(strDataKeyPrefix + "_ETAG", resultData.getETag());
				editor.putString(strDataKeyPrefix + "_LASTMOD", resultData.getLastModified());
				editor.putString(strDataKeyPrefix + "_DATA", strData);
				editor.commit();
			}
		} else {
			if (ISDEBUG) Log.d(getClass().getName(), "loadingData api not modified, use cache: " + strData.length() + " bytes");
		}
		
		// Per-key flags are reset so setter calls made inside dataProcess for this key can be
		// detected.
		isSetDataLang.put(objKey, false);
		isSetDataCreationTime.put(objKey, false);
		
		D newData = dataProcess(strLang, objKey, strData);

		return newData;
	}
	
}
