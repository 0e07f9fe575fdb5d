/*
 * Downloads the hlcomment list for one movie id as JSON over HTTP and parses it with Gson into an
 * HLCommentListResp. Each movie id gets its own cache entry, language is ignored, and an entry
 * expires after three hours.
 */
package com.lorlevo.mtel.movie_express.taker;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lorlevo.mtel.movie_express.bean.comment.HLCommentListResp;
import com.evnevo.AndroidApp._AbstractHTTPKeyTaker;
import com.evnevo.AndroidApp._AbstractResourceTaker;

import java.util.Calendar;

public class HLCommentListTaker extends _AbstractHTTPKeyTaker<HLCommentListResp, String>{

	boolean ISSTAGE = true;
	
	public HLCommentListTaker(_AbstractResourceTaker rt) {
		super(rt);
	}

	@Override
	protected String getHTTPUrl(String strLang, String strMovieId) {
		StringBuffer sb = new StringBuffer();
		// strLang plays no part in the URL; the movie id forms the file name before .json,
		// followed by the common parameters from rt.
		sb.append("http://api.cinema.example/java/MovieExpressHK/hlcomment/sid/" + strMovieId + ".json?" + rt.getCommonParameter());
		
		String strUrl = sb.toString();
		if(_AbstractResourceTaker.ISDEBUG) Log.d(this.getClass().getName(), "get Url: " + strUrl);
		
		return strUrl;
	}

	@Override
	protected HLCommentListResp dataProcess(String strLang, String strMovieId, String strData) throws Exception {
		Gson gson = new Gson();
		
		// A body that is not valid JSON for this type makes fromJson throw, and the exception
		// leaves dataProcess through its throws clause.
		HLCommentListResp result = gson.fromJson(strData, new TypeToken<HLCommentListResp>(){}.getType());
		
		return result;
	}

	@Override
	protected String getDataKeyPrefix(String strMovieId) {
		// The movie id in the prefix keeps the lists of different movies in separate entries.
		return "HLCommentList-" + strMovieId;
	}

	@Override
	protected boolean isRequiredLang() {
		return false;
	}
	
	@Override
	protected boolean isExpired(Calendar gcDataCreationTime) {
		Calendar gcLastModitifyLimited = Calendar.getInstance();
		// Example: data created 3 hours 10 minutes ago is expired, while data created 2 hours ago
		// is still fresh.
		gcLastModitifyLimited.add(Calendar.HOUR_OF_DAY, -3);
		return gcDataCreationTime.before(gcLastModitifyLimited);
	}

}
