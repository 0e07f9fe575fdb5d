/*
 * Holds a seat plan as nested maps, together with its grid size and the time the object was
 * created.
 */
package com.lorlevo.mtel.movie_express.bean;

import com.evnevo.AndroidApp._AbstractDataSet;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class SeatplanBean 
	extends _AbstractDataSet {
	public int intMaxRow=0;
	public int intMaxCol=0;
	
	public Date dtLastUpdateDate=new Date();
	
	// 用于作为 MAP 中 MAP 的 FIELD NAME
	public static final String MAP_FIELD_ROWPOS="introw";
	public static final String MAP_FIELD_COLPOS="intcol";
	public static final String MAP_FIELD_SEATTYPE="strseattype";
	public static final String MAP_FIELD_STATUS="strstatus";
	public static final String MAP_FIELD_ROWNAME="strrowname";
	public static final String MAP_FIELD_COLNAME="strcolname";
	
	/**
	 * Two Integer keys lead to a raw per-seat Map keyed by the MAP_FIELD_* constants. intMaxRow
	 * and intMaxCol start at 0 and are not derived from this map here.
	 */
	public Map<Integer, Map<Integer, Map>> mpSeatplan=
		new HashMap<Integer, Map<Integer, Map>>();
}
