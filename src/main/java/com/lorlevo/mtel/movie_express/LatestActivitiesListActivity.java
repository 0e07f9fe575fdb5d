/*
 * Shows the signed-in user's feed of latest activities as a styled list, but only after three
 * asynchronous results have arrived. onCreate builds the layout and header menu, then initData
 * starts the movie database fetch and the latest-activity fetch, and callingSetion starts the
 * section-ad settings fetch. Each callback records its result in the isCalled flags or
 * isCalledSection and calls checkCompleted. Once all three have reported, checkCompleted posts
 * showSectionAD and loadActivityList to the handler. The nested ActivityListAdapter turns each
 * ActivityBean into a row: it parses marker characters in the message into styled spans, sets tap
 * actions by reference type, and loads the profile picture and a movie banner through the shared
 * image loader, looking the movie up in movieInfoList.
 */
package com.lorlevo.mtel.movie_express;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.TextAppearanceSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TextView.BufferType;

import com.lorlevo.mtel.movie_express.bean.MovieInfo;
import com.lorlevo.mtel.movie_express.imageloader.ImageFetcher;
import com.lorlevo.mtel.movie_express.taker.MovieDBUtil;
import com.lorlevo.mtel.movie_express.util.ScreenOrientation;
import com.lorlevo.mtel.movie_express.widget.CommentTextView;
import com.evnevo.AndroidApp.AD.AmazeExtend;
import com.evnevo.AndroidApp.AD.CrazyADView;
import com.evnevo.AndroidApp.BasicCallBack;
import com.evnevo.AndroidApp.MtelPassport.Bean.ActivityBean;
import com.evnevo.AndroidApp.MtelPassport.Bean.LatestActivityBeanList;
import com.evnevo.AndroidApp.MtelPassport.MPassportException;
import com.evnevo.AndroidApp._AbstractResourceTaker;

import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

import jodd.util.Base64;

import org.apache.http.conn.HttpHostConnectException;

/**
 * Uses rat, _self, _Handler, imageLoader, alImageViewNeedRecycle and the showLoading,
 * dismissLoading, showError and showMenu helpers from its parent class; none of them are declared
 * here.
 */
public class LatestActivitiesListActivity extends _AbstractActivityChild {

	LayoutInflater inflater;
	ListView listView;
	View llHeaderMenu;
	LatestActivityBeanList latestActivityBeanList;
	/**
	 * Index 0 tracks the movie database fetch and index 1 the latest-activity fetch. isCalled
	 * entries become true only on success, so a failed fetch never lets checkCompleted go on.
	 */
	protected boolean[] isCalling = { false, false };
	protected boolean[] isCalled = { false, false };

	/**
	 * Formats each row's bean.dtDate as a four-digit year, two-digit month and two-digit day
	 * joined by hyphens; it is used only inside getView.
	 */
	SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

	/**
	 * Keyed by movie id. The movie database callback replaces the whole map, and the banner
	 * runnable in getView looks up the id taken from each activity's reference data.
	 */
	public Map<String, MovieInfo> movieInfoList = new HashMap<String, MovieInfo>();

	LinearLayout llNoDataView;

	TextView txtNoData;

	/**
	 * Static, so one decoded bitmap is shared by every instance. onResume decodes it when it is
	 * null and onDestroy recycles it and nulls it, so the next instance decodes a fresh one.
	 */
	private static Bitmap defaultUserBitmap = null;

	Map<String, Drawable> mpActivityBanner = new HashMap<String, Drawable>();

	/**
	 * Track the section-ad settings fetch. isCalledSection becomes true on both success and
	 * failure, so trouble with the ad settings never holds back the list.
	 */
	protected boolean isCallingSection = false;
	protected boolean isCalledSection = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps the screen in portrait while still following the sensor; the two window flags
		// below make the window full screen and let it extend past the screen decorations.
		ScreenOrientation.wrap(this).requestSensorPortrait();
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		this.getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
				WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);

		// buildLayout must run before initData, because the fetch callbacks later use listView,
		// llNoDataView and txtNoData.
		buildLayout();
		initData();

		// Records that this section was opened, using the log tool from rat.
		rat.getLogTool().logItem("section", "meppactivitylist");
	}

	@Override
	public void onResume() {
		super.onResume();

		// Banner and profile images appear without fade-in and without a generic loading image;
		// getView supplies its own placeholders.
		imageLoader.setImageFadeIn(false);
		imageLoader.setLoadingImage(null);

		// This is the placeholder bitmap that getView passes to imageLoader for profile pictures,
		// so it must exist before any row is drawn.
		if (defaultUserBitmap == null) {
			defaultUserBitmap = BitmapFactory.decodeResource(getResources(),
					R.drawable.fbprofilepic);
		}

		// Leaves the screen when the passport login or the session has lapsed. finish() only
		// schedules the close, so the rest of onResume still runs.
		if (!rat.getPassport().isMPassportLogin() || !rat.isSessionValid()) {
			finish();
		}

		// The condition is false only while both fetches are in flight. Otherwise it redraws the
		// existing rows, for example on return from another screen; nothing happens if no adapter
		// has been set yet.
		if (!isCalling[0] || !isCalling[1]) {
			_Handler.post(new Runnable() {
				public void run() {
					if (listView.getAdapter() != null) {
						((BaseAdapter) listView.getAdapter()).notifyDataSetChanged();
					}
				}
			});
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Recycled here because the bitmap is static and would otherwise outlive the activity;
		// nulling it makes the next onResume decode it again.
		if (defaultUserBitmap != null && !defaultUserBitmap.isRecycled()) {
			defaultUserBitmap.recycle();
			defaultUserBitmap = null;
		}
	}

	private void buildLayout() {
		setContentView(R.layout.activity_latestactivity);

		// The menu button opens the menu from the parent class; the header menu below is a
		// separate panel.
		final View vwViewMenu = findViewById(R.id.btnMenu);
		vwViewMenu.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				showMenu();
			}
		});

		((TextView) findViewById(R.id.txtTitle)).setText(R.string.menuLatestActivity);

		inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		listView = (ListView) findViewById(R.id.pull_to_refresh_listview);

		llHeaderMenu = (View) findViewById(R.id.llHeaderMenu);
		// Each header entry passes a number under ResourceTaker.SECTION_AD_MENU (7 to 10). The
		// target screen's showSectionAD reads it back to count section-ad views.
		// FLAG_ACTIVITY_CLEAR_TOP reuses an existing instance of the target on the back stack.
		llHeaderMenu.findViewById(R.id.menuLatestComment).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(_self, LatestReviewsActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra(ResourceTaker.SECTION_AD_MENU, 7);
				startActivity(intent);
			}
		});
		llHeaderMenu.findViewById(R.id.menuLatestActivity).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (rat.getPassport().isMPassportLogin() && rat.isSessionValid()) {
					Intent intent = new Intent();
					intent.setClass(_self, LatestActivitiesListActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.putExtra(ResourceTaker.SECTION_AD_MENU, 8);
					startActivity(intent);
				} else {
					Intent intent = new Intent();
					intent.setClass(_self, FBUserLoginActivity.class);
					startActivity(intent);
				}
			}
		});
		llHeaderMenu
			.findViewById(R.id.menuLatestFriendList)
			.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					if (rat.getPassport().isMPassportLogin() && rat.isSessionValid()) {
						Intent intent = new Intent();
						intent.setClass(_self, MyFriendsListActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						intent.putExtra(ResourceTaker.SECTION_AD_MENU, 9);
						startActivity(intent);
					} else {
						Intent intent = new Intent();
						intent.setClass(_self, FBUserLoginActivity.class);
						startActivity(intent);
					}
				}
			});
		llHeaderMenu
			.findViewById(R.id.menuInviteFriend)
			.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					if (rat.getPassport().isMPassportLogin() && rat.isSessionValid()) {
						Intent intent = new Intent();
						intent.setClass(_self, InviteFriendActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						intent.putExtra(ResourceTaker.SECTION_AD_MENU, 10);
						startActivity(intent);
					} else {
						Intent intent = new Intent();
						intent.setClass(_self, FBUserLoginActivity.class);
						startActivity(intent);
					}
				}
			});

		// One listener toggles the header panel between VISIBLE and GONE. It is attached to both
		// the panel and the header button, so tapping the open panel outside its entries also
		// closes it.
		OnClickListener oclHeaderMenu = new OnClickListener() {
			boolean isAnim = false;

			public void onClick(View view) {
				if (isAnim) {
					return;
				}
				if (llHeaderMenu.getVisibility() == View.GONE) {
					llHeaderMenu.setVisibility(View.VISIBLE);
					
				} else {
					llHeaderMenu.setVisibility(View.GONE);
				}
			}
		};
		llHeaderMenu.setOnClickListener(oclHeaderMenu);
		findViewById(R.id.btnHeaderMenu).setOnClickListener(oclHeaderMenu);

		// Hides the entry that would reopen the screen already on display.
		llHeaderMenu.findViewById(R.id.menuLatestActivity).setVisibility(View.GONE);

		llNoDataView = (LinearLayout) findViewById(R.id.llNoDataView);
		txtNoData = (TextView) findViewById(R.id.txtNoData);
	}

	/**
	 * Shows the loading dialog and starts all three fetches without waiting for any of them. The
	 * dialog stays up until loadActivityList dismisses it, or until an error dialog replaces it.
	 * The return value is always true.
	 */
	private boolean initData() {
		showLoading(R.string.loading, R.string.loading_msg_downloadserver, null);

		// The section-ad fetch starts first, but checkCompleted does not depend on the order in
		// which the three callbacks arrive.
		callingSetion();

		// The taker's boolean return is stored as the in-flight flag for the movie fetch; the
		// callback clears it on success.
		isCalling[0] = rat.getMovieDBTaker().getData(new BasicCallBack<MovieDBUtil>() {

			public void recivedData(MovieDBUtil movieDBUtil) {
				if (ResourceTaker.ISDEBUG)
					Log.d(getClass().getName(), "Movie DB got");

				try {
					// Replaces the whole map with the new one; rows drawn later look up movie ids
					// in it.
					movieInfoList = movieDBUtil.getMovieInfo();
					if (ResourceTaker.ISDEBUG && movieInfoList != null)
						Log.d(getClass().getName(),
								"movieInfoList: "
										+ new ArrayList<String>(movieInfoList.keySet()).size());

					isCalling[0] = false;
					isCalled[0] = true;
					checkCompleted();
				} catch (Exception ex) {
					String strMessage = getResources().getString(R.string.error_unknown_loading);
					// The checks run in order and the first match wins: timeout and socket errors
					// show the timeout text, an unknown host shows the no-network text, and
					// anything else keeps the generic loading error.
					if (ex instanceof SocketTimeoutException) {
						strMessage = getResources().getString(R.string.error_network_timeout);
					} else if (ex instanceof UnknownHostException) {
						strMessage = getResources().getString(R.string.error_no_network);
					} else if (ex instanceof SocketException) {
						strMessage = getResources().getString(R.string.error_network_timeout);
					} else if (ex instanceof HttpHostConnectException) {
						strMessage = getResources().getString(R.string.error_server_maintain);
					}
					showError("", strMessage, new OnCancelListener() {
						public void onCancel(DialogInterface dialogInterface) {
							finish();
						}
					});
				}
			}

			@Override
			public void onFail(Exception ex) {
				// The error is kept on rat before the message is built.
				rat.setLastError(ex);
				if (ResourceTaker.ISDEBUG)
					Log.e(getClass().getName(), "movieInfoList got fail", ex);

				String strMessage = getResources().getString(R.string.error_unknown_loading);
				if (ex instanceof SocketTimeoutException) {
					strMessage = getResources().getString(R.string.error_network_timeout);
				} else if (ex instanceof UnknownHostException) {
					strMessage = getResources().getString(R.string.error_no_network);
				} else if (ex instanceof SocketException) {
					strMessage = getResources().getString(R.string.error_network_timeout);
				} else if (ex instanceof HttpHostConnectException) {
					strMessage = getResources().getString(R.string.error_server_maintain);
				}
				showError("", strMessage, new OnCancelListener() {
					public void onCancel(DialogInterface dialogInterface) {
						finish();
					}
				});
			}
		});

		// The in-flight flag for the activity fetch is set by hand before the call, unlike index
		// 0, which takes the taker's return value.
		isCalling[1] = true;

		rat.getPassport().getLatestActivity(new BasicCallBack<LatestActivityBeanList>() {

			@Override
			public void recivedData(LatestActivityBeanList activityList) {
				// Stored even when null; loadActivityList treats null and empty alike and shows
				// the no-data view.
				latestActivityBeanList = activityList;

				if (ResourceTaker.ISDEBUG)
					Log.d(getClass().getName(), "latestActivityBeanList got: "
							+ (latestActivityBeanList != null ? latestActivityBeanList.size() : "null"));

				isCalling[1] = false;
				isCalled[1] = true;
				checkCompleted();
			}

			@Override
			public void onFail(Exception ex) {
				rat.setLastError(ex);
				if (ResourceTaker.ISDEBUG)
					Log.e(getClass().getName(), "latestActivityBeanList got fail", ex);

				String strMessage = getResources().getString(R.string.error_unknown_loading);
				// A passport error carries its own server text, which is shown in place of the
				// generic message.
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
				showError("", strMessage, new OnCancelListener() {
					public void onCancel(DialogInterface dialogInterface) {
						finish();
					}
				});

			}
		});

		return true;
	}

	/**
	 * Called from all three success paths and from the section-ad failure path. It does nothing
	 * until the movie data, the activity list and the section-ad settings have all reported, and
	 * then does its UI work through _Handler.
	 */
	private void checkCompleted() {

		if (isCalled[0] && isCalled[1] && isCalledSection) {
			_Handler.post(new Runnable() {
				@Override
				public void run() {
					// The ad is counted and possibly shown before the list is filled.
					showSectionAD();

					loadActivityList();
				}
			});
		}

	}

	/**
	 * Its work runs through _Handler, so it queues behind anything already posted. Both branches
	 * dismiss the loading dialog that initData opened.
	 */
	private void loadActivityList() {
		_Handler.post(new Runnable() {
			@Override
			public void run() {
				// A null or empty list shows the friend-activity no-data text instead of setting
				// an adapter.
				if (latestActivityBeanList != null && latestActivityBeanList.size() > 0) {
					listView.setAdapter(new ActivityListAdapter(latestActivityBeanList));

					llNoDataView.setVisibility(View.GONE);

					dismissLoading();

				} else {
					txtNoData.setText(R.string.nodata_friendactivity);
					llNoDataView.setVisibility(View.VISIBLE);

					dismissLoading();
				}

			}
		});
	}

	/**
	 * Keeps its own reference to the list it was built with, so a later change to the activity's
	 * field does not reach an adapter that is already set.
	 */
	public class ActivityListAdapter extends BaseAdapter {

		LatestActivityBeanList latestActivityBeanList;

		public ActivityListAdapter(LatestActivityBeanList latestActivityBeanList) {
			this.latestActivityBeanList = latestActivityBeanList;

		}

		@Override
		public int getCount() {
			return latestActivityBeanList.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position as an Integer, not the bean; code that needs the bean must
			// index the list itself.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			View view = convertView;
			// Reuses convertView when one is given. Every piece of row state that differs between
			// beans is therefore reset below, such as the text, placeholder picture, banner and
			// visibility.
			if (view == null) {
				LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				view = layoutInflater.inflate(R.layout.listitem_userprofileactivitiy, null);
			}

			ImageView imgMovieBanner = (ImageView) view.findViewById(R.id.imgMovieBanner);
			LinearLayout llStarCriticsTitle = (LinearLayout) view.findViewById(R.id.llStarCriticsTitle);
			LinearLayout llComment = (LinearLayout) view.findViewById(R.id.llComment);
			CommentTextView txtContent = (CommentTextView) view.findViewById(R.id.txtContent);
			txtContent.setText("");

			ImageView imgProfilePic = (ImageView) view.findViewById(R.id.imgProfilePic);

			TextView txtUsername = (TextView) view.findViewById(R.id.txtUsername);
			TextView txtDate = (TextView) view.findViewById(R.id.txtDate);

			ActivityBean bean = latestActivityBeanList.get(position);

			// The activity id is what requestOperation sends when an invitation is accepted or
			// rejected.
			final String strActivityId = bean.strId;
			String strRefData = bean.strRefData;
			String strRefType = bean.strRefType;

			String strRefMovieId = "";

			// Finds the referenced movie id by type. For comment types the id sits between the
			// start and end markers in strRefData. For example, "strmovieidS42strmovieidEnice"
			// gives "42", and the text after the end marker ("nice") becomes the review shown
			// later. If either marker is missing the id is empty, and an empty id means no tap
			// action and no banner lookup hit.
			if (strRefType.equals("fdComment")) {
				if (strRefData != null && strRefType.equals("fdComment")) {
					if (strRefData.indexOf("strmovieidS") > -1
							&& strRefData.indexOf("strmovieidE") > -1) {
						strRefMovieId = strRefData.substring(strRefData.indexOf("strmovieidS")
								+ "strmovieidS".length(), strRefData.indexOf("strmovieidE"));
					} else {
						strRefMovieId = "";
					}
				} else {
					strRefMovieId = strRefData;
				}
			} else if (strRefType.equals("likeMovie")) {
				strRefMovieId = strRefData;
			} else if (strRefType.equals("likeComment")) {
				if (strRefData != null && strRefType.equals("likeComment")) {
					if (strRefData.indexOf("strmovieidS") > -1
							&& strRefData.indexOf("strmovieidE") > -1) {
						strRefMovieId = strRefData.substring(strRefData.indexOf("strmovieidS")
								+ "strmovieidS".length(), strRefData.indexOf("strmovieidE"));
					} else {
						strRefMovieId = "";
					}
				} else {
					strRefMovieId = strRefData;
				}
			}

			// For a friend addition the reference data is the friend's user id, used by the tap
			// action below.
			String strRefFriendId = "";
			if (strRefType.equals("addFriend")) {
				strRefFriendId = strRefData;
			}

			final String strUserId = bean.strUserId;
			String strRawMessage = bean.strMessage;
			String strUsername = bean.strName;

			boolean isStarCritics = false;

			// The loop stops at the first "STARCRITICS" entry; a null or empty award array leaves
			// the flag false and hides the title strip.
			String[] strAwardList = bean.strAwards;

			if (strAwardList != null && strAwardList.length > 0) {
				for (int i = 0; i < strAwardList.length && !isStarCritics; i++) {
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

			String strProfileUrl = "getuserimage.image".toLowerCase().equals("http://") ? "getuserimage.image"
					: rat.getPassbook().getMPassportDomain()
							+ "/java/mepassport/"
							+ "getuserimage.image";
			strProfileUrl += "?uid=" + strUserId;

			// The placeholder is set first, so a reused row does not show the previous poster's
			// picture while the new one loads.
			imgProfilePic.setImageResource(R.drawable.fbprofilepic);
			imageLoader.loadImage(strProfileUrl, imgProfilePic, defaultUserBitmap);
			// Registered for recycling only once, since the same ImageView comes back each time
			// its row is reused.
			if (!alImageViewNeedRecycle.contains(imgProfilePic)) {
				alImageViewNeedRecycle.add(imgProfilePic);
			}
			txtUsername.setText(strUsername);
			String strAtUsername = "";
			// A message that starts with "@" has its leading "@name@" taken out. For example,
			// "@user@ liked #Film#" gives strAtUsername "@user@", and the message becomes " liked
			// #Film#". If there is no second "@", indexOf returns -1, the substring is (0, 0), and
			// nothing is removed.
			if (strRawMessage.indexOf("@") == 0) {
				if (ResourceTaker.ISDEBUG) {

				}
				if (ResourceTaker.ISDEBUG) {

				}
				strAtUsername = strRawMessage.substring(strRawMessage.indexOf("@"),
						strRawMessage.indexOf("@", strRawMessage.indexOf("@") + 1) + 1);
			}
			if (ResourceTaker.ISDEBUG) {

			}

			// Pattern.quote makes characters in the name match literally instead of acting as
			// regex syntax.
			String strMessage = strRawMessage.replaceFirst(Pattern.quote(strAtUsername), "");

			String strFinalMessage = "";
			// For a friend's comment, the first "#...#" pair is the movie name. It is rebuilt as
			// "#" + name + start highlight + review + end highlight + "#". The outer "#" pair is
			// kept so the span code below can find the highlighted part.
			if (strRefType.equals("fdComment")) {
				String strMessage_movieName;
				if (strMessage.indexOf("#") > -1
						&& strMessage.indexOf("#", strMessage.indexOf("#") + 1) > -1)
					strMessage_movieName = strMessage.substring(strMessage.indexOf("#"),
							strMessage.indexOf("#", strMessage.indexOf("#") + 1) + 1);
				else
					strMessage_movieName = "";

				String strMovieName = strMessage_movieName.replaceAll("#", "");
				// The review is everything after the end marker in strRefData, or empty when there
				// is no marker.
				String strReview = (strRefData != null && strRefData.indexOf("strmovieidE") > -1)
						? strRefData.substring(strRefData.indexOf("strmovieidE")
								+ "strmovieidE".length()) : "";

				if (ResourceTaker.ISDEBUG) {

				}
				if (ResourceTaker.ISDEBUG) {

				}
				String strTempReplaceMessage = "#"
						+ strMovieName
						+ getResources().getString(R.string.txtStartHighlight)
						+ ""
						+ strReview
						+ ""
						+ getResources().getString(R.string.txtEndHighlight)
						+ "#";

				strFinalMessage = strMessage.replace(strMessage_movieName, strTempReplaceMessage);
			} else if (strRefType.equals("likeMovie")) {
				String strMessage_movieName;
				if (strMessage.indexOf("#") > -1 && strMessage.indexOf("#", strMessage.indexOf("#") + 1) > -1)
					strMessage_movieName = strMessage.substring(strMessage.indexOf("#"),
							strMessage.indexOf("#", strMessage.indexOf("#") + 1) + 1);
				else
					strMessage_movieName = "";

				String strMovieName = strMessage_movieName.replaceAll("#", "");
				if (ResourceTaker.ISDEBUG) {

				}
				String strTempReplaceMessage = "#"
						+ getResources().getString(R.string.txtStartHighlight)
						+ strMovieName
						+ getResources().getString(R.string.txtEndHighlight)
						+ "#";

				strFinalMessage = strMessage.replace(strMessage_movieName, strTempReplaceMessage);
			} else if (strRefType.equals("likeComment")) {
				String strMessage_friend;
				if (strMessage.indexOf("@") > -1 && strMessage.indexOf("@", strMessage.indexOf("@") + 1) > -1)
					strMessage_friend = strMessage.substring(strMessage.indexOf("@"),
							strMessage.indexOf("@", strMessage.indexOf("@") + 1) + 1);
				else
					strMessage_friend = "";

				String strFriend = strMessage_friend.replaceAll("@", "");

				String strMessage_movieName;
				if (strMessage.indexOf("#") > -1 && strMessage.indexOf("#", strMessage.indexOf("#") + 1) > -1)
					strMessage_movieName = strMessage.substring(strMessage.indexOf("#"),
							strMessage.indexOf("#", strMessage.indexOf("#") + 1) + 1);
				else
					strMessage_movieName = "";

				String strMovieName = strMessage_movieName.replaceAll("#", "");

				String strReview = getResources().getString(R.string.txtStartHighlight)
						+ (strRefData != null && strRefData.indexOf("strmovieidE") > -1 ? strRefData.substring(strRefData.indexOf("strmovieidE")
								+ "strmovieidE".length()) : "")
						+ getResources().getString(R.string.txtEndHighlight);

				String strTempMessage = getResources().getString(R.string.txtlikecommentmsg);
				strTempMessage = strTempMessage.replace("%%%USERNAME%%%", strFriend);
				strTempMessage = strTempMessage.replace("%%%MOVIE%%%", strMovieName);
				strTempMessage = strTempMessage.replace("%%%REVIEW%%%", strReview);
				strFinalMessage = strTempMessage;

			} else if (strRefType.equals("playVelvaro")) {
				strFinalMessage = strMessage;
			} else if (strRefType.equals("addFriend")) {
				// For a friend addition the first "@...@" pair is swapped for the highlighted name
				// inside a "#" pair, so it gets the comment style below.
				String strMessage_friend;
				if (strMessage.indexOf("@") > -1 && strMessage.indexOf("@", strMessage.indexOf("@") + 1) > -1)
					strMessage_friend = strMessage.substring(strMessage.indexOf("@"),
							strMessage.indexOf("@", strMessage.indexOf("@") + 1) + 1);
				else
					strMessage_friend = "";

				String strFriend = strMessage_friend.replaceAll("@", "");

				String strTempReplaceMessage = "#"
						+ getResources().getString(R.string.txtStartHighlight)
						+ strFriend
						+ getResources().getString(R.string.txtEndHighlight)
						+ "#";

				strFinalMessage = strMessage.replace(strMessage_friend, strTempReplaceMessage);
			} else if (strRefType.equals("award")) {
				strFinalMessage = strMessage;

				if (strRefData.equals("STARCRITICS")) {
				}

			} else if (strRefType.equals("redeemItem")) {
				String strMessage_redeemItem;
				if (strMessage.indexOf("#") > -1 && strMessage.indexOf("#", strMessage.indexOf("#") + 1) > -1)
					strMessage_redeemItem = strMessage.substring(strMessage.indexOf("#"),
							strMessage.indexOf("#", strMessage.indexOf("#") + 1) + 1);
				else
					strMessage_redeemItem = "";

				String strRedeemItem = strMessage_redeemItem.replaceAll("#", "");

				String strTempReplaceMessage = "#"
						+ getResources().getString(R.string.txtStartHighlight)
						+ strRedeemItem
						+ getResources().getString(R.string.txtEndHighlight)
						+ "#";

				strFinalMessage = strMessage.replace(strMessage_redeemItem, strTempReplaceMessage);
			} else if (strRefType.equals("inviteFriend")) {
				strFinalMessage = strMessage;
			} else if (strRefType.equals("inviteEvent")) {
				strFinalMessage = strMessage;
			} else if (strRefType.equals("inviteMovie")) {
				String strMessage_movieName;
				if (strMessage.indexOf("#") > -1 && strMessage.indexOf("#", strMessage.indexOf("#") + 1) > -1)
					strMessage_movieName = strMessage.substring(strMessage.indexOf("#"),
							strMessage.indexOf("#", strMessage.indexOf("#") + 1) + 1);
				else
					strMessage_movieName = "";

				if (!strMessage_movieName.equals("")) {
					String strMovieName = strMessage_movieName.replaceAll("#", "");

					String strTempReplaceMessage = "#"
							+ getResources().getString(R.string.txtStartHighlight)
							+ strMovieName
							+ getResources().getString(R.string.txtEndHighlight)
							+ "#";

					strFinalMessage = strMessage.replace(strMessage_movieName,
							strTempReplaceMessage);
				} else {
					strFinalMessage = strMessage;
				}
			}

			// The first and last "#" in the final text bound the styled middle part; both are -1
			// when the text has no "#".
			int intStartPos = strFinalMessage.indexOf("#");
			int intEndPos = strFinalMessage.lastIndexOf("#");

			if (ResourceTaker.ISDEBUG) {

			}
			// Swapping each "#" for a space keeps the length unchanged, so the positions found
			// above still index the same characters. For example, in "A #B# C" the start is 2 and
			// the end is 4: the desc style covers [0, 2) and the comment style covers [3, 4), the
			// "B".
			strFinalMessage = strFinalMessage.replaceAll("#", " ");
			SpannableString text = new SpannableString(strFinalMessage);

			// With text before the first marker, that text gets the desc style and the marked part
			// the comment style. When the text starts with a marker, only the comment style is
			// applied, from position 0.
			if (intStartPos > 0) {
				text.setSpan(
						new TextAppearanceSpan(_self, R.style.UserProfileActivityDesc), 0,
						intStartPos, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				text.setSpan(new TextAppearanceSpan(_self,
						R.style.UserProfileActivityComment), intStartPos + 1, intEndPos,
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			} else if (intStartPos == 0) {
				text.setSpan(new TextAppearanceSpan(_self,
						R.style.UserProfileActivityComment), intStartPos, intEndPos,
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			// Applies the desc style after the closing marker, but only when a marker exists and
			// some text follows it.
			if (intEndPos < strFinalMessage.length() - 1 && intEndPos > -1) {
				text.setSpan(
						new TextAppearanceSpan(_self, R.style.UserProfileActivityDesc),
						intEndPos + 1, strFinalMessage.length() - 1,
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}

			txtContent.setText(text, BufferType.SPANNABLE);

			// Uses the activity's shared formatter; getView runs on the UI thread.
			txtDate.setText(sdf.format(bean.dtDate));

			// Tap actions depend on the type. Comments and liked movies with a non-empty id open
			// MovieDetailActivity with MODE 0 and From "Other". A friend addition opens that
			// friend's profile. A friend invitation of type REQUEST asks to accept or reject.
			if (strRefType.equals("fdComment")) {
				if (strRefMovieId != null && !strRefMovieId.equals("")) {
					final String strMovieId = strRefMovieId;
					txtContent.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							Intent in = new Intent(_self, MovieDetailActivity.class);
							in.putExtra("MODE", 0);
							in.putExtra("SHOWID", strMovieId);
							in.putExtra("From", "Other");
							startActivity(in);
						}
					});
				}
			} else if (strRefType.equals("likeMovie")) {
				if (strRefMovieId != null && !strRefMovieId.equals("")) {
					final String strMovieId = strRefMovieId;
					txtContent.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							Intent in = new Intent(_self, MovieDetailActivity.class);
							in.putExtra("MODE", 0);
							in.putExtra("SHOWID", strMovieId);
							in.putExtra("From", "Other");
							startActivity(in);
						}
					});
				}
			} else if (strRefType.equals("likeComment")) {
			} else if (strRefType.equals("playVelvaro")) {
			} else if (strRefType.equals("addFriend")) {
				if (strRefFriendId != null && !strRefFriendId.equals("")) {
					final String strFriendId = strRefFriendId;
					txtContent.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							Intent intent = new Intent(_self, UserProfileActivity.class);
							intent.putExtra("MEUSERID", strFriendId);
							startActivity(intent);
						}
					});
				}
			} else if (strRefType.equals("award")) {
			} else if (strRefType.equals("redeemItem")) {
			} else if (strRefType.equals("inviteFriend")) {
				// Only pending requests get the confirm dialog; other invitation types get no tap
				// action here.
				if (bean.strType.equals("REQUEST")) {
					txtContent.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							// Builds the dialog inside a runnable posted to _Handler.
							_Handler.post(new Runnable() {

								public void run() {
									AlertDialog.Builder alertBldr = new AlertDialog.Builder(_self);
									alertBldr.setMessage("confirm?");
									// Confirm sends "y" and cancel sends "n" to requestOperation
									// with this row's activity id, and a submit loading dialog is
									// shown until the callback arrives.
									alertBldr.setPositiveButton(R.string.btnConfirm,
											new DialogInterface.OnClickListener() {
												public void onClick(final DialogInterface dialog, int which) {
													showLoading(R.string.loading,
															R.string.loading_msg_submit, null);

													rat.getPassport().requestOperation(strActivityId,
															"y", new BasicCallBack<Boolean>() {

																@Override
																public void recivedData(final Boolean success) {
																	// The success path posts to _Handler before touching
																	// dialogs. On true it shows the added-friend notice;
																	// on false it only dismisses the loading dialog and
																	// shows nothing.
																	_Handler.post(new Runnable() {

																		@Override
																		public void run() {
																			dismissLoading();
																			if (success) {
																				AlertDialog.Builder ab = new AlertDialog.Builder(
																						_self);
																				ab.setMessage(R.string.invitefriend_add_friend_success);
																				ab.setPositiveButton(
																						R.string.btnConfirm,
																						new DialogInterface.OnClickListener() {

																							@Override
																							public void onClick(
																									DialogInterface dialog,
																									int which) {

																							}
																						});
																				ab.show();
																			}
																		}

																	});
																}

																@Override
																public void onFail(Exception ex) {
																	dismissLoading();
																	dialog.dismiss();
																	String strMessage = getResources()
																			.getString(
																					R.string.error_unknown_loading);

																	if (ex instanceof MPassportException) {
																		MPassportException e = (MPassportException) ex;
																		strMessage = e
																				.getErrorMessage();
																		if (ResourceTaker.ISDEBUG) {
																			Log.e(getClass()
																					.getName(),
																					"redeem fail message: "
																							+ strMessage
																							+ " code: "
																							+ e.getErrorCode());
																		}
																	} else if (ex instanceof SocketTimeoutException) {
																		strMessage = getResources()
																				.getString(
																						R.string.error_network_timeout);
																	} else if (ex instanceof UnknownHostException) {
																		strMessage = getResources()
																				.getString(
																						R.string.error_no_network);
																	} else if (ex instanceof SocketException) {
																		strMessage = getResources()
																				.getString(
																						R.string.error_network_timeout);
																	} else if (ex instanceof HttpHostConnectException) {
																		strMessage = getResources()
																				.getString(
																						R.string.error_server_maintain);
																	}
																	if (ResourceTaker.ISDEBUG) {
																		Log.e(getClass().getName(),
																				"redeem fail", ex);
																	}
																	showError(
																			"",
																			strMessage,
																			new OnCancelListener() {
																				public void onCancel(
																						DialogInterface dialogInterface) {
																				}
																			});

																}
															});
												}
											});
									alertBldr.setNegativeButton(R.string.btnCancel,
											new DialogInterface.OnClickListener() {
												public void onClick(final DialogInterface dialog, int which) {
													showLoading(R.string.loading,
															R.string.loading_msg_submit, null);

													// The reject branch works like the accept branch,
													// but sends "n" and shows the reject-success notice.
													rat.getPassport().requestOperation(strActivityId,
															"n", new BasicCallBack<Boolean>() {

																@Override
																public void recivedData(final Boolean success) {
																	_Handler.post(new Runnable() {

																		@Override
																		public void run() {
																			dismissLoading();
																			if (success) {
																				AlertDialog.Builder ab = new AlertDialog.Builder(
																						_self);
																				ab.setMessage(R.string.invitefriend_reject_friend_success);
																				ab.setPositiveButton(
																						R.string.btnConfirm,
																						new DialogInterface.OnClickListener() {

																							@Override
																							public void onClick(
																									DialogInterface dialog,
																									int which) {

																							}
																						});
																				ab.show();
																			}
																		}

																	});
																}

																@Override
																public void onFail(Exception ex) {
																	dismissLoading();
																	dialog.dismiss();
																	String strMessage = getResources()
																			.getString(
																					R.string.error_unknown_loading);

																	if (ex instanceof MPassportException) {
																		MPassportException e = (MPassportException) ex;
																		strMessage = e
																				.getErrorMessage();
																		if (ResourceTaker.ISDEBUG) {
																			Log.e(getClass()
																					.getName(),
																					"redeem fail message: "
																							+ strMessage
																							+ " code: "
																							+ e.getErrorCode());
																		}
																	} else if (ex instanceof SocketTimeoutException) {
																		strMessage = getResources()
																				.getString(
																						R.string.error_network_timeout);
																	} else if (ex instanceof UnknownHostException) {
																		strMessage = getResources()
																				.getString(
																						R.string.error_no_network);
																	} else if (ex instanceof SocketException) {
																		strMessage = getResources()
																				.getString(
																						R.string.error_network_timeout);
																	} else if (ex instanceof HttpHostConnectException) {
																		strMessage = getResources()
																				.getString(
																						R.string.error_server_maintain);
																	}
																	if (ResourceTaker.ISDEBUG) {
																		Log.e(getClass().getName(),
																				"redeem fail", ex);
																	}
																	showError(
																			"",
																			strMessage,
																			new OnCancelListener() {
																				public void onCancel(
																						DialogInterface dialogInterface) {
																				}
																			});

																}
															});
												}
											});
									alertBldr.show();
								}

							});
						}
					});
				}
			} else if (strRefType.equals("inviteEvent")) {

			} else if (strRefType.equals("inviteMovie")) {

			}

			// Tapping the username or the profile picture opens the poster's profile, keyed by
			// MEUSERID.
			txtUsername.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Intent intent = new Intent(_self, UserProfileActivity.class);
					intent.putExtra("MEUSERID", strUserId);
					startActivity(intent);
				}
			});

			imgProfilePic.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Intent intent = new Intent(_self, UserProfileActivity.class);
					intent.putExtra("MEUSERID", strUserId);
					startActivity(intent);
				}
			});

			// Clears and hides the banner before the posted runnable decides what to show, so a
			// reused row never keeps the previous row's banner.
			imgMovieBanner.setImageDrawable(null);
			txtContent.setBackgroundDrawable(null);
			imgMovieBanner.setVisibility(View.GONE);

			// A final copy of the movie id, so the runnable can capture it.
			final String strMovieId = strRefMovieId;

			// Deferred through _Handler because it reads llComment's width and height, which stay
			// zero until the row has been laid out.
			_Handler.post(new Runnable() {
				public void run() {
					if (ResourceTaker.ISDEBUG) {
						Log.d(getClass().getName(),
								"moviecommentbackground: llComment: " + llComment.getHeight() + "/"
										+ llComment.getWidth());
					}
					// When there is too little memory, or no movie matches the id (an empty id
					// included), the fixed list_03 drawable is shown, pinned to the top left at
					// full width, instead of a downloaded banner.
					if (rat.isMemoryEnoughToDownloadMovieBanner()) {
						MovieInfo finalMovieInfo = movieInfoList.get(strMovieId);
						if (finalMovieInfo != null) {
							if (ResourceTaker.ISDEBUG) {
								Log.d(getClass().getName(),
										"moviecommentbackground movieInfo " + finalMovieInfo.id
												+ " got");
							}
							// The default banner URL asks the API domain for the movie's banner
							// and adds the common parameters. When the movie carries a non-empty
							// bannerurl, its Base64-decoded text replaces it.
							String strMovieBannerUrl = rat.getAPIDomain()
									+ "/java/MTELMovieWidgetAPI/getmoviebanner.api?movieid="
									+ finalMovieInfo.id
									+ "&"
									+ rat.getCommonParameter();

							if (finalMovieInfo.bannerurl != null
									&& finalMovieInfo.bannerurl.length() > 0) {
								strMovieBannerUrl = new String(Base64.decode(finalMovieInfo.bannerurl));
							}
							if (ResourceTaker.ISDEBUG) {
								Log.d(getClass().getName(), "moviecommentbackground strMovieBannerUrl "
										+ strMovieBannerUrl);
							}

							((ImageFetcher) imageLoader).setImageSize(rat.getScreenWidth());

							// The banner height is capped at 240/640 of the screen width. For
							// example, on a 1080-pixel-wide screen the cap is 1080 * 240 / 640 =
							// 405, so a 300-pixel comment block gives 300 and a 500-pixel one
							// gives 405.
							int intCommentBackgroundMinHeight = Math.min(llComment.getHeight(),
									rat.getScreenWidth() * 240 / 640);

							// The processor gets the block's width and the capped height and is
							// passed twice to loadImage, filling both of its processor parameters.
							CommentImagePosterProcesser imagePosterProcesser = new CommentImagePosterProcesser(
									rat, "LastActivityImageBannerFadeOut",
									llComment.getWidth(), intCommentBackgroundMinHeight);

							imageLoader.loadImage(strMovieBannerUrl, imgMovieBanner, null, imagePosterProcesser,
									imagePosterProcesser);
							ViewGroup.LayoutParams bannerParams = imgMovieBanner.getLayoutParams();

							// The banner view is sized to the full screen width and the capped
							// height before it is made visible.
							bannerParams.width = rat.getScreenWidth();
							bannerParams.height = intCommentBackgroundMinHeight;
							imgMovieBanner.setLayoutParams(bannerParams);
							imgMovieBanner.setVisibility(View.VISIBLE);
							if (!alImageViewNeedRecycle.contains(imgMovieBanner)) {
								alImageViewNeedRecycle.add(imgMovieBanner);
							}
						} else {
							RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(
									LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
							rl.addRule(RelativeLayout.ALIGN_PARENT_TOP);
							rl.addRule(RelativeLayout.ALIGN_PARENT_LEFT);

							imgMovieBanner.setLayoutParams(rl);
							imgMovieBanner.setVisibility(View.VISIBLE);
							imgMovieBanner.setImageResource(R.drawable.list_03);
						}
					} else {
						RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(
								LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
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

	/**
	 * Requests the section-ad settings. On success, startat and adperchage are parsed as integers
	 * and stored on rat; a missing or non-numeric value makes Integer.valueOf throw before the
	 * flags are set.
	 */
	protected void callingSetion() {
		isCallingSection = rat.getSectionADSourceTaker().getData(
				new BasicCallBack<Map<String, String>>() {

					@Override
					public void recivedData(Map<String, String> data) {
						rat.intStartAt = Integer.valueOf(data.get("startat"));
						rat.intAdPerchage = Integer.valueOf(data.get("adperchage"));

						isCallingSection = false;
						isCalledSection = true;
						checkCompleted();
					}

					@Override
					public void onFail(Exception ex) {
						// A failure is stored on rat but still counts as called, so the list loads
						// without fresh ad settings.
						rat.setLastError(ex);
						isCallingSection = false;
						isCalledSection = true;
						checkCompleted();
					}

				});
	}

	/**
	 * Reads the settings cached by the section-ad taker. It counts this screen under the section
	 * number from the intent (-1 when the extra is absent) and shows an ad only when rat allows
	 * one. It does nothing when no settings were cached.
	 */
	protected void showSectionAD() {
		Map<String, String> data = (Map<String, String>) rat.getSectionADSourceTaker().getCurrentData();
		if (data != null) {
			int intSection = this.getIntent().getIntExtra(ResourceTaker.SECTION_AD_MENU, -1);
			rat.addSeciontADCount(intSection);
			if (rat.canShowSeciontAD()) {
				final String strADSource = data.get("ADSOURCE");
				final String strADParam = data.get("ADPARAM");
				if (_AbstractResourceTaker.ISDEBUG) {
					Log.d(getClass().getName(), "SectionADS: " + strADSource + " Param: "
							+ strADParam);
				}

				// ADSOURCE picks the ad: "MTELAD" builds a CrazyADView with the section ad taker
				// and initialises it, while "AMAZE" commits a section ad with "F" using ADPARAM;
				// any other value shows nothing.
				if ("MTELAD".equals(strADSource)) {
					CrazyADView crazyView = new CrazyADView(_self);
					crazyView.setADTaker(rat.getSectionCrazyADTaker());
					crazyView.initalAD();
					if (_AbstractResourceTaker.ISDEBUG) {
						Log.d(getClass().getName(), "Mtel Crazy AD: " + strADParam);
					}
				} else if ("AMAZE".equals(strADSource)) {
					AmazeExtend.getAmazeInstance(this, strADParam).commitSectionAd("F");
					if (_AbstractResourceTaker.ISDEBUG) {
						Log.d(getClass().getName(), "Amaze Section AD: commitSectionAd(F): "
								+ strADParam);
					}
				}
			}
		}
	}

}
