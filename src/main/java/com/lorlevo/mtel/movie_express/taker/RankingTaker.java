/*
 * Fetches the movie box-office chart from the API and caches it as one entry under a single fixed
 * key, treating it as expired after three hours. Parsing turns each movie element into a
 * RankingInfo and stamps every item with the chart period taken from the document's start and end
 * attributes.
 */
package com.lorlevo.mtel.movie_express.taker;

import com.lorlevo.mtel.movie_express.ResourceTaker;
import com.lorlevo.mtel.movie_express.bean.RankingInfo;
import com.evnevo.AndroidApp._AbstractHTTPFileCacherTaker;
import com.evnevo.Tools.XML.QuickReaderJDOM;
import com.evnevo.Tools.XML._AbstractSubData;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class RankingTaker extends _AbstractHTTPFileCacherTaker<ArrayList<RankingInfo>> {
	public RankingTaker(ResourceTaker rt, String strCachePath) {
		super(rt, strCachePath);
	}
	
	@Override
	protected String getDataKeyPrefix() {
		return "RANKINGLIST";
	}
	
	@Override
	protected boolean isRequiredLang() {
		return false;
	}
	
	@Override
	protected String getHTTPUrl(String strLang) {
		return ((ResourceTaker)rt).getAPIDomain() + "/java/MTELMovieWidgetAPI/iphoneapi.api?lang=" + strLang + "&type=moviechart&" + rt.getCommonParameter();
	}
	
	@Override
	protected boolean isExpired(Calendar gcDataCreationTime) {
		Calendar gcLastModitifyLimited = Calendar.getInstance();
		// The limit is three hours before now: data created 4 hours ago is expired, data created 2
		// hours ago is not.
		gcLastModitifyLimited.add(Calendar.HOUR, -3);
		return gcDataCreationTime.before(gcLastModitifyLimited);
	}
	
	@Override
	protected ArrayList<RankingInfo> dataProcess(String strLang, String strData) throws Exception {
		ArrayList<RankingInfo> result = new ArrayList<RankingInfo>();
		
		QuickReaderJDOM qr = new QuickReaderJDOM(strData);
		// The period is read once and copied into each item, so all items share the same begin and
		// end dates.
		String strBegin = qr.getAttribute("start");
		String strEnd = qr.getAttribute("end");
		List<_AbstractSubData> vtTags = qr.getItems("", "movie");
		for (_AbstractSubData sd: vtTags) {
			RankingInfo data = new RankingInfo();
			// Every field, including rank and the gross figures, is kept as the text returned by
			// the API.
			data.rank = sd.getTagText("rank");
			data.id = sd.getTagText("id");
			data.title = sd.getTagText("title");
			data.gross = sd.getTagText("gross");
			data.totalgross = sd.getTagText("totalgross");
			data.begindate = strBegin;
			data.enddate = strEnd;
			result.add(data);
		}
		return result;
	}
}
