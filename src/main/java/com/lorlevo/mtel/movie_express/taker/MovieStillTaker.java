/*
 * Fetches the still-image URLs of one movie from the API, caching each movie's result under its
 * own key and treating cached data older than one day as expired. The overrides supply the cache
 * key, request URL, expiry rule and parser for the generic HTTP file cacher it extends, with no
 * language required. Parsing prefers the large-image list and falls back to the plain image list.
 */
package com.lorlevo.mtel.movie_express.taker;

import android.util.Log;

import com.lorlevo.mtel.movie_express.ResourceTaker;
import com.evnevo.AndroidApp._AbstractHTTPFileCacherKeyTaker;
import com.evnevo.Tools.XML.QuickReaderJDOM;
import com.evnevo.Tools.XML._AbstractSubData;

import java.util.ArrayList;
import java.util.Calendar;

public class MovieStillTaker extends _AbstractHTTPFileCacherKeyTaker<ArrayList<String>, String> {
	
	public MovieStillTaker(ResourceTaker rt, String strCachePath) {
		super(rt, strCachePath);
	}

	@Override
	protected String getDataKeyPrefix(String strMovieId) {
		return "MovieStill_" + strMovieId;
	}
	
	@Override
	protected boolean isRequiredLang() {
		return false;
	}
	
	@Override
	protected String getHTTPUrl(String strLang, String strMovieId) {
		String strUrl = ((ResourceTaker)rt).getAPIDomain() + "/java/MTELMovieWidgetAPI/iphoneapi.api?lang=" + strLang + "&type=moviestill&movieid=" + strMovieId + "&" + rt.getCommonParameter();
		if (ISDEBUG)
			Log.d(getClass().getName(), "Movie Still(" + strMovieId + ") URL: " + strUrl);
		return strUrl;
	}
	
	@Override
	protected boolean isExpired(Calendar gcDataCreationTime) {
		Calendar gcLastModitifyLimited = Calendar.getInstance();
		// The limit is one day before now: data created 25 hours ago is expired, data created 23
		// hours ago is not.
		gcLastModitifyLimited.add(Calendar.DAY_OF_MONTH, -1);
		return gcDataCreationTime.before(gcLastModitifyLimited);
	}
	
	@Override
	protected ArrayList<String> dataProcess(String strLang, String strMovieId, String strData) throws Exception {
		// 0: largeimage
		// 1: original image (first item skipped)
		int intMode = 0;
		
		QuickReaderJDOM qr = new QuickReaderJDOM(strData);
		ArrayList<_AbstractSubData> sds = qr.getItems("largeimagelist", "image");
		
		// Mode 1 is chosen when the large-image list is missing or empty.
		if (sds == null || sds.size() == 0) {
			intMode = 1;
			sds = qr.getItems("imagelist", "image");
		}
		
		ArrayList<String> result = new ArrayList<String>();
		if (sds != null) {
			int intIndex = 0;
			for (_AbstractSubData sd: sds) {
				// In mode 1 the first image is skipped, so an imagelist of three images gives two
				// URLs.
				if (intMode == 0 || (intMode == 1 && intIndex > 0))
					result.add(sd.getText());
				intIndex++;
			}
		}
		return result;
	}
}
