/*
 * Answers show-schedule lookups against a read-only SQLite file opened once by the constructor and
 * shared by every query method. Most queries start from optional filters (venue, show, edition,
 * day, timeslot). Each filter that is present appends an SQL clause and pushes its values onto a
 * positional argument list, in the same order as its `?` placeholders. The method then runs the
 * query, walks the cursor into ids, dates, slot numbers or ShowInfo objects, and closes the
 * cursor. Time bounds are written as GMT+08:00 text and compared with the dtshow column as
 * strings. The "WithTimeShift" and timeslot variants treat a day as running from 03:00 to 03:00
 * the next day, split into slots 1 to 5 by getTimeSlotStartTime and getTimeSlotEndTime.
 */
package com.lorlevo.mtel.movie_express.taker;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.format.DateFormat;
import android.util.Log;

import com.lorlevo.mtel.movie_express.ResourceTaker;
import com.lorlevo.mtel.movie_express.bean.ShowInfo;

import java.io.File;
import java.io.Serializable;
import java.text.DateFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Holds one read-only connection for its whole life. Queries may run any time between construction
 * and close(). After close(), the connection is closed and further rawQuery calls on this instance
 * fail.
 */
public class ScheduleDBUtil implements Serializable {
    /**
     * Copied from ResourceTaker.ISDEBUG when the object is built and gates the Log.d calls that
     * print SQL text and counts. The ParseException logs further down are written whatever its
     * value.
     */
    public boolean ISDEBUG = ResourceTaker.ISDEBUG;
    /**
     * The single connection used by every query method. It is set in the constructor and released
     * by close() or finalize().
     */
    SQLiteDatabase dbConnection = null;

    public static final String FIELDLIST_SHOW[]={"strmovieid"};

    /**
     * openDatabase throws if the file cannot be opened, so a constructed instance always holds a
     * connection. In debug mode the constructor also runs getVersion, which queries tbl_dbversion2
     * at once; that table must exist in debug builds or construction fails.
     */
    public ScheduleDBUtil(File flSqlite){
        dbConnection = SQLiteDatabase.openDatabase(flSqlite.getAbsolutePath(), null, SQLiteDatabase.OPEN_READONLY);
        if(ISDEBUG){
            Log.d(this.getClass().getName(), "DBVersion: "+getVersion());
        }
    }

    /**
     * Closes the connection if the object is collected while it is still open. Any Throwable from
     * the close is swallowed and only logged when ISDEBUG is set.
     */
    public void finalize(){
        try{
            if(dbConnection!=null && dbConnection.isOpen()){
                dbConnection.close();
            }
        }catch(Throwable tw){
            if(ISDEBUG){
                Log.d(this.getClass().getName(), "Fail to shutdown database", tw);
            }
        }
    }

    /**
     * Reports the shared connection's state. Callers can use it to avoid querying after close().
     */
    public boolean isOpen(){
        return dbConnection.isOpen();
    }

    /**
     * Closes the shared connection. Cursors already closed by the query methods are unaffected,
     * but every later query on this instance fails.
     */
    public void close(){
        dbConnection.close();
    }

    /**
     * Rows are sorted by intdbversion descending, so the first row carries the highest version.
     * The loop reads that one row and breaks. On an empty table, moveToFirst leaves the cursor
     * after the last row, the loop body never runs, and 0 is returned.
     */
    public int getVersion(){
        int intDBVersion = 0;
        String strSql = "SELECT * FROM tbl_dbversion2 ORDER BY intdbversion DESC";
        Cursor resultSet = dbConnection.rawQuery(strSql, new String[]{});
        MovieDBUtil.CursorHelper fieldHelper = new MovieDBUtil.CursorHelper(resultSet);
        resultSet.moveToFirst();
        while(!resultSet.isAfterLast()){
            // CursorHelper from MovieDBUtil maps the column name to its index in this cursor, so
            // the query can use SELECT * without a fixed column order.
            intDBVersion = resultSet.getInt(fieldHelper.getFieldId("intdbversion"));
            break;
        }
        resultSet.close();
        return intDBVersion;
    }

    /**
     * Uses the same descending sort as getVersion and returns the dtdate text of the
     * highest-version row. An empty table yields the initial empty string.
     */
    public String getVersionDate(){
        String strDBDate = "";
        String strSql = "SELECT * FROM tbl_dbversion2 ORDER BY intdbversion DESC";
        Cursor resultSet = dbConnection.rawQuery(strSql, new String[]{});
        MovieDBUtil.CursorHelper fieldHelper = new MovieDBUtil.CursorHelper(resultSet);
        resultSet.moveToFirst();
        while(!resultSet.isAfterLast()){
            strDBDate = resultSet.getString(fieldHelper.getFieldId("dtdate"));
            break;
        }
        resultSet.close();
        return strDBDate;
    }

    /**
     * Returns which of the five daily slots (1: 03-12, 2: 12-15, 3: 15-19, 4: 19-22, 5: 22-03 next
     * day) still have at least one show on the given day. A leading 0 is added when any slot is
     * found. A non-null venue id takes precedence: the show id is then ignored, and the show
     * filter applies only when the venue is null. With both null, every venue and show is counted.
     * The filter SQL and its args are built once and reused for every slot.
     */
    public List<Integer> getAvailableTimeslots(String strVenueId, String strShowId, Date date, String[] strShowEditionIds){
        // The "yyyy-MM-dd HH:mm" text in GMT+08:00 is what the dtshow strings are compared
        // against. Fixed-width, zero-padded fields make string order match time order.
        SimpleDateFormat dateSQLSdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        dateSQLSdf.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
        ArrayList<Integer> result = new ArrayList<Integer>();
        String strSql = null;
        ArrayList<String> sqlArgs = new ArrayList<String>();

        Calendar dtNow = Calendar.getInstance();
        dtNow.setTime(new Date());
        Calendar timeSlotCheckTime = Calendar.getInstance();
        // Both calendars start at the requested date. Only their hour is replaced for each slot,
        // so minutes or seconds carried in date remain in every bound. A date at midnight gives
        // whole-hour bounds. The hours are set in the device's default time zone, while the bounds
        // are written out in GMT+08:00.
        timeSlotCheckTime.setTime(date);
        Calendar timeSlotCheckEndTime = Calendar.getInstance();
        timeSlotCheckEndTime.setTime(date);
        if (strVenueId != null) {
            // The literal 'NOTFOUND' sits in the IN list beside the single placeholder, so exactly
            // one argument is bound for this clause.
            strSql = " AND strvenueid IN ('NOTFOUND', ?)";
            sqlArgs.add(strVenueId);
        } else if (strShowId != null) {
            strSql = " AND strmovieid = ?";
            sqlArgs.add(strShowId);
        }else{
            strSql = "";
        }

        // Hour 0 to 23 of the current moment in the default zone. It decides which slots are
        // already over for today and can be skipped.
        int tCurrentHour = dtNow.get(Calendar.HOUR_OF_DAY);

        // A date later than now makes every slot eligible by pretending the clock is at 03:00. A
        // date earlier than now, such as today's midnight, keeps the real hour. Example: at 16:20
        // for today's midnight, tCurrentHour is 16, so slots 1 and 2 are skipped and slots 3, 4
        // and 5 are checked.
        if (dtNow.getTimeInMillis() < date.getTime()) {
            tCurrentHour = 3;        // future date: check from the first timeslot of the day
        }
        //----------------------------------------------------
        // Timeslot 1
        //----------------------------------------------------
        if (tCurrentHour >= 3 && tCurrentHour < 12) {
            timeSlotCheckTime.set(Calendar.HOUR_OF_DAY, 3);
            timeSlotCheckEndTime.set(Calendar.HOUR_OF_DAY, 12);
            // The current time is passed as an extra lower bound, so shows already started earlier
            // in a slot do not make it count as available.
            checkAvailableInTimeslot(dateSQLSdf.format(dtNow.getTime()),dateSQLSdf.format(timeSlotCheckTime.getTime()), dateSQLSdf.format(timeSlotCheckEndTime.getTime()),strSql, sqlArgs, strShowEditionIds, result, 1);
        }
        //----------------------------------------------------
        // Timeslot 2
        //----------------------------------------------------
        if (tCurrentHour < 15) {
            timeSlotCheckTime.set(Calendar.HOUR_OF_DAY, 12);
            timeSlotCheckEndTime.set(Calendar.HOUR_OF_DAY, 15);
            checkAvailableInTimeslot(dateSQLSdf.format(dtNow.getTime()),dateSQLSdf.format(timeSlotCheckTime.getTime()), dateSQLSdf.format(timeSlotCheckEndTime.getTime()),strSql, sqlArgs, strShowEditionIds, result, 2);
        }
        //----------------------------------------------------
        // Timeslot 3
        //----------------------------------------------------
        if (tCurrentHour < 19) {
            timeSlotCheckTime.set(Calendar.HOUR_OF_DAY, 15);
            timeSlotCheckEndTime.set(Calendar.HOUR_OF_DAY, 19);
            checkAvailableInTimeslot(dateSQLSdf.format(dtNow.getTime()),dateSQLSdf.format(timeSlotCheckTime.getTime()), dateSQLSdf.format(timeSlotCheckEndTime.getTime()),strSql, sqlArgs, strShowEditionIds, result, 3);
        }
        //----------------------------------------------------
        // Timeslot 4
        //----------------------------------------------------
        if (tCurrentHour < 22) {
            timeSlotCheckTime.set(Calendar.HOUR_OF_DAY, 19);
            timeSlotCheckEndTime.set(Calendar.HOUR_OF_DAY, 22);
            checkAvailableInTimeslot(dateSQLSdf.format(dtNow.getTime()),dateSQLSdf.format(timeSlotCheckTime.getTime()), dateSQLSdf.format(timeSlotCheckEndTime.getTime()), strSql, sqlArgs, strShowEditionIds, result, 4);
        }
        //----------------------------------------------------
        // Timeslot 5
        //----------------------------------------------------
        if (tCurrentHour <= 23 || tCurrentHour < 3) {
            timeSlotCheckTime.set(Calendar.HOUR_OF_DAY, 22);
            timeSlotCheckEndTime.set(Calendar.HOUR_OF_DAY, 3);
            // The end hour 3 is set first and then one day is added, giving 22:00 on the requested
            // day to 03:00 the next day.
            timeSlotCheckEndTime.add(Calendar.DATE, 1);
            checkAvailableInTimeslot(dateSQLSdf.format(dtNow.getTime()),dateSQLSdf.format(timeSlotCheckTime.getTime()), dateSQLSdf.format(timeSlotCheckEndTime.getTime()),strSql, sqlArgs, strShowEditionIds, result, 5);
        }

        // The 0 is put in front only when at least one slot has shows. Example: slots 3 and 5
        // found gives [0, 3, 5]; nothing found returns an empty list. Slot 0 is the value the
        // helpers below treat as the whole 03:00-to-03:00 day.
        if (result.size() > 0) {
            result.add(0, Integer.valueOf(0));
        }
        return result;
    }

    /**
     * Same slot scan as the single-venue overload, but venue ids and show id combine with AND
     * instead of one replacing the other. A null or empty venue array applies no venue filter.
     */
    public List<Integer> getAvailableTimeslots(String[] strVenueIds, String strShowId, Date date, String[] strShowEditionIds){
        SimpleDateFormat dateSQLSdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        dateSQLSdf.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
        ArrayList<Integer> result = new ArrayList<Integer>();
        String venueIdAndShowId = "";
        ArrayList<String> sqlArgs = new ArrayList<String>();

        Calendar dtNow = Calendar.getInstance();
        dtNow.setTime(new Date());
        Calendar timeSlotCheckTime = Calendar.getInstance();
        timeSlotCheckTime.setTime(date);
        Calendar timeSlotCheckEndTime = Calendar.getInstance();
        timeSlotCheckEndTime.setTime(date);
        if (strVenueIds != null && strVenueIds.length > 0) {
            // 'NOTFOUND' opens the IN list so each venue can be appended as ", ?" without
            // special-casing the first. Example: two venues give " AND strvenueid IN ('NOTFOUND',
            // ?, ?) " with two args.
            venueIdAndShowId = " AND strvenueid IN ('NOTFOUND'";
            for(String strVenueId: strVenueIds) {
                venueIdAndShowId += ", ?";
                sqlArgs.add(strVenueId);
            }
            venueIdAndShowId += ") ";
        }

        if (strShowId!=null) {
            // Appended after the venue clause and its args, which keeps placeholder and argument
            // order aligned.
            venueIdAndShowId += " AND strmovieid = ?";
            sqlArgs.add(strShowId);
        }

        // Same current-hour and future-date handling as the single-venue overload.
        int tCurrentHour = dtNow.get(Calendar.HOUR_OF_DAY);

        if (dtNow.getTimeInMillis() < date.getTime()) {
            tCurrentHour = 3;        // future date: check from the first timeslot of the day
        }
        //----------------------------------------------------
        // Timeslot 1
        //----------------------------------------------------
        if (tCurrentHour >= 3 && tCurrentHour < 12) {
            timeSlotCheckTime.set(Calendar.HOUR_OF_DAY, 3);
            timeSlotCheckEndTime.set(Calendar.HOUR_OF_DAY, 12);
            // The shared sqlArgs list is passed to each slot check. The callee copies it before
            // adding edition ids, so later slots still see only the venue and show args.
            checkAvailableInTimeslot(dateSQLSdf.format(dtNow.getTime()),dateSQLSdf.format(timeSlotCheckTime.getTime()), dateSQLSdf.format(timeSlotCheckEndTime.getTime()),venueIdAndShowId, sqlArgs, strShowEditionIds, result, 1);
        }
        //----------------------------------------------------
        // Timeslot 2
        //----------------------------------------------------
        if (tCurrentHour < 15) {
            // Slots 2 to 4 run whenever the hour is below their end hour, so hours 0 to 2 also
            // reach them.
            timeSlotCheckTime.set(Calendar.HOUR_OF_DAY, 12);
            timeSlotCheckEndTime.set(Calendar.HOUR_OF_DAY, 15);
            checkAvailableInTimeslot(dateSQLSdf.format(dtNow.getTime()),dateSQLSdf.format(timeSlotCheckTime.getTime()), dateSQLSdf.format(timeSlotCheckEndTime.getTime()),venueIdAndShowId, sqlArgs, strShowEditionIds, result, 2);
        }
        //----------------------------------------------------
        // Timeslot 3
        //----------------------------------------------------
        if (tCurrentHour < 19) {
            timeSlotCheckTime.set(Calendar.HOUR_OF_DAY, 15);
            timeSlotCheckEndTime.set(Calendar.HOUR_OF_DAY, 19);
            checkAvailableInTimeslot(dateSQLSdf.format(dtNow.getTime()),dateSQLSdf.format(timeSlotCheckTime.getTime()), dateSQLSdf.format(timeSlotCheckEndTime.getTime()),venueIdAndShowId, sqlArgs, strShowEditionIds, result, 3);
        }
        //----------------------------------------------------
        // Timeslot 4
        //----------------------------------------------------
        if (tCurrentHour < 22) {
            timeSlotCheckTime.set(Calendar.HOUR_OF_DAY, 19);
            timeSlotCheckEndTime.set(Calendar.HOUR_OF_DAY, 22);
            checkAvailableInTimeslot(dateSQLSdf.format(dtNow.getTime()),dateSQLSdf.format(timeSlotCheckTime.getTime()), dateSQLSdf.format(timeSlotCheckEndTime.getTime()),venueIdAndShowId, sqlArgs, strShowEditionIds, result, 4);
        }
        //----------------------------------------------------
        // Timeslot 5
        //----------------------------------------------------
        if (tCurrentHour <= 23 || tCurrentHour < 3) {
            // Slot 5 is bounded from 22:00 on the requested day to 03:00 the next day, and is
            // reached for every hour.
            timeSlotCheckTime.set(Calendar.HOUR_OF_DAY, 22);
            timeSlotCheckEndTime.set(Calendar.HOUR_OF_DAY, 3);
            timeSlotCheckEndTime.add(Calendar.DATE, 1);
            checkAvailableInTimeslot(dateSQLSdf.format(dtNow.getTime()),dateSQLSdf.format(timeSlotCheckTime.getTime()), dateSQLSdf.format(timeSlotCheckEndTime.getTime()),venueIdAndShowId, sqlArgs, strShowEditionIds, result, 5);
        }

        // Prepends the 0 "all slots" entry only when some slot matched; an empty result stays
        // empty.
        if (result.size() > 0) {
            result.add(0, Integer.valueOf(0));
        }
        return result;
    }

    /**
     * Convenience form for a filter clause with no placeholders. It forwards an empty argument
     * list to the full overload.
     */
    private void checkAvailableInTimeslot(String current, String start, String end,String strVenueAndShow, String[] strShowEditionIds,List<Integer> list,int timeslot){
        checkAvailableInTimeslot(current, start, end, strVenueAndShow, new ArrayList<String>(), strShowEditionIds, list, timeslot);
    }

    /**
     * Counts the shows in one slot and appends the slot number to list when the count is non-zero.
     * The caller's args are copied first, so edition ids added here do not leak into the list
     * reused for the next slot. The venue and show args come before the edition args, matching the
     * order in which the clauses are written into the SQL.
     */
    private void checkAvailableInTimeslot(String current, String start, String end,String strVenueAndShow, List<String> strVenueAndShowArgs, String[] strShowEditionIds,List<Integer> list,int timeslot){
        ArrayList<String> sqlArgs = new ArrayList<String>(strVenueAndShowArgs);
        // All three bounds are "yyyy-MM-dd HH:mm" strings compared with dtshow text. A stored
        // value with seconds sorts after its minute prefix. Example: a show at "12:30:00" passes
        // dtshow >= "…12:30", and a show at "15:00:00" fails dtshow < "…15:00". Each window
        // therefore includes its start minute and excludes its end minute.
        String strSql = "select count() from tbl_showschedule where dtshow >= '" + current+"' and dtshow >= '"+start + "' and dtshow < '" + end + "'"+strVenueAndShow;
        if(strShowEditionIds != null && strShowEditionIds.length > 0) {
            // Builds "IN (? ,? ,? ) " with one placeholder per edition id. No sentinel literal is
            // used here, unlike the other IN lists in this class.
            strSql += " and streditionid IN (";
            for (int i = 0; i<strShowEditionIds.length; i++) {
                if (i == 0) {
                    strSql += "? ";
                } else {
                    strSql += ",? ";
                }
                sqlArgs.add(strShowEditionIds[i]);
            }
            strSql += ") ";
        }
        if(ISDEBUG){
            Log.d(this.getClass().getName(), "checkAvailableInTimeslot: SQL query: "+strSql);
        }
        // count() with no GROUP BY returns exactly one row, even when nothing matches. moveToFirst
        // therefore lands on a row, and column 0 holds the count.
        Cursor resultSet = dbConnection.rawQuery(strSql, sqlArgs.toArray(new String[sqlArgs.size()]));
        resultSet.moveToFirst();
        if(resultSet!=null && resultSet.getInt(0)!=0){
            if(ISDEBUG){
                Log.d(this.getClass().getName(), "checkAvailableInTimeslot: resultSet: "+resultSet.getInt(0));
            }
            list.add(Integer.valueOf(timeslot));
        }
        resultSet.close();
    }

    /**
     * Returns the distinct calendar days from now on that have shows. The filters are an optional
     * edition, venue list and show. Rows arrive ordered by dtshow, so the days come out ascending.
     */
    public ArrayList<Date> getScheduleDate(String[] strVenueIds ,String strShowId, String strShowEditionId){
        SimpleDateFormat dateSQLSdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        dateSQLSdf.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        sdf.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
        ArrayList<Date> result = new ArrayList<Date>();
        ArrayList<String> sqlArgs = new ArrayList<String>();
        StringBuffer strSql = new StringBuffer("SELECT DISTINCT dtshow FROM tbl_showschedule WHERE 1 = 1 ");
        // Lower bound is the current minute in GMT+08:00, so earlier shows today are excluded. A
        // day still appears while it has at least one later show.
        strSql.append(" AND dtshow >= '" + dateSQLSdf.format(new Date()) + "'");
        if (strShowEditionId != null) {
            strSql.append(" AND streditionid = ?");
            sqlArgs.add(strShowEditionId);
        }
        if (strVenueIds != null && strVenueIds.length > 0) {
            strSql.append(" AND strvenueid IN ('NOTFOUND'");
            for(String strVenueId: strVenueIds) {
                strSql.append(", ?");
                sqlArgs.add(strVenueId);
            }
            strSql.append(") ");
        }
        if (strShowId!=null) {
            strSql.append(" AND strmovieid = ?");
            sqlArgs.add(strShowId);
        }
        strSql.append(" ORDER BY dtshow");

        if(ISDEBUG){
            Log.d(this.getClass().getName(), "getScheduleDate: SQL query: "+strSql);
        }
        Cursor resultSet = dbConnection.rawQuery(strSql.toString(), sqlArgs.toArray(new String[sqlArgs.size()]));
        MovieDBUtil.CursorHelper fieldHelper = new MovieDBUtil.CursorHelper(resultSet);
        resultSet.moveToFirst();
        while(!resultSet.isAfterLast()){
            try {
                // sdf has the date-only pattern. DateFormat.parse(String) parses from the start of
                // the text and ignores what follows, so the time part of dtshow is dropped and the
                // day's GMT+08:00 midnight is returned.
                Date dt = sdf.parse(resultSet.getString(fieldHelper.getFieldId("dtshow")));
                // The deprecated setters work in the device's default zone. They move the value to
                // local midnight of that day, which is also what the duplicate check compares.
                dt.setHours(0);
                dt.setMinutes(0);
                dt.setSeconds(0);
                // Several shows on one day parse to equal Dates, since Date equality is by
                // millisecond value. Only the first is kept, and the ascending order is preserved.
                if(!result.contains(dt)) {
                    result.add(dt);
                }
            }catch (ParseException e){
                Log.d(this.getClass().getName(), "Fail to converting date field in SQLite");
            }
            resultSet.moveToNext();
        }
        resultSet.close();
        return result;
    }

    /**
     * Like getScheduleDate, but a show before 03:00 counts toward the previous day. Each returned
     * Date is 03:00 of its business day, not midnight.
     */
    public ArrayList<Date> getScheduleDateWithTimeShift(String[] strVenueIds ,String strShowId, String strShowEditionId){
        SimpleDateFormat dateSQLSdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        dateSQLSdf.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
        ArrayList<Date> result = new ArrayList<Date>();
        ArrayList<String> sqlArgs = new ArrayList<String>();
        StringBuffer strSql = new StringBuffer("SELECT DISTINCT dtshow FROM tbl_showschedule WHERE 1 = 1 ");
        strSql.append(" AND dtshow >= '" + dateSQLSdf.format(new Date()) + "'");
        if (strShowEditionId != null) {
            strSql.append(" AND streditionid = ?");
            sqlArgs.add(strShowEditionId);
        }
        if (strVenueIds != null && strVenueIds.length > 0) {
            strSql.append(" AND strvenueid IN ('NOTFOUND'");
            for(String strVenueId: strVenueIds) {
                strSql.append(", ?");
                sqlArgs.add(strVenueId);
            }
            strSql.append(") ");
        }
        if (strShowId!=null) {
            strSql.append(" AND strmovieid = ?");
            sqlArgs.add(strShowId);
        }
        strSql.append(" ORDER BY dtshow");

        if(ISDEBUG){
            Log.d(this.getClass().getName(), "getScheduleDate: SQL query: "+strSql);
        }
        Cursor resultSet = dbConnection.rawQuery(strSql.toString(), sqlArgs.toArray(new String[sqlArgs.size()]));
        MovieDBUtil.CursorHelper fieldHelper = new MovieDBUtil.CursorHelper(resultSet);
        resultSet.moveToFirst();
        while(!resultSet.isAfterLast()){
            try {
                // The "yyyy-MM-dd HH:mm" pattern keeps the time of day. Trailing seconds in dtshow
                // are ignored by parse(String).
                Date dt = dateSQLSdf.parse(resultSet.getString(fieldHelper.getFieldId("dtshow")));
                Calendar cl3HourShift = Calendar.getInstance();
                cl3HourShift.setTime(dt);
                // Moving back three hours and then setting the hour to 3 maps every show to 03:00
                // of the day it belongs to. Example: 01:30 becomes 22:30 of the previous day, then
                // 03:00 of the previous day. 14:00 becomes 11:00, then 03:00 of the same day.
                cl3HourShift.add(Calendar.HOUR_OF_DAY, -3);
                cl3HourShift.set(Calendar.HOUR_OF_DAY, 3);
                cl3HourShift.set(Calendar.MINUTE, 0);
                cl3HourShift.set(Calendar.SECOND, 0);
                cl3HourShift.set(Calendar.MILLISECOND, 0);
                dt = cl3HourShift.getTime();
                if(!result.contains(dt)) {
                    result.add(dt);
                }
            }catch (ParseException e){
                Log.d(this.getClass().getName(), "Fail to converting date field in SQLite");
            }
            resultSet.moveToNext();
        }
        resultSet.close();
        return result;
    }

    /**
     * Returns the distinct venue ids showing anything that matches the optional venue list,
     * edition list and show, on one GMT+08:00 calendar day, or from today onward when dtDate is
     * null.
     */
    public ArrayList<String> getScheduleCinema(String[] strVenueIds , String strShowId, String[] strShowEditionIds, Date dtDate) {
        SimpleDateFormat dateSQLSdf = new SimpleDateFormat("yyyy-MM-dd");
        dateSQLSdf.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
        ArrayList<String> result = new ArrayList<String>();
        ArrayList<String> sqlArgs = new ArrayList<String>();
        StringBuffer strSql = new StringBuffer("SELECT DISTINCT strvenueid FROM tbl_showschedule WHERE 1 = 1 ");
        if (strVenueIds != null && strVenueIds.length > 0) {
            strSql.append(" AND strvenueid IN ('NOTFOUND'");
            for(String strVenueId: strVenueIds) {
                strSql.append(", ?");
                sqlArgs.add(strVenueId);
            }
            strSql.append(") ");
        }
        if (strShowEditionIds != null && strShowEditionIds.length > 0) {
            strSql.append(" AND streditionid IN ('NOTFOUND'");
            for(String strShowEditionId : strShowEditionIds) {
                strSql.append(", ?");
                sqlArgs.add(strShowEditionId);
            }
            strSql.append(") ");
        }
        if (strShowId != null) {
            strSql.append(" AND strmovieid = ?");
            sqlArgs.add(strShowId);
        }
        if (dtDate != null) {
            // The next day's date text is the exclusive upper bound. Example: a lower bound
            // "yyyy-MM-dd" of the day matches every "yyyy-MM-dd HH:mm:ss" value on it, because the
            // longer string sorts after its prefix, while any show on the following day fails the
            // "<" test. With a fixed +08:00 offset, adding 24 hours always lands on the next
            // calendar day.
            Date dtNext = new Date(dtDate.getTime() + 24l * 3600 * 1000);
            strSql.append(" AND dtshow >= '" + dateSQLSdf.format(dtDate) + "' AND dtshow < '" + dateSQLSdf.format(dtNext) + "'");
        }else{
            // Only a date prefix is used here, with no current-time bound, so venues whose only
            // shows today have already started are still returned.
            strSql.append(" AND dtshow >= '"+dateSQLSdf.format(new Date())+"'");
        }
        strSql.append(" ORDER BY dtshow");
        if(ISDEBUG){
            Log.d(this.getClass().getName(), "getScheduleCinema: SQL query: "+strSql);
        }
        Cursor resultSet = dbConnection.rawQuery(strSql.toString(), sqlArgs.toArray(new String[sqlArgs.size()]));
        MovieDBUtil.CursorHelper fieldHelper = new MovieDBUtil.CursorHelper(resultSet);
        resultSet.moveToFirst();
        while(!resultSet.isAfterLast()){
            result.add(resultSet.getString(fieldHelper.getFieldId("strvenueid")));
            resultSet.moveToNext();
        }
        resultSet.close();
        return result;
    }

    /**
     * Venue lookup for one timeslot. With both dtDate and timeslot set, the window comes from the
     * slot helpers and is also bounded by the current minute. If either is null, every show from
     * now on counts. Slot 0 covers 03:00 to 03:00 next day.
     */
    public ArrayList<String> getScheduleCinemaWithTimeShift(String[] strVenueIds , String strShowId, String[] strShowEditionIds, Date dtDate, Integer timeslot) {
        SimpleDateFormat dateSQLSdf = new SimpleDateFormat("yyyy-MM-dd");
        dateSQLSdf.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
        SimpleDateFormat dateTimeSQLSdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        dateTimeSQLSdf.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
        ArrayList<String> result = new ArrayList<String>();
        ArrayList<String> sqlArgs = new ArrayList<String>();
        StringBuffer strSql = new StringBuffer("SELECT DISTINCT strvenueid FROM tbl_showschedule WHERE 1 = 1 ");
        if (strVenueIds != null && strVenueIds.length > 0) {
            strSql.append(" AND strvenueid IN ('NOTFOUND'");
            for(String strVenueId: strVenueIds) {
                strSql.append(", ?");
                sqlArgs.add(strVenueId);
            }
            strSql.append(") ");
        }
        if (strShowEditionIds != null && strShowEditionIds.length > 0) {
            strSql.append(" AND streditionid IN ('NOTFOUND'");
            for(String strShowEditionId : strShowEditionIds) {
                strSql.append(", ?");
                sqlArgs.add(strShowEditionId);
            }
            strSql.append(") ");
        }
        if (strShowId != null) {
            strSql.append(" AND strmovieid = ?");
            sqlArgs.add(strShowId);
        }
        if (dtDate != null && timeslot != null) {
            Calendar clStartDate = Calendar.getInstance();
            Calendar clEndDate = Calendar.getInstance();
            clStartDate = getTimeSlotStartTime(dtDate, timeslot);
            clEndDate = getTimeSlotEndTime(dtDate, timeslot);
            // Three lower or upper tests are combined: not earlier than now, not earlier than the
            // slot start, and earlier than the slot end. For a slot already over today, this
            // yields no rows.
            strSql.append(" AND dtshow >= '" + dateTimeSQLSdf.format(new Date()) +"' AND dtshow >= '" + dateTimeSQLSdf.format(clStartDate.getTime()) + "' AND dtshow < '" + dateTimeSQLSdf.format(clEndDate.getTime()) + "'");
        }else{
            strSql.append(" AND dtshow >= '"+dateTimeSQLSdf.format(new Date())+"'");
        }
        strSql.append(" ORDER BY dtshow");
        if(ISDEBUG){
            Log.d(this.getClass().getName(), "getScheduleCinema: SQL query: "+strSql);
        }
        Cursor resultSet = dbConnection.rawQuery(strSql.toString(), sqlArgs.toArray(new String[sqlArgs.size()]));
        MovieDBUtil.CursorHelper fieldHelper = new MovieDBUtil.CursorHelper(resultSet);
        resultSet.moveToFirst();
        while(!resultSet.isAfterLast()){
            result.add(resultSet.getString(fieldHelper.getFieldId("strvenueid")));
            resultSet.moveToNext();
        }
        resultSet.close();
        return result;
    }

    /**
     * Returns the distinct edition ids for an optional show and venue list on one GMT+08:00
     * calendar day, or from today onward. The venue IN list opens with the literal 'NOTMATCHED' so
     * each id can be appended as ", ?".
     */
    public ArrayList<String> getScheduleEdition(String strShowId, String[] strCinemaIds, Date dtDate){
        SimpleDateFormat dateSQLSdf = new SimpleDateFormat("yyyy-MM-dd");
        dateSQLSdf.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
        ArrayList<String> result = new ArrayList<String>();
        ArrayList<String> sqlArgs = new ArrayList<String>();

        StringBuffer strSql = new StringBuffer("SELECT DISTINCT streditionid FROM tbl_showschedule WHERE 1 = 1 ");
        if (strCinemaIds != null && strCinemaIds.length > 0) {
            strSql.append(" AND strvenueid IN ('NOTMATCHED'");
            for(String strCinemaId: strCinemaIds) {
                strSql.append(", ?");
                sqlArgs.add(strCinemaId);
            }
            strSql.append(") ");
        }
        if (strShowId != null) {
            strSql.append(" AND strmovieid = ?");
            sqlArgs.add(strShowId);
        }
        if (dtDate != null) {
            Date dtNext = new Date(dtDate.getTime() + 24l * 3600 * 1000);
            // Whole calendar day with no current-time bound, so editions whose shows today have
            // already started are still listed.
            strSql.append(" AND dtshow >= '" + dateSQLSdf.format(dtDate) + "' AND dtshow < '" + dateSQLSdf.format(dtNext) + "'");
        }else{
            strSql.append(" AND dtshow >= '"+dateSQLSdf.format(new Date())+"'");
        }
        strSql.append(" ORDER BY dtshow");

        if(ISDEBUG){
            Log.d(this.getClass().getName(), "getScheduleCinema: SQL query: "+strSql);
        }
        Cursor resultSet = dbConnection.rawQuery(strSql.toString(), sqlArgs.toArray(new String[sqlArgs.size()]));
        MovieDBUtil.CursorHelper fieldHelper = new MovieDBUtil.CursorHelper(resultSet);
        resultSet.moveToFirst();
        while(!resultSet.isAfterLast()){
            result.add(resultSet.getString(fieldHelper.getFieldId("streditionid")));
            resultSet.moveToNext();
        }
        resultSet.close();
        return result;
    }

    /**
     * Edition lookup over a 03:00-based business day, limited to shows from now on. Without
     * dtDate, it falls back to a date-only lower bound of today, which has no minute precision.
     */
    public ArrayList<String> getScheduleEditionWithTimeShift(String strShowId, String[] strCinemaIds, Date dtDate){
        SimpleDateFormat dateSQLSdf = new SimpleDateFormat("yyyy-MM-dd");
        dateSQLSdf.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
        SimpleDateFormat dateTimeSQLSdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        dateTimeSQLSdf.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
        ArrayList<String> result = new ArrayList<String>();
        ArrayList<String> sqlArgs = new ArrayList<String>();

        StringBuffer strSql = new StringBuffer("SELECT DISTINCT streditionid FROM tbl_showschedule WHERE 1 = 1 ");
        if (strCinemaIds != null && strCinemaIds.length > 0) {
            strSql.append(" AND strvenueid IN ('NOTMATCHED'");
            for(String strCinemaId: strCinemaIds) {
                strSql.append(", ?");
                sqlArgs.add(strCinemaId);
            }
            strSql.append(") ");
        }
        if (strShowId != null) {
            strSql.append(" AND strmovieid = ?");
            sqlArgs.add(strShowId);
        }
        if (dtDate != null) {
            Calendar clStartDate = Calendar.getInstance();
            Calendar clEndDate = Calendar.getInstance();
            Calendar clDate = Calendar.getInstance();
            clDate.setTime(dtDate);
            // The hour is read in the device's default zone. Before 03:00, the window runs from
            // dtDate itself up to 03:00 on the same calendar day. Example: dtDate at 01:15 gives
            // 01:15 to 03:00.
            if(clDate.get(Calendar.HOUR_OF_DAY) < 3) {
                // clStartDate becomes the same Calendar object as clDate. This branch never
                // modifies it afterwards, so the alias does not alter the start.
                clStartDate = clDate;
                clEndDate.setTime(dtDate);
                clEndDate.set(Calendar.HOUR_OF_DAY, 3);
                clEndDate.set(Calendar.MINUTE, 0);
                clEndDate.set(Calendar.SECOND, 0);
                clEndDate.set(Calendar.MILLISECOND, 0);
            }
            else {
                // From 03:00 onward, the window is 03:00 on dtDate's day plus 24 hours. Example:
                // dtDate at 10:00 gives 03:00 to 03:00 the next day.
                clStartDate.setTime(dtDate);
                clStartDate.set(Calendar.HOUR_OF_DAY, 3);
                clStartDate.set(Calendar.MINUTE, 0);
                clStartDate.set(Calendar.SECOND, 0);
                clStartDate.set(Calendar.MILLISECOND, 0);
                clEndDate.setTime(clStartDate.getTime());
                clEndDate.add(Calendar.HOUR, 24);
            }
            strSql.append(" AND dtshow >= '" + dateTimeSQLSdf.format(new Date()) +"' AND dtshow >= '" + dateTimeSQLSdf.format(clStartDate.getTime()) + "' AND dtshow < '" + dateTimeSQLSdf.format(clEndDate.getTime()) + "'");
        }else{
            strSql.append(" AND dtshow >= '"+dateSQLSdf.format(new Date())+"'");
        }
        strSql.append(" ORDER BY dtshow");

        if(ISDEBUG){
            Log.d(this.getClass().getName(), "getScheduleCinema: SQL query: "+strSql);
        }
        Cursor resultSet = dbConnection.rawQuery(strSql.toString(), sqlArgs.toArray(new String[sqlArgs.size()]));
        MovieDBUtil.CursorHelper fieldHelper = new MovieDBUtil.CursorHelper(resultSet);
        resultSet.moveToFirst();
        while(!resultSet.isAfterLast()){
            result.add(resultSet.getString(fieldHelper.getFieldId("streditionid")));
            resultSet.moveToNext();
        }
        resultSet.close();
        return result;
    }

    /**
     * Lists show ids for one optional venue on one GMT+08:00 day, or from today onward. Shows are
     * grouped so each id appears once. They are ordered by number of schedule rows, most first,
     * and ties are broken by the earliest show time. Example: two shows with five rows each are
     * ordered by whichever starts first.
     */
    public ArrayList<String> getScheduleShow(String strVenueId, Date dtDate){
        SimpleDateFormat dateSQLSdf = new SimpleDateFormat("yyyy-MM-dd");
        dateSQLSdf.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
        ArrayList<String> result = new ArrayList<String>();
        StringBuffer strSql = new StringBuffer("SELECT strmovieid, count(strscheduleid) AS intcount, min(dtshow) AS dtdate FROM tbl_showschedule WHERE 1 = 1 ");
        ArrayList<String> sqlArgs = new ArrayList<String>();
        if (strVenueId!=null) {
            strSql.append( " AND strvenueid = ?");
            sqlArgs.add(strVenueId);
        }
        if (dtDate!=null) {
            Date dtNext = new Date(dtDate.getTime()+24l*3600*1000);
            strSql.append(" AND dtshow >= '" +dateSQLSdf.format(dtDate)+"' AND dtshow < '"+dateSQLSdf.format(dtNext)+"'");
        }else{
            strSql.append(" AND dtshow >= '"+dateSQLSdf.format(new Date())+"'");
        }
        // GROUP BY makes each strmovieid one row. intcount and dtdate are only the per-group
        // aggregates used for sorting and the debug log.
        strSql.append(" GROUP BY strmovieid ORDER BY count(strscheduleid) DESC, min(dtshow)");


        if(ISDEBUG){
            Log.d(this.getClass().getName(), "getScheduleShow: SQL query: "+strSql);
        }
        Cursor resultSet = dbConnection.rawQuery(strSql.toString(), sqlArgs.toArray(new String[sqlArgs.size()]));
        MovieDBUtil.CursorHelper fieldHelper = new MovieDBUtil.CursorHelper(resultSet);
        resultSet.moveToFirst();
        while(!resultSet.isAfterLast()){
            String strShowId = resultSet.getString(fieldHelper.getFieldId("strmovieid"));
            // The count is read only for the debug log line; the returned list holds ids alone.
            int intCount = resultSet.getInt(fieldHelper.getFieldId("intcount"));
                result.add(strShowId);
            if(ISDEBUG){
                Log.d(this.getClass().getName(), "getScheduleShow: RECORD: "+strShowId+" \t"+intCount);
            }
            resultSet.moveToNext();
        }
        resultSet.close();
        return result;
    }

    /**
     * Show lookup over slot 0, which is 03:00 on dtDate's calendar day to 03:00 the next day, also
     * bounded by the current minute. The window always starts on dtDate's own calendar day, even
     * when dtDate's hour is below 3. Without a date, every show from now on counts.
     */
    public ArrayList<String> getScheduleShowWithShift(String[] strVenueIds, String strShowId, String[] strShowEditionIds, Date dtDate){
        SimpleDateFormat dateTimeSQLSdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        dateTimeSQLSdf.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
        ArrayList<String> result = new ArrayList<String>();
        ArrayList<String> sqlArgs = new ArrayList<String>();
        StringBuffer strSql = new StringBuffer("SELECT strmovieid, count(strscheduleid) AS intcount, min(dtshow) AS dtdate FROM tbl_showschedule WHERE 1 = 1 ");
        if (strVenueIds != null && strVenueIds.length > 0) {
            strSql.append(" AND strvenueid IN ('NOTFOUND'");
            for (String strVenueId : strVenueIds) {
                strSql.append(", ?");
                sqlArgs.add(strVenueId);
            }
            strSql.append(") ");
        }
        if (strShowId!=null) {
            strSql.append( " AND strmovieid = ?");
            sqlArgs.add(strShowId);
        }
        if (strShowEditionIds != null && strShowEditionIds.length > 0) {
            strSql.append(" AND streditionid IN ('NOTFOUND'");
            for(String strShowEditionId : strShowEditionIds) {
                strSql.append(", ?");
                sqlArgs.add(strShowEditionId);
            }
            strSql.append(") ");
        }
        if (dtDate!=null) {
            Calendar clStartDate = Calendar.getInstance();
            Calendar clEndDate = Calendar.getInstance();
            // Slot 0 asks the helpers for the whole 03:00-to-03:00 window.
            clStartDate = getTimeSlotStartTime(dtDate, 0);
            clEndDate = getTimeSlotEndTime(dtDate, 0);
            strSql.append(" AND dtshow >= '" +dateTimeSQLSdf.format(new Date())+"' AND dtshow >= '" +dateTimeSQLSdf.format(clStartDate.getTime())+"' AND dtshow < '"+dateTimeSQLSdf.format(clEndDate.getTime())+"'");
        }else{
            strSql.append(" AND dtshow >= '"+dateTimeSQLSdf.format(new Date())+"'");
        }
        strSql.append(" GROUP BY strmovieid ORDER BY count(strscheduleid) DESC, min(dtshow)");


        if(ISDEBUG){
            Log.d(this.getClass().getName(), "getScheduleShow: SQL query: "+strSql);
        }
        Cursor resultSet = dbConnection.rawQuery(strSql.toString(), sqlArgs.toArray(new String[sqlArgs.size()]));
        MovieDBUtil.CursorHelper fieldHelper = new MovieDBUtil.CursorHelper(resultSet);
        resultSet.moveToFirst();
        while(!resultSet.isAfterLast()){
            String showId = resultSet.getString(fieldHelper.getFieldId("strmovieid"));
            int intCount = resultSet.getInt(fieldHelper.getFieldId("intcount"));
            result.add(showId);
            if(ISDEBUG){
                Log.d(this.getClass().getName(), "getScheduleShow: RECORD: "+showId+" \t"+intCount);
            }
            resultSet.moveToNext();
        }
        resultSet.close();
        return result;
    }

    /**
     * Same as the four-argument overload, but the window is the given slot. When dtDate or
     * timeslot is null, only the current-time bound applies.
     */
    public ArrayList<String> getScheduleShowWithShift(String[] strVenueIds, String strShowId, String[] strShowEditionIds, Date dtDate, Integer timeslot){
        SimpleDateFormat dateTimeSQLSdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        dateTimeSQLSdf.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));

        ArrayList<String> result = new ArrayList<String>();
        ArrayList<String> sqlArgs = new ArrayList<String>();
        StringBuffer strSql = new StringBuffer("SELECT strmovieid, count(strscheduleid) AS intcount, min(dtshow) AS dtdate FROM tbl_showschedule WHERE 1 = 1 ");
        if (strVenueIds != null && strVenueIds.length > 0) {
            strSql.append(" AND strvenueid IN ('NOTFOUND'");
            for (String strVenueId : strVenueIds) {
                strSql.append(", ?");
                sqlArgs.add(strVenueId);
            }
            strSql.append(") ");
        }
        if (strShowId!=null) {
            strSql.append( " AND strmovieid = ?");
            sqlArgs.add(strShowId);
        }
        if (strShowEditionIds != null && strShowEditionIds.length > 0) {
            strSql.append(" AND streditionid IN ('NOTFOUND'");
            for(String strShowEditionId : strShowEditionIds) {
                strSql.append(", ?");
                sqlArgs.add(strShowEditionId);
            }
            strSql.append(") ");
        }
        if (dtDate != null && timeslot != null) {
            Calendar clStartDate = Calendar.getInstance();
            Calendar clEndDate = Calendar.getInstance();
            // Slots 1 to 5 and 0 map to fixed hours in the helpers. Any other number leaves
            // dtDate's own hour in both bounds, so start equals end and no row passes the "<"
            // test.
            clStartDate = getTimeSlotStartTime(dtDate, timeslot);
            clEndDate = getTimeSlotEndTime(dtDate, timeslot);
            strSql.append(" AND dtshow >= '" + dateTimeSQLSdf.format(new Date()) +"' AND dtshow >= '" + dateTimeSQLSdf.format(clStartDate.getTime()) + "' AND dtshow < '" + dateTimeSQLSdf.format(clEndDate.getTime()) + "'");
        }else{
            strSql.append(" AND dtshow >= '"+dateTimeSQLSdf.format(new Date())+"'");
        }
        strSql.append(" GROUP BY strmovieid ORDER BY count(strscheduleid) DESC, min(dtshow)");

        if(ISDEBUG){
            Log.d(this.getClass().getName(), "getScheduleShow: SQL query: "+strSql);
        }
        Cursor resultSet = dbConnection.rawQuery(strSql.toString(), sqlArgs.toArray(new String[sqlArgs.size()]));
        MovieDBUtil.CursorHelper fieldHelper = new MovieDBUtil.CursorHelper(resultSet);
        resultSet.moveToFirst();
        while(!resultSet.isAfterLast()){
            String showId = resultSet.getString(fieldHelper.getFieldId("strmovieid"));
            int intCount = resultSet.getInt(fieldHelper.getFieldId("intcount"));
            result.add(showId);
            if(ISDEBUG){
                Log.d(this.getClass().getName(), "getScheduleShow: RECORD: "+showId+" \t"+intCount);
            }
            resultSet.moveToNext();
        }
        resultSet.close();
        return result;
    }

    /**
     * Loads one schedule row by id into a ShowInfo. With no matching row, the result is null. If
     * several rows share the id, the last one read wins.
     */
    public ShowInfo getSchedule(String strScheduleId){
        SimpleDateFormat dateSQLSdf = new SimpleDateFormat("yyyy-MM-dd");
        SimpleDateFormat dateSdf = new SimpleDateFormat("dd-MMM");
        SimpleDateFormat timeSdf = new SimpleDateFormat("HH:mm");
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // Weekday names come from an English symbol set whose getShortWeekdays is overridden. The
        // array is indexed by Calendar.DAY_OF_WEEK, from Sunday = 1 to Saturday = 7, which reads
        // Sun to Sat at those positions.
        SimpleDateFormat weekdaySDF = new SimpleDateFormat("E", new DateFormatSymbols(Locale.ENGLISH) {
            @Override
            public String[] getShortWeekdays() {
                return new String[]{"Sat","Sun","Mon","Tue","Wed","Thu","Fri","Sat","Sun"};
            }
        });
        // Every formatter uses GMT+08:00, so the parsed show time and the HH:mm text agree with
        // the stored dtshow string whatever the device zone.
        dateSQLSdf.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
        dateSdf.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
        timeSdf.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
        sdf.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
        weekdaySDF.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));

        StringBuffer strSql = new StringBuffer("SELECT * FROM tbl_showschedule WHERE 1 = 1 ");
        strSql.append(" AND strscheduleid = ?");

        if(ISDEBUG){
            Log.d(this.getClass().getName(), "getSchedule: SQL query: "+strSql);
        }
        Cursor resultSet = dbConnection.rawQuery(strSql.toString(), new String[]{strScheduleId});
        MovieDBUtil.CursorHelper fieldHelper = new MovieDBUtil.CursorHelper(resultSet);
        resultSet.moveToFirst();
        ShowInfo mInfo=null;
        while(!resultSet.isAfterLast()){
                try{
                    // The ShowInfo is created before parsing. If dtshow fails to parse, mInfo
                    // stays as this empty object and is returned instead of null.
                    mInfo = new ShowInfo();
                    // The full "yyyy-MM-dd HH:mm:ss" pattern requires seconds in the stored text.
                    // A value without them throws ParseException, which the catch below logs.
                    Date dtShowTime = sdf.parse(resultSet.getString(fieldHelper.getFieldId("dtshow")));
                    mInfo.id = resultSet.getString(fieldHelper.getFieldId("strscheduleid"));
                    mInfo.cinema_id = resultSet.getString(fieldHelper.getFieldId("strvenueid"));
                    // This Android DateFormat call does not go through the GMT+08:00 formatters
                    // set up above, so the zone set on dateSdf does not apply to it.
                    mInfo.date=DateFormat.format("dd-MMM", dtShowTime).toString();
                    mInfo.showTime=dtShowTime;
                    mInfo.day = weekdaySDF.format(dtShowTime);
                    mInfo.edition = resultSet.getString(fieldHelper.getFieldId("streditionid"));
                    mInfo.hall = resultSet.getString(fieldHelper.getFieldId("strhall"));
                    // line and ticketing are fixed values, not columns of the table; every
                    // ShowInfo built here carries them.
                    mInfo.line = "UNKNOWN";
                    mInfo.movie_id = resultSet.getString(fieldHelper.getFieldId("strmovieid"));
                    mInfo.price = resultSet.getFloat(fieldHelper.getFieldId("ftdefprice"));
                    mInfo.ticketing = "true";
                    mInfo.time=timeSdf.format(dtShowTime);
                    mInfo.totalSeat=resultSet.getInt(fieldHelper.getFieldId("intseats"));
                    mInfo.freeSeat=resultSet.getInt(fieldHelper.getFieldId("intfree"));
                    mInfo.usedSeat=resultSet.getInt(fieldHelper.getFieldId("intused"));
                    mInfo.showPosition=resultSet.getLong(fieldHelper.getFieldId("intpositionx"));
                    // The seat-plan flag is stored as an integer; any value above 0 counts as
                    // true.
                    mInfo.bnwebseatplan = resultSet.getInt(fieldHelper.getFieldId("bnwebseatplan")) > 0;
                }catch (ParseException e){
                    Log.d(this.getClass().getName(), "Fail to converting date field in SQLite");
                }
            resultSet.moveToNext();
        }
        resultSet.close();
        return mInfo;
    }

    /**
     * Returns full ShowInfo rows, filtered by optional editions, venues, show and one GMT+08:00
     * calendar day, ordered by show time. There is no current-time bound, so past shows on that
     * day are included. With no date, no date filter applies at all.
     */
    public ArrayList<ShowInfo> getScheduleList(String[] strVenueIds, String strShowId, String[] strShowEditionIds, Date dtDate){
        SimpleDateFormat dateSQLSdf = new SimpleDateFormat("yyyy-MM-dd");
        SimpleDateFormat dateSdf = new SimpleDateFormat("dd-MMM");
        SimpleDateFormat timeSdf = new SimpleDateFormat("HH:mm");
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        SimpleDateFormat weekdaySDF = new SimpleDateFormat("E", new DateFormatSymbols(Locale.ENGLISH) {
            @Override
            public String[] getShortWeekdays() {
                return new String[]{"Sat","Sun","Mon","Tue","Wed","Thu","Fri","Sat","Sun"};
            }
        });
        dateSQLSdf.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
        dateSdf.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
        timeSdf.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
        sdf.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
        weekdaySDF.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));

        ArrayList<ShowInfo> result = new ArrayList<ShowInfo>();
        ArrayList<String> sqlArgs = new ArrayList<String>();

        StringBuffer strSql = new StringBuffer("SELECT * FROM tbl_showschedule WHERE 1 = 1 ");
        // Edition, venue and show clauses are appended in that order, and their args are pushed in
        // the same order, so the placeholders bind correctly.
        if (strShowEditionIds != null && strShowEditionIds.length > 0) {
            strSql.append(" AND streditionid IN ('NOTFOUND'");
            for(String strShowEditionId : strShowEditionIds) {
                strSql.append(", ?");
                sqlArgs.add(strShowEditionId);
            }
            strSql.append(") ");
        }
        if (strVenueIds != null && strVenueIds.length > 0) {
            strSql.append(" AND strvenueid IN ('NOTFOUND'");
            for(String strVenueId: strVenueIds) {
                strSql.append(", ?");
                sqlArgs.add(strVenueId);
            }
            strSql.append(") ");
        }
        if (strShowId!=null) {
            strSql.append( " AND strmovieid = ?");
            sqlArgs.add(strShowId);
        }

        if (dtDate != null) {
            Date dtNext = new Date(dtDate.getTime() + 24l * 3600 * 1000);
            // Date-only bounds: the calendar day of dtDate, up to but not including the next day's
            // date text.
            strSql.append(" AND dtshow >= '" + dateSQLSdf.format(dtDate) + "' AND dtshow < '" + dateSQLSdf.format(dtNext) + "'");
        }
        strSql.append(" ORDER BY dtshow");

        if(ISDEBUG){
            Log.d(this.getClass().getName(), "getScheduleList: SQL query: "+strSql);
        }
        Cursor resultSet = dbConnection.rawQuery(strSql.toString(), sqlArgs.toArray(new String[sqlArgs.size()]));
        MovieDBUtil.CursorHelper fieldHelper = new MovieDBUtil.CursorHelper(resultSet);
        resultSet.moveToFirst();
        while(!resultSet.isAfterLast()){
            try{
                ShowInfo mInfo = new ShowInfo();
                Date dtShowTime = sdf.parse(resultSet.getString(fieldHelper.getFieldId("dtshow")));
                mInfo.id = resultSet.getString(fieldHelper.getFieldId("strscheduleid"));
                mInfo.cinema_id = resultSet.getString(fieldHelper.getFieldId("strvenueid"));
                mInfo.date=DateFormat.format("dd-MMM", dtShowTime).toString();
                mInfo.showTime=dtShowTime;
                mInfo.day = weekdaySDF.format(dtShowTime);
                mInfo.edition = resultSet.getString(fieldHelper.getFieldId("streditionid"));
                mInfo.hall = resultSet.getString(fieldHelper.getFieldId("strhall"));
                mInfo.line = "UNKNOWN";
                mInfo.movie_id = resultSet.getString(fieldHelper.getFieldId("strmovieid"));
                mInfo.price = resultSet.getFloat(fieldHelper.getFieldId("ftdefprice"));
                mInfo.ticketing = "true";
                mInfo.time=timeSdf.format(dtShowTime);
                mInfo.totalSeat=resultSet.getInt(fieldHelper.getFieldId("intseats"));
                mInfo.freeSeat=resultSet.getInt(fieldHelper.getFieldId("intfree"));
                mInfo.usedSeat=resultSet.getInt(fieldHelper.getFieldId("intused"));
                mInfo.showPosition=resultSet.getLong(fieldHelper.getFieldId("intpositionx"));
                mInfo.bnwebseatplan = resultSet.getInt(fieldHelper.getFieldId("bnwebseatplan")) > 0;
                // Only rows that parsed are added. A parse failure skips the row, and the list
                // keeps the dtshow order of the others.
                result.add(mInfo);
            }catch (ParseException e){
                Log.d(this.getClass().getName(), "Fail to converting date field in SQLite");
            }
            resultSet.moveToNext();
        }
        resultSet.close();
        return result;
    }

    /**
     * Full ShowInfo rows for the 03:00-to-03:00 business day that contains dtDate, with no
     * current-time bound. Without a date, the query has no date filter.
     */
    public ArrayList<ShowInfo> getScheduleListWithTimeShift(String[] strVenueIds, String strShowId, String[] strShowEditionIds, Date dtDate){
        SimpleDateFormat dateSQLSdf = new SimpleDateFormat("yyyy-MM-dd");
        SimpleDateFormat dateSdf = new SimpleDateFormat("dd-MMM");
        SimpleDateFormat timeSdf = new SimpleDateFormat("HH:mm");
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        SimpleDateFormat weekdaySDF = new SimpleDateFormat("E", new DateFormatSymbols(Locale.ENGLISH) {
            @Override
            public String[] getShortWeekdays() {
                return new String[]{"Sat","Sun","Mon","Tue","Wed","Thu","Fri","Sat","Sun"};
            }
        });
        dateSQLSdf.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
        dateSdf.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
        timeSdf.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
        sdf.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
        weekdaySDF.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));

        ArrayList<ShowInfo> result = new ArrayList<ShowInfo>();
        ArrayList<String> sqlArgs = new ArrayList<String>();
        StringBuffer strSql = new StringBuffer("SELECT * FROM tbl_showschedule WHERE 1 = 1 ");
        if (strShowEditionIds != null && strShowEditionIds.length > 0) {
            strSql.append(" AND streditionid IN ('NOTFOUND'");
            for(String strShowEditionId : strShowEditionIds) {
                strSql.append(", ?");
                sqlArgs.add(strShowEditionId);
            }
            strSql.append(") ");
        }
        if (strVenueIds != null && strVenueIds.length > 0) {
            strSql.append(" AND strvenueid IN ('NOTFOUND'");
            for(String strVenueId: strVenueIds) {
                strSql.append(", ?");
                sqlArgs.add(strVenueId);
            }
            strSql.append(") ");
        }
        if (strShowId!=null) {
            strSql.append( " AND strmovieid = ?");
            sqlArgs.add(strShowId);
        }

        if (dtDate != null) {
            Calendar clStartDate = Calendar.getInstance();
            Calendar clEndDate = Calendar.getInstance();
            // Start and end are built as 03:00 on dtDate's calendar day and 03:00 one day later.
            // The test below decides whether that window contains dtDate.
            clStartDate.setTime(dtDate);
            clStartDate.set(Calendar.HOUR_OF_DAY, 3);
            clStartDate.set(Calendar.MINUTE, 0);
            clStartDate.set(Calendar.SECOND, 0);
            clStartDate.set(Calendar.MILLISECOND, 0);
            clEndDate.setTime(dtDate);
            clEndDate.set(Calendar.HOUR_OF_DAY, 3);
            clEndDate.set(Calendar.MINUTE, 0);
            clEndDate.set(Calendar.SECOND, 0);
            clEndDate.set(Calendar.MILLISECOND, 0);
            clEndDate.add(Calendar.DATE, 1);
            // Both ends are inclusive in this test. Example: dtDate at 10:00 lies between 03:00
            // and 03:00 next day, so the window is kept.
            if((
                    (dtDate.after(clStartDate.getTime()) || dtDate.equals(clStartDate.getTime())) &&(
                            dtDate.before(clEndDate.getTime()) || dtDate.equals(clEndDate.getTime()))
                    )) {
                // date already lies within the 03:00-to-03:00 window
            }
            else {
                // A time before 03:00 belongs to the previous business day, so both bounds move
                // back one day. Example: 01:30 gives 03:00 of the previous day to 03:00 of
                // dtDate's day.
                if(dtDate.before(clStartDate.getTime())) {
                    clStartDate.add(Calendar.DATE, -1);
                    clEndDate.add(Calendar.DATE, -1);
                }
                else {
                    clStartDate.add(Calendar.DATE, 1);
                    clEndDate.add(Calendar.DATE, 1);
                }
            }
            // The bounds use the seconds pattern, matching the stored text exactly. The window
            // includes 03:00:00 at the start and excludes it at the end.
            strSql.append(" AND dtshow >= '" + sdf.format(clStartDate.getTime()) + "' AND dtshow < '" + sdf.format(clEndDate.getTime()) + "'");
        }
        strSql.append(" ORDER BY dtshow");

        if(ISDEBUG){
            Log.d(this.getClass().getName(), "getScheduleListWithTimeShift: SQL query: "+strSql);
        }
        Cursor resultSet = dbConnection.rawQuery(strSql.toString(), sqlArgs.toArray(new String[sqlArgs.size()]));
        MovieDBUtil.CursorHelper fieldHelper = new MovieDBUtil.CursorHelper(resultSet);
        resultSet.moveToFirst();
        while(!resultSet.isAfterLast()){
            try{
                ShowInfo mInfo = new ShowInfo();
                Date dtShowTime = sdf.parse(resultSet.getString(fieldHelper.getFieldId("dtshow")));
                mInfo.id = resultSet.getString(fieldHelper.getFieldId("strscheduleid"));
                mInfo.cinema_id = resultSet.getString(fieldHelper.getFieldId("strvenueid"));
                mInfo.date=DateFormat.format("dd-MMM", dtShowTime).toString();
                mInfo.showTime=dtShowTime;
                mInfo.day = weekdaySDF.format(dtShowTime);
                mInfo.edition = resultSet.getString(fieldHelper.getFieldId("streditionid"));
                mInfo.hall = resultSet.getString(fieldHelper.getFieldId("strhall"));
                mInfo.line = "UNKNOWN";
                mInfo.movie_id = resultSet.getString(fieldHelper.getFieldId("strmovieid"));
                mInfo.price = resultSet.getFloat(fieldHelper.getFieldId("ftdefprice"));
                mInfo.ticketing = "true";
                mInfo.time=timeSdf.format(dtShowTime);
                mInfo.totalSeat=resultSet.getInt(fieldHelper.getFieldId("intseats"));
                mInfo.freeSeat=resultSet.getInt(fieldHelper.getFieldId("intfree"));
                mInfo.usedSeat=resultSet.getInt(fieldHelper.getFieldId("intused"));
                mInfo.showPosition=resultSet.getLong(fieldHelper.getFieldId("intpositionx"));
                mInfo.bnwebseatplan = resultSet.getInt(fieldHelper.getFieldId("bnwebseatplan")) > 0;
                result.add(mInfo);
            }catch (ParseException e){
                Log.d(this.getClass().getName(), "Fail to converting date field in SQLite");
            }
            resultSet.moveToNext();
        }
        resultSet.close();
        return result;
    }

    /**
     * Full ShowInfo rows for one timeslot of dtDate's day, from the current minute on. If dtDate
     * or timeslot is null, every show from now on is returned. The row mapping is the same as in
     * getScheduleList.
     */
    public ArrayList<ShowInfo> getScheduleListWithTimeShiftTimeSlot(String[] strVenueIds, String strShowId, String[] strShowEditionIds, Date dtDate, Integer timeslot){
        SimpleDateFormat dateSQLSdf = new SimpleDateFormat("yyyy-MM-dd");
        SimpleDateFormat dateSdf = new SimpleDateFormat("dd-MMM");
        SimpleDateFormat timeSdf = new SimpleDateFormat("HH:mm");
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        SimpleDateFormat weekdaySDF = new SimpleDateFormat("E", new DateFormatSymbols(Locale.ENGLISH) {
            @Override
            public String[] getShortWeekdays() {
                return new String[]{"Sat","Sun","Mon","Tue","Wed","Thu","Fri","Sat","Sun"};
            }
        });
        SimpleDateFormat dateTimeSQLSdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        dateTimeSQLSdf.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
        dateSQLSdf.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
        dateSdf.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
        timeSdf.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
        sdf.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
        weekdaySDF.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));

        ArrayList<ShowInfo> result = new ArrayList<ShowInfo>();
        ArrayList<String> sqlArgs = new ArrayList<String>();
        StringBuffer strSql = new StringBuffer("SELECT * FROM tbl_showschedule WHERE 1 = 1 ");
        if (strShowEditionIds != null && strShowEditionIds.length > 0) {
            strSql.append(" AND streditionid IN ('NOTFOUND'");
            for(String strShowEditionId : strShowEditionIds) {
                strSql.append(", ?");
                sqlArgs.add(strShowEditionId);
            }
            strSql.append(") ");
        }
        if (strVenueIds != null && strVenueIds.length > 0) {
            strSql.append(" AND strvenueid IN ('NOTFOUND'");
            for(String strVenueId: strVenueIds) {
                strSql.append(", ?");
                sqlArgs.add(strVenueId);
            }
            strSql.append(") ");
        }
        if (strShowId!=null) {
            strSql.append( " AND strmovieid = ?");
            sqlArgs.add(strShowId);
        }

        if (dtDate != null && timeslot != null) {
            Calendar clStartDate = Calendar.getInstance();
            Calendar clEndDate = Calendar.getInstance();
            clStartDate = getTimeSlotStartTime(dtDate, timeslot);
            clEndDate = getTimeSlotEndTime(dtDate, timeslot);
            // Bounded by now as well as by the slot, so shows already started in the slot are
            // dropped.
            strSql.append(" AND dtshow >= '" + dateTimeSQLSdf.format(new Date()) +"' AND dtshow >= '" + dateTimeSQLSdf.format(clStartDate.getTime()) + "' AND dtshow < '" + dateTimeSQLSdf.format(clEndDate.getTime()) + "'");
        }else{
            strSql.append(" AND dtshow >= '"+dateTimeSQLSdf.format(new Date())+"'");
        }

        strSql.append(" ORDER BY dtshow");

        if(ISDEBUG){
            Log.d(this.getClass().getName(), "getScheduleList: SQL query: "+strSql);
        }
        Cursor resultSet = dbConnection.rawQuery(strSql.toString(), sqlArgs.toArray(new String[sqlArgs.size()]));

        MovieDBUtil.CursorHelper fieldHelper = new MovieDBUtil.CursorHelper(resultSet);
        resultSet.moveToFirst();
        while(!resultSet.isAfterLast()){
            try{
                ShowInfo mInfo = new ShowInfo();
                Date dtShowTime = sdf.parse(resultSet.getString(fieldHelper.getFieldId("dtshow")));
                mInfo.id = resultSet.getString(fieldHelper.getFieldId("strscheduleid"));
                mInfo.cinema_id = resultSet.getString(fieldHelper.getFieldId("strvenueid"));
                mInfo.date=DateFormat.format("dd-MMM", dtShowTime).toString();
                mInfo.showTime=dtShowTime;
                mInfo.day = weekdaySDF.format(dtShowTime);
                mInfo.edition = resultSet.getString(fieldHelper.getFieldId("streditionid"));
                mInfo.hall = resultSet.getString(fieldHelper.getFieldId("strhall"));
                mInfo.line = "UNKNOWN";
                mInfo.movie_id = resultSet.getString(fieldHelper.getFieldId("strmovieid"));
                mInfo.price = resultSet.getFloat(fieldHelper.getFieldId("ftdefprice"));
                mInfo.ticketing = "true";
                mInfo.time=timeSdf.format(dtShowTime);
                mInfo.totalSeat=resultSet.getInt(fieldHelper.getFieldId("intseats"));
                mInfo.freeSeat=resultSet.getInt(fieldHelper.getFieldId("intfree"));
                mInfo.usedSeat=resultSet.getInt(fieldHelper.getFieldId("intused"));
                mInfo.showPosition=resultSet.getLong(fieldHelper.getFieldId("intpositionx"));
                mInfo.bnwebseatplan = resultSet.getInt(fieldHelper.getFieldId("bnwebseatplan")) > 0;
                result.add(mInfo);
            }catch (ParseException e){
                Log.d(this.getClass().getName(), "Fail to converting date field in SQLite");
            }
            resultSet.moveToNext();
        }
        resultSet.close();
        return result;
    }

    /**
     * Maps a slot number to its start on dtDate's calendar day, with minutes, seconds and
     * milliseconds zeroed in the default zone. Slots 0 and 1 both start at 03:00, then 2 at 12, 3
     * at 15, 4 at 19 and 5 at 22. Any other number keeps dtDate's own hour.
     */
    private Calendar getTimeSlotStartTime(Date dtDate, int timeslot) {
        Calendar clStartDate = Calendar.getInstance();
        clStartDate.setTime(dtDate);
        clStartDate.set(Calendar.MINUTE, 0);
        clStartDate.set(Calendar.SECOND, 0);
        clStartDate.set(Calendar.MILLISECOND, 0);
        switch(timeslot) {
            case 0:         //ALL
                clStartDate.set(Calendar.HOUR_OF_DAY, 3);
                break;
            case 1:
                clStartDate.set(Calendar.HOUR_OF_DAY, 3);
                break;
            case 2:
                clStartDate.set(Calendar.HOUR_OF_DAY, 12);
                break;
            case 3:
                clStartDate.set(Calendar.HOUR_OF_DAY, 15);
                break;
            case 4:
                clStartDate.set(Calendar.HOUR_OF_DAY, 19);
                break;
            case 5:
                clStartDate.set(Calendar.HOUR_OF_DAY, 22);
                break;
        }
        return clStartDate;
    }
    /**
     * Maps a slot number to its exclusive end. Slot 1 ends at 12, 2 at 15, 3 at 19 and 4 at 22.
     * Slots 0 and 5 move to the next day and then set hour 3. Example: slot 5 on one day runs from
     * 22:00 to 03:00 the following day. Any other number keeps dtDate's hour, with minutes zeroed.
     */
    private Calendar getTimeSlotEndTime(Date dtDate, int timeslot) {
        Calendar clEndDate = Calendar.getInstance();
        clEndDate.setTime(dtDate);
        clEndDate.set(Calendar.MINUTE, 0);
        clEndDate.set(Calendar.SECOND, 0);
        clEndDate.set(Calendar.MILLISECOND, 0);
        switch (timeslot) {
            case 0:         //ALL
                clEndDate.add(Calendar.DATE, 1);
                clEndDate.set(Calendar.HOUR_OF_DAY, 3);
                break;
            case 1:
                clEndDate.set(Calendar.HOUR_OF_DAY, 12);
                break;
            case 2:
                clEndDate.set(Calendar.HOUR_OF_DAY, 15);
                break;
            case 3:
                clEndDate.set(Calendar.HOUR_OF_DAY, 19);
                break;
            case 4:
                clEndDate.set(Calendar.HOUR_OF_DAY, 22);
                break;
            case 5:
                clEndDate.add(Calendar.DATE, 1);
                clEndDate.set(Calendar.HOUR_OF_DAY, 3);
                break;
        }
        return clEndDate;
    }
}
