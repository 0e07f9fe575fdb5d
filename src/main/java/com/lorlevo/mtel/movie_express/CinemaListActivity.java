/*
 * Shows cinemas as a list grouped by cinema line, filtered by line and by region, or sorted by
 * distance from the device's location. On creation it starts four asynchronous loads: the section
 * ad source, the banner ad source, the ads and the movie database. Each callback marks its slot in
 * isCalled or isCalledSection and calls checkCompleted, which goes on only once all four are
 * marked; it then builds the two pull-down menus and the list. Filter buttons in those menus set
 * strCinemaLineId, strDistrictId or bnSortNearBy and call getCinemaList, which refetches the
 * database, rebuilds the shared line and cinema lists and hands off to loadCinemaList.
 * loadCinemaList relabels the tabs and installs either a flat distance-sorted adapter or a
 * line-sectioned adapter, both of which toggle favourites and open a cinema's movie list.
 */
package com.lorlevo.mtel.movie_express;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.lorlevo.mtel.movie_express.bean.CinemaInfo;
import com.lorlevo.mtel.movie_express.bean.CinemaLineInfo;
import com.lorlevo.mtel.movie_express.taker.MovieDBUtil;
import com.lorlevo.mtel.movie_express.util.GetGPSUtil;
import com.lorlevo.mtel.movie_express.util.ScreenOrientation;
import com.lorlevo.mtel.movie_express.widget.AmazingAdapter;
import com.lorlevo.mtel.movie_express.widget.AmazingListView;
import com.evnevo.AndroidApp.AD.ADBean;
import com.evnevo.AndroidApp.AD.ADSourceTaker;
import com.evnevo.AndroidApp.AD.ADView;
import com.evnevo.AndroidApp.AD.AmazeExtend;
import com.evnevo.AndroidApp.AD.CrazyADView;
import com.evnevo.AndroidApp.BasicCallBack;

import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.conn.HttpHostConnectException;

public class CinemaListActivity extends _AbstractHeadMenuActivityChild {

	/**
	 * Banner ad view looked up in buildLayout; every lifecycle method checks it for null, so a
	 * layout without R.id.adView still works.
	 */
	public ADView adView;

	/**
	 * Tab that opens the cinema-line pull-down; displayTab rewrites its text to show the current
	 * line filter.
	 */
	TextView btnScheduleCinemas;
	/**
	 * First row of the cinema-line pull-down: the "all" button, the three highest-priority lines
	 * and the "more" toggle.
	 */
	LinearLayout llScheduleCinemas;
	/**
	 * Holds the rows for the remaining cinema lines; the "more" button shows or hides it.
	 */
	LinearLayout llScheduleCinemasMore;

	TextView btnScheduleDistricts;
	LinearLayout llScheduleDistricts;

	/**
	 * Sorted cinemas that the distance-sorted adapter reads directly; getCinemaList replaces it
	 * with only the cinemas that pass the current filters.
	 */
	List<CinemaInfo> cinemaInfoList; 

	/**
	 * Inflated again on each loadCinemaList call but never attached to the list here.
	 */
	View headerView;

	AmazingListView lstMovieList;

	GetGPSUtil gpsUtil;
	/**
	 * Last fix from gpsUtil; the distance sort runs only when this is non-null and bnSortNearBy is
	 * set.
	 */
	Location gpsLoc = null;

	/**
	 * Tab button whose pull-down is currently open, or null when none is open; it always changes
	 * together with llCurrentPullDown.
	 */
	TextView btnCurrentButton = null;
	TextView txtCinemaSelected = null;
	TextView txtDistrictSelected = null;
	/**
	 * Pull-down panel currently shown, or null; the tab click handler compares it with the tapped
	 * tab's panel to decide whether to open, close or swap.
	 */
	View llCurrentPullDown = null;
	/**
	 * True while a slide animation runs; the tab handler ignores taps during that time so two
	 * animations never change llCurrentPullDown at once.
	 */
	boolean isAnim = false;
	public ScrollView listCinema;

	/**
	 * Region filter; null means every region. It holds the region's display text, which is
	 * compared with CinemaInfo.region.
	 */
	String strDistrictId = null;
	/**
	 * When true (and gpsLoc is set), loadCinemaList uses the flat distance-sorted adapter instead
	 * of the line-grouped one.
	 */
	boolean bnSortNearBy = false;
	/**
	 * Cinema-line filter; null means all lines, otherwise a key of cinemaLineInfoList.
	 */
	String strCinemaLineId = null;


	// ----Variable for loading state ----
	private boolean isCalling[] = new boolean[] { false, false, false };
	/**
	 * Slot 0 is the banner ad source, slot 1 the ads, slot 2 the movie database; a slot becomes
	 * true when its load finishes, even if it failed, except slot 2 on failure.
	 */
	private boolean isCalled[] = new boolean[] { false, false, false };

	/**
	 * Same pair of flags for the section ad source loaded by callingSetion.
	 */
	protected boolean isCallingSection = false;
	protected boolean isCalledSection = false;

	// ----Variable for scheduling ----
	protected Map<String, CinemaInfo> cinemaInfoFullList;
	/**
	 * Cinema lines keyed by line id; the comparators, menus and section headers all look lines up
	 * here, so a cinema whose line is missing from this map would make those lookups return null.
	 */
	protected Map<String, CinemaLineInfo> cinemaLineInfoList;

	/**
	 * Line id to the ids of that line's cinemas that pass the filters, in display order. The
	 * object is cleared and refilled rather than replaced, so the grouped adapter's references to
	 * it stay current.
	 */
	protected Map<String, ArrayList<String>> cinemaIdList = new HashMap<String, ArrayList<String>>();
	/**
	 * Line ids that have at least one filtered cinema, in the order they first appear in the
	 * sorted cinema list; this order defines the list sections.
	 */
	protected List<String> cinemaLineIdList = new ArrayList<String>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// buildLayout has to run before loadData because the load callbacks fill views that
		// buildLayout looks up.
		super.onCreate(savedInstanceState);

		// fix portrait mode
		ScreenOrientation.wrap(this).requestSensorPortrait();
		// Full-screen and no-limits window flags make the layout extend over the status bar area.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
				WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);

		getIntent().getExtras();

		// Created here so the "nearby" region button can request a location later.
		gpsUtil = new GetGPSUtil(this);

		buildLayout();
		setUpHeaderMenu();
		highlightHeaderCinema();

		// Starts the four loads; the UI stays behind the loading dialog until checkCompleted sees
		// all of them finished.
		loadData();

		rat.getLogTool().logItem("section", "cinemalist");
	}

	@Override
	public void onStart() {
		super.onStart();
		// Start the banner only when the view exists in the layout.
		if (adView != null) {
			adView.startAD();
		}
	}

	@Override
	protected void onPause() {
		// Pause ads before the superclass pause, mirroring onResume, which resumes them after
		// super.
		if (adView != null) {
			adView.pauseAD();
		}
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		if (adView != null) {
			// Resumes and then restarts the banner on every return to the foreground.
			adView.resumeAD();
			adView.startAD();
		}
	}

	@Override
	public void onDestroy() {
		// Releases the banner before the activity is torn down.
		if (adView != null) {
			adView.destroy();
		}
		super.onDestroy();
	}

	/**
	 * <code>buildLayout</code> --Builds Layout Objects.
	 */
	private void buildLayout() {
		setContentView(R.layout.activity_cinemalist);
		adView = (ADView) findViewById(R.id.adView);
		if (adView != null) {
			// The ad view gets its ads from the shared ad taker, the same one loadData asks to
			// fetch ads.
			adView.setADTaker(rat.getADTaker());
		}
		View vwViewMenu = findViewById(R.id.btnMenu);
		// The menu button opens the inherited head menu.
		vwViewMenu.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showMenu();
			}
		});

		View vwViewChange = findViewById(R.id.btnMapView);
		vwViewChange.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// Opens the map view of the cinemas and finishes this activity, so the map
				// replaces the list instead of stacking on top of it.
				Intent in = new Intent(getParentActivity(),
						CinemaListMapActivity.class);
				startActivity(in);
				finish();
			}
		});


		// Shared by both tabs; it opens, closes or swaps pull-down panels depending on which tab
		// was tapped and which panel is open.
		OnClickListener ocl = new OnClickListener() {

			@Override
			public void onClick(final View v) {
				// Taps during an animation are dropped; isAnim is cleared only in the last
				// animation's onAnimationEnd.
				if (!isAnim) {
					View llNewPullDown = null;
					if (v == btnScheduleCinemas) {
						llNewPullDown = llScheduleCinemas;
					} else if (v == btnScheduleDistricts) {
						llNewPullDown = llScheduleDistricts;
					}

					final Animation slideIn = AnimationUtils.loadAnimation(_self, R.anim.slide_in_down);
					final Animation slideOut = AnimationUtils.loadAnimation(_self, R.anim.slide_out_down);
					// Tapping the tab of the panel that is already open slides it out and clears
					// the current panel and button.
					if (llNewPullDown != null && llNewPullDown == llCurrentPullDown) {
						slideOut.setAnimationListener(new AnimationListener(){
							@Override
							public void onAnimationEnd(Animation animation) {
								llCurrentPullDown.setVisibility(View.GONE);
								btnCurrentButton.setBackgroundResource(R.drawable.allcinema_pulldown_btn_off);
								// Reset to null so the next tap on either tab takes the "nothing
								// open" branch.
								llCurrentPullDown = null;
								btnCurrentButton = null;
								isAnim = false;
							}
							@Override
							public void onAnimationRepeat(Animation animation) { }

							@Override
							public void onAnimationStart(Animation animation) {
								isAnim = true;
							};
						});
						llCurrentPullDown.startAnimation(slideOut);					
					} else if (llNewPullDown != null) {
						if (llCurrentPullDown != null) {
							// Copied into a final local so the anonymous listener can assign it
							// when the slide-out ends.
							final View llNewPullDown2 = llNewPullDown;
							slideOut.setAnimationListener(new AnimationListener(){
								@Override
								public void onAnimationEnd(Animation animation) {
									llCurrentPullDown.setVisibility(View.GONE);
									btnCurrentButton.setBackgroundResource(R.drawable.allcinema_pulldown_btn_off);
									llCurrentPullDown = llNewPullDown2;
									// The tab is cast to Button, so both tab views must be Buttons
									// in the layout.
									btnCurrentButton = (Button) v;
									llCurrentPullDown.setVisibility(View.VISIBLE);
									slideIn.setAnimationListener(new AnimationListener(){
										@Override
										public void onAnimationEnd(Animation animation) {
											isAnim = false;
										}
										@Override
										public void onAnimationRepeat(Animation animation) { }
										@Override
										public void onAnimationStart(Animation animation) { }
									});
									// The second animation starts from the first one's end
									// callback, which chains the two slides so they never overlap.
									llCurrentPullDown.startAnimation(slideIn);
									btnCurrentButton.setBackgroundResource(R.drawable.allcinema_pulldown_btn_on);
								}
								@Override
								public void onAnimationRepeat(Animation animation) { }

								@Override
								public void onAnimationStart(Animation animation) {
									isAnim = true;
								};
							});
							llCurrentPullDown.startAnimation(slideOut);			
						} else {
							llCurrentPullDown = llNewPullDown;
							btnCurrentButton = (Button) v;
							llCurrentPullDown.setVisibility(View.VISIBLE);
							slideIn.setAnimationListener(new AnimationListener(){
								@Override
								public void onAnimationEnd(Animation animation) {
									isAnim = false;
								}
								@Override
								public void onAnimationRepeat(Animation animation) { }
								@Override
								public void onAnimationStart(Animation animation) {
									isAnim = true;
								};
							});
							llCurrentPullDown.startAnimation(slideIn);
							btnCurrentButton.setBackgroundResource(R.drawable.allcinema_pulldown_btn_on);
						}
					}
				}
			}

		};


		// The tab fields are typed as TextView but looked up as Buttons.
		btnScheduleCinemas = (Button) findViewById(R.id.btnScheduleCinemas);
		btnScheduleCinemas.setOnClickListener(ocl);

		btnScheduleDistricts = (Button) findViewById(R.id.btnScheduleDistricts);
		btnScheduleDistricts.setOnClickListener(ocl);

		llScheduleCinemas = (LinearLayout) findViewById(R.id.llScheduleCinemas);
		llScheduleCinemasMore = (LinearLayout) findViewById(R.id.llScheduleCinemasMore);
		llScheduleDistricts = (LinearLayout) findViewById(R.id.llScheduleDistricts);
		lstMovieList = (AmazingListView) findViewById(R.id.lstMovies);
	}

	// ------------------Load All Info------------------ //

	/**
	 * <code>loadData</code> Loads the ad sources, the ads and the movie
	 * database through the ResourceTaker
	 */
	private void loadData() {
		// The loading dialog stays up until checkCompleted or the movie database failure handler
		// dismisses it.
		showLoading(R.string.loading, R.string.loading_msg_downloadserver, null);
		// The section ad source load counts as the fourth condition in checkCompleted.
		callingSetion();
		// Stores whatever the taker's getData returns; the callback sets the slot to false itself
		// when data arrives.
		isCalling[0] = rat.getADSourceTaker().getData(new BasicCallBack<Map<String, String>>() {

			@Override
			public void recivedData(Map<String, String> data) {
				// Marking the slot as called on success and on failure alike means a missing ad
				// source never blocks the list.
				isCalling[0] = false;
				isCalled[0] = true;
				if (rat.ISDEBUG) {
					Log.i(getClass().getName(), "ADSource: " + data.get("ADSOURCE") + " ID: " + data.get("ADPARAM"));
				}
				checkCompleted();
			}

			@Override
			public void onFail(Exception ex) {

				isCalling[0] = false;
				isCalled[0] = true;
				checkCompleted();
			}

		});

		isCalling[1] = rat.getADTaker().getData(new BasicCallBack<List<ADBean>>() {
			@Override
			public void recivedData(List<ADBean> adBeans) {
				isCalling[1] = false;
				isCalled[1] = true;
				checkCompleted();

			}

			@Override
			public void onFail(Exception ex) {
				isCalling[1] = false;
				isCalled[1] = true;
				checkCompleted();
			}
		});

		// The movie database load is the only one whose failure stops the screen: onFail shows an
		// error instead of marking the slot.
		isCalling[2] = rat.getMovieDBTaker().getData(new BasicCallBack<MovieDBUtil>() {

			@Override
			public void recivedData(MovieDBUtil movieDB) {

				// The full map is kept for id lookups by the grouped adapter; the list copy is
				// what gets sorted and filtered.
				cinemaInfoFullList = movieDB.getCinemaInfo();
				cinemaLineInfoList = movieDB.getCinemaLineInfo();
				cinemaInfoList = new ArrayList<CinemaInfo>();
				for (CinemaInfo cinemaInfo : cinemaInfoFullList.values()) {
					cinemaInfoList.add(cinemaInfo);
				}

				// Orders by line priority, highest first, then by line id, then by cinema id.
				// Lines with proi 5 and 3 give 3 - 5 = -2, so the proi-5 cinema comes first.
				Collections.sort(cinemaInfoList, new Comparator<CinemaInfo>() {
					@Override
					public int compare(CinemaInfo lhs, CinemaInfo rhs) {
						CinemaLineInfo lhs1 = cinemaLineInfoList.get(lhs.line);
						CinemaLineInfo rhs1 = cinemaLineInfoList.get(rhs.line);
						if (lhs1.proi - rhs1.proi == 0) {
							return lhs.line.compareTo(rhs.line) != 0 ? lhs.line.compareTo(rhs.line) : lhs.id.compareTo(rhs.id);
						}
						return rhs1.proi - lhs1.proi;
					}
				});

				// This sorts the line ids left from the previous load; the list is cleared and
				// rebuilt below in the order of the sorted cinemas.
				Collections.sort(cinemaLineIdList, new Comparator<String>() {
					@Override
					public int compare(String lhs, String rhs) {
						CinemaLineInfo lhs1 = cinemaLineInfoList.get(lhs);
						CinemaLineInfo rhs1 = cinemaLineInfoList.get(rhs);
						if (lhs1.proi - rhs1.proi == 0) {
							return lhs.compareTo(rhs);
						}
						return rhs1.proi - lhs1.proi;
					}
				});

				for (String id : cinemaLineIdList) {
					CinemaLineInfo lhs = cinemaLineInfoList.get(id);
					if (rat.ISDEBUG) Log.d(getClass().getName(), "CinemaLineId sort " + lhs.name + "/ " + lhs.proi);
				}

				// Cleared on the same objects the grouped adapter holds, so it sees the new
				// grouping without being rebuilt.
				cinemaIdList.clear();
				cinemaLineIdList.clear();
				if (rat.ISDEBUG) Log.d(getClass().getName(), "strCinemaLineId filter for " + strCinemaLineId);
				List<CinemaInfo> cinemaInfoList_temp = new ArrayList<CinemaInfo>();
				for (CinemaInfo cinemaInfo : cinemaInfoList) {
					// A null filter lets every cinema pass; otherwise line and region must both
					// match exactly. With strCinemaLineId null and strDistrictId set, only that
					// region's cinemas of every line are kept.
					if ((strCinemaLineId == null || cinemaInfo.line.equals(strCinemaLineId))
							&& (strDistrictId == null || cinemaInfo.region.equals(strDistrictId))) {
						// Line ids are added the first time a line appears, so sections follow the
						// priority order of the sorted cinemas and hold no duplicates.
						if (!cinemaLineIdList.contains(cinemaInfo.line)) {
							cinemaLineIdList.add(cinemaInfo.line);
						}

						// Creates the line's id list the first time; the put below reinserts the
						// same list object after that.
						ArrayList<String> cinemaIdSubList =	cinemaIdList.get(cinemaInfo.line);
						if (cinemaIdSubList == null) {
							cinemaIdSubList = new ArrayList<String>();
						}
						cinemaIdSubList.add(cinemaInfo.id);
						cinemaIdList.put(cinemaInfo.line, cinemaIdSubList);

						cinemaInfoList_temp.add(cinemaInfo);
					}
				}

				if (rat.ISDEBUG) Log.d(getClass().getName(), "Movie DB got");
				// Marked only after the lists are rebuilt, so checkCompleted never builds the UI
				// from half-filled data.
				isCalling[2] = false;
				isCalled[2] = true;
				checkCompleted();
			}

			// Leaves isCalled[2] false, so checkCompleted never builds the screen; the error
			// dialog's cancel finishes the activity.
			@Override
			public void onFail(Exception ex) {
				if (rat.ISDEBUG) Log.d(getClass().getName(), "Movie DB fail", ex);
				String strMessage = getResources().getString(R.string.error_unknown);
				// Picks the message by exception type. HttpHostConnectException is checked before
				// SocketException because it is one of its subclasses, and a later check would
				// never be reached.
				if (ex instanceof SocketTimeoutException) {
					strMessage = getResources().getString(R.string.error_network_timeout);
				} else if (ex instanceof UnknownHostException) {
					strMessage = getResources().getString(R.string.error_no_network);
				} else if (ex instanceof HttpHostConnectException) {
					strMessage = getResources().getString(R.string.error_server_maintain);
				} else if (ex instanceof SocketException) {
					strMessage = getResources().getString(R.string.error_network_timeout);
				}
				// Cancelling the dialog closes the screen, since there is nothing to show without
				// the database.
				showError("", strMessage, new DialogInterface.OnCancelListener() {      
					@Override
					public void onCancel(DialogInterface dialog) {
						finish();
					}
				});
			}
		});

	}

	/**
	 * Reloads the database after a filter change and applies the current strCinemaLineId,
	 * strDistrictId and bnSortNearBy; unlike loadData it calls loadCinemaList directly and does
	 * not wait for the ad loads.
	 */
	private void getCinemaList() {
		showLoading(R.string.loading, R.string.loading_msg_downloadserver, null);
		isCalling[2] = rat.getMovieDBTaker().getData(new BasicCallBack<MovieDBUtil>() {

			@Override
			public void recivedData(MovieDBUtil movieDB) {

				cinemaInfoFullList = movieDB.getCinemaInfo();
				cinemaLineInfoList = movieDB.getCinemaLineInfo();
				cinemaInfoList = new ArrayList<CinemaInfo>();
				for (CinemaInfo cinemaInfo : cinemaInfoFullList.values()) {
					cinemaInfoList.add(cinemaInfo);
				}

				Collections.sort(cinemaInfoList, new Comparator<CinemaInfo>() {
					@Override
					public int compare(CinemaInfo lhs, CinemaInfo rhs) {
						CinemaLineInfo lhs1 = cinemaLineInfoList.get(lhs.line);
						CinemaLineInfo rhs1 = cinemaLineInfoList.get(rhs.line);
						if (lhs1.proi - rhs1.proi == 0) {
							return lhs.line.compareTo(rhs.line) != 0 ? lhs.line.compareTo(rhs.line) : lhs.id.compareTo(rhs.id);
						}
						return rhs1.proi - lhs1.proi;
					}
				});

				Collections.sort(cinemaLineIdList, new Comparator<String>() {
					@Override
					public int compare(String lhs, String rhs) {
						CinemaLineInfo lhs1 = cinemaLineInfoList.get(lhs);
						CinemaLineInfo rhs1 = cinemaLineInfoList.get(rhs);
						if (lhs1.proi - rhs1.proi == 0) {
							return lhs.compareTo(rhs);
						}
						return rhs1.proi - lhs1.proi;
					}
				});

				for (String id : cinemaLineIdList) {
					CinemaLineInfo lhs = cinemaLineInfoList.get(id);
					if (rat.ISDEBUG) Log.d(getClass().getName(), "CinemaLineId sort " + lhs.name + "/ " + lhs.proi);
				}

				cinemaIdList.clear();
				cinemaLineIdList.clear();
				if (rat.ISDEBUG) Log.d(getClass().getName(), "strCinemaLineId filter for " + strCinemaLineId);
				List<CinemaInfo> cinemaInfoList_temp = new ArrayList<CinemaInfo>();
				for (CinemaInfo cinemaInfo : cinemaInfoList) {
					if ((strCinemaLineId == null || cinemaInfo.line.equals(strCinemaLineId))
							&& (strDistrictId == null || cinemaInfo.region.equals(strDistrictId))) {
						if (!cinemaLineIdList.contains(cinemaInfo.line)) {
							cinemaLineIdList.add(cinemaInfo.line);
						}

						ArrayList<String> cinemaIdSubList =	cinemaIdList.get(cinemaInfo.line);
						if (cinemaIdSubList == null) {
							cinemaIdSubList = new ArrayList<String>();
						}
						cinemaIdSubList.add(cinemaInfo.id);
						cinemaIdList.put(cinemaInfo.line, cinemaIdSubList);

						cinemaInfoList_temp.add(cinemaInfo);
					}
				}

				// Only here is the filtered list kept, so the distance-sorted adapter shows just
				// the matching cinemas.
				cinemaInfoList = cinemaInfoList_temp;
				if (rat.ISDEBUG) Log.d(getClass().getName(), "Movie DB got");
				isCalling[2] = false;
				isCalled[2] = true;
				// Rebuilds the list adapter but leaves the pull-down menus as they are.
				loadCinemaList();
			}

			@Override
			public void onFail(Exception ex) {
				if (rat.ISDEBUG) Log.d(getClass().getName(), "Movie DB fail", ex);
				String strMessage = getResources().getString(R.string.error_unknown);
				if (ex instanceof SocketTimeoutException) {
					strMessage = getResources().getString(R.string.error_network_timeout);
				} else if (ex instanceof UnknownHostException) {
					strMessage = getResources().getString(R.string.error_no_network);
				} else if (ex instanceof HttpHostConnectException) {
					strMessage = getResources().getString(R.string.error_server_maintain);
				} else if (ex instanceof SocketException) {
					strMessage = getResources().getString(R.string.error_network_timeout);
				}
				showError("", strMessage, new DialogInterface.OnCancelListener() {    
					@Override
					public void onCancel(DialogInterface dialog) {
						finish();
					}
				});
			}
		});
	}

	// ------------------Process After Loading Data------------------ //

	/**
	 * <code>checkCompleted</code> checks if every required data are loaded and
	 * then builds the pull-down menus and the cinema list
	 */
	private void checkCompleted() {
		// All three loads and the section ad source must have finished; each callback calls this
		// method, so the last one to finish builds the UI.
		if (isCalled[0] && isCalled[1] && isCalled[2] && isCalledSection) {
			dismissLoading();
			// invoke all ads here
			_Handler.post(new Runnable() {
				@Override
				public void run() {	
					showSectionAD();
					if (adView != null) {
						ADSourceTaker adsTaker = rat.getADSourceTaker(); 
						Map<String, String> mpADS = adsTaker.getCurrentData();
						// Uses the source and parameter from the ad source taker when it has data,
						// and a fixed source otherwise.
						if (mpADS != null) {			
							adView.switchADSource(getParentActivity(), mpADS.get("ADSOURCE"), mpADS.get("ADPARAM"));
						} else {
							adView.switchADSource(getParentActivity(), "MTELAD", "YOUR_MTELAD_APP_ID");
						}
					}

					// Each pull-down row is one inflated layout with five equal-width buttons,
					// sized by getTextViewList.
					ViewGroup vwBase = (ViewGroup) getLayoutInflater().inflate(R.layout.listitem5_moviedetailschedule5items, null);
					View[] viewHolder = getTextViewList(vwBase, 5);
					int intCurrentViewIndex = 0;

					// All lines sorted by priority, highest first, then by id, independent of the
					// current filters, so the menu always offers every line.
					List<CinemaLineInfo> cinemaLineList = new ArrayList<CinemaLineInfo>();
					for (CinemaLineInfo cinemaLine : cinemaLineInfoList.values()) {
						cinemaLineList.add(cinemaLine);
					}
					Collections.sort(cinemaLineList, new Comparator<CinemaLineInfo>(){

						@Override
						public int compare(CinemaLineInfo lhs, CinemaLineInfo rhs) {
							if (lhs.proi - rhs.proi == 0) {
								return lhs.id.compareTo(rhs.id);
							}
							return rhs.proi - lhs.proi;
						}

					});

					// Button 0 of the first row is "all lines"; it starts highlighted and carries
					// a null tag.
					TextView currentButton = (TextView) viewHolder[intCurrentViewIndex];
					currentButton.setBackgroundResource(R.drawable.allcinema_pulldown_btn_on);
					currentButton.setText(R.string.txtCinemaLineAll);
					currentButton.setTag(null);
					currentButton.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							txtCinemaSelected.setBackgroundResource(R.drawable.allcinema_pulldown_btn_off);
							v.setBackgroundResource(R.drawable.allcinema_pulldown_btn_on);
							txtCinemaSelected = (TextView) v;

							// Clearing the line filter and reloading shows every line's cinemas
							// again.
							strCinemaLineId = null;
							getCinemaList();
						}
					});
					// Remembered so the next selection can turn this button's highlight off.
					txtCinemaSelected = currentButton;
					intCurrentViewIndex++;

					// Fills buttons 1 to 3 with the three highest-priority lines; cinemaLineList
					// must hold at least three entries, otherwise List.get throws
					// IndexOutOfBoundsException.
					for (int i = 0; i < 3; i++) {
						final CinemaLineInfo cinemaLine2 = cinemaLineList.get(i);
						TextView currentButton2 = (TextView) viewHolder[intCurrentViewIndex];
						String strName = cinemaLine2.name;
						// A line with an empty name and the id VLN_HK_GRAND gets a fixed label
						// instead.
						if (strName.equals("") && cinemaLine2.id.equals("VLN_HK_GRAND")) {
							strName = "The Grand";
						}
						currentButton2.setText(strName);
						currentButton2.setTag(cinemaLine2.id);
						currentButton2.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								txtCinemaSelected.setBackgroundResource(R.drawable.allcinema_pulldown_btn_off);
								v.setBackgroundResource(R.drawable.allcinema_pulldown_btn_on);
								txtCinemaSelected = (TextView) v;

								// Each button captures its own line in a final local, so the click
								// sets that line as the filter and reloads.
								strCinemaLineId = cinemaLine2.id;
								getCinemaList();
							}
						});

						intCurrentViewIndex++;
					}

					// Button 4 of the first row is "more"; it only toggles the visibility of
					// llScheduleCinemasMore and its own highlight.
					currentButton = (TextView) viewHolder[intCurrentViewIndex];
					currentButton.setBackgroundResource(R.drawable.allcinema_pulldown_btn_off);
					currentButton.setText(R.string.txtCinemaLineMore);
					currentButton.setTag(null);
					currentButton.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (llScheduleCinemasMore.getVisibility() == View.VISIBLE) {
								v.setBackgroundResource(R.drawable.allcinema_pulldown_btn_off);
								llScheduleCinemasMore.setVisibility(View.GONE);
							} else {
								v.setBackgroundResource(R.drawable.allcinema_pulldown_btn_on);
								llScheduleCinemasMore.setVisibility(View.VISIBLE);
							}
						}
					});

					intCurrentViewIndex++;
					// After "all", three lines and "more", the index is 5, so the first row is
					// always added to llScheduleCinemas and a fresh row is started.
					if (intCurrentViewIndex >= 5) {
						llScheduleCinemas.addView(vwBase);
						vwBase = (ViewGroup) getLayoutInflater().inflate(R.layout.listitem5_moviedetailschedule5items, null);
						viewHolder = getTextViewList(vwBase, 5);
						intCurrentViewIndex = 0;
					}

					// The remaining lines fill rows of five in the "more" panel. With 10 lines, 7
					// remain: one full row of 5, then a row of 2.
					for (int i = 3; i < cinemaLineList.size(); i++) {
						final CinemaLineInfo cinemaLine2 = cinemaLineList.get(i);
						TextView currentButton2 = (TextView) viewHolder[intCurrentViewIndex];
						String strName = cinemaLine2.name;
						if (strName.equals("") && cinemaLine2.id.equals("VLN_HK_GRAND")) {
							strName = "The Grand";
						}
						currentButton2.setText(strName);
						currentButton2.setTag(cinemaLine2.id);
						currentButton2.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								txtCinemaSelected.setBackgroundResource(R.drawable.allcinema_pulldown_btn_off);
								v.setBackgroundResource(R.drawable.allcinema_pulldown_btn_on);
								txtCinemaSelected = (TextView) v;

								strCinemaLineId = cinemaLine2.id;
								getCinemaList();
							}
						});

						intCurrentViewIndex++;
						// A row is added as soon as its fifth button is filled, and a new row is
						// inflated for the next line.
						if (intCurrentViewIndex >= 5) {
							llScheduleCinemasMore.addView(vwBase);
							vwBase = (ViewGroup) getLayoutInflater().inflate(R.layout.listitem5_moviedetailschedule5items, null);
							viewHolder = getTextViewList(vwBase, 5);
							intCurrentViewIndex = 0;
						}
					}
					// A partly filled last row has its unused buttons made INVISIBLE rather than
					// GONE, so the used ones keep the same width. The row of 2 above gets 3
					// invisible buttons.
					if (intCurrentViewIndex > 0) {
						while(intCurrentViewIndex < 5) {
							viewHolder[intCurrentViewIndex].setVisibility(View.INVISIBLE);
							intCurrentViewIndex++;
						}
						llScheduleCinemasMore.addView(vwBase);
					}

					// The region row is built only if the panel is still empty, so another call
					// here does not add a second copy.
					if (llScheduleDistricts.getChildCount() == 0) {
						vwBase = (ViewGroup) getLayoutInflater().inflate(R.layout.listitem5_moviedetailschedule5items, null);
						viewHolder = getTextViewList(vwBase, 5);
						currentButton = (TextView) viewHolder[0];
						currentButton.setBackgroundResource(R.drawable.allcinema_pulldown_btn_on);
						currentButton.setText(R.string.txtRegionAll);
						currentButton.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								txtDistrictSelected.setBackgroundResource(R.drawable.allcinema_pulldown_btn_off);
								v.setBackgroundResource(R.drawable.allcinema_pulldown_btn_on);
								txtDistrictSelected = (TextView) v;

								strDistrictId = null;
								bnSortNearBy = false;
								getCinemaList();
							}
						});
						txtDistrictSelected = currentButton;
						currentButton = (TextView) viewHolder[1];
						currentButton.setText(R.string.txtRegionHK);
						currentButton.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								txtDistrictSelected.setBackgroundResource(R.drawable.allcinema_pulldown_btn_off);
								v.setBackgroundResource(R.drawable.allcinema_pulldown_btn_on);
								txtDistrictSelected = (TextView) v;

								// The filter value is the localized region text, so filtering
								// works only when CinemaInfo.region holds the same text as these
								// string resources.
								strDistrictId = getResources().getString(R.string.txtRegionHK);
								bnSortNearBy = false;
								getCinemaList();
							}
						});
						currentButton = (TextView) viewHolder[2];
						currentButton.setText(R.string.txtRegionKLN);
						currentButton.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								txtDistrictSelected.setBackgroundResource(R.drawable.allcinema_pulldown_btn_off);
								v.setBackgroundResource(R.drawable.allcinema_pulldown_btn_on);
								txtDistrictSelected = (TextView) v;

								strDistrictId = getResources().getString(R.string.txtRegionKLN);
								bnSortNearBy = false;
								getCinemaList();
							}
						});
						currentButton = (TextView) viewHolder[3];
						currentButton.setText(R.string.txtRegionNT);
						currentButton.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								txtDistrictSelected.setBackgroundResource(R.drawable.allcinema_pulldown_btn_off);
								v.setBackgroundResource(R.drawable.allcinema_pulldown_btn_on);
								txtDistrictSelected = (TextView) v;

								strDistrictId = getResources().getString(R.string.txtRegionNT);
								bnSortNearBy = false;
								getCinemaList();
							}
						});
						currentButton = (TextView) viewHolder[4];
						currentButton.setText(R.string.txtRegionNearBy);
						currentButton.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(final View v) {
								// The "nearby" button first requests a location; the highlight and
								// filter change only after a fix arrives.
								showLoading(R.string.loading, R.string.loading_msg_locatinggps, null);
								if (gpsUtil.isSupportLocation()) {
									gpsUtil.getGPS(new BasicCallBack<Location>(){
										@Override
										public void recivedData(Location location) {
											// Stored before posting so loadCinemaList can read it
											// when the list is rebuilt.
											gpsLoc = location;
											// Posted to the handler because the location callback
											// may not run on the UI thread.
											_Handler.post(new Runnable() {
												@Override
												public void run() {
													dismissLoading();

													txtDistrictSelected.setBackgroundResource(R.drawable.allcinema_pulldown_btn_off);
													v.setBackgroundResource(R.drawable.allcinema_pulldown_btn_on);
													txtDistrictSelected = (TextView) v;	

													// Nearby clears the region filter and turns on the
													// distance sort.
													strDistrictId = null;
													bnSortNearBy = true;
													getCinemaList();
												}
											});
										}

										@Override
										public void onFail(Exception ex) {
											dismissLoading();
											if (rat.ISDEBUG) Log.d(getClass().getName(), "GPS fail", ex);
											String strMessage = getResources().getString(R.string.error_gps_timeout);
											showError("", strMessage, new DialogInterface.OnCancelListener() {      
												@Override
												public void onCancel(DialogInterface dialog) {
												}
											});
										}
									});
								} else {
									// Without location support only a toast is shown and nothing
									// else changes.
									dismissLoading();
									Toast.makeText(_self, _self.getString(R.string.error_no_gps), Toast.LENGTH_LONG).show();
								}
							}
						});
						llScheduleDistricts.addView(vwBase);
					}

					// Builds the list from the data filtered in loadData.
					loadCinemaList();

					Map<String, String> params = new HashMap<String, String>();
					// Logs the screen view with the caller's "From" extra, or "Normal" when the
					// extra is null or empty.
					String from = getIntent().getStringExtra("From");
					if (from == null || from.length() <= 0) {
						from = "Normal";
					}
					params.put("From", from);
					FlurryAgent.logEvent("Cinemas List", params);
				}
			});
		}
	}

	/**
	 * Rebuilds the list adapter from the current lists; getCinemaList and checkCompleted both end
	 * here.
	 */
	private void loadCinemaList() {
		dismissLoading();
		_Handler.post(new Runnable() {
			@Override
			public void run() {	
				// Updates the tab labels to match the active filters before the new adapter is
				// installed.
				displayTab();

				headerView = LayoutInflater.from(CinemaListActivity.this).inflate(R.layout.listheader_cinemalistlinelogo, lstMovieList, false);
				// No pinned header view is set, so neither adapter's pinned header is drawn.
				lstMovieList.setPinnedHeaderView(null);

				// Distance mode applies only after a successful fix; with bnSortNearBy set and
				// gpsLoc null the grouped adapter is used.
				if (bnSortNearBy && gpsLoc != null) {
					CinemaInfo.CinemaGPSSort gpsSort = new CinemaInfo.CinemaGPSSort(gpsLoc.getLatitude(), gpsLoc.getLongitude());
					// Sorts cinemaInfoList in place with CinemaInfo.CinemaGPSSort, built from the
					// fix's latitude and longitude.
					Collections.sort(cinemaInfoList, gpsSort);

					// Flat adapter: rows come straight from cinemaInfoList in distance order, with
					// no line headers.
					AmazingAdapter adapter = new AmazingAdapter() {

						@Override
						public int getCount() {
							return cinemaInfoList.size();
						}

						@Override
						public Object getItem(int position) {
							return cinemaInfoList.get(position);
						}

						@Override
						public long getItemId(int position) {
							return position;
						}

						@Override
						protected void onNextPageRequested(int page) {
						}

						@Override
						protected void bindSectionHeader(View view, int position, boolean displaySectionHeader) {

						}

						@Override
						public View getAmazingView(int position, View convertView,
								ViewGroup parent) {
							View res = convertView;
							if (res == null)
								res = getLayoutInflater().inflate(R.layout.listitem_cinemalist2, null);

							ImageView btnFavCinema = (ImageView) res.findViewById(R.id.btnAddBookmark);
							TextView txtCinemaName = (TextView) res.findViewById(R.id.txtCinemaName);
							TextView txtCinemaAddress = (TextView) res.findViewById(R.id.txtCinemaAddr);

							final CinemaInfo cinemaInfo = cinemaInfoList.get(position);

							txtCinemaName.setText(cinemaInfo.name);
							txtCinemaAddress.setText(cinemaInfo.address);

							boolean bnFavCinema = false;
							// Favourite state is looked up by a linear scan of the stored ids
							// every time a row is bound.
							for (String strFavCinemaId : rat.getFavCinemaIDs()) {
								if (strFavCinemaId.equals(cinemaInfo.id)) {
									bnFavCinema = true;
								}
							}

							if(bnFavCinema) {
								btnFavCinema.setImageResource(R.drawable.topbar_icon_addtobookmark_on);
							} else {
								btnFavCinema.setImageResource(R.drawable.topbar_icon_addtobookmark);
							}

							btnFavCinema.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									final ImageView btnFavCinema = (ImageView)v;
									final String strCinemaId = cinemaInfo.id;
									// The favourites are read again on click, so the change builds
									// on the current stored array and not on the one seen while
									// binding.
									final String[] strCurCinemaIds = rat.getFavCinemaIDs();

									boolean bnFavCinema = false;
									for (String strFavCinemaId : strCurCinemaIds) {
										if (strFavCinemaId.equals(strCinemaId)) {
											bnFavCinema = true;
										}
									}

									if (bnFavCinema) {
										AlertDialog.Builder builder = new AlertDialog.Builder(_self);
										builder.setMessage(R.string.cinemalist_confirmdelete);
										builder.setPositiveButton(R.string.btnConfirm, new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog, int which) {
												// Removal copies every other id into an array one
												// shorter. ["a","b"] with "a" removed gives ["b"].
												String[] strTarCinemaIds = new String[strCurCinemaIds.length - 1];
												int intIndex = 0;
												for (String strFavCinemaId : strCurCinemaIds) {
													if (!strFavCinemaId.equals(strCinemaId)) {
														strTarCinemaIds[intIndex] = strFavCinemaId;
														intIndex++;
													}
												}
												btnFavCinema.setImageResource(R.drawable.topbar_icon_addtobookmark);
												rat.setFavCinemaIDs(strTarCinemaIds);
											}
										});
										builder.setNegativeButton(R.string.btnCancel, new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog, int which) {
											}
										});
										builder.show();
									} else {
										// Adding copies the current ids into an array one longer
										// and puts the new id last: ["a"] plus "c" gives
										// ["a","c"].
										String[] strTarCinemaIds = new String[strCurCinemaIds.length + 1];
										int intIndex = 0;
										for (String strFavCinemaId : strCurCinemaIds) {
											strTarCinemaIds[intIndex] = strFavCinemaId;
											intIndex++;
										}
										strTarCinemaIds[intIndex] = strCinemaId;
										btnFavCinema.setImageResource(R.drawable.topbar_icon_addtobookmark_on);
										rat.setFavCinemaIDs(strTarCinemaIds);
										// Refreshes the head menu after a favourite is added.
										showMenu();

										Map<String, String> params = new HashMap<String, String>();
										// The cinema's English name is logged only when it is
										// non-null.
										if (cinemaInfo.nameEng != null) {
											params.put("Cinema Name", cinemaInfo.nameEng);
										}
										params.put("From", "Cinemas List");
										FlurryAgent.logEvent("Action - Add Cinema to Fav", params);
									}
								}
							});

							// Tapping a row opens the cinema's movie list with MODE 0, the venue
							// id and the "From" source.
							res.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View view) {
									Intent in = new Intent(getParentActivity(), CinemaMovieListActivity2.class);
									in.putExtra("MODE", 0);
									in.putExtra("VENUEID", cinemaInfo.id);	
									in.putExtra("From", "Cinemas List");
									runIntent(in);
								}
							});
							return res;
						}

						@Override
						public void configurePinnedHeader(View header,
								int position, int alpha) {
						}

						@Override
						public int getPinnedHeaderState(int position) {
							return 0;
						}

						// Clamps the section into range, then sums the sizes of the earlier lines.
						// With line sizes [3,2,4], section 2 gives 3 + 2 = 5.
						@Override
						public int getPositionForSection(int section) {
							if (section < 0)
								section = 0;
							if (section >= cinemaIdList.size())
								section = cinemaIdList.size() - 1;
							int c = 0;
							int i = 0;
							for (String strCinemaLineId : cinemaLineIdList) {
								if (section == i) { // For numeric section
									return c;
								}
								c += cinemaIdList.get(strCinemaLineId).size();
								i++;
							}
							return 0;
						}

						// Walks the lines, summing sizes until the position falls inside one. With
						// sizes [3,2,4], position 4 lies in 3..4 and gives section 1; a position
						// past the end gives -1.
						@Override
						public int getSectionForPosition(int position) {
							int c = 0;

							int i = 0;
							for (String strCinemaLineId : cinemaLineIdList) {
								if (position >= c && position < c + cinemaIdList.get(strCinemaLineId).size()) {
									return i;
								}
								c += cinemaIdList.get(strCinemaLineId).size();
								i++;
							}
							return -1;
						}

						// Section names are the line ids in cinemaLineIdList order; the array size
						// comes from cinemaIdList, which has one key per id in that list.
						@Override
						public String[] getSections() {
							String[] res = new String[cinemaIdList.size()];
							int i = 0;
							for (String strCinemaLineId : cinemaLineIdList) {
								res[i] = strCinemaLineId;
								i++;
							}
							return res;
						}
					};

					lstMovieList.setAdapter(adapter);
				} else {
					// Grouped adapter: positions run through each line's cinema ids in
					// cinemaLineIdList order, and each section is one cinema line.
					AmazingAdapter adapter = new AmazingAdapter() {

						// These fields point at the activity's own map and list, not copies, so
						// later clears and refills show up here.
						Map<String, ArrayList<String>> cinemaIdList =  CinemaListActivity.this.cinemaIdList;
						List<String> cinemaLineIdList = CinemaListActivity.this.cinemaLineIdList;
						// Line of the last bound row; the icon lookup below runs only when the
						// line changes between binds.
						String strCurrentCinemaLineId = "";

						@Override
						public int getCount() {
							// Total rows is the sum of every line's id count, so with sizes
							// [3,2,4] the count is 9.
							int res = 0;
							for (String strCinemaLineId : cinemaLineIdList) {
								res += cinemaIdList.get(strCinemaLineId).size();								
							}
							return res;
						}

						@Override
						public String getItem(int position) {
							// Maps a flat position to a line and an offset. With sizes [3,2,4],
							// position 6 skips 3 and 2 and returns the first id of the third line;
							// out-of-range positions return null.
							int c = 0;
							for (String strCinemaLineId : cinemaLineIdList) {
								if (position >= c && position < c + cinemaIdList.get(strCinemaLineId).size()) {
									return cinemaIdList.get(strCinemaLineId).get(position - c);
								}
								c += cinemaIdList.get(strCinemaLineId).size();
							}
							return null;
						}

						@Override
						public long getItemId(int position) {
							return position;
						}

						@Override
						protected void onNextPageRequested(int page) {
						}

						@Override
						protected void bindSectionHeader(View view, int position, boolean displaySectionHeader) {
							// The header icon is set only on the first row of a section and
							// cleared on the others, so recycled views do not keep a stale icon.
							ImageView imgCinemaIcon = (ImageView) view.findViewById(R.id.imgCinemaLine);

							if (displaySectionHeader) {
								int sectionPos = getSectionForPosition(position);
								// Section index to line id via getSections, then to the small icon
								// resource for that line.
								int intTargetCinemaLineResource = rat.getCinemaLineIconSmall(getSections()[sectionPos]);
								String strCinemaLineName = cinemaLineInfoList.get(getSections()[sectionPos]).name;
								if (strCinemaLineName.equals("") && getSections()[sectionPos].equals("VLN_HK_GRAND")) {
								}
								imgCinemaIcon.setImageResource(intTargetCinemaLineResource);
							} else {
								imgCinemaIcon.setImageDrawable(null);
							}
						}

						@Override
						public View getAmazingView(int position, View convertView,
								ViewGroup parent) {
							View view = convertView;
							if (view == null)
								view = getLayoutInflater().inflate(R.layout.listitem_cinemalist2, null);

							ImageView btnFavCinema = (ImageView) view.findViewById(R.id.btnAddBookmark);
							TextView txtCinemaName = (TextView) view.findViewById(R.id.txtCinemaName);
							TextView txtCinemaAddress = (TextView) view.findViewById(R.id.txtCinemaAddr);
							ImageView imgCinemaLine = (ImageView) view.findViewById(R.id.imgCinemaLine);

							final String strCinemaId = getItem(position);
							// The adapter holds only ids, so the full cinema record is fetched
							// from cinemaInfoFullList.
							final CinemaInfo cinemaInfo = cinemaInfoFullList.get(strCinemaId);

							if (!strCurrentCinemaLineId.equals(cinemaInfo.line)){
								strCurrentCinemaLineId = cinemaInfo.line;
								rat.getCinemaLineIconSmall(cinemaInfo.line);
							}

							String strCinemaLineName = cinemaLineInfoList.get(cinemaInfo.line).name;
							String strCinemaName = cinemaInfo.name;

							// The label is the line name, then a space, then the cinema name with
							// the line name removed. Line "ABC" and cinema "ABC Mall" give "ABC" +
							// " " + " Mall".
							String strFinalCinemaName = strCinemaLineName + " " + strCinemaName.replace(strCinemaLineName, "");
							// For the line with an empty name and id VLN_HK_GRAND, the cinema name
							// is shown unchanged.
							if (strCinemaLineName.equals("") && cinemaInfo.line.equals("VLN_HK_GRAND")) {
								strFinalCinemaName = strCinemaName;
							}
							txtCinemaName.setText(strFinalCinemaName);

							txtCinemaAddress.setText(cinemaInfo.address);

							// Same favourite scan and toggle as the distance adapter, keyed by the
							// id from getItem.
							boolean bnFavCinema = false;
							for (String strFavCinemaId : rat.getFavCinemaIDs()) {
								if (strFavCinemaId.equals(strCinemaId)) {
									bnFavCinema = true;
								}
							}

							if(bnFavCinema) {
								btnFavCinema.setImageResource(R.drawable.topbar_icon_addtobookmark_on);
							} else {
								btnFavCinema.setImageResource(R.drawable.topbar_icon_addtobookmark);
							}

							btnFavCinema.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									final ImageView btnFavCinema = (ImageView)v;
									final String strCinemaId = cinemaInfo.id;
									final String[] strCurCinemaIds = rat.getFavCinemaIDs();

									boolean bnFavCinema = false;
									for (String strFavCinemaId : strCurCinemaIds) {
										if (strFavCinemaId.equals(strCinemaId)) {
											bnFavCinema = true;
										}
									}

									if (bnFavCinema) {
										AlertDialog.Builder builder = new AlertDialog.Builder(_self);
										builder.setMessage(R.string.cinemalist_confirmdelete);
										builder.setPositiveButton(R.string.btnConfirm, new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog, int which) {
												String[] strTarCinemaIds = new String[strCurCinemaIds.length - 1];
												int intIndex = 0;
												for (String strFavCinemaId : strCurCinemaIds) {
													if (!strFavCinemaId.equals(strCinemaId)) {
														strTarCinemaIds[intIndex] = strFavCinemaId;
														intIndex++;
													}
												}
												btnFavCinema.setImageResource(R.drawable.topbar_icon_addtobookmark);
												rat.setFavCinemaIDs(strTarCinemaIds);
											}
										});
										builder.setNegativeButton(R.string.btnCancel, new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog, int which) {
											}
										});
										builder.show();
									} else {
										String[] strTarCinemaIds = new String[strCurCinemaIds.length + 1];
										int intIndex = 0;
										for (String strFavCinemaId : strCurCinemaIds) {
											strTarCinemaIds[intIndex] = strFavCinemaId;
											intIndex++;
										}
										strTarCinemaIds[intIndex] = strCinemaId;
										btnFavCinema.setImageResource(R.drawable.topbar_icon_addtobookmark_on);
										rat.setFavCinemaIDs(strTarCinemaIds);
										showMenu();

										Map<String, String> params = new HashMap<String, String>();
										// Here the English name is put even when it is null;
										// HashMap accepts a null value.
										params.put("Cinema Name", cinemaInfo.nameEng);
										params.put("From", "Cinemas List");
										FlurryAgent.logEvent("Action - Add Cinema to Fav", params);
									}
								}
							});

							view.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View view) {
									Intent in = new Intent(getParentActivity(), CinemaMovieListActivity2.class);
									in.putExtra("MODE", 0);
									in.putExtra("VENUEID", cinemaInfo.id);	
									in.putExtra("From", "Cinemas List");
									runIntent(in);
								}
							});
							return view;
						}

						@Override
						public void configurePinnedHeader(View header,
								int position, int alpha) {
							// Hides whatever header view the list passes in, since this screen
							// draws line headers per row through bindSectionHeader.
							header.setVisibility(View.INVISIBLE);
						}

						@Override
						public int getPinnedHeaderState(int position) {
							return 0;
						}

						@Override
						public int getPositionForSection(int section) {
							// Same section arithmetic as the distance adapter, but over this
							// adapter's references to the same lists.
							if (section < 0)
								section = 0;
							if (section >= cinemaIdList.size())
								section = cinemaIdList.size() - 1;
							int c = 0;
							int i = 0;
							for (String strCinemaLineId : cinemaLineIdList) {
								if (section == i) { // For numeric section
									return c;
								}
								c += cinemaIdList.get(strCinemaLineId).size();
								i++;
							}
							return 0;
						}

						@Override
						public int getSectionForPosition(int position) {
							int c = 0;

							int i = 0;
							// Returns the index of the line whose range holds the position, or -1
							// when the position is past the end.
							for (String strCinemaLineId : cinemaLineIdList) {
								if (position >= c && position < c + cinemaIdList.get(strCinemaLineId).size()) {
									return i;
								}
								c += cinemaIdList.get(strCinemaLineId).size();
								i++;
							}
							return -1;
						}

						@Override
						public String[] getSections() {
							String[] res = new String[cinemaIdList.size()];
							int i = 0;
							for (String strCinemaLineId : cinemaLineIdList) {
								res[i] = strCinemaLineId;
								i++;
							}
							return res;
						}
					};
					lstMovieList.setAdapter(adapter);
				}
			}
		});
	}

	/**
	 * Each tab label is a fixed title, a newline, and the current choice: the region text,
	 * "nearby", or "all".
	 */
	private void displayTab() {
		if (strDistrictId != null) {
			btnScheduleDistricts.setText(getResources().getString(R.string.txtScheduleTabRegion) + "\n" + strDistrictId);
		} else {
			if (bnSortNearBy) {
				btnScheduleDistricts.setText(getResources().getString(R.string.txtScheduleTabRegion) + "\n" + getResources().getString(R.string.txtRegionNearBy));
			} else {
				btnScheduleDistricts.setText(getResources().getString(R.string.txtScheduleTabRegion) + "\n" + getResources().getString(R.string.txtRegionAll));
			}
		}

		// The line with id VLN_HK_GRAND gets a fixed label; any other id uses its name from
		// cinemaLineInfoList, and null shows "all lines".
		if (strCinemaLineId != null && strCinemaLineId.equals("VLN_HK_GRAND")) {
			btnScheduleCinemas.setText(getResources().getString(R.string.txtScheduleTabCinemaLine) + "\nThe Grand");
		} else if (strCinemaLineId != null) {
			btnScheduleCinemas.setText(getResources().getString(R.string.txtScheduleTabCinemaLine) + "\n" + cinemaLineInfoList.get(strCinemaLineId).name);
		} else {
			btnScheduleCinemas.setText(getResources().getString(R.string.txtScheduleTabCinemaLine) + "\n" + getResources().getString(R.string.txtCinemaLineAll));
		}


	}

	/**
	 * Finds the first intViewSize buttons in a row and sizes each to an equal share of the screen
	 * width, keeping the off-state drawable's aspect ratio.
	 */
	private View[] getTextViewList(View parent, int intViewSize) {
		Drawable baseDr = getResources().getDrawable(R.drawable.allcinema_pulldown_btn_off);
		int intBaseWidth = baseDr.getMinimumWidth();
		int intBaseHeight = baseDr.getMinimumHeight();
		baseDr.setCallback(null);

		final int intWidth = rat.getScreenWidth() / intViewSize;
		// Height scales with the width. A 720-pixel screen split into 5 gives 144, and a 100x60
		// drawable gives 60 * 144 / 100 = 86 after integer division.
		final int intHeight = intBaseHeight * intWidth / intBaseWidth;

		// Only four ids are listed unless intViewSize is 5, so any other size above 4 would index
		// past this array.
		int[] rid = new int[] { R.id.btnItem1, R.id.btnItem2, R.id.btnItem3, R.id.btnItem4 };
		if (intViewSize == 5) {
			rid = new int[] { R.id.btnItem1, R.id.btnItem2, R.id.btnItem3, R.id.btnItem4, R.id.btnItem5 };
		}
		View[] result = new View[intViewSize];
		for (int intIndex = 0; intIndex < intViewSize; intIndex++) {		
			result[intIndex] = parent.findViewById(rid[intIndex]);
			ViewGroup.LayoutParams lp = result[intIndex].getLayoutParams();
			lp.width = intWidth;
			lp.height = intHeight;
			result[intIndex].setLayoutParams(lp);
		}
		return result;
	}

	protected void callingSetion() {
		// Loads the section ad settings; like the other loads, it marks itself done on success or
		// failure and then calls checkCompleted.
		isCallingSection = rat.getSectionADSourceTaker().getData(new BasicCallBack<Map<String, String>>(){

			@Override
			public void recivedData(Map<String, String> data) {

				// startat and adperchage are parsed with Integer.valueOf, which throws
				// NumberFormatException if a value is missing or not numeric.
				rat.intStartAt = (Integer.valueOf(data.get("startat")));
				rat.intAdPerchage = (Integer.valueOf(data.get("adperchage")));

				isCallingSection = false;
				isCalledSection = true;
				checkCompleted();
			}

			@Override
			public void onFail(Exception ex) {
				// A failed section ad load is recorded but still counts as done, so it never
				// blocks the list.
				rat.setLastError(ex);

				isCallingSection = false;
				isCalledSection = true;
				checkCompleted();
			}});
	}

	protected void showSectionAD() {
		// Does nothing when the section ad source has no data.
		Map<String, String> data = rat.getSectionADSourceTaker().getCurrentData();
		if (data != null) {
			// Counts this visit under the menu id from the intent extra, or -1 if the extra is
			// absent, before asking whether a section ad may be shown.
			rat.addSeciontADCount(getIntent().getIntExtra(rat.SECTION_AD_MENU, -1));

			if (rat.canShowSeciontAD()) {
				String strADSource = data.get("ADSOURCE");
				String strADParam = data.get("ADPARAM");
				if (rat.ISDEBUG) {
					Log.d(getClass().getName(), "SectionADS: " + strADSource + " Param: " + strADParam);
				}
				// Only the "MTELAD" and "AMAZE" sources are handled; any other value shows
				// nothing.
				if ("MTELAD".equals(strADSource)) {
					CrazyADView crazyView = new CrazyADView(_self);
					crazyView.setADTaker(rat.getSectionCrazyADTaker());
					crazyView.initalAD();
					if (rat.ISDEBUG) {
						Log.d(getClass().getName(), "Mtel Crazy AD: " + strADParam);
					}
				} else if ("AMAZE".equals(strADSource)) {
					AmazeExtend.getAmazeInstance(this, strADParam).commitSectionAd("F");
					if (rat.ISDEBUG) {
						Log.d(getClass().getName(), "Amaze Section AD: commitSectionAd(F): " + strADParam);
					}
				}
			}
		}
	}
}
