/*
 * Shows one movie's details in a full-screen portrait screen. It has a tab strip, a swipeable
 * pager of comment, detail and (for current releases) schedule pages, and a share dialog. onCreate
 * reads the intent extras into the public fields. buildLayout then wires the Gallery tabs and the
 * ViewPager so each keeps the other in step, and loadData starts four asynchronous fetches. Each
 * fetch callback sets its slot in isCalling/isCalled and, for the first three, calls
 * checkCompleted, which hides the loading dialog and sets the title. The movieInfo filled in by
 * the movie-database callback feeds the title and every share option.
 */
package com.lorlevo.mtel.movie_express;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.NavUtils;
import android.support.v4.app.TaskStackBuilder;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.lorlevo.mtel.movie_express.bean.MovieInfo;
import com.lorlevo.mtel.movie_express.share.FacebookShare;
import com.lorlevo.mtel.movie_express.share.WeChatShare;
import com.lorlevo.mtel.movie_express.taker.MovieDBUtil;
import com.lorlevo.mtel.movie_express.util.ScreenOrientation;
import com.lorlevo.mtel.movie_express.util.WhatsappShareUtil;
import com.evnevo.AndroidApp.AD.ADBean;
import com.evnevo.AndroidApp.BasicCallBack;
import com.evnevo.AndroidApp.MtelPassport.MPassportException;
import com.evnevo.AndroidApp._AbstractResourceTaker;

import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.conn.HttpHostConnectException;

/**
 * Members used here but not declared here, such as rat, _self, _Handler, imageLoader, showLoading,
 * showError and dismissLoading, come from _AbstractFragmentActivity.
 */
public class MovieDetailActivity extends _AbstractFragmentActivity {
	/**
	 * Mode (Coming / Current Release)<br>
	 * -- Integer<br>
	 */
	public static final String EXTRA_MODE = "MODE";
	/**
	 * Mode - Current Release<br>
	 * {From Tag: EXTRA_MODE}
	 */
	public static final int MODE_CURRENTRELEASE = 0;
	/**
	 * Mode - Coming Soon<br>
	 * {From Tag: EXTRA_MODE}
	 */
	public static final int MODE_COMINGSOON = 1;
	/**
	 * Show ID<br>
	 * -- String<br>
	 */
	public static final String EXTRA_SHOWID = "SHOWID";
	/**
	 * Venue ID<br>
	 * -- String<br>
	 */
	public static final String EXTRA_VENUEID = "VENUEID";
	/**
	 * Target Tab to go<br>
	 * -- Integer<br>
	 */
	public static final String EXTRA_TARGETTAB = "TARGETTAB";
	/**
	 * Target Tab to go - Comment<br>
	 * {From Tag: EXTRA_TARGETTAB}
	 */
	public static final int TARGETTAB_COMMENT = 0;
	/**
	 * Target Tab to go - Detail<br>
	 * {From Tag: EXTRA_TARGETTAB}
	 */
	public static final int TARGETTAB_DETAIL = 1;
	/**
	 * Target Tab to go - Schedule<br>
	 * {From Tag: EXTRA_TARGETTAB}
	 */
	public static final int TARGETTAB_SCHEDULE = 2;
	/**
	 * Slots 0 to 3 stand for the ad-source, ad, movie-database and movie-still requests, in that
	 * order. isCalling holds whatever each taker's getData returned, and isCalled turns true once
	 * that request has ended with either result.
	 */
	private boolean[] isCalling = new boolean[] { false, false, false, false };
	private boolean[] isCalled = new boolean[] { false, false, false, false };

	public FragmentPagerAdapter pagerAdapter;
	public Gallery glyTab;
	public ViewPager vpDetail;
	/**
	 * Defaults apply when the intent has no extras: current-release mode on the detail tab.
	 */
	public int intMode = MODE_CURRENTRELEASE;
	public int intTargetTab = TARGETTAB_DETAIL;
	public String strShowId = null;
	public String strVenueId = null;
	public MovieInfo movieInfo = null;
	public ArrayList<String> movieStillInfo = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Locks the screen to sensor portrait and draws full screen with no layout limits before
		// any content view is set.
		ScreenOrientation.wrap(this).requestSensorPortrait();
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);

		imageLoader.setLoadingImage(null);// Do not use direct loading image for Movie Still

		Bundle _extras = getIntent().getExtras();
		String strScheduleId = null;
		// Load Extras
		if (_extras != null) {
			// getInt without a default gives 0 when the extra is absent, which is
			// MODE_CURRENTRELEASE.
			intMode = _extras.getInt(MovieDetailActivity.EXTRA_MODE);
			strShowId = _extras.getString(MovieDetailActivity.EXTRA_SHOWID);
			// Only whether this literal-key extra is present matters here. It forces the schedule
			// tab and suppresses the browse point action below.
			strScheduleId = _extras.getString("SCHEDULEID");
			strVenueId = _extras.getString(MovieDetailActivity.EXTRA_VENUEID);
			intTargetTab = _extras.getInt(MovieDetailActivity.EXTRA_TARGETTAB, intTargetTab);
		}
		// Override Target Tab if Schedule is specify
		if (strScheduleId != null) {
			// For example, an intent carrying TARGETTAB 0 plus any SCHEDULEID still opens on page
			// 2.
			intTargetTab = TARGETTAB_SCHEDULE;
		}

		// The movie item is logged only for a non-empty show ID.
		if (strShowId != null && !strShowId.equals("")) {
			rat.getLogTool().logItem("movie", strShowId);
		}

		// 配置除錯開關
		if (ResourceTaker.ISDEBUG) {
			Log.d(this.getClass().getName(), "showId: " + strShowId);
		}

		// Build Layout
		buildLayout();
		// Load Data
		loadData();

		/* Log Section */
		if (intTargetTab == TARGETTAB_COMMENT) {
			// Logs the section for the starting tab once. Later switches are logged by the Gallery
			// and ViewPager listeners instead.
			rat.getLogTool().logItem("section", "moviecomment");
		} else if (intTargetTab == TARGETTAB_DETAIL) {
			if (intMode == MODE_COMINGSOON) {
				rat.getLogTool().logItem("section", "moviedetailcom");
			} else {
				rat.getLogTool().logItem("section", "moviedetailrel");
			}
		} else if (intTargetTab == TARGETTAB_SCHEDULE) {
			rat.getLogTool().logItem("section", "movieschlist");
		}

		/** 紀錄M Passport Action **/
		if (strScheduleId == null && rat.getPassport().isMPassportLogin()) {
			// The browse point action is recorded only when no schedule ID was given and the
			// passport reports a login.
			rat.doPassportPointAction("BROWSER", "", strShowId, "");
		}
	}

	@Override
	public void onBackPressed() {
		// The back key behaves like Up navigation: when started outside the app's task, it
		// rebuilds the parent stack instead of just returning.
		Intent upIntent = NavUtils.getParentActivityIntent(this);
		if (NavUtils.shouldUpRecreateTask(this, upIntent)) {
			// This activity is NOT part of this app's task, so create a new task
			// when navigating up, with a synthesized back stack.
			TaskStackBuilder.create(this)
			// Add all of this activity's parents to the back stack
					.addNextIntentWithParentStack(upIntent)
					// Navigate up to the closest parent
					.startActivities();
		} else {
			// This activity is part of this app's task, so simply
			// navigate up to the logical parent activity.
			finish();
		}
	}

	/**
	 * Build the layout
	 */
	private void buildLayout() {
		setContentView(R.layout.activity_moviedetail);

		// The on-screen back button only finishes the activity and skips the task-stack check done
		// in onBackPressed.
		View vwBack = findViewById(R.id.btnBack);
		vwBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Remove Activity
				finish();
			}
		});

		View vwShare = findViewById(R.id.btnShare);
		vwShare.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				/* Show Dialog */
				// Avoid movieInfo is NULL
				if (movieInfo == null) {
					// Share taps do nothing until the movie-database callback has set movieInfo.
					return;
				}

				AlertDialog.Builder adb = new AlertDialog.Builder(_self);

				// The item order fixes the indexes checked below: 0 is WeChat, 1 is WhatsApp and 2
				// is Facebook.
				CharSequence[] items = new CharSequence[] { getResources().getText(R.string.share_method_wechat), getResources().getText(R.string.share_method_whatsapp), getResources().getText(R.string.share_method_facebook) };

				// Item 0 starts checked, but the listener runs only on a tap. Each tap acts on its
				// index, and the chooser closes at the end of the listener.
				adb.setSingleChoiceItems(items, 0, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int intSelectionIndex) {
						if (intSelectionIndex == 0) {
							/* Share by WeChat */
							if (rat.getWeChat().isWeChatInstalled()) {
								// WeChat installed
								WeChatShare wechatShare = new WeChatShare(_self, rat.getWeChat());

								// The loading dialog covers the share's image download and is
								// dismissed in both the success and the failure callback.
								showLoading(R.string.loading, R.string.loading_msg_downloadimage, null);

								wechatShare.shareMovie(movieInfo, new BasicCallBack<Boolean>() {
									@Override
									public void recivedData(Boolean data) {
										// Store to Settings
										// Show ID
										rat.setSetting("WECHATSHAREKEY", strShowId);
										// Reference ID => DETAIL
										rat.setSetting("WECHATSHAREREFID", "DETAIL");

										dismissLoading();

										_Handler.post(new Runnable() {
											@Override
											public void run() {
												// Flurry Event Log
												Map<String, String> params = new HashMap<String, String>();
												// Movie Name is added only when the English title
												// exists; the destination is always added.
												if (movieInfo.titleEng != null) {
													params.put("Movie Name", movieInfo.titleEng);
												}
												params.put("To", "WeChat");
												FlurryAgent.logEvent("Action - Share Movie", params);
											}
										});
									}

									@Override
									public void onFail(Exception exShare) {
										rat.setLastError(exShare);

										if (_AbstractResourceTaker.ISDEBUG) {
											Log.d(this.getClass().getName(), "Share Movie to WeChat fail", exShare);
										}

										// General Error
										String strMessage = getResources().getString(R.string.error_unknown_loadingshow);

										// Maps the exception type to a message, falling back to
										// the generic loading error. For example,
										// UnknownHostException gives the no-network text, while
										// MPassportException supplies its own message.
										if (exShare instanceof SocketTimeoutException) {
											strMessage = getResources().getString(R.string.error_network_timeout);
										} else if (exShare instanceof UnknownHostException) {
											strMessage = getResources().getString(R.string.error_no_network);
										} else if (exShare instanceof SocketException) {
											strMessage = getResources().getString(R.string.error_network_timeout);
										} else if (exShare instanceof HttpHostConnectException) {
											strMessage = getResources().getString(R.string.error_server_maintain);
										} else if (exShare instanceof MPassportException) {
											strMessage = ((MPassportException) exShare).getErrorMessage();
										}
										showError("", strMessage);

										dismissLoading();
									}
								});
							} else {
								// WeChat not install
								AlertDialog.Builder adb = new AlertDialog.Builder(_self);
								// No wechat installed
								adb.setPositiveButton(R.string.btnInstall, new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int intSelectionIndex) {
										// Without WeChat installed, Install opens the store page
										// for WeChat and no share is attempted.
										Intent in = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.tencent.mm"));
										startActivity(in);
									}
								});
								adb.setNegativeButton(R.string.btnCancel, null);
								adb.setTitle(R.string.error_no_wechatinstalled);
								adb.show();
							}
							/* Log in Log Tracker */
							rat.getLogTool().logItem("feature", "wechatsharemovie");
						} else if (intSelectionIndex == 1) {
							/* Share by WhatsApp */
							WhatsappShareUtil shareUtil = new WhatsappShareUtil(_self);
							// The WhatsApp share passes no callback, so there is no loading dialog
							// and the Flurry event is logged right after the call.
							shareUtil.shareMovie(movieInfo, null);

							// Flurry Event Log
							Map<String, String> params = new HashMap<String, String>();
							params.put("Movie Name", movieInfo.titleEng);
							params.put("To", "WhatsApp");

							FlurryAgent.logEvent("Action - Share Movie", params);
						} else if (intSelectionIndex == 2) {
							/* Share by Facebook */
							if (!rat.getFacebookPlug().isSessionValid()) {
								// Go to Facebook User Login
								Intent in = new Intent(_self, FBUserLoginActivity.class);
								// With no valid Facebook session, only the login screen opens.
								// Nothing is shared, and the user must choose Facebook again
								// afterwards.
								_self.startActivity(in);
							} else {
								AlertDialog.Builder alertBldr = new AlertDialog.Builder(_self);
								alertBldr.setTitle(R.string.share_facebook_dialogtitle);
								// The text typed into this field is sent with the movie as the
								// message of the Facebook post.
								final EditText input = new EditText(_self);
								alertBldr.setView(input);
								alertBldr.setPositiveButton(R.string.btnShare, new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										FacebookShare facebookShare = new FacebookShare(_self, rat.getFacebookPlug(), rat.getPassport());

										showLoading(R.string.loading, R.string.loading_msg_downloadimage, null);

										// Reads the input text at the moment Share is pressed, not
										// when the dialog was built.
										facebookShare.shareMovie(input.getText().toString(), movieInfo, new BasicCallBack<Boolean>() {
											@Override
											public void recivedData(Boolean data) {
												dismissLoading();

												// Show Alert
												final AlertDialog.Builder alertBldr = new AlertDialog.Builder(getParentActivity());
												alertBldr.setTitle(R.string.txtShare);
												alertBldr.setMessage(R.string.share_movie_facebook_success);
												alertBldr.setPositiveButton(R.string.btnConfirm, new DialogInterface.OnClickListener() {
													@Override
													public void onClick(DialogInterface dialog, int which) {
														dialog.dismiss();
													}
												});

												// Showing the success alert and logging the event
												// both run through _Handler.post rather than
												// directly inside the callback.
												_Handler.post(new Runnable() {
													@Override
													public void run() {
														alertBldr.show();

														// Flurry Event Log
														Map<String, String> params = new HashMap<String, String>();
														if (movieInfo.titleEng != null) {
															params.put("Movie Name", movieInfo.titleEng);
														}
														params.put("To", "Facebook");

														FlurryAgent.logEvent("Action - Share Movie", params);
													}
												});

												/** 紀錄M Passport Action **/
												if (rat.getPassport().isMPassportLogin()) {
													// A successful Facebook share earns a passport point
													// action, but only for a logged-in passport user.
													rat.doPassportPointAction("QRGEN_SHOW", "", strShowId, "");
												}
											}

											@Override
											public void onFail(Exception exShare) {
												rat.setLastError(exShare);

												if (_AbstractResourceTaker.ISDEBUG) {
													Log.d(this.getClass().getName(), "Share Movie to Facebook fail", exShare);
												}

												// General Error
												String strMessage = getResources().getString(R.string.error_unknown_loadingshow);

												if (exShare instanceof SocketTimeoutException) {
													strMessage = getResources().getString(R.string.error_network_timeout);
												} else if (exShare instanceof UnknownHostException) {
													strMessage = getResources().getString(R.string.error_no_network);
												} else if (exShare instanceof SocketException) {
													strMessage = getResources().getString(R.string.error_network_timeout);
												} else if (exShare instanceof HttpHostConnectException) {
													strMessage = getResources().getString(R.string.error_server_maintain);
												} else if (exShare instanceof MPassportException) {
													strMessage = ((MPassportException) exShare).getErrorMessage();
												}
												showError("", strMessage);

												dismissLoading();
											}
										});

										// Closes the message dialog right after the share starts;
										// the result arrives later through the callback.
										dialog.dismiss();
									}
								});
								alertBldr.setNegativeButton(R.string.btnCancel, new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
									}
								});
								alertBldr.show();
							}
							/* Log in Log Tracker */
							rat.getLogTool().logItem("feature", "facebooksharemovie");
						}

						// Closes the chooser after any choice. Follow-up dialogs or share
						// callbacks started above carry on independently.
						dialog.dismiss();
					}
				});
				adb.setNegativeButton(R.string.btnCancel, null);
				adb.setTitle(R.string.share_movie);
				adb.show();
			}
		});

		// The Gallery serves as the horizontal tab strip, and its item positions match the pager's
		// page positions.
		glyTab = (Gallery) findViewById(R.id.tab);
		// Prepare tab items
		CharSequence[] intResourceStr = null;
		// Coming-soon movies get two tabs and no schedule tab. This count must match
		// PagerAdapter.getCount, or tab and page indexes drift apart.
		if (intMode == MODE_COMINGSOON) {
			intResourceStr = new CharSequence[] { getResources().getText(R.string.tabDetailComment), getResources().getText(R.string.tabDetailMovie) };
		} else {
			intResourceStr = new CharSequence[] { getResources().getText(R.string.tabDetailComment), getResources().getText(R.string.tabDetailMovie), getResources().getText(R.string.tabDetailSchedules) };
		}
		ArrayAdapter<CharSequence> spnCriteria_adapter = new ArrayAdapter<CharSequence>(_self, R.layout.galleryitem_moviedetailtab, R.id.txtTab, intResourceStr);
		glyTab.setAdapter(spnCriteria_adapter);
		glyTab.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view, int intPosition, long id) {
				// The inequality check stops a feedback loop. setCurrentItem triggers
				// onPageSelected, which then finds the Gallery already on that position and does
				// nothing.
				if (vpDetail.getCurrentItem() != intPosition) {
					vpDetail.setCurrentItem(intPosition, true);

					// Switch Page Callback
					if (intPosition == 0) {
						rat.getLogTool().logItem("section", "moviecomment");
					} else if (intPosition == 1) {
						if (intMode == MODE_COMINGSOON) {
							rat.getLogTool().logItem("section", "moviedetailcom");
						} else {
							rat.getLogTool().logItem("section", "moviedetailrel");
						}
					} else if (intPosition == 2) {
						rat.getLogTool().logItem("section", "movieschlist");
					}
				}
			}

			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		pagerAdapter = new PagerAdapter(getSupportFragmentManager());
		vpDetail = (ViewPager) findViewById(R.id.pager);
		// Keep Multiple Fragment in memory for avoid reload
		if (Build.VERSION.SDK_INT <= 11 || Runtime.getRuntime().maxMemory() < 48 * 1024 * 1024) {
			// A limit of 0 is requested for older releases or heaps under 48 MB (48 × 1024 × 1024
			// bytes).
			vpDetail.setOffscreenPageLimit(0);
		}
		// With at most three pages, a limit of 3 keeps every page's fragment in memory, so
		// switching tabs does not rebuild them.
		vpDetail.setOffscreenPageLimit(3);
		vpDetail.setAdapter(pagerAdapter);
		vpDetail.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			public void onPageScrollStateChanged(int intPosition) {
			}

			public void onPageScrolled(int intPosition, float positionOffset, int positionOffsetPixels) {
				// Please do nothing
			}

			public void onPageSelected(int intPosition) {
				// Mirrors the Gallery listener: only a page change that the tab strip does not yet
				// show moves the strip and logs the section.
				if (glyTab.getSelectedItemPosition() != intPosition) {
					glyTab.setSelection(intPosition);

					// Switch Page Callback
					if (intPosition == 0) {
						rat.getLogTool().logItem("section", "moviecomment");
					} else if (intPosition == 1) {
						if (intMode == MODE_COMINGSOON) {
							rat.getLogTool().logItem("section", "moviedetailcom");
						} else {
							rat.getLogTool().logItem("section", "moviedetailrel");
						}
					} else if (intPosition == 2) {
						rat.getLogTool().logItem("section", "movieschlist");
					}
				}
			}
		});

		// Adjust the page after assign adapter
		glyTab.setSelection(intTargetTab);
		// TARGETTAB constants 0, 1 and 2 double as page positions, because getItem builds comment,
		// detail and schedule at those same indexes.
		vpDetail.setCurrentItem(intTargetTab);
	}

	/**
	 * Load Data<br>
	 */
	public void loadData() {
		// This dialog stays up until checkCompleted sees the first three requests finished.
		showLoading(R.string.loading, R.string.loading_msg_downloadserver, null);

		// Load ADSource
		isCalling[0] = rat.getADSourceTaker().getData(new BasicCallBack<Map<String, String>>() {
			@Override
			public void recivedData(Map<String, String> result) {
				// The flags are updated before checkCompleted so that the check sees this request
				// as done.
				isCalling[0] = false;
				isCalled[0] = true;
				if (_AbstractResourceTaker.ISDEBUG) {
					// In debug builds, logs the ADSOURCE and ADPARAM entries of the returned map.
					Log.i(this.getClass().getName(), "ADSource: " + result.get("ADSOURCE") + " ID: " + result.get("ADPARAM"));
				}

				checkCompleted();
			}

			@Override
			public void onFail(Exception ex) {
				// A failed ad-source fetch still counts as finished, so ads cannot hold the page
				// in the loading state.
				rat.setLastError(ex);

				isCalling[0] = false;
				isCalled[0] = true;

				checkCompleted();
			}
		});

		// Load ADs
		isCalling[1] = rat.getADTaker().getData(new BasicCallBack<List<ADBean>>() {
			@Override
			public void recivedData(List<ADBean> result) {
				isCalling[1] = false;
				isCalled[1] = true;
				checkCompleted();
			}

			@Override
			public void onFail(Exception ex) {
				// Like the ad-source failure, an ad failure marks slot 1 finished and lets
				// completion proceed.
				rat.setLastError(ex);

				isCalling[1] = false;
				isCalled[1] = true;

				checkCompleted();
			}
		});

		// Load Show Data
		isCalling[2] = rat.getMovieDBTaker().getData(new BasicCallBack<MovieDBUtil>() {
			@Override
			public void recivedData(MovieDBUtil result) {
				if (_AbstractResourceTaker.ISDEBUG) {
					Log.d(this.getClass().getName(), "Movie DB got");
				}

				// getMovieInfo returns a map keyed by show ID. If the ID is absent, movieInfo
				// stays null, and the title falls back to the generic movie-detail text.
				movieInfo = result.getMovieInfo(strShowId).get(strShowId);

				isCalling[2] = false;
				isCalled[2] = true;

				checkCompleted();
			}

			@Override
			public void onFail(Exception ex) {
				// This failure path leaves isCalling[2] and isCalled[2] untouched and never calls
				// checkCompleted. It shows the mapped error instead, and cancelling that error
				// closes the activity.
				rat.setLastError(ex);

				if (_AbstractResourceTaker.ISDEBUG) {
					Log.d(this.getClass().getName(), "Movie DB fail", ex);
				}

				// General Error
				String strMessage = getResources().getString(R.string.error_unknown_loadingshow);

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
					public void onCancel(DialogInterface dialog) {
						finish();
					}
				});
			}
		});

		// Call Movie Still API
		isCalling[3] = rat.getMovieStillTaker().getData(strShowId, new BasicCallBack<ArrayList<String>>() {
			@Override
			public void recivedData(ArrayList<String> result) {
				if (_AbstractResourceTaker.ISDEBUG) {
					Log.d(this.getClass().getName(), "Still API got");
				}

				// The still callbacks never call checkCompleted, and slot 3 is not among the slots
				// it checks, so the still request never affects when loading ends.
				isCalling[3] = false;
				isCalled[3] = true;
			}

			@Override
			public void onFail(Exception ex) {
				rat.setLastError(ex);

				if (_AbstractResourceTaker.ISDEBUG) {
					Log.d(this.getClass().getName(), "Still API fail", ex);
				}

				isCalling[3] = false;
				isCalled[3] = true;
			}
		});
	}

	/**
	 * Called by each of the first three callbacks and passes only once slots 0, 1 and 2 are all
	 * done, whatever order they finish in.
	 */
	private void checkCompleted() {
		if (isCalled[0] && isCalled[1] && isCalled[2]) {
			// Hide any loading dialog
			dismissLoading();

			_Handler.post(new Runnable() {
				@Override
				public void run() {
					// Update Title
					TextView txtTitle = (TextView) findViewById(R.id.txtTitle);
					// A null movieInfo, meaning the show ID was missing from the database, gives
					// the generic title.
					if (movieInfo != null) {
						txtTitle.setText(movieInfo.title);
					} else {
						txtTitle.setText(R.string.txtMovieDetail);
					}

					/* Log in Flurry */
					// Movie Detail Event
					Map<String, String> params = new HashMap<String, String>();
					// Both values are optional string extras supplied by whoever started this
					// activity.
					String fromListType = getIntent().getStringExtra("From List Type");
					String from = getIntent().getStringExtra("From");
					if (fromListType != null) {
						params.put("From List Type", fromListType);
					}
					// Genre is sent only when the movie loaded and has a genre.
					if ((movieInfo != null) && (movieInfo.genre != null)) {
						params.put("Genre", movieInfo.genre);
					}
					if (intMode == MovieDetailActivity.MODE_CURRENTRELEASE) {
						// Only current-release views report the From extra, and each mode logs
						// under its own event name.
						params.put("From", from);
						FlurryAgent.logEvent("Movie Detail - Now Showing", params);
					} else {
						FlurryAgent.logEvent("Movie Detail - Coming", params);
					}
				}
			});
		}
	}

	/**
	 * Pager Adapter
	 */
	public class PagerAdapter extends FragmentPagerAdapter {
		public PagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public int getCount() {
			// Returns 2 pages for coming soon and 3 otherwise, matching the tab labels built in
			// buildLayout.
			return intMode == MODE_COMINGSOON ? 2 : 3;
		}

		@Override
		public Fragment getItem(int position) {
			Fragment result = null;
			if (position == 0) {
				result = new MovieDetailCommentFragment();
			} else if (position == 1) {
				// The detail fragment receives the tab Gallery itself.
				result = new MovieDetailFragment(glyTab);
			} else if (position == 2) {
				result = new MovieDetailScheduleFragment2();
			} else {
				// getCount never exceeds 3, so this branch is reached only by positions outside 0
				// to 2; it builds another detail page.
				result = new MovieDetailFragment(glyTab);
			}
			return result;
		}

	}

}
