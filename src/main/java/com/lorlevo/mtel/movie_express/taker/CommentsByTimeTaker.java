/*
 * Fetches the latest comments across movies page by page and caches each page under its page
 * number only. Page n is requested with the lastitemdate cursor from cached page n-1; without it,
 * the URL asks for the newest items. Pages expire five minutes after creation and are parsed into
 * CommentByTimeList.
 */
package com.lorlevo.mtel.movie_express.taker;

import android.util.Log;

import com.lorlevo.mtel.movie_express.ResourceTaker;
import com.lorlevo.mtel.movie_express.bean.CommentByTimeList;
import com.lorlevo.mtel.movie_express.bean.CommentInfoByTime;
import com.evnevo.AndroidApp._AbstractHTTPKeyTaker;
import com.evnevo.AndroidApp._AbstractResourceTaker;
import com.evnevo.Tools.XML.QuickReaderJDOM;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Iterator;

public class CommentsByTimeTaker extends _AbstractHTTPKeyTaker<CommentByTimeList, Integer>{
	SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	/**
	 * Page size sent as the ips parameter; the one-argument constructor uses 10.
	 */
	int intItemsPerPage = 10;
	boolean bnShowSubComment = false;
	boolean bnShowEmpty = false;
	boolean bnShowTooShort = false;
	boolean bnShowWord_Good = false;
	
	/**
	 * The shorter constructors chain to the full one, leaving any flag that is not given as false.
	 */
	public CommentsByTimeTaker(_AbstractResourceTaker rt) {
		this(rt, 10);
	}
	
	public CommentsByTimeTaker(_AbstractResourceTaker rt, int intItemsPerPage) {
		this(rt, intItemsPerPage, false, false, false, false);
	}
	
	public CommentsByTimeTaker(_AbstractResourceTaker rt, int intItemsPerPage, boolean bnShowSubComment) {
		this(rt, intItemsPerPage, bnShowSubComment, false, false, false);
	}
	
	public CommentsByTimeTaker(_AbstractResourceTaker rt, int intItemsPerPage, boolean bnShowSubComment, boolean bnShowEmpty, boolean bnShowTooShort, boolean bnShowWord_Good) {
		super(rt);
		this.intItemsPerPage = intItemsPerPage;
		this.bnShowSubComment = bnShowSubComment;
		this.bnShowEmpty = bnShowEmpty;
		this.bnShowTooShort = bnShowTooShort;
		this.bnShowWord_Good = bnShowWord_Good;
	}

	protected String getHTTPUrl(String strLang, Integer paging) {
		CommentByTimeList lastData = this.getCurrentData(paging-1);
		// Unlike the per-user taker, the language code is sent unchanged.
		String strUrl = ((ResourceTaker)rt).getAPIDomain()+"/java/MTELMovieWidgetAPI/iphoneapi.api?lang="+strLang+"&type=getcommentbytime&ips="+intItemsPerPage+"&"+rt.getCommonParameter();
		// A cached previous page with a cursor date switches to the URL form that continues after
		// that date.
		if (lastData != null && lastData.strLastItemDate != null) {
			strUrl = ((ResourceTaker)rt).getAPIDomain()+"/java/MTELMovieWidgetAPI/iphoneapi.api?lang="+strLang+"&type=getcommentbytime&lastitemdate="+URLEncoder.encode(lastData.strLastItemDate)+"&ips="+intItemsPerPage+"&"+rt.getCommonParameter();
		}
		if (ISDEBUG) {
			Log.d(getClass().getName(), "Latest Comment Page: "+paging+" API URL: "+strUrl);
		}
		return strUrl;
	}

	@Override
	protected CommentByTimeList dataProcess(String strLang, Integer paging, String strData) throws Exception {
		QuickReaderJDOM qr = new QuickReaderJDOM(strData);
		
		CommentByTimeList result = new CommentByTimeList(qr);
		
		return result;
	}

	@Override
	protected String getDataKeyPrefix(Integer paging) {
		// The key varies only with the page number.
		return "GETCOMMENTBYTIME_"+paging;
	}

	@Override
	protected boolean isExpired(Calendar gcDataCreationTime) {
		Calendar gcLastModitifyLimited = Calendar.getInstance();
		gcLastModitifyLimited.add(Calendar.MINUTE, -5);
		// Same five-minute rule: a page created more than five minutes before now counts as
		// expired and is fetched again.
		return gcDataCreationTime.before(gcLastModitifyLimited);
	}

	@Override
	protected boolean isRequiredLang() {
		return true;
	}
	
	/**
	 * Calls freeMemory on every comment in each cached page, then clears the base cache; each key
	 * must map to a non-null page.
	 */
	public void freeMemory() {
		Iterator<Integer> i = getKeySet().iterator();
		while (i.hasNext()) {
			Integer key = i.next();
			Iterator<CommentInfoByTime> j = getCurrentData(key).iterator();
			while (j.hasNext()) {
				CommentInfoByTime ci = j.next();
				ci.freeMemory();
			}
		}

		super.freeMemory();
	}
	
	public int getItemsPerPage() {
		return intItemsPerPage;
	}

}
