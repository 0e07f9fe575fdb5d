/*
 * Shows the signed-in user's friends in two groups: star critics they follow, and friends. Each
 * screen visit starts two requests, one for section-ad settings and one for the passport friend
 * list. Both callbacks set a done flag and call checkCompleted. Rows are built only once both
 * flags are set, so the later callback triggers the build. Rows are inflated into llFriendsList
 * and also kept in ltStarCritricView and ltFriendView, each tagged with the user's name, so the
 * search box can hide and show them without rebuilding.
 */
package com.lorlevo.mtel.movie_express;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.lorlevo.mtel.movie_express.util.ScreenOrientation;
import com.evnevo.AndroidApp.AD.AmazeExtend;
import com.evnevo.AndroidApp.AD.CrazyADView;
import com.evnevo.AndroidApp.BasicCallBack;
import com.evnevo.AndroidApp.MtelPassport.Bean.FriendBean;
import com.evnevo.AndroidApp.MtelPassport.MPassportException;
import com.evnevo.AndroidApp._AbstractResourceTaker;

import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.conn.HttpHostConnectException;

public class MyFriendsListActivity extends _AbstractActivityChild {
	
	/**
	 * Views looked up in buildLayout; onResume and the filter rely on them being set before they
	 * run.
	 */
	TextView txtNoOfFriends;
	EditText etSearch;
	LinearLayout llFriendsList;
	
	View llHeaderMenu;
	
	/**
	 * Both headers are inflated once from the same layout and reused on every rebuild. Their
	 * caption text is set in loadFriendsList.
	 */
	View vwStarCritricHeader;
	View vwFriendHeader;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Orientation and window flags are applied before setContentView in buildLayout runs.
		ScreenOrientation.wrap(this).requestSensorPortrait();
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
		
		// Profile pictures use a placeholder image both while loading and when no picture is
		// available. Fade-in is disabled.
		imageLoader.setImageFadeIn(false);
		imageLoader.setDefaultImageResources(R.drawable.fbprofilepic);
		imageLoader.setLoadingImage(R.drawable.fbprofilepic);
		
		buildLayout();
		rat.getLogTool().logItem("section", "meppfdlist");
	}
	
	@Override
	public void onResume(){
		super.onResume();
		// finish only asks for the activity to close. The reset and reload below still run in this
		// call.
		if (!rat.getPassport().isMPassportLogin() || !rat.isSessionValid()){
			finish();
		}
		
		etSearch.setText("");
		// Removing all rows detaches the reused header views, so they can be added again without
		// already having a parent.
		llFriendsList.removeAllViews();
		initData();
	}

	/**
	 * Flags for the friend-list request. isCalling is true while it is pending; isCalled becomes
	 * true once it ends, whether it succeeded or failed.
	 */
	private boolean[]		isCalling = new boolean[]{false};
	private boolean[]		isCalled = new boolean[]{false};
	private void buildLayout(){
		setContentView(R.layout.activity_myfriends);
		
		final View vwViewMenu = findViewById(R.id.btnMenu);
		vwViewMenu.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showMenu();
			}
		});
		
		TextView txtTitle = (TextView)findViewById(R.id.txtTitle);
		txtTitle.setText(R.string.menuLatestFriendList);
		
		etSearch = (EditText) this.findViewById(R.id.etSearch);
		etSearch.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(final CharSequence s, int start, int before, int count) {
				// The filter is posted to the handler rather than run inside the text callback. It
				// receives the text as it was when this change happened.
				_Handler.post(new Runnable() {
					
					@Override
					public void run() {
						filterFriendList(s.toString());
					}
				});
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		txtNoOfFriends = (TextView)findViewById(R.id.txtNoOfFriends);
		llFriendsList = (LinearLayout)findViewById(R.id.llFriendsList);
		llHeaderMenu = (View)findViewById(R.id.llHeaderMenu);
		View vwMenuMyReviews 			= (View)llHeaderMenu.findViewById(R.id.menuLatestComment);
		vwMenuMyReviews.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(_self, LatestReviewsActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				// The integer passed under SECTION_AD_MENU is read back by the target screen's
				// showSectionAD to count section-ad views for that menu entry.
				intent.putExtra(ResourceTaker.SECTION_AD_MENU, 7);
				startActivity(intent);
			}
		});
		
		View vwMenuLatestActivity 			= (View)llHeaderMenu.findViewById(R.id.menuLatestActivity);
		vwMenuLatestActivity.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Both login checks must pass for this entry. Otherwise the login screen opens
				// instead.
				if (rat.getPassport().isMPassportLogin() && rat.isSessionValid()){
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
		
		View vwMenuLatestFriendList 			= (View)llHeaderMenu.findViewById(R.id.menuLatestFriendList);
		vwMenuLatestFriendList.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (rat.getPassport().isMPassportLogin() && rat.isSessionValid()){
					Intent intent = new Intent();
					intent.setClass(_self, MyFriendsListActivity.class);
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
		View vwMenuInviteFriend 			= (View)llHeaderMenu.findViewById(R.id.menuInviteFriend);
		vwMenuInviteFriend.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (rat.getPassport().isMPassportLogin() && rat.isSessionValid()){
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
		
		// One listener is shared by the header button and the menu panel itself. Clicking either
		// toggles the panel between VISIBLE and GONE.
		OnClickListener oclHeaderMenu = new OnClickListener() {
			boolean isAnim = false;
			@Override
			public void onClick(View view) {
				if (!isAnim) {
					if (llHeaderMenu.getVisibility() == View.GONE) {
						llHeaderMenu.setVisibility(View.VISIBLE);
					} else {
						llHeaderMenu.setVisibility(View.GONE);
					}
				}
			}
		};
		llHeaderMenu.setOnClickListener(oclHeaderMenu);
		final View vwHeaderMenu = findViewById(R.id.btnHeaderMenu);
		vwHeaderMenu.setOnClickListener(oclHeaderMenu);
		
		// This screen's own entry is removed from the header menu.
		View vwMenuLatestFriend = (View)llHeaderMenu.findViewById(R.id.menuLatestFriendList);
		vwMenuLatestFriend.setVisibility(View.GONE);
		
		final LayoutInflater layoutInflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		vwStarCritricHeader = layoutInflater.inflate(R.layout.listheader_friend, null);
		vwFriendHeader = layoutInflater.inflate(R.layout.listheader_friend, null);
	}

	/**
	 * Resets both done flags so checkCompleted waits for this round's two requests. It then starts
	 * the ad-settings request and the friend-list request. When the user is not signed in, the
	 * friend-list side is marked done at once. The previous friendsList is then rendered as soon
	 * as the ad settings arrive. The method always returns true.
	 */
	private boolean initData(){
		isCalled[0] = false;
		isCalledSection = false;
		showLoading("", getResources().getString(R.string.loading_msg_loading), null);
		callingSetion();
		if (rat.getPassport().isMPassportLogin()){
			isCalling[0] = true;
			rat.getPassport().getFriendList(new BasicCallBack<List<FriendBean>>() {
				
				@Override
				public void recivedData(List<FriendBean> friendsList) {
					if (ResourceTaker.ISDEBUG) Log.d(getClass().getName(), "FriendsList got: " + (friendsList != null ? friendsList.size() : "null") );
					
					MyFriendsListActivity.this.friendsList = friendsList; 
					// Sorting happens before filtering, so both groups keep name order. The
					// comparison is case-sensitive, so "Bob" comes before "alice" because
					// uppercase letters have lower code points.
					Collections.sort(MyFriendsListActivity.this.friendsList, new FriendsNameComparator());
					// keep friends, and followers who are star critics
					List<FriendBean> tmpFriendsList = new ArrayList<FriendBean>();
					for (FriendBean fb : MyFriendsListActivity.this.friendsList){
						// Each entry is checked in its own try block. An entry that throws, for
						// example one with a null relationship, is logged and skipped, and the
						// remaining entries are still processed.
						try{
							if (fb.strRelationship.equals("FRIEND")){
								tmpFriendsList.add(fb);
							}else if (fb.strRelationship.equals("FOLLOWER")){
								if (fb.strAwards != null && fb.strAwards.length > 0){
									boolean isStarCritics = false;
									// The loop stops at the first STARCRITICS award, so a follower
									// is added once even if the award is listed twice.
									for (int i = 0; i < fb.strAwards.length && !isStarCritics; i++){
										if (fb.strAwards[i].equals("STARCRITICS")){
											isStarCritics = true;
											tmpFriendsList.add(fb);
										}
									}
								}
							}
						}catch(Exception ex){
							if (ResourceTaker.ISDEBUG) Log.d(getClass().getName(), "error while filtering follower user...", ex);
						}
					}
					
					if (ResourceTaker.ISDEBUG) Log.d(getClass().getName(), "filtered FriendsList: " + (tmpFriendsList != null ? tmpFriendsList.size() : "null") );
					MyFriendsListActivity.this.friendsList = tmpFriendsList;
					isCalling[0] = false;
					isCalled[0] = true;
					checkCompleted();
				}
				
				@Override
				public void onFail(Exception ex) {
					// The done flag is set even on failure. The screen can still finish loading
					// with whatever friendsList held before, and the error dialog appears on top.
					rat.setLastError(ex);
					isCalling[0] = false;
					isCalled[0] = true;
					checkCompleted();
					if (ResourceTaker.ISDEBUG) Log.e(getClass().getName(), "Passbook getFriendList got fail", ex);
					String strMessage = getResources().getString(R.string.error_unknown_loading);
					// Branches are tested in order and the first match wins. A passport error
					// shows the server's own message; anything unmatched keeps the generic loading
					// message.
					if (ex instanceof MPassportException) {
						strMessage = ((MPassportException) ex).getErrorMessage();

					} else if (ex instanceof SocketTimeoutException) {
						strMessage = getResources().getString(R.string.error_network_timeout);

					} else if (ex instanceof UnknownHostException) {
						strMessage = getResources().getString(R.string.error_no_network);

					} else if (ex instanceof SocketException) {
						strMessage = getResources().getString(R.string.error_network_timeout);

					} else if (ex instanceof HttpHostConnectException) {
						strMessage = getResources().getString(R.string.error_server_maintain);
					}
					// Cancelling the error dialog closes this screen.
					showError("", strMessage,
							new DialogInterface.OnCancelListener() {

								@Override
								public void onCancel(DialogInterface dialog) {
									finish();
								}
							});
				}
			});
		}else{
			isCalling[0] = false;
			isCalled[0] = true;
			checkCompleted();
		}
		return true;
	}

	/**
	 * Runs only when both requests are done. The UI work is posted to the handler so it happens
	 * outside the network callbacks. The friend count shown is the size of the filtered list, not
	 * the raw server list.
	 */
	private void checkCompleted() {
		if(isCalled[0] && this.isCalledSection ) {
			_Handler.post(new Runnable() {
				
				@Override
				public void run() {
					showSectionAD();
					FlurryAgent.logEvent("Friends List");
					if (rat.getPassport().isMPassportLogin()){
						txtNoOfFriends.setText(friendsList.size() + "");
						loadFriendsList();
					}else{
						txtNoOfFriends.setText(friendsList.size() + "");
						loadFriendsList();
					}
										
					dismissLoading();
				}
			});
		}
	}

	/**
	 * Matching is case-insensitive, but the rule differs per group. Star critics match the text
	 * anywhere in the name, while friends must start with it. For example, with "an", star critic
	 * "Joanna" stays visible but friend "Joanna" is hidden and friend "Andy" is shown. A group's
	 * header is hidden when none of its rows match. Rows whose tag is null are left as they are.
	 */
	private boolean filterFriendList(String strText){
		if (strText != null && !strText.equals("")){
			int intStarCritricCount = 0;
			for (Iterator<View> iterator = ltStarCritricView.iterator(); iterator.hasNext();) {
				View vw = iterator.next();
				String strName = (String)vw.getTag();
				if (strName != null){
					if (strName.toLowerCase().indexOf(strText.toLowerCase()) > -1){
						vw.setVisibility(View.VISIBLE);
						intStarCritricCount++;
					}else{
						vw.setVisibility(View.GONE);
					}
				}
			}
			if (intStarCritricCount > 0){
				vwStarCritricHeader.setVisibility(View.VISIBLE);
			}else{
				vwStarCritricHeader.setVisibility(View.GONE);
			}

			int intFriendCount = 0;
			for (Iterator<View> iterator = ltFriendView.iterator(); iterator.hasNext();) {
				View vw = iterator.next();
				String strName = (String)vw.getTag();
				if (strName != null){
					if (strName.toLowerCase().startsWith(strText.toLowerCase())){
						vw.setVisibility(View.VISIBLE);
						intFriendCount++;
					}else{
						vw.setVisibility(View.GONE);
					}
				}
			}
			if (intFriendCount > 0){
				vwFriendHeader.setVisibility(View.VISIBLE);
			}else{
				vwFriendHeader.setVisibility(View.GONE);
			}
		}else{
			vwStarCritricHeader.setVisibility(View.VISIBLE);
			for (Iterator<View> iterator = ltStarCritricView.iterator(); iterator.hasNext();) {
				View vw = iterator.next();
				vw.setVisibility(View.VISIBLE);
			}

			vwFriendHeader.setVisibility(View.VISIBLE);
			for (Iterator<View> iterator = ltFriendView.iterator(); iterator.hasNext();) {
				View vw = iterator.next();
				vw.setVisibility(View.VISIBLE);
			}
		}
		return true;
	}
	
	/**
	 * Holds the filtered list set by the friend-list callback. It starts empty, so a render before
	 * any data arrives shows a count of 0.
	 */
	List<FriendBean> friendsList = new ArrayList<FriendBean>();
	
	/**
	 * Row views for each group, rebuilt by loadFriendsList and read by filterFriendList. Each
	 * row's tag holds the display name used for matching.
	 */
	List<View> ltStarCritricView = new ArrayList<View>();
	List<View> ltFriendView = new ArrayList<View>();
	/**
	 * Splits friendsList again. FRIEND entries go to the friends group; any other entry with a
	 * STARCRITICS award goes to the star-critic group. Entries with neither are dropped. Clearing
	 * the layout and both view lists first keeps a reload from duplicating rows. Each group's
	 * header is added only when the group has at least one row. The method always returns false.
	 */
	private boolean loadFriendsList(){
		List<FriendBean> fdList = new ArrayList<FriendBean>();
		fdList = friendsList;
		
		{
			List<FriendBean> ltFriendList = new ArrayList<FriendBean>();
			List<FriendBean> ltStarCritricList = new ArrayList<FriendBean>();
			
			for (Iterator<FriendBean> iterator = fdList.iterator(); iterator.hasNext();) {
				FriendBean userDatas = iterator.next();
				// Unlike the callback filter, this has no try block. An entry with a null
				// relationship or null award value throws here.
				if (userDatas.strRelationship.equals("FRIEND")){
					ltFriendList.add(userDatas);
				}else if (userDatas.strAwards != null && userDatas.strAwards.length > 0){
					boolean isStarCritics = false;
					for (int i = 0; i < userDatas.strAwards.length && !isStarCritics; i++){
						if (userDatas.strAwards[i].equals("STARCRITICS")){
							isStarCritics = true;
							ltStarCritricList.add(userDatas);
						}
					}
				}
			}
			
			LayoutInflater layoutInflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			llFriendsList.removeAllViews();
			ltStarCritricView.clear();
			ltFriendView.clear();
			
			TextView txtHeader = (TextView)vwStarCritricHeader.findViewById(R.id.txtHeader);
			txtHeader.setText(R.string.txtStarCritics);
			if (ltStarCritricList != null && ltStarCritricList.size() > 0 ){
				llFriendsList.addView(vwStarCritricHeader);
					
				for (Iterator<FriendBean> iterator = ltStarCritricList.iterator(); iterator.hasNext();) {
					FriendBean friendBean = iterator.next();
					
					View friendItemView = layoutInflater.inflate(R.layout.listitem_friend, null);
				
					final String strUID = friendBean.strUserId;
					String strUserName = friendBean.strName;
					TextView txtUsername = (TextView)friendItemView.findViewById(R.id.txtUsername);
					ImageView imgUserProfilePic = (ImageView)friendItemView.findViewById(R.id.imgUserProfilePic);
					txtUsername.setText(strUserName);
					
					// The condition compares two fixed strings that differ, so the URL always has
					// the form: the passport domain, then
					// "/java/mepassport/getuserimage.image?uid=", then the user's id.
					String strUrl = ("getuserimage.image".toLowerCase().equals("http://") ? "getuserimage.image" : (rat.getPassbook().getMPassportDomain() + "/java/mepassport/" + "getuserimage.image"))+"?uid="+strUID;
					imageLoader.DisplayImage(strUrl, imgUserProfilePic);
					// Each picture view is registered once in the inherited alImageViewNeedRecycle
					// list; the contains check prevents duplicates.
					if (!alImageViewNeedRecycle.contains(imgUserProfilePic)) alImageViewNeedRecycle.add(imgUserProfilePic);
					// The name stored as the tag is what filterFriendList matches against, not the
					// id.
					friendItemView.setTag(strUserName);
								
					llFriendsList.addView(friendItemView);
					ltStarCritricView.add(friendItemView);
					// strUID is captured as final, so each row opens the profile of its own user.
					friendItemView.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(_self, UserProfileActivity.class);
							intent.putExtra("MEUSERID", strUID);
							intent.putExtra("From", "Friends List");
							startActivity(intent);
						}
					});
				}
			}
		
			txtHeader = (TextView)vwFriendHeader.findViewById(R.id.txtHeader);
			txtHeader.setText(R.string.txtMyFriends);
			if (ltFriendList != null && ltFriendList.size() > 0 ){
				llFriendsList.addView(vwFriendHeader);
					
				for (Iterator<FriendBean> iterator = ltFriendList.iterator(); iterator.hasNext();) {
					FriendBean friendBean = iterator.next();
					
					View friendItemView = layoutInflater.inflate(R.layout.listitem_friend, null);
				
					final String strUID = friendBean.strUserId;
					String strUserName = friendBean.strName;
					TextView txtUsername = (TextView)friendItemView.findViewById(R.id.txtUsername);
					ImageView imgUserProfilePic = (ImageView)friendItemView.findViewById(R.id.imgUserProfilePic);
					txtUsername.setText(strUserName);
					
					// Same URL rule as the star-critic rows: always the domain-prefixed form with
					// the user's id.
					String strUrl = ("getuserimage.image".toLowerCase().equals("http://") ? "getuserimage.image" : (rat.getPassbook().getMPassportDomain() + "/java/mepassport/" + "getuserimage.image"))+"?uid="+strUID;
					imageLoader.DisplayImage(strUrl, imgUserProfilePic);
					if (!alImageViewNeedRecycle.contains(imgUserProfilePic)) alImageViewNeedRecycle.add(imgUserProfilePic);
					friendItemView.setTag(strUserName);
								
					llFriendsList.addView(friendItemView);
					ltFriendView.add(friendItemView);
					friendItemView.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(_self, UserProfileActivity.class);
							intent.putExtra("MEUSERID", strUID);
							intent.putExtra("From", "Friends List");
							startActivity(intent);
						}
					});
				}
			}
		}
		
		return false;
	}

	/**
	 * Flags for the section-ad settings request, which pair with isCalling and isCalled for the
	 * friend list.
	 */
	protected boolean isCallingSection = false;
	protected boolean isCalledSection = false;
	protected void callingSetion() {
		// The boolean returned by getData is stored as isCallingSection. Both outcomes set
		// isCalledSection, so the friend list never waits forever on ad settings.
		this.isCallingSection = (boolean)rat.getSectionADSourceTaker().getData(new BasicCallBack<Map<String, String>>() {

			@Override
			public void recivedData(Map<String, String> datas) {
				// Integer.valueOf throws NumberFormatException when "startat" or "adperchage" is
				// missing or not numeric. In that case the flags below are not set in this
				// callback.
				rat.intStartAt = Integer.valueOf(datas.get("startat"));
				rat.intAdPerchage = Integer.valueOf(datas.get("adperchage"));
	
				isCallingSection = false;
				isCalledSection = true;
				checkCompleted();
			}

			@Override
			public void onFail(Exception ex) {
				rat.setLastError(ex);
				isCallingSection = false;
				isCalledSection = true;
				checkCompleted();
			}
		});
	}
	
	/**
	 * Uses the ad settings cached by the source taker, so it must run after callingSetion has
	 * finished. Nothing happens when no settings are cached.
	 */
	protected void showSectionAD(){
		final Map<String, String> data = (Map<String, String>)rat.getSectionADSourceTaker().getCurrentData();
		if(data != null) {
			// The section id comes from the launching intent and is -1 when the intent carries no
			// SECTION_AD_MENU extra. The count is raised before the show check, so every visit
			// counts.
			int intSection = getIntent().getIntExtra(ResourceTaker.SECTION_AD_MENU, -1);
			rat.addSeciontADCount(intSection);
			if (rat.canShowSeciontAD()){
				final String strADSource = (String)data.get("ADSOURCE");
				final String strADParam = (String)data.get("ADPARAM");
				
				if(_AbstractResourceTaker.ISDEBUG) Log.d(getClass().getName(),"SectionADS: "+strADSource + " Param: "+strADParam);
				
				// Only the sources "MTELAD" and "AMAZE" show an ad; any other ADSOURCE value does
				// nothing.
				if ("MTELAD".equals(strADSource)) {
					CrazyADView view = new CrazyADView(_self);
					view.setADTaker(rat.getSectionCrazyADTaker());
					view.initalAD();
					if(_AbstractResourceTaker.ISDEBUG) Log.d(getClass().getName(),"Mtel Crazy AD: "+ strADParam);
				} else if ("AMAZE".equals(strADSource)) {
					AmazeExtend.getAmazeInstance(this, strADParam).commitSectionAd("F");
					if(_AbstractResourceTaker.ISDEBUG) Log.d(getClass().getName(),"Amaze Section AD: commitSectionAd(F): " + strADParam);
				}
			}
		}
	}
	
	/**
	 * Orders friends by name with String.compareTo: lexicographic, case-sensitive, and based on
	 * character codes.
	 */
	protected class FriendsNameComparator implements Comparator<FriendBean>{

		@Override
		public int compare(FriendBean lhs, FriendBean rhs) {
			return lhs.strName.compareTo(rhs.strName);
		}
		
	}

}
