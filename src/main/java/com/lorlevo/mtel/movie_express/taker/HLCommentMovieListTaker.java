/*
 * Fetches the list of movie ids that have hlcomment data, as JSON over HTTP, and parses it with
 * Gson into a MovieIdListResp. There is a single cache entry with no per-key split, kept for three
 * hours.
 */
package com.lorlevo.mtel.movie_express.taker;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lorlevo.mtel.movie_express.bean.comment.MovieIdListResp;
import com.evnevo.AndroidApp._AbstractHTTPTaker;
import com.evnevo.AndroidApp._AbstractResourceTaker;

import java.util.Calendar;

public class HLCommentMovieListTaker extends _AbstractHTTPTaker<MovieIdListResp>{

	boolean ISSTAGE = true;
	
	public HLCommentMovieListTaker(_AbstractResourceTaker rt) {
		super(rt);
	}

	@Override
	protected String getDataKeyPrefix() {
		// A fixed prefix means all requests share one cache entry, whatever language is passed.
		return "HLCommentMovieList";
	}

	@Override
	protected boolean isRequiredLang() {
		// strLang still goes into the URL, but with language not required, cached data is not
		// checked against it.
		return false;
	}
	
	@Override
	protected boolean isExpired(Calendar gcDataCreationTime) {
		Calendar gcLastModitifyLimited = Calendar.getInstance();
		gcLastModitifyLimited.add(Calendar.HOUR_OF_DAY, -3);
		// Example: data created 4 hours ago is expired and is fetched again.
		return gcDataCreationTime.before(gcLastModitifyLimited);
	}

	@Override
	protected String getHTTPUrl(String strLang) {
		String strUrl = "http://api.cinema.example/java/MovieExpressHK/hlcomment/movieids.json?lang=" + strLang + "&" + rt.getCommonParameter();
		
		if(_AbstractResourceTaker.ISDEBUG) Log.d(this.getClass().getName(), "get Url: " + strUrl);
		return strUrl;
	}

	@Override
	protected MovieIdListResp dataProcess(String strLang, String strData) throws Exception {
		Gson gson = new Gson();
		
		// Invalid JSON makes fromJson throw, and the exception propagates out through the throws
		// clause.
		MovieIdListResp result =  gson.fromJson(strData, new TypeToken<MovieIdListResp>(){}.getType());
								
		return result;
	}

}
