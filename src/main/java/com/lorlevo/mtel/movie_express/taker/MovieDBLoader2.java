/*
 * Serves the same movie database as MovieDBLoader, with the same URL, language-keyed prefix and
 * two-hour expiry, but on an offline taker base that hands the response stream to dataProcess.
 * dataProcess closes any open database, replaces "<cache key path>.sqlite" with the stream
 * contents and opens it. loadCacheDataFile reopens that same path later, which is why
 * saveCacheDataFile has nothing left to write.
 */
package com.lorlevo.mtel.movie_express.taker;

import android.util.Log;

import com.lorlevo.mtel.movie_express.ResourceTaker;
import com.evnevo.AndroidApp._AbstractHTTPOfflineTaker;
import com.evnevo.AndroidApp._AbstractResourceTaker;
import com.evnevo.Tools.Net.NetUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Calendar;

public class MovieDBLoader2 extends
        _AbstractHTTPOfflineTaker<MovieDBUtil> {

    /**
     * 建構子
     * 
     * @param rt
     *            此資源獵取器的持有參考
     * @param strCachePath
     *            快取路徑
     */
    protected MovieDBLoader2(_AbstractResourceTaker rt,
            String strCachePath) {
        super(rt, strCachePath);
    }

    @Override
    public void freeMemory() {
        // Closes an open database before dropping the reference, matching getCurrentData, which
        // reports closed ones as null.
        if (super.getCurrentData() != null
                && super.getCurrentData().isOpen())
            super.getCurrentData().close();
        setCurrentData(null);
    }

    @Override
    public MovieDBUtil getCurrentData() {
        MovieDBUtil data = super.getCurrentData();
        if (data == null || !data.isOpen())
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
        final String strUrl = ((ResourceTaker) rt).getAPIDomain()
                + "/java/MTELMovieWidgetAPI/getmovdb.api?lang=" + strLang
                + "&ver=1.0&" + rt.getCommonParameter();

        if (ISDEBUG)
            Log.d(getClass().getName(), "MovDB URL: " + strUrl);

        return strUrl;
    }

    @Override
    protected boolean isExpired(Calendar gcDataCreationTime) {
        final Calendar gcLastModitifyLimited = Calendar.getInstance();
        gcLastModitifyLimited.add(Calendar.HOUR, -2);

        return gcDataCreationTime.before(gcLastModitifyLimited);
    }

    protected MovieDBUtil loadCacheDataFile(String strCacheDataKey,
            String strLang) {
        File existData = new File(
                resolveCacheFilePath(strCacheDataKey) + ".sqlite");
        return new MovieDBUtil(existData, strLang);
    }

    /**
     * Left empty because dataProcess has already written the database file to disk.
     */
    @Override
    protected void saveCacheDataFile(String strCacheKey, MovieDBUtil newData)
            throws ClassCastException, IOException {
    }

    @Override
    protected MovieDBUtil dataProcess(String strCacheDataKey, String strLang, InputStream isData) throws Exception
    {
        File existData = new File( resolveCacheFilePath(strCacheDataKey) + ".sqlite");
        /**
         * 檢查之前存在old data (如果有的話) ， 此時該關閉此DB，再來刪除舊的資料並寫入新的檔案
         */
        MovieDBUtil oldData = getCurrentData();
        // The open database must be closed before its file is deleted and rewritten below.
        if (oldData != null && oldData.isOpen())
            oldData.close();

        // recreate file, existing file should be removed
        if ( existData.exists() ) { existData.delete(); }

        OutputStream os = new FileOutputStream(existData);
        try {
            // Copies the response as it arrives, with no decompression or progress reporting; both
            // streams are closed in finally even if copying fails.
            NetUtil.copyStreams(isData, os);
        } finally {
            isData.close();
            os.close();
        }

        // now, reopen database with new movDB data  
        return new MovieDBUtil(existData, strLang);
    }
}
