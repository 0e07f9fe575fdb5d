/*
 * Reads movie, edition, cinema line, cinema, release-list and setting data from a read-only SQLite
 * database and turns the rows into bean maps or ID arrays. The constructor opens the file and
 * picks a column suffix from the language, which the movie, line and cinema readers append to
 * localized column names. Every reader runs one raw query, wraps the cursor in CursorHelper to
 * turn column names into indexes, walks the rows from first to after-last, then closes the cursor.
 * The three public movie lookups only build SQL and bind arguments, then share the generic
 * getMovieInfo(sql, params) row mapper, which needs the joined image columns in its result.
 */
package com.lorlevo.mtel.movie_express.taker;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.lorlevo.mtel.movie_express.ResourceTaker;
import com.lorlevo.mtel.movie_express.bean.CinemaInfo;
import com.lorlevo.mtel.movie_express.bean.CinemaLineInfo;
import com.lorlevo.mtel.movie_express.bean.EditionInfo;
import com.lorlevo.mtel.movie_express.bean.MovieInfo;
import com.lorlevo.mtel.movie_express.bean.SettingInfo;

import java.io.File;
import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/* Description
 *     Read Movie Information from local Database.
 *     It contains a static inner class, CursorHelper, 
 *     to help fast access for the retrieved cursor.
 *     
 *     To use it, please reference the method below  
 *       - getMovieInfo()  return all Movie
 *       - getMovieInfo(id) return one Movie
 */
public class MovieDBUtil implements Serializable {
	/**
	 * Debug flag copied from ResourceTaker when the instance is created; it gates the Log.d calls
	 * in the constructor and in finalize.
	 */
	public boolean ISDEBUG = ResourceTaker.ISDEBUG;
	
	/**
	 * Maps each column name of one cursor to its index once, so the row loops can look fields up
	 * by name; the map is filled from getColumnNames at construction and not changed afterwards.
	 */
	public static class CursorHelper {
		Cursor cursor = null;
		
		Map<String, Integer> mpFieldMap = new HashMap<String, Integer> ();
		
		public CursorHelper(Cursor cursor) {
			this.cursor = cursor;
			String[] strFields = cursor.getColumnNames();
			for (int i = 0; i < strFields.length; i++) {
				// If a column name repeats, the later index overwrites the earlier one in the map.
				mpFieldMap.put(strFields[i], i);
			}
		}
		
		public int getFieldId(String strField) {
			// The name must be one of the cursor's columns: an unknown name maps to null, and
			// unboxing that null to int throws NullPointerException.
			return mpFieldMap.get(strField);
		}
	}
	
	
	public static final String[] FIELDLIST_SHOW = new String[] {
		"strmovieid"
	};
	
	/**
	 * Opened read-only in the constructor and shared by every query method, which all assume it is
	 * still open.
	 */
	SQLiteDatabase dbConnection = null;
	
	String strLang = null;
	
	/**
	 * Suffix appended to localized column names, either "_eng" or "_cht"; for example "strname"
	 * becomes "strname_eng" for en_US.
	 */
	String strSQLFieldPrefix_Lang = null;
	
	public MovieDBUtil(File flSqlite, String strLang) {
		// Opened read-only, so no method here can write to the file; the version is logged only
		// once the connection exists.
		dbConnection = SQLiteDatabase.openDatabase(flSqlite.getAbsolutePath(), null, SQLiteDatabase.OPEN_READONLY);
		if (ISDEBUG)
			Log.d(getClass().getName(), "DBVersion: " + getVersion());
		
		this.strLang = strLang;
		// Only the exact string "en_US" selects English columns; any other value, such as "en_GB",
		// falls back to "_cht", and a null strLang throws NullPointerException here.
		if (strLang.equals("en_US"))
			strSQLFieldPrefix_Lang = "_eng";
		else
			strSQLFieldPrefix_Lang = "_cht";
	}
	
	
	@Override
	public void finalize() {
		try {
			// The isOpen check keeps an instance already closed through close() from being closed
			// twice; any failure is caught and only logged in debug mode.
			if (dbConnection != null && dbConnection.isOpen() == true)
				dbConnection.close();
		}
		catch (Throwable tw) {
			if (ISDEBUG)
				Log.d(getClass().getName(), "Fail to shutdown database", tw);
		}
	}
	
	public boolean isOpen() {
		return dbConnection.isOpen();
	}
	
	public void close() {
		dbConnection.close();
	}
	
	public int getVersion() {
		int intDBVersion = 0;
		// Sorting by intdbversion descending puts the newest version first; the loop breaks after
		// one read, so it acts as an if, and an empty table leaves 0.
		Cursor resultSet = dbConnection.rawQuery("SELECT * FROM tbl_dbversion ORDER BY intdbversion DESC", new String[] {});
		CursorHelper fieldHelper = new CursorHelper(resultSet);
		resultSet.moveToFirst();
		while (resultSet.isAfterLast() == false) {
			intDBVersion = resultSet.getInt(fieldHelper.getFieldId("intdbversion"));
			break;
		}
		resultSet.close();
		
		return intDBVersion;
	}
	
	public String getVersionDate() {
		String strDBDate = "";
		// Same query as getVersion, so the date belongs to the highest version row; an empty table
		// returns the empty string.
		Cursor resultSet = dbConnection.rawQuery("SELECT * FROM tbl_dbversion ORDER BY intdbversion DESC", new String[] {});
		CursorHelper fieldHelper = new CursorHelper(resultSet);
		resultSet.moveToFirst();
		while (resultSet.isAfterLast() == false) {
			strDBDate = resultSet.getString(fieldHelper.getFieldId("dtdate"));
			break;
		}
		resultSet.close();
		
		return strDBDate;
	}


	/*
	 * Input: movie ID
	 * Return: MovieInfo of that movie in local database
	 */	
	public Map<String, MovieInfo> getMovieInfo(String strShowId) {
		// The left join keeps a show row even when it has no image row, in which case strimage5,
		// strposter and strbanner come back null.
		String sql = "SELECT tbl_show.*, tbl_showimage.strimage5, tbl_showimage.strposter, tbl_showimage.strbanner " +
				"FROM tbl_show left join tbl_showimage on tbl_show.strmovieid = tbl_showimage.strmovieid " +
				"WHERE tbl_show.strmovieid = ?";
		String[] params = new String[] {String.valueOf(strShowId)};
		return getMovieInfo(sql, params);
	}	
	
	/*
	 * Input: null
	 * Return: All MovieInfo in local database, except movies shown in events only
	 */	
	public Map<String, MovieInfo> getMovieInfo() {
		String sql = "SELECT tbl_show.*, tbl_showimage.strimage5, tbl_showimage.strposter, tbl_showimage.strbanner " +
				"FROM tbl_show left join tbl_showimage on tbl_show.strmovieid = tbl_showimage.strmovieid " +
				"WHERE (tbl_show.streventid is null " +
				"OR (tbl_show.streventid is not null AND tbl_show.bnshowineventonly <> 1))";
		String[] params = new String[] {};
		return getMovieInfo(sql, params);
	}	
	
	/*
	 * Input: event ID
	 * Return: The event itself and the MovieInfo belonging to the event in local database
	 */	
	public Map<String, MovieInfo> getEventMovieInfo(String eventID) {
		String sql = "SELECT tbl_show.*, tbl_showimage.strimage5, tbl_showimage.strposter, tbl_showimage.strbanner " +
				"FROM tbl_show left join tbl_showimage on tbl_show.strmovieid = tbl_showimage.strmovieid " +
				"WHERE ((tbl_show.streventid = ? AND tbl_show.bnisevent <> 1) " +
				"OR (tbl_show.strmovieid = ? AND tbl_show.bnisevent = 1))";
		String[] params = new String[] {eventID, eventID};
		return getMovieInfo(sql, params);
	}	
	
	/*
	 * Input: sql string with parameters and params
	 * Return: All MovieInfo matched in local database
	 */	
	public Map<String, MovieInfo> getMovieInfo(String sql, String[] params) {
		// A new formatter is made per call because SimpleDateFormat keeps mutable state between
		// parse and format.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		// Keyed by strmovieid, so if the join returns several rows for one movie, the last row
		// read wins.
		Map<String, MovieInfo> result = new HashMap<String, MovieInfo> ();
		
		Cursor resultSet = dbConnection.rawQuery(sql, params);
		
		CursorHelper fieldHelper = new CursorHelper(resultSet);
		
		resultSet.moveToFirst();
		while (resultSet.isAfterLast() == false) {
			MovieInfo mInfo = new MovieInfo();
			mInfo.id = resultSet.getString(fieldHelper.getFieldId("strmovieid"));
			mInfo.zapparid = resultSet.getString(fieldHelper.getFieldId("strzapparid"));
			// The localized title column depends on the constructor's suffix, while titleEng
			// always reads the English column.
			mInfo.title = resultSet.getString(fieldHelper.getFieldId("strtitle" + strSQLFieldPrefix_Lang));
			mInfo.titleEng = resultSet.getString(fieldHelper.getFieldId("strtitle_eng"));
			mInfo.actor = resultSet.getString(fieldHelper.getFieldId("strcast"));
			mInfo.category = resultSet.getString(fieldHelper.getFieldId("strcategory"));
			mInfo.comment = "" + resultSet.getInt(fieldHelper.getFieldId("intcomment"));
			mInfo.duration = resultSet.getString(fieldHelper.getFieldId("intduration"));
			try {
				// Parsing then formatting normalizes the release date: "2013-5-7" becomes
				// "2013-05-07", and trailing text such as the time in "2013-05-07 10:00:00" is
				// dropped because parse reads only the leading date.
				mInfo.date = sdf.format(sdf.parse(resultSet.getString(fieldHelper.getFieldId("dtrelease"))));
			}
			catch (ParseException e) {
				// Text that does not parse as yyyy-MM-dd is kept exactly as stored.
				mInfo.date = resultSet.getString(fieldHelper.getFieldId("dtrelease"));
			}
			catch (NullPointerException e) {
				// A null dtrelease makes parse throw NullPointerException, so date is set to the
				// raw column value, null.
				mInfo.date = resultSet.getString(fieldHelper.getFieldId("dtrelease"));
			}
			mInfo.director = resultSet.getString(fieldHelper.getFieldId("strdirector"));
			mInfo.genre = resultSet.getString(fieldHelper.getFieldId("strgenre"));
			mInfo.image = resultSet.getString(fieldHelper.getFieldId("strimage"));

			mInfo.image5url = resultSet.getString(fieldHelper.getFieldId("strimage5"));
			mInfo.posterurl = resultSet.getString(fieldHelper.getFieldId("strposter"));
			mInfo.bannerurl = resultSet.getString(fieldHelper.getFieldId("strbanner"));

			mInfo.language = resultSet.getString(fieldHelper.getFieldId("strlanguage"));
			mInfo.rating = "" + resultSet.getInt(fieldHelper.getFieldId("intrate"));
			mInfo.remark = resultSet.getString(fieldHelper.getFieldId("strremark"));
			mInfo.synopsis = resultSet.getString(fieldHelper.getFieldId("strsynopsis"));

			// These four flags are true only for exactly 1, while the bn flags read further down
			// are true for any positive value, so a stored 2 gives false here but true there.
			mInfo.stills = resultSet.getShort(fieldHelper.getFieldId("bnhavestills")) == 1;
			mInfo.trailer = resultSet.getShort(fieldHelper.getFieldId("bnhavetrailer")) == 1;
			mInfo.cm = resultSet.getShort(fieldHelper.getFieldId("bnhavecm")) == 1;
			mInfo.makingof = resultSet.getShort(fieldHelper.getFieldId("bnhavemakingof")) == 1;
			mInfo.trailerYoutube = resultSet.getString(fieldHelper.getFieldId("strtraileryt"));
			mInfo.cmYoutube = resultSet.getString(fieldHelper.getFieldId("strcmyt"));
			mInfo.makingofYoutube = resultSet.getString(fieldHelper.getFieldId("strmakingofyt"));
			
			mInfo.proi = resultSet.getInt(fieldHelper.getFieldId("intproi"));
			
			mInfo.strtrailername = resultSet.getString(fieldHelper.getFieldId("strtrailername"));
			mInfo.strmakingofname = resultSet.getString(fieldHelper.getFieldId("strmakingofname"));
			mInfo.strcmname = resultSet.getString(fieldHelper.getFieldId("strcmname"));
			
			mInfo.bniswebview = resultSet.getInt(fieldHelper.getFieldId("bniswebview")) > 0;
			mInfo.strweburl = resultSet.getString(fieldHelper.getFieldId("strweburl"));
			mInfo.bnisevent = resultSet.getInt(fieldHelper.getFieldId("bnisevent")) > 0;
			mInfo.streventid = resultSet.getString(fieldHelper.getFieldId("streventid"));
			mInfo.bnshowineventonly = resultSet.getInt(fieldHelper.getFieldId("bnshowineventonly")) > 0;
			mInfo.metaioid = resultSet.getString(fieldHelper.getFieldId("strmetaioid"));
			mInfo.bnismetaiogroupid = resultSet.getInt(fieldHelper.getFieldId("bnismetaiogroupid")) > 0;
			
			result.put(mInfo.id, mInfo);
			resultSet.moveToNext();
		}
		resultSet.close();
		
		return result;
	}
	
	
	/*
	 * Optional: you can provide movie ID and edition IDs for filter (null for no filter)
	 * Return: EditionInfo in local database
	 */	
	public Map<String, EditionInfo> getEditionInfo(String strShowId, String[] strShowEditionIds) {
		Map<String, EditionInfo> result = new HashMap<String, EditionInfo> ();
		
		// The always-true "1 = 1" lets each optional filter be appended starting with AND; with no
		// filters the query returns every edition.
		StringBuffer strSql = new StringBuffer("SELECT * FROM tbl_showedition WHERE 1 = 1 ");
		List<String> args = new ArrayList<String>();
		
		if (strShowId != null) {
			strSql.append(" AND strshowid = ? ");
			// Arguments are added in the same order as their placeholders, the show ID first.
			args.add(strShowId);
		}
		
		if (strShowEditionIds != null && strShowEditionIds.length > 0) {
			// The 'NOTFOUND' literal opens the IN list so each ID can be appended as ", ?"; for
			// IDs {"A", "B"} the clause reads "IN ('NOTFOUND', ?, ?)" with "A" and "B" at the end
			// of args. An empty array skips this filter rather than matching nothing.
			strSql.append(" AND streditionid IN ('NOTFOUND'");
			for (String strShowEditionId: strShowEditionIds) {
				strSql.append(", ?");
				// String.valueOf turns a null element into the text "null".
				args.add(String.valueOf(strShowEditionId));
			}
			strSql.append(") ");
		}
		
		Cursor resultSet = dbConnection.rawQuery(strSql.toString(), args.toArray(new String[args.size()]));
		
		CursorHelper fieldHelper = new CursorHelper(resultSet);
		
		resultSet.moveToFirst();
		while (resultSet.isAfterLast() == false) {
			EditionInfo mInfo = new EditionInfo();
			mInfo.id = resultSet.getString(fieldHelper.getFieldId("streditionid"));
			mInfo.showId = resultSet.getString(fieldHelper.getFieldId("strshowid"));
			mInfo.name = resultSet.getString(fieldHelper.getFieldId("strname"));
			// A null name is replaced with the empty string, so name is never null in the returned
			// beans.
			if (mInfo.name == null)
				mInfo.name = "";
			
			result.put(mInfo.id, mInfo);
			resultSet.moveToNext();
		}
		resultSet.close();
		
		return result;
	}
	
	
	/*
	 * Input: null
	 * Return: All CinemaLineInfo in local database
	 */	
	public Map<String, CinemaLineInfo> getCinemaLineInfo() {
		Map<String, CinemaLineInfo> result = new HashMap<String, CinemaLineInfo> ();
		
		// Joining to tbl_venue drops lines that have no venue and yields one row per venue; rows
		// for the same line collapse into one map entry keyed by strvenuelineid.
		Cursor resultSet = dbConnection.rawQuery("SELECT tbl_venueline.* FROM tbl_venueline " +
				"JOIN tbl_venue ON tbl_venueline.strvenuelineid = tbl_venue.strvenuelineid ", new String[] {});
		
		CursorHelper fieldHelper = new CursorHelper(resultSet);
		
		resultSet.moveToFirst();
		while (resultSet.isAfterLast() == false) {
			CinemaLineInfo mInfo = new CinemaLineInfo();
			mInfo.id = resultSet.getString(fieldHelper.getFieldId("strvenuelineid"));
			mInfo.name = resultSet.getString(fieldHelper.getFieldId("strname" + strSQLFieldPrefix_Lang));
			mInfo.proi = resultSet.getInt(fieldHelper.getFieldId("intproi"));
			
			result.put(mInfo.id, mInfo);
			resultSet.moveToNext();
		}
		resultSet.close();
		
		return result;
	}
	
	
	/*
	 * Input: null
	 * Return: All CinemaInfo in local database
	 */	
	public Map<String, CinemaInfo> getCinemaInfo() {
		Map<String, CinemaInfo> result = new HashMap<String, CinemaInfo> ();
		
		Cursor resultSet = dbConnection.rawQuery("SELECT * FROM tbl_venue", new String[] {});
		
		CursorHelper fieldHelper = new CursorHelper(resultSet);
		
		resultSet.moveToFirst();
		while (resultSet.isAfterLast() == false) {
			CinemaInfo mInfo = new CinemaInfo();
			mInfo.id = resultSet.getString(fieldHelper.getFieldId("strvenueid"));
			mInfo.line = resultSet.getString(fieldHelper.getFieldId("strvenuelineid"));
			mInfo.address = resultSet.getString(fieldHelper.getFieldId("straddress"));
			// remark is not read from the table and is always the empty string.
			mInfo.remark = "";
			mInfo.latitude = resultSet.getString(fieldHelper.getFieldId("strlat"));
			mInfo.longitude = resultSet.getString(fieldHelper.getFieldId("strlon"));
			mInfo.name = resultSet.getString(fieldHelper.getFieldId("strname" + strSQLFieldPrefix_Lang));
			mInfo.nameEng = resultSet.getString(fieldHelper.getFieldId("strname_eng"));
			mInfo.region = resultSet.getString(fieldHelper.getFieldId("strregion"));
			mInfo.district = resultSet.getString(fieldHelper.getFieldId("strarea"));
			mInfo.tel = resultSet.getString(fieldHelper.getFieldId("strtel"));
			
			result.put(mInfo.id, mInfo);
			resultSet.moveToNext();
		}
		resultSet.close();
		
		return result;
	}
	
	
	/*
	 * Input: null
	 * Return: Movie ID which are released according to local database
	 */	
	public String[] getReleasedMovieIds() {
		Cursor resultSet = dbConnection.rawQuery("SELECT * FROM tbl_showcurrent", new String[] {});

		// The array is sized from the row count before reading, so each row fills one slot in
		// cursor order; an empty table gives an empty array.
		String[] result = new String[resultSet.getCount()];
		
		CursorHelper fieldHelper = new CursorHelper(resultSet);
		
		int intIndex = 0;
		
		resultSet.moveToFirst();
		while (resultSet.isAfterLast() == false) {
			result[intIndex++] = resultSet.getString(fieldHelper.getFieldId("strmovieid"));
			resultSet.moveToNext();
		}
		resultSet.close();
		
		return result;
	}
	
	/*
	 * Input: null
	 * Return: Movie ID which are coming soon according to local database
	 */	
	public String[] getComingSoonMovieIds() {
		// Highest _id comes first, so the returned array follows descending _id order.
		Cursor resultSet = dbConnection.rawQuery("SELECT * FROM tbl_showcoming order by _id desc", new String[] {});
		
		String[] result = new String[resultSet.getCount()];
		
		CursorHelper fieldHelper = new CursorHelper(resultSet);
		
		int intIndex = 0;
		
		resultSet.moveToFirst();
		while (resultSet.isAfterLast() == false) {
			result[intIndex++] = resultSet.getString(fieldHelper.getFieldId("strmovieid"));
			resultSet.moveToNext();
		}
		resultSet.close();
		return result;
	}
	
	
	/*
	 * Input: null
	 * Return: Setting in local database
	 */
	public SettingInfo getSettingInfo() {
		// Returned with its default field values when tbl_setting has no rows.
		SettingInfo setting = new SettingInfo();
		
		Cursor resultSet = dbConnection.rawQuery("SELECT * FROM tbl_setting", new String[] {});
		CursorHelper fieldHelper = new CursorHelper(resultSet);
		resultSet.moveToFirst();
		if (ResourceTaker.ISDEBUG)
			Log.d(getClass().getName(), "resultSet.isAfterLast(): " + resultSet.isAfterLast());
		// Each row overwrites the same fields, so with several rows the last one read wins.
		while (resultSet.isAfterLast() == false) {
			// The bnposttowall column feeds bnpostwall and is true only for exactly 1, while
			// bnmetaiologin is true for any positive value.
			setting.bnpostwall = resultSet.getShort(fieldHelper.getFieldId("bnposttowall")) == 1;
			setting.intstartposition = resultSet.getInt(fieldHelper.getFieldId("intmovstartpos"));
			setting.bnmetaiologin = resultSet.getInt(fieldHelper.getFieldId("bnmetaiologin")) > 0;
			
			if (ResourceTaker.ISDEBUG)
				Log.d(getClass().getName(), "setting.bnpostwall: " + setting.bnpostwall);
			if (ResourceTaker.ISDEBUG)
				Log.d(getClass().getName(), "setting.intstartposition: " + setting.intstartposition);
			if (ResourceTaker.ISDEBUG)
				Log.d(getClass().getName(), "setting.bnmetaiologin: " + setting.bnmetaiologin);
			
			resultSet.moveToNext();
		}
		resultSet.close();
		
		return setting;
	}
}
