/*
 * Fetches a gzip-compressed SQLite movie database for one language from the API, caches it as a
 * file and opens it as a MovieDBUtil. loadingData builds a cache key from the prefix and language.
 * It sends the stored ETag and Last-Modified only when the cached file exists. On a changed
 * response it unzips the body into the .sqlite file, reports progress through the processHttpCall
 * hooks and then saves the new validators. Both paths close any open previous database before
 * opening the file. Cached data counts as expired two hours after its creation time.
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

public class MovieDBLoader extends _AbstractHTTPFileCacherTaker<MovieDBUtil>{

	private final boolean USELOCALDB = false;
	
	/**
	 * 建構子
	 * @param rt 此資源獵取器的持有參考
	 * @param strCachePath 快取路徑
	 */
	public MovieDBLoader(_AbstractResourceTaker rt, String strCachePath) {
		super(rt, strCachePath);
	}

	@Override
	public void freeMemory() {
		// The database is closed before the reference is cleared so its handle is released, and
		// the isOpen check avoids closing it twice.
		if(super.getCurrentData() != null && super.getCurrentData().isOpen())
			super.getCurrentData().close();
		setCurrentData(null);
	}

	@Override
	public MovieDBUtil getCurrentData(){
		MovieDBUtil data = super.getCurrentData();
		// A closed database is returned as null, so callers treat it the same as one that was
		// never loaded.
		if(data == null || !data.isOpen())
			data = null;
		return data;
	}

	@Override
	protected String getDataKeyPrefix() {
		return "MovieDB-V1";
	}

	@Override
	protected boolean isRequiredLang() {
		return true;
	}


	@Override
	protected String getHTTPUrl(String strLang) {
		final String strUrl = ((ResourceTaker)rt).getAPIDomain() + "/java/MTELMovieWidgetAPI/getmovdb.api?lang=" +
				strLang + "&ver=1.0&" +
				rt.getCommonParameter();
		
		if(ISDEBUG)
			Log.d(getClass().getName(), "MovDB URL: " + strUrl);
		
		return strUrl;
	}

	@Override
	protected boolean isExpired(Calendar gcDataCreationTime) {
		final Calendar gcLastModitifyLimited = Calendar.getInstance();
		// Example: data created at 09:00 and checked at 11:30 gives a limit of 09:30, so it is
		// expired, while data created at 10:00 is not.
		gcLastModitifyLimited.add(Calendar.HOUR, -2);
		
		return gcDataCreationTime.before(gcLastModitifyLimited);
	}

	@Override
	protected MovieDBUtil dataProcess(String strLang, String strData) throws Exception {
		return null;
	}

	@Override
	protected MovieDBUtil loadingData(String strLang) throws Exception {
		// Because isRequiredLang is true, language "x" gives the key "MovieDB-V1_x", which names
		// the ETag entry, the LastMod entry and the .sqlite file.
		final String strDataKeyPrefix = getDataKeyPrefix() +
				(isRequiredLang() ? "_" + strLang : ""); 
        MovieDBUtil newData = null;

		final String strUrl = getHTTPUrl(strLang);
		
		String strETag = !HTTP_USEETAG ? null : (String)objTools.getObjectQuiet(strDataKeyPrefix + "_ETAG"),
			   strLastMod = !HTTP_USEETAG ? null : (String)objTools.getObjectQuiet(strDataKeyPrefix + "_LASTMOD");
		
		// 檢查 etag, lastmod 有無快取檔，有再開啟etag機制，否則再重抓一次
		File existData = !HTTP_USEETAG ? null : new File(fleCachePath.getAbsolutePath() + "/" + strDataKeyPrefix + ".sqlite");
		// The validators are dropped when no cached file exists, so the server cannot answer
		// not-modified while nothing is on disk.
		if(existData == null || !existData.exists()) strETag = null;
		if(existData == null || !existData.exists()) strLastMod = null;
		
		if(ISDEBUG) Log.d(getClass().getName(), "loadingData api calling, ETag: " + strETag + " LastMod: " + strLastMod + " Timeout: " + HTTP_TIMEOUT);
        processHttpCallBegin();
        // 嘗試進行 http 呼叫
		NetUtil.InputStreamHTTPResult resultData;
		try
		{
			resultData = NetUtil.getResultInputStreamExtend(strUrl, strETag, strLastMod, 
			    						HTTP_TIMEOUT, null, null, "UTF-8", rt.getUserAgent());
		}catch (Exception e) {
		    if(ISDEBUG) Log.d(getClass().getName(), "Calling fail: " + e.toString());
		    // The failure is logged and rethrown, so the caller still sees the error.
		    throw e;
        }
		final long intFileSize = resultData.getDataLength();
		processHttpCallResponsed(intFileSize);
        
		if(!resultData.isNotChanged())
		{
			// A non-gzip content type is treated as a Wi-Fi login page rather than the database,
			// and a null content type is still read as gzip.
			if(resultData.getContentType() != null && resultData.getContentType().toLowerCase().indexOf("gzip") < 0)
			{
				throw new WifiAuthRequestedException();
			}
			InputStream isData = new GZIPInputStream(resultData.getData());
			
			if(ISDEBUG)
				Log.d(getClass().getName(), "loadingData api return: " + intFileSize + " bytes");
	
			existData = new File(fleCachePath.getAbsolutePath() + "/" + strDataKeyPrefix + ".sqlite");
			// Any old file is deleted so the new download replaces it.
			if(existData.exists())
				existData.delete();
			
			OutputStream os = new FileOutputStream(existData);
			try {
			byte[] buffer = new byte[8192];
			long intDownloadedSize = 0;
			int intLastPercentage = 0;
			for (int intCount; (intCount = isData.read(buffer)) > -1;) {
			  os.write(buffer, 0, intCount);
			  intDownloadedSize += intCount;
			int intCurrentPercentage = (int)(100 * intDownloadedSize / intFileSize);
			  // A negative (unknown) length reports after every chunk, and a known length reports
			  // only when the whole percentage changes. Example: with 1,000,000 bytes, 8192 read
			  // gives 0% and no update, and 16384 gives 1% and an update.
			  if (intFileSize < 0 || (intFileSize > 0 && intCurrentPercentage != intLastPercentage)) {
			        intLastPercentage = intCurrentPercentage;
			        processHttpCallStatusUpdate(intDownloadedSize);
			  }
			}
			} finally {
				// These run even when a read or write throws, so neither stream stays open.
				isData.close();
				os.close();
			}
			// 儲存 eTag 與 LastModify (the whole file is written: a broken download is fetched again)
			if(HTTP_USEETAG)
			{
				// The validators are saved only after the file has been fully written.
				objTools.saveObject(resultData.getETag(), strDataKeyPrefix + "_ETAG");
				objTools.saveObject(resultData.getLastModified(), strDataKeyPrefix + "_LASTMOD");
			}
	        processHttpCallDownloaded();
		}else{
			if(ISDEBUG)
				Log.d(getClass().getName(), "loadingData api not modified, existing cached file");
		}

		isSetDataCreationTime = false;

	    processDataProcessBegin();

        MovieDBUtil oldData = getCurrentData();
	    /**
	     * 如果之前存在old data，先關閉此DB，再重新開啟
	     */
	    if(oldData != null && oldData.isOpen()) oldData.close();
		newData = new MovieDBUtil(existData ,strLang);
        processDataProcessCompleted();
        
        return newData;
	}
	
}
