/*
 * Base activity for movie list screens. It reads its mode, venue, position and event from the
 * launching intent, then starts parallel asynchronous loads of ad settings, ads, the movie
 * database and, when needed, the schedule database. Each load records its progress in the shared
 * isCalling/isCalled slots and calls the subclass's checkCompleted, so the subclass decides when
 * enough has arrived. Once the movie database (and the schedule, where required) is in,
 * loadExtraData requests like counts and redeem items, reported through checkExtraCompleted.
 * Section ads are fetched by callingSetion and shown by showSectionAD, using their own flags.
 */
package com.lorlevo.mtel.movie_express;

import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabaseCorruptException;
import android.os.Bundle;
import android.util.Log;

import com.lorlevo.mtel.movie_express.bean.CinemaInfo;
import com.lorlevo.mtel.movie_express.bean.EditionInfo;
import com.lorlevo.mtel.movie_express.bean.MovieInfo;
import com.lorlevo.mtel.movie_express.bean.SettingInfo;
import com.lorlevo.mtel.movie_express.taker.MovieDBUtil;
import com.lorlevo.mtel.movie_express.taker.ScheduleDBUtil;
import com.lorlevo.mtel.movie_express.taker.WifiAuthRequestedException;
import com.evnevo.AndroidApp.AD.ADBean;
import com.evnevo.AndroidApp.AD.AmazeExtend;
import com.evnevo.AndroidApp.AD.CrazyADView;
import com.evnevo.AndroidApp.BasicCallBack;
import com.evnevo.AndroidApp.MtelPassport.Bean.LikeBean;
import com.evnevo.AndroidApp.MtelPassport.Bean.RedeemItemBean;
import com.evnevo.AndroidApp._AbstractResourceTaker;

import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.conn.HttpHostConnectException;

public abstract class _AbstractMovieListActivity extends _AbstractFragmentActivityChild {
	/**
	 * Intent extra keys read in onCreate; MODE takes one of the MODE_ constants below.
	 */
	public static final String						EXTRA_MODE						= "MODE";
	public static final String						EXTRA_VENUEID					= "VENUEID";
	public static final String						EXTRA_POSITION					= "POSITION";
	public static final String						EXTRA_EVENTID					= "EVENTID";

	public static final int							MODE_CURRENTRELEASE				= 0;
	public static final int							MODE_COMINGSOON					= 1;
	public static final int							MODE_BOXOFFICE					= 2;
	public static final boolean						ORDERBY_SCHDB					= true;

	public Map<String, CinemaInfo>					cinemaInfoList;
	protected Map<String, EditionInfo>				editionInfoList;

	protected ArrayList<Date>						showDateList;
	protected MovieDBUtil							movieDb;
	protected ScheduleDBUtil						scheduleDb;

	/**
	 * Progress slots for loadData: index 0 is ad source, 1 ads, 2 movie database, 3 schedule
	 * database. isCalling holds whatever getData returned until the callback clears it, and
	 * isCalled turns true on success. Slots 0 and 1 also turn done on failure, while failures of
	 * slots 2 and 3 end in an error dialog instead.
	 */
	protected boolean[]								isCalling						= { false, false, false, false };
	protected boolean[]								isCalled						= { false, false, false, false };
	/**
	 * Slots for loadExtraData: index 0 is like counts and 1 is redeem items; both turn done on
	 * success and on failure.
	 */
	protected boolean[]								isExtraCalling					= { false, false };
	protected boolean[]								isExtraCalled					= { false, false };

	public int										intMode							= MODE_CURRENTRELEASE;
	public String									strVenueId						= null;
	public boolean									isAnim							= false;
	public int										currentMoviePosition			= 0;
	public int										targetMoviePosition				= 0;
	public String									currentMovieID					= null;
	public String									eventID							= null;

	public Map<String, MovieInfo>					movieInfoList					= new HashMap<String, MovieInfo>();
	protected ArrayList<String>						vtShowId						= null;
	/**
	 * Starts as an empty array so loadExtraData can copy it even when the movie callback never
	 * assigns it, as in venue mode.
	 */
	public String[]									movieIdList						= new String[0];
	public boolean									bnOrderedByProi					= true;
	public boolean									bnOrderedBySchedule				= false;

	public Map<String, LikeBean>					likeInfoList					= null;
	public List<RedeemItemBean>						redeemItemList					= null;
	public SettingInfo								settingInfo						= null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle extras = getIntent().getExtras();
		if (null != extras) {
			intMode = extras.getInt(EXTRA_MODE);
			strVenueId = extras.getString(EXTRA_VENUEID);
			// Becomes -1 when the intent has extras but no position; with no extras at all the
			// field keeps 0.
			targetMoviePosition = extras.getInt(EXTRA_POSITION, -1);
			eventID = extras.getString(EXTRA_EVENTID);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (null != movieInfoList) {
			movieInfoList = null;
		}
		if (null != cinemaInfoList) {
			cinemaInfoList = null;
		}
		if (null != redeemItemList) {
			redeemItemList = null;
		}
		if (null != editionInfoList) {
			editionInfoList = null;
		}
		if (null != showDateList) {
			showDateList = null;
		}
		isCalled[2] = false;
		isExtraCalled[1] = false;
	}

	abstract protected void checkCompleted();

	abstract protected void checkExtraCompleted();

	protected void loadData() {
		showLoading(R.string.loading, R.string.loading_msg_downloadserver, null);
		// Ad failures still mark the slot done, so checkCompleted is never left waiting on ads.
		isCalling[0] = rat.getADSourceTaker().getData(new BasicCallBack<Map<String, String>>() {
			public void recivedData(Map<String, String> item) {
				if (_AbstractResourceTaker.ISDEBUG) Log.d(getClass().getName(), "APP ADS got");
				if (_AbstractResourceTaker.ISDEBUG) Log.i(getClass().getName(), "ADSource: " + item.get("ADSOURCE") + " ID: " + item.get("ADPARAM"));

				isCalling[0] = false;
				isCalled[0] = true;
				checkCompleted();
			};

			public void onFail(final Exception ex) {
				rat.setLastError(ex);
				isCalling[0] = false;
				isCalled[0] = true;
				checkCompleted();
			};
		});

		isCalling[1] = rat.getADTaker().getData(new BasicCallBack<List<ADBean>>() {
			public void recivedData(List<ADBean> item) {
				if (_AbstractResourceTaker.ISDEBUG) Log.d(getClass().getName(), "APP MTELAD got");

				isCalling[1] = false;
				isCalled[1] = true;
				checkCompleted();
			};

			public void onFail(final Exception ex) {
				rat.setLastError(ex);
				isCalling[1] = false;
				isCalled[1] = true;
				checkCompleted();
			};
		});

		isCalling[2] = rat.getMovieDBTaker().getData(new BasicCallBack<MovieDBUtil>() {
			public void recivedData(MovieDBUtil item) {
				if (_AbstractResourceTaker.ISDEBUG) Log.d(getClass().getName(), "Movie DB got");
				movieDb = item;
				settingInfo = movieDb.getSettingInfo();
				if (_AbstractResourceTaker.ISDEBUG) Log.d(getClass().getName(), "settingInfo: " + settingInfo.intstartposition);
				try {
					// A non-empty eventID narrows the movies to that event; a null or empty one
					// loads all movies.
					if (null != eventID && eventID.length() > 0) {
						movieInfoList = item.getEventMovieInfo(eventID);
					} else {
						movieInfoList = item.getMovieInfo();
					}

					// With a venue, the cinema and edition maps are loaded and movieIdList is left
					// unchanged. Otherwise the id list follows the mode, and any mode other than
					// current release, box office included, takes coming-soon ids.
					if (null != strVenueId) {
						cinemaInfoList = item.getCinemaInfo();
						editionInfoList = item.getEditionInfo(null, null);
					} else {
						if (intMode == MODE_CURRENTRELEASE) {
							movieIdList = item.getReleasedMovieIds();
						} else {
							movieIdList = item.getComingSoonMovieIds();
						}
					}
					if (_AbstractResourceTaker.ISDEBUG) Log.d(getClass().getName(), "got moviedb info(mode: " + intMode + ") : eventID: " + eventID);
					if (_AbstractResourceTaker.ISDEBUG) {
						String key;
						Iterator<String> mKeys = movieInfoList.keySet().iterator();
						if (null != mKeys) {
							while (mKeys.hasNext()) {
								key = mKeys.next();
								Log.d(getClass().getName(), "moviedb movieinfo(key: " + key + ")");
							}
						}
						for (String m : movieIdList) {
							Log.d(getClass().getName(), "moviedb movieIdList(key: " + m + ")");
						}
					}

					// Marked done before loadExtraData runs, because its like request checks
					// isCalled[2].
					isCalling[2] = false;
					isCalled[2] = true;
					loadExtraData();
					checkCompleted();
				} catch (SQLiteDatabaseCorruptException e) {
					rat.setLastError(e);
					if (_AbstractResourceTaker.ISDEBUG) {
						Log.d(getClass().getName(), "Movie DB fail", e);
					}
					String strMsgContent = getResources().getString(R.string.error_network_need_auth);
					rat.getScheduleDBTaker().freeMemory();
					showError("", strMsgContent, new DialogInterface.OnCancelListener() {
						public void onCancel(DialogInterface dialog) {
							finish();
						}
					});
				}
			};

			public void onFail(final Exception ex) {
				rat.setLastError(ex);
				if (_AbstractResourceTaker.ISDEBUG) {
					Log.d(getClass().getName(), "Movie DB fail", ex);
				}
				// The message is picked by exception type, falling back to the generic
				// show-loading error; the first matching instanceof branch wins.
				String strMsgContent = getResources().getString(R.string.error_unknown_loadingshow);
				if (ex instanceof SocketTimeoutException) {
					strMsgContent = getResources().getString(R.string.error_network_timeout);
				} else if (ex instanceof UnknownHostException) {
					strMsgContent = getResources().getString(R.string.error_no_network);
				} else if (ex instanceof SocketException) {
					strMsgContent = getResources().getString(R.string.error_network_timeout);
				} else if (ex instanceof HttpHostConnectException) {
					strMsgContent = getResources().getString(R.string.error_server_maintain);
				} else if (ex instanceof WifiAuthRequestedException) {
					strMsgContent = getResources().getString(R.string.error_network_need_auth);
				}
				showError("", strMsgContent, new DialogInterface.OnCancelListener() {
					public void onCancel(DialogInterface dialog) {
						finish();
					}
				});
			};
		});

		// The schedule is needed for current releases and for any venue; other modes skip it in
		// the else branch.
		if (intMode == MODE_CURRENTRELEASE || null != strVenueId) {
			isCalling[3] = rat.getScheduleDBTaker().getData(new BasicCallBack<ScheduleDBUtil>() {
				public void recivedData(ScheduleDBUtil item) {
					if (_AbstractResourceTaker.ISDEBUG) Log.d(getClass().getName(), "Schedule DB got");
					scheduleDb = item;

					try {
						// A venue takes priority and loads its own show ids and date list;
						// current-release mode without a venue loads all show ids.
						if (null != strVenueId) {
							vtShowId = item.getScheduleShow(strVenueId, null);
							showDateList = item.getScheduleDateWithTimeShift(new String[] { strVenueId }, null, null);
							bnOrderedBySchedule = true;
						} else if (intMode == MODE_CURRENTRELEASE) {
							vtShowId = item.getScheduleShow(null, null);
							bnOrderedBySchedule = true;
						}

						isCalling[3] = false;
						isCalled[3] = true;
						loadExtraData();
						checkCompleted();
					} catch (SQLiteDatabaseCorruptException e) {
						rat.setLastError(e);
						if (_AbstractResourceTaker.ISDEBUG) {
							Log.d(getClass().getName(), "Schedule DB fail", e);
						}
						String strMsgContent = getResources().getString(R.string.error_network_need_auth);
						rat.getScheduleDBTaker().freeMemory();
						showError("", strMsgContent, new DialogInterface.OnCancelListener() {
							public void onCancel(DialogInterface dialog) {
								finish();
							}
						});
					}
				}

				public void onFail(final Exception ex) {
					rat.setLastError(ex);
					if (_AbstractResourceTaker.ISDEBUG) {
						Log.d(getClass().getName(), "Schedule DB fail", ex);
					}
					String strMsgContent = getResources().getString(R.string.error_unknown_loadingschedule);
					if (ex instanceof SocketTimeoutException) {
						strMsgContent = getResources().getString(R.string.error_network_timeout);
					} else if (ex instanceof UnknownHostException) {
						strMsgContent = getResources().getString(R.string.error_no_network);
					} else if (ex instanceof SocketException) {
						strMsgContent = getResources().getString(R.string.error_network_timeout);
					} else if (ex instanceof HttpHostConnectException) {
						strMsgContent = getResources().getString(R.string.error_server_maintain);
					} else if (ex instanceof WifiAuthRequestedException) {
						strMsgContent = getResources().getString(R.string.error_network_need_auth);
					}
					showError("", strMsgContent, new DialogInterface.OnCancelListener() {
						public void onCancel(DialogInterface dialog) {
							finish();
						}
					});
				};
			});
			// If the callback has not yet run, slot 3 is marked done here right after the request,
			// so the movie callback can make the like request without waiting for the schedule.
			// When the schedule does arrive, its callback still calls loadExtraData and
			// checkCompleted again.
			if (intMode == MODE_CURRENTRELEASE) {
				isCalling[3] = false;
				isCalled[3] = true;
			}
		} else {
			// Coming soon or box office without a venue has no schedule to wait for, so slot 3 is
			// done at once. Here loadExtraData requests likes only if the movie database callback
			// has already run.
			isCalling[3] = false;
			isCalled[3] = true;
			loadExtraData();
			checkCompleted();
		}
	}

	/**
	 * Called from each database callback and from the no-schedule branch, so it can run more than
	 * once per load. Each call requests the redeem list again, while the like request runs only
	 * when its gate holds.
	 */
	protected void loadExtraData() {
		// load extra moviedata like liking
		int intShowIndex = 0;
		// The gate needs the movie database done, and either a mode with no schedule (not current
		// release, no venue) or slot 3 done. Example: coming soon without a venue needs only
		// isCalled[2].
		if (isCalled[2] && ((intMode != MODE_CURRENTRELEASE && null == strVenueId) || isCalled[3])) {
			// Copies movieIdList into a new array of the same length for the like request; an
			// empty list gives an empty array.
			String[] strShowIds = new String[movieIdList.length];
			for (String strShowId : movieIdList) {
				strShowIds[intShowIndex++] = strShowId;
			}
			isExtraCalling[0] = rat.getShowLikeTaker().getData(strShowIds, new BasicCallBack<Map<String, LikeBean>>() {
				public void recivedData(Map<String, LikeBean> item) {
					if (_AbstractResourceTaker.ISDEBUG) Log.d(getClass().getName(), "Show Like got");
					likeInfoList = item;

					isExtraCalling[0] = false;
					isExtraCalled[0] = true;
					checkExtraCompleted();
				}

				public void onFail(final Exception ex) {
					rat.setLastError(ex);
					if (_AbstractResourceTaker.ISDEBUG) {
						Log.d(getClass().getName(), "Show Like fail", ex);
					}
					isExtraCalling[0] = false;
					isExtraCalled[0] = true;
					checkExtraCompleted();
				};
			});
		}
		// Set by hand because the return value of getRedeemItemList is not used.
		isExtraCalling[1] = true;
		rat.getPassport().getRedeemItemList(2, new BasicCallBack<List<RedeemItemBean>>() {
			public void recivedData(List<RedeemItemBean> item) {
				if (_AbstractResourceTaker.ISDEBUG) Log.d(getClass().getName(), "Redeem List got");
				redeemItemList = item;

				isExtraCalling[1] = false;
				isExtraCalled[1] = true;
				checkExtraCompleted();
			}

			public void onFail(final Exception ex) {
				rat.setLastError(ex);
				if (_AbstractResourceTaker.ISDEBUG) {
					Log.d(getClass().getName(), "Redeem List fail", ex);
				}
				isExtraCalling[1] = false;
				isExtraCalled[1] = true;
				checkExtraCompleted();
			};
		});
	}

	protected boolean isCallingSection = false;
	protected boolean isCalledSection = false;

	/**
	 * Uses its own flags rather than a slot, but completion still goes through checkCompleted. On
	 * success, startat and adperchage are parsed with Integer.valueOf, which throws on a missing
	 * or non-numeric value before the flags are updated.
	 */
	protected void callingSetion() {
		isCallingSection = rat.getSectionADSourceTaker().getData(new BasicCallBack<Map<String, String>>() {
			@Override
			public void recivedData(Map<String, String> item) {
				rat.intStartAt = Integer.valueOf(item.get("startat"));
				rat.intAdPerchage = Integer.valueOf(item.get("adperchage"));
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

	protected void showSectionAD() {
		// Uses the section ad data already cached; if there is none, nothing is counted or shown.
		Map<String, String> data = (Map<String, String>) rat.getSectionADSourceTaker().getCurrentData();
		if (data != null) {
			// The visit is counted under the menu id from the intent (-1 if absent) before
			// canShowSeciontAD decides.
			rat.addSeciontADCount(getIntent().getIntExtra(ResourceTaker.SECTION_AD_MENU, -1));
			if (rat.canShowSeciontAD()) {
				String strADSource = data.get("ADSOURCE");
				String strADParam = data.get("ADPARAM");
				if (_AbstractResourceTaker.ISDEBUG) Log.d(getClass().getName(), "SectionADS: " + strADSource + " Param: " + strADParam);

				// Only the MTELAD and AMAZE sources show anything; any other source value does
				// nothing.
				if ("MTELAD".equals(strADSource)) {
					CrazyADView crazyView = new CrazyADView(_self);
					crazyView.setADTaker(rat.getSectionCrazyADTaker());
					crazyView.initalAD();
					if (_AbstractResourceTaker.ISDEBUG) Log.d(getClass().getName(), "Mtel Crazy AD: " + strADParam);
				} else if ("AMAZE".equals(strADSource)) {
					com.privevan.ad.AmazeAd ae = AmazeExtend.getAmazeInstance(this, strADParam);
					ae.commitSectionAd("F");
					if (_AbstractResourceTaker.ISDEBUG) Log.d(getClass().getName(), "Amaze Section AD: commitSectionAd(F): " + strADParam);
				}
			}
		}
	}
}
