/*
 * Downloads the zapparlist feed for one language and turns each "velvaro" item of the XML reply
 * into a VelvaroBean, returning the beans as a list. Caching comes from the file-cacher base
 * class. The overrides supply what that base works with: a data prefix, a language flag, the
 * request URL, an expiry rule and the parser.
 */
package com.lorlevo.mtel.movie_express.taker;

import android.util.Log;

import com.lorlevo.mtel.movie_express.ResourceTaker;
import com.lorlevo.mtel.movie_express.bean.VelvaroBean;
import com.evnevo.AndroidApp._AbstractHTTPFileCacherTaker;
import com.evnevo.AndroidApp._AbstractResourceTaker;
import com.evnevo.Tools.XML.QuickReaderJDOM;
import com.evnevo.Tools.XML._AbstractSubData;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;

public class VelvaroTaker extends _AbstractHTTPFileCacherTaker<ArrayList<VelvaroBean>> {
    public VelvaroTaker(_AbstractResourceTaker rt, String strCachePath) {
        super(rt, strCachePath);
    }

    @Override
    public void freeMemory() {
        // Frees the resources held by each bean in the current data. The list itself is kept.
        for (Iterator<VelvaroBean> j = getCurrentData().iterator(); j.hasNext();) {
        	VelvaroBean ci = j.next();
            ci.freeMemory();
        }
    }

    @Override
    protected String getDataKeyPrefix() {
        return "VELVARO";
    }

    @Override
    protected boolean isRequiredLang() {
        return true;
    }

    @Override
    protected String getHTTPUrl(String strLang) {
        // The cast is needed because getAPIDomain belongs to the app's ResourceTaker. The common
        // parameters go last, after their own '&'.
        String strUrl = ((ResourceTaker)rt).getAPIDomain() + "/java/MTELMovieWidgetAPI/iphoneapi.api?lang=" + strLang + "&type=getzapparlist&" + rt.getCommonParameter();
        if (ISDEBUG) Log.d(getClass().getName(), "API URL: " + strUrl);
        return strUrl;
    }

    @Override
    protected boolean isExpired(Calendar gcDataCreationTime) {
        Calendar gcLastModitifyLimited = Calendar.getInstance();
        // The cut-off is one hour before now. At 14:00, data created at 12:59 falls before 13:00
        // and is expired, while data from 13:30 is kept.
        gcLastModitifyLimited.add(Calendar.HOUR, -1);    //1 hour
        return gcDataCreationTime.before(gcLastModitifyLimited);
    }

    @Override
    protected ArrayList<VelvaroBean> dataProcess(String strLang, String strData) throws Exception {
        // Each item the reader returns for "velvaro" becomes one bean, in the reader's order. A
        // reply with no such items gives an empty list, not null.
        ArrayList<_AbstractSubData> sds = new QuickReaderJDOM(strData).getItems("", "velvaro");
        ArrayList<VelvaroBean> result = new ArrayList<VelvaroBean>();
        for (_AbstractSubData sd: sds) {
            result.add(new VelvaroBean(sd));
        }
        return result;
    }
}
