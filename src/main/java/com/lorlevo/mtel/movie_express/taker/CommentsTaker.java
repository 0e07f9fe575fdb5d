/*
 * Fetches the comments for one movie page by page and caches each page under the show id, page
 * size and page number. Page n continues from the lastitemdate of cached page n-1 and falls back
 * to the newest items when that page is absent. Entries expire after five minutes and are parsed
 * into CommentList.
 */
package com.lorlevo.mtel.movie_express.taker;

import android.util.Log;

import com.lorlevo.mtel.movie_express.ResourceTaker;
import com.lorlevo.mtel.movie_express.bean.CommentInfo2;
import com.lorlevo.mtel.movie_express.bean.CommentList;
import com.evnevo.AndroidApp._AbstractHTTPKeyTaker;
import com.evnevo.AndroidApp._AbstractResourceTaker;
import com.evnevo.Tools.XML.QuickReaderJDOM;

import java.net.URLEncoder;
import java.util.Calendar;
import java.util.Iterator;

public class CommentsTaker extends _AbstractHTTPKeyTaker<CommentList, Integer>{
	
	String strShowId = null;
	int intItemsPerPage = 10;	
	
	public CommentsTaker(_AbstractResourceTaker rt, String strShowId, int intItemsPerPage) {
		super(rt);
		this.strShowId = strShowId;
		this.intItemsPerPage = intItemsPerPage;
	}
	
	/**
	 * Releases each comment of every cached page first, then lets the base class clear its cache.
	 */
	public void freeMemory() {
		Iterator<Integer> i = getKeySet().iterator();
		while (i.hasNext()) {
			Integer key = i.next();
			Iterator<CommentInfo2> j = getCurrentData(key).iterator();
			while (j.hasNext()) {
				CommentInfo2 ci = j.next();
				ci.freeMemory();
			}
		}

		super.freeMemory();
	}
	
	public int getItemsPerPage() {
		return intItemsPerPage;
	}

	@Override
	protected String getDataKeyPrefix(Integer paging) {
		// Including the page size keeps pages fetched with different sizes apart; e.g. show 123 at
		// 10 per page, page 2 gives GETCOMMENT2_123_10_2.
		return "GETCOMMENT2_"+strShowId+"_"+intItemsPerPage+"_"+paging;
	}

	@Override
	protected boolean isRequiredLang() {
		return true;
	}

	@Override
	protected String getHTTPUrl(String strLang, Integer paging) {
		// Looks up the previous page in the cache; if it is missing or has no cursor date, the
		// first URL form without lastitemdate is used.
		CommentList lastData = this.getCurrentData(paging-1);
		String strUrl = ((ResourceTaker)rt).getAPIDomain()+"/java/MTELMovieWidgetAPI/iphoneapi.api?lang="+strLang+"&type=getcomment2&movieid="+strShowId+"&ips="+intItemsPerPage+"&"+rt.getCommonParameter();
		if (lastData != null && lastData.strLastItemDate != null) {
			strUrl = ((ResourceTaker)rt).getAPIDomain()+"/java/MTELMovieWidgetAPI/iphoneapi.api?lang="+strLang+"&type=getcomment2&movieid="+strShowId+"&lastitemdate="+URLEncoder.encode(lastData.strLastItemDate)+"&ips="+intItemsPerPage+"&"+rt.getCommonParameter();
		}
		if (ISDEBUG) {
			Log.d(getClass().getName(), "ShowID: "+strShowId+" Page: "+paging+" API URL: "+strUrl);
		}
		return strUrl;
	}

	@Override
	protected boolean isExpired(Calendar gcDataCreationTime) {
		Calendar gcLastModitifyLimited = Calendar.getInstance();
		gcLastModitifyLimited.add(Calendar.MINUTE, -5);
		// A page created more than five minutes ago counts as expired and will be fetched again.
		return gcDataCreationTime.before(gcLastModitifyLimited);
	}

	@Override
	protected CommentList dataProcess(String strLang, Integer paging, String strData) throws Exception {
		QuickReaderJDOM qr = new QuickReaderJDOM(strData);
		
		CommentList result = new CommentList(qr);
		
		return result;
	}

}
