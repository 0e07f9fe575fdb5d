/*
 * Shows a list of nearby users that the signed-in user can invite as friends, found from the
 * device's current location. loadData first asks GetGPSUtil for a location, and checkComplete then
 * passes a usable fix to loadExtraData. loadExtraData starts two passport requests at the same
 * time: one for the user's own profile and one for users near the fix. Each reply sets its slot in
 * isExtraCalled and calls checkExtraComplete, which builds one checkbox row per user who is not
 * yet a friend, but only once both replies are in. submitFriends reads the checked rows and sends
 * the invitations in batches of at most five.
 */
package com.lorlevo.mtel.movie_express;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.location.Location;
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

import com.flurry.android.FlurryAgent;
import com.lorlevo.mtel.movie_express.util.GetGPSUtil;
import com.evnevo.AndroidApp.BasicCallBack;
import com.evnevo.AndroidApp.MtelPassport.Bean.FindUserBean;
import com.evnevo.AndroidApp.MtelPassport.Bean.MyInfoBean;
import com.evnevo.AndroidApp.MtelPassport.MPassportException;
import com.evnevo.AndroidApp._AbstractResourceTaker;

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

public class InviteFriendNearByFragment extends _AbstractInviteFriendFragment {

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	/**
	 * Set to true once a GPS fix arrives.
	 */
	boolean bnLocationFound = false;

	LinearLayout llFriendsList;

	/**
	 * Row views in the same order as filteredNearByUserList. submitFriends relies on that order to
	 * map a checked row back to its user.
	 */
	List<View> ltFriendView = new ArrayList<View>();

	ScrollView svContent;
	LinearLayout llNoDataView;
	TextView txtNoData;
	LinearLayout llLoadingView;
	TextView txtLoadingText;
	LayoutInflater inflater;
	public ViewGroup parentView;

	List<FindUserBean> nearByUserList = new ArrayList<FindUserBean>();
	/**
	 * nearByUserList without users who are already friends, sorted by name. This is the list the
	 * rows are built from.
	 */
	List<FindUserBean> filteredNearByUserList = new ArrayList<FindUserBean>();
	/**
	 * Profile from getMyProfile. The list is rendered only when this is non-null.
	 */
	MyInfoBean myInfo;

	/**
	 * The one-element and two-element arrays act as flags that the anonymous callbacks can change.
	 * In the extra arrays, index 0 tracks the profile request and index 1 tracks the nearby-user
	 * request.
	 */
	private boolean[] isCalling = {false};
	private boolean[] isCalled = {false};
	private boolean[] isExtraCalling = {false,false};
	private boolean[] isExtraCalled = {false,false};
	
	TextView btnSend;

	View vwFBFriendHeader;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		ViewGroup vw = (ViewGroup) inflater.inflate(
				R.layout.fragment_invitefriend, null);

		svContent = (ScrollView) vw.findViewById(R.id.svContent);
		llFriendsList = (LinearLayout) vw.findViewById(R.id.llFriendsList);

		llNoDataView = (LinearLayout) vw.findViewById(R.id.llNoDataView);
		txtNoData = (TextView) vw.findViewById(R.id.txtNoData);
		llLoadingView = (LinearLayout) vw.findViewById(R.id.llLoadingView);
		txtLoadingText = (TextView) vw.findViewById(R.id.txtLoading);
		// The loading panel first shows a "locating GPS" message, because the GPS lookup is the
		// first step of loadData.
		txtLoadingText.setText(R.string.loading_msg_locatinggps);

		this.inflater = inflater;
		this.parentView = vw;

		// The send button belongs to the host activity's layout, not to this fragment's view.
		btnSend = (TextView) this.getActivity().findViewById(R.id.btnSend);

		return vw;
	}

	@Override
	public void onStart() {
		super.onStart();

		// Runs on every start, so coming back to the fragment repeats the GPS lookup and both
		// requests from scratch.
		this.loadData();
	}

	@Override
	public void onAttach(Activity act) {
		super.onAttach(act);

		// The check only logs a warning in debug builds and does not stop the attach.
		if (!(act instanceof InviteFriendActivity)) {
			if (ResourceTaker.ISDEBUG)
				Log.w(this.getClass().getName(),
						"The parent activity is not InviteFriendActivity! It is "
								+ act.getClass().getName());
		}
		Bundle mBundle = act.getIntent().getExtras();
	}

	private void loadData() {

		// Clears the old rows and switches to the loading panel before any asynchronous work
		// starts.
		this.llFriendsList.removeAllViews();

		// loading
		this.svContent.setVisibility(View.GONE);
		this.llNoDataView.setVisibility(View.GONE);
		this.llLoadingView.setVisibility(View.VISIBLE);

		// get gps
		GetGPSUtil gpsUtil = new GetGPSUtil(this.getActivity());
		// A location lookup starts only when the device supports location and the location privacy
		// setting returns true. Otherwise the no-GPS message is shown straight away.
		if (gpsUtil.isSupportLocation() && rat.getLocationPrivacy()) {
			// start looking GPS
			gpsUtil.getGPS(new BasicCallBack<Location>() {

				@Override
				public void recivedData(Location location) {
					if (ResourceTaker.ISDEBUG)
						Log.d(this.getClass().getName(), "getGPS: lat:"
								+ location.getLatitude() + " lon:"
								+ location.getLongitude());

					final double dbLatitude = location.getLatitude();
					final double dbLongitude = location.getLongitude();

					bnLocationFound = true;

					// Marks the GPS step as done before checkComplete, which only goes on when
					// isCalled[0] is true.
					isCalling[0] = false;
					isCalled[0] = true;
					checkComplete(dbLatitude, dbLongitude);
				}

				@Override
				public void onFail(final Exception ex) {
					rat.setLastError(ex);
					if (_AbstractResourceTaker.ISDEBUG)
						Log.d(this.getClass().getName(), "getGPS fail", ex);

					// Posted to the handler so the views are changed there. The check on detach
					// and activity skips the update if the fragment is no longer shown.
					_Handler.post(new Runnable() {

						@Override
						public void run() {
							if (!_self.isDetached()
									&& _self.getActivity() != null) {
								// The error text starts as the generic loading error and is
								// replaced when the exception matches one of the listed network
								// types.
								String strMessage = getResources().getString(
										R.string.error_unknown_loading);
								if (ex instanceof SocketTimeoutException) {
									strMessage = getResources().getString(
											R.string.error_gps_timeout);
								} else if (ex instanceof UnknownHostException) {
									strMessage = getResources().getString(
											R.string.error_no_network);
								} else if (ex instanceof SocketException) {
									strMessage = getResources().getString(
											R.string.error_network_timeout);
								} else if (ex instanceof HttpHostConnectException) {
									strMessage = getResources().getString(
											R.string.error_server_maintain);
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

		} else if (!rat.getLocationPrivacy()) {
			if (!_self.isDetached() && _self.getActivity() != null) {
				this.svContent.setVisibility(View.GONE);
				this.txtNoData.setText(R.string.error_no_gps);
				this.llLoadingView.setVisibility(View.GONE);
				this.llNoDataView.setVisibility(View.VISIBLE);
			}
		} else {
			if (!_self.isDetached() && _self.getActivity() != null) {
				this.svContent.setVisibility(View.GONE);
				this.txtNoData.setText(R.string.error_no_gps);
				this.llLoadingView.setVisibility(View.GONE);
				this.llNoDataView.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Matches the text case-insensitively as a substring of each row's tag, which holds the user
	 * name. For example, "an" shows "Dan" and "ANNA" and hides "Bob". Rows with a null tag are
	 * left as they are. Null or empty text shows every row again.
	 */
	@Override
	public void filterFriends(String strText) {
		if (strText != null && !strText.equals("")) {
			int intContact = 0;
			for (View view : ltFriendView) {
				String strName = (String) view.getTag();
				if (strName != null) {
					if (strName.toLowerCase().indexOf(strText.toLowerCase()) > -1) {
						intContact++;
						view.setVisibility(View.VISIBLE);
					} else {
						view.setVisibility(View.GONE);
					}
				}
			}

		} else {
			for (View view : ltFriendView) {
				view.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	public void submitFriends() {
		// Nothing happens when no rows exist or no box is checked.
		if (this.ltFriendView.size() > 0) {
			// get selected item
			List<String> selectedFriendList = new ArrayList<String>();
			List<FindUserBean> addUserAsFriendList = new ArrayList<FindUserBean>();
			int position = 0;
			for (View view : this.ltFriendView) {
				CheckBox checkBox = (CheckBox) view
						.findViewById(R.id.checkBox);

				if (checkBox.isChecked()) {
					// position counts rows in ltFriendView order. Both lists are filled in the
					// same loop in checkExtraComplete, so row i belongs to filteredNearByUserList
					// entry i.
					FindUserBean bean = (FindUserBean) filteredNearByUserList
							.get(position);
					addUserAsFriendList.add(bean);
				}
				position++;
			}

			// add friend
			if (addUserAsFriendList.size() > 0) {
				// The loading dialog stays up until the whole chain of batches succeeds or one
				// batch fails.
				this.showLoading(R.string.loading,
						R.string.loading_msg_submit, null);
				this.submitFriends(addUserAsFriendList, new BasicCallBack<Boolean>() {

					@Override
					public void recivedData(Boolean success) {

						_Handler.post(new Runnable() {

							@Override
							public void run() {

								// On either outcome a one-button dialog shows the result and the
								// loading dialog is closed.
								if (success) {

									AlertDialog.Builder ab = new AlertDialog.Builder(
											getActivity());

									ab.setMessage(R.string.invitefriend_fbinvitem_success);
									ab.setPositiveButton(R.string.btnConfirm,
											new DialogInterface.OnClickListener() {
												public void onClick(
														DialogInterface dialog,
														int whichButton) {
													dialog.dismiss();
												}
											});
									ab.show();
									dismissLoading();
								} else {

									AlertDialog.Builder ab = new AlertDialog.Builder(
											getActivity());

									ab.setMessage(R.string.invitefriend_fbinvitem_fail);
									ab.setPositiveButton(R.string.btnConfirm,
											new DialogInterface.OnClickListener() {
												public void onClick(
														DialogInterface dialog,
														int whichButton) {
													dialog.dismiss();
												}
											});
									ab.show();
									dismissLoading();
								}
							}
						});

					}

					@Override
					public void onFail(Exception ex) {

						dismissLoading();
						// show error message

						String strMessage = getResources().getString(
								R.string.error_unknown_loading);
						// A passport exception carries its own server message, which is used as
						// is. The other listed exception types map to fixed strings.
						if (ex instanceof MPassportException) {
							MPassportException e = (MPassportException) ex;

							strMessage = e.getErrorMessage();

							if (ResourceTaker.ISDEBUG)
								Log.e(this.getClass().getName(),
										"inviteFriend fail" + " message: "
												+ strMessage + " code: "
												+ e.getErrorCode());

						} else if (ex instanceof SocketTimeoutException) {
							strMessage = getResources().getString(
									R.string.error_network_timeout);
						} else if (ex instanceof UnknownHostException) {
							strMessage = getResources().getString(
									R.string.error_no_network);
						} else if (ex instanceof SocketException) {
							strMessage = getResources().getString(
									R.string.error_network_timeout);
						} else if (ex instanceof HttpHostConnectException) {
							strMessage = getResources().getString(
									R.string.error_server_maintain);
						}
						if (ResourceTaker.ISDEBUG)
							Log.e(this.getClass().getName(),
									"inviteFriend fail", ex);

						showError("", strMessage, new DialogInterface.OnCancelListener() {

							@Override
							public void onCancel(DialogInterface dialog) {

							}
						});

					}
				});
			}

		}
	}

	/**
	 * Sends at most MAX user ids per inviteFriend call. When a call returns, it calls itself with
	 * the users still left, and it reports success to bc only after the last batch. For example,
	 * 12 selected users go out as 5, then 5, then 2. If any batch fails, bc.onFail is called and
	 * no further batches are sent, but the batches already sent stay sent.
	 */
	private void submitFriends(List<FindUserBean> addUserAsFriendList,
			BasicCallBack<Boolean> bc) {

		final int MAX = 5;
		List<FindUserBean> goingToAddUserAsFriendList = new ArrayList<FindUserBean>();
		List<FindUserBean> remainList = new ArrayList<FindUserBean>();

		// invite at most MAX users per request, the rest are sent afterwards
		if (addUserAsFriendList != null && addUserAsFriendList.size() > 0) {

			// The first MAX users in list order go into this batch. All the others wait for the
			// next recursive call.
			for (FindUserBean bean : addUserAsFriendList) {
				if (goingToAddUserAsFriendList.size() < MAX) {
					goingToAddUserAsFriendList.add(bean);
				} else {
					remainList.add(bean);
				}
			}

			String[] strUserIds = new String[goingToAddUserAsFriendList.size()];
			for (int i = 0; i < goingToAddUserAsFriendList.size(); i++) {
				strUserIds[i] = goingToAddUserAsFriendList.get(i).strUserId;
			}

			final List<FindUserBean> tmpRemainList = remainList;

			rat.getPassport().inviteFriend(strUserIds,
					new BasicCallBack<Boolean>() {

						@Override
						public void recivedData(Boolean success) {
							// The next batch starts only after the reply to this one, so the
							// requests go out one after another and not in parallel.
							if (tmpRemainList.size() > 0) {
								submitFriends(tmpRemainList, bc);
							} else {
								bc.recivedData(new Boolean(true));
								
								// The analytics event is logged once per submit, when the final
								// batch completes, and is tagged with the nearby source.
								_Handler.post(new Runnable() {
									
									@Override
									public void run() {
										Map<String, String> params = new HashMap<String, String>();
										params.put("Through", "Nearby");
										FlurryAgent.logEvent("Action - Invite Friends", params);
									}
								});
							}
						}

						@Override
						public void onFail(Exception ex) {
							// The failure goes straight to the caller's callback and ends the
							// chain.
							bc.onFail(ex);
						}
					});
		}
	}

	/**
	 * Returns true as soon as one checked box is found, which the loop's guard uses to stop early.
	 */
	@Override
	public boolean isSelectedItem() {

		boolean bnFoundSelectedItem = false;
		if (this.ltFriendView.size() > 0) {
			int position = 0;
			for (; position < this.ltFriendView.size() && !bnFoundSelectedItem; position++) {
				CheckBox checkBox = (CheckBox) this.ltFriendView.get(position)
						.findViewById(R.id.checkBox);
				if (checkBox.isChecked()) {
					bnFoundSelectedItem = true;
				}

			}
		}

		return bnFoundSelectedItem;
	}

	/**
	 * Goes on only if the GPS step is marked done and neither coordinate is exactly 0. A fix with
	 * a latitude or longitude of 0 is treated as no location and shows the no-GPS message.
	 */
	private void checkComplete(final double dbLatitude,	final double dbLongitude) {

		if (isCalled[0]
				&& dbLatitude != 0
				&& dbLongitude != 0) {

			// load next data
			loadExtraData(dbLatitude, dbLongitude);
		} else {
			this.svContent.setVisibility(View.GONE);
			this.txtNoData.setText(R.string.error_no_gps);
			this.llLoadingView.setVisibility(View.GONE);
			this.llNoDataView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Starts the profile request and the nearby-user request together without waiting between
	 * them. Each success sets its slot in isExtraCalled, and checkExtraComplete waits for both. A
	 * failure in either one shows that error in the no-data panel.
	 */
	private void loadExtraData(final double dbLatitude,	final double dbLongitude) {

		isExtraCalling[0] = true;
		
		rat.getPassport().getMyProfile(new BasicCallBack<MyInfoBean>() {

			@Override
			public void recivedData(MyInfoBean myInfo) {
				InviteFriendNearByFragment.this.myInfo = myInfo;
				isExtraCalling[0] = false;
				isExtraCalled[0] = true;
				checkExtraComplete();
			}

			@Override
			public void onFail(final Exception ex) {
				rat.setLastError(ex);
				_Handler.post(new Runnable() {

					@Override
					public void run() {
						if (!_self.isDetached()) {

							if (ResourceTaker.ISDEBUG)
								Log.e(this.getClass().getName(),
										"getMyProfile got fail", ex);

							String strMessage = getResources().getString(
									R.string.error_unknown_loading);
							if (ex instanceof MPassportException) {
								strMessage = ((MPassportException) ex)
										.getErrorMessage();
							} else if (ex instanceof SocketTimeoutException) {
								strMessage = getResources().getString(
										R.string.error_network_timeout);
							} else if (ex instanceof UnknownHostException) {
								strMessage = getResources().getString(
										R.string.error_no_network);
							} else if (ex instanceof SocketException) {
								strMessage = getResources().getString(
										R.string.error_network_timeout);
							} else if (ex instanceof HttpHostConnectException) {
								strMessage = getResources().getString(
										R.string.error_server_maintain);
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
		
		isExtraCalling[1] = true;
		// The nearby-user search uses the same coordinates that passed the check in checkComplete.
		rat.getPassport().findUser(dbLatitude, dbLongitude,
				new BasicCallBack<List<FindUserBean>>() {

					@Override
					public void recivedData(List<FindUserBean> users) {

						// The list returned by the passport call replaces the previous one. A null
						// list leads to the no-data message later.
						InviteFriendNearByFragment.this.nearByUserList = users;

						isExtraCalling[1] = false;
						isExtraCalled[1] = true;
						checkExtraComplete();
					}

					@Override
					public void onFail(final Exception ex) {

						rat.setLastError(ex);
						_Handler.post(new Runnable() {

							@Override
							public void run() {
								if (_self.isDetached() || _self.getActivity() == null)
									return;

								if (ResourceTaker.ISDEBUG)
									Log.e(this.getClass().getName(),
											"getMyProfile got fail", ex);

								String strMessage = getResources().getString(
										R.string.error_unknown_loading);
								if (ex instanceof MPassportException) {
									strMessage = ((MPassportException) ex)
											.getErrorMessage();
								} else if (ex instanceof SocketTimeoutException) {
									strMessage = getResources().getString(
											R.string.error_network_timeout);
								} else if (ex instanceof UnknownHostException) {
									strMessage = getResources().getString(
											R.string.error_no_network);
								} else if (ex instanceof SocketException) {
									strMessage = getResources().getString(
											R.string.error_network_timeout);
								} else if (ex instanceof HttpHostConnectException) {
									strMessage = getResources().getString(
											R.string.error_server_maintain);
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
	 * Called once by each of the two request callbacks. Each call posts a runnable that clears the
	 * rows first. So the first reply to arrive leaves an empty list with the loading panel still
	 * showing, and only the second reply, with both flags set, builds the rows.
	 */
	private void checkExtraComplete() {

		if (!_self.isDetached() && _self.getActivity() != null) {
			// create friend view
			_Handler.post(new Runnable() {

				@Override
				public void run() {

					InviteFriendNearByFragment.this.llFriendsList.removeAllViews();
					// A fresh list replaces the old one, so filtering and submitting only see the
					// rows built in this pass.
					InviteFriendNearByFragment.this.ltFriendView = new ArrayList<View>();

					if (!_self.isDetached() && _self.getActivity() != null) {
						if (InviteFriendNearByFragment.this.isExtraCalled[0]
								&& InviteFriendNearByFragment.this.isExtraCalled[1]) {
							
							// When both requests succeed but every nearby user is already a
							// friend, this branch still runs. The scroll view is then shown with
							// no rows instead of the no-data message.
							if (nearByUserList != null && nearByUserList.size() > 0  && myInfo!=null) {
								// skip users who are already friends
								
								filteredNearByUserList = new ArrayList<FindUserBean>();
								for (FindUserBean bean : nearByUserList) {
									if (!bean.bnIsFriend) {
										filteredNearByUserList.add(bean);
									}
								}
								
								// The comparator reads strName from each bean, so every kept user
								// needs a non-null name.
								Collections.sort(filteredNearByUserList,
										new FindUserBeanComparator());
								
								imageLoader.setImageFadeIn(false);
								imageLoader.setDefaultImageResources(R.drawable.fbprofilepic);

								for (FindUserBean bean : filteredNearByUserList) {
									final View friendItemView = InviteFriendNearByFragment.this.inflater
											.inflate(
													R.layout.listitem_friend,
													null);
									// set checkbox status
									final CheckBox checkBox = (CheckBox) friendItemView
											.findViewById(R.id.checkBox);

									checkBox.setVisibility(View.VISIBLE);
									checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

										@Override
										public void onCheckedChanged(
												CompoundButton buttonView,
												boolean isChecked) {

											// Fetched again on each change, so the button
											// reference follows the current activity.
											btnSend = (TextView) _self
													.getActivity()
													.findViewById(R.id.btnSend);
											
											// Counts checked boxes across all rows, including rows
											// hidden by filterFriends. The send button is switched
											// on while at least one box is checked, and its tag is
											// set to "on" or "off" to match.
											int intChecked = 0;
											for (View view : InviteFriendNearByFragment.this.ltFriendView) {
												CheckBox cb = (CheckBox) view
														.findViewById(R.id.checkBox);
												
												if (cb.isChecked()) {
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

									TextView txtUsername = (TextView) friendItemView
											.findViewById(R.id.txtUsername);
									ImageView imgUserProfilePic = (ImageView) friendItemView
											.findViewById(R.id.imgUserProfilePic);

									String strUsername = bean.strName;
									String strUserId = bean.strUserId;

									String strUrl = "getuserimage.image";
									if (strUrl.toLowerCase().equals(
											"http://")) {
										strUrl = "getuserimage.image";
									} else {
										// The picture URL takes the form of the passbook's
										// MPassport domain, then
										// "/java/mepassport/getuserimage.image?uid=", then the
										// user id.
										strUrl = rat.getPassbook()
												.getMPassportDomain()
												+ "/java/mepassport/getuserimage.image";
									}
									strUrl += "?uid=" + strUserId;

									imageLoader.DisplayImage(strUrl,
											imgUserProfilePic);

									// Each image view is added to the recycle list only once.
									if (!alImageViewNeedRecycle
											.contains(imgUserProfilePic)) {
										alImageViewNeedRecycle
												.add(imgUserProfilePic);
									}

									txtUsername.setText(strUsername);

									friendItemView
											.setOnClickListener(new View.OnClickListener() {

												@Override
												public void onClick(View v) {
													// Clicking a row toggles its checkbox, which in turn
													// fires the listener above and updates the send
													// button.
													_Handler.post(new Runnable() {

														@Override
														public void run() {
															checkBox.setChecked(!checkBox
																	.isChecked());
														}
													});

												}
											});

									// The user name stored as the tag is the text that
									// filterFriends matches against.
									friendItemView.setTag(strUsername);
									InviteFriendNearByFragment.this.ltFriendView
											.add(friendItemView);

									InviteFriendNearByFragment.this.llFriendsList
											.addView(friendItemView);
								}

								// update display
								InviteFriendNearByFragment.this.svContent.setVisibility(View.VISIBLE);
								InviteFriendNearByFragment.this.llFriendsList.setVisibility(View.VISIBLE);
								InviteFriendNearByFragment.this.txtNoData.setText(R.string.error_gps_timeout);
								InviteFriendNearByFragment.this.llLoadingView.setVisibility(View.GONE);
								InviteFriendNearByFragment.this.llNoDataView.setVisibility(View.GONE);
							} else {

								InviteFriendNearByFragment.this.svContent.setVisibility(View.GONE);
								InviteFriendNearByFragment.this.txtNoData.setText(R.string.nodata_nearbyuser);
								InviteFriendNearByFragment.this.llLoadingView.setVisibility(View.GONE);
								InviteFriendNearByFragment.this.llNoDataView.setVisibility(View.VISIBLE);
							}

						}
					}

				}
			});

		}
	}

	/**
	 * Orders users by String.compareTo on their names, which is case-sensitive. Upper-case names
	 * sort before lower-case ones, so "Zed" comes before "amy".
	 */
	protected class FindUserBeanComparator implements
			Comparator<FindUserBean> {

		@Override
		public int compare(FindUserBean lhs, FindUserBean rhs) {
			return lhs.strName.compareTo(rhs.strName);
		}

	}
}
