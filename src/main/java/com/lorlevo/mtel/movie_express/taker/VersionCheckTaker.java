/*
 * Asks the API about the app version, passing the running version code when it is positive, and
 * parses the whole XML reply into one VersionBean. The base class keeps the result in a
 * preference-backed cache, and this class treats that result as stale after twelve hours.
 */
package com.lorlevo.mtel.movie_express.taker;

import android.util.Log;

import com.lorlevo.mtel.movie_express.ResourceTaker;
import com.lorlevo.mtel.movie_express.bean.VersionBean;
import com.evnevo.AndroidApp._AbstractHTTPPrefCacheTaker;
import com.evnevo.Tools.XML.QuickReaderJDOM;

import java.util.Calendar;

public class VersionCheckTaker extends _AbstractHTTPPrefCacheTaker<VersionBean> {
    /**
     * Zero or below means no code is known, and the versioncode parameter is then left out of the
     * URL.
     */
    protected int intCurrentVersionCode = 0;

    public VersionCheckTaker(ResourceTaker rt, int intCurrentVersionCode) {
        super(rt);
        this.intCurrentVersionCode = intCurrentVersionCode;
    }

    @Override
    protected String getDataKeyPrefix() {
        return "VERSIONCHECK";
    }

    @Override
    protected boolean isRequiredLang() {
        return true;
    }

    @Override
    protected String getHTTPUrl(String strLang) {
        // With code 57 the query reads type=vercheck&versioncode=57& followed by the common
        // parameters. With 0 it reads type=vercheck& followed by the common parameters.
        String strUrl = ((ResourceTaker)rt).getAPIDomain() + "/java/MTELMovieWidgetAPI/iphoneapi.api?lang=" + strLang + "&type=vercheck" + 
                       ((intCurrentVersionCode > 0) ? "&versioncode=" + intCurrentVersionCode : "") + "&" + rt.getCommonParameter();
        if (ISDEBUG) Log.d(getClass().getName(), "Version Check URL: " + strUrl);
        return strUrl;
    }

    @Override
    protected boolean isExpired(Calendar gcDataCreationTime) {
        Calendar gcLastModitifyLimited = Calendar.getInstance();
        // 720 minutes is 12 hours. Data created before that point counts as expired.
        gcLastModitifyLimited.add(Calendar.MINUTE, -720);    //12 hours
        return gcDataCreationTime.before(gcLastModitifyLimited);
    }

    @Override
    protected VersionBean dataProcess(String strLang, String strData) throws Exception {
        // The whole parsed reply goes to VersionBean, which picks out its own fields.
        QuickReaderJDOM qr = new QuickReaderJDOM(strData);
        return new VersionBean(qr);
    }
}
