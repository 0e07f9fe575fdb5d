/*
 * Shows a checklist of Facebook friends who are not yet app users above a plain list of existing
 * app friends, and sends Facebook invites to the checked ones. Loading runs in two stages:
 * loadData starts two requests at once, a passport friend list and the user's own Facebook info.
 * checkComplete starts loadExtraData only once both have succeeded, and that call fetches the
 * not-in-app friends. checkExtraComplete then rebuilds the rows on _Handler. The per-stage flag
 * arrays are shared state between these callbacks. filterFriends, submitFriends and isSelectedItem
 * work only on the row views kept in ltNotInAppFriendView and ltMEFriendView, so they act on
 * whatever the last rebuild produced.
 */
package com.lorlevo.mtel.movie_express;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;
import com.flurry.android.FlurryAgent;
import com.evnevo.AndroidApp.BasicCallBack;
import com.evnevo.AndroidApp.FB.Bean.MyInfoBean;
import com.evnevo.AndroidApp.FB.Taker.MyFriendNotInAppListTaker;
import com.evnevo.AndroidApp.MtelPassport.Bean.FriendBean;
import com.evnevo.AndroidApp.MtelPassport.MPassportException;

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
 * The fragment's work is done through the loading and row-building methods below; the overridden
 * filterFriends, submitFriends and isSelectedItem are the hooks the parent abstract class exposes
 * to its host.
 */
public class InviteFacebookFriendFragment extends _AbstractInviteFriendFragment {

	ScrollView svContent;
	LinearLayout llFriendsList;
	LinearLayout llNoDataView;
	TextView txtNoData;
	LinearLayout llLoadingView;
	TextView txtLoadingText;

	MyFriendNotInAppListTaker myFriendNotInAppListTaker;

	LayoutInflater inflater;
	/**
	 * Set to the inflated root in onCreateView, so it is only valid after the view has been
	 * created.
	 */
	public ViewGroup parentView;
	MyInfoBean myFbInfo;

	TextView btnSend;
	
	/**
	 * Section headers are re-inflated on every rebuild and are added only when their section has
	 * at least one friend.
	 */
	View vwFBFriendHeader;
	View vwMEFriendHeader;

	/**
	 * Index 0 tracks the passport friend-list request and index 1 tracks the Facebook own-info
	 * request; checkComplete reads only the isCalled entries.
	 */
	private boolean[] isCalling = {false, false};
	private boolean[] isCalled = {false, false};
	
	/**
	 * Single-slot arrays for the follow-up not-in-app request; checkExtraComplete does nothing
	 * until isExtraCalled[0] is true.
	 */
	private boolean[] isExtraCalling = {false};
	private boolean[] isExtraCalled = {false};
	
	/**
	 * Row views in display order. Filtering, selection checks and submission all walk these lists
	 * instead of llFriendsList, so the header views are never touched.
	 */
	List<View> ltMEFriendView = new ArrayList<View>();
	List<View> ltNotInAppFriendView = new ArrayList<View>();
	List<FriendBean> mefriendsList = new ArrayList<FriendBean>();
	/**
	 * Sorted by name on arrival; submitFriends depends on this list having the same order and
	 * length as ltNotInAppFriendView.
	 */
	List<com.evnevo.AndroidApp.FB.Bean.FriendBean> fbfriendsNoInAppList = new ArrayList<com.evnevo.AndroidApp.FB.Bean.FriendBean>();

	public InviteFacebookFriendFragment() {
		super();
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {

		// Inflated without a parent, so the container's layout params are not applied to the root.
		ViewGroup vw = (ViewGroup) inflater.inflate(R.layout.fragment_invitefriend, null);

		svContent = (ScrollView) vw.findViewById(R.id.svContent);
		llFriendsList = (LinearLayout) vw.findViewById(R.id.llFriendsList);
		llNoDataView = (LinearLayout) vw.findViewById(R.id.llNoDataView);
		txtNoData = (TextView) vw.findViewById(R.id.txtNoData);
		llLoadingView = (LinearLayout) vw.findViewById(R.id.llLoadingView);
		txtLoadingText = (TextView) vw.findViewById(R.id.txtLoading);
		
		txtLoadingText.setText(R.string.loading_msg_loading);

		this.inflater = inflater;
		parentView = vw;
		
		// The send button lives in the host activity's layout rather than this fragment's, so it
		// is looked up through getActivity().
		btnSend = (TextView) getActivity().findViewById(R.id.btnSend);

		return vw;
	}

	@Override
	public void onStart()
	{
		super.onStart();
		// Loading from onStart makes every return to the started state clear the list and fetch
		// everything again.
		loadData();
	}

	@Override
	public void onAttach(final Activity activity) {
		super.onAttach(activity);

		// A host that is not InviteFriendActivity only produces a debug warning; attaching still
		// goes ahead.
		if (!(activity instanceof InviteFriendActivity)) {
			if (ResourceTaker.ISDEBUG) Log.w(this.getClass().getName(), "The parent activity is not InviteFriendActivity! It is " + activity.getClass().getName());
		}
		activity.getIntent().getExtras();
	}

	/**
	 * Resets all request flags before the two requests start, so results from an earlier load
	 * cannot make checkComplete fire early. It also hides the content and shows the loading view
	 * until a callback replaces it.
	 */
	private void loadData() {
		
		isCalling[0] = false;
		isCalled[0] = false;
		isCalling[1] = false;
		isCalled[1] = false;
		isExtraCalling[0] = false;
		isExtraCalled[0] = false;

		llFriendsList.removeAllViews();
		svContent.setVisibility(View.GONE);
		llNoDataView.setVisibility(View.GONE);
		llLoadingView.setVisibility(View.VISIBLE);

		// Both requests are issued back to back without waiting, so their callbacks may arrive in
		// either order; checkComplete handles both orders.
		this.isCalling[0] = true;
		rat.getPassport().getFriendList(new BasicCallBack<List<FriendBean>>() {

			@Override
			public void recivedData(List<FriendBean> friends) {
				if (ResourceTaker.ISDEBUG) Log.d(getClass().getName(), "FriendsList got: " + ((friends!=null)?friends.size():"null"));

				// A null result is kept as-is. The sort is skipped, and later the passport section
				// is simply left out.
				mefriendsList = friends;

				if (mefriendsList != null) {
					Collections.sort(mefriendsList, new MEFriendsNameComparator());
				}
				
				// The flags are set before checkComplete so that whichever callback arrives second
				// sees both isCalled entries true.
				isCalling[0] = false;
				isCalled[0] = true;
				checkComplete();
			}

			@Override
			public void onFail(final Exception ex) {
				rat.setLastError(ex);

				if (ResourceTaker.ISDEBUG) Log.e(getClass().getName(), "Passport getFriendList got fail", ex);

				// Failure handling is posted to _Handler, and the stage gate never opens, so
				// loadExtraData does not run after a failure in this stage.
				_Handler.post(new Runnable() {

					@Override
					public void run() {
						// getResources needs an attached activity, so the runnable returns early
						// if the fragment has been detached or has lost its activity since the
						// post.
						if (_self.isDetached() || _self.getActivity() == null) return;
						// Falls back to the generic loading error when the exception is none of
						// the listed types; an MPassportException supplies its own text.
						String strMessage = getResources().getString(R.string.error_unknown_loading);
						if (ex instanceof MPassportException) {
							strMessage = ((MPassportException)ex).getErrorMessage();
						} else if (ex instanceof SocketTimeoutException) {
							strMessage = getResources().getString(R.string.error_network_timeout);
						} else if (ex instanceof UnknownHostException) {
							strMessage = getResources().getString(R.string.error_no_network);
						} else if (ex instanceof SocketException) {
							strMessage = getResources().getString(R.string.error_network_timeout);
						} else if (ex instanceof HttpHostConnectException) {
							strMessage = getResources().getString(R.string.error_server_maintain);
						}

						svContent.setVisibility(View.GONE);
						txtNoData.setText(strMessage);
						llLoadingView.setVisibility(View.GONE);
						llNoDataView.setVisibility(View.VISIBLE);
					}

				});
			}
		});
		
		this.isCalling[1] = true;
		rat.facebookGetMyInfo(new BasicCallBack<MyInfoBean>() {

			@Override
			public void recivedData(MyInfoBean info) {
				// Must be non-null for loadExtraData, which reads myFbInfo.strId directly.
				myFbInfo = info;
				
				isCalling[1] = false;
				isCalled[1] = true;
				checkComplete();
			}

			@Override
			public void onFail(final Exception ex) {
				rat.setLastError(ex);

				if (ResourceTaker.ISDEBUG) Log.e(getClass().getName(), "Facebook facebookGetMyInfo got fail", ex);
				
				rat.setLastError(ex);

				if (ResourceTaker.ISDEBUG) Log.e(getClass().getName(), "Passport getFriendList got fail", ex);

				_Handler.post(new Runnable() {

					@Override
					public void run() {
						if (_self.isDetached() || _self.getActivity() == null) return;
						String strMessage = getResources().getString(R.string.error_unknown_loading);
						if (ex instanceof MPassportException) {
							strMessage = ((MPassportException)ex).getErrorMessage();
						} else if (ex instanceof SocketTimeoutException) {
							strMessage = getResources().getString(R.string.error_network_timeout);
						} else if (ex instanceof UnknownHostException) {
							strMessage = getResources().getString(R.string.error_no_network);
						} else if (ex instanceof SocketException) {
							strMessage = getResources().getString(R.string.error_network_timeout);
						} else if (ex instanceof HttpHostConnectException) {
							strMessage = getResources().getString(R.string.error_server_maintain);
						}

						svContent.setVisibility(View.GONE);
						txtNoData.setText(strMessage);
						llLoadingView.setVisibility(View.GONE);
						llNoDataView.setVisibility(View.VISIBLE);
					}

				});
			}
		});
	}
	
	/**
	 * Runs from each first-stage success callback. Only the call that finds both isCalled entries
	 * true moves on, for example passport first, then Facebook info.
	 */
	private void checkComplete() {
		if (this.isCalled[0] && this.isCalled[1]) {
			loadExtraData();
		}
	}

	private void loadExtraData() {

		// A new taker is built on each load, using the Facebook user id from the first stage.
		this.myFriendNotInAppListTaker = new MyFriendNotInAppListTaker(rat, rat.getFacebookPlug(), this.myFbInfo.strId);
		// The running flag holds whatever getData returns; the completion path sets it back to
		// false in recivedData.
		this.isExtraCalling[0] = this.myFriendNotInAppListTaker.getData(new BasicCallBack<List<com.evnevo.AndroidApp.FB.Bean.FriendBean>>() {

			@Override
			public void recivedData(List<com.evnevo.AndroidApp.FB.Bean.FriendBean> friends) {

				// As in the first stage, a null result is stored as-is, and the not-in-app section
				// is then omitted.
				fbfriendsNoInAppList = friends;
				
				if (fbfriendsNoInAppList != null) {
					Collections.sort(fbfriendsNoInAppList, new FBFriendsNameComparator());
				}

				if (ResourceTaker.ISDEBUG) Log.d(getClass().getName(), "Facebook fbfriendsNoInAppList got");
				
				isExtraCalling[0] = false;
				isExtraCalled[0] = true;
				checkExtraComplete();
			}

			@Override
			public void onFail(final Exception ex) {
				rat.setLastError(ex);
				
				if (ResourceTaker.ISDEBUG) Log.e(getClass().getName(), "Facebook fbfriendsNoInAppList got fail", ex);

				rat.setLastError(ex);

				if (ResourceTaker.ISDEBUG) Log.e(getClass().getName(), "Passport getFriendList got fail", ex);

				// The failure replaces the loading view with an error message using the same
				// exception-to-message mapping as the first stage.
				_Handler.post(new Runnable() {

					@Override
					public void run() {
						
						if (!_self.isDetached()) {

							String strMessage = getResources().getString(R.string.error_unknown_loading);
							if (ex instanceof MPassportException) {
								strMessage = ((MPassportException)ex).getErrorMessage();
							} else if (ex instanceof SocketTimeoutException) {
								strMessage = getResources().getString(R.string.error_network_timeout);
							} else if (ex instanceof UnknownHostException) {
								strMessage = getResources().getString(R.string.error_no_network);
							} else if (ex instanceof SocketException) {
								strMessage = getResources().getString(R.string.error_network_timeout);
							} else if (ex instanceof HttpHostConnectException) {
								strMessage = getResources().getString(R.string.error_server_maintain);
							}

							svContent.setVisibility(View.GONE);
							txtNoData.setText(strMessage);
							llLoadingView.setVisibility(View.GONE);
							llNoDataView.setVisibility(View.VISIBLE);
						}
					}

				});
			}
		});
	}
	
	/**
	 * Guards twice: once before posting and again inside the runnable, because the fragment can be
	 * detached between the post and the run.
	 */
	private void checkExtraComplete() {
		if (!_self.isDetached() && _self.getActivity() != null &&  this.isExtraCalled[0]) {
			this._Handler.post(new Runnable() {
				
				@Override
				public void run() {
					if (!_self.isDetached() && _self.getActivity() != null) {
						
						// Clears the old rows and replaces both view lists with new ones, so a
						// repeated rebuild never leaves stale rows that filter or submit would
						// still see.
						llFriendsList.removeAllViews();
						ltNotInAppFriendView = new ArrayList<View>();
						ltMEFriendView = new ArrayList<View>();

						// Profile pictures appear without a fade, and a placeholder drawable shows
						// until each image loads.
						imageLoader.setImageFadeIn(false);
						imageLoader.setDefaultImageResources(R.drawable.fbprofilepic);

						vwFBFriendHeader = inflater.inflate(R.layout.listheader_friend, null);
						((TextView)vwFBFriendHeader.findViewById(R.id.txtHeader)).setText(R.string.invitefriend_to_join_movieexpress);
						vwMEFriendHeader = inflater.inflate(R.layout.listheader_friend, null);
						((TextView)vwMEFriendHeader.findViewById(R.id.txtHeader)).setText(R.string.invitefriend_movieexpressfriend);
						
						// The not-in-app section comes first under its own header, and only these
						// rows get a visible, active checkbox.
						if (fbfriendsNoInAppList != null && fbfriendsNoInAppList.size() > 0) {
							llFriendsList.addView(vwFBFriendHeader);
							
							for (com.evnevo.AndroidApp.FB.Bean.FriendBean bean : fbfriendsNoInAppList) {

								final View friendItemView = inflater.inflate(R.layout.listitem_friend, null);
								final CheckBox  checkBox = (CheckBox)friendItemView.findViewById(R.id.checkBox);
								checkBox.setVisibility(View.VISIBLE);
								// Each change recounts every checkbox in ltNotInAppFriendView
								// rather than keeping a running total. With three rows and one
								// checked, the count is 1, so the button switches to its on
								// drawable with tag "on"; unchecking that row brings the count to
								// 0, giving "off".
								checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
									
									@Override
									public void onCheckedChanged(CompoundButton buttonView,	boolean isChecked) {
										
										btnSend = (TextView) getActivity().findViewById(R.id.btnSend);
										int intChecked = 0;
										for (View view : ltNotInAppFriendView) {
											CheckBox chk = (CheckBox)view.findViewById(R.id.checkBox);
											
											if (chk.isChecked()) {
												intChecked++;
											}
										}
										
										if (intChecked > 0) {
											_Handler.post(new Runnable() {

												@Override
												public void run() {
													btnSend.setBackgroundResource(R.drawable.btn_03_on);
													btnSend.setTag("on");
												}
												
											});
										} else {
											_Handler.post(new Runnable() {

												@Override
												public void run() {
													btnSend.setBackgroundResource(R.drawable.btn_03_off);
													btnSend.setTag("off");
												}
												
											});
										}
									}
								});

								String strId = bean.strId;
								String strUserName = bean.strName;

								TextView txtUsername = (TextView)friendItemView.findViewById(R.id.txtUsername);
								ImageView imgUserProfilePic  = (ImageView)friendItemView.findViewById(R.id.imgUserProfilePic);

								txtUsername.setText(strUserName);

								String strUrl = bean.strImageURL;

								imageLoader.DisplayImage(strUrl, imgUserProfilePic);
								// Only the not-in-app picture views are tracked for recycling, and
								// the contains check stops the same view from being added twice.
								if (!alImageViewNeedRecycle.contains(imgUserProfilePic)) {
									alImageViewNeedRecycle.add(imgUserProfilePic);
								}

								// The display name stored as the tag is what filterFriends matches
								// against.
								friendItemView.setTag(strUserName);
								
								llFriendsList.addView(friendItemView);
								// Added to the list in the same loop step that walks
								// fbfriendsNoInAppList, which keeps row i paired with list entry i
								// for submitFriends.
								ltNotInAppFriendView.add(friendItemView);

								friendItemView.setOnClickListener(new View.OnClickListener() {

									@Override
									public void onClick(View v) {
										// set check status
										_Handler.post(new Runnable() {

											@Override
											public void run() {
												// Toggling through setChecked fires the checkbox
												// listener, so tapping anywhere on the row also
												// updates the send button.
												checkBox.setChecked(!checkBox.isChecked());
											}

										});
									}	//onclick
								});//friendItemView.setOnClickListener

							}// for : fbfriendsNoInAppList

						}// if : fbfriendsNoInAppList
						
						// App friends form the second section. Their checkbox is INVISIBLE, not
						// GONE, so the rows keep the same layout as the selectable ones but cannot
						// be ticked.
						if (mefriendsList != null && mefriendsList.size() > 0) {
							llFriendsList.addView(vwMEFriendHeader);
							
							for (FriendBean bean : mefriendsList) {
								
								final View friendItemView = inflater.inflate(R.layout.listitem_friend, null);
								CheckBox  checkBox = (CheckBox)friendItemView.findViewById(R.id.checkBox);
								checkBox.setVisibility(View.INVISIBLE);

								String strUID = bean.strUserId;
								String strUserName = bean.strName;

								TextView txtUsername = (TextView)friendItemView.findViewById(R.id.txtUsername);
								ImageView imgUserProfilePic  = (ImageView)friendItemView.findViewById(R.id.imgUserProfilePic);

								txtUsername.setText(strUserName);

								String strUrl = (("getuserimage.image".toLowerCase().equals("http://"))?"getuserimage.image":(rat.getPassbook().getMPassportDomain() + "/java/mepassport/getuserimage.image")) + "?uid=" + strUID;

								imageLoader.DisplayImage(strUrl, imgUserProfilePic);
								
								friendItemView.setTag(strUserName);
								
								llFriendsList.addView(friendItemView);	
								ltMEFriendView.add(friendItemView);
							}// for : mefriendsList
						}// if : mefriendsList
						
						
						// Shows the scroll view when either section has at least one friend.
						// Otherwise, for example with both lists empty or null, it shows the
						// no-Facebook-user message.
						if ((mefriendsList != null && mefriendsList.size() > 0) || (fbfriendsNoInAppList != null && fbfriendsNoInAppList.size() > 0)) {
							if (ResourceTaker.ISDEBUG) Log.d(getClass().getName(), "show llFriendsList");
							svContent.setVisibility(View.VISIBLE);
							llFriendsList.setVisibility(View.VISIBLE);
							llNoDataView.setVisibility(View.GONE);
							llLoadingView.setVisibility(View.GONE);
						} else {
							svContent.setVisibility(View.GONE);
							txtNoData.setText(R.string.nodata_facebookuser);
							llNoDataView.setVisibility(View.VISIBLE);
							llLoadingView.setVisibility(View.GONE);
						}
					}
				}
			});
		}
	}

	/**
	 * Orders passport friends with String.compareTo, which is case-sensitive and by char code, so
	 * "Zed" (Z is 90) sorts before "amy" (a is 97); a null name on the left-hand friend throws.
	 */
	protected class MEFriendsNameComparator implements Comparator<FriendBean> {

		@Override
		public int compare(FriendBean lhs, FriendBean rhs) {
			return lhs.strName.compareTo(rhs.strName);
		}
	}
	
	/**
	 * Same case-sensitive ordering for Facebook friends; it decides the row order that
	 * submitFriends relies on.
	 */
	protected class FBFriendsNameComparator implements Comparator<com.evnevo.AndroidApp.FB.Bean.FriendBean> {

		@Override
		public int compare(com.evnevo.AndroidApp.FB.Bean.FriendBean lhs, com.evnevo.AndroidApp.FB.Bean.FriendBean rhs) {
			return lhs.strName.compareTo(rhs.strName);
		}
	}

	/**
	 * A null or empty text shows every row. Otherwise a row stays visible when its name contains
	 * the text, ignoring case, so "an" keeps "Joanna" and "ANDY" and hides "Bob". Headers always
	 * stay visible.
	 */
	@Override
	public void filterFriends(String strText) {
		if (ResourceTaker.ISDEBUG) Log.d(getClass().getName(), "filterFriends:" + strText);
		
		if (strText == null || strText.equals("")) {
			for (View view : ltNotInAppFriendView) {
				view.setVisibility(View.VISIBLE);
			}

			for (View view : ltMEFriendView) {
				view.setVisibility(View.VISIBLE);
			}
		} else {

			int intNotInApp = 0;
			for (View view : ltNotInAppFriendView) {
				String strName = (String) view.getTag();
				
				if (ResourceTaker.ISDEBUG) Log.d(getClass().getName(), "filterFriends: strName" + strName + " for text: " + strText);
				
				// A row with no name tag keeps its current visibility rather than being hidden.
				if (strName != null) {
					if (strName.toLowerCase().indexOf(strText.toLowerCase()) > -1) {
						intNotInApp++;
						view.setVisibility(View.VISIBLE);
					} else {
						view.setVisibility(View.GONE);
					}
				}
			}
			
			int intMEFriend = 0;
			for (View view : ltMEFriendView) {
				String strName = (String) view.getTag();
				
				if (ResourceTaker.ISDEBUG) Log.d(getClass().getName(), "filterFriends: strName" + strName + " for text: " + strText);
				
				if (strName != null) {
					if (strName.toLowerCase().indexOf(strText.toLowerCase()) > -1) {
						intMEFriend++;
						view.setVisibility(View.VISIBLE);
					} else {
						view.setVisibility(View.GONE);
					}
				}
			}
		}
	}

	/**
	 * Sends one Facebook apprequests dialog for every checked not-in-app friend; hidden rows that
	 * are still checked are included. Nothing happens when no row is checked.
	 */
	@Override
	public void submitFriends() {
		if (ltNotInAppFriendView.size() > 0) {
				int position = 0;
				final List<String> ltInviteFBUid = new ArrayList<String>();
				for (View view : ltNotInAppFriendView) {
					CheckBox chk = (CheckBox)view.findViewById(R.id.checkBox);
					if (chk.isChecked()) {
						// Uses the row index to find the friend, which is only correct while
						// ltNotInAppFriendView and fbfriendsNoInAppList come from the same
						// rebuild.
						com.evnevo.AndroidApp.FB.Bean.FriendBean bean = fbfriendsNoInAppList.get(position);
						ltInviteFBUid.add(bean.strId);
						if (ResourceTaker.ISDEBUG) Log.d(getClass().getName(), "add invite list: " + bean.strName + "(" + bean.strId + ")");
					}
					position++;
				}
				
				if (ltInviteFBUid.size() > 0) {
					Bundle params = new Bundle();
					String strMessage = getActivity().getResources().getString(R.string.invitefriend_fbinvitemsg);
					params.putString("message", strMessage);
					
					String[] ss = new String[ltInviteFBUid.size()];
					// Joins the ids with commas and no spaces, and the next step wraps them in
					// brackets, so ids "11" and "22" become "[11,22]" for the "to" parameter.
					String strUids = "";
					for (int i = 0; i < ltInviteFBUid.size(); i++) {
						String uid = ltInviteFBUid.get(i);
						
						if (!strUids.equals("")) {
							strUids = strUids + "," + uid;
						} else {
							strUids = uid;
						}
					}
					
					params.putString("to", "["+ strUids + "]");
					
					if (ResourceTaker.ISDEBUG) Log.d(getClass().getName(), "params" + ((params!=null)?"notnull":"null"));
					// The result arrives through the DialogListener. Both error callbacks show the
					// same failure alert, and cancelling shows nothing.
					rat.getFacebook().dialog(getActivity(), "apprequests", params, new Facebook.DialogListener() {
						
						@Override
						public void onFacebookError(FacebookError e) {
							_Handler.post(new Runnable() {

								@Override
								public void run() {
									AlertDialog.Builder ab = new AlertDialog.Builder(getActivity());
									ab.setMessage(R.string.invitefriend_fbinvitem_fail);
									ab.setPositiveButton(R.string.btnConfirm, new DialogInterface.OnClickListener() {

										@Override
										public void onClick(DialogInterface dialog, int which) {
											dialog.dismiss();
										}
									});
									ab.show();
								}
								
							});
						}
						
						@Override
						public void onError(DialogError e) {
							_Handler.post(new Runnable() {

								@Override
								public void run() {
									AlertDialog.Builder ab = new AlertDialog.Builder(getActivity());
									ab.setMessage(R.string.invitefriend_fbinvitem_fail);
									ab.setPositiveButton(R.string.btnConfirm, new DialogInterface.OnClickListener() {

										@Override
										public void onClick(DialogInterface dialog, int which) {
											dialog.dismiss();
										}
									});
									ab.show();
								}
								
							});
						}
						
						@Override
						public void onComplete(Bundle values) {
							// Points are recorded only for a passport-logged-in user. The call
							// passes the invite count as a string and the first invited id;
							// ltInviteFBUid is non-empty here because the dialog only opens when
							// at least one id was collected.
							if (rat.getPassport().isMPassportLogin()) {
								rat.doPassportPointAction("INVITEFRIENDTOJOIN", "", ltInviteFBUid.size() + "", ltInviteFBUid.get(0));
							}
							_Handler.post(new Runnable() {

								@Override
								public void run() {
									AlertDialog.Builder ab = new AlertDialog.Builder(getActivity());
									ab.setMessage(R.string.invitefriend_fbinvitem_success);
									ab.setPositiveButton(R.string.btnConfirm, new DialogInterface.OnClickListener() {
	
										@Override
										public void onClick(DialogInterface dialog, int which) {
											dialog.dismiss();
										}
									});
									ab.show();
									
									// An analytics event is logged after the success alert is
									// shown, tagged with the channel through which the invite was
									// sent.
									Map<String, String> params = new HashMap<String, String>();
									params.put("Through", "Fackbook"); 
									FlurryAgent.logEvent("Action - Invite Friends", params);
								}
								
							});
						}
						
						@Override
						public void onCancel() {
							
						}
					});
					
				}
		}
	}

	/**
	 * Reports whether any not-in-app checkbox is checked, including rows hidden by the filter. The
	 * loop stops at the first checked row it finds.
	 */
	@Override
	public boolean isSelectedItem() {
		
		boolean bnFoundSelectedItem = false;
		if (ltNotInAppFriendView.size() > 0) {
			for (int i = 0; i < ltNotInAppFriendView.size() && !bnFoundSelectedItem; i++) {
				View view = ltNotInAppFriendView.get(i);
				CheckBox chk = (CheckBox)view.findViewById(R.id.checkBox);
				if (chk.isChecked()) {
					bnFoundSelectedItem = true;
				}
			}
		}
		
		return bnFoundSelectedItem;
	}
}
