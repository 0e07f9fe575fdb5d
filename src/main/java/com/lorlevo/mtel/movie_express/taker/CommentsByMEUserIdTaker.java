/*
 * Fetches one user's comments page by page from the XML comment API and caches each page. A cache
 * key covers the user, the sub-comment flag, the page size and the page number. Paging uses a
 * cursor: the URL for page n carries the lastitemdate of cached page n-1. Pages must therefore be
 * loaded in order, or the request falls back to the newest items. Cached pages expire after five
 * minutes and are parsed into CommentByUserIdList.
 */
package com.lorlevo.mtel.movie_express.taker;

import android.util.Log;

import com.lorlevo.mtel.movie_express.ResourceTaker;
import com.lorlevo.mtel.movie_express.bean.CommentByUserIdList;
import com.lorlevo.mtel.movie_express.bean.CommentInfoByUserId;
import com.evnevo.AndroidApp._AbstractHTTPKeyTaker;
import com.evnevo.AndroidApp._AbstractResourceTaker;
import com.evnevo.Tools.XML.QuickReaderJDOM;

import java.net.URLEncoder;
import java.util.Calendar;
import java.util.Iterator;

public class CommentsByMEUserIdTaker extends _AbstractHTTPKeyTaker<CommentByUserIdList, Integer>{
	
	String strUserId = null;
	int intItemsPerPage = 20;	
	/**
	 * Only goes into the cache key; the request URL does not carry it.
	 */
	boolean bnSupportSubComment = false;
	
	public CommentsByMEUserIdTaker(_AbstractResourceTaker rt, String strUserId, int intItemsPerPage, boolean bnSupportSubComment) {
		super(rt);
		this.strUserId = strUserId;
		this.intItemsPerPage = intItemsPerPage;
		this.bnSupportSubComment = bnSupportSubComment;
	}
	
	/**
	 * Frees every comment on each cached page before the base class clears its cache;
	 * getCurrentData must return a list for each key in the key set.
	 */
	public void freeMemory() {
		Iterator<Integer> i = getKeySet().iterator();
		while (i.hasNext()) {
			Integer key = i.next();
			Iterator<CommentInfoByUserId> j = getCurrentData(key).iterator();
			while (j.hasNext()) {
				CommentInfoByUserId ci = j.next();
				ci.freeMemory();
			}
		}

		super.freeMemory();
	}
	
	public int getItemsPerPage() {
		return intItemsPerPage;
	}

	@Override
	protected String getHTTPUrl(String strLang, Integer paging) {
		CommentByUserIdList lastData = this.getCurrentData(paging-1);
		// The language is mapped to eng for en_US and to chi for any other value, e.g. zh_TW gives
		// chi.
		String strUrl = ((ResourceTaker)rt).getAPIDomain()+"/java/MTELMovieWidgetAPI/iphoneapi.api?lang="+(strLang.equals("en_US") ? "eng" : "chi")+"&type=getcommentbyuserid&uid="+strUserId+"&ips="+intItemsPerPage+"&"+rt.getCommonParameter();
		if (lastData != null && lastData.strLastItemDate != null) {
			strUrl = ((ResourceTaker)rt).getAPIDomain()+"/java/MTELMovieWidgetAPI/iphoneapi.api?lang="+(strLang.equals("en_US") ? "eng" : "chi")+"&type=getcommentbyuserid&uid="+strUserId+"&lastitemdate="+URLEncoder.encode(lastData.strLastItemDate)+"&ips="+intItemsPerPage+"&"+rt.getCommonParameter();
		}
		if (ISDEBUG) {
			Log.d(getClass().getName(), "ShowID: "+strUserId+" Page: "+paging+" API URL: "+strUrl);
		}
		return strUrl;
	}

	@Override
	protected CommentByUserIdList dataProcess(String strLang, Integer objKey, String strData) throws Exception {
		QuickReaderJDOM qr = new QuickReaderJDOM(strData);
		
		CommentByUserIdList result = new CommentByUserIdList(qr);
		
		return result;
	}

	@Override
	protected String getDataKeyPrefix(Integer paging) {
		return "GETCOMMENTBYMEUSER_"+strUserId+"_SUBCOMM_"+(bnSupportSubComment?"1":"0")+"_"+ intItemsPerPage +"_"+paging;
	}

	@Override
	protected boolean isExpired(Calendar gcDataCreationTime) {
		Calendar gcLastModitifyLimited = Calendar.getInstance();
		gcLastModitifyLimited.add(Calendar.MINUTE, -5);
		// Data older than five minutes is expired: created at 10:00 and checked at 10:06, the
		// limit is 10:01, so it is reported expired.
		return gcDataCreationTime.before(gcLastModitifyLimited);
	}

	@Override
	protected boolean isRequiredLang() {
		return true;
	}
}
