/*
 * Shows movies as a swipeable poster gallery in one of three modes: current releases (0), coming
 * soon (1) or box-office ranking (2). onCreate builds the views, resets six load flags and starts
 * loading; each finished load calls checkCompleted, and once the required ones are done it runs
 * the optional redirect, picks the ad source, orders the movie ids, installs the pager adapter and
 * logs the view. Selecting a page fills the title bar with the movie's name, rating stars, like
 * count or release countdown, and the Like button posts a like for the current movie. The nested
 * GalleryFragment draws one poster per page and routes taps to details, web pages, event lists or
 * redeem items.
 */
package com.lorlevo.mtel.movie_express;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.lorlevo.mtel.movie_express.bean.MovieInfo;
import com.lorlevo.mtel.movie_express.bean.RankingInfo;
import com.lorlevo.mtel.movie_express.imageloader.ImageFetcher;
import com.lorlevo.mtel.movie_express.imageloader.ImageWorker;
import com.lorlevo.mtel.movie_express.mepp.MESubmitStatus;
import com.lorlevo.mtel.movie_express.util.ScreenOrientation;
import com.evnevo.AndroidApp.AD.ADSourceTaker;
import com.evnevo.AndroidApp.AD.ADView;
import com.evnevo.AndroidApp.AD.AmazeExtend;
import com.evnevo.AndroidApp.BasicCallBack;
import com.evnevo.AndroidApp.MtelPassport.Bean.LikeBean;
import com.evnevo.AndroidApp.MtelPassport.Bean.RedeemItemBean;
import com.evnevo.AndroidApp.MtelPassport.MPassportException;
import com.evnevo.AndroidApp._AbstractResourceTaker;

import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import jodd.util.Base64;

import org.apache.http.conn.HttpHostConnectException;

/**
 * Data fields used here but not declared here (movieIdList, movieInfoList, likeInfoList, vtShowId,
 * intMode, strVenueId, isCalled, rat, _Handler) come from the superclass; the page listener and
 * fragments read currentMovieID and currentMoviePosition to know which movie is in focus.
 */
public class MovieGalleryActivity extends _AbstractHeadMenuMovieListActivity {
	/**
	 * ViewPager as gallery view
	 */
	public ViewPager gallery = null;
	/**
	 * Kept as a field so checkCompleted can call onPageSelected(0) directly when no target
	 * position is given.
	 */
	private ViewPager.OnPageChangeListener galleryListener;

	public ImageView imgLikeIcon;
	public TextView txtLike;
	/**
	 * Five star views, filled by buildLayout and lit in onPageSelected according to the movie's
	 * rating.
	 */
	public ImageView[] imgRating = new ImageView[5];
	/**
	 * Only looked up in mode 2, so it stays null in the other modes.
	 */
	public TextView txtBoxOffice_RK;

	public ImageView imgCurrentMovie;
	public TextView txtMovieName;
	public TextView txtPageTitle;

	public ADView adView;

	private View llHeaderMenu;


	/**
	 * Set in onDestroy so that work already posted by checkCompleted does nothing once the
	 * activity is gone.
	 */
	private boolean isDestroyed = false;

	/**
	 * rankingStart and rankingEnd both come from the last entry of the ranking list and are shown
	 * together as the ranking period.
	 */
	protected String rankingStart;
	protected String rankingEnd;
	/**
	 * Ranking entries keyed by id, so a page can fall back to ranking data when no MovieInfo
	 * exists for that id.
	 */
	protected HashMap<String, RankingInfo> rankingInfoList;

	/**
	 * Ranking ids in the order the server returned them; in mode 2 this becomes the gallery order.
	 */
	protected String[] rankingList;

	/**
	 * The three redirect extras are read by redirectTo; a target of "S" opens the detail screen on
	 * its schedule tab (index 2).
	 */
	public static final String EXTRA_REDIRECT_ACTION = "REDIRECT_ACTION";
	public static final String EXTRA_REDIRECT_VALUE = "REDIRECT_VALUE";
	public static final String EXTRA_REDIRECT_TARGET = "REDIRECT_TARGET";
	public static final String EXTRA_REDIRECT_TARGET_MOVIE_SCHEDULE = "S";
	public static final String EXTRA_REDIRECT_TARGET_MOVIE_DETIAL = "D";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ScreenOrientation.wrap(this).requestSensorPortrait();


		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);

		// Reset on every create because checkCompleted's posted runnable checks this flag before
		// touching views.
		isDestroyed = false;
		// The full-screen ad is only submitted on the first creation, and only when the ad source
		// data names the AmazeExtend source; "NOAD" and any other value do nothing.
		if (bnFirstTime) {
			if (_AbstractResourceTaker.ISDEBUG) {
				Log.d(getClass().getName(), "Crazy AD firstTime");
			}
			try {
				@SuppressWarnings("unchecked")
				Map<String, String> mpCrazyADS = (Map<String, String>) rat.getCarzyADSourceTaker().getCurrentData();
				if (mpCrazyADS != null) {
					String strADSource = mpCrazyADS.get("ADSOURCE");
					String strADParam = mpCrazyADS.get("ADPARAM");
					if (_AbstractResourceTaker.ISDEBUG) {
						Log.d(getClass().getName(), "CarzyADS: " + strADSource + " Param: " + strADParam);
					}
					if ("NOAD".equals(strADSource)) {
						// do nothing
					} else if ("AMAZE".equals(strADSource)) {
						AmazeExtend.getAmazeInstance(this, strADParam).commitCrazyAd("Z");
						if (_AbstractResourceTaker.ISDEBUG) {
							Log.d(getClass().getName(), "Amaze Crazy AD: commitCrazyAd(Z): " + strADParam);
						}
					}
				}

			} catch (Exception ex) {
				Log.i(getClass().getName(), "AD init false", ex);
			}
		}

		imageLoader.setImageFadeIn(false);
		imageLoader.setLoadingImage(R.drawable.poster_default_large);

		// buildLayout must run first: it assigns llHeaderMenu, adView and the title views that the
		// later calls and callbacks use.
		buildLayout();
		setUpHeaderMenu();
		highlightHeaderMovie();

		// Six flags, one per load; loadData writes index 5 for the ranking call, so the arrays
		// must exist before it runs.
		isCalling = new boolean[] { false, false, false, false, false, false };
		isCalled = new boolean[] { false, false, false, false, false, false };
		loadData();

		// The section logged depends on context: a venue id wins over the mode, and any mode other
		// than 1 or 2 is logged as the release list.
		if (strVenueId != null) {
			rat.getLogTool().logItem("section", "cinemamoviegallery");
		} else if (intMode == 1) {
			rat.getLogTool().logItem("section", "moviegallerycom");
		} else if (intMode == 2) {
			rat.getLogTool().logItem("section", "moviechartlist");
		} else {
			rat.getLogTool().logItem("section", "moviegalleryrel");
		}

	}

	@Override
	public void onStart() {
		super.onStart();
		adView.startAD();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reattaching the same adapter makes the pager rebuild its pages; setAdapter also resets
		// the current item, so the saved index is put back afterwards.
		if (gallery.getAdapter() != null) {
			int intPosition = gallery.getCurrentItem();
			gallery.setAdapter((FragmentStatePagerAdapter) gallery.getAdapter());
			gallery.setCurrentItem(intPosition);
		}

		if (adView != null) {
			adView.resumeAD();
			adView.startAD();
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		// Closes the header dropdown so it is not left open when the user comes back.
		llHeaderMenu.setVisibility(View.GONE);
	}

	@Override
	protected void onPause() {
		if (adView != null) {
			adView.pauseAD();
		}
		super.onPause();
	}

	@Override
	public void onDestroy() {
		isDestroyed = true;
		adView.destroy();
		super.onDestroy();
		// Frees cached movie images through the shared resource object after the activity has been
		// torn down.
		rat.freeMovieImage();
	}

	/**
	 * Inflates the gallery layout and wires every button, the header menu and the page listener;
	 * the title-bar views are looked up at the end, which is fine because the listener only runs
	 * after data has loaded.
	 */
	public void buildLayout() {
		super.setContentView(R.layout.activity_moviegallery);
		adView = (ADView) findViewById(R.id.adView);
		adView.setADTaker(rat.getADTaker());

		View vwViewMenu = findViewById(R.id.btnMenu);
		vwViewMenu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showMenu();
			}
		});

		View vwViewChange = findViewById(R.id.btnListView);
		vwViewChange.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Switches to the list layout for the same mode (and venue, if any) and finishes
				// this screen so the two views replace each other rather than stacking up.
				Intent in = new Intent(getParentActivity(), MovieListActivity.class);
				in.putExtra("MODE", intMode);
				if (strVenueId != null) {
					in.putExtra("VENUEID", strVenueId);
				}
				startActivity(in);
				finish();
			}
		});
		if (intMode == 2) {
			vwViewChange.setVisibility(View.INVISIBLE);
		} else {
			vwViewChange.setVisibility(View.VISIBLE);
		}

		View vwBack = findViewById(R.id.btnBack);
		vwBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// Opened for a venue, the screen shows a Back button in place of the menu button.
		if (strVenueId != null) {
			vwBack.setVisibility(View.VISIBLE);
			vwViewMenu.setVisibility(View.GONE);
		} else {
			vwBack.setVisibility(View.GONE);
			vwViewMenu.setVisibility(View.VISIBLE);
		}

		llHeaderMenu = findViewById(R.id.llHeaderMenu);
		// Hides the dropdown entry for the mode already on screen: mode 1 hides Coming Soon, mode
		// 2 hides Box Office, anything else hides Current Release.
		if (intMode == 1) {
			((View) llHeaderMenu.findViewById(R.id.menuComingSoon)).setVisibility(View.GONE);
		} else if (intMode == 2) {
			((View) llHeaderMenu.findViewById(R.id.menuBoxOffice)).setVisibility(View.GONE);
		} else {
			((View) llHeaderMenu.findViewById(R.id.menuCurrentRelease)).setVisibility(View.GONE);
		}

		llHeaderMenu.findViewById(R.id.menuRedeems).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(_self, RedeemActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra(ResourceTaker.SECTION_AD_MENU, 2);
				startActivity(intent);

			}
		});
		// Each mode entry restarts this activity with CLEAR_TOP and a different MODE, plus the
		// ad-menu section number that goes with it (3, 4 or 5).
		llHeaderMenu.findViewById(R.id.menuCurrentRelease).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(_self, MovieGalleryActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("MODE", 0);
				intent.putExtra("From", "TopBar");
				intent.putExtra(ResourceTaker.SECTION_AD_MENU, 3);
				startActivity(intent);
			}
		});
		llHeaderMenu.findViewById(R.id.menuComingSoon).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(_self, MovieGalleryActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("MODE", 1);
				intent.putExtra("From", "TopBar");
				intent.putExtra(ResourceTaker.SECTION_AD_MENU, 4);
				startActivity(intent);
			}
		});
		llHeaderMenu.findViewById(R.id.menuBoxOffice).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(_self, MovieGalleryActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("MODE", 2);
				intent.putExtra("From", "TopBar");
				intent.putExtra(ResourceTaker.SECTION_AD_MENU, 5);
				startActivity(intent);
			}
		});

		// Tapping the dropdown toggles it between VISIBLE and GONE; isAnim is never set, so every
		// tap toggles.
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

		imgLikeIcon = (ImageView) findViewById(R.id.imgLikeIcon);
		findViewById(R.id.btnLike).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Nothing happens when the user is not logged in; when the cached LikeBean already
				// says the user liked this movie, only a message is shown.
				if (rat.getPassport().isMPassportLogin()) {
					boolean bnCurrentLiked = false;
					if (likeInfoList != null) {
						LikeBean likeBean = likeInfoList.get(currentMovieID);
						if (likeBean != null) {
							bnCurrentLiked = likeBean.bnYouLiked;
						}
					}

					if (_AbstractResourceTaker.ISDEBUG) {
						Log.d(getClass().getName(), "try to like " + currentMovieID + " liked: " + bnCurrentLiked);
					}
					if (!bnCurrentLiked) {
						showLoading(R.string.loading, R.string.loading_msg_submit, null);

						// The callback may arrive off the UI thread, which is why the view updates
						// below are posted through _Handler.
						rat.getPassport().likeShow(currentMovieID, new BasicCallBack<Boolean>() {

							@Override
							public void recivedData(Boolean bnSuccess) {
								// On success the cached count goes up by one locally instead of
								// being fetched again; with no cached bean the count shows "-".
								if (bnSuccess) {
									LikeBean likeBean = likeInfoList == null ? null : likeInfoList.get(currentMovieID);
									if (likeBean != null) {
										likeBean.bnYouLiked = true;
										likeBean.intLike++;
										likeInfoList.put(currentMovieID, likeBean);
									}

									final String strLike = likeBean != null ? "" + likeBean.intLike : "-";
									_Handler.post(new Runnable() {

										@Override
										public void run() {
											txtLike.setText(strLike);
											imgLikeIcon.setImageResource(R.drawable.profile_tab_like_off);
											dismissLoading();

											String strMessage = getResources().getString(R.string.txtLikeSuccess);
											String strConfirm = getResources().getString(R.string.btnConfirm);
											showError("", strMessage, strConfirm, new DialogInterface.OnClickListener() {

												@Override
												public void onClick(DialogInterface dialog, int which) {
												}
											}, null);
										}
									});

									// The like is also submitted through MESubmitStatus, using the
									// MovieInfo for the current id.
									MESubmitStatus submitStatus = new MESubmitStatus(_self, rat.getPassport());
									submitStatus.likeMovie(movieInfoList.get(currentMovieID));
								}
							}

							@Override
							public void onFail(Exception ex) {
								if (_AbstractResourceTaker.ISDEBUG) {
									Log.d(getClass().getName(), "Like fail", ex);
								}
								dismissLoading();

								String strMessage = getResources().getString(R.string.txtLikeFail);
								// A passport exception carries its own message, which replaces the
								// generic failure text.
								if (ex instanceof MPassportException) {
									strMessage = ex.getMessage();
								}
								showError("", strMessage, new DialogInterface.OnCancelListener() {

									@Override
									public void onCancel(DialogInterface dialog) {
									}
								});
							}
						});

						rat.getLogTool().logItem("feature", "mepplikemovie");
					} else {
						String strMessage = getResources().getString(R.string.txtLikeAlready);
						showError("", strMessage, new DialogInterface.OnCancelListener() {

							@Override
							public void onCancel(DialogInterface dialog) {
							}
						});
					}
				}
			}
		});

		// use Comment button as Details button;
		findViewById(R.id.btnComment).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent in = new Intent(getParentActivity(), MovieDetailActivity.class);
				in.putExtra("MODE", intMode);
				in.putExtra("TARGETTAB", 0);
				in.putExtra("SHOWID", currentMovieID);
				in.putExtra("From List Type", "Gallery View");
				in.putExtra("From", "Main Page");
				startActivity(in);
			}
		});

		txtPageTitle = (TextView) findViewById(R.id.txtPageTitle);
		if (intMode == 0) {
			txtPageTitle.setText(R.string.menuTicketing);
		} else if (intMode == 1) {
			txtPageTitle.setText(R.string.menuUpcoming);
		} else if (intMode == 2) {
			txtPageTitle.setText(R.string.menuRanking);
		}

		// The pager is the gallery; its page margin and offscreen limit below control how many
		// posters are kept built.
		gallery = (ViewPager) findViewById(R.id.galleryMovie);
		// negative margin lets the neighbouring posters show at the sides
		gallery.setPageMargin(rat.xdp2pixels(100) * -1);

		// Old devices (API up to Honeycomb) whose heap limit is under 48 MiB keep 2 pages on each
		// side; all others keep 5.
		if (android.os.Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.HONEYCOMB && Runtime.getRuntime().maxMemory() < 48 * 1024 * 1024)
			gallery.setOffscreenPageLimit(2);
		else
			gallery.setOffscreenPageLimit(5);

		gallery.setHorizontalFadingEdgeEnabled(true);
		gallery.setFadingEdgeLength(30);

		galleryListener = new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			// Updates the shared current id and position first, then fills the title bar for the
			// mode; in mode 2 the MovieInfo title is used when present, otherwise the ranking
			// title, and the gross always comes from the ranking entry.
			@Override
			public void onPageSelected(final int position) {
				currentMovieID = movieIdList[position];
				currentMoviePosition = position;

				final MovieInfo movieInfo = movieInfoList.get(movieIdList[position]);
				if (intMode == 2) {
					RankingInfo rankingInfo = rankingInfoList.get(movieIdList[position]);
					if (movieInfo != null) {
						txtMovieName.setText(movieInfo.title);
					} else {
						txtMovieName.setText(rankingInfo.title);
					}
					txtBoxOffice_RK.setText(rankingInfo.gross);
				} else {

					if (_AbstractResourceTaker.ISDEBUG) {
						Log.d(getClass().getName(), "movieInfo: " + (movieInfo == null ? "null" : " not null"));
					}
					if (movieInfo != null) {
						txtMovieName.setText(movieInfo.title);
						if (intMode == 1) {
							TextView txtMovieDate = (TextView) findViewById(R.id.txtMovieDate_CS);
							String date = movieInfo.date;
							try {

								SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
								// Both values are whole days since the epoch, obtained by integer
								// division of milliseconds.
								long intDate = sdf.parse(date).getTime() / 1000 / 3600 / 24;
								long intNow = System.currentTimeMillis() / 1000 / 3600 / 24;
								// Example: a release 20 days ahead shows the date itself; 3 days
								// ahead shows "4" with the plural suffix; same day shows "1" with
								// the singular suffix. An unparseable date falls back to showing
								// the raw date.
								if (intDate - intNow > 15) {
									txtMovieDate.setText(getResources().getText(R.string.comingsoon_dayfuture) + date);
								} else if ((intDate - intNow <= 0)) {
									txtMovieDate.setText((intDate - intNow + 1) + "" + getResources().getText(R.string.comingsoon_dayafter));
								} else {
									txtMovieDate.setText((intDate - intNow + 1) + "" + getResources().getText(R.string.comingsoon_daysafter));
								}
							} catch (Exception e) {
								txtMovieDate.setText(getResources().getText(R.string.comingsoon_dayfuture) + date);
							}
							txtMovieDate.setVisibility(View.VISIBLE);
						} else {
							TextView txtComment = (TextView) findViewById(R.id.txtComment);
							txtComment.setText(movieInfo.comment);

							int rating = 0;

							if (movieInfo.rating != null) {
								// The rating string is divided by ten to get whole stars: "35"
								// becomes 3, so the first three stars are on and the last two off.
								rating = Integer.parseInt(movieInfo.rating) / 10;
							} else {
								txtLike.setText("0.0");
							}
							for (int i = 0; i < imgRating.length; i++) {
								if ((i + 1) <= rating) {
									imgRating[i].setImageDrawable(getResources().getDrawable(R.drawable.icon_star_on));
								} else {
									imgRating[i].setImageDrawable(getResources().getDrawable(R.drawable.icon_star_off));
								}
							}

							// With no cached like info the count shows "-" until the like service
							// answers; the answer is cached when a cache exists.
							if (likeInfoList == null || likeInfoList.get(movieInfo.id) == null) {
								txtLike.setText("-");
								imgLikeIcon.setImageResource(R.drawable.profile_tab_like_on);

								rat.getShowLikeTaker().getData(movieInfo.id, new BasicCallBack<LikeBean>() {

									@Override
									public void recivedData(final LikeBean likeBean) {
										if (_AbstractResourceTaker.ISDEBUG) {
											Log.d(getClass().getName(), "Show Like (" + movieInfo.id + ") got");
										}
										if (likeInfoList != null) {
											likeInfoList.put(movieInfo.id, likeBean);
										}
										// Only updates the views if the user is still on the same
										// page, so a late reply for a page already swiped away is
										// not shown over another movie.
										if (currentMoviePosition == position) {
											_Handler.post(new Runnable() {

												@Override
												public void run() {
													txtLike.setText("" + likeBean.intLike);
													if (likeBean.bnYouLiked) {
														imgLikeIcon.setImageResource(R.drawable.profile_tab_like_off);
													} else {
														imgLikeIcon.setImageResource(R.drawable.profile_tab_like_on);
													}
												}
											});
										}
									}

									@Override
									public void onFail(Exception ex) {
										if (_AbstractResourceTaker.ISDEBUG) {
											Log.d(getClass().getName(), "Show Like (" + movieInfo.id + ") fail");
										}
										rat.setLastError(ex);
									}
								});
							} else {
								// Cached like info is shown at once without asking the server
								// again.
								LikeBean likeBean = likeInfoList.get(movieInfo.id);
								txtLike.setText("" + likeBean.intLike);
								imgLikeIcon.setImageResource(R.drawable.profile_tab_like_on);
								if (likeBean.bnYouLiked) {
									imgLikeIcon.setImageResource(R.drawable.profile_tab_like_off);
								} else {
									imgLikeIcon.setImageResource(R.drawable.profile_tab_like_on);
								}
							}
						}
					} else {
						// No MovieInfo for this id: the raw id stands in as the name and the
						// stars, comment and date are blanked.
						txtMovieName.setText(movieIdList[position]);
						txtLike.setText("-");
						TextView txtComment = (TextView) findViewById(R.id.txtComment);
						txtComment.setText("-");
						for (int i = 0; i < imgRating.length; i++) {
							imgRating[i].setImageDrawable(getResources().getDrawable(R.drawable.icon_star_off));
						}
						TextView txtMovieDate = (TextView) findViewById(R.id.txtMovieDate_CS);
						txtMovieDate.setVisibility(View.INVISIBLE);
					}
				}
			}
		};
		gallery.setOnPageChangeListener(galleryListener);

		// Each mode has its own title bar; txtMovieName is pointed at the name view of the visible
		// one, and mode 2 also hides the list-view button.
		if (intMode == 1) {
			findViewById(R.id.llTitleBar_CR).setVisibility(View.GONE);
			findViewById(R.id.llTitleBar_CS).setVisibility(View.VISIBLE);
			findViewById(R.id.llTitleBar_RK).setVisibility(View.GONE);
			txtMovieName = (TextView) findViewById(R.id.txtMovieName_CS);
		} else if (intMode == 2) {
			findViewById(R.id.llTitleBar_CR).setVisibility(View.GONE);
			findViewById(R.id.llTitleBar_CS).setVisibility(View.GONE);
			findViewById(R.id.llTitleBar_RK).setVisibility(View.VISIBLE);
			txtMovieName = (TextView) findViewById(R.id.txtMovieName_RK);
			txtBoxOffice_RK = (TextView) findViewById(R.id.txtBoxOffice_RK);
			vwViewChange.setVisibility(View.GONE);
		} else {
			findViewById(R.id.llTitleBar_CR).setVisibility(View.VISIBLE);
			findViewById(R.id.llTitleBar_CS).setVisibility(View.GONE);
			findViewById(R.id.llTitleBar_RK).setVisibility(View.GONE);
			txtMovieName = (TextView) findViewById(R.id.txtMovieName_CR);
		}

		txtLike = (TextView) findViewById(R.id.txtLike);
		imgRating[0] = (ImageView) findViewById(R.id.imgRating1);
		imgRating[1] = (ImageView) findViewById(R.id.imgRating2);
		imgRating[2] = (ImageView) findViewById(R.id.imgRating3);
		imgRating[3] = (ImageView) findViewById(R.id.imgRating4);
		imgRating[4] = (ImageView) findViewById(R.id.imgRating5);
	}

	/**
	 * Makes the movie tab toggle the header dropdown; it uses llHeaderMenu, which buildLayout
	 * assigns, so it must only run after buildLayout.
	 */
	@Override
	public void setUpMovieTab() {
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
		btnMovieTab.setOnClickListener(oclHeaderMenu);
	}

	@Override
	protected void loadData() {
		// The superclass starts the shared loads and callingSetion starts the section load; the
		// ranking load is added here in slot 5.
		super.loadData();
		callingSetion();

		// Slot 5 is marked as in progress from the call's return value and cleared in either
		// callback.
		isCalling[5] = rat.getRankingTaker().getData(new BasicCallBack<ArrayList<RankingInfo>>() {

			@Override
			public void recivedData(ArrayList<RankingInfo> rankings) {
				if (_AbstractResourceTaker.ISDEBUG) {
					Log.d(getClass().getName(), "Ranking got");
				}

				// Rebuilt from scratch on each answer; an empty list gives an empty id array and
				// leaves the date range unchanged.
				rankingInfoList = new HashMap<String, RankingInfo>();
				rankingList = new String[rankings.size()];
				int intIndex = 0;
				for (RankingInfo bean : rankings) {
					rankingInfoList.put(bean.id, bean);
					rankingList[intIndex++] = bean.id;
					rankingStart = bean.begindate;
					rankingEnd = bean.enddate;
				}

				isCalling[5] = false;
				isCalled[5] = true;
				checkCompleted();
			}

			@Override
			public void onFail(Exception ex) {
				rat.setLastError(ex);
				if (_AbstractResourceTaker.ISDEBUG) {
					Log.d(getClass().getName(), "Ranking API fail", ex);
				}

				// Ranking failure is fatal only in mode 2, where an error dialog names the cause
				// and closes the screen on cancel; in other modes slot 5 is simply marked done,
				// since checkCompleted only waits for it in mode 2.
				if (intMode == 2) {
					// error happen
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
					showError("", strMessage, new DialogInterface.OnCancelListener() {

						@Override
						public void onCancel(DialogInterface dialog) {
							finish();
						}
					});
				} else {
					isCalling[5] = false;
					isCalled[5] = true;
				}
			}
		});
	}

	/**
	 * Opens the screen named by the redirect extras once loading has finished; both action and
	 * value must be present, and an unknown action does nothing.
	 */
	protected void redirectTo() {

		if (getIntent().getExtras() != null) {
			Bundle extras = getIntent().getExtras();
			String action = null;
			String value = null;
			String target = null;
			if (extras.getString(EXTRA_REDIRECT_ACTION) != null) {
				action = extras.getString(EXTRA_REDIRECT_ACTION);
				getIntent().removeExtra(EXTRA_REDIRECT_ACTION); // each loaded taker checks completion: redirect once
			}
			if (extras.getString(EXTRA_REDIRECT_VALUE) != null) {
				value = extras.getString(EXTRA_REDIRECT_VALUE);
			}
			if (extras.getString(EXTRA_REDIRECT_TARGET) != null) {
				target = extras.getString(EXTRA_REDIRECT_TARGET);
			}
			if (_AbstractResourceTaker.ISDEBUG) {
				Log.d(getClass().getName(), "action: " + action + "/value: " + value);
			}
			if (action != null && value != null) {
				// "movie" opens the detail screen, on the schedule tab only when the target is
				// "S"; "cinemalistbymovie" always opens that tab.
				if (action.equals("movie")) {
					Intent intent = new Intent(_self, MovieDetailActivity.class);
					intent.putExtra("MODE", 0);
					intent.putExtra("SHOWID", value);
					if (target != null && target.equals(EXTRA_REDIRECT_TARGET_MOVIE_SCHEDULE)) {
						intent.putExtra("TARGETTAB", 2);
					}
					intent.putExtra("From List Type", "Gallery View");
					intent.putExtra("From", "Main Page");
					startActivity(intent);
				} else if (action.equals("movietrailer")) {
					Intent intent = new Intent(_self, MovieTrailerActivity.class);
					intent.putExtra("SHOWID", value);
					startActivity(intent);
				} else if (action.equals("cinemalistbymovie")) {
					Intent intent = new Intent(_self, MovieDetailActivity.class);
					intent.putExtra("MODE", 0);
					intent.putExtra("SHOWID", value);
					intent.putExtra("TARGETTAB", 2);
					intent.putExtra("From List Type", "Gallery View");
					intent.putExtra("From", "Main Page");
					startActivity(intent);
				} else if (action.equals("cinema")) {
					Intent intent = new Intent(_self, CinemaMovieListActivity2.class);
					intent.putExtra("VENUEID", value);
					startActivity(intent);
				} else if (action.equals("velvaro")) {
					Intent intent = new Intent(_self, VelvaroDetailActivity.class);
					intent.putExtra("SHOWID", value);
					startActivity(intent);
				} else if (action.equals("browse")) {
					Intent intent = new Intent(_self, WebActivity.class);
					intent.putExtra("URL", value);

					startActivity(intent);
				} else if (action.equals("redeem")) {
					Intent intent = new Intent(_self, RedeemItemDetailActivity.class);
					intent.putExtra("REDEEMITEMID", value);
					startActivity(intent);
				}
			}
		}
	}

	@Override
	protected void checkCompleted() {
		if (isCalled[0] && isCalled[1] && isCalled[2] && isCalled[3] && (!(intMode == 2) || isCalled[5]) && isCalledSection) {
			dismissLoading();
			_Handler.post(new Runnable() {

				@Override
				public void run() {
					if (!isDestroyed) {
						redirectTo();

						showSectionAD();

						ADSourceTaker adsTaker = rat.getADSourceTaker();
						@SuppressWarnings("unchecked")
						Map<String, String> mpADS = (Map<String, String>) adsTaker.getCurrentData();
						if (mpADS != null) {
							// Uses the ad source from the ad source service if it has data,
							// otherwise a fixed default source.
							adView.switchADSource(getParentActivity(), mpADS.get("ADSOURCE"), mpADS.get("ADPARAM"));
						} else {
							adView.switchADSource(getParentActivity(), "MTELAD", "YOUR_MTELAD_APP_ID");
						}

						// In mode 2 the ranking order is used as is; otherwise the id list
						// vtShowId is ordered and becomes movieIdList.
						if (intMode == 2 && rankingList != null) {
							movieIdList = rankingList;
							TextView txtRankingDate = (TextView) findViewById(R.id.txtBoxOfficeDate_RK);
							txtRankingDate.setText(rankingStart + "-" + rankingEnd);
						} else if (vtShowId != null) {

							try {
								// Sorts ids by release date string unless the list is already in
								// schedule order; ids without MovieInfo compare as smaller.
								if (!bnOrderedBySchedule) {
									Collections.sort(vtShowId, new Comparator<String>() {

										@Override
										public int compare(String lhs, String rhs) {
											return (movieInfoList.get(lhs) == null ? -1 : (movieInfoList.get(rhs) == null ? 1 : movieInfoList.get(lhs).date.compareTo(movieInfoList.get(rhs).date)));
										}
									});
								}
							} catch (Exception ex) {
								if (_AbstractResourceTaker.ISDEBUG) {
									Log.e(getClass().getName(), "Sorting movie id list fail", ex);
								}
							}

							// Without a venue, ids that are in movieIdList but missing from
							// vtShowId are appended, then every id with no MovieInfo is removed.
							if (strVenueId == null) {
								for (String strMovIdWOSch : movieIdList) {
									if (vtShowId.contains(strMovIdWOSch) || vtShowId == null) {
										// skip
									} else {
										vtShowId.add(strMovIdWOSch);
									}
								}

								ArrayList<String> vtRemoveList = new ArrayList<String>();
								for (String strMovId : vtShowId) {
									if (movieInfoList.get(strMovId) == null) {
										vtRemoveList.add(strMovId);
									}
								}

								for (String strMovId : vtRemoveList) {
									if (vtShowId != null) {
										vtShowId.remove(strMovId);
									}
								}
							}

							// Collections.sort is stable, so sorting by proi after the date sort
							// keeps date order among movies with equal proi.
							Collections.sort(vtShowId, new Comparator<String>() {

								@Override
								public int compare(String lhs, String rhs) {
									return (movieInfoList.get(lhs) == null ? -1 : (movieInfoList.get(rhs) == null ? 1 : movieInfoList.get(lhs).proi - movieInfoList.get(rhs).proi));
								}
							});

							if (bnOrderedByProi) {
								try {
									Collections.sort(vtShowId, new Comparator<String>() {

										@Override
										public int compare(String lhs, String rhs) {
											return (movieInfoList.get(lhs) == null ? -1 : (movieInfoList.get(rhs) == null ? 1 : movieInfoList.get(lhs).proi - movieInfoList.get(rhs).proi));
										}
									});
								} catch (Exception ex) {
									if (_AbstractResourceTaker.ISDEBUG) {
										Log.e(getClass().getName(), "\ting movie id list by proi fail", ex);
									}
								}
							}

							// Copies the ordered list into the array that the adapter and the page
							// listener index by position.
							movieIdList = new String[vtShowId.size()];
							for (int i = 0; i < vtShowId.size(); i++) {
								movieIdList[i] = vtShowId.get(i);
							}
						}

						// Pages are built on demand from movieIdList; FragmentStatePagerAdapter
						// saves and destroys off-screen fragments instead of keeping them all.
						gallery.setAdapter(new FragmentStatePagerAdapter(getSupportFragmentManager()) {

							private String[] movieList = movieIdList;

							@Override
							public int getCount() {
								return movieIdList.length;
							}

							@Override
							public Fragment getItem(int position) {
								MovieInfo movieInfo = movieInfoList.get(movieIdList[position]);

								// The first redeem item whose movie id matches this movie supplies
								// the redeem id for the page's redeem button.
								String strRedeemId = null;
								if (movieInfo != null && movieInfo.id != null) {
									if (redeemItemList != null) {
										for (RedeemItemBean redeemItem : redeemItemList) {
											if (strRedeemId == null) {
												if (redeemItem.strMovieId != null && movieInfo.id.equals(redeemItem.strMovieId)) {
													strRedeemId = redeemItem.strId;
												}
											}
										}
									}
								}

								// A ranking entry with no matching MovieInfo still gets a page,
								// built from its ranking data.
								if (movieInfo == null && intMode == 2) {
									RankingInfo rankingInfo = rankingInfoList.get(movieIdList[position]);
									return GalleryFragment.newInstance(intMode, rankingInfo, position, strRedeemId);
								} else {
									return GalleryFragment.newInstance(intMode, movieInfo, position, strRedeemId);
								}
							}
						});

						if (_AbstractResourceTaker.ISDEBUG) {
							Log.d(getClass().getName(), "targetMoviePosition: " + targetMoviePosition);
						}
						// Setting the adapter shows page 0 without a selection event, so the
						// listener is called directly to fill the title bar; a target position
						// instead selects that page.
						if (targetMoviePosition != -1) {
							// choose the extra value position
							gallery.setCurrentItem(targetMoviePosition);
						} else {
							// choose the default position
							galleryListener.onPageSelected(0);
						}

						// In mode 0 a start position from the settings, when present, overrides
						// the position chosen above.
						if (intMode == 0) {
							if (settingInfo != null) {
								gallery.setCurrentItem(settingInfo.intstartposition);
							}
						}

						Map<String, String> params = new HashMap<String, String>();
						if (intMode != 2) {
							params.put("Type", "Gallery View");
						}

						// The analytics event records where the screen was opened from, "Normal"
						// when the extra is missing or empty, and in modes 0 and 1 that this is
						// the gallery view.
						String from = getIntent().getStringExtra("From");
						if (from == null || from.length() <= 0) {
							from = "Normal";
						}
						params.put("From", from);
						if (intMode == 0) {
							FlurryAgent.logEvent("Now Showing List", params);
						} else if (intMode == 1) {
							FlurryAgent.logEvent("Coming Soon List", params);
						} else if (intMode == 2) {
							FlurryAgent.logEvent("Top Boxoffice List", params);
						}
					}
				}
			});
		}
	}

	@Override
	protected void checkExtraCompleted() {
		if (isExtraCalled[1]) {
			_Handler.post(new Runnable() {

				@Override
				public void run() {
				}
			});
		}
	}

	/**
	 * One poster page; everything it shows comes from its arguments Bundle, so the pager can
	 * recreate it after it has been destroyed.
	 */
	public static class GalleryFragment extends _AbstractFragment {

		private int intMode = 0;
		private int position = 0;

		private String strMovieId = null;
		private String strPosterUrl = null;
		private String strVelvaroId = null;
		private String strRedeemId = null;
		private MovieInfo mMovieInfo = null;

		/**
		 * vwRoot, rtPosterSize and imgMovie are set in onCreateView; onStart and onResume rely on
		 * them.
		 */
		View vwRoot = null;

		Rect rtPosterSize = null;
		ImageView imgMovie = null;

		/**
		 * Create a new gallery page for the given movie.
		 */
		public static GalleryFragment newInstance(int intMode, MovieInfo movieInfo, int position, String strRedeemId) {
			// The poster address is Base64-decoded from posterurl, or from image when posterurl is
			// null or empty; the whole MovieInfo is also stored so taps can use its flags.
			GalleryFragment f = new GalleryFragment();

			Bundle args = new Bundle();
			args.putInt("MODE", intMode);
			args.putInt("position", position);
			if (movieInfo != null) {
				args.putString("MOVIEID", movieInfo.id);
				if (movieInfo.posterurl != null && !movieInfo.posterurl.equals("")) {
					args.putString("POSTERURL", new String(Base64.decode(movieInfo.posterurl)));
				} else {
					args.putString("POSTERURL", new String(Base64.decode(movieInfo.image)));
				}
				if (movieInfo.zapparid != null && !movieInfo.zapparid.equals("")) {
					args.putString("ZAPPARID", movieInfo.zapparid);
				}
				args.putSerializable("MOVIEINFO", movieInfo);
			}
			if (strRedeemId != null && !strRedeemId.equals("")) {
				args.putString("REDEEMID", strRedeemId);
			}
			f.setArguments(args);

			return f;
		}

		/**
		 * Create a new gallery page for the given ranking entry.
		 */
		public static GalleryFragment newInstance(int intMode, RankingInfo movieInfo, int position, String strRedeemId) {
			// Ranking pages carry only the id and redeem id, so they have no poster, no MovieInfo
			// and no special tap action.
			GalleryFragment f = new GalleryFragment();

			Bundle args = new Bundle();
			args.putInt("MODE", intMode);
			args.putInt("position", position);
			if (movieInfo != null) {
				args.putString("MOVIEID", movieInfo.id);
			}
			if (strRedeemId != null && !strRedeemId.equals("")) {
				args.putString("REDEEMID", strRedeemId);
			}
			f.setArguments(args);

			return f;
		}

		@Override
		public void onCreate(Bundle savedInstanceState) {
			// Reads back every value written by newInstance; absent keys give null strings and
			// zero ints.
			super.onCreate(savedInstanceState);
			if (getArguments() != null) {
				Bundle args = getArguments();

				intMode = args.getInt("MODE");
				position = args.getInt("position");
				strMovieId = args.getString("MOVIEID");
				strPosterUrl = args.getString("POSTERURL");
				strVelvaroId = args.getString("ZAPPARID");
				strRedeemId = args.getString("REDEEMID");
				mMovieInfo = (MovieInfo) args.getSerializable("MOVIEINFO");
			}

			imageLoader.setImageFadeIn(false);
			imageLoader.setLoadingImage(R.drawable.poster_default_large);

		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			vwRoot = inflater.inflate(R.layout.listitem_moviegallerywpadding, null);
			imgMovie = (ImageView) vwRoot.findViewById(R.id.imgMovie);
			imgMovie.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// A tap on a side page scrolls it into the middle; only a tap on the centred
					// page with MovieInfo opens something.
					if (getActivity() instanceof MovieGalleryActivity) {
						int currentMoviePosition = ((MovieGalleryActivity) getActivity()).currentMoviePosition;
						ViewPager gallery = ((MovieGalleryActivity) getActivity()).gallery;
						if (_AbstractResourceTaker.ISDEBUG) {
							Log.d(getClass().getName(), "click gallery currentMoviePosition: " + currentMoviePosition + " / fragment position: " + position);
						}
						if (currentMoviePosition == position && mMovieInfo != null) {
							// In modes 0 and 1 an event entry opens the list of its movies;
							// otherwise a web entry opens its page and any other entry opens the
							// movie detail screen.
							if ((intMode == 0 || intMode == 1) && (mMovieInfo != null && mMovieInfo.bnisevent)) {
								Intent in = new Intent(_activity, MovieListActivity.class);
								in.putExtra("MODE", intMode);
								in.putExtra("EVENTID", mMovieInfo.id);
								startActivity(in);
							} else {
								if (mMovieInfo != null && mMovieInfo.bniswebview) {
									String strUrl = mMovieInfo.strweburl;
									// The common parameters are joined with the right separator.
									// Example: "page" becomes "page?" plus the parameters,
									// "page?a=1" becomes "page?a=1&" plus them, and a query
									// already ending in "?" or "&" gets them directly. A "?" at
									// index 0 is treated as no query.
									if (strUrl.indexOf("?") > 0) {
										if (strUrl.endsWith("?")) {
											strUrl += rat.getCommonParameter();
										} else if (strUrl.endsWith("&")) {
											strUrl += rat.getCommonParameter();
										} else {
											strUrl += "&" + rat.getCommonParameter();
										}
									} else {
										strUrl += "?" + rat.getCommonParameter();
									}
									// The user agent is always added last, URL-encoded, as the FUA
									// parameter.
									strUrl += "&FUA=" + URLEncoder.encode(rat.getUserAgent());
									Intent in = new Intent(_activity, WebActivity.class);
									in.putExtra("URL", strUrl);
									in.putExtra("TITLE", mMovieInfo.title);
									in.putExtra("CONTROL", true);
									startActivity(in);
								} else {
									Intent in = new Intent(_activity, MovieDetailActivity.class);
									in.putExtra("MODE", intMode);
									in.putExtra("SHOWID", strMovieId);
									in.putExtra("From List Type", "Gallery View");
									in.putExtra("From", "Main Page");
									startActivity(in);

									if (intMode == 0) {
										// Click position is logged 1-based for the current-release
										// list only.
										rat.getLogTool().logItem("movclk", "" + (GalleryFragment.this.position + 1));
									}
								}
							}
						} else {
							if (gallery != null) {
								gallery.setCurrentItem(position, true);
								((MovieGalleryActivity) getActivity()).currentMoviePosition = position;
							}
						}
					}
				}
			});
			// Scales the frame and poster views to the sizes of the frame and placeholder
			// drawables; the poster's size is kept for choosing the image size in onStart.
			rat.resizeImageView(vwRoot.findViewById(R.id.llMovieImage), R.drawable.poster_frame);
			rat.resizeImageView(vwRoot.findViewById(R.id.imgPosterFrame), R.drawable.poster_frame);

			rat.resizeImageView(vwRoot.findViewById(R.id.llMovieImageInner), R.drawable.poster_frame);
			rat.resizeImageView(vwRoot.findViewById(R.id.rlButton), R.drawable.poster_preload_large);
			rtPosterSize = rat.resizeImageView(imgMovie, R.drawable.poster_preload_large);

			return vwRoot;
		}

		@Override
		public void onStart() {
			super.onStart();

			if (_AbstractResourceTaker.ISDEBUG) {
				Log.d(getClass().getName(), "onStart");
			}

			imgMovie.setAdjustViewBounds(false);
			imgMovie.setScaleType(ImageView.ScaleType.FIT_CENTER);
			// Large-heap devices with a small poster load the image at full height; others at two
			// thirds of it, e.g. a height of 900 loads at 600.
			if (Runtime.getRuntime().maxMemory() > 1006632900 && rtPosterSize.bottom < 1000 && rtPosterSize.left < 1000) {
				((ImageFetcher) imageLoader).setImageSize(rtPosterSize.bottom);
			} else {
				((ImageFetcher) imageLoader).setImageSize(rtPosterSize.bottom * 2 / 3);
			}

			if (strPosterUrl != null) {
				imageLoader.loadImage(strPosterUrl, imgMovie);
			}

			// In ranking mode the first three pages show their own rank badge and all later pages
			// share one badge.
			if (intMode == 2) {
				ImageView btnTopBox = (ImageView) vwRoot.findViewById(R.id.btnTopBox);
				int intTopBoxImage = 0;
				if (position == 0) {
					intTopBoxImage = R.drawable.topbox_1st;
				} else if (position == 1) {
					intTopBoxImage = R.drawable.topbox_2rd;
				} else if (position == 2) {
					intTopBoxImage = R.drawable.topbox_3nd;
				} else {
					intTopBoxImage = R.drawable.topbox_others;
				}
				btnTopBox.setImageResource(intTopBoxImage);
				btnTopBox.setVisibility(View.VISIBLE);
			} else {
				vwRoot.findViewById(R.id.btnTopBox).setVisibility(View.GONE);
			}

			View btnVelvaro = vwRoot.findViewById(R.id.btnVelvaro);
			// The extra button appears only when metaioid is non-blank; a group id opens a list,
			// otherwise a single detail screen.
			if (mMovieInfo != null && mMovieInfo.metaioid != null && mMovieInfo.metaioid.trim().length() > 0) {
				btnVelvaro.setVisibility(View.VISIBLE);
				btnVelvaro.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (mMovieInfo.bnismetaiogroupid) {
							Intent intent = new Intent(_activity, VelroraListActivity.class);
							intent.putExtra("velrora_groupid", mMovieInfo.metaioid);
							_activity.startActivity(intent);
						} else {
							Intent intent = new Intent(_activity, VelroraDetailActivity.class);
							intent.putExtra("velrora_id", mMovieInfo.metaioid);
							_activity.startActivity(intent);
						}
					}
				});
			} else {
				btnVelvaro.setVisibility(View.GONE);
			}

			View btnRedeem = vwRoot.findViewById(R.id.btnRedeem);
			// Redeem opens the item only when the passport is logged in and the session is valid,
			// otherwise the login screen; in mode 0 the tap is logged like a poster click.
			if (strRedeemId != null) {
				btnRedeem.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (rat.getPassport().isMPassportLogin() && rat.isSessionValid()) {
							Intent in = new Intent(_activity, RedeemItemDetailActivity.class);
							in.putExtra("REDEEMITEMID", strRedeemId);
							startActivity(in);

						} else {
							Intent intent = new Intent();
							intent.setClass(getActivity(), FBUserLoginActivity.class);
							getActivity().startActivity(intent);
						}

						if (intMode == 0) {
							rat.getLogTool().logItem("movclk", "" + (GalleryFragment.this.position + 1));
						}
					}
				});
				btnRedeem.setVisibility(View.VISIBLE);

			} else {
				btnRedeem.setVisibility(View.GONE);
			}

		}

		@Override
		public void onResume() {
			super.onResume();
			// Loads the poster again on resume, since it may have been released while the page was
			// off screen.
			if (strPosterUrl != null) {
				imageLoader.loadImage(strPosterUrl, imgMovie);
			}
		}

		@Override
		public void onDestroy() {
			super.onDestroy();
			// Cancels any pending load for this view and drops the bitmap reference so the image
			// can be freed.
			if (imgMovie != null) {
				ImageWorker.cancelWork(imgMovie);
				imgMovie.setImageDrawable(null);
			}

		}
	}

}
