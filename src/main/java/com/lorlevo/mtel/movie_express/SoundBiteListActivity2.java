/*
 * Shows highlight comments for a set of movies, one pager page per movie, with a horizontal poster
 * strip for choosing the movie. onCreate reads an optional target movie id, builds the views and
 * starts loading; the superclass load and the highlight-movie-id request each set a slot in
 * isCalled, and checkCompleted builds the screen on the handler once slots 0 to 4 and
 * isCalledSection are all set. The build orders the show ids and keeps those that also have
 * highlight comments in existMovieIds, which feeds both the pager and the strip, so a page index
 * and a strip index name the same movie. Arrow buttons and strip taps change the pager page, and
 * each page selection calls loadSoundBite to move the strip to the matching poster. The ad view
 * follows the activity lifecycle from start to destroy.
 */
package com.lorlevo.mtel.movie_express;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.devsmart.android.ui.HorizontalListView;
import com.flurry.android.FlurryAgent;
import com.lorlevo.mtel.movie_express.bean.MovieInfo;
import com.lorlevo.mtel.movie_express.bean.comment.HLCommentBean;
import com.lorlevo.mtel.movie_express.bean.comment.HLCommentListResp;
import com.lorlevo.mtel.movie_express.bean.comment.MovieIdListResp;
import com.lorlevo.mtel.movie_express.imageloader.ImageFetcher;
import com.lorlevo.mtel.movie_express.util.ScreenOrientation;
import com.lorlevo.mtel.movie_express.widget.MultiDirectionSlidingDrawer;
import com.evnevo.AndroidApp.AD.ADSourceTaker;
import com.evnevo.AndroidApp.AD.ADView;
import com.evnevo.AndroidApp.BasicCallBack;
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

import jodd.util.Base64;

import org.apache.http.conn.HttpHostConnectException;

public class SoundBiteListActivity2 extends _AbstractHeadMenuMovieListActivity {

	/**
	 * Key for the movie id: read from the starting intent, passed to each page fragment, and sent
	 * to the single-comment screen.
	 */
	public static final String EXTRADATA_MOVIEID = "EXTRADATA_MOVIEID";

	ViewPager pager;
	public ADView adView;

	MultiDirectionSlidingDrawer drawer;

	View llNoData;
	TextView txtNoData;

	HorizontalListView hlvMovieList;
	HLCommentListResp hlCommentListResp;
	protected boolean[] isExtraSoundBiteCalling = new boolean[] { false, false };
	protected boolean[] isExtraSoundBiteCalled = new boolean[] { false, false };
	MovieIdListResp hlCommentMovieIdList;
	View vwLeft;
	View vwRight;
	/**
	 * Set in onDestroy and checked by the posted build runnable, so the screen is not built after
	 * the activity has been torn down.
	 */
	boolean isDestroyed = false;

	// for View Pager
	ViewPager.OnPageChangeListener pageChangeListener;

	/**
	 * Index into existMovieIds of the page on screen, shared by the page listener, both arrow
	 * listeners and the strip scroll.
	 */
	int intCurrentPosition;
	boolean bnLoadedList = false;

	/**
	 * Movie whose page opens first and whose poster is drawn without the overlay; null until it
	 * comes from the intent or the first movie in existMovieIds is picked.
	 */
	String targetMovieId = null;

	/**
	 * Movie ids that have highlight comments, in movieIdList order; this one list instance backs
	 * the pager, the strip adapter and the arrow bounds.
	 */
	List<String> existMovieIds = new ArrayList<String>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Portrait and full-screen flags are set before buildLayout inflates the content view.
		ScreenOrientation.wrap(this).requestSensorPortrait();
		getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
				WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);

		// The poster strip draws through this loader, so it uses the small default poster and size
		// 128.
		imageLoader.setLoadingImage(R.drawable.poster_default_small);
		((ImageFetcher) imageLoader).setImageSize(128);

		// normal get intent
		try {
			// With no extras, getExtras returns null and getString throws; the catch then leaves
			// targetMovieId null, so the first movie with comments is shown.
			Bundle extras = this.getIntent().getExtras();
			this.targetMovieId = extras.getString(EXTRADATA_MOVIEID) != null ? extras
					.getString(EXTRADATA_MOVIEID) : null;
		} catch (Exception ignored) {
			// null movieID
			this.targetMovieId = null;
		}

		buildLayout();
		setUpHeaderMenu();
		highlightHeaderComment();

		// Six fresh flag slots: slot 4 belongs to this class's highlight-movie request, and
		// checkCompleted tests slots 0 to 4.
		isCalling = new boolean[] { false, false, false, false, false, false };
		isCalled = new boolean[] { false, false, false, false, false, false };
		// Runs after buildLayout because the callbacks and the completion step touch the views it
		// finds.
		loadData();
	}

	@Override
	public void onStart() {
		super.onStart();

		// Start ad
		this.adView.startAD();
	}

	@Override
	protected void onPause() {
		if (adView != null) {
			this.adView.pauseAD();
		}

		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		this.adView.resumeAD();
		this.adView.startAD();
	}

	@Override
	public void onDestroy() {
		this.isDestroyed = true;
		this.adView.destroy();
		super.onDestroy();
	}

	private void buildLayout() {
		super.setContentView(R.layout.activity_soundbitelist2);

		adView = (ADView) this.findViewById(R.id.adView);
		adView.setADTaker(this.rat.getADTaker());
		
		pager = (ViewPager) this.findViewById(R.id.pager);
		drawer = (MultiDirectionSlidingDrawer) this.findViewById(R.id.drawer);

		llNoData = this.findViewById(R.id.llNoData);
		txtNoData = (TextView) this.findViewById(R.id.txtNoData);

		View vwViewMenu = findViewById(R.id.btnMenu);
		vwViewMenu.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showMenu();
			}
		});

		vwLeft = this.findViewById(R.id.vwLeft);
		vwRight = this.findViewById(R.id.vwRight);

		hlvMovieList = (HorizontalListView) this
				.findViewById(R.id.hlvMovieList);

	}

	@Override
	protected void loadData() {
		super.loadData();

		callingSetion();

		// The callback clears the in-flight flag, marks slot 4 done and calls checkCompleted, so
		// whichever request finishes last triggers the build.
		this.isCalling[4] = rat.getHLCommentMovieListTaker().getData(
				new BasicCallBack<MovieIdListResp>() {

					@Override
					public void recivedData(MovieIdListResp result) {

						hlCommentMovieIdList = result;

						isCalling[4] = false;
						isCalled[4] = true;

						checkCompleted();
					}

					@Override
					public void onFail(Exception ex) {
						rat.setLastError(ex);
						if (_AbstractResourceTaker.ISDEBUG)
							Log.d(getClass().getName(),
									"HLCommentMovieList API fail", ex);

						// Starts from the generic loading message; the checks below swap in
						// network-specific text by exception type.
						String strMessage = getResources().getString(
								R.string.error_unknown_loading);

						if (ex instanceof SocketTimeoutException)
							strMessage = getResources().getString(
									R.string.error_network_timeout);
						else if (ex instanceof UnknownHostException)
							strMessage = getResources().getString(
									R.string.error_no_network);
						else if (ex instanceof SocketException)
							strMessage = getResources().getString(
									R.string.error_network_timeout);
						else if (ex instanceof HttpHostConnectException)
							strMessage = getResources().getString(
									R.string.error_server_maintain);

						// Cancelling the error dialog finishes the activity, because the screen
						// cannot be built without the highlight movie id list.
						showError("", strMessage,
								new DialogInterface.OnCancelListener() {

									@Override
									public void onCancel(DialogInterface dialog) {
										finish();
									}
								});
					}
				});

	}

	@Override
	protected void checkCompleted() {
		// The loading indicator is dismissed on every call, even when other requests are still
		// pending.
		dismissLoading();

		if (ResourceTaker.ISDEBUG) {
			Log.d(this.getClass().getName(), isCalled[0] + "|" + isCalled[1]
					+ "|" + isCalled[2] + "|" + isCalled[3] + "|" + isCalled[4]);
		}

		// Returns without building until all five slots and the section flag are set.
		if (this.isCalled[0] && this.isCalled[1] && this.isCalled[2]
				&& this.isCalled[3] && this.isCalled[4] && isCalledSection) {

			// Posted to the handler so the build runs after the current callback returns;
			// isDestroyed guards against a build after the activity is torn down.
			_Handler.post(new Runnable() {

				@Override
				public void run() {

					if (!isDestroyed) {
						Map<String, String> params = new HashMap<String, String>();
						// The Flurry event records where the screen was opened from; a missing or
						// empty "From" extra is logged as "Normal".
						String from = getIntent().getStringExtra("From");
						if (from == null || from.length() <= 0) {
							from = "Normal";
						}
						params.put("From", from);
						FlurryAgent.logEvent("Highlight Comments List", params);
						showSectionAD();

						ADSourceTaker adsTaker = rat.getADSourceTaker();

						// Ad source and parameter come from the ad source taker's current data;
						// when it has none, fixed defaults are used.
						Map<String, String> mpADS = (Map<String, String>) adsTaker
								.getCurrentData();
						if (mpADS != null)
							adView.switchADSource(getParentActivity(),
									mpADS.get("ADSOURCE"),
									mpADS.get("ADPARAM"));
						else
							adView.switchADSource(getParentActivity(),
									"MTELAD", "YOUR_MTELAD_APP_ID");

						if (vtShowId != null) {
							try {
								if (!bnOrderedBySchedule) {
									// Orders show ids by MovieInfo date unless the schedule order
									// is kept; an id with no MovieInfo on the left compares as
									// smaller. A sort failure is logged and the current order
									// stays.
									Collections.sort(vtShowId, new Comparator<String>() {

										@Override
										public int compare(String lhs, String rhs) {
											return movieInfoList.get(lhs) == null ? -1
													: (movieInfoList
															.get(rhs) == null ? 1
															: movieInfoList
																	.get(lhs).date
																	.compareTo(movieInfoList
																			.get(rhs).date));
										}
									});
								}
							} catch (Exception ex) {
								if (_AbstractResourceTaker.ISDEBUG)
									Log.e(getClass().getName(),
											"Sorting movie id list fail", ex);
							}

							// Handle exceptional case
							if (strVenueId == null) {
								// With no venue, ids in movieIdList but not in vtShowId are
								// appended, then ids with no MovieInfo are dropped.
								for (String strMovIdWOSch : movieIdList) {
									if (!vtShowId.contains(strMovIdWOSch)) {
										vtShowId.add(strMovIdWOSch);
									}
								}

								// Removals are collected first and applied after the loop, because
								// removing from vtShowId while iterating over it would throw
								// ConcurrentModificationException.
								ArrayList<String> vtRemoveList = new ArrayList<String>();
								for (String strMovId : vtShowId) {
									if (movieInfoList.get(strMovId) == null) {
										vtRemoveList.add(strMovId);
									}
								}

								for (String strMovId : vtRemoveList) {
									vtShowId.remove(strMovId);
								}
							}

							if (bnOrderedByProi) {
								try {
									// Ascending proi by subtraction: proi 3 against 5 gives -2, so
									// proi 3 comes first; Collections.sort is stable, so equal
									// proi keeps the earlier date order.
									Collections
											.sort(vtShowId,
													new Comparator<String>() {

														@Override
														public int compare(
																String lhs,
																String rhs) {
															return movieInfoList
																	.get(lhs) == null ? -1
																	: (movieInfoList
																			.get(rhs) == null ? 1
																			: (movieInfoList
																					.get(lhs).proi - movieInfoList
																					.get(rhs).proi));
														}
													});
								} catch (Exception ex) {
									if (_AbstractResourceTaker.ISDEBUG)
										Log.e(getClass().getName(),
												"Sorting movie id list by proi fail",
												ex);
								}
							}

							// movieIdList is rebuilt from the final vtShowId order, and
							// existMovieIds below follows that order.
							movieIdList = new String[vtShowId.size()];
							for (int i = 0; i < vtShowId.size(); ++i) {
								movieIdList[i] = vtShowId.get(i);
							}

						}

						// Cleared before refilling, so a later build does not append duplicates.
						existMovieIds.clear();
						for (String movieId : movieIdList) {
							if (hlCommentMovieIdList.movieIds.contains(movieId))
								existMovieIds.add(movieId);
						}

						if (existMovieIds.size() > 0) {

							// With no target from the intent, the first movie that has comments is
							// selected.
							if (targetMovieId == null) {
								targetMovieId = existMovieIds.get(0);
							}

							if (hlvMovieList.getAdapter() != null) {
							}
							// A new adapter on each build, also registered as the strip's click
							// listener.
							MovieListBaseAdapter movieadapter = new MovieListBaseAdapter(
									existMovieIds);
							hlvMovieList.setAdapter(movieadapter);
							hlvMovieList.setOnItemClickListener(movieadapter);

							// Offset is index times the width of the last item view built; a
							// target at index 3 with 120-px items scrolls 360. vwLastView stays
							// null until the strip builds an item view, leaving the offset 0.
							int offsetwidth = 0;
							for (int i = 0; i < existMovieIds.size(); i++) {
								if (targetMovieId.equals(existMovieIds.get(i))) {
									intCurrentPosition = i;

									if (hlvMovieList.getAdapter() != null) {
										View vwLast = ((MovieListBaseAdapter) hlvMovieList
												.getAdapter()).vwLastView;
										if (vwLast != null) {
											int vwidth = vwLast.getWidth();
											offsetwidth = i * vwidth;
											break;
										}
									}
								}
							}

							hlvMovieList.scrollTo(offsetwidth);

							bnLoadedList = true;

							// Keeps intCurrentPosition, the strip selection and the arrow
							// visibility in step with the page shown.
							pageChangeListener = new ViewPager.OnPageChangeListener() {

								@Override
								public void onPageScrollStateChanged(
										int arg0) {
								}

								@Override
								public void onPageScrolled(int arg0,
										float arg1, int arg2) {
								}

								@Override
								public void onPageSelected(int Position) {
									intCurrentPosition = Position;

									loadSoundBite(existMovieIds.get(Position));

									// Left arrow hidden on the first page, right arrow hidden on
									// the last; with 3 pages, position 2 hides only the right
									// arrow.
									if (Position == 0) {
										vwLeft.setVisibility(View.GONE);
									} else {
										vwLeft.setVisibility(View.VISIBLE);
									}

									if (Position < existMovieIds.size() - 1) {
										vwRight.setVisibility(View.VISIBLE);
									} else {
										vwRight.setVisibility(View.GONE);
									}
								}

							};
							pager.setOnPageChangeListener(pageChangeListener);

							// Builds one SoundBiteListFragment per movie, passing its id as an
							// argument; the page count follows existMovieIds.
							pager.setAdapter(new FragmentStatePagerAdapter(
									getSupportFragmentManager()) {

								@Override
								public Fragment getItem(int pos) {
									String strMovieId = existMovieIds.get(pos);
									Fragment result = new SoundBiteListFragment();
									Bundle args = new Bundle();
									args.putString(
											EXTRADATA_MOVIEID,
											strMovieId);
									result.setArguments(args);
									return result;
								}

								@Override
								public int getCount() {
									return existMovieIds.size();
								}

							});
							// Arrow visibility is also set directly below, using the same rule as
							// onPageSelected.
							pager.setCurrentItem(intCurrentPosition);

							if (intCurrentPosition == 0) {
								vwLeft.setVisibility(View.GONE);
							} else {
								vwLeft.setVisibility(View.VISIBLE);
							}

							if (intCurrentPosition < existMovieIds.size() - 1) {
								vwRight.setVisibility(View.VISIBLE);
							} else {
								vwRight.setVisibility(View.GONE);
							}

							vwLeft.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									// Bounds checks keep the requested page within 0 to
									// existMovieIds.size() - 1.
									if (intCurrentPosition >= 1) {
										pager.setCurrentItem(intCurrentPosition - 1);
									}
								}
							});

							vwRight.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									if (intCurrentPosition + 1 < existMovieIds
											.size()) {
										pager.setCurrentItem(intCurrentPosition + 1);
									}
								}
							});

						} else {

							// No movie has highlight comments: the pager and drawer are hidden and
							// the no-data text is shown.
							dismissLoading();

							pager.setVisibility(View.GONE);
							drawer.setVisibility(View.GONE);
							llNoData.setVisibility(View.VISIBLE);

							txtNoData.setVisibility(View.VISIBLE);

							txtNoData
									.setText(R.string.nodata_nodataavilable);
						}

					}
				}
			});
		}
	}

	/**
	 * Intentionally does nothing; this screen issues no extra requests.
	 */
	@Override
	protected void checkExtraCompleted() {
	}

	/**
	 * Select the given movie in the movie strip and scroll to it
	 */
	private void loadSoundBite(String strMovieId) {

		// Posted to the handler. It closes the drawer, makes the given movie the target, redraws
		// the strip so only that poster loses its overlay, then scrolls using the same
		// index-times-width rule as the build.
		_Handler.post(new Runnable() {

			@Override
			public void run() {

				if (drawer.isOpened())
					drawer.toggle();

				int oldposition = existMovieIds.indexOf(targetMovieId);
				int currentindex = existMovieIds.indexOf(strMovieId);

				// Must be set before notifyDataSetChanged, because getView compares each movie
				// against targetMovieId.
				targetMovieId = strMovieId;

				int offsetwidth = 0;
				MovieListBaseAdapter mla = (MovieListBaseAdapter) hlvMovieList
						.getAdapter();

				mla.notifyDataSetChanged();

				if (hlvMovieList.getAdapter() != null) {

					for (int i = 0; i < existMovieIds.size(); i++) {
						if (targetMovieId.equals(existMovieIds.get(i))) {
							intCurrentPosition = i;

							if (hlvMovieList.getAdapter() != null) {
								View vwLast = mla.vwLastView;
								if (vwLast != null) {
									int vwidth = vwLast.getWidth();
									offsetwidth = i * vwidth;
									break;
								}
							}
						}
					}
				}

				hlvMovieList.scrollTo(offsetwidth);
			}
		});

	}

	private void selectMovie(int position) {

	}

	/**
	 * Lays out a comment list in alternating rows: even positions show the nickname on the left,
	 * odd positions on the right, each with a five-star rating and the quoted summary.
	 */
	private class SoundBiteBaseAdapter extends BaseAdapter implements
			AdapterView.OnItemClickListener {

		List<HLCommentBean> commentList;
		HLCommentListResp hlCommentListResp;

		/**
		 * getCount reports hlCommentListResp.count while getView indexes commentList, so count
		 * must not exceed the list size.
		 */
		private SoundBiteBaseAdapter(HLCommentListResp _hlCommentListResp) {
			super();
			hlCommentListResp = _hlCommentListResp;
			commentList = hlCommentListResp.commentList;
		}

		@Override
		public int getCount() {
			return hlCommentListResp.count;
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
			final HLCommentBean comment = commentList.get(position);

			View view = convertView;
			if (view == null) {
				LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				view = vi.inflate(R.layout.listitem_soundbite, null);
			}

			if (view != null) {
				View llPadding1 = view.findViewById(R.id.llPadding1);
				View llPadding2 = view.findViewById(R.id.llPadding2);
				View vwRightUsername = view
						.findViewById(R.id.vwRightUsername);
				View vwLeftUsername = view.findViewById(R.id.vwLeftUsername);

				// Even position
				if (position % 2 == 0) {

					llPadding1.setVisibility(View.GONE);
					llPadding2.setVisibility(View.VISIBLE);

					vwLeftUsername.setVisibility(View.VISIBLE);
					vwRightUsername.setVisibility(View.GONE);

					TextView txtCommentNickname = (TextView) view
							.findViewById(R.id.txtCommentNickname1);
					TextView txtComment = (TextView) view
							.findViewById(R.id.txtComment);
					ImageView[] imgRating = new ImageView[] {
							(ImageView) view.findViewById(R.id.imgRating1),
							(ImageView) view.findViewById(R.id.imgRating2),
							(ImageView) view.findViewById(R.id.imgRating3),
							(ImageView) view.findViewById(R.id.imgRating4),
							(ImageView) view.findViewById(R.id.imgRating5) };

					// Even rows truncate the rating: 3.7 lights 3 stars.
					int rating = new Double(comment.getRateFloat())
							.intValue();
					for (int i = 0; i < imgRating.length; ++i) {
						// Star i is lit when i + 1 <= rating: a rating of 0 lights none, and 5 or
						// more lights all five.
						if (i + 1 <= rating) {
							imgRating[i]
									.setImageDrawable(getResources()
											.getDrawable(
													R.drawable.icon_star_on));
						} else {
							imgRating[i]
									.setImageDrawable(getResources()
											.getDrawable(
													R.drawable.icon_star_off));
						}
					}
					txtCommentNickname.setText(comment.getNickname());
					txtComment.setText("\""
							+ comment.getHighlightsummary() + "\"");
				} else {

					llPadding1.setVisibility(View.VISIBLE);
					llPadding2.setVisibility(View.GONE);

					vwLeftUsername.setVisibility(View.GONE);
					vwRightUsername.setVisibility(View.VISIBLE);

					TextView txtCommentNickname = (TextView) view
							.findViewById(R.id.txtCommentNickname_2);
					TextView txtComment = (TextView) view
							.findViewById(R.id.txtComment);
					ImageView[] imgRating = new ImageView[] {
							(ImageView) view.findViewById(R.id.imgRating1_2),
							(ImageView) view.findViewById(R.id.imgRating2_2),
							(ImageView) view.findViewById(R.id.imgRating3_2),
							(ImageView) view.findViewById(R.id.imgRating4_2),
							(ImageView) view.findViewById(R.id.imgRating5_2) };

					int rating = new Double(comment.getRateFloat())
							.intValue();
					// The truncated value is replaced by rounding, so here 3.7 lights 4 stars and
					// 3.4 lights 3.
					rating = Math.round(new Double(comment.getRateFloat())
							.floatValue());
					for (int i = 0; i < imgRating.length; ++i) {
						if (i + 1 <= rating) {
							imgRating[i]
									.setImageDrawable(getResources()
											.getDrawable(
													R.drawable.icon_star_on));
						} else {
							imgRating[i]
									.setImageDrawable(getResources()
											.getDrawable(
													R.drawable.icon_star_off));
						}
					}
					txtCommentNickname.setText(comment.getNickname());
					txtComment.setText("\""
							+ comment.getHighlightsummary() + "\"");
				}
			}
			return view;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			HLCommentBean comment = commentList.get(position);
			// Opens the single-comment screen with the comment's id and show id.
			Intent intent = new Intent(_self, SoundBiteActivity.class);
			intent.putExtra("EXTRADATA_COMMENTID",
					comment.getCommentId());
			intent.putExtra(EXTRADATA_MOVIEID,
					comment.getShowId());
			startActivity(intent);
		}

	}

	/**
	 * Poster strip adapter. It records each view it returns by position in mpView and the most
	 * recent one in vwLastView, whose width the scroll code uses as the item width.
	 */
	private class MovieListBaseAdapter extends BaseAdapter implements
			AdapterView.OnItemClickListener {

		List<String> movieList;

		List<View> lsView = new ArrayList<View>();
		public View vwLastView;

		/**
		 * Position to the last view returned for it; recycled views can end up stored under
		 * several positions.
		 */
		Map<Integer, View> mpView = new HashMap<Integer, View>();

		private MovieListBaseAdapter(List<String> _movieList) {
			super();
			movieList = _movieList;
		}

		/**
		 * Replaces the list without notifying, so a caller must call notifyDataSetChanged
		 * afterwards.
		 */
		public void update(List<String> _movieList) {
			movieList = _movieList;
		}

		@Override
		public int getCount() {
			return movieList.size();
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

			View view = convertView;
			if (view == null) {
				LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				view = vi.inflate(R.layout.listitem_soundbitemovie, null);
			}

			// Every id in the list needs an entry in movieInfoList; existMovieIds is built from
			// movieIdList, whose entries without MovieInfo are dropped when there is no venue.
			MovieInfo movieInfo = movieInfoList.get(movieList.get(position));

			if (view != null) {

				ImageView imgMovie = (ImageView) view
						.findViewById(R.id.imgMovie);

				imgMovie.setScaleType(ImageView.ScaleType.FIT_START);

				View vwOverlayer = view.findViewById(R.id.vwOverlayer);
				// The poster URL is Base64-decoded before loading and preferred when non-empty;
				// otherwise the decoded image field is used.
				if (movieInfo.posterurl != null
						&& !movieInfo.posterurl.equals("")) {
					imageLoader.loadImage(new String(Base64
							.decode(movieInfo.posterurl)), imgMovie);
				} else {
					imageLoader.loadImage(new String(Base64
							.decode(movieInfo.image)), imgMovie);
				}

				// Each poster ImageView is added to the recycle list once, however many times
				// getView reuses it.
				if (!alImageViewNeedRecycle.contains(imgMovie)) {
					alImageViewNeedRecycle.add(imgMovie);
				}

				// Check selection
				if (targetMovieId != null
						&& movieInfo.id.equals(targetMovieId)) {
					vwOverlayer.setVisibility(View.GONE);
				} else {
					vwOverlayer.setVisibility(View.VISIBLE);
				}

			}
			mpView.put(position, view);

			vwLastView = view;
			return view;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {

			if (drawer.isOpened()) {
				drawer.toggle();
			}

			// Only changes the pager page; the page listener then updates intCurrentPosition, the
			// arrows and the strip. Strip and pager positions match because both use
			// existMovieIds.
			pager.setCurrentItem(position);

		}

		/**
		 * Updates overlays on the views stored in mpView for the old and new positions; a position
		 * with no stored view is left alone.
		 */
		public void highlight(int oldposition, int position) {
			if (ResourceTaker.ISDEBUG)
				Log.d(getClass().getName(), "highlight: oldposition:"
						+ oldposition + " new: " + position);
			if (mpView.get(oldposition) != null) {
				// Show overlay layer for unchecked item
				if (ResourceTaker.ISDEBUG)
					Log.d(getClass().getName(),
							"highlight: oldposition found");
				View v = mpView.get(oldposition);
				View vwOverlayer = v.findViewById(R.id.vwOverlayer);
				vwOverlayer.setVisibility(View.VISIBLE);
			}

			if (mpView.get(position) != null) {
				// Update overlay layer for the new item
				View view = mpView.get(position);
				MovieInfo movieInfo = movieInfoList.get(movieList.get(position));
				View vwOverlayer = view.findViewById(R.id.vwOverlayer);

				if (targetMovieId == null
						|| !movieInfo.id.equals(targetMovieId)) {
					vwOverlayer.setVisibility(View.VISIBLE);
				} else {
					vwOverlayer.setVisibility(View.GONE);
				}
			}

			for (int key : mpView.keySet()) {
				View v = mpView.get(key);
				if (v != null) {
					View vwOverlayer = v.findViewById(R.id.vwOverlayer);
					vwOverlayer.setVisibility(View.VISIBLE);
				}
			}
		}

	}

}
