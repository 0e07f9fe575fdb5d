/*
 * Adds a disk cache to a keyed HTTP loader. For each key, the parsed result and the ETag and
 * Last-Modified values of its response are stored as serialized objects in the cache directory.
 * Those values are sent back as conditional headers, so an unchanged response reuses the stored
 * object instead of being processed again.
 */
package com.evnevo.AndroidApp;

import android.content.SharedPreferences;
import android.util.Log;

import com.evnevo.IO.SerializableObjectTools;
import com.evnevo.Tools.Net.NetUtil;

import java.io.File;
import java.io.Serializable;

public abstract class _AbstractHTTPFileCacherKeyTaker<D extends Serializable, I> extends _AbstractHTTPKeyTaker<D, I> {
	protected File fleSDPath;
	protected File fleCachePath;
	protected SerializableObjectTools objTools;
	
	public _AbstractHTTPFileCacherKeyTaker(final _AbstractResourceTaker rt, final String strCachePath) {
		super(rt);
		// The cache folder is the resource taker's data directory plus strCachePath, with a slash
		// inserted when the path lacks one; the folder is created if it is absent.
		fleSDPath = rt.getDataDir(strCachePath);
		fleCachePath = new File(fleSDPath.getAbsolutePath()+(strCachePath.startsWith("/")?"":"/")+strCachePath);
		if (ISDEBUG) Log.d(getClass().getName(), "fleCachePath: " + fleCachePath.getAbsoluteFile());
		if (!fleCachePath.exists()) fleCachePath.mkdirs();
		objTools = new SerializableObjectTools(fleCachePath.getAbsolutePath()+"/", ".obj");
	}
	/**
	 * Sometimes required override
	 */
	@SuppressWarnings("unchecked")
	@Override
	protected D loadingData(final String strLang, final I objKey) throws Exception {
		// Cache entries are named from this prefix: key prefix "news" with language "en" gives
		// news_en_ETAG, news_en_LASTMOD and news_en_DATA.
		final String strDataKeyPrefix = getDataKeyPrefix(objKey)+(isRequiredLang()?"_"+strLang:"");
		final String strUrl = getHTTPUrl(strLang, objKey);
		String strETag = !HTTP_USEETAG?null:(String) objTools.getObjectQuiet(strDataKeyPrefix+"_ETAG");
		String strLastMod = !HTTP_USEETAG?null:(String) objTools.getObjectQuiet(strDataKeyPrefix+"_LASTMOD");
		D existData = !HTTP_USEETAG?null:(D) objTools.getObjectQuiet(strDataKeyPrefix+"_DATA");
		// Without a cached object a not-modified reply would leave nothing to return. Both
		// validators are therefore dropped, so the request is unconditional.
		if (existData == null) {
			strETag = null;
		}
		if (existData == null) {
			strLastMod = null;
		}
		if (ISDEBUG) Log.d(getClass().getName(), "loadingData api calling, ETag: "+strETag+" LastMod: "+strLastMod+" Timeout: "+rt.HTTP_TIMEOUT);
		final NetUtil.StringHTTPResult resultData;
		try {
			resultData = NetUtil.getResultExtend(strUrl, strETag, strLastMod, getHTTPTimeout(objKey), null, null, "UTF-8", rt.getUserAgent());
		} catch (Exception e) {
			if (ISDEBUG) Log.d(getClass().getName(), "Calling fail: "+e.toString());
			throw e;
		}
		D newData = null;
		// A changed response is processed and its result stored as the new cached object. Its
		// validators are stored only when ETag use is on and httpCacheSet exists.
		if (!resultData.isNotChanged()) {
			final String strData = (String) resultData.getData();
			if (ISDEBUG) Log.d(getClass().getName(), "loadingData api return: "+strData.length()+" bytes");
			if (HTTP_USEETAG && rt.httpCacheSet != null) {
				final SharedPreferences.Editor editor = rt.httpCacheSet.edit();
				objTools.saveObject(resultData.getETag(), strDataKeyPrefix+"_ETAG");
				objTools.saveObject(resultData.getLastModified(), strDataKeyPrefix+"_LASTMOD");
				editor.commit();
			}
			isSetDataCreationTime.put(objKey, false);
			newData = dataProcess(strLang, objKey, strData);
			objTools.saveObject(newData, strDataKeyPrefix+"_DATA");
		}else{
			if (ISDEBUG) Log.d(getClass().getName(), "loadingData api not modified, existing cached object");
			newData = existData;
		}
		return newData;
	}

}
