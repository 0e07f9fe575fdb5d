/*
 * Performs the same disk-cached, conditional HTTP loading as the keyed variant, but for a single
 * unkeyed resource. It reads the response as a stream and raises the begin and responded callbacks
 * around the request. Validators and the processed object are kept as serialized files named from
 * the data key prefix and the optional language.
 */
package com.evnevo.AndroidApp;

import android.util.Log;

import com.evnevo.IO.SerializableObjectTools;
import com.evnevo.Tools.Net.NetUtil;

import java.io.File;
import java.io.Serializable;

public abstract class _AbstractHTTPFileCacherTaker<K extends Serializable> extends _AbstractHTTPTaker<K> {
	protected File fleSDPath;
	protected File fleCachePath;
	protected SerializableObjectTools objTools;
	
	public _AbstractHTTPFileCacherTaker(final _AbstractResourceTaker rt, final String strCachePath) {
		super(rt);
		// The cache folder is the data directory plus strCachePath, joined by a slash, and is
		// created if it is missing.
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
	protected K loadingData(final String strLang) throws Exception {
		final String strDataKeyPrefix = getDataKeyPrefix()+(isRequiredLang()?"_"+strLang:"");
		final String strUrl = getHTTPUrl(strLang);
		String strETag = !HTTP_USEETAG?null:(String) objTools.getObjectQuiet(strDataKeyPrefix+"_ETAG");
		String strLastMod = !HTTP_USEETAG?null:(String) objTools.getObjectQuiet(strDataKeyPrefix+"_LASTMOD");
		K existData = !HTTP_USEETAG?null:(K) objTools.getObjectQuiet(strDataKeyPrefix+"_DATA");
		// Validators are sent only alongside a cached object, so a not-modified reply can be
		// answered from the cache.
		if (existData == null) {
			strETag = null;
		}
		if (existData == null) {
			strLastMod = null;
		}
		if (ISDEBUG) Log.d(getClass().getName(), "loadingData api calling, ETag: "+strETag+" LastMod: "+strLastMod+" Timeout: "+rt.HTTP_TIMEOUT);
		processHttpCallBegin();
		final NetUtil.InputStreamHTTPResult resultData;
		try {
			resultData = NetUtil.getResultInputStreamExtend(strUrl, strETag, strLastMod, getHTTPTimeout(), null, null, "UTF-8", rt.getUserAgent());
		} catch (Exception e) {
			if (ISDEBUG) Log.d(getClass().getName(), "Calling fail: "+e.toString());
			throw e;
		}
		final long intFileSize = resultData.getDataLength();
		// Reports the announced response length before the body is read; the length is also logged
		// in debug builds.
		processHttpCallResponsed(intFileSize);
		K newData = null;
		if (!resultData.isNotChanged()) {
			if (ISDEBUG) Log.d(getClass().getName(), "loadingData api return: "+intFileSize+" bytes");
			if (HTTP_USEETAG) {
				objTools.saveObject(resultData.getETag(), strDataKeyPrefix+"_ETAG");
				objTools.saveObject(resultData.getLastModified(), strDataKeyPrefix+"_LASTMOD");
			}
			// Both flags are cleared before dataProcess builds the fresh object, which consumes
			// the response stream. The result is then saved as the new cached entry.
			isSetDataLang = false;
			isSetDataCreationTime = false;
			newData = dataProcess(strLang,resultData);
			objTools.saveObject(newData, strDataKeyPrefix+"_DATA");
		}else{
			if (ISDEBUG) Log.d(getClass().getName(), "loadingData api not modified, existing cached object");
			newData = existData;
		}
		return newData;
	}

}
