/*
 * Shows every showing of one movie as horizontal timelines grouped by cinema, with four pull-down
 * filters for date, cinema line, edition and district. onStart calls loadData, which starts four
 * fetches in parallel; each callback marks its slot in isCalled and calls checkCompleted, which
 * builds the pull-down buttons once all four are done. Every filter change, and the first build,
 * calls getTimeTableDate, which filters cinemas, fetches venues and shows, and sorts them.
 * checkTimeListCompleted then draws one timeline per cinema and edition, and all timelines scroll
 * together. Touching a time point opens SeatPlanActivity; a schedule id passed in the intent opens
 * it at once.
 */
package com.lorlevo.mtel.movie_express;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lorlevo.mtel.movie_express.bean.CinemaInfo;
import com.lorlevo.mtel.movie_express.bean.CinemaLineInfo;
import com.lorlevo.mtel.movie_express.bean.EditionInfo;
import com.lorlevo.mtel.movie_express.bean.MovieInfo;
import com.lorlevo.mtel.movie_express.bean.ShowInfo;
import com.lorlevo.mtel.movie_express.taker.MovieDBUtil;
import com.lorlevo.mtel.movie_express.taker.ScheduleDBUtil;
import com.lorlevo.mtel.movie_express.taker.WifiAuthRequestedException;
import com.lorlevo.mtel.movie_express.util.GetGPSUtil;
import com.lorlevo.mtel.movie_express.widget.TimelineScrollView;
import com.lorlevo.mtel.movie_express.widget.VerticalScrollView;
import com.evnevo.AndroidApp.AD.ADBean;
import com.evnevo.AndroidApp.BasicCallBack;
import com.evnevo.AndroidApp.Widget.ScalableImageView.WrapMotionEvent;
import com.evnevo.AndroidApp._AbstractResourceTaker;

import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.http.conn.HttpHostConnectException;

/**
 * Maintains movie schedule and details.
 */
public class MovieDetailScheduleFragment extends _AbstractFragment {
    /**
     * Selected show date that every schedule query uses. checkCompleted sets it to the first
     * listed date, or to now when there is none, and a date button click replaces it.
     */
    public Date currentDate = null;
    /**
     * Looked up by strShowId once the movie DB arrives; it stays null if that id is not in the
     * map.
     */
    public MovieInfo movieInfo = null;
    public static final String PAGENAME = "MovieDetailScheduleFragment";
    /**
     * Static, so it outlives this fragment. It holds the schedule id last sent to
     * SeatPlanActivity, and onAttach compares against it so the same incoming schedule id does not
     * reopen the seat plan a second time.
     */
    public static String strLastScheduleId = null;

    /**
     * Static cache of the drawable used for time points with few free seats. It is loaded on first
     * use and then shared by every later timeline.
     */
    private static Drawable dwTimePoint_White = null;
    private static Drawable dwTimePoint_Yellow = null;
    /**
     * Width in dp given to each time point in a timeline; the spacer widths and the total row
     * width are computed from it.
     */
    private static final int POINT_WIDTH_DP = 50;
    /**
     * Half of POINT_WIDTH_DP. A spacer ends this far before a show's position, so the point's
     * centre lands on the position.
     */
    private static final int POINT_HALFWIDTH_DP = 25;

    public ViewGroup         parentView;
    TextView                 btnScheduleDates;
    TextView                 btnScheduleCinemas;
    TextView                 btnScheduleEditions;
    TextView                 btnScheduleDistricts;
    LinearLayout             dateList;
    LinearLayout             scheduleList;
    /**
     * Cinema ids that have shows under the current filters, in display order after the sort in
     * getTimeTableDate.
     */
    protected ArrayList<String>          venueList;
    /**
     * Shows matching the current filters. Each is later matched to a venue by cinema_id and
     * grouped by edition.
     */
    protected ArrayList<ShowInfo>        showList;
    /**
     * Dates with shows for this movie (limited to strVenueId when it is set). There is one button
     * per date.
     */
    protected ArrayList<Date>            showDateList;
    /**
     * Edition ids with shows for this movie. checkCompleted merges ids that share a display name
     * into one button.
     */
    protected ArrayList<String>          editionList;
    protected Map<String,EditionInfo>    editionInfoList;
    protected Map<String,CinemaInfo>     cinemaInfoList;
    protected Map<String,CinemaLineInfo> cinemaLineInfoList;
    LayoutInflater                       inflater;
    VerticalScrollView       scheduleScroller;
    /**
     * One slot per fetch started in loadData: 0 is the ad source, 1 the ad list, 2 the movie DB
     * and 3 the schedule DB. Each slot is set to the value getData returns and cleared when its
     * callback runs.
     */
    private boolean[]        isCalling = new boolean[]{false,false,false,false};
    /**
     * Same slots as isCalling. A slot turns true once its fetch has finished, whether it succeeded
     * or failed. checkCompleted waits for all four, and checkTimeListCompleted checks slot 3.
     */
    private boolean[]        isCalled = new boolean[]{false,false,false,false};
    GetGPSUtil               gpsUtil;
    /**
     * Last fix from the "near by" district button. The distance sort uses it only while
     * bnSortNearBy is true.
     */
    Location                 gpsLoc = null;

    View               llScheduleDates;
    LinearLayout       llScheduleCinemas;
    LinearLayout       llScheduleEditions;
    LinearLayout       llScheduleDistricts;

    /**
     * The tab button whose pull-down is open, paired with llCurrentPullDown. Both are null
     * together when no pull-down is shown.
     */
    TextView           btnCurrentButton = null;
    /**
     * Highlighted button in each pull-down. Every option click sets the old one back to the off
     * background before highlighting the new one, so these must be set before any option can be
     * clicked.
     */
    TextView           txtDateSelected = null;
    TextView           txtCinemaSelected = null;
    TextView           txtEditionSelected = null;
    TextView           txtDistrictSelected = null;

    /**
     * The pull-down panel now visible, or null. The tab click handler, the scroll handler and
     * onPause all read and clear it.
     */
    View               llCurrentPullDown = null;
    View               llTopPanel = null;

    /**
     * Pinned cinema line header. Each timeline rebuild hides it again.
     */
    ViewGroup          pinnedHeader = null;
    TextView           txtPinnedCinemaLineName = null;
    ImageView          impPinnedCinemaLineIcon = null;
    /**
     * Views rebuilt on every timeline rebuild. allTimeline is also the set that scrolls in step
     * and the target of forwarded touches.
     */
    ArrayList<ViewGroup> allCinemaLineHeader = new ArrayList<ViewGroup>();
    ArrayList<TimelineScrollView> allTimeline = new ArrayList<TimelineScrollView>();
    ArrayList<View>     allTimelineBG = new ArrayList<View>();

	/* ************************************************************************************
     * Startup sequence for Android
	 *************************************************************************************/
    public void onCreate(Bundle savedInstanceState) {
        // Tell the framework to try to keep this fragment around during a configuration change
        setRetainInstance(true);

        // Because the instance is retained, fields such as the filter ids and the fetched maps
        // stay across a configuration change, while views are inflated again in onCreateView.
        super.onCreate(savedInstanceState);
    }

    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }
    /**
     * Read from the intent extra MODE and passed on unchanged to SeatPlanActivity.
     */
    public int intMode = 0;
    protected String strShowId = null;
    protected String strScheduleId = null;
    protected String strVenueId = null;
    protected String strCinemaLineId = null;
    protected String strDistrictId = null;
    /**
     * Every edition id that shares the chosen display name, so one edition button matches all of
     * them. Null means no edition filter.
     */
    protected String[] strEditionId = null;
    protected String strEditionName = null;
    /**
     * True after a successful "near by" selection. Venues are then ordered by distance from gpsLoc
     * and shown in one group with no cinema line headers.
     */
    boolean bnSortNearBy = false;

    /**
     * True while a pull-down or top panel animation runs. Tab clicks and scroll-driven panel
     * changes are ignored until an animation end handler clears it.
     */
    boolean isAnim = false;
    /**
     * Horizontal position last applied to all timelines. It stops the scroll sync from echoing
     * between timelines.
     */
    int intTargetTimelineScroll = 0;
    /**
     * Smallest and largest showPosition of the current showList. Every timeline starts at the
     * minimum so points line up across rows.
     */
    protected long intMinPositionX = 0L;
    protected long intMaxPositionX = 0L;
    /**
     * Time of the last timeline scroll, in milliseconds. Cinema name clicks within 500 ms of it
     * are ignored.
     */
    long lngLastTouchEventTime = 0L;
    int svHeight = 0;

    // Inflate layout
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated without a parent; the caller attaches the returned view.
        final ViewGroup vw = (ViewGroup)inflater.inflate(R.layout.fragment_moviedetailschedulelist, null);

        // Shared by all four tab buttons. Clicking the tab whose pull-down is open slides it out
        // and clears the pair. Clicking another tab while one is open slides the old one out and,
        // in its end handler, swaps in and slides in the new one. With none open, the new one
        // slides in at once.
        OnClickListener ocl = new OnClickListener() {
            public void onClick(final View v) {
                if(!isAnim) {
                    View llNewPullDown = null;

                    if (v == btnScheduleDates) {
                        llNewPullDown = llScheduleDates;
                    } else if (v == btnScheduleCinemas) {
                        llNewPullDown = llScheduleCinemas;
                    } else if (v == btnScheduleEditions) {
                        llNewPullDown = llScheduleEditions;
                    } else if (v == btnScheduleDistricts) {
                        llNewPullDown = llScheduleDistricts;
                    }

                    // Play animation
                    final Animation slideIn = AnimationUtils.loadAnimation(parentView.getContext(), R.anim.slide_in_down);
                    final Animation slideOut = AnimationUtils.loadAnimation(parentView.getContext(), R.anim.slide_out_down);

                    // Same tab clicked again: only the close path runs. A view that is none of the
                    // four buttons leaves llNewPullDown null and nothing happens.
                    if (llNewPullDown != null && llNewPullDown == llCurrentPullDown) {
                        // Same as the current pulldown
                        slideOut.setAnimationListener(new AnimationListener() {
                            public void onAnimationStart(Animation animation) {
                                isAnim = true;
                            }

                            public void onAnimationRepeat(Animation animation) {
                            }

                            // Clearing the pair only after the animation ends keeps
                            // llCurrentPullDown usable inside this handler.
                            public void onAnimationEnd(Animation animation) {
                                // Hide the current pulldown
                                llCurrentPullDown.setVisibility(View.GONE);
                                btnCurrentButton.setBackgroundResource(R.drawable.allcinema_pulldown_btn_off);
                                llCurrentPullDown = null;
                                btnCurrentButton = null;
                                isAnim = false;

                            }
                        });
                        llCurrentPullDown.startAnimation(slideOut);
                    } else if (llNewPullDown != null) {
                        // Play animation
                        if (llCurrentPullDown != null) {
                            // Copied into a final local so the anonymous listener can use it after
                            // the outer branch returns.
                            final View llNewPullDown2 = llNewPullDown;
                            slideOut.setAnimationListener(new AnimationListener() {
                                public void onAnimationStart(Animation animation) {
                                    isAnim = true;
                                }

                                public void onAnimationRepeat(Animation animation) {
                                }

                                // The old panel is hidden and switched to the new one before
                                // slideIn starts. isAnim stays true across both animations and is
                                // cleared only when slideIn ends.
                                public void onAnimationEnd(Animation animation) {
                                    llCurrentPullDown.setVisibility(View.GONE);
                                    btnCurrentButton.setBackgroundResource(R.drawable.allcinema_pulldown_btn_off);
                                    llCurrentPullDown = llNewPullDown2;
                                    btnCurrentButton = (TextView) v;
                                    llCurrentPullDown.setVisibility(View.VISIBLE);

                                    slideIn.setAnimationListener(new AnimationListener() {
                                        public void onAnimationStart(Animation animation) {
                                        }

                                        public void onAnimationRepeat(Animation animation) {
                                        }

                                        public void onAnimationEnd(Animation animation) {
                                            // Resume onscroll handler
                                            isAnim = false;
                                        }
                                    });
                                    llCurrentPullDown.startAnimation(slideIn);

                                    btnCurrentButton.setBackgroundResource(R.drawable.allcinema_pulldown_btn_on);
                                }
                            });
                            llCurrentPullDown.startAnimation(slideOut);
                        } else {
                            // Nothing is open, so the panel is shown and slid in at once. The
                            // button turns "on" right away, not at the end of the animation.
                            llCurrentPullDown = llNewPullDown;
                            btnCurrentButton = (TextView) v;
                            llCurrentPullDown.setVisibility(View.VISIBLE);

                            slideIn.setAnimationListener(new AnimationListener() {
                                public void onAnimationStart(Animation animation) {
                                    isAnim = true;
                                }

                                public void onAnimationRepeat(Animation animation) {
                                }

                                public void onAnimationEnd(Animation animation) {
                                    isAnim = false;
                                }
                            });
                            llCurrentPullDown.startAnimation(slideIn);

                            btnCurrentButton.setBackgroundResource(R.drawable.allcinema_pulldown_btn_on);
                        }
                    } // New pulldown == null
                } // Not anim
            }
        };

        btnScheduleDates = (TextView)vw.findViewById(R.id.btnScheduleDates);
        btnScheduleDates.setOnClickListener(ocl);

        btnScheduleCinemas = (TextView)vw.findViewById(R.id.btnScheduleCinemas);
        btnScheduleCinemas.setOnClickListener(ocl);

        btnScheduleEditions = (TextView)vw.findViewById(R.id.btnScheduleEditions);
        btnScheduleEditions.setOnClickListener(ocl);

        btnScheduleDistricts = (TextView)vw.findViewById(R.id.btnScheduleDistricts);
        btnScheduleDistricts.setOnClickListener(ocl);

        //----- Resize buttons
        Drawable baseDr = this.getResources().getDrawable(R.drawable.allcinema_pulldown_btn_off);
        // The button drawable's natural size sets the aspect ratio for the tab buttons.
        int intBaseWidth = baseDr.getMinimumWidth();
        int intBaseHeight = baseDr.getMinimumHeight();
        baseDr.setCallback(null);

        //---- Display entry
        int intWidth = rat.getScreenWidth()/4;
        // Four tabs share the screen width, and height keeps the drawable's ratio. For example,
        // screen 1080 gives width 270; a 200 by 100 drawable then gives 100*270/200 = 135.
        int intHeight= intBaseHeight*intWidth/intBaseWidth;
        btnScheduleDates.getLayoutParams().width = intWidth;
        btnScheduleDates.getLayoutParams().height = intHeight;
        btnScheduleCinemas.getLayoutParams().width = intWidth;
        btnScheduleCinemas.getLayoutParams().height = intHeight;
        btnScheduleEditions.getLayoutParams().width = intWidth;
        btnScheduleEditions.getLayoutParams().height = intHeight;
        btnScheduleDistricts.getLayoutParams().width = intWidth;
        btnScheduleDistricts.getLayoutParams().height = intHeight;

        llTopPanel = vw.findViewById(R.id.llTopPanel);
        llScheduleDates = vw.findViewById(R.id.llScheduleDates);
        llScheduleCinemas = (LinearLayout)vw.findViewById(R.id.llScheduleCinemas);
        llScheduleEditions = (LinearLayout)vw.findViewById(R.id.llScheduleEditions);
        llScheduleDistricts = (LinearLayout)vw.findViewById(R.id.llScheduleDistricts);

        dateList = (LinearLayout)vw.findViewById(R.id.lstScheduleDates);
        scheduleScroller = (VerticalScrollView)vw.findViewById(R.id.svMainScroller);

        // Only from API 16 does the vertical scroller pass touches and horizontal-scroll checks to
        // the first timeline. Because timelines scroll in step, a sideways swipe anywhere moves
        // all of them.
        if(Build.VERSION.SDK_INT >= 16) {
            scheduleScroller.setOnTouchEventListener(new VerticalScrollView.OnTouchEventListener() {
                @Override
                public boolean onTouchEvent(MotionEvent event) {
                    boolean bnResult = false;

                    // Wrapped only to read pointer count and coordinates for the debug log.
                    WrapMotionEvent wrapEvent = WrapMotionEvent.wrap(event);
                    if(allTimeline!=null && allTimeline.size()>0) {
                        try {
                            // Only the first timeline gets the event; its scroll listener moves
                            // the rest. Any exception is logged in debug and leaves the result
                            // false.
                            bnResult = allTimeline.get(0).onTouchEvent(event);
                        } catch(Exception ex) {
                            if(_AbstractResourceTaker.ISDEBUG) {
                                Log.d(this.getClass().getName(), "VSS TouchEvent: " + event.getAction()+"("+wrapEvent.getPointerCount()+")" + " " + wrapEvent.getX() + "x" + wrapEvent.getY(), ex);
                            }
                        }
                    }

                    if(_AbstractResourceTaker.ISDEBUG) {
                        Log.d(this.getClass().getName(), "VSS TouchEvent: " + event.getAction()+"("+wrapEvent.getPointerCount()+")" + " " + wrapEvent.getX() + "x" + wrapEvent.getY() + " handled: " + bnResult);
                    }
                    return bnResult;
                }

                @Override
                public Boolean canScrollHorizontally(int direction) {
                    // Local mode value is used only in the debug log: 3 means a timeline answered,
                    // 4 means there are none.
                    int intMode = 0;

                    Boolean bnResult = null;
                    if(allTimeline!=null && allTimeline.size()>0) {
                        intMode = 3;
                        bnResult = Boolean.valueOf(allTimeline.get(0).canScrollHorizontally(direction));
                    } else {
                        intMode = 4;
                    }

                    if(_AbstractResourceTaker.ISDEBUG) {
                        Log.d(this.getClass().getName(), "VSS Scrollable check: " + direction + " handled("+intMode+"): " + bnResult);
                    }

                    // A true answer is returned as Boolean.TRUE. A false answer and the
                    // no-timeline case both end as null, so Boolean.FALSE is never returned.
                    if(bnResult !=null && bnResult.booleanValue()) {
                        // Nothing
                    } else {
                        if(intMode==3 || (bnResult ==null)) {
                            bnResult = null;
                        }
                    }

                    return (bnResult);
                }
            });
            // Scroll gestures go through a detector that moves the vertical scroller only for
            // mostly vertical drags. It always reports them as consumed.
            scheduleScroller.setGestureDetector(new GestureDetector(getActivity(), new GestureDetector.SimpleOnGestureListener(){
                public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                    // Ties count as vertical. For example, distanceX 5 and distanceY 5 scroll by
                    // 5; distanceX 8 and distanceY 3 do not scroll.
                    if(!(Math.abs(distanceX)>Math.abs(distanceY))) {
                        // It is a up/down scroll
                        scheduleScroller.scrollBy(0, Math.round(distanceY));
                    }

                    if(_AbstractResourceTaker.ISDEBUG) {
                        Log.d(this.getClass().getName(), "ODTL Scroll: " + distanceX + "x" + distanceY + " handled: "+true);
                    }
                    return true;
                }
            }));
        } // If SDK >= 16

        // Folds the top panel away on a fast downward scroll and brings it back on a fast upward
        // one. Any error is logged and stored with setLastError.
        scheduleScroller.setOnScrollListener(new VerticalScrollView.OnScrollListener() {

            public void onScroll(View scroller, int currentPos, int previousPos) {
                checkPosition();

                // The last child of the scroller is treated as the content, and its bottom is read
                // only for the debug log.
                View viewChild = ((ViewGroup)scroller).getChildAt(((ViewGroup)scroller).getChildCount()-1);
                int bottom = viewChild.getBottom();
                int sy = scroller.getScrollY();
                int sh = scroller.getHeight();

                if(rat.ISDEBUG) {
                    Log.d(getClass().getName(), "scheduleScroller bottom: " + (bottom) + " /sy: " + sy + " /sh: " + sh);
                }

                try {
                    if (Build.VERSION.SDK_INT > 11) {
                        if (rat.ISDEBUG) {
                            Log.d(this.getClass().getName(), rat.getScreenHeight() + " : " + scheduleScroller.getScaleY()
                                    + " /scheduleScroller height: " + scheduleScroller.getHeight()
                                    + " currentPos: " + currentPos + " /previousPos: " + previousPos + " : isAnim:" + isAnim
                                    + " /llTopPanel is visible: " + (llTopPanel.getVisibility() == View.VISIBLE));
                        }
                    }

                    // Panel moves only start when no animation is running, so one large scroll
                    // fires at most one panel animation.
                    if(!isAnim) {
                        // The step must exceed 100 and the view must not be at the top. For
                        // example, previousPos 300 and currentPos 450 gives 150, so the panel
                        // hides; 300 to 380 gives 80, so nothing happens.
                        if((currentPos-previousPos)>100 && currentPos > 0){ // Hide it when move down
                            if(llTopPanel.getVisibility() == View.VISIBLE) {
                                // Play animation
                                if(llCurrentPullDown!=null) {
                                    // With a pull-down open, it is closed first and the top panel
                                    // folds in its end handler. isAnim stays true until the panel
                                    // animation finishes.
                                    final Animation slideOut = AnimationUtils.loadAnimation(parentView.getContext(), R.anim.slide_out_down);
                                    slideOut.setAnimationListener(new AnimationListener() {
                                        public void onAnimationStart(Animation animation) {
                                            isAnim = true;
                                        }
                                        public void onAnimationRepeat(Animation animation) {}

                                        public void onAnimationEnd(Animation animation) {
                                            llCurrentPullDown.setVisibility(View.GONE);
                                            btnCurrentButton.setBackgroundResource(R.drawable.allcinema_pulldown_btn_off);
                                            llCurrentPullDown = null;
                                            btnCurrentButton = null;

                                            // Fold top panel
                                            final Animation slideOut = AnimationUtils.loadAnimation(parentView.getContext(), R.anim.slide_out_down);
                                            slideOut.setAnimationListener(new AnimationListener() {
                                                public void onAnimationStart(Animation animation) {}
                                                public void onAnimationRepeat(Animation animation) {}

                                                public void onAnimationEnd(Animation animation) {
                                                    isAnim = false;
                                                    llTopPanel.setVisibility(View.GONE);
                                                }
                                            });
                                            llTopPanel.startAnimation(slideOut);
                                        }
                                    });
                                    llCurrentPullDown.startAnimation(slideOut);
                                } else {
                                    // No pull-down is open, so only the top panel slides out and
                                    // is set GONE at the end.
                                    final Animation slideOut = AnimationUtils.loadAnimation(parentView.getContext(), R.anim.slide_out_down);
                                    slideOut.setAnimationListener(new AnimationListener() {
                                        public void onAnimationStart(Animation animation) {
                                            if(rat.ISDEBUG) {
                                                Log.d(getClass().getName(), "scheduleScroller slideOut onAnimationStart");
                                            }
                                            isAnim = true;
                                        }
                                        public void onAnimationRepeat(Animation animation) {}

                                        public void onAnimationEnd(Animation animation) {
                                            if(rat.ISDEBUG) {
                                                Log.d(getClass().getName(), "scheduleScroller slideOut onAnimationEnd");
                                            }
                                            isAnim = false;
                                            llTopPanel.setVisibility(View.GONE);
                                        }
                                    });
                                    llTopPanel.startAnimation(slideOut);
                                }
                            } // TopPanel is visible
                        } else if((currentPos-previousPos)<-100 && previousPos > 0) { // Show when move up
                            // Only a GONE panel is brought back, and it is set VISIBLE when the
                            // slide-in ends. The check previousPos > 0 means a scroll that starts
                            // at the top is not counted.
                            if(llTopPanel.getVisibility() == View.GONE) {
                                final Animation slideIn = AnimationUtils.loadAnimation(parentView.getContext(),R.anim.slide_in_down);
                                slideIn.setAnimationListener(new AnimationListener() {
                                    public void onAnimationStart(Animation animation) {
                                        if(rat.ISDEBUG) {
                                            Log.d(getClass().getName(), "scheduleScroller slideIn onAnimationStart");
                                        }
                                        isAnim = true;
                                    }
                                    public void onAnimationRepeat(Animation animation) {}

                                    public void onAnimationEnd(Animation animation) {
                                        if(rat.ISDEBUG) {
                                            Log.d(getClass().getName(), "scheduleScroller slideIn onAnimationEnd");
                                        }
                                        isAnim = false;
                                        llTopPanel.setVisibility(View.VISIBLE);
                                    }
                                });
                                llTopPanel.startAnimation(slideIn);
                            }
                        }
                    } // Is not INANIM
                } catch(Exception ex) {
                    if(rat.ISDEBUG) {
                        Log.d(this.getClass().getName(), "Error while scrolling main scroller", ex);
                    }
                    rat.setLastError(ex);
                }

            }
        });


        // The pinned header's name and icon views are kept in fields; checkTimeListCompleted hides
        // the header on each rebuild.
        pinnedHeader = (ViewGroup)vw.findViewById(R.id.rlCinemaLine);
        txtPinnedCinemaLineName = (TextView)pinnedHeader.findViewById(R.id.txtCinemaLine);
        impPinnedCinemaLineIcon = (ImageView)pinnedHeader.findViewById(R.id.imgCinemaLine);

        scheduleList = (LinearLayout)vw.findViewById(R.id.lstScheduleList);
        this.inflater = inflater;
        // Kept so animations can reach a Context through parentView.getContext().
        parentView = vw;
        return vw;
    }

    public void onStart() {
        super.onStart();

        // Init GPS
        gpsUtil = new GetGPSUtil(getActivity());

        // Runs on every start, so coming back to this fragment fetches the data again and rebuilds
        // the lists.
        loadData();
    }

    public void onResume() {
        super.onResume();
    }

    public void onPause() {
        // Reset pulldown
        if(btnCurrentButton != null) {
            // Closes any open pull-down without animation, so it is shut when the fragment comes
            // back.
            btnCurrentButton.setBackgroundResource(R.drawable.allcinema_pulldown_btn_off);
            btnCurrentButton = null;
        }
        if(llCurrentPullDown != null) {
            llCurrentPullDown.setVisibility(View.GONE);
            llCurrentPullDown = null;
        }

        super.onPause();
    }

    public void onDestroy() {
        super.onDestroy();

        // Drops the cinema map reference when the fragment is destroyed.
        if(cinemaInfoList!=null) {
            cinemaInfoList = null;
        }
    }

    public void onAttach (Activity activity)  {
        super.onAttach(activity);

        //---- Check parent activity
        if(!(activity instanceof  MovieDetailActivity)) {
            if(rat.ISDEBUG) { Log.w(this.getClass().getName(), "The parent activity is not MovieDetailActivity! It is "+activity.getClass().getName());}
        }
        // Reads MODE, SHOWID, VENUEID and SCHEDULEID from the host activity's intent. With no
        // extras these keep their current values.
        Bundle bundle = activity.getIntent().getExtras();
        if(bundle!=null) {
            intMode = bundle.getInt("MODE");
            strShowId = bundle.getString("SHOWID");
            strVenueId = bundle.getString("VENUEID");
            strScheduleId = bundle.getString("SCHEDULEID");

            // If this schedule id was already sent to the seat plan, it is cleared, so returning
            // here does not reopen the seat plan.
            if(strLastScheduleId!=null && strLastScheduleId.equals(strScheduleId)) {
                strScheduleId = null;
            }
        }

    }

    public void onDetach () {
        super.onDetach();
    }
    /* ************************************************************************************
     * End of Startup sequence for Android
	 *************************************************************************************/



    /**
     * Data section
     */
    public void loadData() {
        // Show loading page
        this.showLoading(R.string.loading, R.string.loading_msg_downloadserver, null);

        // Four independent fetches start together and may finish in any order; each calls
        // checkCompleted. Failures in slots 0 and 1 still mark the slot done, so the ads cannot
        // block the page.
        isCalling[0] = (rat.getADSourceTaker().getData(new BasicCallBack<Map<String,String>>(){
            @Override
            public void recivedData(Map<String, String> data) {
                isCalling[0] = false;
                isCalled[0] = true;

                if(rat.ISDEBUG) {
                    Log.i(this.getClass().getName(), "ADSource: " + data.get("ADSOURCE") + " ID: " + data.get("ADPARAM"));
                }

                // Check the loading status
                checkCompleted();
            }

            @Override
            public void onFail(Exception ex) {
                rat.setLastError(ex);
                isCalling[0] = false;
                isCalled[0] = true;

                checkCompleted();
            }
        }));

        // Only completion matters here; the ad list itself is not used in this code.
        isCalling[1] = (rat.getADTaker().getData(new BasicCallBack<List<ADBean>>(){
            @Override
            public void recivedData(List<ADBean> adList) {
                isCalling[1] = false;
                isCalled[1] = true;

                // Check the loading status
                checkCompleted();
            }

            @Override
            public void onFail(Exception ex) {
                rat.setLastError(ex);
                isCalling[1] = false;
                isCalled[1] = true;

                checkCompleted();
            }
        }));

        //---- Get movie, cinema, cinema line and edition info
        isCalling[2] = (rat.getMovieDBTaker().getData(new BasicCallBack<MovieDBUtil>(){
            @Override
            public void recivedData(MovieDBUtil movieDB) {
                // The movie's entry is taken from the movie map by strShowId. The cinema, cinema
                // line and edition maps are kept for the filters and for labelling timelines.
                movieInfo = (MovieInfo) movieDB.getMovieInfo().get(strShowId);
                cinemaInfoList = movieDB.getCinemaInfo();
                cinemaLineInfoList = movieDB.getCinemaLineInfo();
                editionInfoList = movieDB.getEditionInfo(null,null);

                if(rat.ISDEBUG) {
                    Log.d(this.getClass().getName(), "Movie DB got");
                }

                // Finally complete this process
                isCalling[2] = false;
                isCalled[2] = true;
                checkCompleted();
            }

            @Override
            public void onFail(Exception ex) {
                rat.setLastError(ex);
                if(_AbstractResourceTaker.ISDEBUG) { Log.d(getClass().getName(), "Movie DB fail", ex); }

                // A failure here never marks slot 2 done. Instead an error dialog is shown, and
                // cancelling it finishes the host activity. Nothing is shown if the fragment is
                // already detached.
                if (_self.isDetached() || _self.getActivity() == null) return;
                // The most specific matching network exception picks the message; anything else
                // keeps the generic loading-show message. SocketTimeoutException is tested before
                // SocketException, so a timeout gets the timeout text through its own branch.
                String strMessage = getResources().getString(R.string.error_unknown_loadingshow);
                // Handle exception
                if(ex instanceof SocketTimeoutException) {
                    strMessage = getResources().getString(R.string.error_network_timeout);
                } else if(ex instanceof UnknownHostException) {
                    strMessage = getResources().getString(R.string.error_no_network);
                } else if(ex instanceof SocketException) {
                    strMessage = getResources().getString(R.string.error_network_timeout);
                } else if(ex instanceof HttpHostConnectException) {
                    strMessage = getResources().getString(R.string.error_server_maintain);
                } else if(ex instanceof WifiAuthRequestedException) {
                    strMessage = getResources().getString(R.string.error_network_need_auth);
                }

                showError("", strMessage, new DialogInterface.OnCancelListener() {
                    public void onCancel(DialogInterface dialog) {
                        //---- Finish this activity
                        getActivity().finish();
                    }
                });
            }
        }));

        //----- Get list of session
        isCalling[3] = (rat.getScheduleDBTaker().getData(new BasicCallBack<ScheduleDBUtil>(){
            // The date and edition lists are limited to strVenueId when one is set; otherwise null
            // is passed for the cinema filter.
            @Override
            public void recivedData(ScheduleDBUtil scheduleDB) {
                // Get dates
                showDateList = scheduleDB.getScheduleDate(strVenueId!=null? new String[]{strVenueId}:null, strShowId, null);
                editionList = scheduleDB.getScheduleEdition(strShowId,strVenueId!=null? new String[]{strVenueId}:null, null);

                if(rat.ISDEBUG) {
                    Log.d(this.getClass().getName(), "Schedule DB got");
                }

                // Finally complete this process
                isCalling[3] = false;
                isCalled[3] = true;
                checkCompleted();


                //---- Start "Select ticket" activity if a schedule ID was passed in
                if(strScheduleId != null) {
                    // Done only on the first schedule load and only when a schedule id came in.
                    // The lookup and the launch are posted to _Handler.
                    final ScheduleDBUtil dbUtil  = scheduleDB;

                    _Handler.post(new Runnable(){
                        public void run() {
                            // On UI thread
                            ShowInfo showInfo = dbUtil.getSchedule(strScheduleId);
                            // An id not found in the schedule DB launches nothing and keeps
                            // strScheduleId.
                            if(showInfo!=null) {
                                strLastScheduleId = strScheduleId;
                                Intent in = new Intent(getActivity(), SeatPlanActivity.class);
                                in.putExtra("MODE", intMode);
                                // DATE falls back step by step: the selected date, then the first
                                // show date, then now when there are no dates.
                                in.putExtra("DATE", (currentDate != null ? currentDate : (showDateList.isEmpty() ? new Date() : showDateList.get(0))).getTime());
                                in.putExtra("SHOWID",strShowId);
                                in.putExtra("VENUEID", showInfo.cinema_id);
                                in.putExtra("EDITIONID", showInfo.edition);
                                in.putExtra("SCHEDULEID", showInfo.id);
                                getActivity().startActivity(in);

                                // Cleared after launch, so a later schedule load does not open the
                                // seat plan again.
                                strScheduleId = null;
                            }
                        }
                    });


                } // If it has a schedule ID

            } // recivedData()

            @Override
            public void onFail(Exception ex) {
                rat.setLastError(ex);
                if(_AbstractResourceTaker.ISDEBUG) { Log.d(getClass().getName(), "Schedule DB fail", ex); }

                if (_self.isDetached() || _self.getActivity() == null) return;
                // Same mapping as for the movie DB, but with the generic loading-schedule text.
                String strMessage = getResources().getString(R.string.error_unknown_loadingschedule);
                // Handle exception
                if(ex instanceof SocketTimeoutException) {
                    strMessage = getResources().getString(R.string.error_network_timeout);
                } else if(ex instanceof UnknownHostException) {
                    strMessage = getResources().getString(R.string.error_no_network);
                } else if(ex instanceof SocketException) {
                    strMessage = getResources().getString(R.string.error_network_timeout);
                } else if(ex instanceof HttpHostConnectException) {
                    strMessage = getResources().getString(R.string.error_server_maintain);
                } else if(ex instanceof WifiAuthRequestedException) {
                    strMessage = getResources().getString(R.string.error_network_need_auth);
                }

                showError("", strMessage, new DialogInterface.OnCancelListener() {
                    public void onCancel(DialogInterface dialog) {
                        //---- Finish this activity
                        getActivity().finish();
                    }
                });
            }
        }));
    }

    private void checkCompleted() {
        // Views are built only after all four slots are done, and the build is posted to _Handler.
        // Since loadData runs on every onStart, this can run more than once, which is why the
        // date, cinema and edition lists are emptied first.
        if(_self.isDetached() || _self.getActivity() == null){return;}
        if(this.isCalled[0] && this.isCalled[1] && this.isCalled[2] && this.isCalled[3]) {
            _Handler.post(new Runnable() {

                public void run() {
                    // On UI thread
                    if(_self.isDetached() || _self.getActivity() == null){return;}
                    // weekdaySDF supplies its own short weekday table. SimpleDateFormat indexes it
                    // by the Calendar day value, 1 for Sunday through 7 for Saturday, so entries 0
                    // and 8 are not used.
                    SimpleDateFormat sdf = new SimpleDateFormat("dd/MM");
                    SimpleDateFormat weekdaySDF = new SimpleDateFormat("E", new DateFormatSymbols(Locale.ENGLISH) {
                        public String[] getShortWeekdays() {
                            return new String[] {"Sat", "Sun", "Mon", "Tue", "Wed", "Thu", "Fri", "Sat", "Sun"};
                        }
                    });

                    //----- Remove all child
                    for(int i=dateList.getChildCount()-1;i>=0;i--) {
                        dateList.removeViewAt(i);
                    }
                    for(int i=llScheduleCinemas.getChildCount()-1;i>=0;i--) {
                        llScheduleCinemas.removeViewAt(i);
                    }
                    for(int i=llScheduleEditions.getChildCount()-1;i>=0;i--) {
                        llScheduleEditions.removeViewAt(i);
                    }

                    // now serves as the reference for the "today" and "tomorrow" labels.
                    Date now = new Date();
                    int intIndex = 0;
                    for(final Date date: showDateList) {
                        try {
                            // The English short name is swapped for the matching string resource,
                            // so the labels follow the app's language.
                            String strWeekday = weekdaySDF.format(date);

                            String day = sdf.format(date);
                            if(strWeekday.equals("Mon")) {
                                strWeekday = (String)getResources().getText(R.string.txtMon);
                            }
                            if(strWeekday.equals("Tue")) {
                                strWeekday = (String)getResources().getText(R.string.txtTue);
                            }
                            if(strWeekday.equals("Wed")) {
                                strWeekday = (String)getResources().getText(R.string.txtWed);
                            }
                            if(strWeekday.equals("Thu")) {
                                strWeekday = (String)getResources().getText(R.string.txtThu);
                            }
                            if(strWeekday.equals("Fri")) {
                                strWeekday = (String)getResources().getText(R.string.txtFri);
                            }
                            if(strWeekday.equals("Sat")) {
                                strWeekday = (String)getResources().getText(R.string.txtSat);
                            }
                            if(strWeekday.equals("Sun")) {
                                strWeekday = (String)getResources().getText(R.string.txtSun);
                            }

                            // Matches on day and month only. A date equal to today shows the today
                            // label instead of dd/MM.
                            if(DateFormat.format("dd-MMM", date).equals((String) DateFormat.format("dd-MMM",now))) {
                                day = (String)getResources().getText(R.string.txtToday);
                            }
                            // The Date constructor rolls over, so the day after 31 January becomes
                            // 1 February. A match shows the tomorrow label.
                            if(DateFormat.format("dd-MMM", date).equals((String) DateFormat.format("dd-MMM",new Date(now.getYear(), now.getMonth(), now.getDate()+1)))) {
                                day = (String)getResources().getText(R.string.txtTomorrow);
                            }

                            TextView view = (TextView)inflater.inflate(R.layout.listitem_moviedetailscheduledate, null);
                            // The first date starts selected and becomes currentDate; clicks on
                            // other dates move the highlight and reload the timetable.
                            if(intIndex==0) {
                                view.setBackgroundResource(R.drawable.allcinema_pulldown_btn_on);
                                currentDate = date;
                                txtDateSelected = view;
                            } else {
                                view.setBackgroundResource(R.drawable.allcinema_pulldown_btn_off);
                            }
                            view.setText(day + "\n" + strWeekday);
                            view.setOnClickListener(new OnClickListener() {
                                public void onClick(View v) {
                                    txtDateSelected.setBackgroundResource(R.drawable.allcinema_pulldown_btn_off);

                                    v.setBackgroundResource(R.drawable.allcinema_pulldown_btn_on);
                                    txtDateSelected = (TextView)v;
                                    currentDate = date;
                                    getTimeTableDate();
                                    rat.getLogTool().logItem("feature", "dcschdate");
                                }
                            });
                            dateList.addView(view);
                            intIndex ++;
                        } catch(Exception e) {
                            if(_self.isDetached() || _self.getActivity() == null){return;}
                            Log.e(this.getClass().getName(), "Unexpected Error while creating date link", e);
                        }
                    } // iterate date list

                    // No schedule date: fall back to today
                    if(currentDate == null) {
                        // Needed because displayTab and the schedule query both format or pass
                        // currentDate.
                        currentDate = new Date();
                    }

                    // Ready to show view

                    // Loop for creating the scroll
                    ViewGroup vwBase = null;
                    View[] viewHolder = null;
                    intIndex = 0;
                    int intCurrentViewIndex = 0;

                    //----- Create cinema line
                    vwBase = (ViewGroup)inflater.inflate(R.layout.listitem4_moviedetailschedule4items, null);
                    // Buttons are laid out in rows of four, each row a fresh inflated item with
                    // sized buttons.
                    viewHolder = getTextViewList(vwBase, 4);
                    // One button per cinema line, in the map's own iteration order. The tag holds
                    // the line id.
                    for(final CinemaLineInfo cinemaLine: cinemaLineInfoList.values()) {
                        TextView currentButton = (TextView)viewHolder[intCurrentViewIndex];
                        String strName = cinemaLine.name;
                        // A line with that id and an empty name gets a fixed label in its place.
                        if(strName.equals("") && cinemaLine.id.equals("VLN_HK_GRAND")) {
                            strName = "The Grand";
                        }
                        currentButton.setText(strName);
                        currentButton.setTag(cinemaLine.id);
                        currentButton.setOnClickListener(new OnClickListener() {
                            public void onClick(View v) {
                                txtCinemaSelected.setBackgroundResource(R.drawable.allcinema_pulldown_btn_off);

                                v.setBackgroundResource(R.drawable.allcinema_pulldown_btn_on);
                                txtCinemaSelected = (TextView)v;
                                strCinemaLineId = cinemaLine.id;
                                getTimeTableDate();
                                rat.getLogTool().logItem("feature", "dccinemaline");
                            }
                        });

                        //----- Start a new row every 4 buttons
                        intCurrentViewIndex ++;
                        if(intCurrentViewIndex>=4) {
                            llScheduleCinemas.addView(vwBase);
                            vwBase = (ViewGroup)inflater.inflate(R.layout.listitem4_moviedetailschedule4items, null);
                            viewHolder = getTextViewList(vwBase, 4);
                            intCurrentViewIndex = 0;
                        }
                        

                        intIndex ++;
                    }
                    //---- Handle all button
                    TextView currentButton = ((TextView)viewHolder[intCurrentViewIndex]);
                    // The "All" button takes the next free slot and starts selected, which matches
                    // strCinemaLineId being null.
                    currentButton.setBackgroundResource(R.drawable.allcinema_pulldown_btn_on);
                    currentButton.setText(R.string.txtCinemaLineAll);
                    currentButton.setTag(null);
                    currentButton.setOnClickListener(new OnClickListener() {
                        public void onClick(View v) {
                            txtCinemaSelected.setBackgroundResource(R.drawable.allcinema_pulldown_btn_off);

                            v.setBackgroundResource(R.drawable.allcinema_pulldown_btn_on);
                            txtCinemaSelected = (TextView)v;
                            strCinemaLineId = null;
                            getTimeTableDate();
                            rat.getLogTool().logItem("feature", "dccinemaline");
                        }
                    });
                    txtCinemaSelected = currentButton;
                    intCurrentViewIndex ++;
                    if(intCurrentViewIndex>0) {
                        // Leftover slots are made INVISIBLE, not GONE, so the buttons keep the
                        // same width. For 5 lines, slots 2 and 3 of row two are hidden.
                        for(int i=intCurrentViewIndex;i<4;i++) {
                            viewHolder[i].setVisibility(View.INVISIBLE);
                        }
                        llScheduleCinemas.addView(vwBase);
                        vwBase = null;
                        viewHolder = null;
                        intCurrentViewIndex = 0;
                    }

                    //----- Create Edition
                    // Build the list of edition based on Name
                    Map<String,List<String>> mpEditionList = new HashMap<String, List<String>>();
                    // Groups edition ids by display name, so one button selects them all. For
                    // example, ids E1 and E2 named "X" give one "X" button whose filter is {E1,
                    // E2}.
                    for(final String strEditionId: editionList) {
                        EditionInfo editionInfo = editionInfoList.get(strEditionId);
                        if(editionInfo != null) {
                            List<String> currentEditionIds = mpEditionList.get(editionInfo.name);
                            if(currentEditionIds == null) {
                                currentEditionIds = new ArrayList<String>();
                            }

                            currentEditionIds.add(strEditionId);
                            mpEditionList.put(editionInfo.name, currentEditionIds);
                        } else {
                            // Edition not found, add it directly
                            List<String> currentEditionIds = mpEditionList.get(strEditionId);
                            // An id with no edition info is keyed by the id itself and gets its
                            // own button.
                            if(currentEditionIds == null) {
                                currentEditionIds = new ArrayList<String>();
                            }

                            currentEditionIds.add(strEditionId);
                            mpEditionList.put(strEditionId, currentEditionIds);
                        }
                    }


                    // The cinema block always adds its last row and resets the index, so editions
                    // start on a new row.
                    if(intCurrentViewIndex == 0) {
                        vwBase = (ViewGroup)inflater.inflate(R.layout.listitem4_moviedetailschedule4items, null);
                        viewHolder = getTextViewList(vwBase, 4);
                        intCurrentViewIndex = 0;
                    }
                    // Iterate the mapping
                    for(final String strCurrentEditionName: mpEditionList.keySet()) {
                        // HashMap order decides the button order, so it is not fixed.
                        final List<String> lstCurrentEditionIds = mpEditionList.get(strCurrentEditionName);
                        // The ids are copied into a final array that the click handler passes as
                        // the edition filter.
                        final String[] strCurrentEditionIds = lstCurrentEditionIds.toArray(new String[lstCurrentEditionIds.size()]);

                        String strDisplayEditionName = strCurrentEditionName;
                        // An empty shared name shows the "normal" edition label, while
                        // strEditionName stays the empty key.
                        if(strDisplayEditionName.equals("")) {
                            strDisplayEditionName = getResources().getString(R.string.txtEditionNormal);
                        }
                        currentButton = (TextView)viewHolder[intCurrentViewIndex];
                        currentButton.setText(strDisplayEditionName);
                        currentButton.setTag(null);
                        currentButton.setOnClickListener(new OnClickListener() {
                            public void onClick(View v) {
                                txtEditionSelected.setBackgroundResource(R.drawable.allcinema_pulldown_btn_off);

                                v.setBackgroundResource(R.drawable.allcinema_pulldown_btn_on);
                                txtEditionSelected = (TextView)v;
                                strEditionName = strCurrentEditionName;
                                strEditionId = strCurrentEditionIds;
                                getTimeTableDate();
                                rat.getLogTool().logItem("feature", "dcedition");
                            }
                        });

                        //----- Start a new row every 4 buttons
                        intCurrentViewIndex ++;
                        if(intCurrentViewIndex>=4) {
                            llScheduleEditions.addView(vwBase);
                            vwBase =(ViewGroup) inflater.inflate(R.layout.listitem4_moviedetailschedule4items, null);
                            viewHolder = getTextViewList(vwBase, 4);
                            intCurrentViewIndex = 0;
                        }


                        intIndex ++;
                    } // for(String strCurrentEditionName: mpEditionList.keySet())
                    //---- Handle all button
                    currentButton = ((TextView)viewHolder[intCurrentViewIndex]);
                    // As with cinema lines, "All" takes the next slot, starts selected and clears
                    // both edition fields on click.
                    currentButton.setBackgroundResource(R.drawable.allcinema_pulldown_btn_on);
                    currentButton.setText(R.string.txtEditionAll);
                    currentButton.setTag(null);
                    currentButton.setOnClickListener(new OnClickListener() {
                        public void onClick(View v) {
                            txtEditionSelected.setBackgroundResource(R.drawable.allcinema_pulldown_btn_off);

                            v.setBackgroundResource(R.drawable.allcinema_pulldown_btn_on);
                            txtEditionSelected = (TextView)v;
                            strEditionName = null;
                            strEditionId = null;
                            getTimeTableDate();
                            rat.getLogTool().logItem("feature", "dcedition");
                        }
                    });
                    txtEditionSelected = currentButton;
                    intCurrentViewIndex ++;
                    if(intCurrentViewIndex>0) {
                        for(int i=intCurrentViewIndex;i<4;i++) {
                            viewHolder[i].setVisibility(View.INVISIBLE);
                        }
                        llScheduleEditions.addView(vwBase);
                        vwBase = null;
                        viewHolder = null;
                        intCurrentViewIndex = 0;
                    }

                    // Built only when the district panel is empty. It is never cleared, so later
                    // rebuilds keep it and its current selection.
                    if(llScheduleDistricts.getChildCount()==0) {
                        vwBase = (ViewGroup)inflater.inflate(R.layout.listitem5_moviedetailschedule5items, null);
                        viewHolder = getTextViewList(vwBase, 5);
                        currentButton = (TextView)viewHolder[0];
                        currentButton.setBackgroundResource(R.drawable.allcinema_pulldown_btn_on);
                        currentButton.setText(R.string.txtRegionAll);
                        currentButton.setOnClickListener(new OnClickListener() {
                            public void onClick(View v) {
                                txtDistrictSelected.setBackgroundResource(R.drawable.allcinema_pulldown_btn_off);

                                v.setBackgroundResource(R.drawable.allcinema_pulldown_btn_on);
                                txtDistrictSelected = (TextView)v;
                                strDistrictId = null;
                                bnSortNearBy = false;
                                getTimeTableDate();
                                rat.getLogTool().logItem("feature", "dccinemadistrict");
                            }
                        });
                        txtDistrictSelected = currentButton;

                        currentButton = (TextView)viewHolder[1];
                        currentButton.setText(R.string.txtRegionHK);
                        currentButton.setOnClickListener(new OnClickListener() {
                            public void onClick(View v) {
                                txtDistrictSelected.setBackgroundResource(R.drawable.allcinema_pulldown_btn_off);

                                v.setBackgroundResource(R.drawable.allcinema_pulldown_btn_on);
                                txtDistrictSelected = (TextView)v;
                                // The district filter is the label text itself. getTimeTableDate
                                // compares it with each cinema's region, so those region values
                                // must equal these strings.
                                strDistrictId = getResources().getString(R.string.txtRegionHK);
                                bnSortNearBy = false;
                                getTimeTableDate();
                                rat.getLogTool().logItem("feature", "dccinemadistrict");
                            }
                        });
                        currentButton = (TextView)viewHolder[2];
                        currentButton.setText(R.string.txtRegionKLN);
                        currentButton.setOnClickListener(new OnClickListener() {
                            public void onClick(View v) {
                                txtDistrictSelected.setBackgroundResource(R.drawable.allcinema_pulldown_btn_off);

                                v.setBackgroundResource(R.drawable.allcinema_pulldown_btn_on);
                                txtDistrictSelected = (TextView)v;
                                strDistrictId = getResources().getString(R.string.txtRegionKLN);
                                bnSortNearBy = false;
                                getTimeTableDate();
                                rat.getLogTool().logItem("feature", "dccinemadistrict");
                            }
                        });
                        currentButton = (TextView)viewHolder[3];
                        currentButton.setText(R.string.txtRegionNT);
                        currentButton.setOnClickListener(new OnClickListener() {
                            public void onClick(View v) {
                                txtDistrictSelected.setBackgroundResource(R.drawable.allcinema_pulldown_btn_off);

                                v.setBackgroundResource(R.drawable.allcinema_pulldown_btn_on);
                                txtDistrictSelected = (TextView)v;
                                strDistrictId = getResources().getString(R.string.txtRegionNT);
                                bnSortNearBy = false;
                                getTimeTableDate();
                                rat.getLogTool().logItem("feature", "dccinemadistrict");
                            }
                        });
                        currentButton = (TextView)viewHolder[4];
                        currentButton.setText(R.string.txtRegionNearBy);
                        currentButton.setOnClickListener(new OnClickListener() {
                            public void onClick(final View v) {
                                // Locate the user before sorting by distance
                                showLoading(R.string.loading, R.string.loading_msg_locatinggps, null);
                                // The location fix may arrive off the main path, so the selection
                                // change is posted to _Handler and applied there.
                                if(gpsUtil.isSupportLocation()) {
                                    gpsUtil.getGPS(new BasicCallBack<Location>(){

                                        @Override
                                        public void recivedData(Location location) {
                                            // The location is stored before the post, so the sort
                                            // can read it once bnSortNearBy is set.
                                            gpsLoc = location;
                                            // Return back to UI thread
                                            _Handler.post(new Runnable(){
                                                public void run() {
                                                    dismissLoading();

                                                    txtDistrictSelected.setBackgroundResource(R.drawable.allcinema_pulldown_btn_off);

                                                    v.setBackgroundResource(R.drawable.allcinema_pulldown_btn_on);
                                                    txtDistrictSelected = (TextView)v;
                                                    strDistrictId = null;
                                                    bnSortNearBy = true;
                                                    getTimeTableDate();
                                                    rat.getLogTool().logItem("feature", "dccinemadistrict");
                                                }
                                            });
                                        }

                                        @Override
                                        public void onFail(Exception ex) {
                                            dismissLoading();
                                            if(_AbstractResourceTaker.ISDEBUG) { Log.d(getClass().getName(), "GPS fail", ex); }

                                            // On failure, a timeout message is shown and the
                                            // previous district choice stays selected.
                                            String strMessage = getResources().getString(R.string.error_gps_timeout);

                                            showError("", strMessage, new DialogInterface.OnCancelListener() {
                                                public void onCancel(DialogInterface dialog) {
                                                    // Doing nothing..
                                                }
                                            });
                                        }
                                    });
                                } else {
                                    // With no location support, the loading view is dismissed and
                                    // a long toast is shown; the selection does not change.
                                    dismissLoading();
                                    Toast.makeText(getActivity(), getResources().getString(R.string.error_no_gps), Toast.LENGTH_LONG).show();
                                }
                            }
                        });

                        llScheduleDistricts.addView(vwBase);
                    }
                    //----- End of creating district button

                    displayTab();


                    // getTimeTableDate shows its own loading view and fills the timetable for the
                    // default filters.
                    dismissLoading();
                    getTimeTableDate();
                }
            });
        }
    }

    /**
     * Writes each tab label as a title line plus the current choice. It reads currentDate,
     * strDistrictId, strEditionName and strCinemaLineId, and it is called after each build.
     */
    private void displayTab() {
        if(_self.isDetached() || _self.getActivity() == null){return;}

        if(rat.ISDEBUG) {
            Log.d(this.getClass().getName(), "isDetached? " + _self.isDetached());
        }

        Date now = new Date();

        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM");
        //----- Display default date into tab
        String day = sdf.format(currentDate);
        // Same day-and-month match as the date buttons. Today and tomorrow replace the dd/MM text.
        if(DateFormat.format("dd-MMM", currentDate).equals((String) DateFormat.format("dd-MMM",now))) {
            day = (String)getResources().getText(R.string.txtToday);
        }
        if(DateFormat.format("dd-MMM", currentDate).equals((String) DateFormat.format("dd-MMM",new Date(now.getYear(), now.getMonth(), now.getDate()+1)))) {
            day = (String)getResources().getText(R.string.txtTomorrow);
        }
        btnScheduleDates.setText(getResources().getString(R.string.txtScheduleTabDate) + "\n" + day);

        if(strDistrictId != null) {
            btnScheduleDistricts.setText(getResources().getString(R.string.txtScheduleTabRegion) + "\n" + strDistrictId);
        } else {
            btnScheduleDistricts.setText(getResources().getString(R.string.txtScheduleTabRegion) + "\n" + getResources().getString(R.string.txtRegionAll));
        }
        // When a single venue is fixed, the district filter has no use and the tab is hidden.
        if(strVenueId != null) {
            btnScheduleDistricts.setVisibility(View.GONE);
        }
        //---- For edition
        if(strEditionName != null) {
            // An empty edition name means the grouped normal edition and shows the normal label;
            // null means "All".
            if(strEditionName.equals("")) {
                btnScheduleEditions.setText(getResources().getString(R.string.txtScheduleTabEdition) + "\n" + getResources().getString(R.string.txtEditionNormal));
            } else {
                String strCurrentEditionName = strEditionName;
                if(strCurrentEditionName==null || strCurrentEditionName.equals("")) {
                    strCurrentEditionName = getActivity().getResources().getString(R.string.txtEditionNormal);
                }
                btnScheduleEditions.setText(getResources().getString(R.string.txtScheduleTabEdition) + "\n" + strCurrentEditionName);
            }
        } else {
            btnScheduleEditions.setText(getResources().getString(R.string.txtScheduleTabEdition) + "\n" + getResources().getString(R.string.txtEditionAll));

        }

        //---- For cinema line
        if(strCinemaLineId!= null && strCinemaLineId.equals("VLN_HK_GRAND")) {
            // The fixed label is used for that line id; any other id takes its name from
            // cinemaLineInfoList.
            btnScheduleCinemas.setText(getResources().getString(R.string.txtScheduleTabCinemaLine) + "\n" + "The Grand");
        } else if(strCinemaLineId != null) {
            btnScheduleCinemas.setText(getResources().getString(R.string.txtScheduleTabCinemaLine) + "\n" + cinemaLineInfoList.get(strCinemaLineId).name);

        } else {
            btnScheduleCinemas.setText(getResources().getString(R.string.txtScheduleTabCinemaLine) + "\n" + getResources().getString(R.string.txtCinemaLineAll));
        }
        // A fixed venue also hides the cinema line tab, leaving the date and edition tabs.
        if(strVenueId != null) {
            btnScheduleCinemas.setVisibility(View.GONE);
        }
    }

    /**
     * Called by every filter click and after the first build. It clears the current rows, shows
     * loading and fetches the schedule DB again. The result flows to checkTimeListCompleted, and a
     * failure shows an error dialog.
     */
    public void getTimeTableDate() {
        if(_self.isDetached() || _self.getActivity() == null){return;}

        //----- Fetch out children
        for(int i=scheduleList.getChildCount()-1;i>=0;i--) {
            scheduleList.removeViewAt(i);
        }
        // The list is emptied now, so stale rows are gone while loading runs.
        scheduleList.setVisibility(View.VISIBLE);

        // Display loading...
        showLoading(R.string.loading, R.string.loading_msg_loading, null);

        // Slot 3 is reused here. Only checkTimeListCompleted reads it afterwards; checkCompleted
        // does not run again.
        isCalling[3] = (rat.getScheduleDBTaker().getData(new BasicCallBack<ScheduleDBUtil>() {
            @Override
            public void recivedData(ScheduleDBUtil scheduleDB) {
                if(rat.ISDEBUG) {
                    Log.d(this.getClass().getName(), "Schedule DB got");
                }

                // Finally complete this process
                isCalling[3] = false;
                isCalled[3] = true;

                // Build criteria for search
                String[] strCinemaIds = null;
                // A fixed venue wins over line and district. With neither line nor district set,
                // strCinemaIds stays null.
                if(strVenueId!= null) {
                    // Looking for one single venue
                    strCinemaIds = new String[]{strVenueId};
                } else {
                    // We have to check for cinemalineID and district
                    if(strCinemaLineId != null || strDistrictId!= null) {
                        // Keeps cinemas that pass both filters. With line L and district D, only
                        // cinemas in line L and region D remain. No match gives a zero-length
                        // array, not null.
                        ArrayList<String> alCinemaIdList = new ArrayList<String>();
                        for(CinemaInfo cinemaInfo: cinemaInfoList.values()) {
                            if(strCinemaLineId != null && !strCinemaLineId.equals(cinemaInfo.line)) {
                                continue; // Quit this venue, if it is not in the cinema line
                            }
                            if(strDistrictId != null && !cinemaInfo.region.equals(strDistrictId)) {
                                continue; // Quit this venue, if it is not in district
                            }

                            // OK, it is in our search
                            alCinemaIdList.add(cinemaInfo.id);
                        } // Iterate for all cinemas to select the set of cinema
                        strCinemaIds = alCinemaIdList.toArray(new String[alCinemaIdList.size()]);
                    } // If there is line/district specified
                }

                // Venues and shows come from the same filter values, so each venue in venueList
                // has its shows in showList.
                venueList = scheduleDB.getScheduleCinema(strCinemaIds,strShowId, strEditionId, currentDate);

                // Get datasource
                showList = scheduleDB.getScheduleList(strCinemaIds,strShowId, strEditionId, currentDate);

                // Sort the venue list, by distance or by cinema line
                if(bnSortNearBy && gpsLoc!= null) {
                    // Nearest cinema first, by distance from each cinema's coordinates to gpsLoc.
                    // It runs only if a fix was stored.
                    Collections.sort(venueList, new Comparator<String>() {
                        @Override
                        public int compare(String lhs, String rhs) {
                            CinemaInfo lhs1 = cinemaInfoList.get(lhs);
                            CinemaInfo rhs1 = cinemaInfoList.get(rhs);
                            // Venues missing from cinemaInfoList sort after known ones. For
                            // example, null against known gives 1 - 0 = 1, so the null one goes
                            // later.
                            if (lhs1 == null || rhs1 == null) return (lhs1 == null ? 1 : 0) - (rhs1 == null ? 1 : 0);
                            double pointDist1 = CinemaInfo.distanceCalculator(lhs1.getWGS84Lat(), lhs1.getWGS84Lon(), gpsLoc.getLatitude(), gpsLoc.getLongitude());
                            double pointDist2 = CinemaInfo.distanceCalculator(rhs1.getWGS84Lat(), rhs1.getWGS84Lon(), gpsLoc.getLatitude(), gpsLoc.getLongitude());
                            double diff = pointDist1-pointDist2;
                            return (diff < 0? -1 : (diff > 0 ? 1 : 0));
                        }
                    });
                } else {
                    // Otherwise venues are ordered by cinema line priority (proi), then by line
                    // id. Cinemas of one line end up next to each other, which the grouping in
                    // checkTimeListCompleted needs.
                    Collections.sort(venueList, new Comparator<String>() {
                        @Override
                        public int compare(String lhs, String rhs) {
                            CinemaLineInfo lhs1 = cinemaLineInfoList.get(cinemaInfoList.get(lhs).line);
                            CinemaLineInfo rhs1 = cinemaLineInfoList.get(cinemaInfoList.get(rhs).line);

                            // For example, priorities 1 and 3 give -2, so the first comes earlier;
                            // with equal priority, the line ids are compared as strings.
                            return (lhs1.proi - rhs1.proi == 0 ? cinemaInfoList.get(lhs).line.compareTo(cinemaInfoList.get(rhs).line) : lhs1.proi - rhs1.proi);
                        }
                    });
                }

                // The first and last shows are taken as the position range, which is right only if
                // showList is ordered by showPosition. An empty list keeps the previous range.
                if(showList.size() > 0) {
                    intMinPositionX = showList.get(0).showPosition;
                    intMaxPositionX = showList.get(showList.size() - 1).showPosition;
                }

                //---- Process all the things
                checkTimeListCompleted();
            }

            @Override
            public void onFail(Exception ex) {
                if (rat.ISDEBUG) {
                    Log.d(this.getClass().getName(), "Schedule DB got error", ex);
                }

                isCalling[3] = false;
                isCalled[3] = true;
                rat.setLastError(ex);
                if(_AbstractResourceTaker.ISDEBUG) { Log.d(getClass().getName(), "Schedule DB fail", ex); }

                String strMessage = getResources().getString(R.string.error_unknown_loadingschedule);
                // Handle exception
                if(ex instanceof SocketTimeoutException) {
                    strMessage = getResources().getString(R.string.error_network_timeout);
                } else if(ex instanceof UnknownHostException) {
                    strMessage = getResources().getString(R.string.error_no_network);
                } else if(ex instanceof SocketException) {
                    strMessage = getResources().getString(R.string.error_network_timeout);
                } else if(ex instanceof HttpHostConnectException) {
                    strMessage = getResources().getString(R.string.error_server_maintain);
                } else if(ex instanceof WifiAuthRequestedException) {
                    strMessage = getResources().getString(R.string.error_network_need_auth);
                }

                showError("", strMessage, new DialogInterface.OnCancelListener() {
                    public void onCancel(DialogInterface dialog) {
                        //---- Remove all list
                        for(int i=scheduleList.getChildCount()-1;i>=0;i--) {
                            scheduleList.removeViewAt(i);
                        }
                    }
                });
            }
        }));
    }

    /**
     * Rebuilds the timetable rows from venueList and showList; the work is posted to _Handler.
     */
    private void checkTimeListCompleted() {
        if(_self.isDetached() || _self.getActivity() == null){return;}

        if(isCalled[3]) {
            _Handler.post(new Runnable() {

                public void run() {
                    // On UI thread
                    if(_self.isDetached() || _self.getActivity() == null){return;}

                    //----- Create timeline, aka show time
                    int intMaxTimelineWidth = (int)(intMaxPositionX -intMinPositionX);
                    // Starts at the span of show positions; a wider row found below raises it.
                    SimpleDateFormat timeSdf = new SimpleDateFormat("HH:mm");

                    // Clear the template
                    allTimelineBG.clear();
                    // These lists are cleared first, so sync and touch forwarding only reach the
                    // new timelines.
                    allTimeline.clear();
                    allCinemaLineHeader.clear();

                    //----- Remove all list
                    for(int i=scheduleList.getChildCount()-1;i>=0;i--) {
                        scheduleList.removeViewAt(i);
                    }


                    // Empty at first, so the first venue in line mode always opens a new group.
                    String strCurrentCinemaLineId = "";
                    LinearLayout llGroupedCinemalist = (LinearLayout)inflater.inflate(R.layout.listitem_groupedcinemaslist, null);
                    ImageView imgCinemaLine = (ImageView)llGroupedCinemalist.findViewById(R.id.imgCinemaLine);
                    LinearLayout llCinemaSchList = (LinearLayout)llGroupedCinemalist.findViewById(R.id.llCinemaSchList);
                    // In near-by mode a single group is added up front and every cinema goes into
                    // it, with no line headers.
                    if(bnSortNearBy) {
                        scheduleList.addView(llGroupedCinemalist);
                    }

                    // Each venue is built inside its own try, so one failing venue is logged and
                    // skipped while the rest still show.
                    for(final String strVenueId: venueList) {
                        try {
                            final CinemaInfo cinemaInfo = cinemaInfoList.get(strVenueId);

                            Map<String,List<ShowInfo>> mpEditionShow = new HashMap<String, List<ShowInfo>>();

                            // This venue's shows are grouped by edition id, keeping showList order
                            // inside each group.
                            for(ShowInfo showInfo: showList) {
                                if(showInfo.cinema_id.equals(strVenueId)) {
                                    List<ShowInfo> lstShowList = mpEditionShow.get(showInfo.edition);
                                    if(lstShowList == null) {
                                        lstShowList = new ArrayList<ShowInfo>();
                                    }
                                    lstShowList.add(showInfo);

                                    mpEditionShow.put(showInfo.edition, lstShowList);
                                }
                            } // iterate show list to add into the map group

                            if(mpEditionShow.size()>0) {
                                //---- Only shows when this cinema has show
                                //---- Only draw a new row if it is grouped by cinemaline
                                if(!strCurrentCinemaLineId.equals(cinemaInfo.line) && !bnSortNearBy /* If it has sorted by distance, there is no more need for group */) {
                                    // In line mode, a new group with the line icon starts whenever
                                    // the line changes. Since venues are sorted by line, each line
                                    // gets one group.
                                    int intTargetCinemaLineResource = rat.getCinemaLineIconSmall(cinemaInfo.line);
                                    // We got a header
                                    ViewGroup vwCinemaLine = (ViewGroup)inflater.inflate(R.layout.listheader_moviedetailschlistline, null);
                                    TextView txtCinemaLine = (TextView) vwCinemaLine.findViewById(R.id.txtCinemaLine);
                                    String strName = cinemaLineInfoList.get(cinemaInfo.line).name;
                                    if(strName.equals("") && cinemaInfo.line.equals("VLN_HK_GRAND")) {
                                        strName = "The Grand";
                                    }
                                    txtCinemaLine.setText(strName);
                                    txtCinemaLine.setTag(cinemaInfo.line);
                                    strCurrentCinemaLineId = cinemaInfo.line;

                                    // The new group replaces the current one, so the following
                                    // cinemas of this line go into it.
                                    llGroupedCinemalist = (LinearLayout)inflater.inflate(R.layout.listitem_groupedcinemaslist, null);
                                    ImageView imgCinemaIcon = (ImageView)llGroupedCinemalist.findViewById(R.id.imgCinemaLine);
                                    llCinemaSchList = (LinearLayout)llGroupedCinemalist.findViewById(R.id.llCinemaSchList);

                                    imgCinemaIcon.setImageResource(intTargetCinemaLineResource);
                                    if(!alImageViewNeedRecycle.contains(imgCinemaIcon)) {
                                        alImageViewNeedRecycle.add(imgCinemaIcon);
                                    }
                                    // The inflated header is stored in allCinemaLineHeader, and
                                    // the group is added to the list.
                                    allCinemaLineHeader.add(vwCinemaLine);

                                    scheduleList.addView(llGroupedCinemalist);
                                }
                                // Start creating all schedule for this cinema under a group

                                //---- Create cinema name
                                TextView txtCinemaName = (TextView)inflater.inflate(R.layout.listheader_moviedetailschlist, null);
                                // Builds "line name + cinema name", removing the line name from
                                // the front of the cinema name. For example, line "Alpha" with
                                // cinema "AlphaPlaza" gives "Alpha Plaza", and cinema "Beta Plaza"
                                // gives "Alpha Beta Plaza".
                                String strCinemaLineName = cinemaLineInfoList.get(cinemaInfo.line).name;
                                String strCinemaName = cinemaInfo.name;
                                String strFinalCinemaName = null;
                                if(strCinemaLineName!=null) {
                                    strFinalCinemaName = strCinemaLineName + " " + (strCinemaName.startsWith(strCinemaLineName)?strCinemaName.substring(strCinemaLineName.length(), strCinemaName.length()) : strCinemaName);
                                } else {
                                    strFinalCinemaName = strCinemaName;
                                }
                                // For the fixed-label line id with an empty line name, only the
                                // cinema name is shown.
                                if(strCinemaLineName.equals("") && cinemaInfo.line.equals("VLN_HK_GRAND")) {
                                    strFinalCinemaName = strCinemaName;
                                }
                                txtCinemaName.setText(strFinalCinemaName);
                                txtCinemaName.setOnClickListener(new View.OnClickListener() {
                                    public void onClick(View v) {
                                        long lngCurrent = new Date().getTime();
                                        if(rat.ISDEBUG) {
                                            Log.d(this.getClass().getName(), "touch time: last touch:" + lngLastTouchEventTime + " current: " + lngCurrent + " diff:" + (lngCurrent - lngLastTouchEventTime));
                                        }
                                        // A click within 500 ms of a timeline scroll is dropped,
                                        // so a sideways swipe that starts on the name does not
                                        // open the cinema page.
                                        if((lngCurrent - lngLastTouchEventTime) >= 500) { // Ignore clicks right after a timeline scroll
                                            Intent target = new Intent(getActivity(), CinemaMovieListActivity.class);
                                            target.putExtra("VENUEID", cinemaInfo.id);
                                            target.putExtra("FROM", "MovieDetailScheduleFragment");
                                            MovieDetailScheduleFragment.this.startActivity(target);
                                        }
                                    }
                                });
                                // Touches on the name go to the first timeline so a swipe there
                                // moves all timelines. Returning false still lets the click fire.
                                txtCinemaName.setOnTouchListener(new View.OnTouchListener() {
                                    public boolean onTouch(View v, MotionEvent event) {
                                        boolean bnResult = false;
                                        WrapMotionEvent wrapEvent = WrapMotionEvent.wrap(event);
                                        if(allTimeline!=null && allTimeline.size()>0) {
                                            try {
                                                bnResult = allTimeline.get(0).onTouchEvent(event);
                                            } catch(Exception ex) {
                                                if(_AbstractResourceTaker.ISDEBUG) {
                                                    Log.d(this.getClass().getName(), "OTL(Old) TouchEvent: " + event.getAction() + " " + wrapEvent.getX() + "x" + wrapEvent.getY(), ex);
                                                }
                                            }
                                        }

                                        if(_AbstractResourceTaker.ISDEBUG) {
                                            Log.d(this.getClass().getName(), "OTL(Old) TouchEvent: " + event.getAction() + " " + wrapEvent.getX() + "x" + wrapEvent.getY()+ " handled: " + bnResult);
                                        }

                                        return false;
                                    }
                                });
                                llCinemaSchList.addView(txtCinemaName);

                                // Do each edition list
                                for(final String strCurrentEditionId: mpEditionShow.keySet()) {
                                    // Each edition gets a label and one timeline below this
                                    // cinema's name.
                                    final List<ShowInfo> currentShowList = mpEditionShow.get(strCurrentEditionId);
                                    // Create edition first
                                    String strCurrentEditionName = null;
                                    if(editionInfoList.get(strCurrentEditionId)!= null) {
                                        strCurrentEditionName = editionInfoList.get(strCurrentEditionId).name;
                                    }
                                    if(strCurrentEditionName==null || strCurrentEditionName.equals("")) {
                                        strCurrentEditionName = getActivity().getResources().getString(R.string.txtEditionNormal);
                                    }

                                    TextView txtMovieEdition = (TextView)inflater.inflate(R.layout.listheader_moviedetailschlist2, null);
                                    txtMovieEdition.setText(strCurrentEditionName);
                                    llCinemaSchList.addView(txtMovieEdition);

                                    //---- Create timeline
                                    final TimelineScrollView vwTimeline = (TimelineScrollView)inflater.inflate(R.layout.timeline_base, null);
                                    final View llTimelineBG = vwTimeline.findViewById(R.id.llTimelineBG);
                                    final ViewGroup llTimeline = (ViewGroup)vwTimeline.findViewById(R.id.llTimeline);
                                    final ImageView imgTimelineStart = (ImageView)vwTimeline.findViewById(R.id.imgTimelineStart);
                                    final ImageView imgTimelineEnd = (ImageView)vwTimeline.findViewById(R.id.imgTimelineEnd);

                                    // Every timeline starts at intMinPositionX, so equal show
                                    // positions line up vertically across rows.
                                    boolean bnFirstItem = true;
                                    long intCurrentXPos = intMinPositionX;
                                    int intTimelineWidth = 0;

                                    for(final ShowInfo showInfo: currentShowList) {
                                        // The gap from the last point's position to this show
                                        // decides the spacer width before the point.
                                        int intPosDiff = (int)(showInfo.showPosition-intCurrentXPos);
                                        // The first spacer leaves half a point and later ones a
                                        // whole point, so each point is centred on its position.
                                        // For example, min 0 with shows at 100 and 160 gives
                                        // spacers 75 and 10.
                                        int intSpaceWidth = intPosDiff -POINT_HALFWIDTH_DP-(bnFirstItem?0:POINT_HALFWIDTH_DP);
                                        final ViewGroup llTimePoint = (ViewGroup)inflater.inflate(R.layout.timeline_point, null);
                                        ImageView imgTimePoint = (ImageView)llTimePoint.findViewById(R.id.imgTimePoint);
                                        TextView txtTimePoint = (TextView)llTimePoint.findViewById(R.id.txtTimePoint);
                                        // Integer maths gives yellow when under 40% of seats are
                                        // free. For example, 30 of 100 gives 300/100 = 3, so
                                        // yellow; 40 of 100 gives 4, so not. The totalSeat > 0
                                        // test avoids division by zero.
                                        if(showInfo.totalSeat>0 && showInfo.freeSeat*10/showInfo.totalSeat<4) {
                                            if(dwTimePoint_Yellow==null) {
                                                dwTimePoint_Yellow = getResources().getDrawable(R.drawable.timetag_yellow);
                                            }
                                            imgTimePoint.setImageDrawable(dwTimePoint_Yellow);
                                        } else if(showInfo.totalSeat == 0) {
                                            // No seat for sales
                                        }

                                        txtTimePoint.setText(timeSdf.format(showInfo.showTime));

                                        TextView txtDummySpace = new TextView(getActivity());
                                        // A bare TextView of the spacer width and height 1 acts as
                                        // the gap, converted from dp to pixels.
                                        llTimeline.addView(txtDummySpace, new ViewGroup.LayoutParams(rat.xdp2pixels(intSpaceWidth), 1));
                                        llTimeline.addView(llTimePoint);

                                        llTimePoint.setOnClickListener(new OnClickListener() {
                                            public void onClick(View v) {
                                                if(showInfo.totalSeat==0) { // No seat for sales
                                                } {          // Need to buy ticket
                                                    // Remembering the schedule id lets onAttach skip
                                                    // relaunching it when the same id comes back. The
                                                    // extras follow the same set as the automatic
                                                    // launch.
                                                    strLastScheduleId = showInfo.id;
                                                    Intent in = new Intent(getActivity(), SeatPlanActivity.class);
                                                    in.putExtra("MODE", intMode);
                                                    in.putExtra("DATE", currentDate.getTime());
                                                    in.putExtra("SHOWID",strShowId);
                                                    in.putExtra("VENUEID", showInfo.cinema_id);
                                                    in.putExtra("EDITIONID", showInfo.edition);
                                                    in.putExtra("SCHEDULEID", showInfo.id);

                                                    getActivity().startActivity(in);

                                                }
                                            }
                                        });

                                        // The next gap is measured from this show's position.
                                        intCurrentXPos = showInfo.showPosition;
                                        bnFirstItem = false;
                                        // The row width adds each spacer plus a full point. In the
                                        // 100 and 160 example, 75 + 50 + 10 + 50 = 185.
                                        intTimelineWidth += (int)(intSpaceWidth+POINT_WIDTH_DP);
                                    } // iterate all items in this cinema and edition
                                    // Update max width image
                                    if(intMaxTimelineWidth < intTimelineWidth) {
                                        // The widest row found so far, which later sets every
                                        // background width.
                                        intMaxTimelineWidth = intTimelineWidth;
                                    }

                                    //---- Keep all timelines scrolled together
                                    vwTimeline.setOnScrollListener(new TimelineScrollView.OnScrollListener() {
                                        // When any timeline scrolls, all others are scrolled to
                                        // the same position and the time is recorded for the click
                                        // guard.
                                        @Override
                                        public void onScroll(View v, int currentPos, int previousPos) {
                                            // The other timelines then report the same currentPos,
                                            // which already equals the target, so they stop
                                            // without echoing back.
                                            if (intTargetTimelineScroll != currentPos) {
                                                intTargetTimelineScroll = currentPos;
                                                //---- Store the last touch time
                                                lngLastTouchEventTime = new Date().getTime();

                                                //---- Update others
                                                for (TimelineScrollView vwTlChild : allTimeline) {
                                                    if (vwTlChild != vwTimeline) {
                                                        vwTlChild.scrollTo(currentPos, 0);
                                                    }
                                                }
                                            } // Check the position to see is it needed
                                        }
                                    });
                                    // Kept so backgrounds can be widened and timelines synced once
                                    // all rows exist.
                                    allTimelineBG.add(llTimelineBG);
                                    allTimeline.add(vwTimeline);

                                    llCinemaSchList.addView(vwTimeline);

                                } // iterate for each edition
                            } // At least a show exists
                        } catch(Exception ex) {
                            // Detach during the build ends the whole build; other errors only skip
                            // the venue.
                            if(_self.isDetached() || _self.getActivity() == null){return;}
                            if(_AbstractResourceTaker.ISDEBUG) { Log.e(this.getClass().getName(), "Unexpected Error in creating timeline for venue: " + strVenueId, ex); }
                            // Continue to next one
                        }
                    } // iterate all venue

                    // Giving every background the widest row's width lets all timelines scroll
                    // over the same range.
                    int intBGWidth = rat.xdp2pixels(intMaxTimelineWidth);

                    //---- Update all BG
                    for(View llTimelineBG: allTimelineBG) {
                        llTimelineBG.getLayoutParams().width = intBGWidth;
                    }

                    pinnedHeader.setVisibility(View.GONE);

                    // Labels are refreshed after the rows, so they show the filters used for this
                    // build.
                    displayTab();
                    checkPosition();

                    dismissLoading();
                }
            });
        }
    }

    private void checkPosition () {
        if(_self.isDetached() || _self.getActivity() == null){return;}

    }

    /**
     * Finds intViewSize buttons in a row item and sizes them to an equal share of the screen
     * width, keeping the pull-down drawable's aspect ratio. It returns them in id order.
     */
    private View[] getTextViewList(View parent, int intViewSize) {
        Drawable baseDr = getResources().getDrawable(R.drawable.allcinema_pulldown_btn_off);
        int intBaseWidth = baseDr.getMinimumWidth();
        int intBaseHeight = baseDr.getMinimumHeight();
        baseDr.setCallback(null);

        //---- Display entry
        int intWidth = rat.getScreenWidth()/intViewSize;
        // For example, a 1080-wide screen with 5 buttons gives width 216; a 200 by 100 drawable
        // then gives height 108.
        int intHeight= intBaseHeight*intWidth/intBaseWidth;

        int[] rid = new int[]{R.id.btnItem1, R.id.btnItem2, R.id.btnItem3, R.id.btnItem4};
        // A size of 5 uses the five-id table; 4 uses the default four ids.
        if(intViewSize==5) {
            rid = new int[]{R.id.btnItem1, R.id.btnItem2, R.id.btnItem3, R.id.btnItem4, R.id.btnItem5};
        }

        // The layout params are changed and set again, so each button takes the new size.
        View[] result = new View[intViewSize];
        for(int intIndex=0;intIndex<intViewSize;intIndex++) {
            result[intIndex] = parent.findViewById(rid[intIndex]);
            ViewGroup.LayoutParams lp = result[intIndex].getLayoutParams();
            lp.width = intWidth;
            lp.height = intHeight;
            result[intIndex].setLayoutParams(lp);
        }
        return result;
    }
}
