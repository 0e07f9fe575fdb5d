/*
 * Shows cinemas as pins on a map, with a pull-down tab that filters the pins by cinema line.
 * onCreate reads an optional venue id and line id, builds the views and map, then loadData starts
 * three asynchronous fetches (ad source, ads, movie database) whose callbacks each set their slot
 * in isCalled and call checkCompleted. Once all three slots are set, checkCompleted posts a
 * runnable that configures the ad, rebuilds the pull-down buttons in rows of four, replaces the
 * map overlays with one marker layer per matching cinema and updates the tab label. Picking a line
 * in the pull-down sets strCinemaLineId and calls checkCompleted again, so the whole rebuild
 * repeats with the new filter. Tapping a pin opens a popup, and tapping the popup opens that
 * cinema's movie list.
 */
package com.lorlevo.mtel.movie_express;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.google.android.maps.OverlayItem;
import com.lorlevo.mtel.movie_express.bean.CinemaInfo;
import com.lorlevo.mtel.movie_express.bean.CinemaLineInfo;
import com.lorlevo.mtel.movie_express.taker.MovieDBUtil;
import com.lorlevo.mtel.movie_express.util.ScreenOrientation;
import com.evnevo.AndroidApp.AD.ADBean;
import com.evnevo.AndroidApp.AD.ADSourceTaker;
import com.evnevo.AndroidApp.AD.ADView;
import com.evnevo.AndroidApp.BasicCallBack;
import com.evnevo.AndroidApp._AbstractResourceTaker;

import java.io.IOException;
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

/**
 * Map screen that relies on helpers it does not declare itself, such as rat, _self, _Handler,
 * showLoading, showError and runIntent, taking them from its parent class chain.
 */
public class CinemaListMapActivity extends _AbstractMapActivityChild
{
	// Extras
	public static final String EXTRA_VENUEID = "VENUEID";
	/**
	 * Both extras are read once in onCreate; a venue id zooms to that cinema and hides the line
	 * tab, while a line id preselects the pin filter.
	 */
	public static final String EXTRA_VENUELINEID = "VENUELINEID";
	
	// Ad Loader
	public ADView adView;
	
	// Status of the API calls
	private boolean[] isCalling = new boolean[]{false, false, false};
	/**
	 * Slot 0 tracks the ad source fetch, slot 1 the ad fetch and slot 2 the movie database fetch;
	 * isCalled must be true in all three before checkCompleted builds the screen.
	 */
	private boolean[] isCalled = new boolean[]{false, false, false};

	// Views for all cinemas
	TextView btnScheduleCinemas;
	LinearLayout llScheduleCinemas;
	/**
	 * Together with llCurrentPullDown this holds the open tab and its panel; both are null while
	 * no panel is shown and are set or cleared together in the animation callbacks.
	 */
	TextView btnCurrentButton = null;
	/**
	 * The pull-down button currently highlighted as the selected line; the click handlers switch
	 * its background off before highlighting the new one.
	 */
	TextView txtCinemaSelected = null;
	View llCurrentPullDown = null;
	View llTopPanel = null;
	
	private MapView mapView;
	private MapController mapController;
	/**
	 * Live overlay list of mapView, so adding or removing entries here changes the markers drawn
	 * on the map.
	 */
	private List<Overlay> mapOverlays;
	
	// Filter
	protected String strVenueId = null;
	/**
	 * Null means every cinema line is shown; otherwise only cinemas whose line equals this id get
	 * a marker.
	 */
	protected String strCinemaLineId = null;
	
	// Bean
	protected Map<String, CinemaLineInfo> cinemaLineInfoList;
	/**
	 * Keyed by cinema id; the marker loop, the tap hit test and the analytics event all look
	 * cinemas up here.
	 */
	protected Map<String, CinemaInfo> cinemaInfoList;
	/**
	 * Filled with a region label followed by the ids of that region's cinemas, for each of the HK,
	 * KLN and NT regions in turn.
	 */
	protected ArrayList<String> regionList;
	
	// Animation
	boolean isAnim = false;
	
	/**
	 * Lines in pull-down order, sorted by proi and then id, so the buttons appear in a stable
	 * order.
	 */
	protected ArrayList<CinemaLineInfo> cinemaLineList = new ArrayList<CinemaLineInfo>();
	
	
	@Override
    public void onCreate(Bundle savedInstanceState) 
	{	
		super.onCreate(savedInstanceState);
		
		// Locks the screen to portrait while still following the sensor, before any layout is set.
		ScreenOrientation.wrap(this).requestSensorPortrait();
		
		////////////////////////////////////////////////////////
    	////											     	////
    	////	UI Elements Initialisation					////
    	////												 	////
    	////////////////////////////////////////////////////////
		// Full screen
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		// Allow the window to extend outside the screen
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        
        // Extras are optional; with no bundle both filters stay null and every cinema is shown.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null)
        {
        	strVenueId = bundle.getString(EXTRA_VENUEID);
        	strCinemaLineId = bundle.getString(EXTRA_VENUELINEID);
        }
        
        // UI Elements Initialisation
        this.buildLayout();
        
        // Data Loading
        this.loadData();
        
        ////////////////////////////////////////////////////////
        ////												    ////
        ////			Logging								////
        ////													////
        ////////////////////////////////////////////////////////
        rat.getLogTool().logItem("section", "cinemamap");
	}
	
	
	// When activity is started, start the ad
	@Override
	public void onStart() 
	{
		super.onStart();
		// adView is assigned in buildLayout during onCreate, which runs before onStart, so it is
		// set by this point.
		adView.startAD();
	}
	
	// When activity is paused, what to do...
	//   stop the ad service
	@Override
	protected void onPause() 
	{
		// The ad is paused before super.onPause so it stops while the activity is still in a known
		// state.
		if (adView !=null)
		{
			adView.pauseAD();
		}
		
		super.onPause();
	}

	// When re-continue on the activity
	//  resume the ad view
	@Override
	public void onResume() 
	{
		super.onResume();
		
		if (adView != null)
		{
			// Resuming alone is followed by startAD so the ad restarts even if it was stopped
			// rather than paused.
			adView.resumeAD();
			adView.startAD();
		}
	}

	// When activity is de-constructed
	//  destroy the ad view
	@Override
	public void onDestroy() 
	{
		// The ad view is released before super.onDestroy tears down the activity.
		if (adView !=null)
		{
			adView.destroy();
		}
		
		super.onDestroy();
	}
	
	////////////////////////////////////////////////////////
	//												    ////
	//		Initialisation for UI Elements				////
	//													////
	////////////////////////////////////////////////////////
	private void buildLayout()
	{
		// The layout must be set first, since every findViewById below reads from it.
		this.setContentView(R.layout.activity_cinemalistmap);
		
		////////////////////////////
		//		 Ad Layer			//
		////////////////////////////
		// Initialise the ad view
		adView = (ADView)this.findViewById(R.id.adView);
		// Ads for this view come from the shared taker, the same one loadData later asks for ad
		// data.
		adView.setADTaker(rat.getADTaker());
		
		////////////////////////////
		//		 Left Menu Button //
		////////////////////////////
		View vwViewMenu = this.findViewById(R.id.btnMenu);
		vwViewMenu.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0) 
			{
				showMenu();
			}
		});
		
		
		View vwViewChange = this.findViewById(R.id.btnListView);
		vwViewChange.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0) 
			{
				// Switches to the list form of the same cinema data as a top-level view.
				Intent in = new Intent(getParentActivity(), CinemaListActivity.class);
				runIntentTopView(in);
			}
		});
		
		
		////////////////////////
		//	Pull Down /panel //
		////////////////////////
		// Toggles the pull-down panel of the clicked tab
		View.OnClickListener ocl = new View.OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				// Clicks are ignored while a slide animation runs, so a panel cannot be opened and
				// closed at the same time.
				if (!isAnim)
				{
					View llNewPullDown = null;
					
					// Only the schedule-cinemas tab has a panel, so clicks from any other view
					// leave llNewPullDown null and do nothing.
					if (v == btnScheduleCinemas)
						llNewPullDown = llScheduleCinemas;
					
					Animation slideIn = AnimationUtils.loadAnimation(_self, R.anim.slide_in_down);
					final Animation slideOut = AnimationUtils.loadAnimation(_self, R.anim.slide_out_down);
					
					if (llNewPullDown != null)
					{
						// Clicking the tab that is already open slides its panel out and clears
						// the open-tab state when the slide ends.
						if (llNewPullDown == llCurrentPullDown)
						{
							slideOut.setAnimationListener(new Animation.AnimationListener()
							{
								@Override public void onAnimationStart(Animation animation) {isAnim = true;}
								@Override public void onAnimationRepeat(Animation animation){}
								
								@Override
								public void onAnimationEnd(Animation animation) {
									llCurrentPullDown.setVisibility(View.GONE);
									btnCurrentButton.setBackgroundResource(R.drawable.allcinema_pulldown_btn_off);
									llCurrentPullDown = null;
									btnCurrentButton = null;
									isAnim = false;
								}
							});
							
							llCurrentPullDown.startAnimation(slideOut);
						}
						else
						{	
							// Another panel is open: slide it out first, and only when that ends
							// show the new panel and slide it in, so the two never overlap.
							if (llCurrentPullDown != null)
							{
								// The inner listener runs later and needs a final copy of the
								// panel it must show.
								final View llNewPullDown2 = llNewPullDown;
								
								slideOut.setAnimationListener(new Animation.AnimationListener()
								{
									@Override public void onAnimationStart(Animation animation) {isAnim = true;}
									@Override public void onAnimationRepeat(Animation animation){}
									
									@Override
									public void onAnimationEnd(Animation animation) {
										llCurrentPullDown.setVisibility(View.GONE);
										btnCurrentButton.setBackgroundResource(R.drawable.allcinema_pulldown_btn_off);
										llCurrentPullDown = llNewPullDown2;
										// Assumes the clicked view is a Button; the tab found by
										// btnScheduleCinemas is cast the same way.
										btnCurrentButton = (Button)v;
										llCurrentPullDown.setVisibility(View.VISIBLE);
										
										slideIn.setAnimationListener(new Animation.AnimationListener()
										{
											@Override public void onAnimationStart(Animation animation) {}
											@Override public void onAnimationRepeat(Animation animation){}
											
											@Override
											public void onAnimationEnd(Animation animation) {
												isAnim = false;
											}
										});
										
										llCurrentPullDown.startAnimation(slideIn);
										btnCurrentButton.setBackgroundResource(R.drawable.allcinema_pulldown_btn_on);
									}
								});
								
								llCurrentPullDown.startAnimation(slideOut);
							}
							else
							{
								// Nothing is open yet, so the new panel is shown and slid in
								// straight away.
								llCurrentPullDown = llNewPullDown;
								btnCurrentButton = (Button)v;
								llCurrentPullDown.setVisibility(View.VISIBLE);
								
								slideIn.setAnimationListener(new Animation.AnimationListener()
								{
									@Override public void onAnimationStart(Animation animation) {isAnim = true;}
									@Override public void onAnimationRepeat(Animation animation){}
									
									@Override
									public void onAnimationEnd(Animation animation) {									
										isAnim = false;
									}
								});
								
								llCurrentPullDown.startAnimation(slideIn);
								btnCurrentButton.setBackgroundResource(R.drawable.allcinema_pulldown_btn_on);
							}
						}
					}
				}
			}
		};
		
		// The same listener serves every tab and tells them apart by comparing the clicked view
		// with these fields.
		btnScheduleCinemas = (Button)this.findViewById(R.id.btnScheduleCinemas);
		btnScheduleCinemas.setOnClickListener(ocl);
		
		llTopPanel = findViewById(R.id.llTopPanel);
		llScheduleCinemas = (LinearLayout)findViewById(R.id.llScheduleCinemas);
		/*************************************************
		 * 	Set the observer for the map 
		 *************************************************/
		// Set the camera view
		mapView = (MapView)findViewById(R.id.mapCinema);
		mapView.setBuiltInZoomControls(true);
		mapController = mapView.getController();		
		mapOverlays = mapView.getOverlays();
		// The map starts centred on Hong Kong at zoom 12 only when it has no overlays yet.
		if (mapOverlays.size() == 0)
		{
			String myAddress = "Hong Kong";
			int geolat = 0;
			int geolng = 0;

			Geocoder geocoder = new Geocoder(this);
			try
			{
				// Asks the geocoder for at most one match; with no match or an IOException the
				// coordinates stay at 0, 0.
				List<Address> addresses = geocoder.getFromLocationName(myAddress, 1);
				if (addresses != null && !addresses.isEmpty())
				{
					Address address = addresses.get(0);
					
					
					// GeoPoint takes microdegrees, so a latitude of 22.3 becomes 22300000; the
					// cast drops any fraction.
					geolat = (int)(address.getLatitude() * 1E6);
					geolng = (int)(address.getLongitude() * 1E6);
				}
			}
			catch (IOException e)
			{
				Log.i(this.getClass().getName(), e.getMessage());
			}
			
			// Falls back to latitude 0, longitude 0 when the geocoder gave nothing.
			GeoPoint point = new GeoPoint(geolat, geolng);
			mapController.animateTo(point);
			mapController.setZoom(12);
		}
	}
	
	////////////////////////////////////////////////////////
	//												    ////
	//		Data Loading Section						////
	//													////
	////////////////////////////////////////////////////////
	private void loadData()
	{
		// The loading dialog stays up until checkCompleted sees all three fetches finished.
		this.showLoading(R.string.loading, R.string.loading_msg_downloadserver, null);
		
		// *********************************************************
		// 1. Ad Source Loading
		// *********************************************************
		this.isCalling[0] = this.rat.getADSourceTaker().getData(new BasicCallBack<Map<String,String>>()
		{
			// Whether it succeeds or fails, the ad source slot is marked done, so a missing ad
			// source never blocks the map.
			public void recivedData(Map<String,String> data)
			{
				isCalling[0] = false;
				isCalled[0] = true;

				if (ResourceTaker.ISDEBUG){
					Log.i(this.getClass().getName(), "ADSource: " + data.get("ADSOURCE") + " ID: " + data.get("ADPARAM"));
				}
				
				// check if still have other API call are required
				checkCompleted();
			}
			public void onFail(Exception ex)
			{
				isCalling[0] = false;
				isCalled[0] = true;
				
				// check if still have other API call are required
				checkCompleted();
			}
		});
		
		// *********************************************************
		// 2. Ad Loading
		// *********************************************************
		this.isCalling[1] = this.rat.getADTaker().getData(new BasicCallBack<List<ADBean>>()
		{
			// Like the ad source, both success and failure mark the ad slot done.
			@Override
			public void recivedData(List<ADBean> data) 
			{
				isCalling[1] = false;
				isCalled[1] = true;
				
				// check if still have other API call are required
				checkCompleted();
			}

			@Override
			public void onFail(Exception ex) 
			{
				isCalling[1] = false;
				isCalled[1] = true;
				
				// check if still have other API call are required
				checkCompleted();
			}
		});

		// *********************************************************
		// 3. Movie Database Loading
		// *********************************************************
		this.isCalling[2] = this.rat.getMovieDBTaker().getData(new BasicCallBack<MovieDBUtil>()
		{
			@Override
			public void recivedData(MovieDBUtil movieDB) 
			{
				// The movie database is the only fetch whose failure stops the screen; on success
				// it supplies all cinema and line data.
				if (ResourceTaker.ISDEBUG)
					Log.d(this.getClass().getName(), "Movie DB got");
				
				// Get venueinfo and venue line info
				cinemaInfoList = movieDB.getCinemaInfo();
				cinemaLineInfoList = movieDB.getCinemaLineInfo();
				
				regionList = new ArrayList<String>();
				ArrayList<String> regionHKList = new ArrayList<String>();
				ArrayList<String> regionKLNList = new ArrayList<String>();
				ArrayList<String> regionNTList = new ArrayList<String>();
				
				// Lines are appended to the field list, which then gets sorted for the pull-down.
				for (CinemaLineInfo lineInfo : cinemaLineInfoList.values())
				{
					cinemaLineList.add(lineInfo);					
				}
				Collections.sort(cinemaLineList, new Comparator<CinemaLineInfo>()
				{
					@Override
					public int compare(CinemaLineInfo lhs, CinemaLineInfo rhs) 
					{
						// Lower proi sorts first, e.g. proi 1 before proi 3 (1 - 3 = -2); with
						// equal proi the ids are compared as strings.
						return lhs.proi - rhs.proi == 0 ? lhs.id.compareTo(rhs.id) : lhs.proi - rhs.proi;
					}
				});
				
				// Get all regions exists
				for (String cinemaID : cinemaInfoList.keySet())
				{
					// A cinema's region string must match one of the three region labels exactly;
					// any other value is only logged in debug mode and left out of regionList.
					CinemaInfo cinemaInfo = cinemaInfoList.get(cinemaID);
					
					if (cinemaInfo.region.equals(getResources().getString(R.string.txtRegionHK)))
						regionHKList.add(cinemaInfo.id);
					else if (cinemaInfo.region.equals(getResources().getString(R.string.txtRegionKLN)))
						regionKLNList.add(cinemaInfo.id);
					else if (cinemaInfo.region.equals(getResources().getString(R.string.txtRegionNT)))
						regionNTList.add(cinemaInfo.id);
					else
					{
						if (ResourceTaker.ISDEBUG)
							Log.d(this.getClass().getName(), "Region not found: " + cinemaInfo.region);
					}
				}
				
				// Example result: [HK label, c1, c2, KLN label, c3, NT label] when HK has c1 and
				// c2, KLN has c3 and NT has none.
				regionList.add(getResources().getString(R.string.txtRegionHK));
				for (String strId :  regionHKList)
				{
					regionList.add(strId);
				}
				
				regionList.add(getResources().getString(R.string.txtRegionKLN));
				for (String strId :  regionKLNList)
				{
					regionList.add(strId);
				}
				
				regionList.add(getResources().getString(R.string.txtRegionNT));
				for (String strId :  regionNTList)
				{
					regionList.add(strId);
				}
				
				// The slot is marked done only after all fields are filled, because checkCompleted
				// reads them.
				isCalling[2] = false;
				isCalled[2] = true;
				
				// check if still have other API call are required
				checkCompleted();
			}
			@Override
			public void onFail(Exception ex)
			{
				if (_AbstractResourceTaker.ISDEBUG)
					Log.d(this.getClass().getName(), "Movie DB fail", ex);
				
				// The exception type picks the message: timeouts and socket errors show the
				// timeout text, an unknown host the no-network text, a refused host connection the
				// maintenance text, and anything else the unknown-error text.
				String strMessage = getResources().getString(R.string.error_unknown);
				if (ex instanceof SocketTimeoutException)
				{
					// Service impacted
					strMessage = getResources().getString(R.string.error_network_timeout);
				}
				else if (ex instanceof UnknownHostException)
				{
					// Network unavaliable
					strMessage = getResources().getString(R.string.error_no_network);
				}
				else if (ex instanceof SocketException)
				{
					// Service impacted
					strMessage = getResources().getString(R.string.error_network_timeout);
				}
				else if (ex instanceof HttpHostConnectException)
				{
					// NO Service provided
					strMessage = getResources().getString(R.string.error_server_maintain);
				}
				
				// isCalled[2] stays false on this path, so checkCompleted never builds the screen;
				// cancelling the dialog closes the activity.
				showError("", strMessage, new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface arg0) 
					{
						finish();
					}
				});
			}
		});
	}
	
	////////////////////////////////////////////////////////////////////////////////////////////
	////																				    ////
	////			When each API finished some process, this method will be called		 	////
	////		When all api finished the process, it will set up the ad, the pull-down		////
	////					and the cinema markers on the map							  		////
	////																			  		////
	////////////////////////////////////////////////////////////////////////////////////////////
	private void checkCompleted()
	{
		// Runs after each fetch and after each pull-down choice; it does nothing until all three
		// slots are set, and then rebuilds the ad, pull-down and markers every time it is called.
		if (this.isCalled[0] && this.isCalled[1] && this.isCalled[2])
		{
			// Remove Current loading
			this.dismissLoading();
			
			// The rebuild is posted to the handler so it runs on that handler's thread rather than
			// inside the fetch callback.
			this._Handler.post(new Runnable()
			{
				@Override
				public void run() 
				{
					// populate ad
					ADSourceTaker adsTaker = rat.getADSourceTaker();
					// Uses the cached ad source result; when none is cached a fixed source name
					// and parameter are used instead.
					Map<String, String> mpADS = (Map<String, String>) adsTaker.getCurrentData();
					if (mpADS != null)
					{
						adView.switchADSource(getParentActivity(), 
								mpADS.get("ADSOURCE"),
								mpADS.get("ADPARAM"));
					}
					else
					{
						adView.switchADSource(getParentActivity(), 
								"MTELAD",		// default to MTel Ad
								"YOUR_MTELAD_APP_ID");
					}
					
					// Analytics event
			    	Map<String, String> params = new HashMap<String, String>();
			    	// The cinema's English name is sent with the event only when the screen was
			    	// opened for one venue.
			    	if (strVenueId != null && cinemaInfoList.get(strVenueId).nameEng != null)
			    		params.put("Cinema Name", cinemaInfoList.get(strVenueId).nameEng);
					FlurryAgent.logEvent("Cinema Map", params);
					
					//
					// Re-draw pulldown
					//
					for (int i=llScheduleCinemas.getChildCount()-1; i>=0; i--)
					{
						// Buttons from any earlier rebuild are removed so repeated calls do not
						// stack duplicate rows.
						llScheduleCinemas.removeViewAt(i);
					}
					
					LayoutInflater vi = getLayoutInflater();
					// Each inflated row holds four equal-width buttons; a row is added to the
					// panel once all four are used.
					ViewGroup vwBase = (ViewGroup)vi.inflate(R.layout.listitem4_moviedetailschedule4items, null);
					View[] viewHolder = getTextViewList(vwBase, 4);
					int intIndex = 0;
					int intCurrentViewIndex = 0;
					// One button per line in sorted order; intIndex only counts the lines seen.
					for (final CinemaLineInfo cinemaLine : cinemaLineList)
					{
						TextView currentButton = (TextView)viewHolder[intCurrentViewIndex];
						
						String strName = cinemaLine.name;
						// This line id gets a fixed label when its name is empty, matching the
						// special case in displayTab.
						if (strName.equals("") && cinemaLine.id.equals("VLN_HK_GRAND"))
							strName = "The Grand";
						currentButton.setText(strName);
						currentButton.setTag(cinemaLine.id);
						// Choosing a line stores its id, reruns checkCompleted to redraw markers
						// for it, then slides the open panel out.
						currentButton.setOnClickListener(new View.OnClickListener()
						{
							@Override
							public void onClick(View v) 
							{
								// Change the background
								txtCinemaSelected.setBackgroundResource(R.drawable.allcinema_pulldown_btn_off);
								v.setBackgroundResource(R.drawable.allcinema_pulldown_btn_on);
								
								txtCinemaSelected = (TextView) v;
								strCinemaLineId = cinemaLine.id; 
								
								// Display on the map
								checkCompleted();
								
								// Start Animation to hide the animation
								Animation slideOut = AnimationUtils.loadAnimation(_self, R.anim.slide_out_down);
								slideOut.setAnimationListener(new Animation.AnimationListener()
								{
									@Override public void onAnimationStart(Animation animation) {isAnim = true;}
									@Override public void onAnimationRepeat(Animation animation){}
									
									@Override
									public void onAnimationEnd(Animation animation) {
										llCurrentPullDown.setVisibility(View.GONE);
										btnCurrentButton.setBackgroundResource(R.drawable.allcinema_pulldown_btn_off);
										llCurrentPullDown = null;
										btnCurrentButton = null;
										isAnim = false;
									}
								});
								
								llCurrentPullDown.startAnimation(slideOut);
							}
						});
						
						intCurrentViewIndex++;
						// After the fourth button the row is full, so it is attached and a fresh
						// row is inflated for the next line.
						if (intCurrentViewIndex >= 4)
						{
							llScheduleCinemas.addView(vwBase);
							vwBase = (ViewGroup)vi.inflate(R.layout.listitem4_moviedetailschedule4items, null);
							viewHolder = getTextViewList(vwBase, 4);
							intCurrentViewIndex = 0;
						}
						
						intIndex++;
					}
					
					// The All button takes the next free slot after the last line, e.g. with 5
					// lines it is slot 1 of the second row, and starts highlighted with a null
					// tag.
					TextView currentButton = (TextView)viewHolder[intCurrentViewIndex];
					currentButton.setBackgroundResource(R.drawable.allcinema_pulldown_btn_on);
					currentButton.setText(R.string.txtCinemaLineAll);
					currentButton.setTag(null);
					currentButton.setOnClickListener(new View.OnClickListener()
					{
						@Override
						public void onClick(View v) 
						{
							// Change the background
							txtCinemaSelected.setBackgroundResource(R.drawable.allcinema_pulldown_btn_off);
							v.setBackgroundResource(R.drawable.allcinema_pulldown_btn_on);
							
							txtCinemaSelected = (TextView) v;
							strCinemaLineId = null; 
							
							// Display on the map
							checkCompleted();
							
							// Start Animation to hide the animation
							Animation slideOut = AnimationUtils.loadAnimation(_self, R.anim.slide_out_down);
							slideOut.setAnimationListener(new Animation.AnimationListener()
							{
								@Override public void onAnimationStart(Animation animation) {isAnim = true;}
								@Override public void onAnimationRepeat(Animation animation){}
								
								@Override
								public void onAnimationEnd(Animation animation) {
									llCurrentPullDown.setVisibility(View.GONE);
									btnCurrentButton.setBackgroundResource(R.drawable.allcinema_pulldown_btn_off);
									llCurrentPullDown = null;
									btnCurrentButton = null;
									isAnim = false;
								}
							});
							
							llCurrentPullDown.startAnimation(slideOut);
						}
					});
					// After each rebuild All is the selected button, whatever line was chosen
					// before.
					txtCinemaSelected = currentButton;
					intCurrentViewIndex++;
										
					// Unused slots in the last row are made invisible rather than gone, so the
					// shown buttons keep their quarter-width positions.
					if (intCurrentViewIndex > 0)
					{
						// Need to hide others
						for (; intCurrentViewIndex < 4; intCurrentViewIndex++)
						{
							viewHolder[intCurrentViewIndex].setVisibility(View.INVISIBLE);
						}
						
						llScheduleCinemas.addView(vwBase);
					}
					
					
					//
					// Add items to cinemas
					//
					// Remove all markers firstly
					for (int intMapItemIndex = mapOverlays.size()-1; intMapItemIndex >= 0; intMapItemIndex--)
					{
						// Every overlay is cleared before markers for the current filter are
						// added.
						mapOverlays.remove(intMapItemIndex);
					}
					
					// Set all markers for each cinemas, if filter, only load one
					for (String cinemaID : cinemaInfoList.keySet())
					{
						CinemaInfo cinemaInfo = cinemaInfoList.get(cinemaID);
						// Coordinates are stored as strings and parsed each time; a value that
						// does not parse throws here.
						double latitude = Double.parseDouble(cinemaInfo.latitude);
						double longitude = Double.parseDouble(cinemaInfo.longitude);
							
						GeoPoint point = new GeoPoint((int)(latitude*1E6), (int)(longitude*1E6));
						// With no line filter every cinema gets a pin; with one, only cinemas of
						// that line.
						if (strCinemaLineId == null || strCinemaLineId.equals(cinemaInfo.line))
						{
							addCinemaMarker(point, cinemaInfo.name, cinemaInfo.line);	
						}
						
						// If it is filted by a specific cinema
						if (strVenueId != null && strVenueId.equals(cinemaInfo.id))
						{
							// The venue filter is checked apart from the line filter, so the map
							// centres on that cinema at zoom 15 even if its pin is filtered out.
							mapController.animateTo(point);
							mapController.setZoom(15);
						}
					}
					
					// The tab label is refreshed last, after strCinemaLineId reflects the latest
					// choice.
					displayTab();
				}
			});
		}
	}
	
	private void displayTab()
	{
		// This line id gets a fixed display name, as in the pull-down.
		if (strCinemaLineId != null && strCinemaLineId.equals("VLN_HK_GRAND"))
		{
			btnScheduleCinemas.setText(
					getResources().getString(R.string.txtScheduleTabCinemaLine) + 
					"\n" +
					"The Grand");
		}
		else if (strCinemaLineId != null)
		{
			// Other lines show their name from cinemaLineInfoList under the tab title, on a second
			// line.
			btnScheduleCinemas.setText(
					getResources().getString(R.string.txtScheduleTabCinemaLine) + 
					"\n" + 
					cinemaLineInfoList.get(strCinemaLineId).name);
		}
		else
			btnScheduleCinemas.setText(
					getResources().getString(R.string.txtScheduleTabCinemaLine) + 
					"\n" + 
					getResources().getString(R.string.txtCinemaLineAll));
		
		
		// If filtered by a cinema, hide the tab
		if (strVenueId != null)
		{
			// When opened for a single venue the line tab is hidden, since the screen is focused
			// on that one cinema.
			btnScheduleCinemas.setVisibility(View.GONE);
		}
	}

	
	public void getLocation()
	{		
        try
        {
        	// Registers for GPS updates with no minimum time or distance, so each fix calls the
        	// listener.
        	LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        	
            // Get GPS location
        	if( locationManager != null )
        	{
            	// Each fix adds a pin with an empty name and line type and zooms to it at level
            	// 13; earlier fix pins are not removed.
            	locationManager.requestLocationUpdates( LocationManager.GPS_PROVIDER, 0, 0, new
					LocationListener()
					{
	                    public void onLocationChanged(Location location)
	                    {
							Log.i(this.getClass().getName(), "onLocationChanged");
							if (location != null)
							{
								Log.i(this.getClass().getName(), "location=" + location.toString());
								
								// Microdegrees again: the fix's degrees are multiplied by one
								// million and truncated.
								GeoPoint point = new GeoPoint((int)(location.getLatitude() * 1E6), (int)(location.getLongitude() * 1E6));
								addCinemaMarker(point, "", "");	
								zoomMap(location.getLatitude(), location.getLongitude(), 13);
							}
	                    }
	
	                    public void onProviderDisabled(String provider)
	                    {
	                    }
	
	                    public void onProviderEnabled(String provider)
	                    {
	                    }
	
	                    public void onStatusChanged(String provider, int status, Bundle extras)
	                    {
	                    }
					}
            	);            
            }
        }
        catch( Exception e )
        {
        	Log.e(this.getClass().getName(), "Location failed", e);
        }
	}
	
	@Override
	protected boolean isRouteDisplayed() 
	{
		// The map shows markers only, no route, so this reports false.
		return false;
	}
	
	//---------------Helper methods to add new locations to the map-----------------------
	public void zoomMap(double lat, double lng, int zoom){
		// Zoom is set before animating so the map moves to the point at the new level; invalidate
		// forces a redraw.
		GeoPoint point = new GeoPoint((int)(lat * 1E6), (int)(lng * 1E6));
		mapController.setZoom(zoom);
		mapController.animateTo(point);
		mapView.invalidate();
	}
	
	public void addCinemaMarker(GeoPoint point, String cinemaName, String strType)
	{		
		// Get Pin's icon 
		int intResource = rat.getCinemaLinePin(strType);
		
		// The pin image depends on the cinema line, via the resource id the shared helper returns
		// for strType.
		Drawable pin = getResources().getDrawable(intResource);
		OverlayItem overlayitem = new OverlayItem(point, "", "");
		// Each cinema gets its own one-item layer, so mapOverlays holds one layer per pin.
		LocationMarkerLayer markerlayer = new LocationMarkerLayer(pin);
		markerlayer.addOverlayItem(overlayitem);		
		markerlayer.setOnMarkerClickListener(new OnMarkerClickListener()
		{
			@Override
			public void onClick(String cinemaID)
			{
				// Mode 0 and the venue id tell the movie list screen which cinema to show.
				Intent in = new Intent(getParentActivity(), CinemaMovieListActivity2.class);
				in.putExtra("MODE", 0);
				in.putExtra("VENUEID", cinemaID);
				runIntent(in);				
			}
		});
		mapOverlays.add(markerlayer);			
		
		// Clicking the map itself clears any open popup; each new marker sets this listener again,
		// replacing the last one.
		mapView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0) 
			{
				for (int i=mapView.getChildCount()-1; i>=0; i--)
					mapView.removeViewAt(i);
			}
		});
	}
	
	////////////////////////////////////////////////////////	
	////										    	////
	////				Cinema Marker Overlay			////
	////												////
	////////////////////////////////////////////////////////
	// Delegate Interface
	public interface OnMarkerClickListener 
	{
        public void onClick(String cinemaID);
    } 
	
	
	/**
	 * Marker layer for the map; besides drawing its items it handles taps by hit-testing every
	 * cinema in cinemaInfoList and opening a popup above the one tapped.
	 */
	public class LocationMarkerLayer extends ItemizedOverlay<OverlayItem> {
		private ArrayList<OverlayItem> mOverlays = new ArrayList<OverlayItem>();
		//Delegate
	    OnMarkerClickListener onMarkerClickListener = null;
	    
	    public LocationMarkerLayer(Drawable defaultMarker) 
	    {
			// boundCenterBottom anchors the pin image at its bottom centre; populate is called so
			// the overlay's item state is set up even before any item is added.
			super(boundCenterBottom(defaultMarker));
			populate();
		}
		
		////////////////////////////
		//		 UI Functions	  //
		//////////////////////////// 
		public void addOverlayItem(OverlayItem overlay) 
		{
			mOverlays.add(overlay);
			// populate must follow each add, because ItemizedOverlay reads its items through size
			// and createItem only when populated.
			populate();
		} 
		
		////////////////////////////
		//		 UI Functions	  //
		//////////////////////////// 
		@Override
		protected OverlayItem createItem(int i) 
		{
			// Called by ItemizedOverlay during populate to fetch each item by index.
			return mOverlays.get(i);
		}

		// Number of items to be shown on the map
		@Override
		public int size() 
		{
			return mOverlays.size();
		}
		
		/**
		 * Any touch on the map removes open popups before normal overlay handling runs.
		 */
		@Override
	    public boolean onTouchEvent(MotionEvent me, MapView mapView)
		{
	    	// Remove all popups on the map
			for (int i=mapView.getChildCount()-1; i>=0; i--)
			{
				mapView.removeViewAt(i);
			}
			
	    	return super.onTouchEvent(me, mapView);
	    }
	    
		@Override
	    public boolean onTap(GeoPoint p, MapView mapView)
		{
		    // Works in screen pixels: each cinema position and the tap point are projected onto
		    // the screen and compared there.
		    RectF hitTestRecr = new RectF(); 
            Point markerScreenCoords = new Point();
            Point clickScreenCoords = new Point();
            
			// Remove all popups on the map
			for (int i=mapView.getChildCount()-1; i>=0; i--)
			{
				mapView.removeViewAt(i);
			}
			
            // Every cinema is tested, not just this layer's item, and the first one hit wins.
            for (final String cinemaID : cinemaInfoList.keySet())
            {
                // Here we take the screen coordinates of the map marker (markerScreenCoords)
                // and hit testing it with the screen coordinates of where the user clicked
                // (clickScreenCoords)
            	double latitude = Double.parseDouble(cinemaInfoList.get(cinemaID).latitude);
            	double longitude = Double.parseDouble(cinemaInfoList.get(cinemaID).longitude);
        		GeoPoint point = new GeoPoint((int)(latitude*1E6), (int)(longitude*1E6));
        		
                // Convert from Lat / Lng to screen coordinates
                // and hit testing only make sense on the current screen -- not the entire Earth.
                mapView.getProjection().toPixels(point, markerScreenCoords);
            
                // A rough hit testing box of where the click must be within in order to be a 'hit'.
    		    hitTestRecr.set(-15, -37, 15, 0); 
                // The box spans 15 pixels either side and 37 above the pin's anchor; a pin at
                // (200, 300) gives x 185 to 215 and y 263 to 300, so a tap at (210, 290) hits.
                hitTestRecr.offset(markerScreenCoords.x, markerScreenCoords.y);
                
                // Perform the hit test. Returns true if the hit landed within the hit test box.
                mapView.getProjection().toPixels(p, clickScreenCoords);
                // On a hit, a popup with the cinema's name and address is placed with its bottom
                // centre on the pin.
                if(hitTestRecr.contains(clickScreenCoords.x, clickScreenCoords.y)) 
                {
					// We position a new view right above the tapped marker postition.
			        LayoutInflater vi = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			        final View view = vi.inflate(R.layout.mapitem_cinemalistmap, null);
					
					TextView txtMapItemName = (TextView)view.findViewById(R.id.txtMapItemName);
					txtMapItemName.setText(cinemaInfoList.get(cinemaID).name);
					
					TextView txtMapItemAddress = (TextView)view.findViewById(R.id.txtMapItemAddress);
					txtMapItemAddress.setText(cinemaInfoList.get(cinemaID).address);
					
					view.setOnClickListener(new View.OnClickListener()
					{
						@Override
						public void onClick(View arg0) 
						{
							for (int i=mapView.getChildCount()-1; i>=0; i--)
							{
								mapView.removeViewAt(i);
							}
							
							// Tapping the popup closes it and passes the cinema id to the
							// delegate, which opens the movie list.
							LocationMarkerLayer.this.onClick(cinemaID);
						}
					});

	                // setup the new View's layout parameters.
	                // this time we will set the view's "bottom-center" (BOTTOM_CENTER) to its geo-location.
	                MapView.LayoutParams mScreenLayoutParams = new MapView.LayoutParams(
	                        MapView.LayoutParams.WRAP_CONTENT,
	                        MapView.LayoutParams.WRAP_CONTENT, 
	                        markerScreenCoords.x, markerScreenCoords.y,
	                        MapView.LayoutParams.BOTTOM_CENTER);
	                
	                // Add the popup to the map
	                mapView.addView(view, mScreenLayoutParams);
					
					// Returning after the first hit keeps a tap from opening two popups at once.
					return true;
                }
            }
    
            // True is returned even with no hit, so the tap counts as handled either way.
            return true;
	    }
	    
	    // Delegate Function
	    public void setOnMarkerClickListener(OnMarkerClickListener listener) 
	    {
	        // Only one listener is kept; setting another replaces it.
	        onMarkerClickListener = listener;
	    }
	    
	    private void onClick(String cinemaID)
	    {
	        // With no listener set, popup clicks only close the popup.
	        if (onMarkerClickListener != null) 
	        {
	            onMarkerClickListener.onClick(cinemaID);
	        }
	    }
	} 
	
	/**
	 * Returns the first intViewSize buttons of a row, each sized to an equal share of the screen
	 * width, with height scaled to keep the off-state background's aspect ratio.
	 */
	private View[] getTextViewList(View parent, int intViewSize)
	{
		Drawable baseDr = getResources().getDrawable(R.drawable.allcinema_pulldown_btn_off);
		int intBaseWidth = baseDr.getMinimumWidth();
		int intBaseHeight = baseDr.getMinimumHeight();
		// The drawable is loaded only to read its size, so its callback is cleared to leave no
		// link back to a view.
		baseDr.setCallback(null);
		
		int intWidth = rat.getScreenWidth() / intViewSize;
		// Example: a 480-pixel screen over 4 buttons gives width 120; a 160 by 60 background then
		// gives height 60 * 120 / 160 = 45.
		int intHeight = intBaseHeight * intWidth / intBaseWidth;
		
		int[] rid = new int[]{
				R.id.btnItem1, R.id.btnItem2, R.id.btnItem3, R.id.btnItem4
		};
		
		// Only 4 or 5 are handled; 5 adds the fifth button id.
		if (intViewSize == 5)
		{
			rid = new int[]{
					R.id.btnItem1, R.id.btnItem2, R.id.btnItem3, R.id.btnItem4, R.id.btnItem5
			};
		}
		
		View[] result = new View[intViewSize];
		for (int intIndex = 0; intIndex < intViewSize; intIndex++)
		{
			result[intIndex] = parent.findViewById(rid[intIndex]);
			
			// Each button's existing layout params are reused with the new width and height, then
			// set back on the view.
			ViewGroup.LayoutParams lp = result[intIndex].getLayoutParams();
			lp.width = intWidth; 
			lp.height = intHeight;
			result[intIndex].setLayoutParams(lp);
		}
		
		return result;
	}
}
