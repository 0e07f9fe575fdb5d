/*
 * Builds and fills the app's slide-out side menu. onCreateView inflates the layout and wires the
 * fixed entries; nearly every entry starts an activity, often with a SECTION_AD_MENU number, and
 * then closes the slide-out. onStart sets up the image loader and calls loadData, which starts
 * four asynchronous requests: movie DB, profile, points and custom menu. Each callback stores its
 * result, marks its slot in isCalled and calls checkCompleted for slots 0–2 or checkMenuCompleted
 * for slot 3. Those methods wait until their slots are done, then post view updates to _Handler.
 */
package com.lorlevo.mtel.movie_express;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.lorlevo.mtel.movie_express.bean.CinemaInfo;
import com.lorlevo.mtel.movie_express.bean.MenuBean;
import com.lorlevo.mtel.movie_express.imageloader.ImageFetcher;
import com.lorlevo.mtel.movie_express.taker.MovieDBUtil;
import com.evnevo.AndroidApp.BasicCallBack;
import com.evnevo.AndroidApp.MtelPassport.Bean.MyInfoBean;
import com.evnevo.AndroidApp.OfflineCallBack;
import com.evnevo.AndroidApp._AbstractResourceTaker;

import java.util.Calendar;
import java.util.List;
import java.util.Map;

public class MenuFragment extends _AbstractFragment {

	LinearLayout llAwardsList;
	ViewGroup llCinemaList;
	LinearLayout llCustomMenu_Redeem;
	LinearLayout llFBLogin;
	LinearLayout llUserProfile;
	ImageView imgFBImage;
	TextView txtNickname, txtUserPoint;
	
	MyInfoBean myInfoBean;
	
	/**
	 * Slot index per request: 0 movie DB, 1 profile, 2 action points, 3 custom menu. Only isCalled
	 * is read by the check methods, and a slot is marked done on success and on failure alike.
	 */
	private boolean[] isCalling = new boolean[]{false, false, false, false};
	private boolean[] isCalled = new boolean[]{false, false, false, false};
	
	int mCurCheckPosition = 0;
	LayoutInflater inflater;
	
	/**
	 * These three stay null until their callbacks fill them, and a failed call sets or leaves them
	 * null. The check methods test each for null before using it.
	 */
	MovieDBUtil movieDB = null;
	List<MenuBean> menuList = null;
	Integer userActionPoint = null;
	
	/**
	 * Set once checkMenuCompleted has run its build step, so the custom menu items are added to
	 * the layout only once, even though loadData runs on every onStart.
	 */
	boolean isInitedMenu = false;
	
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
	public void onStart() {
		super.onStart();
		// The loader is set up before loadData because checkCompleted uses it for the profile
		// picture. Until the download finishes, the default resource is what the view shows.
		imageLoader.setImageFadeIn(false);
		imageLoader.setDefaultImageResources(R.drawable.fbprofilepic);
		((ImageFetcher)imageLoader).setImageSize(128);
		
		loadData();
		
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Kept so the posted runnables in checkCompleted and checkMenuCompleted can inflate cinema
		// rows and menu items long after this method returns.
		this.inflater = inflater;
		ViewGroup vw = (ViewGroup)inflater.inflate(R.layout.fragment_menu, null);
		llCustomMenu_Redeem = (LinearLayout)vw.findViewById(R.id.llCustomMenu_Redeem);
		// Each fixed entry follows the same pattern: an explicit intent with
		// FLAG_ACTIVITY_CLEAR_TOP, a SECTION_AD_MENU number for that entry, and then closing the
		// slide-out through the hosting MenuActivity.
		vw.findViewById(R.id.menuStarCritcs).setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v) {
				final Intent intent = new Intent();
				intent.setClass(getActivity(), SoundBiteListActivity2.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("From", "Menu");
				intent.putExtra(ResourceTaker.SECTION_AD_MENU, 1);
				getActivity().startActivity(intent);
				((MenuActivity)getActivity()).getSlideoutHelper().close();
			}
		});
		vw.findViewById(R.id.menuRedeems).setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v) {
				if(rat.getPassport().isMPassportLogin() && rat.isSessionValid() == false) {
				}
				final Intent intent = new Intent();
				intent.setClass(getActivity(), RedeemActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra(ResourceTaker.SECTION_AD_MENU, 2);
				getActivity().startActivity(intent);
				((MenuActivity)getActivity()).getSlideoutHelper().close();
			}
		});
		vw.findViewById(R.id.menuCurrentRelease).setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v) {
				final Intent intent = new Intent();
				intent.setClass(getActivity(), MovieGalleryActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				// MODE tells the three gallery entries apart: 0 here, 1 for coming soon and 2 for
				// box office. All three open the same activity.
				intent.putExtra("MODE", 0);
				intent.putExtra("From", "Menu");
				intent.putExtra(ResourceTaker.SECTION_AD_MENU, 3);
				getActivity().startActivity(intent);
				((MenuActivity)getActivity()).getSlideoutHelper().close();
			}
		});
		vw.findViewById(R.id.menuComingSoon).setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v) {
				final Intent intent = new Intent();
				intent.setClass(getActivity(), MovieGalleryActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("MODE", 1);
				intent.putExtra("From", "Menu");
				intent.putExtra(ResourceTaker.SECTION_AD_MENU, 4);
				getActivity().startActivity(intent);
				((MenuActivity)getActivity()).getSlideoutHelper().close();
			}
		});
		vw.findViewById(R.id.menuBoxOffice).setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v) {
				final Intent intent = new Intent();
				intent.setClass(getActivity(), MovieGalleryActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("MODE", 2);
				intent.putExtra("From", "Menu");
				intent.putExtra(ResourceTaker.SECTION_AD_MENU, 5);
				getActivity().startActivity(intent);
				((MenuActivity)getActivity()).getSlideoutHelper().close();
			}
		});
		vw.findViewById(R.id.btnAllCinema).setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v) {
				final Intent intent = new Intent();
				intent.setClass(getActivity(), CinemaListActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("From", "Menu");
				intent.putExtra(ResourceTaker.SECTION_AD_MENU, 6);
				getActivity().startActivity(intent);
				((MenuActivity)getActivity()).getSlideoutHelper().close();
			}
		});
		vw.findViewById(R.id.menuSettings).setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v) {
				final Intent intent = new Intent();
				intent.setClass(getActivity(), SettingActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra(ResourceTaker.SECTION_AD_MENU, 13);
				getActivity().startActivity(intent);
				((MenuActivity)getActivity()).getSlideoutHelper().close();
			}
		});
		
		vw.findViewById(R.id.menuLatestActivity).setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v) {
				// Needs both a passport login and a valid session. Otherwise the user is sent to
				// the login screen, with no clear-top flag and no section number.
				if(rat.getPassport().isMPassportLogin() && rat.isSessionValid()) {
					final Intent intent = new Intent();
					intent.setClass(getActivity(), LatestActivitiesListActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.putExtra(ResourceTaker.SECTION_AD_MENU, 8);
					getActivity().startActivity(intent);
					((MenuActivity)getActivity()).getSlideoutHelper().close();
				}
				else {
					Intent intent = new Intent();
					intent.setClass(getActivity(), FBUserLoginActivity.class);
					getActivity().startActivity(intent);
					((MenuActivity)getActivity()).getSlideoutHelper().close();
				}
				
			}
		});
		vw.findViewById(R.id.menuLatestComment).setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v) {
				final Intent intent = new Intent();
				intent.setClass(getActivity(), LatestReviewsActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra(ResourceTaker.SECTION_AD_MENU, 7);
				getActivity().startActivity(intent);
				((MenuActivity)getActivity()).getSlideoutHelper().close();
			}
		});
		
		vw.findViewById(R.id.menuLatestFriendList).setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v) {
				if(rat.getPassport().isMPassportLogin() && rat.isSessionValid()) {
					final Intent intent = new Intent();
					intent.setClass(getActivity(), MyFriendsListActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.putExtra(ResourceTaker.SECTION_AD_MENU, 9);
					getActivity().startActivity(intent);
					((MenuActivity)getActivity()).getSlideoutHelper().close();
				}
				else {
					Intent intent = new Intent();
					intent.setClass(getActivity(), FBUserLoginActivity.class);
					getActivity().startActivity(intent);
					((MenuActivity)getActivity()).getSlideoutHelper().close();
				}
				
			}
		});
		vw.findViewById(R.id.menuInviteFriend).setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v) {
				if(rat.getPassport().isMPassportLogin() && rat.isSessionValid()) {
					final Intent intent = new Intent();
					intent.setClass(getActivity(), InviteFriendActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.putExtra(ResourceTaker.SECTION_AD_MENU, 10);
					getActivity().startActivity(intent);
					((MenuActivity)getActivity()).getSlideoutHelper().close();
				}
				else {
					Intent intent = new Intent();
					intent.setClass(getActivity(), FBUserLoginActivity.class);
					getActivity().startActivity(intent);
					((MenuActivity)getActivity()).getSlideoutHelper().close();
				}
				
			}
		});
		// These views are filled later by checkCompleted. onCreateView runs before onStart in the
		// fragment lifecycle, so they are assigned before loadData starts any request.
		llCinemaList = (ViewGroup)vw.findViewById(R.id.llCinemaList);
		llFBLogin = (LinearLayout)vw.findViewById(R.id.llFBLogin);
		llUserProfile = (LinearLayout)vw.findViewById(R.id.llUserProfile);
		imgFBImage = (ImageView)vw.findViewById(R.id.imgFBImage);
		txtNickname = (TextView)vw.findViewById(R.id.txtNickname);
		txtUserPoint = (TextView)vw.findViewById(R.id.txtUserPoint);
		llAwardsList = (LinearLayout)vw.findViewById(R.id.llAwardsList);

		vw.findViewById(R.id.menuZappars).setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v) {
				final Intent intent = new Intent();
				intent.setClass(getActivity(), VelroraListActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra(ResourceTaker.SECTION_AD_MENU, 14);
				getActivity().startActivity(intent);
				((MenuActivity)getActivity()).getSlideoutHelper().close();
			}
		});
		vw.findViewById(R.id.menuQRReader).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				final Intent intent = new Intent();
				intent.setClass(getActivity(), QRScannerActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("SCAN_MODE", "QR_CODE_MODE");
				intent.putExtra(ResourceTaker.SECTION_AD_MENU, 12);
				getActivity().startActivity(intent);
				((MenuActivity)getActivity()).getSlideoutHelper().close();
			}
		});
		// The QR locations entry is always hidden, so it takes no listener.
		vw.findViewById(R.id.menuQRLocations).setVisibility(View.GONE);
		
		llFBLogin.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// A tap on the login panel does nothing once the user is logged in, the session is
				// valid and the profile has loaded. In every other case it opens the login screen.
				if(rat.getPassport().isMPassportLogin() && myInfoBean != null && rat.isSessionValid()) {
					return;
				}
				else {
					Intent intent = new Intent();
					intent.setClass(getActivity(), FBUserLoginActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					getActivity().startActivity(intent);
					((MenuActivity)getActivity()).getSlideoutHelper().close();
				}
			}
		});
		
		llUserProfile.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The profile screen opens only under the same three conditions, because it needs
				// myInfoBean's user id.
				if(!rat.getPassport().isMPassportLogin() || myInfoBean == null || rat.isSessionValid() == false) {
					return;
				}
				final Intent intent = new Intent();
				intent.setClass(getActivity(), MyInfoActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("MEUSERID", myInfoBean.strUserId);
				getActivity().startActivity(intent);
				((MenuActivity)getActivity()).getSlideoutHelper().close();
				
			}
		});
		
		return vw;
	}
	
	private void loadData() {
		
		// Failure also marks slot 0 done, so the menu still renders. With movieDB null, the
		// favourite cinema list is then left empty.
		isCalling[0]=rat.getMovieDBTaker().getData(new BasicCallBack<MovieDBUtil>() {
			@Override
			public void recivedData(MovieDBUtil movieDBUtil) {
				movieDB = movieDBUtil;
				if (_AbstractResourceTaker.ISDEBUG) Log.d(getClass().getName(), "Movie DB got");
				isCalling[0] = false;
				isCalled[0] = true;
				checkCompleted();
			}
			@Override
			public void onFail(Exception ex) {
				rat.setLastError(ex);
				if (_AbstractResourceTaker.ISDEBUG) Log.d(getClass().getName(), "Movie DB fail", ex);
				isCalling[0] = false;
				isCalled[0] = true;
				checkCompleted();
			}
		});
		if (_AbstractResourceTaker.ISDEBUG) Log.d(getClass().getName(), "MPassportLogin: " + rat.getPassport().isMPassportLogin() + " | facebook login: " + rat.isSessionValid());
		// Profile and points are fetched only when both login checks pass. A failed fetch sets its
		// value to null, which makes checkCompleted show the login panel or leave the points text
		// unchanged.
		if(rat.getPassport().isMPassportLogin() && rat.isSessionValid()) {
			rat.getPassbook().getMyProfile(new BasicCallBack<MyInfoBean>() {
				@Override
				public void recivedData(MyInfoBean myInfo) {
					if (_AbstractResourceTaker.ISDEBUG) Log.d(getClass().getName(), "MPassport: MyInfoBean got");
					myInfoBean = myInfo;
					isCalling[1] = false;
					isCalled[1] = true;
					checkCompleted();
				}
				@Override
				public void onFail(Exception ex) {
					myInfoBean = null;
					isCalling[1] = false;
					isCalled[1] = true;
					checkCompleted();
				}
			});
			rat.getPassport().getMEPoint(new BasicCallBack<Integer>() {
				@Override
				public void recivedData(Integer point) {
					if (_AbstractResourceTaker.ISDEBUG) Log.d(getClass().getName(), "MPassport: MEPoint got");
					userActionPoint = point;
					isCalling[2] = false;
					isCalled[2] = true;
					checkCompleted();
				}
				@Override
				public void onFail(Exception ex) {
					if (_AbstractResourceTaker.ISDEBUG) Log.d(getClass().getName(), "MPassport: MEPoint got fail: " + ex);
					userActionPoint = null;
					isCalling[2] = false;
					isCalled[2] = true;
					checkCompleted();
				}
			});
		}
		else {
			// Not logged in: profile and point calls count as done
			new Thread() { public void run() {
				// Run on a new thread so checkCompleted is reached asynchronously, as it is from
				// the other callbacks. Its view work is posted through _Handler either way.
				isCalled[1] = true;
				isCalled[2] = true;
				checkCompleted();
			}}.start();
		}

		// Cached data may arrive through recivedOfflineData before the online result; that
		// callback only sets menuList. Slot 3 is marked done by the online result or by a failure,
		// and in the failure case any cached list is still shown.
		isCalling[3]=rat.getMenuTaker().getData(new OfflineCallBack<List<MenuBean>>() {
			@Override
			public void onFail(Exception ex) {
				rat.setLastError(ex);
				if (menuList != null) {
					if (_AbstractResourceTaker.ISDEBUG) Log.d(getClass().getName(), "Menu fail but offline got", ex);
				}
				else {
					if (_AbstractResourceTaker.ISDEBUG) Log.d(getClass().getName(), "Menu fail", ex);
				}
				isCalling[3] = false;
				isCalled[3] = true;
				checkMenuCompleted();
			}
			@Override
			public void recivedOfflineData(List<MenuBean> menus,
					Calendar calDataCreation) {
				menuList = menus;
			}
			@Override
			public void recivedOnlineData(List<MenuBean> menus, boolean bnCalledThisTime) {
				menuList = menus;
				if (_AbstractResourceTaker.ISDEBUG) Log.d(getClass().getName(), "Menu got");
				isCalling[3] = false;
				isCalled[3] = true;
				checkMenuCompleted();
			}
			@Override
			public void onFirstInit() {
			}
			
		});
		
	}

	/**
	 * A check at the start is repeated inside the runnable, because the fragment can become
	 * detached between posting and running.
	 */
	private void checkCompleted() {
		if (_self.isDetached()) {
			return;
		}
		// All three slots must be done. Whichever of the three callbacks finishes last triggers
		// the rebuild.
		if (isCalled[0] == false || isCalled[1] == false || isCalled[2] == false) {
			return;
		}
		_Handler.post(new Runnable() {public void run() {
			if (_self.isDetached()) {
				return;
			}
			String[] strCinemaList = rat.getFavCinemaIDs();
			// Every child is removed from the last index down, so the remaining indices stay
			// valid. The favourite list is rebuilt from scratch on each pass instead of appended
			// to.
			for (int i = llCinemaList.getChildCount()-1; i>=0; i--) {
				llCinemaList.removeViewAt(i);
			}
			// Rows follow the order of the favourite IDs, and IDs missing from the movie DB map
			// are skipped. For example, favourites ["A","B"] with only A in the map give one row.
			if (strCinemaList != null && strCinemaList.length>0 && movieDB != null) {
				Map<String, CinemaInfo> cinemaList = movieDB.getCinemaInfo();
				for (String strCinemaId : strCinemaList) {
					final CinemaInfo cinemaInfo = cinemaList.get(strCinemaId);
					if (cinemaInfo == null) {
						continue;
					}
					// The row icon is chosen by the cinema's line field through rat.
					int intTargetCinemaLineResource = rat.getCinemaLineIcon(cinemaInfo.line);
					ViewGroup vw = (ViewGroup)inflater.inflate(R.layout.listitem_menucinema, null);
					ImageView imgCinemaIcon = (ImageView)vw.findViewById(R.id.imgCinemaIcon);
					TextView txtCinemaName = (TextView)vw.findViewById(R.id.txtCinemaName);
					imgCinemaIcon.setImageResource(intTargetCinemaLineResource);
					txtCinemaName.setText(cinemaInfo.name);
					vw.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(getActivity(), CinemaMovieListActivity2.class);
							intent.putExtra("MODE", 0);
							// A row opens that cinema's movie list using the cinema id. It carries
							// section 6, the same number as the All Cinemas entry.
							intent.putExtra("VENUEID", cinemaInfo.id);
							intent.putExtra(ResourceTaker.SECTION_AD_MENU, 6);
							intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							getActivity().startActivity(intent);
							((MenuActivity)getActivity()).getSlideoutHelper().close();
						}
					});
					llCinemaList.addView(vw);
				}
			}
			if(myInfoBean != null) {
				String strUID = myInfoBean.strUserId;
				if (_AbstractResourceTaker.ISDEBUG) Log.d(getClass().getName(), "MPassport: strUID: " + strUID);
				String strUrl = "getuserimage.image".toLowerCase().equals("http://")?"getuserimage.image":rat.getPassbook().getMPassportDomain() + "/java/mepassport/" + "getuserimage.image";
				strUrl = strUrl + "?uid=" + strUID;
				String strUserName = myInfoBean.strName;
				imageLoader.DisplayImage(strUrl, imgFBImage);
				// The contains check keeps the view from being added to the recycle list twice
				// when loads repeat.
				if (alImageViewNeedRecycle.contains(imgFBImage) == false) {
					alImageViewNeedRecycle.add(imgFBImage);
				}
				txtNickname.setText(strUserName);
				
				// Exactly one of the two panels is visible: the profile panel when a profile is
				// loaded, the login panel otherwise.
				llFBLogin.setVisibility(View.GONE);
				llUserProfile.setVisibility(View.VISIBLE);
			}
			else {
				llUserProfile.setVisibility(View.GONE);
				llFBLogin.setVisibility(View.VISIBLE);
			}
			
			// The points text changes only when a value arrived, so a null keeps whatever text was
			// there before.
			if(userActionPoint != null) {
				txtUserPoint.setText("" + userActionPoint);
			}
		}});
		
	}
	
	private void checkMenuCompleted() {
		if (_self.isDetached()) {
			return;
		}
		// The custom menu needs slot 3 done and a non-null list. A failure with no cached data
		// therefore adds nothing.
		if (isCalled[3] == false || menuList == null) {
			return;
		}
		_Handler.post(new Runnable() {public void run() {
			if (_self.isDetached()) {
				return;
			}
			// Items are added only on the first successful pass. A list fetched on a later onStart
			// does not change the items already shown.
			if (isInitedMenu == false) {
				for (final MenuBean menuBean : menuList) {
					View vwItem = inflater.inflate(R.layout.listitem_menu, null);
					final TextView txtMenu = (TextView)vwItem.findViewById(R.id.txtMenuTitle);
					final ImageView imgMenu = (ImageView)vwItem.findViewById(R.id.imgMenuIcon);
					// The icon view is sized from a local drawable before the download, so rows
					// keep their layout while icons load. A failed download leaves it that way.
					rat.resizeImageView(imgMenu, R.drawable.menu_icon_lastestpromotion);
					rat.queueDownloadThumbnail(menuBean.strIcon, new BasicCallBack<Drawable>() {
						@Override
						public void recivedData(final Drawable icon) {
							// The download callback may run off the UI thread, so the drawable is
							// applied through _Handler.
							_Handler.post(new Runnable() {public void run() {
								imgMenu.setScaleType(ScaleType.FIT_CENTER);
								imgMenu.setImageDrawable(icon);
							}});
							
						}
						@Override
						public void onFail(Exception ex) {
							
						}
					});
					// Title and URL are picked by the current language: en_US uses the _eng
					// fields, zh_CN the _chs fields, and any other value the _cht fields.
					if (rat.getCurrentLang().equals("en_US")) {
						txtMenu.setText(menuBean.strName_eng);
					}
					else if (rat.getCurrentLang().equals("zh_CN")) {
						txtMenu.setText(menuBean.strName_chs);
					}
					else {
						txtMenu.setText(menuBean.strName_cht);
					}
					vwItem.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(getActivity(), WebActivity.class);
							if (rat.getCurrentLang().equals("en_US")) {
								intent.putExtra("URL", menuBean.strUrl_eng);
							}
							else if (rat.getCurrentLang().equals("zh_CN")) {
								intent.putExtra("URL", menuBean.strUrl_chs);
							}
							else {
								intent.putExtra("URL", menuBean.strUrl_cht);
							}
							getActivity().startActivity(intent);
							((MenuActivity)getActivity()).getSlideoutHelper().close();
							
							// Two log entries are written after the web screen starts: the menu
							// item's id and a fixed section tag.
							rat.getLogTool().logItem("menu", menuBean.strId);
							rat.getLogTool().logItem("section", "ctmmenuitem");
						}
					});
					// Only items whose location is "REDEEM" are attached, under the redeem entry.
					// Other items are inflated but never added to the layout.
					if (menuBean.strLocation.equals("REDEEM")) {
						llCustomMenu_Redeem.addView(vwItem, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
					}
				}
			}
			isInitedMenu = true;
		}});
		
	}
	
}
