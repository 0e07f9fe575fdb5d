/*
 * Downloads a gzip-compressed schedule database for one language, unpacks it into a cached .sqlite
 * file and opens it as a ScheduleDBUtil. loadingData sends the saved ETag and Last-Modified values
 * only while the cached file exists. A not-modified reply reuses that file. Any other reply is
 * unzipped over it, and new validators are saved. The open database handle is shared state:
 * getCurrentData hides a closed handle, while freeMemory and loadingData close it before it is
 * dropped or replaced.
 */
package com.lorlevo.mtel.movie_express.taker;

import static com.evnevo.AndroidApp._AbstractResourceTaker.HTTP_TIMEOUT;
import android.util.Log;

import com.lorlevo.mtel.movie_express.ResourceTaker;
import com.evnevo.AndroidApp._AbstractHTTPFileCacherTaker;
import com.evnevo.AndroidApp._AbstractResourceTaker;
import com.evnevo.Tools.Net.NetUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Calendar;
import java.util.zip.GZIPInputStream;

public class ScheduleDBLoader extends _AbstractHTTPFileCacherTaker<ScheduleDBUtil> {
	public ScheduleDBLoader(_AbstractResourceTaker rt, String strCachePath) {
		super(rt, strCachePath);
	}
	
	@Override
	public void freeMemory() {
		// The handle is closed before the reference is cleared, so the open SQLite file is not
		// left behind.
		if (super.getCurrentData() != null && super.getCurrentData().isOpen()) super.getCurrentData().close();
		setCurrentData(null);
	}
	
	@Override
	public ScheduleDBUtil getCurrentData() {
		ScheduleDBUtil data = super.getCurrentData();
		// A closed database is reported as null, so callers treat it the same as having no data.
		if (data == null || !data.isOpen()) {data = null;}
		return data;
	}

	@Override
	protected boolean isRequiredLang() {
		return true;
	}

	@Override
	protected String getHTTPUrl(String strLang) {
		String strUrl = ((ResourceTaker)rt).getAPIDomain()+"/java/MTELMovieWidgetAPI/getschdb.api?lang="+strLang+"&ver=1.0&"+rt.getCommonParameter();
		if (ISDEBUG) Log.d(this.getClass().getName(), "MovDB URL: "+strUrl);
		return strUrl;
	}
	
	//Data expires after 30 minutes, then it is loaded again from remote
	//Otherwise the cached data is used
	@Override
	protected boolean isExpired(Calendar gcDataCreationTime) {
		Calendar gcLastModitifyLimited = Calendar.getInstance();
		gcLastModitifyLimited.add(Calendar.MINUTE, -30);
		// With data created at 10:00, a check at 10:31 gives a limit of 10:01 and counts as
		// expired. A check at 10:29 gives a limit of 9:59 and does not.
		return gcDataCreationTime.before(gcLastModitifyLimited);
	}

	@Override
	protected String getDataKeyPrefix() {
		return "ScheduleDB-V1-"+rt.getCurrentLang();
	}

	@Override
	protected ScheduleDBUtil loadingData(String strLang) throws Exception {
		// The prefix already holds the current language, so with "en" for both this key is
		// "ScheduleDB-V1-en_en".
		String strDataKeyPrefix = getDataKeyPrefix()+(isRequiredLang()?"_"+strLang:"");
		String strUrl = getHTTPUrl(strLang);
		String strETag = HTTP_USEETAG?(String)objTools.getObjectQuiet(strDataKeyPrefix+"_ETAG"):null;
		String strLastMod = HTTP_USEETAG?(String)objTools.getObjectQuiet(strDataKeyPrefix+"_LASTMOD"):null;
		File existData = HTTP_USEETAG?new File(fleCachePath.getAbsolutePath()+"/"+strDataKeyPrefix+".sqlite"):null;
		// Without the cached file the validators are dropped, so a not-modified reply cannot point
		// at a file that is gone.
		if (existData==null || !existData.exists())strETag=null;
		if (existData==null || !existData.exists())strLastMod=null;
		
		if (ISDEBUG) Log.d(this.getClass().getName(), "loadingData api calling, ETag: "+strETag+" LastMod: "+strLastMod+" Timeout: "+HTTP_TIMEOUT);
		NetUtil.InputStreamHTTPResult resultData = null;
		try {
			resultData = NetUtil.getResultInputStreamExtend(strUrl, strETag, strLastMod, HTTP_TIMEOUT, null, null, "UTF-8", rt.getUserAgent());
		} catch (Exception e) {
			if (ISDEBUG) Log.d(this.getClass().getName(), "Calling fail: "+e.toString());
			// The exception is logged and rethrown, so resultData is never null past this block.
			throw e;
		}
		InputStream isData = null;
		if (!resultData.isNotChanged()) {
			//a reply that is not gzip means a login page answered instead of the API
			if (resultData.getContentType() != null && resultData.getContentType().toLowerCase().indexOf("gzip") < 0)
				throw new WifiAuthRequestedException();
			isData = new GZIPInputStream(resultData.getData());
			if (ISDEBUG) Log.d(this.getClass().getName(), "loadingData api return: "+resultData.getDataLength()+" bytes");
			// The path is rebuilt because existData is null when ETags are not used.
			existData = new File(fleCachePath.getAbsolutePath()+"/"+strDataKeyPrefix+".sqlite");
			if (existData.exists())existData.delete();
			OutputStream out=new FileOutputStream(existData);
			try {
				NetUtil.copyStreams(isData,out);
			} finally {
				isData.close();
				out.close();
			}
			//the ETag is kept once the whole file is written, so a broken download is fetched again
			if (HTTP_USEETAG) {
				objTools.saveObject(resultData.getETag(), strDataKeyPrefix+"_ETAG");
				objTools.saveObject(resultData.getLastModified(), strDataKeyPrefix+"_LASTMOD");
			}
		} else {
			if (ISDEBUG) Log.d(this.getClass().getName(), "loadingData api not modified, existing cached file");
		}
		
		isSetDataCreationTime = false;
		// The old handle is closed before the replaced file is opened again.
		if (getCurrentData() != null && getCurrentData().isOpen()) getCurrentData().close();
		ScheduleDBUtil newData = new ScheduleDBUtil(existData);
		return newData;
	}
	
	@Override
	protected ScheduleDBUtil dataProcess(String strLang, String strData) throws Exception {
		return null;
	}
}
