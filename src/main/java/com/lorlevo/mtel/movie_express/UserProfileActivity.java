/*
 * Shows one user's profile page: a header with picture, name, awards and point balance, and three
 * tabs listing that user's activities, liked shows and comments. onCreate builds the layout and,
 * when a session is valid and a user id was passed, initData starts seven requests whose callbacks
 * store results in fields and set the matching isCalled flag. checkCompleted draws the header and
 * opens the activity tab only once all seven flags are true. Each tab's ListView is built on its
 * first selection by loadTargetViewType and cached in mpViewTypeListView, so later switches
 * re-attach it. Comment like counts come from a separate request that patches the comments adapter
 * when it returns.
 */
package com.lorlevo.mtel.movie_express;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.TextAppearanceSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.lorlevo.mtel.movie_express.bean.CommentByUserIdList;
import com.lorlevo.mtel.movie_express.bean.CommentInfoByUserId;
import com.lorlevo.mtel.movie_express.bean.CommentKey;
import com.lorlevo.mtel.movie_express.bean.MovieInfo;
import com.lorlevo.mtel.movie_express.imageloader.ImageFetcher;
import com.lorlevo.mtel.movie_express.mepp.MESubmitStatus;
import com.lorlevo.mtel.movie_express.share.FacebookShare;
import com.lorlevo.mtel.movie_express.taker.MovieDBUtil;
import com.lorlevo.mtel.movie_express.util.ScreenOrientation;
import com.lorlevo.mtel.movie_express.widget.CommentTextView;
import com.evnevo.AndroidApp.BasicCallBack;
import com.evnevo.AndroidApp.MtelPassport.Bean.ActivityBean;
import com.evnevo.AndroidApp.MtelPassport.Bean.ActivityBeanList;
import com.evnevo.AndroidApp.MtelPassport.Bean.LikeBean;
import com.evnevo.AndroidApp.MtelPassport.Bean.MyInfoBean;
import com.evnevo.AndroidApp.MtelPassport.Bean.UserInfoBean;
import com.evnevo.AndroidApp.MtelPassport.MPassportException;
import com.evnevo.AndroidApp._AbstractResourceTaker;

import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

public class UserProfileActivity extends _AbstractActivity {
	/**
	 * Intent extra key for the id of the user whose profile is shown; onCreate reads it, and rows
	 * that open another profile put it on their own intents.
	 */
	static final String EXTRA_MEUSERID = "MEUSERID";

	/**
	 * Tab ids. They are the keys of mpViewTypeListView and the values stored in
	 * intCurrentViewType, which starts at -1 so the first selection always counts as a change.
	 */
	static final int VIEWTYPE_ACTIVITIES = 1;
	static final int VIEWTYPE_LIKEMOVIES = 2;
	static final int VIEWTYPE_COMMENTS = 3;

	/**
	 * Placeholder bitmaps shared by every open instance of this screen. onResume decodes them only
	 * when they are null, and onDestroy recycles them only when intInstanceCount reaches zero,
	 * because rows here can open further profile screens on top of this one.
	 */
	private static Bitmap defaultUserBitmap = null;
	private static Bitmap defaultMovieBitmap = null;
	/**
	 * Number of live instances of this activity; onCreate raises it and onDestroy lowers it.
	 */
	private static int intInstanceCount = 0;

	View vwBack = null;
	View vwMenu = null;

	ImageView btnAddAsFriend = null;
	ImageView btnShare = null;

	ImageView imgUserProfilePic = null;
	TextView txtUsername = null;

	LinearLayout llUserPoint;
	TextView txtUserPoint;
	LinearLayout llAwardsList;
	AnimationDrawable awardAni;

	/**
	 * Formats each activity row's date as four-digit year, month and day joined by hyphens; one
	 * instance serves every row.
	 */
	SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

	LinearLayout llProfileTab1 = null;
	ImageView imgProfileIconTab1 = null;
	TextView txtProfileTitleTab1 = null;
	TextView txtProfileContentTab1 = null;

	LinearLayout llProfileTab2 = null;
	ImageView imgProfileIconTab2 = null;
	TextView txtProfileTitleTab2 = null;
	TextView txtProfileContentTab2 = null;

	LinearLayout llProfileTab3 = null;
	ImageView imgProfileIconTab3 = null;
	TextView txtProfileTitleTab3 = null;
	TextView txtProfileContentTab3 = null;

	LinearLayout llContentList = null;
	LinearLayout llNoDataView = null;
	TextView txtNoData = null;

	/**
	 * One slot per initData request, in this order: 0 target profile, 1 movie database, 2 activity
	 * feed, 3 liked-show ids, 4 comments by the user, 5 viewer's own profile, 6 viewer's point
	 * balance. A success callback sets isCalled for its slot, and checkCompleted and onResume
	 * check all seven before reading the loaded fields.
	 */
	protected boolean[] isCalling = { false, false, false, false, false, false,
			false };
	protected boolean[] isCalled = { false, false, false, false, false, false,
			false };
	/**
	 * Tracks the comment-like request started by loadExtraData_Like. It is kept out of isCalled so
	 * the page does not wait for like counts, and it is marked done on both success and failure.
	 */
	protected boolean[] isExtraCalling = { false };
	protected boolean[] isExtraCalled = { false };

	String strUserId = null;

	/**
	 * Tab on screen and its list. The tab loaders also replace currentListView when they build a
	 * new list.
	 */
	int intCurrentViewType = -1;
	ListView currentListView = null;
	/**
	 * Built tab lists by tab id, so returning to a tab re-attaches the existing ListView instead
	 * of downloading and building it again.
	 */
	Map<Integer, ListView> mpViewTypeListView = new HashMap<Integer, ListView>();

	/**
	 * Results of the initData requests, written by their callbacks; each stays null until its
	 * isCalled flag is set.
	 */
	ActivityBeanList activityList = null;
	List<String> likedMovieIdList = null;
	CommentByUserIdList commentByUserIdList = null;
	public MyInfoBean myInfo = null; // User Info
	public UserInfoBean userInfo = null; // User Info
	public Integer intMyPoint = null; // User Point

	/**
	 * Movie details keyed by movie id. The movie database callback replaces this map as a whole,
	 * and liked shows whose id is missing from it are left out of the liked tab.
	 */
	public Map<String, MovieInfo> movieInfoList = new HashMap<String, MovieInfo>();
	/**
	 * Like data for liked shows, keyed by show id. MovieListAdapter reads it and adds entries as
	 * per-row like requests return.
	 */
	public Map<String, LikeBean> likeInfoList = null;
	/**
	 * Comment like data keyed first by movie id and then by comment id, which is how
	 * ReviewListAdapter looks it up.
	 */
	public Map<String, Map<String, LikeBean>> commentLikeList = null;
	/**
	 * Set when the shown user's awards contain STARCRITICS. Nothing here resets it, and while it
	 * is set the add-friend button stays hidden.
	 */
	boolean isStarCritics = false;

	Map<String, Drawable> mpActivityBanner = new HashMap<String, Drawable>();

	/**
	 * Requests sensor portrait and full-screen drawing, reads the target user id, builds the
	 * layout, and then either starts loading or sends the user to the login screen and closes this
	 * one.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Raised here and lowered in onDestroy, so the shared bitmaps survive while another
		// profile instance is still open.
		intInstanceCount++;
		ScreenOrientation.wrap(this).requestSensorPortrait();
		getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
				WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);

		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			strUserId = bundle.getString(EXTRA_MEUSERID);
		}
		// buildLayout runs before the session check, so the view fields are set whichever branch
		// follows.
		buildLayout();

		// Loading needs a valid session, a passport login and a target id. A missing extra or a
		// logged-out user goes to FBUserLoginActivity instead, and finish() takes this screen off
		// the back stack.
		if (rat.isSessionValid() && rat.getPassport().isMPassportLogin()
				&& strUserId != null) {
			initData();
		} else {
			Intent in = new Intent();
			in.setClass(_self, FBUserLoginActivity.class);
			startActivity(in);
			finish();
		}
	}

	/**
	 * Resets image loader options and decodes the shared placeholders if needed, and finishes the
	 * screen if the login has lapsed. Once all seven loads are done it re-binds the visible list's
	 * rows and redraws the header.
	 */
	@Override
	public void onResume() {
		super.onResume();

		imageLoader.setImageFadeIn(false);
		imageLoader.setLoadingImage(null);

		// Another instance may already have decoded these; the null checks keep them to one decode
		// per open run of instances.
		if (defaultUserBitmap == null)
			defaultUserBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.fbprofilepic);
		if (defaultMovieBitmap == null)
			defaultMovieBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.poster_default_small);

		if (rat.getPassport().isMPassportLogin()
				&& rat.isSessionValid()) {
			// All seven requests must be done first; before that currentListView holds no list to
			// refresh.
			if (isCalled[0] && isCalled[1] && isCalled[2] && isCalled[3]
					&& isCalled[4] && isCalled[5] && isCalled[6]
					&& (currentListView != null)
					&& (currentListView.getAdapter() != null))
				((BaseAdapter) currentListView.getAdapter())
						.notifyDataSetChanged();
		} else {
			finish();
		}

		// Already get userInfo from load/reload user info
		if (isCalled[0] && isCalled[1] && isCalled[2] && isCalled[3]
				&& isCalled[4] && isCalled[5] && isCalled[6]
				&& userInfo != null) {
			// loadUserData appends a star-critics image to llAwardsList, so the list is cleared
			// first to avoid a second copy.
			llAwardsList.removeAllViews();
			loadUserData(userInfo);
		}
	}

	/**
	 * Each instance lowers the count. Only the last one to close recycles the shared placeholders
	 * and sets them to null, so the next onResume decodes fresh copies.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Other profile instances are still open and may still be drawing these bitmaps, so they
		// are left alone.
		if (--intInstanceCount > 0)
			return;

		if ((defaultUserBitmap != null) && !defaultUserBitmap.isRecycled()) {
			defaultUserBitmap.recycle();
			defaultUserBitmap = null;
		}

		if ((defaultMovieBitmap != null) && !defaultMovieBitmap.isRecycled()) {
			defaultMovieBitmap.recycle();
			defaultMovieBitmap = null;
		}
	}

	/*
	 * Load Layout
	 */
	private void buildLayout() {
		// Binds the title bar with only a back button, the share button, the header views and the
		// three tab headers. Each tab click posts loadTargetViewType through _Handler instead of
		// calling it directly.
		setContentView(R.layout.activity_userprofile);

		// title bar
		vwMenu = findViewById(R.id.btnMenu);
		// The menu button is hidden; back simply finishes this screen.
		vwMenu.setVisibility(View.GONE);
		vwBack = findViewById(R.id.btnBack);
		vwBack.setVisibility(View.VISIBLE);
		vwBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		((TextView) findViewById(R.id.txtTitle))
				.setText(R.string.txtUserProfile);

		btnAddAsFriend = (ImageView) findViewById(R.id.btnAddAsFriend);
		btnShare = (ImageView) findViewById(R.id.btnShare);
		// Share is offered only on the viewer's own profile, that is, when myInfo's id equals the
		// target id. Until myInfo has loaded the tap does nothing.
		btnShare.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (myInfo != null) {
					if (myInfo.strUserId.equals(strUserId)) {

						AlertDialog.Builder adb = new AlertDialog.Builder(
								_self);
						// A chooser with a single entry; index 0 is the Facebook option and starts
						// selected.
						CharSequence[] items = {
								(CharSequence) getResources().getText(
										R.string.share_method_facebook)
						};
						adb.setTitle(R.string.share_myprofile_facebook);
						adb.setSingleChoiceItems(items, 0,
								new DialogInterface.OnClickListener() {
									public void onClick(
											DialogInterface dialog,
											int intSelectionIndex) {
										if (intSelectionIndex == 0) {
											// Without a valid Facebook session the user is sent to
											// the login screen and nothing is shared.
											if (!rat
													.getFacebookPlug()
													.isSessionValid()) {
												Intent in = new Intent(
														_self,
														FBUserLoginActivity.class);
												_self.startActivity(in);
											} else {
												AlertDialog.Builder alertBldr = new AlertDialog.Builder(
														_self);
												alertBldr
														.setTitle(R.string.share_facebook_dialogtitle);
												alertBldr
														.setMessage(R.string.share_myprofile_facebook_question);
												alertBldr
														.setPositiveButton(
																R.string.btnShare,
																new DialogInterface.OnClickListener() {

																	@Override
																	public void onClick(
																			DialogInterface dialog,
																			int which) {
																		// Shares the viewer's own profile to Facebook behind
																		// a loading dialog. On success the loading dialog
																		// closes, a confirmation is shown through _Handler,
																		// and a passport point action with a fixed action
																		// code is recorded if the passport login is still
																		// active.
																		FacebookShare facebookShare = new FacebookShare(
																				UserProfileActivity.this._self,
																				rat.getFacebookPlug(),
																				 rat.getPassport());
																		showLoading(
																				R.string.loading,
																				R.string.loading_msg_downloadimage,
																				null);
																		facebookShare
																				.shareYouself(new BasicCallBack<Boolean>() {

																					@Override
																					public void recivedData(
																							Boolean shared) {
																						dismissLoading();

																						AlertDialog.Builder alertBldr = new AlertDialog.Builder(
																								getParentActivity());
																						alertBldr
																								.setTitle(R.string.txtShare);
																						alertBldr
																								.setMessage(R.string.share_myprofile_facebook_success);
																						alertBldr
																								.setPositiveButton(
																										R.string.btnConfirm,
																										new DialogInterface.OnClickListener() {
																											@Override
																											public void onClick(
																													DialogInterface dialog,
																													int which) {
																												dialog.dismiss();
																											}
																										});
																						_Handler.post(new Runnable() {
																							@Override
																							public void run() {
																								alertBldr
																										.show();
																							}
																						});

																						if (rat.getPassport()
																								.isMPassportLogin())
																							rat.doPassportPointAction(
																									"QRGEN_ME",
																									"",
																									"",
																									"");
																					}

																					@Override
																					public void onFail(
																							final Exception ex) {
																						// The error is stored on rat, and the failure is
																						// mapped to a message: socket timeouts and other
																						// socket errors give the timeout text, an unknown
																						// host gives the no-network text, and anything
																						// unmatched gives the generic text.
																						rat.setLastError(ex);

																						if (_AbstractResourceTaker.ISDEBUG) {
																							Log.d(this.getClass()
																									.getName(),
																									"Share Movie to Facebook fail",
																									ex);
																						}
																						String strMessage = getResources()
																								.getString(
																										R.string.error_unknown_loadingshow);
																						if (ex instanceof SocketTimeoutException) {
																							strMessage = getResources()
																									.getString(
																											R.string.error_network_timeout);
																						} else if (ex instanceof UnknownHostException) {
																							strMessage = getResources()
																									.getString(
																											R.string.error_no_network);
																						} else if (ex instanceof java.net.SocketException) {
																							strMessage = getResources()
																									.getString(
																											R.string.error_network_timeout);
																						} else if (ex instanceof org.apache.http.conn.HttpHostConnectException) {
																							strMessage = getResources()
																									.getString(
																											R.string.error_server_maintain);
																						}
																						showError(
																								"",
																								strMessage);
																						dismissLoading();
																					}
																				});
																		// The confirm dialog closes as soon as the share
																		// starts; the result comes later through the
																		// callback.
																		dialog.dismiss();
																	}
																});
												alertBldr
														.setNegativeButton(
																R.string.btnCancel,
																new DialogInterface.OnClickListener() {
																	@Override
																	public void onClick(
																			DialogInterface dialog,
																			int which) {
																		dialog.dismiss();
																	}
																});
												alertBldr.show();
											}
										}
										// The chooser closes after any selection, whichever branch
										// ran.
										dialog.dismiss();
									}

								});
						adb.setNegativeButton(R.string.btnCancel, null);
						adb.show();
					}
				}
			}
		});
		imgUserProfilePic = (ImageView) findViewById(R.id.imgUserProfilePic); // User
																				// Profile
																				// Picture
		txtUsername = (TextView) findViewById(R.id.txtUsername); // User Name

		llAwardsList = (LinearLayout) findViewById(R.id.llAwardsList); // User
																		// Award
																		// List
		llUserPoint = (LinearLayout) findViewById(R.id.llUserPoint); // User
																		// Point
		txtUserPoint = (TextView) findViewById(R.id.txtUserPoint); // User Point

		llProfileTab1 = (LinearLayout) findViewById(R.id.llProfileTab1); // User
																			// Activity
																			// Tab
																			// Layout
		imgProfileIconTab1 = (ImageView) findViewById(R.id.imgProfileIconTab1); // User
																				// Activity
																				// Tab
																				// Icon
		txtProfileTitleTab1 = (TextView) findViewById(R.id.txtProfileTitleTab1); // User
																					// Activity
																					// Tab
																					// Title
		txtProfileContentTab1 = (TextView) findViewById(R.id.txtProfileContentTab1); // User
																						// Activity
																						// Tab
																						// Quantity
		llProfileTab1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tab clicks post the switch to _Handler, so it runs after the click handling
				// returns; the other two tabs do the same with their own view type.
				_Handler.post(new Runnable() {
					@Override
					public void run() {
						loadTargetViewType(VIEWTYPE_ACTIVITIES);
					}
				});
			}
		});
		llProfileTab2 = (LinearLayout) findViewById(R.id.llProfileTab2); // User
																			// Liked
																			// Shows
																			// Tab
																			// Layout
		imgProfileIconTab2 = (ImageView) findViewById(R.id.imgProfileIconTab2); // User
																				// Liked
																				// Shows
																				// Tab
																				// Icon
		txtProfileTitleTab2 = (TextView) findViewById(R.id.txtProfileTitleTab2); // Title
																					// for
																					// User
																					// Liked
																					// Shows
																					// Tab
		txtProfileContentTab2 = (TextView) findViewById(R.id.txtProfileContentTab2); // Like
																						// Quantity
																						// for
																						// User
																						// Liked
																						// Shows
																						// Tab
		llProfileTab2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				_Handler.post(new Runnable() {
					@Override
					public void run() {
						loadTargetViewType(VIEWTYPE_LIKEMOVIES);
					}
				});
			}
		});
		llProfileTab3 = (LinearLayout) findViewById(R.id.llProfileTab3); // User
																			// Comments
																			// for
																			// Shows
																			// Tab
																			// Layout
		imgProfileIconTab3 = (ImageView) findViewById(R.id.imgProfileIconTab3); // User
																				// Comments
																				// for
																				// Shows
																				// Tab
																				// Icon
		txtProfileTitleTab3 = (TextView) findViewById(R.id.txtProfileTitleTab3); // Title
																					// for
																					// User
																					// Comment
																					// for
																					// Show
																					// Tab
		txtProfileContentTab3 = (TextView) findViewById(R.id.txtProfileContentTab3); // Comment
																						// Quantity
																						// for
																						// User
																						// Comments
																						// for
																						// Show
																						// Tab
		llProfileTab3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				_Handler.post(new Runnable() {
					@Override
					public void run() {
						loadTargetViewType(VIEWTYPE_COMMENTS);
					}
				});
			}
		});

		llContentList = (LinearLayout) findViewById(R.id.llContentList); // Content
																			// Layout
		llNoDataView = (LinearLayout) findViewById(R.id.llNoDataView); // No
																		// Data
																		// Layout
		txtNoData = (TextView) findViewById(R.id.txtNoData); // No Data Text
	}

	/*
	 * Load Data
	 */
	private boolean initData() {
		// One loading dialog covers all seven requests; the tab loader that checkCompleted
		// triggers dismisses it. The requests are started back to back without waiting for each
		// other, so their callbacks can arrive in any order.
		showLoading(R.string.loading, R.string.loading_msg_downloadserver, null);

		// Load data
		isCalling[0] = true;
		// Request 0: the target user's profile. On failure, as with most requests below, the error
		// dialog's cancel finishes the activity, since checkCompleted never draws the page without
		// every result.
		rat.getPassport().getUserProfile(strUserId,
				new BasicCallBack<UserInfoBean>() {

					@Override
					public void recivedData(UserInfoBean userInfo) {
						if (ResourceTaker.ISDEBUG)
							Log.d(this.getClass().getName(),
									"User Info got: "
											+ ((userInfo != null) ? "not null"
													: "null"));
						UserProfileActivity.this.userInfo = userInfo;

						isCalling[0] = false;
						isCalled[0] = true;
						checkCompleted();
					}

					@Override
					public void onFail(Exception ex) {
						String strMessage = getResources().getString(
								R.string.error_unknown_loading);
						// An MPassportException supplies its own message, which is shown as is;
						// other exception types pick a localized network message, falling back to
						// the generic loading error.
						if (ex instanceof MPassportException) {
							strMessage = ((MPassportException) ex)
									.getErrorMessage();
						} else if (ex instanceof SocketTimeoutException) {
							strMessage = getResources().getString(
									R.string.error_network_timeout);
						} else if (ex instanceof UnknownHostException) {
							strMessage = getResources().getString(
									R.string.error_no_network);
						} else if (ex instanceof java.net.SocketException) {
							strMessage = getResources().getString(
									R.string.error_network_timeout);
						} else if (ex instanceof org.apache.http.conn.HttpHostConnectException) {
							strMessage = getResources().getString(
									R.string.error_server_maintain);
						}
						showError("", strMessage,
								new DialogInterface.OnCancelListener() {

									@Override
									public void onCancel(
											DialogInterface arg0) {
										finish();
									}
								});
					}
				});

		// Request 1: the movie database. getData's return value becomes the in-flight flag instead
		// of a plain true, and the catch below shows an error if reading movie info from the
		// result throws.
		isCalling[1] = rat.getMovieDBTaker().getData(
				new BasicCallBack<MovieDBUtil>() {

					@Override
					public void recivedData(MovieDBUtil movieDB) {
						if (ResourceTaker.ISDEBUG)
							Log.d(this.getClass().getName(), "Movie DB got");

						try {
							// Replaces the empty map created when the field was set; every later
							// lookup by movie id goes through this map.
							movieInfoList = movieDB.getMovieInfo();

							// Load successful
							if (ResourceTaker.ISDEBUG && (movieInfoList != null)) {
								ArrayList<String> keyList = new ArrayList<String>(
										movieInfoList.keySet());
								Log.d(this.getClass().getName(),
										"movieInfoList: " + keyList.size());
							}

							isCalling[1] = false;
							isCalled[1] = true;
							checkCompleted();
						} catch (Exception ex) {
							String strMessage = getResources().getString(
									R.string.error_unknown_loading);
							if (ex instanceof SocketTimeoutException) {
								strMessage = getResources().getString(
										R.string.error_network_timeout);
							} else if (ex instanceof UnknownHostException) {
								strMessage = getResources().getString(
										R.string.error_no_network);
							} else if (ex instanceof java.net.SocketException) {
								strMessage = getResources().getString(
										R.string.error_network_timeout);
							} else if (ex instanceof org.apache.http.conn.HttpHostConnectException) {
								strMessage = getResources().getString(
										R.string.error_server_maintain);
							}
							showError("", strMessage,
									new DialogInterface.OnCancelListener() {

										@Override
										public void onCancel(
												DialogInterface arg0) {
											finish();
										}
									});
						}
					}

					@Override
					public void onFail(Exception ex) {
						rat.setLastError(ex);

						String strMessage = getResources().getString(
								R.string.error_unknown_loading);
						if (ex instanceof SocketTimeoutException) {
							strMessage = getResources().getString(
									R.string.error_network_timeout);
						} else if (ex instanceof UnknownHostException) {
							strMessage = getResources().getString(
									R.string.error_no_network);
						} else if (ex instanceof java.net.SocketException) {
							strMessage = getResources().getString(
									R.string.error_network_timeout);
						} else if (ex instanceof org.apache.http.conn.HttpHostConnectException) {
							strMessage = getResources().getString(
									R.string.error_server_maintain);
						}
						showError("", strMessage,
								new DialogInterface.OnCancelListener() {

									@Override
									public void onCancel(
											DialogInterface arg0) {
										finish();
									}
								});
					}
				});

		// Request 2: the target user's activity feed; its size becomes the count on the first tab.
		isCalling[2] = true;
		rat.getPassport().getUserActivity(strUserId,
				new BasicCallBack<ActivityBeanList>() {

					@Override
					public void recivedData(ActivityBeanList activities) {
						UserProfileActivity.this.activityList = activities;

						isCalling[2] = false;
						isCalled[2] = true;
						checkCompleted();
					}

					@Override
					public void onFail(Exception ex) {
						rat.setLastError(ex);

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
						} else if (ex instanceof java.net.SocketException) {
							strMessage = getResources().getString(
									R.string.error_network_timeout);
						} else if (ex instanceof org.apache.http.conn.HttpHostConnectException) {
							strMessage = getResources().getString(
									R.string.error_server_maintain);
						}
						showError("", strMessage,
								new DialogInterface.OnCancelListener() {

									@Override
									public void onCancel(
											DialogInterface arg0) {
										finish();
									}
								});
					}
				});

		// Request 3: ids of the shows the target user liked. Later only ids that also exist in
		// movieInfoList are listed.
		rat.getPassport().getUserLikedShowList(strUserId,
				new BasicCallBack<List<String>>() {

					@Override
					public void recivedData(List<String> likedMovieIdList) {
						UserProfileActivity.this.likedMovieIdList = likedMovieIdList;
						if (ResourceTaker.ISDEBUG) {
							Log.d(this.getClass().getName(),
									"likedMovieIdList got: "
											+ ((likedMovieIdList != null) ? likedMovieIdList
													.size() : "null"));
							for (String str : likedMovieIdList) {
								Log.d(this.getClass().getName(),
										"likedMovieIdList got: " + str);
							}
						}

						isCalling[3] = false;
						isCalled[3] = true;
						checkCompleted();
					}

					@Override
					public void onFail(Exception ex) {
						rat.setLastError(ex);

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
						} else if (ex instanceof java.net.SocketException) {
							strMessage = getResources().getString(
									R.string.error_network_timeout);
						} else if (ex instanceof org.apache.http.conn.HttpHostConnectException) {
							strMessage = getResources().getString(
									R.string.error_server_maintain);
						}
						showError("", strMessage,
								new DialogInterface.OnCancelListener() {

									@Override
									public void onCancel(
											DialogInterface arg0) {
										finish();
									}
								});
					}
				});

		// Request 4: comments written by the target user, starting from index 0. The like counts
		// for these comments are requested right away from the success callback, before this
		// request is marked done.
		isCalling[4] = rat.getCommentsByMEUserIdTaker(strUserId).getData(0,
				new BasicCallBack<CommentByUserIdList>() {
					@Override
					public void recivedData(CommentByUserIdList comments) {
						UserProfileActivity.this.commentByUserIdList = comments;
						// Starts the comment-like request. Its result is applied to the comments
						// adapter later, and checkCompleted does not wait for it.
						loadExtraData_Like(commentByUserIdList);
						if (ResourceTaker.ISDEBUG)
							Log.d(this.getClass().getName(),
									"commentByUserIdList got: "
											+ ((commentByUserIdList != null) ? commentByUserIdList
													.size() : "null"));

						// Load successful
						isCalling[4] = false;
						isCalled[4] = true;
						checkCompleted();
					}

					@Override
					public void onFail(Exception ex) {
						rat.setLastError(ex);

						String strMessage = getResources().getString(
								R.string.error_unknown_loading);
						if (ex instanceof SocketTimeoutException) {
							strMessage = getResources().getString(
									R.string.error_network_timeout);
						} else if (ex instanceof UnknownHostException) {
							strMessage = getResources().getString(
									R.string.error_no_network);
						} else if (ex instanceof java.net.SocketException) {
							strMessage = getResources().getString(
									R.string.error_network_timeout);
						} else if (ex instanceof org.apache.http.conn.HttpHostConnectException) {
							strMessage = getResources().getString(
									R.string.error_server_maintain);
						}
						showError("", strMessage,
								new DialogInterface.OnCancelListener() {

									@Override
									public void onCancel(
											DialogInterface arg0) {
										finish();
									}
								});
					}
				});

		// Request 5: the viewer's own profile. Its id decides whether this is the viewer's own
		// page, which controls share, add-friend and points.
		isCalling[5] = true;
		rat.getPassport().getMyProfile(new BasicCallBack<MyInfoBean>() {

			@Override
			public void recivedData(MyInfoBean myInfo) {
				if (ResourceTaker.ISDEBUG)
					Log.d(this.getClass().getName(),
							"My Info got: "
									+ ((myInfo != null) ? "not null" : "null"));
				UserProfileActivity.this.myInfo = myInfo;

				isCalling[5] = false;
				isCalled[5] = true;
				checkCompleted();
			}

			@Override
			public void onFail(Exception ex) {
				String strMessage = getResources().getString(
						R.string.error_unknown_loading);
				if (ex instanceof MPassportException) {
					strMessage = ((MPassportException) ex).getErrorMessage();
				} else if (ex instanceof SocketTimeoutException) {
					strMessage = getResources().getString(
							R.string.error_network_timeout);
				} else if (ex instanceof UnknownHostException) {
					strMessage = getResources().getString(
							R.string.error_no_network);
				} else if (ex instanceof java.net.SocketException) {
					strMessage = getResources().getString(
							R.string.error_network_timeout);
				} else if (ex instanceof org.apache.http.conn.HttpHostConnectException) {
					strMessage = getResources().getString(
							R.string.error_server_maintain);
				}
				showError("", strMessage,
						new DialogInterface.OnCancelListener() {

							@Override
							public void onCancel(DialogInterface arg0) {
								finish();
							}
						});
			}
		});

		// Request 6: the viewer's point balance, shown only on the viewer's own profile.
		isCalling[6] = true;
		rat.getPassport().getMEPoint(new BasicCallBack<Integer>() {

			@Override
			public void recivedData(Integer myPoint) {
				intMyPoint = myPoint;

				isCalling[6] = false;
				isCalled[6] = true;
				checkCompleted();
			}

			@Override
			public void onFail(Exception ex) {
				String strMessage = getResources().getString(
						R.string.error_unknown_loading);
				if (ex instanceof MPassportException) {
					strMessage = ((MPassportException) ex).getErrorMessage();
				} else if (ex instanceof SocketTimeoutException) {
					strMessage = getResources().getString(
							R.string.error_network_timeout);
				} else if (ex instanceof UnknownHostException) {
					strMessage = getResources().getString(
							R.string.error_no_network);
				} else if (ex instanceof java.net.SocketException) {
					strMessage = getResources().getString(
							R.string.error_network_timeout);
				} else if (ex instanceof org.apache.http.conn.HttpHostConnectException) {
					strMessage = getResources().getString(
							R.string.error_server_maintain);
				}
				showError("", strMessage,
						new DialogInterface.OnCancelListener() {

							@Override
							public void onCancel(DialogInterface arg0) {
								finish();
							}
						});
			}
		});

		// Returns true in every case; the results arrive only through the callbacks.
		return true;
	}

	/**
	 * Each success callback calls this. The check passes once the last of the seven results has
	 * arrived, and the work is posted to _Handler: fill the header, open the activity tab and
	 * write the tab counts, so 12 activities and a null comment list give 12 and 0. The liked
	 * count comes from the profile in loadUserData. An analytics event also records the caller's
	 * From extra, or Other when it is absent or empty.
	 */
	private void checkCompleted() {
		if (isCalled[0] && isCalled[1] && isCalled[2] && isCalled[3]
				&& isCalled[4] && isCalled[5] && isCalled[6]) {
			_Handler.post(new Runnable() {
				@Override
				public void run() {
					// Update User info UI
					loadUserData(userInfo);
					// Show activity list
					loadTargetViewType(VIEWTYPE_ACTIVITIES);

					if ((activityList != null) && (activityList.size() > 0))
						txtProfileContentTab1.setText("" + activityList.size());
					else
						txtProfileContentTab1.setText("0");
					if ((commentByUserIdList != null)
							&& (commentByUserIdList.size() > 0))
						txtProfileContentTab3.setText(""
								+ commentByUserIdList.size());
					else
						txtProfileContentTab3.setText("0");

					// Flurry Track
					Map<String, String> params = new HashMap<String, String>();
					// Read from this screen's own intent; rows here pass From when they open other
					// screens.
					String from = getIntent().getStringExtra("From");
					params.put("From", ((from != null) && (from.length() > 0)) ? from : "Other");
					FlurryAgent.logEvent("Others Info", params);
				}
			});
		}
	}

	/**
	 * Fills the header from the loaded profile: picture, name, awards, button visibility, points
	 * and liked-show count. A null profile leaves the header unchanged. It reads myInfo and
	 * intMyPoint, so it runs only after requests 5 and 6 have finished, which both callers ensure
	 * through the isCalled checks.
	 */
	private void loadUserData(UserInfoBean userInfo) {
		// User Profile Pic
		if (userInfo != null) {
			String strUrl = "getuserimage.image"
					.toLowerCase().equals("http://") ? "getuserimage.image"
					: rat.getPassbook().getMPassportDomain()
							+ "/java/mepassport/getuserimage.image";
			strUrl += "?uid=" + strUserId;
			imageLoader.loadImage(strUrl, imgUserProfilePic, defaultUserBitmap);
			// Added to alImageViewNeedRecycle only once; the contains check keeps repeat calls,
			// such as from onResume, from listing it twice.
			if (!alImageViewNeedRecycle.contains(imgUserProfilePic))
				alImageViewNeedRecycle.add(imgUserProfilePic);

			// User Name
			String strUserName = userInfo.strName;
			if (ResourceTaker.ISDEBUG)
				Log.d(this.getClass().getName(), "strUserName: "
						+ userInfo.strName);
			txtUsername.setText(strUserName);

			// Load Awards
			if ((userInfo.strAwards != null) && (userInfo.strAwards.length > 0)) {
				// The scan stops at the first STARCRITICS entry.
				for (int i = 0; (i < userInfo.strAwards.length)
						&& !isStarCritics; i++) {
					if (userInfo.strAwards[i].equals("STARCRITICS")) {
						isStarCritics = true;
					}
				}
			}

			// Set button visible
			btnShare.setVisibility(View.INVISIBLE);
			// Both buttons start hidden. On the viewer's own profile share and the point balance
			// are shown. On someone else's profile add-friend is shown only when that user is
			// neither already a friend nor a star critic.
			btnAddAsFriend.setVisibility(View.INVISIBLE);
			if ((myInfo.strUserId.equals(userInfo.strUserId)))
			{
				btnShare.setVisibility(View.VISIBLE);
				btnAddAsFriend.setVisibility(View.INVISIBLE);
				llUserPoint.setVisibility(View.VISIBLE);
				txtUserPoint.setText("" + intMyPoint.intValue());
			} else {
				llUserPoint.setVisibility(View.GONE);
				if (userInfo.bnIsFriend || isStarCritics)
					btnAddAsFriend.setVisibility(View.INVISIBLE);
				else
					btnAddAsFriend.setVisibility(View.VISIBLE);
			}

			if (ResourceTaker.ISDEBUG)
				Log.d(this.getClass().getName(), "isStarCritics: "
						+ isStarCritics);
			// Appends the star-critics badge. Because it adds rather than replaces, callers clear
			// llAwardsList before calling this again.
			if (isStarCritics) {
				ImageView awardImage = new ImageView(_self);
				awardImage.setImageResource(R.drawable.starcritics);

				awardImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
				awardImage.setAdjustViewBounds(true);
				llAwardsList.addView(awardImage, new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			}

			// Liked Shows Count
			txtProfileContentTab2.setText("" + userInfo.intLikeShow);
		}
	}

	/**
	 * Switches tabs; choosing the tab already shown does nothing. intCurrentViewType changes
	 * before any loading starts, so a second tap on the same tab during a load is ignored. A
	 * cached ListView is re-attached; an uncached one is built by the matching loader behind a
	 * loading dialog. Returns true in every case.
	 */
	private boolean loadTargetViewType(final int intTargetViewType) {
		if (ResourceTaker.ISDEBUG)
			Log.d(this.getClass().getName(), "try to loadTargetViewType: "
					+ intTargetViewType);
		if (intCurrentViewType != intTargetViewType) {
			// The highlight is posted, so it is applied after this method returns.
			highlightViewType(intTargetViewType);

			// The content area holds only the chosen tab's list; a cached list is detached here
			// and added back below.
			llContentList.removeAllViews();

			intCurrentViewType = intTargetViewType;
			if (currentListView != null)
				currentListView.setVisibility(View.GONE);
			if (mpViewTypeListView.get(intCurrentViewType) != null) {
				if (ResourceTaker.ISDEBUG)
					Log.d(this.getClass().getName(), "listview for viewtype: "
							+ intTargetViewType + " exists");
				if (currentListView != null)
					currentListView.setVisibility(View.GONE);
				currentListView = mpViewTypeListView.get(intCurrentViewType);
				currentListView.setVisibility(View.VISIBLE);

				llContentList.addView(currentListView, new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
				llContentList.setVisibility(View.VISIBLE);
				llNoDataView.setVisibility(View.GONE);
			} else {
				if (ResourceTaker.ISDEBUG)
					Log.d(this.getClass().getName(),
							"start download for viewtype: "
									+ intTargetViewType);
				showLoading(R.string.loading,
						R.string.loading_msg_downloadserver, null);

				if (intCurrentViewType == VIEWTYPE_ACTIVITIES) {
					loadActivityList();
				} else if (intCurrentViewType == VIEWTYPE_LIKEMOVIES) {
					loadLikedMovieList();
				} else if (intCurrentViewType == VIEWTYPE_COMMENTS) {
					loadReviewList();
				}
			}
		}
		return true;
	}

	/**
	 * Gives the chosen tab its on background, its on icon and a white title, and sets the other
	 * two tabs to off with dark grey titles. Any other type value changes nothing.
	 */
	private void highlightViewType(final int intTargetViewType) {
		_Handler.post(new Runnable() {
			@Override
			public void run() {
				// Tab Layout
				if (intTargetViewType == VIEWTYPE_ACTIVITIES) {
					llProfileTab1
							.setBackgroundResource(R.drawable.profile_tab_right_on);
					imgProfileIconTab1
							.setImageResource(R.drawable.profile_tab_event_on);
					txtProfileTitleTab1.setTextColor(getResources().getColor(
							R.color.white));
					llProfileTab2
							.setBackgroundResource(R.drawable.profile_tab_middle_off);
					imgProfileIconTab2
							.setImageResource(R.drawable.profile_tab_like_off);
					txtProfileTitleTab2.setTextColor(getResources().getColor(
							R.color.darkgrey));
					llProfileTab3
							.setBackgroundResource(R.drawable.profile_tab_left_off);
					imgProfileIconTab3
							.setImageResource(R.drawable.profile_tab_comment_off);
					txtProfileTitleTab3.setTextColor(getResources().getColor(
							R.color.darkgrey));
				} else if (intTargetViewType == VIEWTYPE_LIKEMOVIES) {
					llProfileTab1
							.setBackgroundResource(R.drawable.profile_tab_right_off);
					imgProfileIconTab1
							.setImageResource(R.drawable.profile_tab_event_off);
					txtProfileTitleTab1.setTextColor(getResources().getColor(
							R.color.darkgrey));
					llProfileTab2
							.setBackgroundResource(R.drawable.profile_tab_middle_on);
					imgProfileIconTab2
							.setImageResource(R.drawable.profile_tab_like_on);
					txtProfileTitleTab2.setTextColor(getResources().getColor(
							R.color.white));
					llProfileTab3
							.setBackgroundResource(R.drawable.profile_tab_left_off);
					imgProfileIconTab3
							.setImageResource(R.drawable.profile_tab_comment_off);
					txtProfileTitleTab3.setTextColor(getResources().getColor(
							R.color.darkgrey));
				} else if (intTargetViewType == VIEWTYPE_COMMENTS) {
					llProfileTab1
							.setBackgroundResource(R.drawable.profile_tab_right_off);
					imgProfileIconTab1
							.setImageResource(R.drawable.profile_tab_event_off);
					txtProfileTitleTab1.setTextColor(getResources().getColor(
							R.color.darkgrey));
					llProfileTab2
							.setBackgroundResource(R.drawable.profile_tab_middle_off);
					imgProfileIconTab2
							.setImageResource(R.drawable.profile_tab_like_off);
					txtProfileTitleTab2.setTextColor(getResources().getColor(
							R.color.darkgrey));
					llProfileTab3
							.setBackgroundResource(R.drawable.profile_tab_left_on);
					imgProfileIconTab3
							.setImageResource(R.drawable.profile_tab_comment_on);
					txtProfileTitleTab3.setTextColor(getResources().getColor(
							R.color.white));
				}
			}
		});
	}

	/**
	 * Builds the activity ListView from activityList and caches it, or shows the no-activity
	 * message when the list is null or empty. The loading dialog closes in both cases.
	 */
	private void loadActivityList() {
		_Handler.post(new Runnable() {
			@Override
			public void run() {
				if ((activityList != null) && (activityList.size() > 0)) {
					currentListView = new ListView(_self);
					currentListView
							.setAdapter(new ActivityListAdapter(activityList));
					currentListView.setVerticalScrollBarEnabled(false);
					currentListView.setCacheColorHint(Color.TRANSPARENT);
					// Cached so later switches back to this tab reuse the list.
					mpViewTypeListView.put(VIEWTYPE_ACTIVITIES,
							currentListView);
					llContentList.addView(currentListView, new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.MATCH_PARENT,
							LinearLayout.LayoutParams.WRAP_CONTENT));
					llContentList.setVisibility(View.VISIBLE);
					llNoDataView.setVisibility(View.GONE);
					dismissLoading();
				} else {
					llContentList.setVisibility(View.GONE);
					txtNoData.setText(R.string.nodata_friendactivity);
					llNoDataView.setVisibility(View.VISIBLE);
					dismissLoading();
				}
			}
		});
	}

	/**
	 * Keeps only the liked ids that have an entry in movieInfoList, in their original order, then
	 * asks for like data for all of them at once. Liked ids A, B and C with only A and C known
	 * give a two-row list. The list is shown whether the like request succeeds or fails.
	 */
	private void loadLikedMovieList() {
		if ((likedMovieIdList != null) && (likedMovieIdList.size() > 0)) {
			List<String> validMovieIdList = new ArrayList<String>();
			for (String movieId : likedMovieIdList)
				if ((movieInfoList != null) && (movieInfoList.get(movieId) != null))
					validMovieIdList.add(movieId);
			// Copied into an array because the like request takes a String array of show ids. If
			// no id survived the filter, the array is empty and the list step shows the no-data
			// message.
			String[] strShowIds = new String[validMovieIdList.size()];
			for (int i = 0; i < validMovieIdList.size(); i++) {
				strShowIds[i] = validMovieIdList.get(i);
			}
			if (ResourceTaker.ISDEBUG)
				Log.d(this.getClass().getName(),
						"validMovieIdList: "
								+ ((validMovieIdList != null) ? validMovieIdList
										.size() : "null"));
			rat.getShowLikeTaker().getData(
					strShowIds,
					new BasicCallBack<Map<String, LikeBean>>() {

						@Override
						public void recivedData(
								Map<String, LikeBean> likeInfoList) {
							// A null result becomes an empty map, so later get and put calls on
							// likeInfoList have a map to work on.
							UserProfileActivity.this.likeInfoList = (likeInfoList != null) ? likeInfoList
									: new HashMap<String, LikeBean>();
							if (ResourceTaker.ISDEBUG)
								Log.d(this.getClass().getName(),
										"Show Like got: "
												+ ((likeInfoList != null) ? likeInfoList
														.size() : "null"));
							showLikedMovieList(validMovieIdList);
						}

						@Override
						public void onFail(Exception ex) {
							rat.setLastError(ex);

							if (_AbstractResourceTaker.ISDEBUG) {
								Log.d(this.getClass().getName(),
										"Show Like fail", ex);
							}
							// On failure the map is empty, so each row falls back to fetching its
							// own like count in MovieListAdapter.
							likeInfoList = new HashMap<String, LikeBean>();
							showLikedMovieList(validMovieIdList);
						}
					});
		} else {
			// A null or empty liked list shows the no-liked-show message without any request.
			_Handler.post(new Runnable() {
				@Override
				public void run() {
					llContentList.setVisibility(View.GONE);
					txtNoData.setText(R.string.nodata_likemovie);
					llNoDataView.setVisibility(View.VISIBLE);
					dismissLoading();
				}
			});
		}
	}

	/**
	 * Builds, caches and attaches the liked-show list, and uses the adapter as the item click
	 * listener too. An empty valid list, such as when no liked id was in the movie database, shows
	 * the no-data message instead. The loading dialog is dismissed at the end in both branches.
	 */
	private void showLikedMovieList(final List<String> validMovieIdList) {
		_Handler.post(new Runnable() {
			@Override
			public void run() {
				if (ResourceTaker.ISDEBUG)
					Log.d(this.getClass().getName(), "showLikedMovieList");
				if (validMovieIdList.size() > 0) {
					currentListView = new ListView(_self);
					currentListView.setVerticalScrollBarEnabled(false);
					currentListView.setCacheColorHint(Color.TRANSPARENT);
					MovieListAdapter adpater = new MovieListAdapter(
							validMovieIdList);
					currentListView.setAdapter(adpater);
					currentListView.setOnItemClickListener(adpater);
					mpViewTypeListView.put(VIEWTYPE_LIKEMOVIES,
							currentListView);
					llContentList.addView(currentListView, new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.MATCH_PARENT,
							LinearLayout.LayoutParams.WRAP_CONTENT));
					llContentList.setVisibility(View.VISIBLE);
					llNoDataView.setVisibility(View.GONE);
				} else {
					llContentList.setVisibility(View.GONE);
					txtNoData.setText(R.string.nodata_likemovie);
					llNoDataView.setVisibility(View.VISIBLE);
					dismissLoading();
				}
				dismissLoading();
			}
		});
	}

	/**
	 * Builds the comments list with whatever commentLikeList holds now, which is null if the like
	 * request has not returned yet; loadExtraData_Like updates the adapter later. A null or empty
	 * comment list shows the no-comment message.
	 */
	private void loadReviewList() {
		_Handler.post(new Runnable() {
			@Override
			public void run() {
				if ((commentByUserIdList != null)
						&& (commentByUserIdList.size() > 0)) {
					currentListView = new ListView(_self);
					currentListView.setVerticalScrollBarEnabled(false);
					currentListView.setCacheColorHint(Color.TRANSPARENT);
					ReviewListAdapter adpater = new ReviewListAdapter(
							commentByUserIdList, commentLikeList);
					currentListView.setAdapter(adpater);
					currentListView.setOnItemClickListener(adpater);
					mpViewTypeListView.put(VIEWTYPE_COMMENTS, currentListView);
					llContentList.addView(currentListView, new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.MATCH_PARENT,
							LinearLayout.LayoutParams.WRAP_CONTENT));
					llContentList.setVisibility(View.VISIBLE);
					llNoDataView.setVisibility(View.GONE);
					dismissLoading();
				} else {
					llContentList.setVisibility(View.GONE);
					txtNoData.setText(R.string.nodata_comment);
					llNoDataView.setVisibility(View.VISIBLE);
					dismissLoading();
				}
			}
		});
	}

	/**
	 * Builds one CommentKey per comment, pairing its movie id and comment id in list order (3
	 * comments fill slots 0 to 2), and fetches like data for all of them in one request. On
	 * success it stores the map, gives it to an existing comments adapter and re-binds the list if
	 * the comments tab is shown. On failure it only logs and marks the call done, so rows keep
	 * zero likes.
	 */
	private void loadExtraData_Like(
			final CommentByUserIdList commentByUserIdList) {
		// Generate CommentKey Array
		CommentKey[] commentIds = new CommentKey[commentByUserIdList.size()];
		int intIndex = 0;
		for (CommentInfoByUserId commentInfo : commentByUserIdList) {
			CommentKey commentKey = new CommentKey();
			commentKey.strShowId = commentInfo.movieid;
			commentKey.strCommentId = commentInfo.id;
			commentIds[intIndex++] = commentKey;
		}

		isExtraCalling[0] = rat
				.getCommentLikeTaker()
				.getData(
						commentIds,
						new BasicCallBack<Map<String, Map<String, LikeBean>>>() {

							@Override
							public void recivedData(
									Map<String, Map<String, LikeBean>> commentsLike) {
								if (ResourceTaker.ISDEBUG)
									Log.d(this.getClass().getName(),
											"Comment got");
								commentLikeList = commentsLike;
								isExtraCalling[0] = false;
								isExtraCalled[0] = true;

								// Refresh List
								_Handler.post(new Runnable() {
									@Override
									public void run() {
										// The comments list may not exist yet; when it is built
										// later, loadReviewList passes commentLikeList in
										// directly.
										ListView lvComments = mpViewTypeListView.get(VIEWTYPE_COMMENTS);
										if ((lvComments != null) && (lvComments.getAdapter() instanceof ReviewListAdapter))
											((ReviewListAdapter) lvComments.getAdapter()).commentLikeList = commentLikeList;
										// While comments are shown, currentListView is that list,
										// so re-binding its rows shows the new counts.
										if ((VIEWTYPE_COMMENTS == intCurrentViewType)) {
											((BaseAdapter) currentListView
													.getAdapter())
													.notifyDataSetChanged();
										}
									}
								});
							}

							@Override
							public void onFail(Exception ex) {
								rat.setLastError(ex);

								if (_AbstractResourceTaker.ISDEBUG) {
									Log.d(this.getClass().getName(),
											"Get Comments Like fail", ex);
								}
								isExtraCalling[0] = false;
								isExtraCalled[0] = true;
							}

						});
	}

	/**
	 * When the window gains focus, starts the award animation if one is set and not already
	 * running.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		if (hasFocus && (awardAni != null)) {
			if (ResourceTaker.ISDEBUG)
				Log.d(this.getClass().getName(),
						"awardAni.isRunning: " + awardAni.isRunning());
			if (!awardAni.isRunning()) {
				awardAni.run();
			}
		}
	}

	/*
	 * User Activity Adapter
	 */
	public class ActivityListAdapter extends BaseAdapter {

		/**
		 * One user's feed. Rows take the user id and name from the list itself, not from each
		 * bean, so every row shows the same author.
		 */
		ActivityBeanList list;

		/**
		 * Turns off fade-in and the loading placeholder on imageLoader; the setting is on the
		 * shared loader, not on this adapter.
		 */
		public ActivityListAdapter(ActivityBeanList list) {
			super();
			this.list = list;
			imageLoader.setImageFadeIn(false);
			imageLoader.setLoadingImage(null);
		}

		@Override
		public int getCount() {
			return list.size();
		}

		/**
		 * Returns the position itself rather than the bean; getView reads beans straight from
		 * list.
		 */
		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Reuses convertView when one is given, so every piece of view state set below is set
		 * again for each row; this is why the banner and background are cleared before the new
		 * banner loads.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final View view;
			view = (convertView == null) ? ((LayoutInflater) getSystemService(
					Context.LAYOUT_INFLATER_SERVICE)).inflate(
					R.layout.listitem_userprofileactivitiy, null)
					: convertView;

			ImageView imgMovieBanner = (ImageView) view
					.findViewById(R.id.imgMovieBanner);
			LinearLayout llComment = (LinearLayout) view
					.findViewById(R.id.llComment);
			LinearLayout llStarCriticsTitle = (LinearLayout) view
					.findViewById(R.id.llStarCriticsTitle);
			CommentTextView txtContent = (CommentTextView) view
					.findViewById(R.id.txtContent);
			ImageView imgProfilePic = (ImageView) view
					.findViewById(R.id.imgProfilePic);
			TextView txtUsername = (TextView) view
					.findViewById(R.id.txtUsername);
			TextView txtDate = (TextView) view.findViewById(R.id.txtDate);

			ActivityBean bean = list.get(position);
			final String strId = bean.strId;
			final String strRefData = bean.strRefData;
			final String strRefType = bean.strRefType;
			// Finds the movie the activity refers to. For fdComment and likeComment the id is the
			// text between the strmovieidS and strmovieidE markers in strRefData, so
			// xstrmovieidS123strmovieidEgreat gives 123, and it is empty when either marker is
			// missing. A null strRefData leaves the id null. For likeMovie strRefData is the id
			// itself.
			String strRefMovieId = "";
			if (strRefType.equals("fdComment")) {
				if ((bean.strRefData != null)
						&& strRefType.equals("fdComment")) {
					if ((strRefData.indexOf("strmovieidS") > -1)
							&& (strRefData.indexOf("strmovieidE") > -1))
						strRefMovieId = strRefData.substring(
								strRefData.indexOf("strmovieidS")
										+ "strmovieidS".length(),
								strRefData.indexOf("strmovieidE")); // fdComment
					else
						strRefMovieId = "";
				} else {
					strRefMovieId = strRefData; // fdComment
				}
			} else if (strRefType
					.equals("likeMovie")) {
				strRefMovieId = strRefData; // likeMovie
			} else if (strRefType
					.equals("likeComment")) {
				if ((bean.strRefData != null)
						&& strRefType.equals("likeComment")) {
					if ((strRefData.indexOf("strmovieidS") > -1)
							&& (strRefData.indexOf("strmovieidE") > -1))
						strRefMovieId = strRefData.substring(
								strRefData.indexOf("strmovieidS")
										+ "strmovieidS".length(),
								strRefData.indexOf("strmovieidE")); // likeComment
					else
						strRefMovieId = "";
				} else {
					strRefMovieId = strRefData; // likeComment
				}
			}

			// Only addFriend activities carry a friend's user id, taken whole from strRefData.
			String strRefFriendId = "";
			if (strRefType.equals("addFriend")) {
				strRefFriendId = strRefData; // addFriend
			}

			final String strUserId = list.strUserId;
			String strRawMessage = bean.strMessage;
			final String strUsername = list.strName;
			if (ResourceTaker.ISDEBUG) {
				Log.d(this.getClass().getName(), "strId: " + strId);
				Log.d(this.getClass().getName(), "strRefType: " + strRefType);
				Log.d(this.getClass().getName(), "strRefData: " + strRefData);
				Log.d(this.getClass().getName(), "strRefMovieId: "
						+ strRefMovieId);
				Log.d(this.getClass().getName(), "strRawMessage: "
						+ strRawMessage);
				Log.d(this.getClass().getName(), "strUserId/strUsername: "
						+ strUserId + "/ " + strUsername);
			}

			// Star Critics
			boolean isStarCritics = false;
			// Marks the row as a star critic's when the bean's awards contain STARCRITICS, which
			// shows the star-critics title line.
			String[] strAwardList = bean.strAwards;
			if ((strAwardList != null) && (strAwardList.length > 0)) {
				for (int i = 0; (i < strAwardList.length) && !isStarCritics; i++) {
					if (strAwardList[i].equals("STARCRITICS")) {
						isStarCritics = true;
					}
				}
			}
			if (isStarCritics) {
				llStarCriticsTitle.setVisibility(View.VISIBLE);
			} else {
				llStarCriticsTitle.setVisibility(View.GONE);
			}

			// User Profile Pic
			String strProfileUrl = "getuserimage.image"
					.toLowerCase().equals("http://") ? "getuserimage.image"
					: (rat.getPassbook().getMPassportDomain() + "/java/mepassport/" + "getuserimage.image");
			// Same URL rule as the header picture, but with the feed owner's id from the list.
			strProfileUrl += "?uid=" + strUserId;
			// The default picture is set first, so a reused row does not keep the previous row's
			// image while the new one loads.
			imgProfilePic.setImageResource(R.drawable.fbprofilepic);
			imageLoader.loadImage(strProfileUrl, imgProfilePic,
					defaultUserBitmap);
			if (!alImageViewNeedRecycle.contains(imgProfilePic))
				alImageViewNeedRecycle.add(imgProfilePic);
			txtUsername.setText(strUsername);

			// A leading @name@ tag is cut from the message: the substring from 0 through the
			// second @, so @abc@ liked #X# becomes a leading space followed by liked #X#. Without
			// a second @ the end index is -1 plus 1, which is 0, so nothing is removed.
			// Pattern.quote makes replaceFirst match the tag as literal text.
			String strAtUsername = "";
			if (strRawMessage.indexOf("@") == 0) {
				strAtUsername = strRawMessage.substring(
						strRawMessage.indexOf("@"),
						strRawMessage.indexOf("@", strRawMessage.indexOf("@") + 1) + 1);
			}
			strRawMessage = strRawMessage.replaceFirst(Pattern.quote(strAtUsername), "");

			// Each reference type rewrites the message so the part to emphasise sits between the
			// first and last # characters; the span code below depends on that. The highlight
			// start and end strings come from resources.
			String strFinalMessage = "";
			// Tagging Message
			if (strRefType.equals("fdComment")) {
				// fdComment: the first #...# pair is taken as the movie name and replaced by #
				// plus name, start highlight, review and end highlight plus #, where the review is
				// everything after the strmovieidE marker in strRefData.
				String strMessage_movieName = "";
				String strTempMessage = strRawMessage;
				if (strTempMessage.indexOf("#") > -1 && strTempMessage.indexOf("#", strTempMessage.indexOf("#") + 1) > -1) {
					strMessage_movieName = strTempMessage.substring(
							strTempMessage.indexOf("#"),
							strTempMessage.indexOf("#",
									strTempMessage.indexOf("#") + 1) + 1);
				}
				String strMovieName = strMessage_movieName.replaceAll("#", "");
				String strReview = (strRefData != null && strRefData.indexOf("strmovieidE") > -1 ? strRefData.substring(strRefData
						.indexOf("strmovieidE")
						+ "strmovieidE".length()) : "");
				String strTempReplaceMessage = "#"
						+ strMovieName
						+ getResources().getString(
								R.string.txtStartHighlight)
						+ ""
						+ strReview
						+ ""
						+ getResources().getString(
								R.string.txtEndHighlight)
						+ "#";
				strFinalMessage = strRawMessage.replace(strMessage_movieName,
						strTempReplaceMessage);
			} else if (strRefType.equals("likeMovie")) {
				// likeMovie: the movie name between the first pair of # is wrapped in the
				// highlight strings and kept between # characters.
				String strMessage_movieName = "";
				String strTempMessage = strRawMessage;
				if (strTempMessage.indexOf("#") > -1 && strTempMessage.indexOf("#", strTempMessage.indexOf("#") + 1) > -1) {
					strMessage_movieName = strTempMessage.substring(
							strTempMessage.indexOf("#"),
							strTempMessage.indexOf("#",
									strTempMessage.indexOf("#") + 1) + 1);
				}
				String strMovieName = strMessage_movieName.replaceAll("#", "");
				String strTempReplaceMessage = "#"
						+ getResources().getString(
								R.string.txtStartHighlight)
						+ strMovieName
						+ getResources().getString(
								R.string.txtEndHighlight)
						+ "#";
				strFinalMessage = strRawMessage.replace(strMessage_movieName,
						strTempReplaceMessage);
			} else if (strRefType.equals("likeComment")) {
				// likeComment: the message is rebuilt from the txtlikecommentmsg template. Its
				// username, movie and review placeholders are filled with the first @...@ name,
				// the first #...# name and the highlighted review text taken after the strmovieidE
				// marker.
				String strMessage_friend = "";
				String strTempMessage = strRawMessage;
				if (strTempMessage.indexOf("@") > -1 && strTempMessage.indexOf("@", strTempMessage.indexOf("@") + 1) > -1) {
					strMessage_friend = strTempMessage.substring(
							strTempMessage.indexOf("@"),
							strTempMessage.indexOf("@",
									strTempMessage.indexOf("@") + 1) + 1);
				}
				String strFriend = strMessage_friend.replaceAll("@", "");
				String strMovieName = "";
				if (strTempMessage.indexOf("#") > -1 && strTempMessage.indexOf("#", strTempMessage.indexOf("#") + 1) > -1) {
					strMovieName = strTempMessage.substring(
							strTempMessage.indexOf("#"),
							strTempMessage.indexOf("#",
									strTempMessage.indexOf("#") + 1) + 1);
				}
				strMovieName = strMovieName.replaceAll("#", "");
				String strReview = getResources().getString(
						R.string.txtStartHighlight)
						+ (strRefData != null && strRefData.indexOf("strmovieidE") > -1 ? strRefData.substring(strRefData
								.indexOf("strmovieidE")
								+ "strmovieidE".length()) : "")
						+ getResources().getString(
								R.string.txtEndHighlight);
				strTempMessage = getResources().getString(
						R.string.txtlikecommentmsg);
				strTempMessage = strTempMessage.replace("%%%USERNAME%%%",
						strFriend);
				strTempMessage = strTempMessage.replace("%%%MOVIE%%%",
						strMovieName);
				strTempMessage = strTempMessage.replace("%%%REVIEW%%%",
						strReview);
				strFinalMessage = strTempMessage;
			} else if (strRefType.equals("playVelvaro")) {
				strFinalMessage = strRawMessage;
			} else if (strRefType.equals("addFriend")) {
				// addFriend: the name between the next pair of @ becomes a highlighted name
				// between # characters; a leading @name@ tag was already removed above.
				String strMatch = "";
				String strTempMessage = strRawMessage;
				if (strTempMessage.indexOf("@") > -1 && strTempMessage.indexOf("@", strTempMessage.indexOf("@") + 1) > -1) {
					strMatch = strTempMessage.substring(
							strTempMessage.indexOf("@"),
							strTempMessage.indexOf("@",
									strTempMessage.indexOf("@") + 1) + 1);
				}
				String strFriend = strMatch.replaceAll("@", "");
				String strTempReplaceMessage = "#"
						+ getResources().getString(
								R.string.txtStartHighlight) + strFriend
						+ getResources().getString(
								R.string.txtEndHighlight) + "#";
				strFinalMessage = strRawMessage.replace(strMatch,
						strTempReplaceMessage);
			} else if (strRefType.equals("award")) {
				strFinalMessage = strRawMessage;
				if (strRefData.equals("STARCRITICS")) {
				}
			} else if (strRefType.equals("redeemItem")) {
				// redeemItem: the item name between the first pair of # is wrapped in the
				// highlight strings.
				String strMatch = "";
				String strTempMessage = strRawMessage;
				if (strTempMessage.indexOf("#") > -1 && strTempMessage.indexOf("#", strTempMessage.indexOf("#") + 1) > -1) {
					strMatch = strTempMessage.substring(
							strTempMessage.indexOf("#"),
							strTempMessage.indexOf("#",
									strTempMessage.indexOf("#") + 1) + 1);
				}
				String strRedeemItem = strMatch.replaceAll("#", "");
				String strTempReplaceMessage = "#"
						+ getResources().getString(
								R.string.txtStartHighlight) + strRedeemItem
						+ getResources().getString(
								R.string.txtEndHighlight) + "#";
				strFinalMessage = strRawMessage.replace(strMatch,
						strTempReplaceMessage);
			} else if (strRefType.equals("inviteFriend")) {
				strFinalMessage = strRawMessage;
			} else if (strRefType.equals("inviteEvent")) {
				strFinalMessage = strRawMessage;
			} else if (strRefType.equals("inviteMovie")) {
				// inviteMovie: handled like likeMovie, except that a message without a # pair is
				// kept unchanged.
				String strMessage_movieName = "";
				String strTempMessage = strRawMessage;
				if (strTempMessage.indexOf("#") > -1 && strTempMessage.indexOf("#", strTempMessage.indexOf("#") + 1) > -1) {
					strMessage_movieName = strTempMessage.substring(
							strTempMessage.indexOf("#"),
							strTempMessage.indexOf("#",
									strTempMessage.indexOf("#") + 1) + 1);
				}
				if (!strMessage_movieName.equals("")) {
					String strMovieName = strMessage_movieName
							.replaceAll("#", "");
					String strTempReplaceMessage = "#"
							+ getResources().getString(
									R.string.txtStartHighlight)
							+ strMovieName
							+ getResources().getString(
									R.string.txtEndHighlight) + "#";
					strFinalMessage = strRawMessage.replace(
							strMessage_movieName, strTempReplaceMessage);
				} else {
					strFinalMessage = strRawMessage;
				}
			}

			// Both positions are taken before # is swapped for a space, and the swap keeps the
			// length, so the indices still point at the same places. Liked #Movie# gives start 6
			// and end 12; the 13-character result gets the description style on 0 to 6 and the
			// comment style on 7 to 12.
			final int intStartPos = strFinalMessage.indexOf("#");
			final int intEndPos = strFinalMessage.lastIndexOf("#");

			strFinalMessage = strFinalMessage.replaceAll("#", " ");
			// Message Format
			SpannableString text = new SpannableString(strFinalMessage);
			// Text before the first # gets the description style, and the text between two
			// distinct # gets the comment style. When the message starts with #, the comment style
			// runs from 0 up to the last #.
			if (intStartPos > 0) {
				text.setSpan(new TextAppearanceSpan(_self,
						R.style.UserProfileActivityDesc), 0, intStartPos,
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				if (intEndPos > intStartPos)
					text.setSpan(new TextAppearanceSpan(_self,
							R.style.UserProfileActivityComment),
							intStartPos + 1, intEndPos,
							Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			} else if (intStartPos == 0) {
				text.setSpan(new TextAppearanceSpan(_self,
						R.style.UserProfileActivityComment), intStartPos,
						intEndPos, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}

			// When text follows the last #, the description style runs from just after it up to
			// length minus one, exclusive.
			if ((intEndPos < (strFinalMessage.length() - 1))
					&& (intEndPos > -1)) {
				text.setSpan(new TextAppearanceSpan(_self,
						R.style.UserProfileActivityDesc), intEndPos + 1,
						strFinalMessage.length() - 1,
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}

			txtContent.setText(text, TextView.BufferType.SPANNABLE);
			// bean.dtDate is formatted with sdf, which all rows share.
			txtDate.setText(sdf.format(bean.dtDate));

			// Tapping the message opens the movie page for comment and like-movie activities, or
			// the friend's profile for addFriend, each only when an id was found.
			if (strRefType.equals("fdComment")) {
				if ((strRefMovieId != null) && !strRefMovieId.equals("")) {
					final String strMovieId = strRefMovieId;
					txtContent.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent in = new Intent(_self,
									MovieDetailActivity.class);
							in.putExtra("MODE", 0);
							in.putExtra("SHOWID", strMovieId);
							in.putExtra("From", "User Info");
							startActivity(in);
						}
					});
				}
			} else if (strRefType.equals("likeMovie")) {
				if ((strRefMovieId != null) && !strRefMovieId.equals("")) {
					final String strMovieId = strRefMovieId;
					txtContent.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent in = new Intent(_self,
									MovieDetailActivity.class);
							in.putExtra("MODE", 0);
							in.putExtra("SHOWID", strMovieId);
							in.putExtra("From", "User Info");
							startActivity(in);
						}
					});
				}
			} else if (strRefType.equals("addFriend")) {
				// tag addfriend
				if ((strRefFriendId != null) && !strRefFriendId.equals("")) {
					final String strFriendId = strRefFriendId;
					txtContent.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View view) {
							Intent intent = new Intent(_self,
									UserProfileActivity.class);
							intent.putExtra(EXTRA_MEUSERID, strFriendId);
							startActivity(intent);
						}
					});
				}
			}
			// Add Username Click Listener
			txtUsername.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					// Opens the feed owner's profile only when it differs from the profile on
					// screen, so tapping the current user does not stack another copy of this
					// page; the picture below does the same.
					if (((strUserId != null) && !strUserId
							.equals(userInfo.strUserId))) {
						Intent intent = new Intent(_self,
								UserProfileActivity.class);
						intent.putExtra(EXTRA_MEUSERID, strUserId);
						startActivity(intent);
					}
				}
			});
			// Add User Profile Pic Click Listener
			imgProfilePic.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					if (((strUserId != null) && !strUserId
							.equals(userInfo.strUserId))) {
						Intent intent = new Intent(_self,
								UserProfileActivity.class);
						intent.putExtra(EXTRA_MEUSERID, strUserId);
						startActivity(intent);
					}
				}
			});

			// Banner state is cleared before the posted load, so a reused row does not keep an
			// earlier banner.
			imgMovieBanner.setImageDrawable(null);
			txtContent.setBackgroundDrawable(null);
			imgMovieBanner.setVisibility(View.GONE);

			final String strMovieId = strRefMovieId;
			// Posted, so the banner code runs after getView returns and reads llComment's size at
			// that time. With enough memory and a known movie, the banner URL is the API path for
			// the movie id, unless the movie has a Base64-encoded bannerurl, whose decoded text
			// replaces it. Otherwise the fixed list_03 drawable is shown at the top left at full
			// width.
			_Handler.post(new Runnable() {
				@Override
				public void run() {
					if (ResourceTaker.ISDEBUG)
						Log.d(this.getClass().getName(),
								"moviecommentbackground: llComment: "
										+ llComment.getHeight() + "/"
										+ llComment.getWidth());
					if (rat.isMemoryEnoughToDownloadMovieBanner()) {
						MovieInfo finalMovieInfo = movieInfoList.get(strMovieId);
						if (finalMovieInfo != null) { // Load from movieDB
							if (ResourceTaker.ISDEBUG)
								Log.d(this.getClass().getName(),
										"moviecommentbackground movieInfo "
												+ finalMovieInfo.id
												+ " got");
							// Load Cover File
							String strMovieBannerUrl = rat.getAPIDomain()
									+ "/java/MTELMovieWidgetAPI/getmoviebanner.api?movieid="
									+ finalMovieInfo.id + "&"
									+ rat.getCommonParameter();
							if ((finalMovieInfo.bannerurl != null)
									&& (finalMovieInfo.bannerurl.length() > 0))
								strMovieBannerUrl = new String(
										jodd.util.Base64
												.decode(finalMovieInfo.bannerurl));

							if (ResourceTaker.ISDEBUG)
								Log.d(this.getClass().getName(),
										"moviecommentbackground strMovieBannerUrl "
												+ strMovieBannerUrl);

							((ImageFetcher) imageLoader)
									.setImageSize(rat.getScreenWidth());
							// The height is the smaller of the comment block's height and 240/640
							// of the screen width: a 720-pixel width gives 270, so a 200-pixel
							// comment block yields 200.
							int intImageHeight = Math
									.min(llComment.getHeight(), rat
											.getScreenWidth()
											* (240) / (640));
							// The processor gets the comment block's width and the chosen height,
							// and is passed in both processor slots of loadImage.
							CommentImagePosterProcesser imagePosterProcesser = new CommentImagePosterProcesser(rat,"UserActivityImageBannerFadeOut",llComment.getWidth(),intImageHeight);
							imageLoader.loadImage(strMovieBannerUrl, imgMovieBanner,null,imagePosterProcesser,imagePosterProcesser);
							RelativeLayout.LayoutParams bannerParams = (RelativeLayout.LayoutParams) imgMovieBanner.getLayoutParams();
							bannerParams.width = rat.getScreenWidth();
							bannerParams.height = intImageHeight;
							imgMovieBanner.setLayoutParams(bannerParams);
							imgMovieBanner.setVisibility(View.VISIBLE);
							if (!alImageViewNeedRecycle.contains(imgMovieBanner))
								alImageViewNeedRecycle.add(imgMovieBanner);
						} else {
							RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(
									ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
							rl.addRule(RelativeLayout.ALIGN_PARENT_TOP);
							rl.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
							imgMovieBanner.setLayoutParams(rl);
							imgMovieBanner.setVisibility(View.VISIBLE);
							imgMovieBanner.setImageResource(R.drawable.list_03);
						}
					} else {
						RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(
								ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
						rl.addRule(RelativeLayout.ALIGN_PARENT_TOP);
						rl.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
						imgMovieBanner.setLayoutParams(rl);
						imgMovieBanner.setVisibility(View.VISIBLE);
						imgMovieBanner.setImageResource(R.drawable.list_03);
					}
				}
			});

			return view;
		}
	}

	/*
	 * User Liked Movie Adapter
	 */
	public class MovieListAdapter extends BaseAdapter implements
			AdapterView.OnItemSelectedListener, AdapterView.OnItemClickListener {
		/**
		 * Ids already filtered against movieInfoList, so the movieInfo lookup in getView finds an
		 * entry for each row.
		 */
		List<String> likedMovieList;

		public MovieListAdapter(List<String> likedMovieList) {
			super();
			this.likedMovieList = likedMovieList;
		}

		@Override
		public int getCount() {
			return likedMovieList.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Binds one liked show: poster, title, stars, like count, comment count and the like
			// and comment buttons. Like counts come from likeInfoList when present, otherwise from
			// a request for this one movie.
			final String strMovieId = likedMovieList.get(position);
			if (ResourceTaker.ISDEBUG)
				Log.d(this.getClass().getName(), "showLikedMovie item:"
						+ strMovieId);
			final MovieInfo movieInfo = movieInfoList.get(strMovieId);
			View view;
			view = (convertView == null) ? ((LayoutInflater) getSystemService(
					Context.LAYOUT_INFLATER_SERVICE)).inflate(
					R.layout.listitem_userprofilelikedmovie, null)
					: convertView;
			ImageView imgPoster = (ImageView) view
					.findViewById(R.id.imgPoster);
			TextView txtMovieName = (TextView) view
					.findViewById(R.id.txtMovieName);
			TextView txtLike = (TextView) view.findViewById(R.id.txtLike);
			ImageView[] imgRating = new ImageView[5];
			imgRating[0] = (ImageView) view.findViewById(R.id.imgRating1);
			imgRating[1] = (ImageView) view.findViewById(R.id.imgRating2);
			imgRating[2] = (ImageView) view.findViewById(R.id.imgRating3);
			imgRating[3] = (ImageView) view.findViewById(R.id.imgRating4);
			imgRating[4] = (ImageView) view.findViewById(R.id.imgRating5);
			TextView txtComment = (TextView) view
					.findViewById(R.id.txtComment);
			LinearLayout btnLike = (LinearLayout) view
					.findViewById(R.id.btnLike);
			LinearLayout btnComment = (LinearLayout) view
					.findViewById(R.id.btnComment);
			btnComment.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent in = new Intent(getParentActivity(),
							MovieDetailActivity.class);
					in.putExtra("MODE", 0);
					in.putExtra("TARGETTAB", 0);
					in.putExtra("SHOWID", movieInfo.id);
					in.putExtra("From", "User Info");
					startActivity(in);
				}
			});
			ImageView likeIcon = (ImageView) view
					.findViewById(R.id.imgLikeIcon);

			// rect.bottom from rat.resizeImageView, based on the default poster drawable, becomes
			// the image fetcher's size. posterurl is used when present, otherwise image, and the
			// chosen value is Base64-decoded into the URL.
			Rect rect = rat.resizeImageView(imgPoster,
					R.drawable.poster_default_small);
			imgPoster.setAdjustViewBounds(false);
			imgPoster.setScaleType(ImageView.ScaleType.FIT_CENTER);
			((ImageFetcher) imageLoader).setImageSize(rect.bottom);

			if ((movieInfo.posterurl != null) && !movieInfo.posterurl.equals(""))
				imageLoader.loadImage(
						new String(jodd.util.Base64
								.decode(movieInfo.posterurl)), imgPoster,
						defaultMovieBitmap);
			else
				imageLoader.loadImage(
						new String(jodd.util.Base64.decode(movieInfo.image)),
						imgPoster, defaultMovieBitmap);
			if (!alImageViewNeedRecycle.contains(imgPoster))
				alImageViewNeedRecycle.add(imgPoster);
			txtMovieName.setText(movieInfo.title);
			txtMovieName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 19f);
			// The rating string is divided by 10 in integer arithmetic, so 35 lights 3 stars; an
			// empty rating lights none.
			int rating = 0;
			if ((movieInfo.rating != null) && !movieInfo.rating.equals("")) {
				rating = (int) (Integer.parseInt(movieInfo.rating)) / 10;
			} else {
				txtLike.setText("0.0");
			}
			for (int i = 0; i < imgRating.length; i++) {
				if ((i + 1) <= rating) {
					imgRating[i].setImageDrawable(getResources().getDrawable(
							R.drawable.icon_star_on));
				} else {
					imgRating[i].setImageDrawable(getResources().getDrawable(
							R.drawable.icon_star_off));
				}
			}
			likeIcon.setImageResource(R.drawable.profile_tab_like_on);
			// The tag ties txtLike to this row's movie, so a late like response can tell whether
			// the reused row still shows it.
			txtLike.setTag(movieInfo);
			// Cached like data sets the count and, if the viewer already liked the movie, the off
			// icon. Otherwise a dash is shown and the count is fetched for this movie and stored
			// in likeInfoList.
			if ((likeInfoList != null)
					&& (likeInfoList.get(movieInfo.id) != null)) {
				if (ResourceTaker.ISDEBUG)
					Log.d(this.getClass().getName(), "Show Like Bean ("
							+ strMovieId + ") got");
				LikeBean likeBean = likeInfoList.get(strMovieId);
				final boolean bnYouLiked = likeBean.bnYouLiked;
				if (likeBean.bnYouLiked) {
					likeIcon.setImageResource(R.drawable.profile_tab_like_off);
				}
				txtLike.setText("" + likeBean.intLike);
			} else {
				txtLike.setText("-");
				rat.getShowLikeTaker().getData(movieInfo.id,
						new BasicCallBack<LikeBean>() {

							@Override
							public void recivedData(final LikeBean like) {
								if (ResourceTaker.ISDEBUG)
									Log.d(this.getClass().getName(),
											"Show Like (" + strMovieId
													+ ") got");
								likeInfoList.put(movieInfo.id, like);
								_Handler.post(new Runnable() {
									@Override
									public void run() {
										// The row has been reused for another movie since the
										// request started, so the response is dropped.
										if (txtLike.getTag() != movieInfo) return;
										txtLike.setText("" + like.intLike);
										if (like.bnYouLiked) {
											likeIcon.setImageResource(R.drawable.profile_tab_like_off);
										}
									}
								});
							}

							@Override
							public void onFail(Exception ex) {
								if (ResourceTaker.ISDEBUG)
									Log.d(this.getClass().getName(),
											"Show Like (" + strMovieId
													+ ") fail");
								rat.setLastError(ex);
							}
						});
			}
			txtComment.setText(movieInfo.comment);
			// Button like
			btnLike.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Works only for logged-in viewers who have like data for this movie; without
					// an entry the tap does nothing. An already liked movie shows the
					// already-liked message and makes no request.
					if (rat.getPassport().isMPassportLogin()) {
						LikeBean likeBean = (likeInfoList != null) ? likeInfoList.get(strMovieId) : null;
						if (likeBean == null)
							return;
						if (!likeBean.bnYouLiked) {
							showLoading(R.string.loading,
									R.string.loading_msg_submit, null);
							rat.getPassport().likeShow(strMovieId,
									new BasicCallBack<Boolean>() {
										@Override
										public void recivedData(Boolean liked) {
											// On success the cached bean is marked liked and its
											// count goes up by one, e.g. 7 becomes 8. The row and
											// a confirmation are updated through _Handler, and the
											// like is posted as a status and shared to Facebook.
											if (liked) {
												// Increase like
												LikeBean likeBean = likeInfoList.get(strMovieId);
												likeBean.bnYouLiked = true;
												likeBean.intLike = likeBean.intLike + 1;
												likeInfoList.put(strMovieId, likeBean);
												final int intLike = likeBean.intLike;
												_Handler.post(new Runnable() {
													@Override
													public void run() {
														txtLike.setText(""+ intLike);
														likeIcon.setImageResource(R.drawable.profile_tab_like_off);
														dismissLoading();
														String strMessage = getResources().getString(R.string.txtLikeSuccess);
														String strConfirm = getResources().getString(R.string.btnConfirm);
														showError("",strMessage,strConfirm,new DialogInterface.OnClickListener() {
																public void onClick(DialogInterface dialog,int which) {
																}},
																null);
													}
												});

												// Post message for
												// like
												MESubmitStatus submitStatus = new MESubmitStatus(
														_self, rat
																.getPassport());
												submitStatus
														.likeMovie(movieInfo);

												// Post Message for
												// Facebook sharing
												FacebookShare fbShare = new FacebookShare(
														_self,
														rat.getFacebookPlug(),
														rat.getPassport());
												fbShare.likeMovie(movieInfo);
											}
										}

										@Override
										public void onFail(Exception ex) {
											// On failure the loading dialog closes and the failure
											// message is shown; an MPassportException supplies its
											// own text.
											dismissLoading();
											String strMessage = getResources().getString(R.string.txtLikeFail);
											if (ex instanceof MPassportException) {
												strMessage = ((MPassportException) ex).getErrorMessage();
											}
											showError("",strMessage,new DialogInterface.OnCancelListener() {

														@Override
														public void onCancel(DialogInterface arg0) {
														}
													});
										}
									});
						} else {
							String strMessage = getResources().getString(R.string.txtLikeAlready);
							showError("",strMessage,new DialogInterface.OnCancelListener() {

										@Override
										public void onCancel(DialogInterface arg0) {
										}
									});
						}
					}
				}
			});

			// Button Comment
			btnComment.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent in = new Intent(_self,
							MovieDetailActivity.class);
					in.putExtra("MODE", 0);
					in.putExtra("TARGETTAB", 0);
					in.putExtra("SHOWID", movieInfo.id);
					in.putExtra("From", "User Info");
					startActivity(in);
				}
			});

			return view;
		}

		@Override
		public void onItemSelected(AdapterView<?> parent, View view,
				int position, long id) {
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		}

		/**
		 * A row tap opens the movie's detail page, with User Info as the source.
		 */
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			String strMovieId = likedMovieList.get(position);
			Intent in = new Intent(_self,
					MovieDetailActivity.class);
			in.putExtra("MODE", 0);
			in.putExtra("SHOWID", strMovieId);
			in.putExtra("From", "User Info");
			startActivity(in);
		}

	}

	/*
	 * User Comment Adapter
	 */
	public class ReviewListAdapter extends BaseAdapter implements
			AdapterView.OnItemSelectedListener, AdapterView.OnItemClickListener {
		/**
		 * The adapter keeps its own reference to the like map. loadExtraData_Like replaces it
		 * after construction, and the like button below reads this field.
		 */
		CommentByUserIdList commentByUserIdList;
		Map<String, Map<String, LikeBean>> commentLikeList;

		public ReviewListAdapter(
				CommentByUserIdList commentByUserIdList,
				Map<String, Map<String, LikeBean>> commentLikeList) {
			super();
			this.commentByUserIdList = commentByUserIdList;
			this.commentLikeList = commentLikeList;
		}

		@Override
		public int getCount() {
			return commentByUserIdList.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final View view;
			CommentInfoByUserId commentInfo = commentByUserIdList.get(position);
			view = (convertView == null) ? ((LayoutInflater) getSystemService(
					Context.LAYOUT_INFLATER_SERVICE)).inflate(
					R.layout.listitem_userprofilereviews, null) : convertView;
			ImageView imgMovieBanner = (ImageView) view
					.findViewById(R.id.imgMovieBanner);
			LinearLayout llComment = (LinearLayout) view
					.findViewById(R.id.llComment);
			LinearLayout llStarCriticsTitle = (LinearLayout) view
					.findViewById(R.id.llStarCriticsTitle);
			View llStarCriticsPadding = view
					.findViewById(R.id.llStarCriticsPadding);
			final CommentTextView txtContent = (CommentTextView) view
					.findViewById(R.id.txtContent);
			TextView txtMovieName = (TextView) view
					.findViewById(R.id.txtMovieName);
			final TextView txtLike = (TextView) view.findViewById(R.id.txtLike);
			ImageView[] imgRating = new ImageView[5];
			imgRating[0] = (ImageView) view.findViewById(R.id.imgRating1);
			imgRating[1] = (ImageView) view.findViewById(R.id.imgRating2);
			imgRating[2] = (ImageView) view.findViewById(R.id.imgRating3);
			imgRating[3] = (ImageView) view.findViewById(R.id.imgRating4);
			imgRating[4] = (ImageView) view.findViewById(R.id.imgRating5);
			final TextView txtComment = (TextView) view
					.findViewById(R.id.txtComment);
			// LikeText
			final LinearLayout btnLike = (LinearLayout) view
					.findViewById(R.id.btnLike);
			// CommentText
			final LinearLayout btnComment = (LinearLayout) view
					.findViewById(R.id.btnComment);
			final ImageView likeIcon = (ImageView) view
					.findViewById(R.id.imgLikeIcon);
			ImageView imgProfilePic = (ImageView) view
					.findViewById(R.id.imgProfilePic);
			TextView txtUsername = (TextView) view
					.findViewById(R.id.txtUsername);
			TextView txtDate = (TextView) view.findViewById(R.id.txtDate);

			final String strCommentId = commentInfo.id;
			final String strMovieId = commentInfo.movieid;
			String strMovieName = commentInfo.moviename;
			final String strUsername = commentInfo.nickname;
			final String meppuserid = commentInfo.meppuserid;
			String strComment = commentInfo.content;
			String strSubComment = commentInfo.subcomments;
			String strRating = commentInfo.rate;
			int intLike = 0;
			boolean commentLiked = false;
			// The like count and state come from commentLikeList by movie id and then comment id;
			// a missing level leaves 0 likes and not liked.
			if (commentLikeList != null) {
				Map<String, LikeBean> mpUpdatedLikeData = commentLikeList
						.get(strMovieId);
				if (mpUpdatedLikeData != null) {
					LikeBean likeBean = mpUpdatedLikeData.get(strCommentId);
					if (likeBean != null) {
						commentLiked = likeBean.bnYouLiked;
						intLike = likeBean.intLike;
					}
				}
			}
			if (commentLiked) // Change button for Like Or Liked
			{
				likeIcon.setImageResource(R.drawable.profile_tab_like_off);
			} else {
				likeIcon.setImageResource(R.drawable.profile_tab_like_on);
			}

			// Star Critics
			boolean isStarCritics = false;
			String[] strAwardList = commentInfo.meppawardlist;
			if ((strAwardList != null) && (strAwardList.length > 0)) {
				for (int i = 0; (i < strAwardList.length) && !isStarCritics; i++) {
					if (strAwardList[i].equals("STARCRITICS")) {
						isStarCritics = true;
					}
				}
			}
			// The star-critics title is hidden in both cases; a star critic gets the padding view
			// instead, whose size is set together with the banner.
			llStarCriticsPadding.setVisibility(View.GONE);
			if (isStarCritics) {
				llStarCriticsTitle.setVisibility(View.GONE);
				llStarCriticsPadding.setVisibility(View.VISIBLE);
			} else {
				llStarCriticsTitle.setVisibility(View.GONE);
			}

			imgProfilePic.setImageResource(R.drawable.fbprofilepic);
			// Picture source order: facebookimageurl, else a Graph API square picture built from
			// facebookid, else the bundled default.
			String strProfilePicUrl = "";
			if ((commentInfo.facebookimageurl != null)
					&& !commentInfo.facebookimageurl.equals("")) {
				strProfilePicUrl = commentInfo.facebookimageurl;
			} else if ((commentInfo.facebookid != null)
					&& !commentInfo.facebookid.equals("")) {
				strProfilePicUrl = "https://graph.facebook.com/" + commentInfo.facebookid
						+ "/picture?type=square";
			}
			if (strProfilePicUrl.equals("")) {
				imgProfilePic.setImageResource(R.drawable.fbprofilepic);
			} else {
				imgProfilePic.setScaleType(ImageView.ScaleType.FIT_XY);
				imageLoader.loadImage(strProfilePicUrl, imgProfilePic);
				if (!alImageViewNeedRecycle.contains(imgProfilePic))
					alImageViewNeedRecycle.add(imgProfilePic);
			}

			// The rate string is parsed as a float and truncated, so 3.5 lights 3 stars.
			int rating = 0;
			if ((strRating != null) && !strRating.equals("")) {
				float frating = Float.parseFloat(strRating);

				rating = Float.valueOf(frating).intValue();
			}
			for (int i = 0; i < imgRating.length; i++) {
				if ((i + 1) <= rating) {
					imgRating[i].setImageDrawable(getResources().getDrawable(
							R.drawable.icon_star_on));
				} else {
					imgRating[i].setImageDrawable(getResources().getDrawable(
							R.drawable.icon_star_off));
				}
			}

			txtMovieName.setText(strMovieName);
			txtUsername.setText(strUsername);
			txtContent.setText(strComment);
			txtLike.setText("" + intLike);
			// A missing or empty subcomment count shows 0.
			if ((strSubComment == null) || strSubComment.equals(""))
				strSubComment = "0";
			txtComment.setText(strSubComment);
			txtDate.setText(commentInfo.date);

			// The liked state at bind time; the click handler uses this copy, not the live map.
			final boolean bnCommentLiked = commentLiked;
			btnLike.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (rat.getPassport().isMPassportLogin()) {
						// A like is sent only if the comment was not liked at bind time and like
						// data has loaded; with no like data yet the tap does nothing.
						if (!bnCommentLiked && (commentLikeList != null)) // Insert
																			// like
						{
							showLoading(R.string.loading,
									R.string.loading_msg_submit, null);
							rat.getPassport().likeShowComment(strMovieId,strCommentId, new BasicCallBack<Boolean>() {
														@Override
														public void recivedData(Boolean liked) {
															// Updates the nested map in place. An existing bean
															// is marked liked and incremented; a missing comment
															// entry or a missing movie map is created with a
															// count of 1. Because the map is updated, the row
															// shows the new count when it is bound again.
															if (liked) {
																// Increase like
																Map<String,LikeBean> mpUpdatedLikeData = commentLikeList
																		.get(strMovieId);
																if (mpUpdatedLikeData != null) {
																	if (mpUpdatedLikeData
																			.get(strCommentId) != null) {
																		LikeBean likeBean = mpUpdatedLikeData
																				.get(strCommentId);
																		likeBean.bnYouLiked = true;
																		likeBean.intLike = likeBean.intLike + 1;
																		mpUpdatedLikeData
																				.put(strCommentId,
																						likeBean);
																		commentLikeList
																				.put(strMovieId,
																						mpUpdatedLikeData);
																	} else {
																		LikeBean likeBean = new LikeBean();
																		likeBean.bnYouLiked = true;
																		likeBean.intLike = 1;
																		mpUpdatedLikeData
																				.put(strCommentId,
																						likeBean);
																		commentLikeList
																				.put(strMovieId,
																						mpUpdatedLikeData);
																	}
																} else {
																	LikeBean likeBean = new LikeBean();
																	likeBean.bnYouLiked = true;
																	likeBean.intLike = 1;
																	mpUpdatedLikeData = new HashMap<String, LikeBean>();
																	mpUpdatedLikeData
																			.put(strCommentId,
																					likeBean);
																	commentLikeList
																			.put(strMovieId,
																					mpUpdatedLikeData);
																}
																LikeBean likeBean = mpUpdatedLikeData
																		.get(strCommentId);
																final int intLike = likeBean.intLike;
																// Update UI
																_Handler.post(new Runnable() {
																			@Override
																			public void run() {
																				txtLike.setText(""+ intLike);
																				likeIcon
																						.setImageResource(R.drawable.profile_tab_like_off);
																				dismissLoading();
																				String strMessage = getResources()
																						.getString(R.string.txtLikeSuccess);
																				String strConfirm = getResources()
																						.getString(R.string.btnConfirm);
																				showError("",strMessage,strConfirm,
																						new DialogInterface.OnClickListener() {
																							public void onClick(DialogInterface dialog,int which) {
																							}},
																						null);
																			}
																		});

																// Post message for
																// like
																MESubmitStatus submitStatus = new MESubmitStatus(
																		_self,
																		rat.getPassport());
																// Posts the comment like as a status after the UI
																// update has been posted.
																submitStatus.likeComment(commentInfo);
															}
														}

														@Override
														public void onFail(Exception ex) {
															dismissLoading();
															String strMessage = getResources().getString(R.string.txtLikeFail);
															if (ex instanceof MPassportException)
																strMessage = ((MPassportException) ex)
																		.getErrorMessage();
															showError("",strMessage,new DialogInterface.OnCancelListener() {

																				@Override
																				public void onCancel(DialogInterface arg0) {
																				}
																			});
														}
													});
						} else // Show already liked
						if (bnCommentLiked) {
							String strMessage = getResources().getString(R.string.txtLikeAlready);
							showError("",strMessage,new DialogInterface.OnCancelListener() {

										@Override
										public void onCancel(DialogInterface arg0) {
										}
									});
						}
					}
				}
			});

			imgMovieBanner.setImageDrawable(null);
			txtContent.setBackgroundDrawable(null);
			imgMovieBanner.setVisibility(View.GONE);
			// Same banner steps as the activity rows, with list_02 as the fallback. The padding
			// view takes the banner's width and its height minus rat.xdp2pixels(40); if that
			// returns 80, a 270-pixel banner leaves 190.
			_Handler.post(new Runnable() {
				@Override
				public void run() {
					if (rat.isMemoryEnoughToDownloadMovieBanner()) {
						MovieInfo finalMovieInfo = null;
						if ((movieInfoList.get(strMovieId) != null)) { // Load
																		// from
																		// movieDB
							finalMovieInfo = movieInfoList.get(strMovieId);
							if (finalMovieInfo != null) {
								if (ResourceTaker.ISDEBUG)
									Log.d(this.getClass().getName(),
											"moviecommentbackground movieInfo "
													+ finalMovieInfo.id
													+ " got");
								String strMovieBannerUrl = rat.getAPIDomain()
										+ "/java/MTELMovieWidgetAPI/getmoviebanner.api?movieid="
										+ finalMovieInfo.id + "&"
										+ rat.getCommonParameter();
								if ((finalMovieInfo.bannerurl != null)
										&& (finalMovieInfo.bannerurl.length() > 0))
									strMovieBannerUrl = new String(
											jodd.util.Base64.decode(finalMovieInfo.bannerurl));
								
								if (ResourceTaker.ISDEBUG)
									Log.d(this.getClass().getName(),
											"moviecommentbackground strMovieBannerUrl "
													+ strMovieBannerUrl);
								
								((ImageFetcher) imageLoader).setImageSize(rat.getScreenWidth());
								int intImageHeight = Math.min(llComment.getHeight(), rat.getScreenWidth() * (240) / (640));
								CommentImagePosterProcesser imagePosterProcesser = new CommentImagePosterProcesser(rat,"UserCommentImageBannerFadeOut",llComment.getWidth(),intImageHeight);
								imageLoader.loadImage(strMovieBannerUrl,imgMovieBanner,null,imagePosterProcesser,imagePosterProcesser);
								RelativeLayout.LayoutParams bannerParams = (RelativeLayout.LayoutParams) imgMovieBanner.getLayoutParams();
								bannerParams.width = rat.getScreenWidth();
								bannerParams.height = intImageHeight;
								imgMovieBanner.setLayoutParams(bannerParams);
								imgMovieBanner.setVisibility(View.VISIBLE);
								
								// The padding view is sized only here, so it matches the banner
								// only when a banner URL was loaded.
								LinearLayout.LayoutParams widgetParams = (LinearLayout.LayoutParams) llStarCriticsPadding.getLayoutParams();
								widgetParams.width = (int)bannerParams.width;
								widgetParams.height = (int)bannerParams.height - rat.xdp2pixels(40);
								llStarCriticsPadding.setLayoutParams(widgetParams);
								
								if (!alImageViewNeedRecycle
										.contains(imgMovieBanner))
									alImageViewNeedRecycle
											.add(imgMovieBanner);
							} else {
								imgMovieBanner.setVisibility(View.VISIBLE);
								imgMovieBanner.setImageResource(R.drawable.list_02);
							}
						} else {
							imgMovieBanner.setVisibility(View.VISIBLE);
							imgMovieBanner.setImageResource(R.drawable.list_02);
						}

					} else {
						imgMovieBanner.setVisibility(View.VISIBLE);
						imgMovieBanner.setImageResource(R.drawable.list_02);
					}
				}
			});

			if (ResourceTaker.ISDEBUG)
				Log.d(this.getClass().getName(), "test: txtContent:"
						+ txtContent.getWidth() + "x" + txtContent.getHeight());

			return view;
		}

		@Override
		public void onItemSelected(AdapterView<?> parent, View view,
				int position, long id) {
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		}

		/**
		 * A row tap opens that comment's movie detail page, with User Info as the source.
		 */
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			CommentInfoByUserId commentInfo = commentByUserIdList.get(position);
			final String strMovieId = commentInfo.movieid;
			Intent in = new Intent(_self,
					MovieDetailActivity.class);
			in.putExtra("MODE", 0);
			in.putExtra("SHOWID", strMovieId);
			in.putExtra("From", "User Info");
			startActivity(in);
		}
	}
}
