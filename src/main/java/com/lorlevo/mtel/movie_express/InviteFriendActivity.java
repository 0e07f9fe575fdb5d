/*
 * Runs an invite-friends screen with two swipeable pages, nearby and Facebook, kept in step with a
 * tab strip. A search box filters the current page, and a send button submits that page's
 * selection. On create it lays out the views, then starts two independent requests: the user's
 * profile and the section-ad settings. Each request sets its own done flag and calls
 * checkCompleted, which dismisses the loading dialog and may show a section ad once both are done.
 * The pager adapter records each live fragment in mpCurrentFragment by page position, and every
 * handler that acts on the current page looks it up there by intTargetTab.
 */
package com.lorlevo.mtel.movie_express;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.lorlevo.mtel.movie_express.share.FacebookShare;
import com.lorlevo.mtel.movie_express.util.ScreenOrientation;
import com.evnevo.AndroidApp.AD.AmazeExtend;
import com.evnevo.AndroidApp.AD.CrazyADView;
import com.evnevo.AndroidApp.BasicCallBack;
import com.evnevo.AndroidApp.MtelPassport.Bean.FriendBean;
import com.evnevo.AndroidApp.MtelPassport.Bean.MyInfoBean;
import com.evnevo.AndroidApp._AbstractResourceTaker;

import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.conn.HttpHostConnectException;

public class InviteFriendActivity extends _AbstractFragmentActivityChild{
	/**
	 * Page positions shared by the tab strip and the pager, so they must match the order of the
	 * tab labels and of PagerAdapter.getItem.
	 */
	public static final int TARGETTAB_NEARBY = 0;
	public static final int TARGETTAB_FACEBOOK = 1;
	public FragmentPagerAdapter pagerAdapter;
	EditText etSearch;
	View llHeaderMenu;

	public MyInfoBean myInfo;
	
	/**
	 * Index 0 tracks the profile request started in initData.
	 */
	private boolean[] isCalling=new boolean[]{false,false};
	private boolean[] isCalled=new boolean[]{false,false};

	private boolean[] isExtraCalling=new boolean[]{false};
	private boolean[] isExtraCalled=new boolean[]{false};
	
	public Gallery glyTab;
	public ViewPager vpDetail;
	/**
	 * Position of the page the search, send and tab handlers act on, and the key into
	 * mpCurrentFragment; the screen opens on the Facebook page.
	 */
	public int  intTargetTab=TARGETTAB_FACEBOOK;
	public TextView  btnSend;
	ImageView btnShare; 
	/**
	 * Filled by PagerAdapter with the fragment shown at each position, 0 for nearby and 1 for
	 * Facebook.
	 */
	Map<Integer,_AbstractInviteFriendFragment> mpCurrentFragment = new HashMap<Integer,_AbstractInviteFriendFragment>();
	
	//Section AD
	protected boolean isCallingSection = false;
	/**
	 * Set true when the section-ad settings request ends, on success or failure, so a failed ad
	 * fetch still lets checkCompleted dismiss the loading dialog.
	 */
	protected boolean isCalledSection  = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
   		// Asks for sensor-driven portrait, so the screen can flip between portrait orientations
   		// but never goes landscape.
   		ScreenOrientation.wrap(this).requestSensorPortrait();
   		
   		// 設定全螢幕
   		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
   				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
   				WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
   		
   		buildLayout();
   		// The loading dialog shown here stays up until checkCompleted sees both the profile and
   		// the section-ad requests finished.
   		initData();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		// On every resume, including a return from a login screen, the screen closes if the
		// passport login or the session is no longer valid.
		if(!rat.getPassport().isMPassportLogin()||!rat.isSessionValid()){
			finish();
		}
	}
	
	private void buildLayout(){
		setContentView(R.layout.activity_invitefriend);

		View vwViewMenu = findViewById(R.id.btnMenu);
		vwViewMenu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showMenu();
			}
		});
		TextView txtTitle = (TextView) findViewById(R.id.txtTitle);
		txtTitle.setText(R.string.menuInviteFriend);
		
		btnShare = (ImageView) findViewById(R.id.btnShare);
		btnShare.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Nothing happens until the profile request has returned a non-null profile.
				if(myInfo != null){
					AlertDialog.Builder adb = new AlertDialog.Builder(_self);
					// A one-item chooser; index 0 is the Facebook share.
					CharSequence [] items = new CharSequence [] { 
							getResources().getText(R.string.share_method_facebook)
							};
					adb.setTitle(R.string.share_myprofile_facebook);
					adb.setSingleChoiceItems(items, 0,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int intSelectionIndex) {
									if (intSelectionIndex == 0){
										
										// Without a valid Facebook session this opens the login
										// screen instead of sharing, so the user must tap share
										// again after logging in.
										if (!rat.getFacebookPlug().isSessionValid()){
											Intent in = new Intent(_self,FBUserLoginActivity.class);
											_self.startActivity(in);
										}else{
											AlertDialog.Builder alertBldr = new AlertDialog.Builder(_self);
											alertBldr.setTitle(R.string.share_facebook_dialogtitle);
											alertBldr.setMessage(R.string.share_myprofile_facebook_question);
											alertBldr.setPositiveButton(R.string.btnShare, new DialogInterface.OnClickListener() {
												
												@Override
												public void onClick(DialogInterface dialog, int which) {
													FacebookShare facebookShare = new FacebookShare(_self, rat.getFacebookPlug(), rat.getPassport());
													
													// The loading dialog opened here is dismissed in
													// both the success and the failure callback.
													showLoading(R.string.loading, R.string.loading_msg_downloadimage, null);
													facebookShare.shareYouself(new BasicCallBack<Boolean>() {
														
														@Override
														public void recivedData(Boolean result) {
															dismissLoading();
															final AlertDialog.Builder alertBldr = new AlertDialog.Builder(getParentActivity());
															alertBldr.setTitle(R.string.txtShare);
															alertBldr.setMessage(R.string.share_myprofile_facebook_success);
															alertBldr.setPositiveButton(R.string.btnConfirm, new DialogInterface.OnClickListener() {
																
																@Override
																public void onClick(DialogInterface dialog, int which) {
																	dialog.dismiss();																	
																}
															});
															// The success dialog is shown through _Handler
															// rather than directly inside the callback.
															_Handler.post(new Runnable() {
																
																@Override
																public void run() {
																	alertBldr.show();
																}
															});
															// Points for sharing are requested only while the
															// passport login holds.
															if (rat.getPassport().isMPassportLogin()){
																rat.doPassportPointAction("QRGEN_ME", "", "", "");	
															}
														}
														
														@Override
														public void onFail(Exception ex) {
															rat.setLastError(ex);
															if(_AbstractResourceTaker.ISDEBUG) Log.d(getClass().getName(), "Share Movie to Facebook fail", ex);
															 
															// The message defaults to the generic one and is
															// replaced according to the exception type; for
															// example, an UnknownHostException gives the
															// no-network message.
															String strMessage = getResources().getString(R.string.error_unknown_loadingshow);
															if (ex instanceof SocketTimeoutException) {
																strMessage = getResources().getString(R.string.error_network_timeout);
															}else if (ex instanceof UnknownHostException) {
																strMessage = getResources().getString(R.string.error_no_network);
															}else if (ex instanceof SocketException) {
																strMessage = getResources().getString(R.string.error_network_timeout);
															}else if (ex instanceof HttpHostConnectException) {
																strMessage = getResources().getString(R.string.error_server_maintain);
															}
															showError("", strMessage);
															dismissLoading();												
														}
													});
													dialog.dismiss();
												}
											});
											alertBldr.setNegativeButton(R.string.btnCancel,  new DialogInterface.OnClickListener() {
	
												@Override
												public void onClick(DialogInterface dialog,
														int which) {
													dialog.dismiss();
												}
											});
											alertBldr.show();
										}	
									}
									// The chooser closes after any selection, whichever path was
									// taken above.
									dialog.dismiss();
								}
							});
					adb.setNegativeButton(R.string.btnCancel, null);
					adb.show();				
				}
			}
		});
		
		btnSend = (TextView) findViewById(R.id.btnSend);
		btnSend.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// The tag works as the button's enabled flag: only "on" submits, and "off" or a
				// null tag does nothing.
				String tag = (String) btnSend.getTag();
				if(ResourceTaker.ISDEBUG) Log.d(getClass().getName(),"tag : " + tag);
				if(tag!=null && tag.equals("on")){
					mpCurrentFragment.get(intTargetTab).submitFriends();
				}
			}
		});

		etSearch = (EditText) findViewById(R.id.etSearch);
		etSearch.addTextChangedListener(new TextWatcher() {

			@Override
			public void afterTextChanged(Editable s) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
			}

			@Override
			public void onTextChanged(final CharSequence s, int start,
					int before, int count) {
				// Filtering is posted to _Handler and uses whichever page is current when it runs,
				// not when the text changed.
				_Handler.post(new Runnable() {

					@Override
					public void run() {
						mpCurrentFragment.get(intTargetTab).filterFriends(s.toString());
					}
				});
			}
		});

		glyTab = (Gallery) findViewById(R.id.tab);
		vpDetail = (ViewPager) findViewById(R.id.pager);
		
		// Label order must match TARGETTAB_NEARBY and TARGETTAB_FACEBOOK.
		CharSequence[] intResourceStr  = new CharSequence[]{
				getResources().getText(R.string.invitefriend_nearby),
				getResources().getText(R.string.invitefriend_facebook)
		};
		glyTab.setAdapter(new ArrayAdapter<CharSequence>(
				_self, R.layout.galleryitem_redeemtab, R.id.txtTab, intResourceStr));
		
		glyTab.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int intPosition, long itemId) {
				// The guard stops the two listeners from bouncing. Selecting tab 0 moves the pager
				// to 0, and the pager's onPageSelected then finds the tab already at 0 and does
				// nothing.
				if(vpDetail.getCurrentItem()!=intPosition){
					vpDetail.setCurrentItem(intPosition, true);
					intTargetTab = intPosition;
					// The send button is reset to the new page's own selection state, and the
					// current search text is reapplied. For example, "an" typed on the nearby page
					// also filters the Facebook page after switching.
					if(mpCurrentFragment.get(intTargetTab).isSelectedItem()){
						btnSend.setBackgroundResource(R.drawable.btn_03_on);
						btnSend.setTag("on");
					}else{
						btnSend.setBackgroundResource(R.drawable.btn_03_off);
						btnSend.setTag("off");
					}
					mpCurrentFragment.get(intTargetTab).filterFriends(etSearch.getText().toString());
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		
		pagerAdapter = new PagerAdapter(getSupportFragmentManager());
		vpDetail.setAdapter(pagerAdapter);
		vpDetail.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int intPosition) {
				// Mirror of the tab handler for swipes, with the same guard against feedback and
				// the same refresh of the send button and filter.
				if(glyTab.getSelectedItemPosition()!=intPosition){
					glyTab.setSelection(intPosition);
					intTargetTab = intPosition;
					if(mpCurrentFragment.get(intTargetTab).isSelectedItem()){
						btnSend.setBackgroundResource(R.drawable.btn_03_on);
						btnSend.setTag("on");
					}else{
						btnSend.setBackgroundResource(R.drawable.btn_03_off);
						btnSend.setTag("off");
					}
					mpCurrentFragment.get(intTargetTab).filterFriends(etSearch.getText().toString());
				}
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}
			
			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
		// Both widgets start on the Facebook page (position 1).
		glyTab.setSelection(intTargetTab);
		vpDetail.setCurrentItem(intTargetTab);
		
		llHeaderMenu = findViewById(R.id.llHeaderMenu);
		llHeaderMenu.findViewById(R.id.menuLatestActivity).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Each menu item opens its screen only when logged in with a valid session, and
				// otherwise opens the login screen. CLEAR_TOP reuses an existing instance in the
				// stack, and the SECTION_AD_MENU extra (8, 9 or 10) is what showSectionAD counts
				// on the target screen.
				if(rat.getPassport().isMPassportLogin()&&rat.isSessionValid()){
					Intent intent = new Intent();					
					intent.setClass(_self, LatestActivitiesListActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.putExtra(ResourceTaker.SECTION_AD_MENU, 8);
					
					startActivity(intent);
				}else{
					Intent intent = new Intent();
					intent.setClass(_self, FBUserLoginActivity.class);
					startActivity(intent);
				}
			}
		});
		llHeaderMenu.findViewById(R.id.menuLatestFriendList).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(rat.getPassport().isMPassportLogin()&&rat.isSessionValid()){
					Intent intent = new Intent();					
					intent.setClass(_self, MyFriendsListActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.putExtra(ResourceTaker.SECTION_AD_MENU, 9);
					startActivity(intent);
				}else{
					Intent intent = new Intent();
					intent.setClass(_self, FBUserLoginActivity.class);
					startActivity(intent);
				}
			}
		});
		llHeaderMenu.findViewById(R.id.menuInviteFriend).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(rat.getPassport().isMPassportLogin()&&rat.isSessionValid()){
					Intent intent = new Intent();					
					intent.setClass(_self, InviteFriendActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.putExtra(ResourceTaker.SECTION_AD_MENU, 10);	
					startActivity(intent);
				}else{
					Intent intent = new Intent();
					intent.setClass(_self, FBUserLoginActivity.class);
					startActivity(intent);
				}
			}
		});
		// One listener is shared by the header button and the menu panel itself, so tapping either
		// toggles the panel between VISIBLE and GONE.
		View.OnClickListener oclHeaderMenu = new View.OnClickListener(){
			
			boolean isAnim = false;
			
			@Override
			public void onClick(View view) {
				if(!isAnim){
					if (llHeaderMenu.getVisibility()==View.GONE){
						llHeaderMenu.setVisibility(View.VISIBLE);
					}else{
						llHeaderMenu.setVisibility(View.GONE);
					}
				}
			}
		};
		llHeaderMenu.setOnClickListener(oclHeaderMenu);
		findViewById(R.id.btnHeaderMenu).setOnClickListener(oclHeaderMenu);
		
		// The entry for this same screen is hidden from its own menu.
		llHeaderMenu.findViewById(R.id.menuInviteFriend).setVisibility(View.GONE);
	}
	
	private void initData(){
		showLoading(R.string.loading, R.string.loading_msg_downloadserver,null);
		
		//Section AD
		callingSetion();
		//~Section AD

		isCalling[0] = true;
		// On success the profile, which may be null, is stored and the request marked done. On
		// failure an error is shown whose cancel closes the screen, and checkCompleted is never
		// reached from this path.
		rat.getPassport().getMyProfile(new BasicCallBack<MyInfoBean>() {
			@Override
			public void recivedData(MyInfoBean info) {
				if(ResourceTaker.ISDEBUG) Log.d(getClass().getName(), "My Info got: " + (info==null?"null":"not null"));
				
				myInfo = info;
				
				isCalling[0] = false;
				isCalled[0] = true;
				
				checkCompleted();
			}
			
			@Override
			public void onFail(Exception ex) {
				String strMessage = getResources().getString(R.string.error_unknown_loading);
				if (ex instanceof SocketTimeoutException) {
					strMessage = getResources().getString(R.string.error_network_timeout);
				}else if (ex instanceof UnknownHostException) {
					strMessage = getResources().getString(R.string.error_no_network);
				}else if (ex instanceof SocketException) {
					strMessage = getResources().getString(R.string.error_network_timeout);
				}else if (ex instanceof HttpHostConnectException) {
					strMessage = getResources().getString(R.string.error_server_maintain);
				}
				
				showError("", strMessage, new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface arg0) {
						finish();
					}
				});
			}
		});
	}
	
	private void checkCompleted(){
		// Both requests must be done, in either order; whichever finishes last triggers the post,
		// and the first one to finish finds the check false.
		if((isCalled[0]) && 
			(isCalledSection) //Section AD
			){
			_Handler.post(new Runnable() {
				@Override
				public void run() {
					// Analytics event recorded once loading completes.
					FlurryAgent.logEvent("Invite Firends");
					
					//Section AD
					showSectionAD();
					//~Section AD
					
					dismissLoading();					
				}
			});
		}
	}
	
	/**
	 * Orders friends by strName with String.compareTo, which compares character codes, so it is
	 * case-sensitive and uppercase sorts before lowercase.
	 */
	protected class FriendsNameComparator implements Comparator<FriendBean> {
		@Override
		public int compare(FriendBean lhs, FriendBean rhs) {
			return lhs.strName.compareTo(rhs.strName);
		}
	}
	
	/**
	 * Supplies the two fragments, nearby and Facebook, and records them in mpCurrentFragment so
	 * the activity's handlers can reach the live instance for each position.
	 */
	public class PagerAdapter extends FragmentPagerAdapter {

		public PagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public int getCount() {
			// A fixed two pages, matching the two tab labels.
			return 2;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// FragmentPagerAdapter may hand back a fragment already held by the FragmentManager,
			// for example after the activity is recreated, without calling getItem. Recording it
			// here keeps the map pointing at the fragment actually on screen.
			Object item = super.instantiateItem(container, position);
			mpCurrentFragment.put(position, (_AbstractInviteFriendFragment) item);
			return item;
		}

		@Override
		public Fragment getItem(int position) {
			_AbstractInviteFriendFragment mlf;
			// Any position other than 0 or 1 would also get a Facebook fragment; with getCount
			// returning 2, only 0 and 1 are requested.
			if(position==TARGETTAB_NEARBY){
				mlf = new InviteFriendNearByFragment();
				mpCurrentFragment.put(position, mlf);
			}else if(position==TARGETTAB_FACEBOOK){
				mlf = new InviteFacebookFriendFragment();
				mpCurrentFragment.put(position, mlf);
			}else{
				mlf = new InviteFacebookFriendFragment();
				mpCurrentFragment.put(position, mlf);
			}	
			return mlf;
		}
	}
	
	/***************
	 * Section AD
	 */
	protected void callingSetion(){
		// The value returned by getData is stored as the calling flag, and both callbacks then
		// clear it and mark the request done.
		isCallingSection = rat.getSectionADSourceTaker().getData(new BasicCallBack<Map<String,String>>() {

			@Override
			public void recivedData(Map<String, String> values) {
				// Stores the startat and adperchage settings on rat as integers parsed from the
				// map's strings.
				rat.intStartAt = Integer.valueOf(values.get("startat")); 
				rat.intAdPerchage = Integer.valueOf(values.get("adperchage"));
				
				isCallingSection = false;
				isCalledSection = true;
				checkCompleted();
			}

			@Override
			public void onFail(Exception ex) {
				// A failed settings request is only recorded on rat; it still counts as finished
				// so loading can complete.
				rat.setLastError(ex);
				
				isCallingSection = false;
				isCalledSection = true;
				checkCompleted();
			}
			
		});
	}

	protected void showSectionAD(){
		// Reads the data the section-ad source taker currently holds, not the map passed to the
		// callback; null means no ad is considered at all.
		Map<String,String> data = (Map<String,String>)rat.getSectionADSourceTaker().getCurrentData();
		if(data!=null){
			// Counts this visit under the menu number passed in the launching intent, or -1 when
			// the intent carries none.
			rat.addSeciontADCount(getIntent().getIntExtra(ResourceTaker.SECTION_AD_MENU, -1));
			
			if(rat.canShowSeciontAD()){
				String strADSource = data.get("ADSOURCE");
				String strADParam = data.get("ADPARAM");
				
				if(_AbstractResourceTaker.ISDEBUG) Log.d(getClass().getName(), "SectionADS: " + strADSource + " Param: " + strADParam);
				
				// ADSOURCE picks the ad provider; any value other than the two handled here shows
				// no ad.
				if("MTELAD".equals(strADSource)){
					CrazyADView crazyView = new CrazyADView(_self);
					crazyView.setADTaker(rat.getSectionCrazyADTaker());
					crazyView.initalAD();
					if(_AbstractResourceTaker.ISDEBUG) Log.d(getClass().getName(), "Mtel Crazy AD: " + strADParam);
				}else if("AMAZE".equals(strADSource)){
					// ADPARAM is passed to the Amaze instance as is, and the section ad is
					// committed with "F".
					AmazeExtend.getAmazeInstance(this, strADParam).commitSectionAd("F");
					if(_AbstractResourceTaker.ISDEBUG) Log.d(getClass().getName(), "Amaze Section AD: commitSectionAd(F): " + strADParam);
				}
			}
		}
	}
}
