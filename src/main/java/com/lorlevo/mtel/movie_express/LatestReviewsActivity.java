/*
 * Shows the latest user reviews across movies as a paged, pull-to-refresh list, with like counts,
 * star ratings, reviewer pictures and movie banners. On create it starts up to four loads at once:
 * the movie database, the first page of comments, the user's profile (only when logged in) and the
 * section ad settings. Each callback sets its slot in the isCalled flags and calls checkCompleted,
 * which builds the list adapter only once all four are done. Like data is fetched separately for
 * each page of comments and merged into commentLikeList, and each arrival refreshes the rows. The
 * footer row loads further pages, and a pull-down reloads page 0 and rebuilds the adapter.
 */
package com.lorlevo.mtel.movie_express;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorlevo.mtel.movie_express.bean.CommentByTimeList;
import com.lorlevo.mtel.movie_express.bean.CommentInfoByTime;
import com.lorlevo.mtel.movie_express.bean.CommentKey;
import com.lorlevo.mtel.movie_express.bean.MovieInfo;
import com.lorlevo.mtel.movie_express.imageloader.ImageFetcher;
import com.lorlevo.mtel.movie_express.imageloader.ImageWorker;
import com.lorlevo.mtel.movie_express.mepp.MESubmitStatus;
import com.lorlevo.mtel.movie_express.taker.CommentsByTimeTaker;
import com.lorlevo.mtel.movie_express.taker.MovieDBUtil;
import com.lorlevo.mtel.movie_express.util.ScreenOrientation;
import com.lorlevo.mtel.movie_express.widget.CommentTextView;
import com.lorlevo.mtel.movie_express.widget.pulltorefresh.PullToRefreshComponent;
import com.lorlevo.mtel.movie_express.widget.pulltorefresh.RefreshListener;
import com.evnevo.AndroidApp.AD.AmazeExtend;
import com.evnevo.AndroidApp.AD.CrazyADView;
import com.evnevo.AndroidApp.BasicCallBack;
import com.evnevo.AndroidApp.MtelPassport.Bean.LikeBean;
import com.evnevo.AndroidApp.MtelPassport.Bean.MyInfoBean;
import com.evnevo.AndroidApp.MtelPassport.MPassportException;
import com.evnevo.AndroidApp._AbstractResourceTaker;

import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import jodd.util.Base64;

import org.apache.http.conn.HttpHostConnectException;

public class LatestReviewsActivity extends _AbstractActivityChild {
	ListView listView;
	LayoutInflater inflater;
	PullToRefreshComponent pullToRefresh;
	RelativeLayout rlRefresh;
	/**
	 * Slots for the initial loads: 0 is the movie database, 1 is the comment list, 2 is the user
	 * profile. isCalling marks a request in flight, and isCalled marks it finished.
	 */
	protected boolean[] isCalling = new boolean[] { false, false, false };
	protected boolean[] isCalled = new boolean[] { false, false, false };
	/**
	 * A single slot tracking the like-count request that loadExtraData_Like issues for each page
	 * of comments.
	 */
	protected boolean[] isExtraCalling = new boolean[]{ false };
	protected boolean[] isExtraCalled = new boolean[]{ false };
	/**
	 * Movie details keyed by movie id. Rows look up the banner data here with the comment's
	 * movieid.
	 */
	public Map<String, MovieInfo> movieInfoList = new HashMap<String, MovieInfo>();
	public CommentByTimeList commentList = null;
	/**
	 * Like data keyed first by movie id and then by comment id. It stays null until the first like
	 * response arrives, so row code reads it inside try blocks.
	 */
	public Map<String,Map<String,LikeBean>> commentLikeList = null;
	View llHeaderMenu;
	/**
	 * Static, so it is shared by every instance. It is decoded lazily in onResume and recycled in
	 * onDestroy, and row image loads use it as their placeholder.
	 */
	private static Bitmap defaultUserBitmap = null;
	MyInfoBean myInfo = null;
	private CommentsByTimeTaker commentTaker;
	/**
	 * Tracks the section ad settings request from callingSetion. isCalledSection is the fourth
	 * condition checkCompleted waits for.
	 */
	protected boolean isCallingSection = false;
	protected boolean isCalledSection = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Locks the screen to sensor portrait and makes the window full screen and free of layout
		// limits before the content view is set.
		super.onCreate(savedInstanceState);
		ScreenOrientation.wrap(this).requestSensorPortrait();
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, 
				WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
		buildLayout();

		// The taker must be assigned before initData, because initData calls commentTaker.getData
		// straight away.
		commentTaker = rat.getCommentsByTimeTaker();
		initData();
		rat.getLogTool().logItem("section", "latestcomment");
	}

	@Override
	public void onResume() {
		super.onResume();
		// Turns off fade-in and the loading placeholder on the shared image loader. Row loads pass
		// defaultUserBitmap or a poster processor instead.
		imageLoader.setImageFadeIn(false);
		imageLoader.setLoadingImage(null);
		if(defaultUserBitmap == null) defaultUserBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.fbprofilepic);
		// When the user is logged out or the session is invalid, all load state is reset and
		// everything is fetched again. The isCalling guard stops a second load from starting while
		// the movie or comment request is still marked in flight.
		if((!rat.getPassport().isMPassportLogin() || !rat.isSessionValid()) && !isCalling[0] && !isCalling[1]){
			isCalling[0] = false;
			isCalled[0] = false;
			isCalling[1] = false;
			isCalled[1] = false;
			isExtraCalling[0] = false;
			isExtraCalled[0] = false;
			commentTaker = rat.getCommentsByTimeTaker();
			movieInfoList = new HashMap<String, MovieInfo>();
			commentList = null;
			commentLikeList = null;
			initData();
		}
		// When nothing is loading, the rows are redrawn on the handler thread so like state and
		// login-dependent views reflect any change made while the activity was paused.
		if(!isCalling[0] && !isCalling[1]){
			_Handler.post(new Runnable() {
				@Override
				public void run() {
					if (listView.getAdapter() != null)
						((BaseAdapter) listView.getAdapter()).notifyDataSetChanged();
				}
			});
		}
	}

	@Override
	public void onDestroy(){
		super.onDestroy();
		// Recycles the shared bitmap and clears it, so the next onResume in any instance decodes
		// it again rather than using a recycled bitmap.
		if(defaultUserBitmap != null && !defaultUserBitmap.isRecycled()){
			defaultUserBitmap.recycle();
			defaultUserBitmap = null;
		}
	}
	
	private void buildLayout() {
		setContentView(R.layout.activity_latestreviews);
		View vwViewMenu = findViewById(R.id.btnMenu);
		vwViewMenu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showMenu();
			}
		});
		((TextView)findViewById(R.id.txtTitle)).setText(R.string.menuLatestComment);
		inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		listView = (ListView) findViewById(R.id.refresh_list);
		ViewGroup upperButton = (ViewGroup) findViewById(R.id.refresh_upper_button);
		ViewGroup lowerButton = (ViewGroup) findViewById(R.id.refresh_lower_button);
		// The component is bound to the list and its two button areas. Only pull-down is enabled,
		// and it reloads the first page through freshReviewsList.
		pullToRefresh = new PullToRefreshComponent(upperButton, lowerButton, listView, _Handler, rat);
		pullToRefresh.setOnPullDownRefreshAction(new RefreshListener() {
			@Override
			public void doRefresh() {
				freshReviewsList();
			}

			@Override
			public void refreshFinished() {
				if (ResourceTaker.ISDEBUG)
					Log.d(this.getClass().getName(), "refreshFinished" + "");
			}
		});
		pullToRefresh.disablePullUpToRefresh();

		llHeaderMenu = (View)findViewById(R.id.llHeaderMenu);
		// Each of the three menu entries opens its screen only when the passport is logged in and
		// the session is valid. Otherwise it opens FBUserLoginActivity instead. CLEAR_TOP reuses
		// an existing instance of the target in the task.
		llHeaderMenu.findViewById(R.id.menuLatestActivity).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(rat.getPassport().isMPassportLogin() && rat.isSessionValid()){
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
				if(rat.getPassport().isMPassportLogin() && rat.isSessionValid()){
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
				if(rat.getPassport().isMPassportLogin() && rat.isSessionValid()){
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
		// One listener toggles the header menu between GONE and VISIBLE. It is set both on the
		// menu itself and on the header button, so tapping either one opens or closes it. The
		// isAnim flag is never set here, so the toggle always runs.
		View.OnClickListener oclHeaderMenu = new View.OnClickListener() {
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
		findViewById(R.id.btnHeaderMenu).setOnClickListener(oclHeaderMenu);
		// Hides the menu entry for latest comments, the section this activity already shows.
		llHeaderMenu.findViewById(R.id.menuLatestComment).setVisibility(View.GONE);
	}
	
	/**
	 * Shows the loading dialog and starts the section, movie, comment and profile requests in
	 * parallel. Completion order does not matter, because every success path ends in
	 * checkCompleted. The return value is always true.
	 */
	private boolean initData() {
		showLoading(R.string.loading, R.string.loading_msg_downloadserver, null);
		callingSetion();
		// getData's return value is stored as the in-flight flag, and the callback later sets it
		// to false and sets isCalled[0].
		isCalling[0] = rat.getMovieDBTaker().getData(
				new BasicCallBack<MovieDBUtil>() {
					@Override
					public void recivedData(MovieDBUtil movieDB) {
						if (ResourceTaker.ISDEBUG)
							Log.d(this.getClass().getName(), "Movie DB got");
						// An exception thrown while reading the movie data is handled the same way
						// as a network failure. It is mapped to a message, and cancelling the
						// error dialog finishes the activity.
						try {
							movieInfoList = movieDB.getMovieInfo();
							if (ResourceTaker.ISDEBUG && movieInfoList != null) {
								ArrayList<String> movieIds = new ArrayList<String>(movieInfoList.keySet());
								Log.d(this.getClass().getName(), "movieInfoList: " + movieIds.size());
							}
							isCalling[0] = false;
							isCalled[0] = true;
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
							} else if (ex instanceof SocketException) {
								strMessage = getResources().getString(
										R.string.error_network_timeout);
							} else if (ex instanceof HttpHostConnectException) {
								strMessage = getResources().getString(
										R.string.error_server_maintain);
							}
							showError("", strMessage,
									new DialogInterface.OnCancelListener() {
										@Override
										public void onCancel(
												DialogInterface dialog) {
											finish();
										}
									});
						}
					}

					@Override
					public void onFail(Exception ex) {
						String strMessage = getResources().getString(
								R.string.error_unknown_loading);
						if (ex instanceof SocketTimeoutException) {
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
						showError("", strMessage,
								new DialogInterface.OnCancelListener() {
									@Override
									public void onCancel(
											DialogInterface dialog) {
										finish();
									}
								});
					}
				});
		isCalling[1] = commentTaker.getData(0, new BasicCallBack<CommentByTimeList>() {
			@Override
			public void recivedData(CommentByTimeList comments) {
				if (ResourceTaker.ISDEBUG)
					Log.d(this.getClass().getName(), "Comment got: "+(comments!=null?comments.size():"null"));
				// Like counts for this page are requested before the list is stored. Their arrival
				// triggers a separate refresh of the rows.
				loadExtraData_Like(comments);
				commentList = comments;
				isCalling[1] = false;
				isCalled[1] = true;
				checkCompleted();
			}

			@Override
			public void onFail(Exception ex) {
				String strMessage = getResources().getString( R.string.error_unknown_loading);
				if (ex instanceof SocketTimeoutException) {
					strMessage = getResources().getString( R.string.error_network_timeout);
				} else if (ex instanceof UnknownHostException) {
					strMessage = getResources().getString( R.string.error_no_network);
				} else if (ex instanceof SocketException) {
					strMessage = getResources().getString( R.string.error_network_timeout);
				} else if (ex instanceof HttpHostConnectException) {
					strMessage = getResources().getString( R.string.error_server_maintain);
				}
				showError("", strMessage,new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel( DialogInterface dialog) {
						finish();
					}
				});
			}
		});

		// The profile is fetched only for a logged-in passport. Otherwise slot 2 is marked done at
		// once, so checkCompleted does not wait on it.
		if (rat.getPassport() != null && rat.getPassport().isMPassportLogin()) {
			isCalling[2] = true;
			rat.getPassport().getMyProfile(
					new BasicCallBack<MyInfoBean>() {
						@Override
						public void recivedData(MyInfoBean info) {
							myInfo = info;
							if (ResourceTaker.ISDEBUG)
								Log.d(this.getClass().getName(),"MyInfoBean got");
							isCalling[2] = false;
							isCalled[2] = true;
							checkCompleted();
						}

						@Override
						public void onFail(Exception ex) {
							rat.setLastError(ex);
							if (ResourceTaker.ISDEBUG)
								Log.e(this.getClass().getName(), "Passport MyProfile got fail", ex);
							String strMessage = getResources().getString( R.string.error_unknown_loading);
							// A passport error carries its own server message, which takes
							// precedence over the generic network texts.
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
							showError("", strMessage,new DialogInterface.OnCancelListener() {
									@Override
									public void onCancel( DialogInterface dialog) {
										finish();
									}
								});
						}

					});

		} else {
			isCalling[2] = false;
			isCalled[2] = true;
			checkCompleted();
		}
		return true;
	}

	/**
	 * Proceeds only when the movie, comment and profile slots and the section ad request are all
	 * done. Like data is not awaited. The adapter is rebuilt on the handler, and each rebuild
	 * starts paging again from page 0.
	 */
	private void checkCompleted() {
		if (isCalled[0] && isCalled[1] && isCalled[2] && isCalledSection) {
			dismissLoading();
			_Handler.post(new Runnable() {
				@Override
				public void run() {
					showSectionAD();
					pullToRefresh.finishedRefreshing();
					listView.setAdapter(new BaseAdapter() {
						// A full first page suggests more exist. For example, with 20 items per
						// page and 20 comments received, bnMore is true and getCount returns 21,
						// the last row being the load-more footer. With 13 received, there is no
						// footer.
						private boolean bnMore = commentTaker.getItemsPerPage() == LatestReviewsActivity.this.commentList.size();
						private boolean bnCalling = false;
						// The adapter keeps its own reference to the list. notifyDataSetChanged
						// compares it with the activity's field to detect replacement.
						private CommentByTimeList commentList = LatestReviewsActivity.this.commentList;
						private View lastView = null;
						private int intPage = 0;

						@Override
						public int getCount() {
							// Adds one extra row for the footer while bnMore is true.
							return commentList.size() + (bnMore ? 1 : 0);
						}

						@Override
						public Object getItem(int position) {
							return commentList.get(position);
						}

						@Override
						public long getItemId(int position) {
							return position;
						}

						@Override
						public View getView(final int position, View convertView, ViewGroup parent) {
							if (ResourceTaker.ISDEBUG)
								Log.d(this.getClass().getName(), "Comment bnMore: "+ bnMore);
							View view = convertView;
							// The position just past the comments is the footer. Its view is
							// inflated once and reused for every later call.
							if (position == commentList.size()) {
								if (lastView == null)
									lastView = inflater.inflate(R.layout.listitem_moviedetailcommentlast, null);
								// Drawing the footer starts the next page load, but only when more
								// pages are expected and no page request is pending. bnCalling
								// blocks repeat requests while the footer is redrawn.
								if (bnMore && !bnCalling) {
									lastView.findViewById(R.id.txtMore).setVisibility(View.GONE);
									lastView.findViewById(R.id.progressBar).setVisibility(View.VISIBLE);
									bnCalling = true;
									intPage++;
									commentTaker.getData(intPage,new BasicCallBack<CommentByTimeList>() {
										@Override
										public void recivedData(final CommentByTimeList moreComments) {
											loadExtraData_Like(moreComments);
											_Handler.post(new Runnable() {
												@Override
												public void run() {
													if (ResourceTaker.ISDEBUG)
														Log.d(this.getClass().getName(), "More Comment got: "+ (moreComments != null ? moreComments.size(): "null"));
													if (ResourceTaker.ISDEBUG)
														Log.d(this.getClass().getName(),"More Comment commentTaker.getItemsPerPage(): "+ commentTaker.getItemsPerPage());
													if (ResourceTaker.ISDEBUG)
														Log.d(this.getClass().getName(),"More strLastItemDate: "+ moreComments.strLastItemDate);
													// The new page is appended to the activity's list,
													// which is the same object the adapter reads. The
													// last-item date is copied from the new page. A
													// short page, for example 7 of 20, clears bnMore and
													// removes the footer.
													LatestReviewsActivity.this.commentList.addAll(moreComments);
													LatestReviewsActivity.this.commentList.strLastItemDate = moreComments.strLastItemDate;
													bnMore = commentTaker.getItemsPerPage() == moreComments.size();
													notifyDataSetChanged();
													bnCalling = false;
												}
											});
										}
										@Override
										public void onFail(Exception ex) {
											rat.setLastError(ex);
											if (_AbstractResourceTaker.ISDEBUG)
												Log.d(this.getClass().getName(),"Comments fail", ex);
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
											showError("", strMessage, null);
											// On failure, the page counter is rolled back so the
											// next footer draw asks for the same page again. The
											// footer goes back from the spinner to the "more"
											// text.
											_Handler.post(new Runnable() {
												@Override
												public void run() {
													intPage--;
													bnCalling = false;
													lastView.findViewById(R.id.txtMore).setVisibility(View.VISIBLE);
													lastView.findViewById(R.id.progressBar).setVisibility(View.GONE);
												}
											});
										}
									});
								} else {
									lastView.findViewById(R.id.txtMore).setVisibility(View.VISIBLE);
									lastView.findViewById(R.id.progressBar).setVisibility(View.GONE);
								}
								view = lastView;
							} else {
								// A recycled view that has no txtCommentContent child is not
								// reused, and a new review row is inflated instead.
								if (view != null
										&& view.findViewById(R.id.txtCommentContent) == null)
									view = null;
								if (view == null)
									view = inflater.inflate(R.layout.listitem_userprofilereviews, null);
								if (view != null) {
									final CommentInfoByTime commentInfo = commentList.get(position);

									final ImageView imgMovieBanner = (ImageView)view.findViewById(R.id.imgMovieBanner);
									final LinearLayout llComment = (LinearLayout)view.findViewById(R.id.llComment);
									final CommentTextView txtContent = (CommentTextView)view.findViewById(R.id.txtContent);

									final LinearLayout llStarCriticsTitle = (LinearLayout)view.findViewById(R.id.llStarCriticsTitle);
									final View llStarCriticsPadding = (View)view.findViewById(R.id.llStarCriticsPadding);

									final TextView txtMovieName = (TextView)view.findViewById(R.id.txtMovieName);
									final TextView txtLike = (TextView) view.findViewById(R.id.txtLike);
									final ImageView imgRating[] = new ImageView[5];
									imgRating[0] = (ImageView) view.findViewById(R.id.imgRating1);
									imgRating[1] = (ImageView) view.findViewById(R.id.imgRating2);
									imgRating[2] = (ImageView) view.findViewById(R.id.imgRating3);
									imgRating[3] = (ImageView) view.findViewById(R.id.imgRating4);
									imgRating[4] = (ImageView) view.findViewById(R.id.imgRating5);
									final TextView txtComment = (TextView) view.findViewById(R.id.txtComment);
									final LinearLayout btnLike = (LinearLayout)view.findViewById(R.id.btnLike);
									LinearLayout btnComment = (LinearLayout)view.findViewById(R.id.btnComment);
									final ImageView likeIcon = (ImageView)view.findViewById(R.id.imgLikeIcon);

									final ImageView imgProfilePic = (ImageView) view.findViewById(R.id.imgProfilePic);
									final TextView txtUsername = (TextView) view.findViewById(R.id.txtUsername);
									final TextView txtDate = (TextView) view.findViewById(R.id.txtDate);

									final String strId = commentInfo.id;
									final String strMovieId = commentInfo.movieid;

									// The Chinese title is used only when the current language is
									// exactly "zh_TW". Every other language gets the English
									// title.
									String strMovieName = rat.getCurrentLang().equals("zh_TW") ? commentInfo.movie_cht : commentInfo.movie_eng;
									String strUsername = commentInfo.nickname;
									final String strUserId = commentInfo.meppuserid;
									String strComment = commentInfo.content;
									txtContent.setTag(strMovieId);
									MovieInfo movieInfo = movieInfoList.get(strMovieId);
									final MovieInfo finalMovieInfo = movieInfo;
									final String like = commentInfo.like;
									String strSubComment = commentInfo.subcomments;
									String strRating = commentInfo.rate;
									int intLike = 0;
									boolean bnLiked = false;

									if (ResourceTaker.ISDEBUG)
										Log.d(this.getClass().getName(),"comment strMovieName: "+ strMovieName);

									// Looks up the like count and the user's own like by movie id,
									// then by comment id. If the data is missing or
									// commentLikeList is still null, the exception is swallowed
									// and the row shows 0 likes, not liked.
									try {
										Map<String,LikeBean> mpCommentLikeData = commentLikeList.get(strMovieId);
										likeIcon.setImageResource(R.drawable.profile_tab_like_on);
										if (mpCommentLikeData != null) {
											LikeBean likeBean = mpCommentLikeData.get(strId);
											intLike = likeBean.intLike;
											bnLiked = likeBean.bnYouLiked;
										}
									} catch (Exception ex) {
									}

									// A comment the user has already liked shows the
									// profile_tab_like_off drawable. All others show
									// profile_tab_like_on.
									if (bnLiked) {
										likeIcon.setImageResource(R.drawable.profile_tab_like_off);
									} else {
										likeIcon.setImageResource(R.drawable.profile_tab_like_on);
									}
									boolean isStarCritics = false;
									String[] strAwardList = commentInfo.meppawardlist;
									// Scans the award list and stops at the first "STARCRITICS"
									// entry. A null or empty list means no star-critic title.
									if(strAwardList != null && strAwardList.length > 0){
										for(int i=0; i<strAwardList.length && !isStarCritics; i++){
											if(strAwardList[i].equals("STARCRITICS")){
												isStarCritics = true;
											}
										}
									}

									// The padding view is hidden first and shown again only for
									// star critics, so a recycled row never keeps padding from an
									// earlier comment.
									llStarCriticsPadding.setVisibility(View.GONE);
									if(isStarCritics){
										llStarCriticsTitle.setVisibility(View.VISIBLE);
										llStarCriticsPadding.setVisibility(View.VISIBLE);
									}else{
										llStarCriticsTitle.setVisibility(View.GONE);
									}

									imgProfilePic.setImageResource(R.drawable.fbprofilepic);
									String strProfilePicUrl = "";
									// The profile picture source is chosen in this order: the
									// explicit facebookimageurl, then the public Graph API square
									// picture built from facebookid, then the bundled default
									// drawable when both are empty.
									if (commentInfo.facebookimageurl != null && !commentInfo.facebookimageurl.equals(""))
										strProfilePicUrl = commentInfo.facebookimageurl;
									else if (commentInfo.facebookid != null && !commentInfo.facebookid.equals(""))
										strProfilePicUrl = "https://graph.facebook.com/" + commentInfo.facebookid+ "/picture?type=square";
									if(strProfilePicUrl.equals(""))
										imgProfilePic.setImageResource(R.drawable.fbprofilepic);
									else{
										imgProfilePic.setScaleType(ImageView.ScaleType.FIT_XY);
										imageLoader.setImageFadeIn(false);
										imageLoader.loadImage(strProfilePicUrl, imgProfilePic, defaultUserBitmap);
										// Tracked views have their pending image work cancelled
										// and their drawables cleared when the list is refreshed.
										// The contains check keeps recycled rows from being added
										// twice.
										if(!alImageViewNeedRecycle.contains(imgProfilePic))
											alImageViewNeedRecycle.add(imgProfilePic);
									}

									int rating = 0;
									// The rating is truncated, not rounded. For example, "4.7"
									// parses to 4.7f, intValue gives 4, and stars 1 to 4 show on
									// while star 5 shows off. A null or empty rating leaves all
									// five stars off.
									if (strRating != null && !strRating.equals("")) {
										float frating = Float.parseFloat(strRating);
										rating = Float.valueOf(frating).intValue();	
									}

									for (int i = 0; i < imgRating.length; i++) {
										if (i + 1 <= rating)
											imgRating[i].setImageDrawable(getResources().getDrawable(R.drawable.icon_star_on));
										else
											imgRating[i].setImageDrawable(getResources().getDrawable(R.drawable.icon_star_off));
									}

									txtMovieName.setText(strMovieName);
									txtUsername.setText(strUsername);
									txtContent.setText(strComment);
									txtLike.setText(""+intLike);
									// An empty or missing sub-comment count is shown as "0".
									if (strSubComment != null && !strSubComment.equals(""))
										txtComment.setText(strSubComment);
									else
										txtComment.setText("0");
									txtDate.setText(rat.getCommentDisplayTime(commentInfo.date));

									// The movie title and the review text open the movie detail
									// screen only when the comment has a movie id. Otherwise no
									// listener is set on them.
									if (strMovieId != null && !strMovieId.equals("")) {
										txtContent.setOnClickListener(new View.OnClickListener() {
											@Override
											public void onClick(View v) {
												Intent in = new Intent(_self,
														MovieDetailActivity.class);
												in.putExtra("MODE", 0);
												in.putExtra("SHOWID", strMovieId);
												in.putExtra("From", "Other");
												startActivity(in);
											}
										});
										txtMovieName.setOnClickListener(new View.OnClickListener() {
											@Override
											public void onClick(View v) {
												Intent in = new Intent(_self,
														MovieDetailActivity.class);
												in.putExtra("MODE", 0);
												in.putExtra("SHOWID", strMovieId);
												in.putExtra("From", "Other");
												startActivity(in);
											}
										});
									}

									// The reviewer's name and picture open their profile only when
									// the comment carries a user id.
									if (strUserId != null && !strUserId.equals("")) {
										txtUsername.setOnClickListener(new View.OnClickListener() {
											@Override
											public void onClick(View v) {
												Intent intent = new Intent(_self,UserProfileActivity.class);
												intent.putExtra("MEUSERID", strUserId);
												startActivity(intent);
											}
										});
										imgProfilePic.setOnClickListener(new View.OnClickListener() {
											@Override
											public void onClick(View v) {
												Intent intent = new Intent(_self,UserProfileActivity.class);
												intent.putExtra("MEUSERID", strUserId);
												startActivity(intent);
											}
										});
									}

									btnLike.setOnClickListener(new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											// Taps do nothing unless the passport is logged in.
											// The liked state is read again from commentLikeList
											// at tap time, not from the value captured when the
											// row was bound.
											if (rat.getPassport() != null && rat.getPassport().isMPassportLogin()) {
												boolean bnCommentLiked = false;
												try{
													Map<String, LikeBean> mpCommentLikeData = commentLikeList.get(strMovieId);
													if(mpCommentLikeData != null){
														LikeBean likeBean = mpCommentLikeData.get(strId);
														bnCommentLiked = likeBean.bnYouLiked;
													}
												}catch(Exception ex){
												}
												if (!bnCommentLiked) {
													showLoading( R.string.loading, R.string.loading_msg_submit,	null);
													rat.getPassport().likeShowComment(strMovieId,strId,new BasicCallBack<Boolean>() {
														@Override
														public void recivedData(Boolean liked) {
															// After a successful like, the cached LikeBean is
															// marked liked and its count is increased by one, so
															// redraws show the new state without a new request.
															// Then the count, icon and confirmation dialog are
															// updated on the handler thread.
															if (liked) {
																try{
																	Map<String, LikeBean> mpCommentLikeData = commentLikeList.get(strMovieId);
																	LikeBean likeBean = mpCommentLikeData.get(strId);
																	likeBean.bnYouLiked = true;
																	likeBean.intLike++;
																	mpCommentLikeData.put(strId, likeBean);
																	commentLikeList.put(strMovieId, mpCommentLikeData);
																	final int intLike = likeBean.intLike;
																	_Handler.post(new Runnable() {	
																		@Override
																		public void run() {
																			txtLike.setText(""+intLike);
																			likeIcon.setImageResource(R.drawable.profile_tab_like_off);
																			dismissLoading();
																			String strMessage = getResources().getString(R.string.txtLikeSuccess);
																			String strConfirm = getResources().getString(R.string.btnConfirm);
																			showError("", strMessage,strConfirm,new DialogInterface.OnClickListener() {
																				@Override
																				public void onClick(DialogInterface dialog,int which) {}
																			}, null);
																		}
																	});
																}catch(Exception ex){
																	dismissLoading();
																}
																MESubmitStatus submitStatus = new MESubmitStatus( _self, rat.getPassport());
																submitStatus.likeComment(commentInfo);
															}
														}

														@Override
														public void onFail(Exception ex) {
															dismissLoading();
															String strMessage = getResources().getString(R.string.txtLikeFail);
															if (ex instanceof MPassportException)
																strMessage = ((MPassportException) ex).getErrorMessage();
															showError("", strMessage,new DialogInterface.OnCancelListener() {
																		@Override
																		public void onCancel(DialogInterface dialog) {}
																	});
														}
													});

												}else{
													String strMessage = getResources().getString(R.string.txtLikeAlready);
													showError("", strMessage,
															new DialogInterface.OnCancelListener() {
																@Override
																public void onCancel(
																		DialogInterface dialog) {}
															});
												}
											}
										}
									});

									// The banner is reset and hidden first so a recycled row does
									// not show the previous movie's banner while the new one
									// loads.
									imgMovieBanner.setImageDrawable(null);
									txtContent.setBackgroundDrawable(null);
									imgMovieBanner.setVisibility(View.GONE);
									// Deferred through _Handler so it runs after getView returns.
									// It reads llComment's width and height to size the banner.
									_Handler.post(new Runnable(){
										@Override
										public void run() {
											if(ResourceTaker.ISDEBUG)
												Log.d(this.getClass().getName(), "moviecommentbackground: llComment: "+llComment.getHeight()+"/"+llComment.getWidth());
											// When memory is low or the movie is not in
											// movieInfoList, the banner slot shows the bundled
											// list_02 drawable instead of a download.
											if(rat.isMemoryEnoughToDownloadMovieBanner()){
												if (finalMovieInfo != null){
													if(ResourceTaker.ISDEBUG) Log.d(this.getClass().getName(), "moviecommentbackground movieInfo "+finalMovieInfo.id+" got");
													// The default banner address is the API's
													// getmoviebanner call for this movie id. It is
													// replaced by the movie's own bannerurl, which is
													// stored Base64-encoded and decoded here, whenever
													// that field is non-empty.
													String strMovieBannerUrl = rat.getAPIDomain() + "/java/MTELMovieWidgetAPI/getmoviebanner.api?movieid="+ finalMovieInfo.id + "&"+ rat.getCommonParameter();
													if (finalMovieInfo.bannerurl != null && finalMovieInfo.bannerurl.length() > 0)
														strMovieBannerUrl = new String(Base64.decode(finalMovieInfo.bannerurl));
													if(ResourceTaker.ISDEBUG) Log.d(this.getClass().getName(), "moviecommentbackground strMovieBannerUrl "+strMovieBannerUrl);
											
													((ImageFetcher)imageLoader).setImageSize(rat.getScreenWidth());
													// The banner height is the smaller of the comment
													// block's height and a 640:240 strip at screen
													// width. For example, on a 1080-pixel-wide screen
													// the cap is 1080*240/640 = 405, so a 300-pixel
													// comment block gives a 300-pixel banner.
													final int intCommentBackgroundMinHeight = Math.min(llComment.getHeight(), rat.getScreenWidth() * 240/640);
													CommentImagePosterProcesser imagePosterProcesser = new CommentImagePosterProcesser(rat,"LastReviewsImageBannerFadeOut", llComment.getWidth(), intCommentBackgroundMinHeight);
													imageLoader.loadImage(strMovieBannerUrl, imgMovieBanner, null,imagePosterProcesser,imagePosterProcesser);
													
													ViewGroup.LayoutParams lpBanner = imgMovieBanner.getLayoutParams();
													lpBanner.width = rat.getScreenWidth();
													lpBanner.height = intCommentBackgroundMinHeight;
													imgMovieBanner.setLayoutParams(lpBanner);
													imgMovieBanner.setVisibility(View.VISIBLE);
													
													// The star-critic padding is sized to the banner
													// minus 40dp, so the content below it starts near
													// the banner's bottom edge.
													LinearLayout.LayoutParams lpLLWidget = (LinearLayout.LayoutParams)llStarCriticsPadding.getLayoutParams();
													lpLLWidget.width = lpBanner.width;
													lpLLWidget.height = lpBanner.height - rat.xdp2pixels(40);
													llStarCriticsPadding.setLayoutParams(lpLLWidget);
													
													if(!alImageViewNeedRecycle.contains(imgMovieBanner))
														alImageViewNeedRecycle.add(imgMovieBanner);
												}else{
													imgMovieBanner.setVisibility(View.VISIBLE);
													imgMovieBanner.setImageResource(R.drawable.list_02);
												}												
											}else{
												imgMovieBanner.setVisibility(View.VISIBLE);
												imgMovieBanner.setImageResource(R.drawable.list_02);
											}
										}
									});

								}
							}
							return view;
						}

						@Override
						public void notifyDataSetChanged() {

							if (_AbstractResourceTaker.ISDEBUG)
								Log.i(this.getClass().getName(),
										"notifyDataSetChanged commentList.length="
												+ LatestReviewsActivity.this.commentList
														.size());
							// Rebinds the adapter to the activity's list when the two sizes
							// differ, which happens when the activity field points to a different
							// list object. The page counter is then advanced before the normal
							// redraw.
							if (LatestReviewsActivity.this.commentList.size() != commentList
									.size()) {
								commentList = LatestReviewsActivity.this.commentList;
								intPage++;
							}
							super.notifyDataSetChanged();
						}
					});

				}
			});
		}

	}

	/**
	 * Reloads page 0 for pull-down refresh, leaving the movie, profile and section slots as they
	 * are. Because those stay done, checkCompleted rebuilds the adapter as soon as the comments
	 * arrive.
	 */
	private void freshReviewsList() {
		alImageViewNeedRecycle.clear();
		isCalling[1] = false;
		isCalled[1] = false;

		// Both lists are dropped, so the like data for the new first page starts from an empty
		// merge.
		commentList = null;
		commentLikeList = null;

		isCalling[1] = commentTaker.getData(0, new BasicCallBack<CommentByTimeList>() {
			@Override
			public void recivedData(CommentByTimeList comments) {
				if (ResourceTaker.ISDEBUG)
					Log.d(this.getClass().getName(), "Comment got");
				commentList = comments;
				loadExtraData_Like(comments);
				
				isCalling[1] = false;
				isCalled[1] = true;
				_Handler.post(new Runnable() {
					@Override
					public void run() {
						// Runs on the handler thread before the adapter is removed. It cancels
						// pending image loads for the tracked views and clears their drawables, so
						// old downloads cannot land in rows of the new list.
						if (alImageViewNeedRecycle != null
								&& alImageViewNeedRecycle.size() > 0) {
							for (ImageView vwImage : alImageViewNeedRecycle){
								ImageWorker.cancelWork(vwImage);
								vwImage.setImageDrawable(null);
							}
						}
						listView.setAdapter(null);
						checkCompleted();
					}
				});
			}

			@Override
			public void onFail(Exception ex) {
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
				showError("", strMessage,new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						finish();
					}
				});
			}
		});

	}


	/**
	 * Builds one key per comment from its movie id and comment id, in list order, and requests
	 * their like data. An empty page sends a zero-length array.
	 */
	private void loadExtraData_Like(CommentByTimeList comments) {
		CommentKey[] commentIds = new CommentKey[comments.size()];
		int intIndex = 0;
		for (CommentInfoByTime commentInfo : comments) {
			CommentKey commentKey = new CommentKey();
			commentKey.strShowId = commentInfo.movieid;
			commentKey.strCommentId = commentInfo.id;
			commentIds[intIndex++] = commentKey;
		}
		isExtraCalling[0] = rat.getCommentLikeTaker().getData(commentIds,new BasicCallBack<Map<String,Map<String,LikeBean>>>() {
					@Override
					public void recivedData(Map<String,Map<String,LikeBean>> likeData) {
						if (ResourceTaker.ISDEBUG)
							Log.d(this.getClass().getName(), "Comment got");
						// The first response becomes the map as is. Later pages are merged per
						// movie, and putAll lets newer entries for the same comment id replace
						// older ones.
						if(commentLikeList == null)
							commentLikeList = likeData;
						else{
							Iterator<String> i = likeData.keySet().iterator();
							while(i.hasNext()){
								String strMovieId = i.next();
								Map<String,LikeBean> mpUpdatedLikeData = likeData.get(strMovieId);
								if(commentLikeList.get(strMovieId) != null){
									Map<String,LikeBean> mpOldLikeData = commentLikeList.get(strMovieId);
									mpOldLikeData.putAll(mpUpdatedLikeData);
									commentLikeList.put(strMovieId, mpOldLikeData);
								}else
									commentLikeList.put(strMovieId, mpUpdatedLikeData);
							}
						}

						isExtraCalling[0] = false;
						isExtraCalled[0] = true;
						_Handler.post(new Runnable() {
							@Override
							public void run() {
								// Redraws the rows through the wrapped adapter. Any failure here,
								// such as the list not yet having an adapter, is caught and
								// ignored.
								try{
									((BaseAdapter)((HeaderViewListAdapter)listView.getAdapter()).getWrappedAdapter()).notifyDataSetChanged();
								}catch(Exception ex){}
							}
						});
					}

					@Override
					public void onFail(Exception ex) {
						rat.setLastError(ex);
						if (_AbstractResourceTaker.ISDEBUG)
							Log.d(this.getClass().getName(),"Get Comments Like fail", ex);
						isExtraCalling[0] = false;
						isExtraCalled[0] = true;
					}
				});
	}


	/**
	 * Fetches the section ad settings. On success it stores the start-at and per-charge numbers on
	 * rat. Failure also marks the request done, so checkCompleted is not blocked by a failed ad
	 * request.
	 */
	protected void callingSetion() {
		isCallingSection = rat.getSectionADSourceTaker().getData(
				new BasicCallBack<Map<String, String>>() {
					@Override
					public void recivedData(Map<String, String> sectionData) {
						rat.intStartAt = Integer.valueOf(sectionData.get("startat"));
						rat.intAdPerchage = Integer.valueOf(sectionData.get("adperchage"));
						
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
	 * Uses the section ad data already cached by the taker and does nothing when there is none.
	 * The view is counted under this screen's SECTION_AD_MENU extra, or -1 when the extra is
	 * absent. An ad is shown only when rat allows it, and only for the "MTELAD" or "AMAZE" source,
	 * so any other source value shows nothing.
	 */
	protected void showSectionAD() {
		Map<String, String> data = (Map<String, String>) rat.getSectionADSourceTaker().getCurrentData();
		if(data != null){
			rat.addSeciontADCount(this.getIntent().getIntExtra(ResourceTaker.SECTION_AD_MENU, -1));
			if(rat.canShowSeciontAD()){
				String strADSource = data.get("ADSOURCE");
				String strADParam = data.get("ADPARAM");
				if (_AbstractResourceTaker.ISDEBUG)
					Log.d(this.getClass().getName(),"SectionADS: "+strADSource +" Param: "+ strADParam);
				if("MTELAD".equals(strADSource)){
					CrazyADView crazyView = new CrazyADView(_self);
					crazyView.setADTaker(rat.getSectionCrazyADTaker());
					crazyView.initalAD();
					if (_AbstractResourceTaker.ISDEBUG)
						Log.d(this.getClass().getName(),"Mtel Crazy AD: "+strADParam);
				}else if("AMAZE".equals(strADSource)){
					AmazeExtend.getAmazeInstance(this,strADParam).commitSectionAd("F");
					if (_AbstractResourceTaker.ISDEBUG)
						Log.d(this.getClass().getName(),"Amaze Section AD: commitSectionAd(F): "+strADParam);
				}
			}
		}
	}

}
