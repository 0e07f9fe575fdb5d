/*
 * Shows the showtimes of one movie as a filterable schedule: date buttons, pull-down grids for
 * cinema line, edition and district, a timeline of time slots, and one row of time boxes per
 * cinema. onAttach reads the movie, venue and schedule ids from the host intent, and onStart calls
 * loadData, which starts four asynchronous fetches. Each fetch callback marks its slot in isCalled
 * and calls checkCompleted; once all four slots are set, checkCompleted builds the filter buttons
 * and calls getTimeTableDate. getTimeTableDate recomputes time slots, cinemas and shows from the
 * shared filter fields, and checkTimeListCompleted redraws the timeline and rows. Filter taps
 * update those fields before reloading, and timeline taps go through loadTimeSlotSchedule.
 */
package com.lorlevo.mtel.movie_express;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.util.Log;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.lorlevo.mtel.movie_express.bean.CinemaInfo;
import com.lorlevo.mtel.movie_express.bean.CinemaLineInfo;
import com.lorlevo.mtel.movie_express.bean.EditionInfo;
import com.lorlevo.mtel.movie_express.bean.MovieInfo;
import com.lorlevo.mtel.movie_express.bean.ShowInfo;
import com.lorlevo.mtel.movie_express.taker.MovieDBUtil;
import com.lorlevo.mtel.movie_express.taker.ScheduleDBUtil;
import com.lorlevo.mtel.movie_express.taker.WifiAuthRequestedException;
import com.lorlevo.mtel.movie_express.util.GetGPSUtil;
import com.lorlevo.mtel.movie_express.widget.FlingGestureListener;
import com.evnevo.AndroidApp.AD.ADBean;
import com.evnevo.AndroidApp.BasicCallBack;
import com.evnevo.AndroidApp._AbstractResourceTaker;

import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

import org.apache.http.conn.HttpHostConnectException;

public class MovieDetailScheduleFragment2 extends _AbstractFragment {
	public static final String PAGENAME="MovieDetailScheduleFragment";


	/**
	 * Lookup tables filled from the movie DB in loadData: cinemas keyed by cinema id, cinema lines
	 * keyed by line id (reached through CinemaInfo.line), and editions keyed by edition id.
	 */
	protected Map<String, CinemaInfo> cinemaInfoList;
	protected Map<String, CinemaLineInfo> cinemaLineInfoList;
	protected Map<String, EditionInfo> editionInfoList;
	
	/**
	 * Edition ids scheduled for this show, limited to the launch venue when one was given; it
	 * drives the edition grid and the sole-edition check in checkTimeListCompleted.
	 */
	protected ArrayList<String> editionList;
	
	protected MovieDBUtil movieDb;
	protected ScheduleDBUtil scheduleDb;
	
	
	/**
	 * One slot per fetch started in loadData: 0 ad source, 1 ads, 2 movie DB, 3 schedule DB.
	 * checkCompleted waits until every isCalled slot is true, and getTimeTableDate reuses slot 3
	 * for its own schedule reload, which checkTimeListCompleted checks.
	 */
	private boolean[] isCalling={false,false,false,false};
	private boolean[] isCalled={false,false,false,false};
	
	
	
	/**
	 * Containers that are emptied and refilled at runtime: date buttons, the district row, the
	 * inflated timeline layouts, the cinema rows and the two pull-down grids.
	 */
	LinearLayout dateList;
	LinearLayout districtList;
	LinearLayout timelinePointList;
	LinearLayout timelineBGList;
	ScrollView svScheduleList;
    LinearLayout llScheduleList;
    LinearLayout llScheduleCinemas;
    LinearLayout llScheduleEditions;
    
    
	TextView btnScheduleCinemas;
	TextView btnScheduleEditions;
    TextView btnScheduleDistricts;
	
	View llScheduleDates;
	View llScheduleDistricts;
	
	HorizontalScrollView hsTimeline;
	/**
	 * Both arrays are indexed by time slot number, 0 to TOTAL_TIMEPOINT-1, and are re-created on
	 * every redraw in checkTimeListCompleted; timeline point clicks index them with
	 * currentTimeSlot.
	 */
	View[] timelinePointArray;
	ImageView[] timelineBGArray;
	  
	GestureDetector gestureDetector; 
	View.OnTouchListener touchListener;
	
	View llSelectOption;
	
	ImageView currentPoint;
    View llCurrentSelect;
    TextView txtCurrentDate;
    TextView txtCurrentDistrict;
    TextView txtCurrentTimeslot;
    
	/**
	 * Last location fix from the "nearby" district button; the venue sort uses it only while
	 * bnSortNearBy is true.
	 */
	Location gpsLoc = null;
	
 	/**
 	 * Results of the latest query: venueList gives the cinema order of the rows, showList the
 	 * shows to place in them, and timeslotList the slot indices drawn on the timeline.
 	 */
 	protected ArrayList<String> venueList;
 	protected ArrayList<String> totalMovieEditionList;
 	protected ArrayList<Date> showDateList;
 	protected ArrayList<ShowInfo> showList;
 	private List<Integer> timeslotList;
 	
    /**
     * btnCurrentButton and llCurrentPullDown name the filter button whose pull-down is open, or
     * null when none is open; the txt*Selected fields track the highlighted item in each grid.
     */
    TextView btnCurrentButton=null;
    TextView txtDateSelected=null;
    TextView txtCinemaSelected=null;
    TextView txtEditionSelected=null;

    TextView txtDistrictSelected=null;
     View llCurrentPullDown=null;
	/**
	 * Static, so it survives fragment instances: holds the last schedule the user opened. onAttach
	 * drops a SCHEDULEID extra equal to it, so the automatic booking jump in loadData runs only
	 * once per schedule.
	 */
	public static String strLastScheduleId=null;

	/**
	 * Values from the intent extras plus the current filters. A null line, district or edition
	 * filter means all of them. strDistrictId holds the localized region label, which getCinemaIds
	 * compares with CinemaInfo.region.
	 */
	public int intMode=0;
	protected String strShowId=null;
	protected String strScheduleId=null;
	protected String strVenueId = null;
	protected String strDistrictId = null;
	boolean bnSortNearBy=false;
	protected String strCinemaLineId = null;
    protected String[] strEditionId = null;
	protected String strEditionName = null;
	/**
	 * Set while a pull-down slides, so ocl ignores taps until the animation listener clears it.
	 */
	boolean isAnim=false;
	boolean isAnim_topbar=false;
	GetGPSUtil gpsUtil;
	/**
	 * Selected schedule date; it stays null until checkCompleted picks the first date button.
	 */
	public Date currentDate=null;
	public MovieInfo movieInfo=null;

	/**
	 * Width of one timeline segment, a fifth of the screen width; for example 1080 px gives 216
	 * px.
	 */
	int timeslotWidth=0;
	/**
	 * Starts at -1, which getAvailableTimeslots can't return, so the first getTimeTableDate
	 * selects the first available slot.
	 */
	public int currentTimeSlot=-1;
	/**
	 * When true, getTimeTableDate first checks whether the date has any slot at all before
	 * filtering by cinema. A date change or an automatic slot change sets it, and a redraw clears
	 * it.
	 */
	private boolean dateChange=true;
	LayoutInflater inflater;
	public ViewGroup parentView;

	/**
	 * TOTAL_TIMEPOINT is the number of timeline points and background segments. POINT_WIDTH_PX is
	 * replaced in onCreate by the timeline_point_width dimension in pixels and is used to centre
	 * points on segments.
	 */
	private static int TOTAL_TIMEPOINT=6;
	private static float POINT_WIDTH_PX=150.0f;

	/**
	 * Retaining the instance keeps the filter fields and loaded tables across configuration
	 * changes. The point width is read before the layout is built because getPointLayoutList and
	 * the redraw read it for margins.
	 */
	public void onCreate(Bundle savedInstanceState) {
		this.setRetainInstance(true);
		POINT_WIDTH_PX = getResources().getDimension(R.dimen.timeline_point_width);
		super.onCreate(savedInstanceState);
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	@Override
	public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	final ViewGroup vw = (ViewGroup)inflater.inflate(R.layout.fragment_moviedetailschedulelist2, null);
        
    	btnScheduleCinemas=(TextView)vw.findViewById(R.id.btnScheduleCinemas);
        btnScheduleCinemas.setText(R.string.btnAllCinemaLine);
        btnScheduleCinemas.setOnClickListener(ocl);
        
    	btnScheduleEditions=(TextView)vw.findViewById(R.id.btnScheduleEditions);
        btnScheduleEditions.setText(R.string.btnAllCategory);
        btnScheduleEditions.setOnClickListener(ocl);
        
    	btnScheduleDistricts=(TextView)vw.findViewById(R.id.btnScheduleDistricts);
        btnScheduleDistricts.setText(R.string.txtRegionAll);
        btnScheduleDistricts.setOnClickListener(ocl); 
        
        llScheduleDates=vw.findViewById(R.id.llScheduleDates);
        dateList=(LinearLayout)vw.findViewById(R.id.lstScheduleDates);
         
        llScheduleDistricts=vw.findViewById(R.id.llScheduleDistricts);
        districtList=(LinearLayout)vw.findViewById(R.id.lstScheduleDistricts);
        
        timelinePointList=(LinearLayout)vw.findViewById(R.id.llTimelinePoint);
        timelineBGList=(LinearLayout)vw.findViewById(R.id.llTimelineBG);
        
        svScheduleList=(ScrollView)vw.findViewById(R.id.svScheduleList);
        llScheduleList=(LinearLayout)vw.findViewById(R.id.llScheduleList);
        llScheduleCinemas=(LinearLayout)vw.findViewById(R.id.llScheduleCinemas);
        llScheduleEditions=(LinearLayout)vw.findViewById(R.id.llScheduleEditions);
        
    	hsTimeline=(HorizontalScrollView)vw.findViewById(R.id.hsTimeline);

        gestureDetector = new GestureDetector(getActivity(), new MyFlingGestureListener()); 
    	// Touches on the schedule list are fed to the gesture detector, and its result decides
    	// whether the event is consumed.
    	touchListener=new View.OnTouchListener(){
    	      public boolean onTouch(View v, MotionEvent event) {
    	    	if (_AbstractResourceTaker.ISDEBUG)Log.d(getClass().getName(), "onTouch");
 	            return gestureDetector.onTouchEvent(event);
 	          }
 	    };
 	    svScheduleList.setOnTouchListener(touchListener);
 	    
        llCurrentSelect = vw.findViewById(R.id.llCurrentSelect);
        txtCurrentDate = (TextView)vw.findViewById(R.id.txtCurrentDate);
        txtCurrentDistrict = (TextView)vw.findViewById(R.id.txtCurrentDistrict);
        txtCurrentTimeslot = (TextView)vw.findViewById(R.id.txtCurrentTimeslot);
        // The collapsed summary bar re-opens the option panels and hides itself. llSelectOption is
        // assigned below, but the listener only reads it on a later tap.
        llCurrentSelect.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				llSelectOption.setVisibility(View.VISIBLE);
				hsTimeline.setVisibility(View.VISIBLE);
				llScheduleDistricts.setVisibility(View.VISIBLE);
				llScheduleDates.setVisibility(View.VISIBLE);
				llCurrentSelect.setVisibility(View.GONE);
			}
		});
        
        llSelectOption = vw.findViewById(R.id.llSelectOption);
        timeslotWidth=rat.getScreenWidth()/5;
        this.inflater=inflater;        
        parentView = vw;
    	return vw;
    }
    


	@Override
	public void onStart() {
		super.onStart();
    	// Called on every start, so returning to the screen creates a new GPS helper and refetches
    	// all four sources.
    	gpsUtil = new GetGPSUtil(getActivity());
		loadData();
	}
	

	@Override
	public void onPause() {
	    // Closes any open pull-down at once, without the slide animation, and clears both trackers
	    // so ocl treats the next tap as a fresh open.
	    if(btnCurrentButton!=null){btnCurrentButton.setBackgroundResource(R.drawable.btn_filler_off);btnCurrentButton=null;}
       if(llCurrentPullDown!=null){llCurrentPullDown.setVisibility(View.GONE);llCurrentPullDown=null;}
	    
		super.onPause();
	}
	
	@Override
	public void onResume() {
		super.onResume();

	}
	@Override
	public void onDestroy() {
		super.onDestroy();

		if (cinemaInfoList!=null)cinemaInfoList=null;

	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host only needs an intent; a host other than MovieDetailActivity gets just a debug
		// warning. Any missing extras leave the matching fields at their defaults.
		if (!(activity instanceof MovieDetailActivity)&&_AbstractResourceTaker.ISDEBUG)Log.w(getClass().getName(), "The parent activity is not MovieDetailActivity! It is "+activity.getClass().getName());
		Bundle bundle=activity.getIntent().getExtras();
		if (bundle!=null){
			intMode=bundle.getInt("MODE");
			strShowId=bundle.getString("SHOWID");
			strVenueId=bundle.getString("VENUEID");
			strScheduleId=bundle.getString("SCHEDULEID");
			// A schedule id equal to the last opened one is discarded, so re-attaching after
			// returning from booking doesn't jump to booking again.
			if (strLastScheduleId!=null){
				if (strLastScheduleId.equals(strScheduleId)) strScheduleId=null;
			}
		}
	}
	@Override
	public void onDetach() {

		super.onDetach();
	}
	/**
	 * Shows the loading dialog and starts the four fetches; the dialog is dismissed later by
	 * checkTimeListCompleted. The ad callbacks mark their slot on success and on failure. The
	 * movie and schedule DB failures show an error and leave their slot unset, so checkCompleted
	 * never builds the screen, and cancelling that error finishes the activity.
	 */
	public void loadData(){

		showLoading(R.string.loading, R.string.loading_msg_downloadserver, null);
		
		
		 isCalling[0]= rat.getADSourceTaker().getData(new BasicCallBack<Map<String,String>>() {
			@Override
			public void recivedData(Map<String,String> data) {
				isCalling[0]=false;
				isCalled[0]=true;
				if (_AbstractResourceTaker.ISDEBUG)Log.i(this.getClass().getName(), "ADSource: "+data.get("ADSOURCE")+" ID: "+data.get("ADPARAM"));
				checkCompleted();
			}
			@Override
			public void onFail(Exception e) {
				rat.setLastError(e);
				
				isCalling[0]=false;
				isCalled[0]=true;
				checkCompleted();
			}
		});
		isCalling[1]= rat.getADTaker().getData(new BasicCallBack<List<ADBean>>() {
			@Override
			public void recivedData(List<ADBean> data) {
				isCalling[1]=false;
				isCalled[1]=true;
				checkCompleted();
			}
			@Override
			public void onFail(Exception e) {
				rat.setLastError(e);
				isCalling[1]=false;
				isCalled[1]=true;
				checkCompleted();

			}
		});
		isCalling[2]= rat.getMovieDBTaker().getData(new BasicCallBack<MovieDBUtil>() {
			@Override
			public void recivedData(MovieDBUtil data) {
				movieDb=data;
				// getMovieInfo returns a map keyed by show id, so the movie is taken back out
				// under the same id.
				movieInfo=(MovieInfo)data.getMovieInfo(strShowId).get(strShowId);
				cinemaInfoList=data.getCinemaInfo();
				cinemaLineInfoList=data.getCinemaLineInfo();
				// Passing null for both arguments loads every edition, not only those of this
				// movie.
				editionInfoList=data.getEditionInfo(null,null);
				if (_AbstractResourceTaker.ISDEBUG)Log.d(getClass().getName(), "Movie DB got");
				isCalling[2]=false;
				isCalled[2]=true;
				checkCompleted();
			}
			@Override
			public void onFail(Exception e) {
				rat.setLastError(e);
				if (_AbstractResourceTaker.ISDEBUG)Log.d(getClass().getName(), "Movie DB fail",e);
				// Callbacks can arrive after the fragment has left its activity, and getResources
				// and showError need one.
				if (_self.isDetached() || _self.getActivity() == null) return;
				String strMessage=getResources().getString(R.string.error_unknown_loadingshow);
				// The exception class picks a specific message; any other failure keeps the
				// generic schedule or show message set above.
				if (e instanceof SocketTimeoutException){
					strMessage=getResources().getString(R.string.error_network_timeout);
				}else if (e instanceof UnknownHostException){
					strMessage=getResources().getString(R.string.error_no_network);
				}else if (e instanceof SocketException){
					strMessage=getResources().getString(R.string.error_network_timeout);
				}else if (e instanceof HttpHostConnectException){
					strMessage=getResources().getString(R.string.error_server_maintain);
				}else if (e instanceof WifiAuthRequestedException){
					strMessage=getResources().getString(R.string.error_network_need_auth);
				}
                showError("", strMessage, new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        getActivity().finish();
                    }
                });
				
			}
		});
		isCalling[3]= rat.getScheduleDBTaker().getData(new BasicCallBack<ScheduleDBUtil>() {
			@Override
			public void recivedData(ScheduleDBUtil data) {
				// Dates and editions are limited to the launch venue only when one was passed;
				// otherwise every cinema counts.
				showDateList=data.getScheduleDateWithTimeShift(strVenueId!=null?new String[]{strVenueId}:null, strShowId,null);
				editionList=data.getScheduleEdition(strShowId,strVenueId!=null?new String[]{strVenueId} :null, null);
				if (_AbstractResourceTaker.ISDEBUG)Log.d(getClass().getName(), "Schedule DB got");
				scheduleDb=data;
				isCalling[3]=false;
				isCalled[3]=true;
				// The schedule screen is built first, and the booking jump below is then posted
				// behind it.
				checkCompleted();
				// When launched with a schedule id, it looks that schedule up and opens booking
				// directly: a web page for web seat plans, else SeatPlanActivity.
				// strLastScheduleId is recorded and strScheduleId cleared, so this runs once. An
				// id the DB doesn't know is kept and nothing opens.
				if (strScheduleId!=null){
					final ScheduleDBUtil dbUtil=data;
					_Handler.post(new Runnable(){
						@Override
						public void run() {
							ShowInfo showInfo=dbUtil.getSchedule(strScheduleId);
							if(showInfo!=null){
								strLastScheduleId=strScheduleId;
								if (showInfo.bnwebseatplan){
									String strUrl=rat.getAPIDomain()
									+"/java/MTELMovieWidgetAPI/buyticket.api?schid="+strScheduleId+"&"
									+rat.getCommonParameter();
									Intent in = new Intent(getActivity(),WebActivity.class);
									in.putExtra("URL", strUrl);
									getActivity().startActivity(in);
									logFlurryIntoSeatPlan();
								}else{
									Intent in = new Intent(getActivity(),SeatPlanActivity.class);
									in.putExtra("MODE", intMode);
									// currentDate may not be chosen yet when this runnable runs,
									// so the show's own time serves as the date.
									in.putExtra("DATE", currentDate!=null?currentDate.getTime():showInfo.showTime.getTime());
									in.putExtra("SHOWID", strShowId);
									in.putExtra("VENUEID", showInfo.cinema_id);
									in.putExtra("EDITIONID", showInfo.edition);
									in.putExtra("SCHEDULEID", showInfo.id);
									getActivity().startActivity(in);
								}
								strScheduleId=null;
							}
						}
					});
				}
			}
			@Override
			public void onFail(Exception e) {
				rat.setLastError(e);
				if (_AbstractResourceTaker.ISDEBUG)Log.d(getClass().getName(), "Schedule DB fail",e);
				if (_self.isDetached() || _self.getActivity() == null) return;
				String strMessage=getResources().getString(R.string.error_unknown_loadingschedule);
				if (e instanceof SocketTimeoutException){
					strMessage=getResources().getString(R.string.error_network_timeout);
				}else if (e instanceof UnknownHostException){
					strMessage=getResources().getString(R.string.error_no_network);
				}else if (e instanceof SocketException){
					strMessage=getResources().getString(R.string.error_network_timeout);
				}else if (e instanceof HttpHostConnectException){
					strMessage=getResources().getString(R.string.error_server_maintain);
				}else if (e instanceof WifiAuthRequestedException){
					strMessage=getResources().getString(R.string.error_network_need_auth);
				}
                showError("", strMessage, new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        getActivity().finish();
                    }
                });
				}
		});

	}
	
	/**
	 * Returns until all four fetches have reported. The detach checks are repeated inside the
	 * runnable because the fragment can leave its activity between post and run.
	 */
	private void checkCompleted(){
		if (_self.isDetached()) return;
		if (_self.getActivity()==null) return;
		if(isCalled[0]&isCalled[1]&isCalled[2]&&isCalled[3]){
			_Handler.post(new Runnable(){
				@Override
				public void run() {
					if (_self.isDetached()) return;
					if (_self.getActivity()==null) return;
					if (intMode==0)FlurryAgent.logEvent("Movie Schedule - Now Showing");
					
					// The overridden short weekday names give fixed English strings regardless of
					// device locale, so the chain below can match them. Indices 1 to 7 line up
					// with Calendar.SUNDAY to SATURDAY.
					SimpleDateFormat sdf=new SimpleDateFormat("dd/MM");
					 SimpleDateFormat weekdaySDF=new SimpleDateFormat("E",new DateFormatSymbols(Locale.ENGLISH){  
					        public String[] getShortWeekdays() {  
					            return (new String[] {"Sat","Sun","Mon","Tue","Wed","Thu","Fri","Sat","Sun"});  
					    }}); 

					// The edition count across the whole movie decides later whether time boxes
					// show edition labels.
					totalMovieEditionList=getTotalMovieEditionList(strShowId, movieDb, scheduleDb);
	    			int i=0;
					
					  // Removing children from last to first empties the date and pull-down
					  // containers, so a reload on onStart doesn't duplicate buttons. districtList
					  // is handled separately below.
					  for (i=dateList.getChildCount()-1;i>=0;i--) {
						dateList.removeViewAt(i);
					}
					  
					  for (i=llScheduleCinemas.getChildCount()-1;i>=0;i--) {
						  llScheduleCinemas.removeViewAt(i);
					}
					  
					  for (i=llScheduleEditions.getChildCount()-1;i>=0;i--) {
						  llScheduleEditions.removeViewAt(i);
					}
					
					  Date now=new Date();
					  
					  ViewGroup vwBase;
					  View[] viewHolder;
					  int intCurrentViewIndex;
					  int intIndex=0;
					  final int intBaseWidth,intBaseHeight;
					  
					  // The button drawable's aspect ratio sets the height for a width of one
					  // fifth of the screen. For example, a 100x40 drawable on a 1080 px screen
					  // gives 216 x 86 (40*216/100 = 86.4, truncated).
					  Drawable baseDr=getResources().getDrawable(R.drawable.allcinema_pulldown_btn_off);
					  intBaseWidth=baseDr.getMinimumWidth();
					  intBaseHeight=baseDr.getMinimumHeight();
					  baseDr.setCallback(null);
					  
					  final  int intWidth=rat.getScreenWidth()/5;
					  final int intHeight=intBaseHeight*intWidth/intBaseWidth;

					  for (final Date date:showDateList){
						  try{
						  String strWeekday=weekdaySDF.format(date);
						  String day=sdf.format(date);
						  // Maps the fixed English weekday to the short localized label used on
						  // date buttons.
						  if (strWeekday.equals("Mon"))
	    					strWeekday=(String)getResources().getText(R.string.txtMon2);
	    					if (strWeekday.equals("Tue"))
	    						strWeekday=(String)getResources().getText(R.string.txtTue2);
	    					if (strWeekday.equals("Wed"))
	    						strWeekday=(String)getResources().getText(R.string.txtWed2);
	    					if (strWeekday.equals("Thu"))
	    						strWeekday=(String)getResources().getText(R.string.txtThu2);
	    					if (strWeekday.equals("Fri"))
	    						strWeekday=(String)getResources().getText(R.string.txtFri2);
	    					if (strWeekday.equals("Sat"))
	    						strWeekday=(String)getResources().getText(R.string.txtSat2);
	    					if (strWeekday.equals("Sun"))
	    						strWeekday=(String)getResources().getText(R.string.txtSun2);

						  // Today and tomorrow are matched by day and month only. The lenient Date
						  // constructor rolls day+1 over month ends, for example the 31st to the
						  // 1st of the next month.
						  if (DateFormat.format("dd-MMM", date).equals(DateFormat.format("dd-MMM", now)))
	    					day=(String)getResources().getText(R.string.txtToday);
						  if (DateFormat.format("dd-MMM", date).equals(DateFormat.format("dd-MMM", new Date(now.getYear(),now.getMonth(),now.getDate()+1))))
	    					day=(String)getResources().getText(R.string.txtTomorrow);
						  final TextView view=(TextView)inflater.inflate(R.layout.listitem_moviedetailscheduledate, null);

	    					// With no prior choice the first date is selected and flagged as a
	    					// date change. After a reload the button equal to the kept currentDate
	    					// is highlighted, and currentDate is re-pointed to that list's object.
	    					if (currentDate==null&&intIndex==0){
	    						view.setBackgroundResource(R.drawable.allcinema_pulldown_btn_on);
								dateChange = true;
		    					currentDate=date;
		    					txtDateSelected=view;
	    					}else if (currentDate!=null&&currentDate.equals(date)){
	    						view.setBackgroundResource(R.drawable.allcinema_pulldown_btn_on);
	    						currentDate=date;
	    	    				txtDateSelected=view;
	    					}else{
	    						view.setBackgroundResource(R.drawable.allcinema_pulldown_btn_off);
	    	    			}
	    					view.setText(new StringBuilder().append(day)
                                    .append(" (")
                                    .append(strWeekday)
                                    .append(")")
                                    .toString());
	    	    			// The reference comparison works because each button closes over its
	    	    			// own Date object from showDateList and currentDate is set to that
	    	    			// same object. Re-tapping the selected date therefore reloads without
	    	    			// forcing a new slot check.
	    	    			view.setOnClickListener(new View.OnClickListener() {
	    						@Override
	    						public void onClick(View v) {
	    	    				txtDateSelected.setBackgroundResource(R.drawable.allcinema_pulldown_btn_off);
	    						v.setBackgroundResource(R.drawable.allcinema_pulldown_btn_on);
	    	    				txtDateSelected=(TextView) v;
		    					if (currentDate!=date) dateChange = true;
		    					currentDate=date;
	    						if (_AbstractResourceTaker.ISDEBUG)Log.d(getClass().getName(), "currentDate: "+new SimpleDateFormat("yyyy-MM-dd").format(currentDate));
	    						getTimeTableDate();
	    						FlurryAgent.logEvent("Action - Movie Detail Change Date");
	    						rat.getLogTool().logItem("feature", "dcschdate");
	    					}
	    				});
	    	    			
								LinearLayout.LayoutParams lp=new LinearLayout.LayoutParams(intWidth, intHeight);
								lp.leftMargin=1;
								lp.rightMargin=1;
		    					view.setLayoutParams(lp);
		    					dateList.addView(view);
		    					intIndex++;
		    	    		
						  }catch(Exception e){
								if (_self.isDetached()) return;
								if (_self.getActivity()==null) return;
								Log.e(getClass().getName(), "Unexpected Error while creating date link", e);
						  }
					}

						// With no schedule dates, today is used so the later queries and labels
						// still have a date.
						if (currentDate==null){
							currentDate=new Date();
						}
						
						//################ cinema name ################
						
						vwBase=(ViewGroup)inflater.inflate(R.layout.listitem3_moviedetailschedule3items, null);
						intCurrentViewIndex=0;
						viewHolder=getTextViewList(vwBase,3);
						intIndex=0;
						// Lines are sorted by proi descending (rhs minus lhs), so proi 5 comes
						// before proi 2. The grid is filled three per row.
						ArrayList<CinemaLineInfo> lineList = new ArrayList<CinemaLineInfo>(cinemaLineInfoList.values());
						Collections.sort(lineList, new Comparator<CinemaLineInfo>() {
							@Override
							public int compare(CinemaLineInfo lhs, CinemaLineInfo rhs) {
								return rhs.proi - lhs.proi;
							}
						});

						for (final CinemaLineInfo cinemaLine:lineList){
							TextView currentButton=(TextView) viewHolder[intCurrentViewIndex];
							String strName=cinemaLine.name;
							// A line with an empty name and that specific id gets a fixed label
							// instead of a blank button.
							if (strName.equals("")&&cinemaLine.id.equals("VLN_HK_GRAND")) strName="The Grand";
							currentButton.setText(strName);
							currentButton.setTag(cinemaLine.id);
							// btnCurrentButton is the cinema filter button while this grid is
							// open, so performClick sends it through ocl, which closes the
							// pull-down; the schedule is then reloaded with the chosen line.
							currentButton.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									txtCinemaSelected=(TextView) v;
									strCinemaLineId=cinemaLine.id;
									btnCurrentButton.setText(txtCinemaSelected.getText());
									btnCurrentButton.performClick();
									getTimeTableDate();
									rat.getLogTool().logItem("feature", "dccinemaline");

								}
							});
							intCurrentViewIndex++;
							// A full row of three is attached and a fresh row is inflated for the
							// next item.
							if (intCurrentViewIndex>=3){
								llScheduleCinemas.addView(vwBase);
								vwBase=(ViewGroup)inflater.inflate(R.layout.listitem3_moviedetailschedule3items, null);
								viewHolder=getTextViewList(vwBase,3);
								intCurrentViewIndex=0;
							}
							intIndex++;
						}
						// The "all lines" button takes the next free slot and the rest are made
						// invisible so the widths stay aligned. For example, four lines give one
						// row of three, then a row with the fourth line, "all" and an empty slot.
						TextView currentButton=(TextView) viewHolder[intCurrentViewIndex];
						currentButton.setText(R.string.txtCinemaLineAll);
						currentButton.setTag(null);
						currentButton.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								txtCinemaSelected=(TextView) v;
								strCinemaLineId=null;
								btnCurrentButton.setText(R.string.btnAllCinemaLine);
								btnCurrentButton.performClick();
								getTimeTableDate();
								rat.getLogTool().logItem("feature", "dccinemaline");
								
							}
						});
						// "All lines" is the default highlight on each rebuild.
						txtCinemaSelected=currentButton;
						intCurrentViewIndex++;
						if (intCurrentViewIndex>0){
							for (;intCurrentViewIndex<3;intCurrentViewIndex++){
								viewHolder[intCurrentViewIndex].setVisibility(View.INVISIBLE);
							}
							llScheduleCinemas.addView(vwBase);

							

							vwBase=null;
							viewHolder=null;
							intCurrentViewIndex=0;
						}
						
						// The cinema code leaves vwBase null after attaching its last row, so a
						// fresh three-item row is inflated for the edition grid.
						if (vwBase==null||viewHolder==null) {
							vwBase=(ViewGroup)inflater.inflate(R.layout.listitem3_moviedetailschedule3items, null);
							viewHolder=getTextViewList(vwBase,3);
	 						intCurrentViewIndex=0;
	 					}	
						
						//################# edition name ###############
						Map<String , List<String>> mpEditionList = new HashMap<String, List<String>>();
						for(String strEditionId : editionList){
							EditionInfo editionInfo = editionInfoList.get(strEditionId);
							if(editionInfo != null) {
								String editionName = editionInfo.name;
								if (editionName.equals("")) editionName = getResources().getString(R.string.txtEditionNormal);
								List<String> currentEditionIds = mpEditionList.get(editionName);
								if (currentEditionIds == null) {
									currentEditionIds = new ArrayList<String>();
								}
								currentEditionIds.add(strEditionId);
								mpEditionList.put(editionName, currentEditionIds);
							}else{
								List<String> currentEditionIds = mpEditionList.get(strEditionId);
								if (currentEditionIds == null) {
									currentEditionIds = new ArrayList<String>();
								}
								currentEditionIds.add(strEditionId);
								mpEditionList.put(strEditionId, currentEditionIds);
							}
						}
	     	    		for(final String strCurrentEditionName : mpEditionList.keySet()){
							List<String> lstCurrentEditionIds = mpEditionList.get(strCurrentEditionName);
							final String[] strCurrentEditionIds = lstCurrentEditionIds.toArray(new String[lstCurrentEditionIds.size()]);
							String strDisplayEditionName = strCurrentEditionName;
							if (strDisplayEditionName.equals("")) strDisplayEditionName = getResources().getString(R.string.txtEditionNormal);
							
							currentButton=(TextView) viewHolder[intCurrentViewIndex];
	    					currentButton.setText(strDisplayEditionName);
	    					currentButton.setTag(null);
	    					// An edition tap stores both the name, used for analytics, and the id
	    					// array, which is passed to the schedule queries. It then closes the
	    					// pull-down through ocl and reloads.
	    					currentButton.setOnClickListener(new View.OnClickListener() {
	    						@Override
	    						public void onClick(View v) {
	    							txtEditionSelected=(TextView) v;
	    							strEditionName=strCurrentEditionName;
									strEditionId=strCurrentEditionIds;
	    							btnCurrentButton.setText(((TextView)v).getText());
	    	    					btnCurrentButton.performClick();
	    	    					getTimeTableDate();
	    	    					rat.getLogTool().logItem("feature", "dcedition");
	    	    					Map<String, String> params = new HashMap<String, String>();
	    	    					if (strEditionName != null){
	    	    						params.put("Type", strEditionName);
	    	    					}
	    	    					
	    	    					FlurryAgent.logEvent("Action - Movie Detail Change Screen Type",params);
	    						}
	    					});
	    					intCurrentViewIndex++;
	    					if (intCurrentViewIndex>=3){
	    						llScheduleEditions.addView(vwBase);
	    						vwBase=(ViewGroup)inflater.inflate(R.layout.listitem3_moviedetailschedule3items, null);
	    						viewHolder=getTextViewList(vwBase,3);
	    						intCurrentViewIndex=0;
	     					}
	    					intIndex++;
	     	        	}	
	     	        	 // "All editions" clears both edition fields, so queries receive null and
	     	        	 // aren't filtered by edition.
	     	        	 currentButton=(TextView) viewHolder[intCurrentViewIndex];
	    				currentButton.setText(R.string.txtEditionAll);
	    				currentButton.setTag(null);
	    				currentButton.setOnClickListener(new View.OnClickListener() {
	    					@Override
	    					public void onClick(View v) {
	    						txtEditionSelected=(TextView) v;
								strEditionName=null;
	    						strEditionId=null;
	    						btnCurrentButton.setText(R.string.btnAllCategory);
	    				    	btnCurrentButton.performClick();
	    				    	getTimeTableDate();
	    				    	rat.getLogTool().logItem("feature", "dcedition");
	    				    	Map<String, String> params = new HashMap<String, String>();
    	    					params.put("Type", "All");
    	    					FlurryAgent.logEvent("Action - Movie Detail Change Screen Type",params);
	    					}
	    				});
	    				txtEditionSelected=currentButton;
	    				intCurrentViewIndex++;
	    				if (intCurrentViewIndex>0){
	    					for (;intCurrentViewIndex<3;intCurrentViewIndex++){
	    						viewHolder[intCurrentViewIndex].setVisibility(View.INVISIBLE);
	    					}
	    					llScheduleEditions.addView(vwBase);
	    					
	    				}
	     				
	    				//################# district name ###############
						if (districtList.getChildCount()==0){
	    					vwBase=(ViewGroup)inflater.inflate(R.layout.listitem5_moviedetailschedule5items, null);
	    					viewHolder=getTextViewList(vwBase,5);
	    					currentButton=(TextView)viewHolder[0];
	    					currentButton.setBackgroundResource(R.drawable.btn_select_district);
	        				currentButton.setText(R.string.txtRegionAll);
	        				// Each district tap moves the highlight, sets strDistrictId to the
	        				// region label (null for all), turns off distance sorting, closes the
	        				// pull-down through ocl and reloads.
	        				currentButton.setOnClickListener(new View.OnClickListener() {
	        					@Override
	        					public void onClick(View v) {
	        	    				txtDistrictSelected.setBackgroundResource(R.drawable.allcinema_pulldown_btn_off);
	        						v.setBackgroundResource(R.drawable.btn_select_district);
	        	    				txtDistrictSelected=(TextView) v;
	        	    				strDistrictId=null;
	        	    				bnSortNearBy=false;
	        	    				btnCurrentButton.setText(txtDistrictSelected.getText());
	        	    				btnCurrentButton.performClick();
	        	    				getTimeTableDate();
	        	    				rat.getLogTool().logItem("feature", "dccinemadistrict");
	        	    				Map<String, String> params = new HashMap<String, String>();
        	    					params.put("Location", "All");
        	    					FlurryAgent.logEvent("Action - Movie Detail Change Location",params);
	        					}
	        				});	  
	        				txtDistrictSelected=currentButton;
	    				
	    					currentButton=(TextView)viewHolder[1];
	    				
	    					currentButton.setText(R.string.txtRegionHK);
		    				currentButton.setOnClickListener(new View.OnClickListener() {
		    					@Override
		    					public void onClick(View v) {
		  	    				txtDistrictSelected.setBackgroundResource(R.drawable.allcinema_pulldown_btn_off);
		  						v.setBackgroundResource(R.drawable.btn_select_district);
		  	    				txtDistrictSelected=(TextView) v;
		  	    				strDistrictId=getResources().getString(R.string.txtRegionHK);
		  	    				bnSortNearBy=false;
	    	    				btnCurrentButton.setText(txtDistrictSelected.getText());
	    	    				btnCurrentButton.performClick();	
		    					getTimeTableDate();
		    					rat.getLogTool().logItem("feature", "dccinemadistrict");
		    					Map<String, String> params = new HashMap<String, String>();
	    	    					params.put("Location", "HK");
	    	    					FlurryAgent.logEvent("Action - Movie Detail Change Location",params);
		    					}
		    				});		    				
	    					
	    				
	    					currentButton=(TextView)viewHolder[2];
	    		
	    					currentButton.setText(R.string.txtRegionKLN);
		    				currentButton.setOnClickListener(new View.OnClickListener() {
		    					@Override
		    					public void onClick(View v) {
		  	    				txtDistrictSelected.setBackgroundResource(R.drawable.allcinema_pulldown_btn_off);
		  						v.setBackgroundResource(R.drawable.btn_select_district);
		  	    				txtDistrictSelected=(TextView) v;
		  	    				strDistrictId=getResources().getString(R.string.txtRegionKLN);
		  	    				bnSortNearBy=false;
	    	    				btnCurrentButton.setText(txtDistrictSelected.getText());
	    	    				btnCurrentButton.performClick();	
		    					getTimeTableDate();
		    					rat.getLogTool().logItem("feature", "dccinemadistrict");
		    					Map<String, String> params = new HashMap<String, String>();
	    	    					params.put("Location", "KLN");
	    	    					FlurryAgent.logEvent("Action - Movie Detail Change Location",params);
		    					}
		    				});		    					    				
	    	    				
	    					
	    					currentButton=(TextView)viewHolder[3];
	    					
	    					currentButton.setText(R.string.txtRegionNT);
		    				currentButton.setOnClickListener(new View.OnClickListener() {
		    					@Override
		    					public void onClick(View v) {
		  	    				txtDistrictSelected.setBackgroundResource(R.drawable.allcinema_pulldown_btn_off);
		  						v.setBackgroundResource(R.drawable.btn_select_district);
		  	    				txtDistrictSelected=(TextView) v;
		  	    				strDistrictId=getResources().getString(R.string.txtRegionNT);
		  	    				bnSortNearBy=false;
	    	    				btnCurrentButton.setText(txtDistrictSelected.getText());
	    	    				btnCurrentButton.performClick();	
		    					getTimeTableDate();
		    					rat.getLogTool().logItem("feature", "dccinemadistrict");
		    					Map<String, String> params = new HashMap<String, String>();
	    	    					params.put("Location", "NT");
	    	    					FlurryAgent.logEvent("Action - Movie Detail Change Location",params);
		    					}
		    				});	
	    	    		
	    					currentButton=(TextView)viewHolder[4];
	    					
	    					currentButton.setText(R.string.txtRegionNearBy);
		    				// Nearby first gets a location fix, then selects all districts
		    				// (strDistrictId null) with bnSortNearBy true, so venues are ordered
		    				// by distance. If the fix fails, an error is shown and the previous
		    				// selection stays; without location support, a toast appears instead.
		    				currentButton.setOnClickListener(new View.OnClickListener() {
		    					@Override
		    					public void onClick(final View v) {
		    						showLoading(R.string.loading,R.string.loading_msg_locatinggps,null);
		    						if (gpsUtil.isSupportLocation()) {
				    					gpsUtil.getGPS(new BasicCallBack<Location>(){
											@Override
	
											public void recivedData(Location data) {
												gpsLoc=data;
												_Handler.post(new Runnable() {
													@Override
												public void run() {
													dismissLoading();
	    		    	    			    	    txtDistrictSelected.setBackgroundResource(R.drawable.allcinema_pulldown_btn_off);
	    		    	    					v.setBackgroundResource(R.drawable.btn_select_district);
	    		    	    			    	txtDistrictSelected=(TextView) v;
	    		    	    			    	strDistrictId=null;
	    		    	    			    	bnSortNearBy=true;
	    		    	    					btnCurrentButton.setText(txtDistrictSelected.getText());
	    		    	    			    	btnCurrentButton.performClick();
			    		    			    	getTimeTableDate();
			    		    			    	  rat.getLogTool().logItem("feature", "dccinemadistrict");
			    		    			    	   Map<String, String> params = new HashMap<String, String>();
			    			    					params.put("Location", "Nearby");
			    			    					FlurryAgent.logEvent("Action - Movie Detail Change Location",params);
				    								}
												});
											}

											@Override
											public void onFail(Exception e) {
				    							dismissLoading();
												if (_AbstractResourceTaker.ISDEBUG)Log.d(getClass().getName(), "GPS fail",e);
												String strMessage=getResources().getString(R.string.error_gps_timeout);
				                                showError("", strMessage, new DialogInterface.OnCancelListener() {
				                                    @Override
				                                    public void onCancel(DialogInterface dialog) {
				                                    }
				                                });
											}
		    			    			});
				    				} else {
					                    dismissLoading();
					                    Toast.makeText(getActivity(), getResources().getString(R.string.error_no_gps), Toast.LENGTH_LONG).show();
				    				}
				    				
		    					}
		    				});			    					    	    				
	    				
	    					districtList.addView(vwBase);
	    				}
		    			// Loads the schedule for the initial filters once every filter control
		    			// exists.
		    			getTimeTableDate();

					}
			});



		}
	}
	/**
	 * Fetches the schedule DB again and recomputes from the shared filter fields. If a date change
	 * finds no slot even across the venue's cinemas, it draws the empty state with showList null.
	 * Otherwise it narrows by cinema, selects a valid slot, queries venues and shows for it, sorts
	 * the venues and redraws.
	 */
	private void getTimeTableDate(){
		if (_self.isDetached()) return;
		if (_self.getActivity()==null) return;

		showLoading(R.string.loading, R.string.loading_msg_loading, null);
		isCalling[3]= rat.getScheduleDBTaker().getData(new BasicCallBack<ScheduleDBUtil>() {
				@Override 
				public void recivedData(ScheduleDBUtil data) {
					
					if (_AbstractResourceTaker.ISDEBUG)Log.d(getClass().getName(), "Schedule DB got");
					scheduleDb=data;
					isCalling[3]=false;
					isCalled[3]=true;
					if (_AbstractResourceTaker.ISDEBUG)Log.d(getClass().getName(), "Rebuild: "+dateChange);
					if (dateChange){
						timeslotList = data.getAvailableTimeslots(strVenueId, strShowId, currentDate, strEditionId);
						if (timeslotList.size()<=0){
							dismissLoading();
							dateChange = false;
							showList = null;
							checkTimeListCompleted();
							return;
						}
					}
					if (_AbstractResourceTaker.ISDEBUG)Log.d(getClass().getName(), "currentTimeSlot: "+ currentTimeSlot);
					// The cinema ids come from the venue, line and district filters; null means no
					// cinema restriction.
					String[] strCinemaIds = getCinemaIds(cinemaInfoList, strVenueId, strCinemaLineId, strDistrictId);
					if (_AbstractResourceTaker.ISDEBUG)Log.d(getClass().getName(), "timeslotList without cinemas id: "+timeslotList.size());

					timeslotList = data.getAvailableTimeslots(strCinemaIds, strShowId, currentDate, strEditionId);
					// The int literal picks List.remove(int), so the first entry is dropped by
					// position, not the value 0.
					if (timeslotList.size()>0) timeslotList.remove(0);
					if (_AbstractResourceTaker.ISDEBUG)Log.d(getClass().getName(), "timeslotList with cinemas id: "+timeslotList.size());
					
					// If the kept slot no longer exists for these filters, the first remaining
					// slot is used. For example, -1 with slots [2, 3, 4] becomes 2.
					if (!timeslotList.contains(currentTimeSlot)&&timeslotList.size()>0){
						
						currentTimeSlot=timeslotList.get(0).intValue();
						dateChange = true;
					}
				
					venueList = data.getScheduleCinemaWithTimeShift(strCinemaIds, strShowId, strEditionId, currentDate, currentTimeSlot);
					showList = data.getScheduleListWithTimeShiftTimeSlot(strCinemaIds, strShowId, strEditionId, currentDate, currentTimeSlot);
					
					if (_AbstractResourceTaker.ISDEBUG)Log.d(getClass().getName(), "showList: "+((showList != null)?showList.size():"null"));
					// The distance sort is ascending from gpsLoc. A cinema missing from
					// cinemaInfoList compares as 1 against a known one, so unknown ids sink to the
					// end; two unknown ids compare equal.
					if (bnSortNearBy &&gpsLoc!=null){
						Collections.sort(venueList, new Comparator<String>() {
							@Override
							public int compare(String lhs, String rhs) {
								CinemaInfo lhs1 = cinemaInfoList.get(lhs);
								CinemaInfo rhs1 = cinemaInfoList.get(rhs);
								if (lhs1==null||rhs1==null) return (lhs1==null?1:0)-(rhs1==null?1:0);
								double pointDist1=CinemaInfo.distanceCalculator(lhs1.getWGS84Lat(), lhs1.getWGS84Lon(), gpsLoc.getLatitude(), gpsLoc.getLongitude());
								double pointDist2=CinemaInfo.distanceCalculator(rhs1.getWGS84Lat(), rhs1.getWGS84Lon(), gpsLoc.getLatitude(), gpsLoc.getLongitude());
								double diff= pointDist1 - pointDist2;
				                if (diff<0)return -1;
				                if (diff>0)return 1;
				                return 0;
							}
	    		    		});	
					}else{
						// The default order puts the higher line proi first, so proi 3 sorts
						// before proi 1 (1-3 is negative for the right side). Equal priorities
						// fall back to line id, then cinema id, and a missing left cinema sorts
						// first.
						Collections.sort(venueList, new Comparator<String>() {
							@Override
							public int compare(String lhs, String rhs) {
								if (_AbstractResourceTaker.ISDEBUG&&cinemaInfoList.get(lhs)==null)Log.d(getClass().getName(), "cinemaInfoList.get("+lhs+")==null: "+(cinemaInfoList.get(lhs)==null));
								if (_AbstractResourceTaker.ISDEBUG&&cinemaInfoList.get(rhs)==null)Log.d(getClass().getName(), "cinemaInfoList.get("+rhs+")==null: "+(cinemaInfoList.get(rhs)==null));
								int lhs_proi=0,rhs_proi=0;
								if(cinemaInfoList.get(lhs)!=null&&cinemaLineInfoList.get(cinemaInfoList.get(lhs).line)!=null){
									lhs_proi=cinemaLineInfoList.get(cinemaInfoList.get(lhs).line).proi;
								}
								if(cinemaInfoList.get(rhs)!=null&&cinemaLineInfoList.get(cinemaInfoList.get(rhs).line)!=null){
									rhs_proi=cinemaLineInfoList.get(cinemaInfoList.get(rhs).line).proi;
								}
								if (_AbstractResourceTaker.ISDEBUG)Log.d(getClass().getName(), "sort venueList");
								if (_AbstractResourceTaker.ISDEBUG)Log.d(getClass().getName(), "sort venueList Left: " + (
										cinemaInfoList.get(lhs)!=null?
										cinemaLineInfoList.get(cinemaInfoList.get(lhs).line).name+"-"+
										cinemaInfoList.get(lhs).name:"null")
										+"-"+lhs_proi );

								if (_AbstractResourceTaker.ISDEBUG)Log.d(getClass().getName(), "sort venueList Right: " + (
										cinemaInfoList.get(rhs)!=null?
										cinemaLineInfoList.get(cinemaInfoList.get(rhs).line).name+"-"+
										cinemaInfoList.get(rhs).name:"null")
												+"-"+rhs_proi);

								if (_AbstractResourceTaker.ISDEBUG)Log.d(getClass().getName(), "sort venueList -------------------" );
								
								if (lhs_proi-rhs_proi==0){
									if(cinemaInfoList.get(lhs)!=null&&cinemaInfoList.get(rhs)!=null)return cinemaInfoList.get(lhs).line.compareTo(cinemaInfoList.get(rhs).line)!=0?cinemaInfoList.get(lhs).line.compareTo(cinemaInfoList.get(rhs).line):cinemaInfoList.get(lhs).id.compareTo(cinemaInfoList.get(rhs).id);
									if(cinemaInfoList.get(lhs)==null)return -1;
									else return 1;
								}
								return rhs_proi-lhs_proi;
								
							}
	    		    	});
					}
						
					
					checkTimeListCompleted();

				}
				// A reload failure marks slot 3 as done and shows a message. Cancelling it leaves
				// the screen as it was, unlike the failures in loadData.
				@Override
				public void onFail(Exception e) {
					if (_AbstractResourceTaker.ISDEBUG)Log.d(getClass().getName(), "Schedule DB got error",e);
					isCalling[3]=false;
					isCalled[3]=true;
					rat.setLastError(e);
					if (_AbstractResourceTaker.ISDEBUG)Log.d(getClass().getName(), "Schedule DB fail",e);
					String strMessage=getResources().getString(R.string.error_unknown_loadingschedule);
					if (e instanceof SocketTimeoutException){
						strMessage=getResources().getString(R.string.error_network_timeout);
					}else if (e instanceof UnknownHostException){
						strMessage=getResources().getString(R.string.error_no_network);
					}else if (e instanceof SocketException){
						strMessage=getResources().getString(R.string.error_network_timeout);
					}else if (e instanceof HttpHostConnectException){
						strMessage=getResources().getString(R.string.error_server_maintain);
					}else if (e instanceof WifiAuthRequestedException){
						strMessage=getResources().getString(R.string.error_network_need_auth);
					}
                    showError("", strMessage, new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                        }
                    });
					}
			});
	
	}
	
	/**
	 * A timeline tap has already set currentTimeSlot. If the cached schedule DB is still open,
	 * venues and shows are re-queried for that slot through _Handler without refetching. Otherwise
	 * the target slot is stored and getTimeTableDate takes the full path.
	 */
	private void loadTimeSlotSchedule(final int intTargetTimeSlot){
		if (scheduleDb!=null&&scheduleDb.isOpen()){
			showLoading(R.string.loading,R.string.loading_msg_processingrequest, null);
			_Handler.post(new Runnable(){
				@Override
				public void run() {
					String[] strCinemaIds=getCinemaIds(cinemaInfoList, strVenueId, strCinemaLineId, strDistrictId);
					venueList=scheduleDb.getScheduleCinemaWithTimeShift(strCinemaIds, strShowId, strEditionId, currentDate, currentTimeSlot);
					showList=scheduleDb.getScheduleListWithTimeShiftTimeSlot(strCinemaIds, strShowId, strEditionId, currentDate, currentTimeSlot);
					if (_AbstractResourceTaker.ISDEBUG)Log.d(getClass().getName(), "showList: "+((showList != null)?showList.size():"null"));
					if (bnSortNearBy &&gpsLoc!=null){
						Collections.sort(venueList, new Comparator<String>() {
							@Override
							public int compare(String lhs, String rhs) {
								CinemaInfo lhs1 =cinemaInfoList.get(lhs);
								CinemaInfo rhs1 =cinemaInfoList.get(rhs);
								if (lhs1==null||rhs1==null) return (lhs1==null?1:0)-(rhs1==null?1:0);
								double pointDist1=CinemaInfo.distanceCalculator(lhs1.getWGS84Lat(), lhs1.getWGS84Lon(), gpsLoc.getLatitude(), gpsLoc.getLongitude());
								double pointDist2=CinemaInfo.distanceCalculator(rhs1.getWGS84Lat(), rhs1.getWGS84Lon(), gpsLoc.getLatitude(), gpsLoc.getLongitude());
								double diff=pointDist1-pointDist2;
				                if (diff<0)return -1;
				                if (diff>0)return 1;
				                return 0;
							}
	    		    		});	
					}else{
						Collections.sort(venueList, new Comparator<String>() {
							@Override
							public int compare(String lhs, String rhs) {
								if (_AbstractResourceTaker.ISDEBUG&&cinemaInfoList.get(lhs)==null)Log.d(getClass().getName(), "cinemaInfoList.get("+lhs+")==null: "+(cinemaInfoList.get(lhs)==null));
								if (_AbstractResourceTaker.ISDEBUG&&cinemaInfoList.get(rhs)==null)Log.d(getClass().getName(), "cinemaInfoList.get("+rhs+")==null: "+(cinemaInfoList.get(rhs)==null));
								int lhs_proi=0,rhs_proi=0;
								if(cinemaInfoList.get(lhs)!=null&&cinemaLineInfoList.get(cinemaInfoList.get(lhs).line)!=null){
									lhs_proi=cinemaLineInfoList.get(cinemaInfoList.get(lhs).line).proi;
								}
								if(cinemaInfoList.get(rhs)!=null&&cinemaLineInfoList.get(cinemaInfoList.get(rhs).line)!=null){
									rhs_proi=cinemaLineInfoList.get(cinemaInfoList.get(rhs).line).proi;
								}
								if (_AbstractResourceTaker.ISDEBUG)Log.d(getClass().getName(), "sort venueList");
								if (_AbstractResourceTaker.ISDEBUG)Log.d(getClass().getName(), "sort venueList Left: " + (
										cinemaInfoList.get(lhs)!=null?
										cinemaLineInfoList.get(cinemaInfoList.get(lhs).line).name+"-"+
										cinemaInfoList.get(lhs).name:"null")
										+"-"+lhs_proi );
								if (_AbstractResourceTaker.ISDEBUG)Log.d(getClass().getName(), "sort venueList Right: " + (
										cinemaInfoList.get(rhs)!=null?
										cinemaLineInfoList.get(cinemaInfoList.get(rhs).line).name+"-"+
										cinemaInfoList.get(rhs).name:"null")+"-"+rhs_proi);
								if (_AbstractResourceTaker.ISDEBUG)Log.d(getClass().getName(), "sort venueList -------------------" );
								
								if (lhs_proi-rhs_proi==0){
									if(cinemaInfoList.get(lhs)!=null&&cinemaInfoList.get(rhs)!=null)return cinemaInfoList.get(lhs).line.compareTo(cinemaInfoList.get(rhs).line)!=0?cinemaInfoList.get(lhs).line.compareTo(cinemaInfoList.get(rhs).line):cinemaInfoList.get(lhs).id.compareTo(cinemaInfoList.get(rhs).id);
									if(cinemaInfoList.get(lhs)==null)return -1;
									else return 1;
								}
								return rhs_proi-lhs_proi;
	    		    		}
	    		    	});
					}
					checkTimeListCompleted();
				}
			});
			
		}else{
			currentTimeSlot=intTargetTimeSlot;
			getTimeTableDate();
		}
	}
	/**
	 * A launch venue overrides the other filters. Otherwise, when a line or district filter is
	 * set, the cinemas matching every set filter are collected; none matching gives an empty
	 * array, not null. With no filter at all, null is returned.
	 */
	private String[] getCinemaIds(Map<String, CinemaInfo> cinemaInfoList, String strVenueId, String strCinemaLineId, String strDistrictId){
		String[] strCinemaIds = null;
		if(strVenueId != null) {
			strCinemaIds = new String[] {strVenueId};
		} else if (strCinemaLineId != null || strDistrictId != null){
			ArrayList<String> alCinemaIdList = new ArrayList<String>();
			for (CinemaInfo cinemaInfo:cinemaInfoList.values()){
				if (strCinemaLineId!=null&&!strCinemaLineId.equals(cinemaInfo.line)) continue;
				if (strDistrictId!=null&&!cinemaInfo.region.equals(strDistrictId)) continue;
				
				alCinemaIdList.add(cinemaInfo.id);
			}
			strCinemaIds = alCinemaIdList.toArray(new String[alCinemaIdList.size()]);
		}
		return strCinemaIds;
	}
	/**
	 * Unions the movie's edition ids from the movie DB with those in its schedule. Duplicates are
	 * skipped and first-seen order is kept, movie DB entries first.
	 */
	public ArrayList<String> getTotalMovieEditionList(String strShowId, MovieDBUtil movieDb, ScheduleDBUtil scheduleDb){

		ArrayList<String> lstEdition = new ArrayList<String>();
		ArrayList<String> editionList = scheduleDb.getScheduleEdition(strShowId, null, null);
        Map<String, EditionInfo> editionInfoList= movieDb.getEditionInfo(strShowId, null);
        Set<String> stEditionId = editionInfoList.keySet();

     	for (Iterator<String>i=stEditionId.iterator(); i.hasNext();) {
     		String id=(String)i.next();
    
    	    if(!lstEdition.contains(id))
    	    lstEdition.add(id);
    	}
     	for(String id:editionList) {

			if(!lstEdition.contains(id))
				lstEdition.add(id);
       }
		return lstEdition;
	}
	
	/**
	 * Redraws the summary bar, timeline and cinema rows from the current fields. It does nothing
	 * until slot 3 has reported, and it re-checks detachment inside the posted runnable.
	 */
	private void checkTimeListCompleted(){
		if (_self.isDetached()) return;
		if (_self.getActivity()==null) return;

		if (_AbstractResourceTaker.ISDEBUG)Log.d(getClass().getName(), "checkTimeListCompleted: "+isCalled[3]);
		if(isCalled[3]){
			_Handler.post(new Runnable(){
				@Override 
				public void run() {
					if (_self.isDetached()) return;
					if (_self.getActivity()==null) return;
					if (_AbstractResourceTaker.ISDEBUG)Log.d(getClass().getName(), "start runnable in checkTimeListCompleted");
					
					Date now=new Date();
					 SimpleDateFormat sdf=new SimpleDateFormat("dd/MM");
					 // Same fixed weekday table as the date buttons, but mapped below to the
					 // longer txtMon-style labels for the summary bar.
					 SimpleDateFormat weekdaySDF=new SimpleDateFormat("E",new DateFormatSymbols(Locale.ENGLISH){  
					    public String[] getShortWeekdays() {  
					            return (new String[] {"Sat","Sun","Mon","Tue","Wed","Thu","Fri","Sat","Sun"});  
					    }}); 
					 										String strWeekday=weekdaySDF.format(currentDate);
														String day=sdf.format(currentDate);
														if (strWeekday.equals("Mon"))
										    				strWeekday=(String)getResources().getText(R.string.txtMon);
										    				if (strWeekday.equals("Tue"))
										    					strWeekday=(String)getResources().getText(R.string.txtTue);
										    				if (strWeekday.equals("Wed"))
										    					strWeekday=(String)getResources().getText(R.string.txtWed);
										    				if (strWeekday.equals("Thu"))
										    					strWeekday=(String)getResources().getText(R.string.txtThu);
										    				if (strWeekday.equals("Fri"))
										    					strWeekday=(String)getResources().getText(R.string.txtFri);
										    				if (strWeekday.equals("Sat"))
										    					strWeekday=(String)getResources().getText(R.string.txtSat);
										    				if (strWeekday.equals("Sun"))
										    					strWeekday=(String)getResources().getText(R.string.txtSun);
											       		
								        				  if (DateFormat.format("dd-MMM", currentDate).equals(DateFormat.format("dd-MMM", now)))
											    					day=(String)getResources().getText(R.string.txtToday);
								        				  if (DateFormat.format("dd-MMM", currentDate).equals(DateFormat.format("dd-MMM", new Date(now.getYear(),now.getMonth(),now.getDate()+1))))
											    					day=(String)getResources().getText(R.string.txtTomorrow);
								        				  
								txtCurrentDate.setText(new StringBuilder().append(day).append("(").append(strWeekday).append(")").toString());
								
				    			//selectDistrict
				    			if (strDistrictId==null&&!bnSortNearBy) {
				    				txtCurrentDistrict.setText(getResources().getString(R.string.txtRegionAll));
				    				btnScheduleDistricts.setText(getResources().getString(R.string.txtRegionAll));

								}else if(strDistrictId==null&&bnSortNearBy){
				    				txtCurrentDistrict.setText(getResources().getString(R.string.txtRegionNearBy));
				    				btnScheduleDistricts.setText(getResources().getString(R.string.txtRegionNearBy));

								}else {
				    				txtCurrentDistrict.setText(strDistrictId);
				    				btnScheduleDistricts.setText(strDistrictId);

				    			}
				    			
								// Both timeline layouts are inflated anew each redraw;
								// getImageViewList and getPointLayoutList size them from
								// timeslotWidth and attach the point click handlers.
								for (int i=timelineBGList.getChildCount()-1;i>=0;i--) {
									timelineBGList.removeViewAt(i);
								}
								for (int i=timelinePointList.getChildCount()-1;i>=0;i--) {
									timelinePointList.removeViewAt(i);
								}
								
								View view=inflater.inflate(R.layout.timeline_background, null);
								timelineBGArray=getImageViewList(view);
								timelineBGList.addView(view);
								view=inflater.inflate(R.layout.timeline_all_point, null);
								timelinePointArray=getPointLayoutList(view);
								timelinePointList.addView(view);
								
								// Slots 2 to 5 get the afternoon prefix; any other value leaves
								// the summary's slot text unchanged.
								switch (currentTimeSlot) {
								case 0:
				    				txtCurrentTimeslot.setText(getResources().getString(R.string.txtTimeslotAll));
									break;
								case 1:
				    				txtCurrentTimeslot.setText(getResources().getString(R.string.txtTimeslot1));
									break;
								case 2:
				    				txtCurrentTimeslot.setText(getResources().getString(R.string.txtAfternoon)+getResources().getString(R.string.txtTimeslot2));
									break;
								case 3:
				    				txtCurrentTimeslot.setText(getResources().getString(R.string.txtAfternoon)+getResources().getString(R.string.txtTimeslot3));
									break;
								case 4:
				    				txtCurrentTimeslot.setText(getResources().getString(R.string.txtAfternoon)+getResources().getString(R.string.txtTimeslot4));
									break;
								case 5:
				    				txtCurrentTimeslot.setText(getResources().getString(R.string.txtAfternoon)+getResources().getString(R.string.txtTimeslot5));
									break;
								default:
									break;
								}
							    SimpleDateFormat timeSdf=new SimpleDateFormat("HH:mm"); 
							    // Show times are printed in GMT+08:00 whatever the device time
							    // zone is.
							    timeSdf.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
							    int i;
							    if (!dateChange){

								} 
	    					
					         // Every point and segment is reset to hidden and white, and only the
					         // slots in timeslotList are shown below, with the current one in
					         // green.
					         for(i=0;i<TOTAL_TIMEPOINT;i++){
					            	
					            	
					        		timelineBGArray[i].setImageResource(R.drawable.timeline_white_middle);
					            	timelineBGArray[i].setVisibility(View.GONE);
					            	((ImageView)timelinePointArray[i].findViewById(R.id.imgTimePoint)).setImageResource(R.drawable.timetag_white);
					            	timelinePointArray[i].findViewById(R.id.txtTimeSpace).setVisibility(View.GONE);
					            	timelinePointArray[i].setVisibility(View.GONE);
					         }
					         if(timeslotList.size()>0){
							  timelineBGList.setVisibility(View.VISIBLE);
							  for (i=0;i<timeslotList.size();i++){
		    					int index=timeslotList.get(i).intValue();
		            					if (_AbstractResourceTaker.ISDEBUG)Log.d(getClass().getName(), "currentTimeSlot/index:"+currentTimeSlot+"/"+index);
		            					timelineBGArray[index].setVisibility(View.VISIBLE);
		            					timelinePointArray[index].setVisibility(View.VISIBLE);
		            					if(index==currentTimeSlot){
		            						timelineBGArray[index].setImageResource(R.drawable.timeline_green_middle);
		            						currentPoint=(ImageView)timelinePointArray[index].findViewById(R.id.imgTimePoint);
		            						currentPoint.setImageResource(R.drawable.timetag_green);
										}
				            			// The first visible point is centred in the first half
				            			// segment. For example, with a 216 px segment and a 60 px
				            			// point, the margin is 108 - 30 = 78.
				            			if(i==0) {
				            				LinearLayout.LayoutParams lp=(LinearLayout.LayoutParams)timelinePointArray[index].getLayoutParams();
						            			lp.leftMargin=timeslotWidth/2-(int)POINT_WIDTH_PX/2;
						            			timelinePointArray[index].setLayoutParams(lp);
				            			}
				            		if (index!=0&&index!=1&&i>=1){
				            			timeslotList.get(i-1).intValue();
		            		}
		            		// The last visible segment is half width when more than four slots
		            		// show; otherwise it stretches over the unused space. For example, 3
		            		// slots at 216 px give 108 + 216*2 = 540.
		            		if(i==timeslotList.size()-1) {
			            			ViewGroup.LayoutParams lpImg=timelineBGArray[index].getLayoutParams();
			            			if (timeslotList.size()>4)
		                		lpImg.width=timeslotWidth/2;
		                	else 
		                		lpImg.width=timeslotWidth/2+timeslotWidth*(5-timeslotList.size());
			            			timelineBGArray[index].setLayoutParams(lpImg);
			            		}
						  }
						  
					           
					            dateChange = false;
						}else{
							// With no slots the timeline is hidden but keeps its space, and the
							// dialog is dismissed here as well.
							timelineBGList.setVisibility(View.INVISIBLE);
							dismissLoading();
							dateChange = false;
						}
					         
		            		// Edition labels in time boxes are hidden while a specific edition is
		            		// filtered. They show when the movie has more than one edition
		            		// overall; otherwise they show only if the sole scheduled edition's
		            		// name contains "3d" or is non-blank and not "2d". For example, IMAX
		            		// shows, 2D doesn't.
		            		boolean isShowEdition = false;
		            		
		            		if(strEditionId != null && strEditionId.length > 0){
		            			isShowEdition = false;
			            	}else{
			            		if (totalMovieEditionList.size() > 1){
			            			isShowEdition = true;
			            		}else{
			            			if (editionList!=null&&editionList.size() > 0){
			            				String editionId = editionList.get(0);
			            				String editionName = (editionInfoList.get(editionId)!=null)?editionInfoList.get(editionId).name:null;
			            				
				            			if (editionName!=null&&editionName.toLowerCase().indexOf("3d")>-1){
				            				isShowEdition = true;
				            			}
				            			else if (editionName!=null&&!editionName.toLowerCase().trim().equals("2d")&& !editionName.toLowerCase().trim().equals("")){
				            				isShowEdition = true;
				            			}
			            			}else{
			            				isShowEdition = false;
			            			}
			            		}
			            	}


		            		
		            		for (i=llScheduleList.getChildCount()-1;i>=0;i--) {
								llScheduleList.removeViewAt(i);
							}

		            		if (showList!=null&&showList.size()>0){
		 	            		// Shows are grouped by cinema id, and rows follow the sorted
		 	            		// venueList. A cinema gets a row only if it has shows and is known
		 	            		// in cinemaInfoList.
		 	            		final Map<String, List<ShowInfo>> map=new HashMap<String,List<ShowInfo>>();
			            		for (ShowInfo showInfo:showList){
			            			List<ShowInfo> showInfoListItem=map.get(showInfo.cinema_id);
			            			if (showInfoListItem==null) showInfoListItem=new ArrayList<ShowInfo>();
			            			showInfoListItem.add(showInfo);
			            			map.put(showInfo.cinema_id, showInfoListItem);
			            		} 
		            		
		        				for (String venueId:venueList){
		        					final List<ShowInfo> showInfoList=map.get(venueId);
		        					
		        					final CinemaInfo cinemaInfo=cinemaInfoList.get(venueId);
		        					if (cinemaInfo==null&&_AbstractResourceTaker.ISDEBUG)Log.d(getClass().getName(), "cinemaInfo not found for "+venueId);
		        					if (showInfoList!=null&&showInfoList.size()>0&&cinemaInfo!=null){
		        					final View cinemaRowLayout=inflater.inflate(R.layout.schedule_row, null);
		        					
		        					TextView txtCinemaName=(TextView)cinemaRowLayout.findViewById(R.id.txtScheduleCinema);
		        					LinearLayout llScheduleTimePad= (LinearLayout)cinemaRowLayout.findViewById(R.id.llScheduleTimePad);
		        					if (cinemaLineInfoList.get(cinemaInfo.line)==null&&_AbstractResourceTaker.ISDEBUG)Log.d(getClass().getName(), "cinemaLineInfo not found for "+cinemaInfo.line+"/ "+cinemaInfo.name);
	        						String strCinemaLineName=(cinemaLineInfoList.get(cinemaInfo.line)!=null)?cinemaLineInfoList.get(cinemaInfo.line).name:"";
		        					String strCinemaName=cinemaInfo.name;
		        					String strFinalCinemaName;
		        					// The line name prefixes the cinema name with a space; when
		        					// the cinema name already starts with it, the rest is appended
		        					// after the space. For example, line "ABC" with cinema
		        					// "ABCMall" or "Mall" both give "ABC Mall".
		        					if (strCinemaLineName!=null){
		        						strFinalCinemaName=strCinemaName.startsWith(strCinemaLineName)?
	        										strCinemaLineName+
	        										" "+strCinemaName.substring(strCinemaLineName.length(), strCinemaName.length()):
	        									strCinemaLineName+
													" "+strCinemaName;
		        					}else{
		        						strFinalCinemaName=strCinemaName;
		        					}
		        					// For that specific line id with an empty line name, the
		        					// cinema name is used alone.
		        					if (strCinemaLineName.equals("")&&cinemaInfo.line.equals("VLN_HK_GRAND")){
		        						strFinalCinemaName=strCinemaName;
		        					}
		        					txtCinemaName.setText(strFinalCinemaName);
		        					
		    	    				// Tapping the cinema name opens that cinema's movie list,
		    	    				// passing the source screen and movie title as extras.
		    	    				txtCinemaName.setOnClickListener(new View.OnClickListener() {
										@Override
									public void onClick(View v) {
											Intent target=new Intent(getActivity(),CinemaMovieListActivity2.class);
											target.putExtra("VENUEID", cinemaInfo.id);
											target.putExtra("FROM","MovieDetailScheduleFragment");
			            						target.putExtra("From", "Movie Schedule");
			            						target.putExtra("Movie Name", movieInfo!=null?movieInfo.titleEng:"Unset");
											startActivity(target);
									}
									});
		    	    				
		    	    				View llScheduleTimeRow = inflater.inflate(R.layout.schedule_time_row, null);
		    	    				View[] scheduleTimeItems=getScheduleItems(llScheduleTimeRow);

		    	    				i=0;
		    	    				for (final ShowInfo showInfo:showInfoList){

			    	    				// Each row holds three time boxes. When a fourth show
			    	    				// arrives, the full row gets the bottom-line background,
			    	    				// is attached, and a new row starts. For example, 7 shows
			    	    				// give rows of 3, 3 and 1.
			    	    				if (i==3){
			    		    				for(View child:scheduleTimeItems)
			    		    					child.setBackgroundResource(R.drawable.schedule_timebox_right_bottom_line_bg);
			    	    					llScheduleTimePad.addView(llScheduleTimeRow);
			    	    					llScheduleTimeRow = inflater.inflate(R.layout.schedule_time_row, null);
			    	    					scheduleTimeItems=getScheduleItems(llScheduleTimeRow);
			    	    					i=0;	    	    					
			    	    				}
			    	    			

			    	    				final TextView currentTimeBoxT=(TextView)scheduleTimeItems[i].findViewById(R.id.txtScheduleTime);
			    	    				currentTimeBoxT.setText(timeSdf.format(showInfo.showTime));
			    	    				String strCurrentEditionName=null;
			    	    				strCurrentEditionName = (editionInfoList.get(showInfo.edition) != null)?editionInfoList.get(showInfo.edition).name:null;
			    	    				if (strCurrentEditionName == null || strCurrentEditionName.equals("")) strCurrentEditionName=getActivity().getResources().getString(R.string.txtEditionNormal);
			    	    				final TextView currentTimeBoxE=(TextView)scheduleTimeItems[i].findViewById(R.id.txtScheduleEdition);
			    	    				currentTimeBoxE.setText(strCurrentEditionName);
			    	    				// Integer tenths of free seats pick the colour: up to 3 is
			    	    				// red, up to 7 orange, above that green, and totalSeat 0
			    	    				// is green. For example, 39/100 gives 390/100 = 3, red;
			    	    				// 75/100 gives 7, orange; 80/100 gives 8, green.
			    	    				if (showInfo.totalSeat>0&&(showInfo.freeSeat*10)/(showInfo.totalSeat)<=3){
			    	    					currentTimeBoxT.setTextColor(Color.RED);
				    	    				currentTimeBoxE.setTextColor(Color.RED);
			    	    				}else if (showInfo.totalSeat>0&&(showInfo.freeSeat*10)/(showInfo.totalSeat)<=7){
			    	    					currentTimeBoxT.setTextColor(getResources().getColor(R.color.textcolor_orange));
			    	    					currentTimeBoxE.setTextColor(getResources().getColor(R.color.textcolor_orange));
			    	    				}else{
			    	    					currentTimeBoxT.setTextColor(Color.GREEN);
			    	    					currentTimeBoxE.setTextColor(Color.GREEN);
			    	    				}
			    	    				
			    	    				if (isShowEdition){
											currentTimeBoxE.setVisibility(View.VISIBLE);
											scheduleTimeItems[i].findViewById(R.id.imgScheduleLine).setVisibility(View.VISIBLE);
		    	    					}else{
		    	    						currentTimeBoxE.setVisibility(View.GONE);
		    	    						scheduleTimeItems[i].findViewById(R.id.imgScheduleLine).setVisibility(View.GONE);
		    	    					}
			    	    				// Booking records strLastScheduleId first, because
			    	    				// logFlurryIntoSeatPlan looks the show up by it. It then
			    	    				// follows the same web or native seat plan choice as the
			    	    				// automatic jump in loadData.
			    	    				scheduleTimeItems[i].setOnClickListener(new View.OnClickListener() {
											@Override
											public void onClick(View v) {
												strLastScheduleId=showInfo.id;
			    	    		    			//process booking
												if (showInfo.bnwebseatplan){
        	    	    		    			String strUrl=rat.getAPIDomain()
													+"/java/MTELMovieWidgetAPI/buyticket.api?schid="+showInfo.id+"&"
													+rat.getCommonParameter();
													Intent in = new Intent(getActivity(),WebActivity.class);
        	    	    							in.putExtra("URL", strUrl);
        	    	    							getActivity().startActivity(in);
												logFlurryIntoSeatPlan();
												}else{
												Intent in = new Intent(getActivity(),SeatPlanActivity.class);
												in.putExtra("MODE", intMode);
												in.putExtra("DATE", currentDate.getTime());
												in.putExtra("SHOWID", strShowId);
												in.putExtra("VENUEID", showInfo.cinema_id);
												in.putExtra("EDITIONID", showInfo.edition);
												in.putExtra("SCHEDULEID", showInfo.id);
												getActivity().startActivity(in);
												}
											}
										});
			    	    				i++;
			    	    			}
		    	    				
		    	    				// Unused boxes in the last row are made invisible, not
		    	    				// removed, so the filled boxes keep their width and position.
		    	    				for (;i<3;i++) {
		    	    					scheduleTimeItems[i].findViewById(R.id.imgScheduleLine).setVisibility(View.GONE);
		    	    					scheduleTimeItems[i].findViewById(R.id.txtScheduleEdition).setVisibility(View.GONE);
		    	    					scheduleTimeItems[i].setVisibility(View.INVISIBLE);
		    	    				}	
		    	    				
		    	    				llScheduleTimePad.addView(llScheduleTimeRow);
		    	    				llScheduleList.addView(cinemaRowLayout);
		    	    				// Margins are set after addView because a view inflated with a
		    	    				// null root gets its LinearLayout.LayoutParams only when it is
		    	    				// added.
		    	    				LinearLayout.LayoutParams lp=(LinearLayout.LayoutParams) cinemaRowLayout.getLayoutParams();
		    	    				lp.setMargins(0, 2, 0, 2);
		    	    				cinemaRowLayout.setLayoutParams(lp);

		        					}
		        				}
		            		}else {
								// Empty state when the date has no slot or the filters leave no
								// show.
								TextView txtNodata=new TextView(getActivity());
								txtNodata.setText(R.string.nodata_schedule);
								LinearLayout.LayoutParams para=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.FILL_PARENT);
								para.gravity=Gravity.CENTER;
								txtNodata.setTextColor(getResources().getColor(R.color.white));
								txtNodata.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
								txtNodata.setLayoutParams(para);
								txtNodata.setGravity(Gravity.CENTER);
								llScheduleList.addView(txtNodata);

		    	    			
		            		}
		            		// Each redraw returns the list to the top and closes whatever loading
		            		// dialog the caller opened.
		            		svScheduleList.scrollTo(0, 0);
		            		dismissLoading();

				}
			});

				
		}
		
	}
	
	/**
	 * Finds the item views of a 3-, 4- or 5-item row by fixed ids and sizes each to screen width
	 * divided by the count, keeping the button drawable's aspect ratio. For example, 3 items on
	 * 1080 px are 360 px wide. Only the sizes 3, 4 and 5 have enough ids.
	 */
	private View[] getTextViewList(View parent,int intViewSize){
		Drawable baseDr=getResources().getDrawable(R.drawable.allcinema_pulldown_btn_off);
		int intBaseWidth=baseDr.getMinimumWidth();
		int intBaseHeight=baseDr.getMinimumHeight();
		baseDr.setCallback(null);
		
		int intWidth=rat.getScreenWidth()/intViewSize;
		  int intHeight=intBaseHeight*intWidth/intBaseWidth;
		int[] rid=new int[]{
      			R.id.btnItem1, R.id.btnItem2, R.id.btnItem3, R.id.btnItem4
      			};
		if (intViewSize==5)
		      			rid=new int[]{
              		R.id.btnItem1, R.id.btnItem2, R.id.btnItem3, R.id.btnItem4, R.id.btnItem5
              		};
      		View[] result=new View[intViewSize];
      		 for (int intIndex=0;intIndex<intViewSize;intIndex++){
      			result[intIndex]=parent.findViewById(rid[intIndex]);     	        	    			
		        ViewGroup.LayoutParams lp= (ViewGroup.LayoutParams)result[intIndex].getLayoutParams();
		        lp.width=intWidth;
		        lp.height=intHeight;
		        result[intIndex].setLayoutParams(lp);
      		 }
		return result;
	}
	/**
	 * BG1 is sized to half a segment, but its array slot is then reused for BG2. The returned
	 * array therefore holds BG2 to BG6 at full segment width, followed by BG7 at half width.
	 */
	private ImageView[] getImageViewList(View parent){
		  	ImageView[] result=new ImageView[TOTAL_TIMEPOINT];
  			int[] rid=new int[]{
          			R.id.timelineBG2, R.id.timelineBG3, R.id.timelineBG4, R.id.timelineBG5, R.id.timelineBG6
          			};
		  	result[0]=(ImageView) parent.findViewById(R.id.timelineBG1);
		  	ViewGroup.LayoutParams lp= (ViewGroup.LayoutParams)result[0].getLayoutParams();
	        lp.width=timeslotWidth/2;
	        result[0].setLayoutParams(lp);
	        result[TOTAL_TIMEPOINT-1]=(ImageView) parent.findViewById(R.id.timelineBG7);
	        lp= (ViewGroup.LayoutParams)result[TOTAL_TIMEPOINT-1].getLayoutParams();
	        lp.width=timeslotWidth/2;
	        result[TOTAL_TIMEPOINT-1].setLayoutParams(lp);
	  		 for (int intIndex=0;intIndex<TOTAL_TIMEPOINT-1;intIndex++){
	  			result[intIndex]=(ImageView) parent.findViewById(rid[intIndex]);
	  			lp= (ViewGroup.LayoutParams)result[intIndex].getLayoutParams();
		        lp.width=timeslotWidth;
		        result[intIndex].setLayoutParams(lp);
	  		 }
	  		return result;
  	}
	/**
	 * The first point's margin centres it on half a segment; every later one is offset by a
	 * segment minus a point, so centres are one segment apart. For example, with 216 px and 60 px,
	 * margins are 78 then 156, giving centres at 108, 324, and so on.
	 */
	private View[] getPointLayoutList(View parent){
		  	View[] result=new View[TOTAL_TIMEPOINT];
			int[] rid=new int[]{
	      			R.id.timelinePoint1, R.id.timelinePoint2, R.id.timelinePoint3, R.id.timelinePoint4, R.id.timelinePoint5, R.id.timelinePoint6
	      			};
	  		 for (int i=0;i<rid.length;i++){
	  			  	result[i]=(LinearLayout) parent.findViewById(rid[i]);
					LinearLayout.LayoutParams lp= (LinearLayout.LayoutParams)result[i].getLayoutParams();
			        if (_AbstractResourceTaker.ISDEBUG) Log.d(this.getClass().getName(), "point width: "+result[i].getWidth()+" timeslotWidth: "+timeslotWidth);

					float pointWidth = getResources().getDimensionPixelSize(R.dimen.timeline_point_width);
					float pointWidthRes = getResources().getDimension(R.dimen.timeline_point_width);
					if (_AbstractResourceTaker.ISDEBUG) Log.d(this.getClass().getName(), "point width in demins xml(px): "+ pointWidth);
					if (_AbstractResourceTaker.ISDEBUG) Log.d(this.getClass().getName(), "point width in demins xml: "+ pointWidthRes);
					if (_AbstractResourceTaker.ISDEBUG) Log.d(this.getClass().getName(), "point width in px: "+ rat.xdp2pixels((int) pointWidth));


					if (i == 0){
						lp.leftMargin=timeslotWidth/2-(int)POINT_WIDTH_PX/2;
					}else{
						lp.leftMargin=timeslotWidth-(int)POINT_WIDTH_PX;
					}
			        result[i].setLayoutParams(lp);
		            result[i].findViewById(R.id.txtTimeSpace).setVisibility(View.GONE);
		            final int temp=i;
		            // The previous point and its segment are turned white using the old
		            // currentTimeSlot before it is replaced. The new slot is then stored and
		            // loaded, and an analytics label is logged by index.
		            result[i].findViewById(R.id.imgTimePoint).setOnClickListener(new View.OnClickListener() {
	            		@Override
	            		public void onClick(View v) {
	            			if(currentPoint!=null && currentPoint!=(ImageView)v) {
	            				currentPoint.setImageResource(R.drawable.timetag_white);
	            				timelineBGArray[currentTimeSlot].setImageResource(R.drawable.timeline_white_middle);
	            			}
	            			currentPoint=(ImageView)v;
	            			currentPoint.setImageResource(R.drawable.timetag_green);
	            			timelineBGArray[temp].setImageResource(R.drawable.timeline_green_middle);
	            			currentTimeSlot=temp;
							loadTimeSlotSchedule(currentTimeSlot);
	            			Map<String, String> params = new HashMap<String, String>();
        	    					switch(temp){
	            					case 0:
	            						params.put("Time Slot", "All");
	            						break;
	            					case 1:
	            						params.put("Time Slot", "Morning");
	            						
	            						break;
	            					case 2:
	            						params.put("Time Slot", "12PM");
	            					
	            						break;
	            					case 3: 
	            						params.put("Time Slot", "3PM");
	            						
	            						break;
	            					case 4: 
	            						params.put("Time Slot", "7PM");
	            						
	            						break;
	            					case 5: 
	            						params.put("Time Slot", "10PM");
	            						
	            						break;
	            					case 6: 
	            						params.put("Time Slot", "11PM");
	            						
	            						break;
        	    					}
        	    					
        	    					FlurryAgent.logEvent("Action - Movie Detail Change Time Slot",params);
	            		    	
	            		}
		        		});
		            
		            switch(i){
		            case 6: ((TextView)result[i].findViewById(R.id.txtTimePoint)).setText(R.string.txtTimeslot6);
		            case 0: ((TextView)result[i].findViewById(R.id.txtTimePoint)).setText(R.string.txtTimeslotAll);break;
		            case 1: ((TextView)result[i].findViewById(R.id.txtTimePoint)).setText(R.string.txtTimeslot1);break;
		            case 2: ((TextView)result[i].findViewById(R.id.txtTimePoint)).setText(R.string.txtTimeslot2);break;
		            case 3: ((TextView)result[i].findViewById(R.id.txtTimePoint)).setText(R.string.txtTimeslot3);break;
		            case 4: ((TextView)result[i].findViewById(R.id.txtTimePoint)).setText(R.string.txtTimeslot4);break;
		            case 5: ((TextView)result[i].findViewById(R.id.txtTimePoint)).setText(R.string.txtTimeslot5);break;
		            }
	  		 }
	  		return result;
  	}
	/**
	 * Returns the three time boxes of a row, each two ninths of the screen wide, for example 240
	 * px on 1080 px.
	 */
	private View[] getScheduleItems(View parent){
		int[] rid=new int[]{
      			R.id.schedult_time_item1, R.id.schedult_time_item2, R.id.schedult_time_item3
      			};
  		View[] result=new View[3];
  		int width=rat.getScreenWidth()*2/9;
		 for (int intIndex=0;intIndex<3;intIndex++){
      			result[intIndex]=parent.findViewById(rid[intIndex]);     	        	    			
		        ViewGroup.LayoutParams lp= (ViewGroup.LayoutParams)result[intIndex].getLayoutParams();
		        lp.width=width;
		        result[intIndex].setLayoutParams(lp);
		        
		 }		        
		return result;
	}
	// Toggles the pull-down panel belonging to the tapped filter button.
	View.OnClickListener ocl=new View.OnClickListener(){
		@Override
		public void onClick(final View v) {
			// Taps arriving during a slide are ignored. The tapped button either closes its own
			// open panel, swaps from another open panel (slide out, then slide in), or opens a
			// panel when none is open.
			if (isAnim) return;
			View llNewPullDown=null;
			if (v==btnScheduleCinemas){
				llNewPullDown=llScheduleCinemas;
			}else if (v==btnScheduleEditions){
				llNewPullDown=llScheduleEditions;
			}else if (v==btnScheduleDistricts){
				llNewPullDown=llScheduleDistricts;
			}
			final Animation slideIn = AnimationUtils.loadAnimation((parentView.getContext()), R.anim.slide_in_up);
			Animation slideOut = AnimationUtils.loadAnimation((parentView.getContext()),R.anim.slide_out_up);
			
			// Closing its own panel also handles the grid items' performClick, which always
			// targets the open panel's button.
			if (llNewPullDown!=null&&llNewPullDown==llCurrentPullDown){
				slideOut.setAnimationListener(new Animation.AnimationListener() {
	        		@Override
					public void onAnimationStart(Animation animation) {
						isAnim=true;
					}
					@Override
					public void onAnimationRepeat(Animation animation) {
					}
					@Override
					public void onAnimationEnd(Animation animation) {
						// Cleanup waits for the slide-out to end so the panel stays visible while
						// it animates.
						llCurrentPullDown.setVisibility(View.GONE);
						btnCurrentButton.setBackgroundResource(R.drawable.btn_filler_off);
						llCurrentPullDown=null;
						btnCurrentButton=null;
						isAnim=false;
					}
				});
				llCurrentPullDown.startAnimation(slideOut);
			}else if(llNewPullDown!=null) {
				if (llCurrentPullDown!=null){
					final View llNewPullDown2=llNewPullDown;
					slideOut.setAnimationListener(new Animation.AnimationListener() {
		        		@Override
						public void onAnimationStart(Animation animation) {
							isAnim=true;
						}
						@Override
						public void onAnimationRepeat(Animation animation) {
						}
						@Override
						public void onAnimationEnd(Animation animation) {
							// The new panel is shown and slid in only after the old one has
							// finished sliding out, and isAnim stays set through both animations.
							llCurrentPullDown.setVisibility(View.GONE);
							btnCurrentButton.setBackgroundResource(R.drawable.btn_filler_off);
							llCurrentPullDown=llNewPullDown2;
							btnCurrentButton=(TextView) v;
							llCurrentPullDown.setVisibility(View.VISIBLE);
							slideIn.setAnimationListener(new Animation.AnimationListener() {
				        		@Override
								public void onAnimationStart(Animation animation) {

								}
								@Override
								public void onAnimationRepeat(Animation animation) {
								}
								@Override
								public void onAnimationEnd(Animation animation) {
														isAnim=false;
								}
							});
							llCurrentPullDown.startAnimation(slideIn);
							btnCurrentButton.setBackgroundResource(R.drawable.btn_filler_on);
						}
					});
					llCurrentPullDown.startAnimation(slideOut);
				}else{
					llCurrentPullDown=llNewPullDown;
					btnCurrentButton=(TextView) v;
					llCurrentPullDown.setVisibility(View.VISIBLE);
					slideIn.setAnimationListener(new Animation.AnimationListener() {
		        		@Override
						public void onAnimationStart(Animation animation) {
							isAnim=true;
						}
						@Override
						public void onAnimationRepeat(Animation animation) {
						}
						@Override
						public void onAnimationEnd(Animation animation) {
												isAnim=false;
						}
					});
					llCurrentPullDown.startAnimation(slideIn);
					btnCurrentButton.setBackgroundResource(R.drawable.btn_filler_on);
				}
					
			}
		}						
	};
	
	
	/**
	 * Both fling handlers post a runnable that only checks isAnim_topbar and then returns, so a
	 * fling on the list changes no state.
	 */
	class MyFlingGestureListener extends FlingGestureListener{
        @Override
        public void flingUp() {
        	_Handler.post(new Runnable(){
        		@Override
				public void run() {
        			if (isAnim_topbar)return;
        		}
        	});
	        return;
	   }
        
        
        @Override
        public void flingDown() {
			_Handler.post(new Runnable(){
        		@Override
				public void run() {
					if (isAnim_topbar)return;
        		}
			});
	        return;
	   }
	}
	/**
	 * Logs the booked show from strLastScheduleId: hours until it starts, bucketed below 12, below
	 * 24 or more, then its hour, weekday and the cinema's English name. Integer division
	 * truncates, so 11.9 hours counts as 11 and falls in the first bucket, and a past show does
	 * too.
	 */
	private void logFlurryIntoSeatPlan()
	{
		Map<String, String> params = new HashMap<String, String>();
		if (scheduleDb!=null){
			ShowInfo currentShow = scheduleDb.getSchedule(strLastScheduleId);
			Calendar nowCalendar = Calendar.getInstance();
			Calendar currentCalendar = Calendar.getInstance();
			currentCalendar.setTime(currentShow.showTime);
		
			int waitHour =(int)(currentShow.showTime.getTime() - nowCalendar.getTimeInMillis())/3600000;
			
			if (waitHour<12){
				params.put("Schedule Date", "within 12 hours");
			}else if(waitHour<24){
				params.put("Schedule Date", "within 1 day");
			}else {
				params.put("Schedule Date", "over 1 day");
			}
			if (currentShow.showTime!=null){
				SimpleDateFormat hoursdf = new SimpleDateFormat("HH");
				
				params.put("Hours", hoursdf.format(currentShow.showTime));
			}
			// Calendar.DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, which these cases
			// follow.
			switch (currentCalendar.get(Calendar.DAY_OF_WEEK)){
			case 1:
				params.put("Weekday", "SUN");
				break;
			case 2:
				params.put("Weekday", "MON");
				break;
			case 3:
				params.put("Weekday", "THE");
				break;
			case 4:
				params.put("Weekday", "WED");
				break;
			case 5:
				params.put("Weekday", "THUR");
				break;
			case 6:
				params.put("Weekday", "FRI");
				break;
			case 7:
				params.put("Weekday", "SAT");
				break;
			
			}
			CinemaInfo cinemaInfo=this.cinemaInfoList.get(currentShow.cinema_id);
			if(cinemaInfo!=null&&cinemaInfo.nameEng!=null)
			{
				params.put("Cinema Name", cinemaInfo.nameEng);
			}
			
			FlurryAgent.logEvent("Seating Plan",params);
		}
	}

}
