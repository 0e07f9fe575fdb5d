/*
 * Fetches a seat plan as CSV for one schedule and parses it into a SeatplanBean grid keyed by row
 * and then column. getDataKeyPrefix and getHTTPUrl derive the cache key and URL from SeatplanKey,
 * adding the show and venue ids only when they are set. dataProcess reads the stream line by line:
 * the first line gives the max row and column, and each later line describes one seat. Progress
 * goes out through processHttpCallStatusUpdate and completion through processHttpCallDownloaded.
 * Data older than 2 minutes is expired, and the String form of dataProcess throws, so only the
 * stream form produces data.
 */
package com.lorlevo.mtel.movie_express.taker;

import android.util.Log;

import com.lorlevo.mtel.movie_express.ResourceTaker;
import com.lorlevo.mtel.movie_express.bean.SeatplanBean;
import com.lorlevo.mtel.movie_express.bean.SeatplanKey;
import com.evnevo.AndroidApp._AbstractDataSet;
import com.evnevo.AndroidApp._AbstractHTTPKeyTaker;
import com.evnevo.AndroidApp._AbstractResourceTaker;
import com.evnevo.Tools.Net.NetUtil;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

public class SeatplanTaker extends _AbstractHTTPKeyTaker<SeatplanBean, SeatplanKey> {

	public SeatplanTaker(_AbstractResourceTaker rt) {
		super(rt);
	}

	@Override
	protected boolean isRequiredLang() {
		return false;
	}

	@Override
	protected String getDataKeyPrefix(SeatplanKey seatplanKey) {
		// Only the schedule id enters the key, so keys that differ only in show or venue id share
		// one cache entry.
		return "SEATPLANAPI_"+seatplanKey.strScheduleId;
	}

	@Override
	protected String getHTTPUrl(String strLang, SeatplanKey seatplanKey) {
		String strUrl =
				((ResourceTaker)rt).getAPIDomain()+"/java/MTELMovieWidgetAPI/getspcsv.csv"+
				"?lang="+strLang+
				"&schid="+seatplanKey.strScheduleId+
				(seatplanKey.strShowId!=null?"&movieid="+seatplanKey.strShowId:"")+
				(seatplanKey.strVenueId!=null?"&cinemaid="+seatplanKey.strVenueId:"");
		if (ISDEBUG) Log.d(this.getClass().getName(), "API: "+strUrl);
		return strUrl;
	}

	@Override
	protected boolean isExpired(Calendar gcDataCreationTime) {
		Calendar gcLastModitifyLimited = Calendar.getInstance();
		gcLastModitifyLimited.add(Calendar.MINUTE, -2);
		return gcDataCreationTime.before(gcLastModitifyLimited);
	}

	@Override
	protected SeatplanBean dataProcess(String strLang, SeatplanKey objKey, NetUtil.InputStreamHTTPResult resultData) throws Exception {
		BufferedReader in = new BufferedReader(new InputStreamReader(resultData.getData(), "UTF-8"));
		long intLength = resultData.getDataLength();
		long intDownloaded = 0;
		SeatplanBean seatplanBean = new SeatplanBean();

	    try {
			String line = in.readLine();
			if (line == null)throw new Exception("Feed is empty");
			// Bytes read are counted as characters plus one newline; this equals the real byte
			// count only for single-byte text with "\n" line endings.
			intDownloaded += line.length()+1;
			String[] strLineData = line.split(",");
			// The header needs at least three fields even though only the first two are read.
			if (strLineData.length < 3)throw new Exception("Invalid feed on line 1, item count not match: "+strLineData.length+" < "+3);
			
			//set max row and max col values
			seatplanBean.intMaxRow = _AbstractDataSet.parseInt(strLineData[0], 0);
			seatplanBean.intMaxCol = _AbstractDataSet.parseInt(strLineData[1], 0);
			
			//process data
			int lineNumber = 1;
			int intLastPercentage = 0;
			for (line = in.readLine(); line != null; line = in.readLine()) {
				intDownloaded += line.length()+1;
				strLineData = line.split(",");
				lineNumber++;
				//check
				if (strLineData.length < 6)throw new Exception("Invalid feed on line "+lineNumber+", item count not match: "+strLineData.length+" < "+6);

				//then assign return values
				int intRow = _AbstractDataSet.parseInt(strLineData[0], 0);
				int intCol = _AbstractDataSet.parseInt(strLineData[1], 0);
				String strRowName = strLineData[2];
				String strColName = strLineData[3];
				String strSeattype = strLineData[4];
				String strStatus = strLineData[5];
				
				// The nested maps are created on first use, and a repeated row and column pair
				// overwrites the earlier seat's values in the same map.
				Map<Integer, Map> colMap = seatplanBean.mpSeatplan.get(intRow);
				if (colMap == null)colMap = new HashMap<Integer, Map>();
				Map seatData = colMap.get(intCol);
				if (seatData == null)seatData = new HashMap();
				seatData.put("introw",intRow);
				seatData.put("intcol",intCol);
				seatData.put("strrowname",strRowName);
				seatData.put("strcolname",strColName);
				seatData.put("strseattype",strSeattype);
				seatData.put("strstatus",strStatus);
				colMap.put(intCol, seatData);
				seatplanBean.mpSeatplan.put(intRow, colMap);
				
				//report
				int intCurrentPercentage = (int) (100L*intDownloaded/intLength);
				// With a negative (unknown) length an update is sent for every line; with a known
				// length, one is sent whenever the percentage differs from intLastPercentage.
				if (intLength < 0 || (intLength > 0 && intCurrentPercentage != intLastPercentage)) {
					processHttpCallStatusUpdate(objKey, intDownloaded);
				}
			}
		} finally {
			// Errors from close are ignored so they cannot replace an exception thrown while
			// parsing.
			try {in.close();} catch (Exception ex) {}
		}
		// This is reached only when every line parsed without an exception.
		processHttpCallDownloaded(objKey);

		return seatplanBean;
	}

	@Override
	protected SeatplanBean dataProcess(String strLang, SeatplanKey objKey, String strData) throws Exception {
		throw new UnsupportedOperationException("This method should not be call, use dataProcess with inputstream instead");
	}
}
