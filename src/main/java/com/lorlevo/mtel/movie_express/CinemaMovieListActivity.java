/*
 * Shows the movies playing at one cinema, or a general movie list when no venue id is set, with a
 * banner ad, a bookmark toggle and call and map buttons. Inherited loaders fill shared state such
 * as vtShowId, movieIdList, movieInfoList, cinemaInfoList and likeInfoList. checkCompleted waits
 * until all four loads have reported, then posts one runnable that orders the ids, fills the
 * header and installs the list adapter. Row views load posters and like counts as they are drawn,
 * and the item click handler indexes the same movieIdList the adapter shows.
 */
package com.lorlevo.mtel.movie_express;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lorlevo.mtel.movie_express.bean.CinemaInfo;
import com.lorlevo.mtel.movie_express.bean.MovieInfo;
import com.lorlevo.mtel.movie_express.util.ScreenOrientation;
import com.evnevo.AndroidApp.AD.ADSourceTaker;
import com.evnevo.AndroidApp.AD.ADView;
import com.evnevo.AndroidApp.BasicCallBack;
import com.evnevo.AndroidApp.MtelPassport.Bean.LikeBean;
import com.evnevo.AndroidApp._AbstractResourceTaker;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Map;

import jodd.util.Base64;

/**
 * Depends on inherited fields and loadData; nothing is drawn into the list until checkCompleted
 * finds all four isCalled flags set.
 */
public class CinemaMovieListActivity extends _AbstractMovieListActivity {

	/* Intent extra data entries */
	public static final String EXTRADATA_FROM = "FROM";

	/**
	 * Assigned in buildLayout during onCreate; started in onStart and onResume, paused in onPause,
	 * destroyed in onDestroy.
	 */
	public ADView adView;
	public ListView mList;

	/**
	 * Caller tag from the EXTRADATA_FROM extra, null when absent; only the value
	 * "MovieDetailScheduleFragment" changes what the back button does.
	 */
	String strFrom = null;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ScreenOrientation.wrap(this).requestSensorPortrait();

		// Hide status bar
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		// Let the window extend outside the screen
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
				WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);

		// Posters appear without a fade, and each shows the small default poster until its own
		// image arrives.
		imageLoader.setImageFadeIn(false);
		imageLoader.setLoadingImage(R.drawable.poster_default_small);

		// Grab extra data
		try {
			Bundle extra = this.getIntent().getExtras();
			if(extra != null) {
				strFrom = extra.getString(EXTRADATA_FROM);
			}
		} catch(Exception ex) {
			// A failure reading the extras is treated like having no caller tag, so back opens the
			// cinema list.
			strFrom = null;
		}

		if(rat.ISDEBUG) Log.d(this.getClass().getName(), "strFrom: " + strFrom);

		// Building layout
		buildLayout();

		// Loading data
		loadData();

		// Logs the section by context: a venue page when a venue id exists, otherwise one of two
		// movie list sections chosen by intMode.
		if(strVenueId != null) this.rat.getLogTool().logItem("section", "cinemamovielist");
		else {
			if(intMode == 1) this.rat.getLogTool().logItem("section", "movielistcom");
			else this.rat.getLogTool().logItem("section", "movielistrel");
		}

	}

	@Override
	public void onStart() {
		super.onStart();
		// Safe to call without a null check because onCreate has already run buildLayout, which
		// assigns adView.
		adView.startAD();
	}

	protected void onPause() {
		if(adView != null) adView.pauseAD();
		super.onPause();
	}

	public void onResume() {
		super.onResume();
		// On return to this screen the adapter re-reads movieIdList through its overridden
		// notifyDataSetChanged and redraws the rows.
		if(mList.getAdapter() != null) ((BaseAdapter)mList.getAdapter()).notifyDataSetChanged();

		if(adView != null) {
			adView.resumeAD();
			// On a normal start, onStart and onResume both call startAD; after coming back from
			// another screen, this also resumes the paused ad.
			adView.startAD();
		}
	}

	@Override
	public void onDestroy() {
		adView.destroy();
		super.onDestroy();
	}

	private void buildLayout() {

		// Handle layout XML
		this.setContentView(R.layout.activity_cinemamovielist);

		View vwBack = this.findViewById(R.id.btnBack);
		vwBack.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View view) {
				// A null tag or any tag other than the schedule fragment opens CinemaListActivity
				// with CLEAR_TOP; only the schedule fragment caller just finishes and goes back to
				// it.
				if(strFrom == null) {
					Intent intent = new Intent();
					intent.setClass(_self, CinemaListActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					CinemaMovieListActivity.this.startActivity(intent);
				}
				else if(strFrom!=null && strFrom.equals("MovieDetailScheduleFragment")) {
					finish();
				}
				else {
					Intent intent = new Intent();
					intent.setClass(_self, CinemaListActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					CinemaMovieListActivity.this.startActivity(intent);
				}
			}
		});

		adView = (ADView) findViewById(R.id.adView);
		adView.setADTaker(rat.getADTaker());

		// The icon shows whether strVenueId is among the stored favourite ids at build time; a
		// null venue id never matches, because equals(null) is false.
		ImageView btnFavCinema = (ImageView) findViewById(R.id.btnAddBookmark);
		boolean bnFavCinema = false;
		for(String strFavCinemaId : rat.getFavCinemaIDs()) if(strFavCinemaId.equals(strVenueId)) bnFavCinema = true;
		if(bnFavCinema == true) btnFavCinema.setImageResource(R.drawable.topbar_icon_addtobookmark_on);
		else btnFavCinema.setImageResource(R.drawable.topbar_icon_addtobookmark);

		btnFavCinema.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				final ImageView btnFavCinema = (ImageView)v;
				final String strCinemaId = strVenueId;
				// The favourites are read again on each tap, so the toggle works from the stored
				// list rather than the state seen in buildLayout.
				final String[] strCurCinemaIds = rat.getFavCinemaIDs();

				boolean bnFavCinema = false;
				for(String strFavCinemaId : strCurCinemaIds) if(strFavCinemaId.equals(strCinemaId)) bnFavCinema = true;

				// Removing a bookmark needs a confirmation, while adding one happens at once.
				if(bnFavCinema == true) {
					AlertDialog.Builder builder = new AlertDialog.Builder(_self);
					builder.setMessage(R.string.cinemalist_confirmdelete);
					builder.setPositiveButton(R.string.btnConfirm, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// The new array is one shorter, sized for the id appearing once; for
							// example ["A","B","C"] without "B" becomes ["A","C"].
							String[] strTarCinemaIds = new String[strCurCinemaIds.length - 1];
							int intIndex = 0;
							for(String strFavCinemaId : strCurCinemaIds) {
								if(!strFavCinemaId.equals(strCinemaId)) {
									strTarCinemaIds[intIndex++] = strFavCinemaId;
								}
							}
							btnFavCinema.setImageResource(R.drawable.topbar_icon_addtobookmark);
							rat.setFavCinemaIDs(strTarCinemaIds);
						}
					});
					builder.setNegativeButton(R.string.btnCancel, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {}
					});
					builder.show();
				}
				else {
					// The venue id is appended at the end; for example ["A"] becomes ["A","V"].
					String[] strTarCinemaIds = new String[strCurCinemaIds.length + 1];
					int intIndex = 0;
					for(String strFavCinemaId : strCurCinemaIds) {
						strTarCinemaIds[intIndex++] = strFavCinemaId;
					}
					strTarCinemaIds[intIndex++] = strCinemaId;
					btnFavCinema.setImageResource(R.drawable.topbar_icon_addtobookmark_on);
					rat.setFavCinemaIDs(strTarCinemaIds);
				}
			}
		});

		mList = (ListView) findViewById(R.id.listMovieList);

		// Set up the list
		mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				// The position indexes movieIdList, the same array the adapter was given in
				// checkCompleted.
				currentMovieID = movieIdList[position];

				// The detail screen gets the mode, the movie id, the venue id (which may be null)
				// and a tag naming this caller.
				Intent in = new Intent(getParentActivity(), MovieDetailActivity.class);
				in.putExtra("MODE", intMode);
				in.putExtra("SHOWID", currentMovieID);
				in.putExtra("VENUEID", strVenueId);
				in.putExtra("From", "Cinema's Movie List");
				startActivity(in);
			}

		});

	}

	protected void checkCompleted() {
		// Calls that come before all four loads are done do nothing. The UI work is posted to
		// _Handler rather than run inline.
		if(isCalled[0] && isCalled[1] && isCalled[2] && isCalled[3]) {
			dismissLoading();
			_Handler.post (
				new Runnable() {
					public void run() {

						ADSourceTaker adsTaker = rat.getADSourceTaker();
						Map<String, String> mpADS = (Map<String, String>) adsTaker.getCurrentData();

						// Uses the ad source and parameter from the current ad source data; with
						// no data it falls back to the MTELAD source.
						if(mpADS != null) adView.switchADSource(getParentActivity(), mpADS.get("ADSOURCE"), mpADS.get("ADPARAM"));
						else adView.switchADSource(getParentActivity(), "MTELAD", "YOUR_AD_APP_ID");

						if(vtShowId != null) {

							try {
								// Unless the ids already come in schedule order, they are sorted
								// by ascending date; an id with no MovieInfo compares as smaller.
								// If the sort throws, the error is only logged.
								if(bnOrderedBySchedule == false) Collections.sort(vtShowId, new Comparator<String>() {
									public int compare(String lhs, String rhs) {
										return (movieInfoList.get(lhs) == null ? -1 : movieInfoList.get(rhs) == null ? 1 : movieInfoList.get(lhs).date.compareTo(movieInfoList.get(rhs).date));
									}
								});
							} catch(Exception ex) {
								if(rat.ISDEBUG) Log.e(getClass().getName(),"Sorting movie id list fail", ex);
							}

							// Without a venue, ids from movieIdList that are not yet in vtShowId
							// are appended after the sorted ones, and then every id with no
							// MovieInfo is dropped. For example, vtShowId [B] with movieIdList
							// [A,B] becomes [B,A]. Removals are collected first so the list is not
							// changed while it is being iterated.
							if(strVenueId == null) {
								for(String strMovIdWOSch : movieIdList) {
									if(vtShowId.contains(strMovIdWOSch) == false) {
										vtShowId.add(strMovIdWOSch);
									}
								}

								ArrayList<String> vtRemoveList = new ArrayList<String>();
								for(String strMovId : vtShowId) if(movieInfoList.get(strMovId) == null) vtRemoveList.add(strMovId);
								for(String strMovId : vtRemoveList) vtShowId.remove(strMovId);
							}

							// Priority ordering sorts by ascending proi; Collections.sort is
							// stable, so movies with equal proi keep their date order.
							if(bnOrderedByProi) {
								try {
									Collections.sort(vtShowId, new Comparator<String>() {
										public int compare(String lhs, String rhs) {
											return (movieInfoList.get(lhs) == null ? -1 : movieInfoList.get(rhs) == null ? 1 : (movieInfoList.get(lhs).proi - movieInfoList.get(rhs).proi));
										}
									});
								} catch(Exception ex) {
									if(rat.ISDEBUG) Log.e(getClass().getName(),"Sorting movie id list by proi fail", ex);
								}
							}

							// The final order is copied into movieIdList, which both the adapter
							// and the item click handler index.
							movieIdList = new String[vtShowId.size()];
							for(int i=0; i < vtShowId.size(); i++) movieIdList[i] = vtShowId.get(i);
						}

						TextView txtTitle = (TextView) findViewById(R.id.txtTitle);

						// The title reads cinema when a venue is set; otherwise it reads ticketing
						// for mode 0 and upcoming for any other mode.
						if(strVenueId != null) txtTitle.setText(R.string.btnCinema);
						else {
							if(intMode == 0) txtTitle.setText(R.string.btnTicketing);
							else txtTitle.setText(R.string.btnUpcoming);
						}

						// Looked up even when strVenueId is null; the header fields use it only
						// when a venue is set.
						final CinemaInfo cinemaInfo = cinemaInfoList.get(strVenueId);
						TextView txtCinameName = (TextView) findViewById(R.id.txtCinemaName);
						TextView txtCinameAddr = (TextView) findViewById(R.id.txtCinemaAddr);
						if(strVenueId != null) {
							txtCinameName.setText(cinemaInfo.name);
							txtCinameAddr.setText(cinemaInfo.address);
						}
						else {
							txtCinameName.setText("");
							txtCinameAddr.setText("");
						}
						Button btnCall = (Button) findViewById(R.id.btnCall);
						btnCall.setOnClickListener(new View.OnClickListener() {
							public void onClick(View v) {
								String tel = cinemaInfo.tel;
								// The CALL action dials the number directly instead of opening the
								// dialer, and Android requires the CALL_PHONE permission for it.
								Intent intentDial = new Intent("android.intent.action.CALL",    Uri.parse("tel:"+tel));
								startActivity(intentDial);

								rat.getLogTool().logItem("feature", "ordertel");
							}
						});
						Button btnMap = (Button) findViewById(R.id.btnMap);
						btnMap.setOnClickListener(new View.OnClickListener() {
							public void onClick(View view) {
								Intent intent = new Intent();
								intent.setClass(_self, CinemaListMapActivity.class);
								intent.putExtra("VENUEID", strVenueId);
								intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								startActivity(intent);
							}
						});

						// The empty-list message shows only when no ids remain after filtering.
						if(movieIdList.length == 0) {
							findViewById(R.id.txtNoMovie).setVisibility(View.VISIBLE);
						} else {
							findViewById(R.id.txtNoMovie).setVisibility(View.GONE);
						}

						mList.setAdapter(new BaseAdapter() {

							// The adapter keeps its own reference to the array, and
							// notifyDataSetChanged swaps in the current movieIdList so later
							// reassignments appear on screen.
							private String[] movieList = movieIdList;

							public int getCount() {
								return movieList.length;
							}

							public Object getItem(int position) {
								return position;
							}

							public long getItemId(int position) {
								return position;
							}

							public View getView(final int position, View convertView, ViewGroup parent) {
								View view = convertView;
								// Create the view
								if(view == null) {
									LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
									view = inflater.inflate(R.layout.listitem_movielist, null);
								}

								if(view != null) {
									final MovieInfo movieInfo = movieInfoList.get(movieList[position]);

									TextView txtName = (TextView) view.findViewById(R.id.txtMovieName);
									TextView txtDuration = (TextView) view.findViewById(R.id.txtDuration);
									TextView txtComment = (TextView) view.findViewById(R.id.txtComment);
									final TextView txtLike = (TextView) view.findViewById(R.id.txtLike);
									// The tag records which movie this row shows now; the like
									// callback compares against it so a recycled row doesn't get
									// another movie's count.
									txtLike.setTag(movieInfo);
									ImageView[] imgRating = {
										(ImageView) view.findViewById(R.id.imgRating1)
										, (ImageView) view.findViewById(R.id.imgRating2)
										, (ImageView) view.findViewById(R.id.imgRating3)
										, (ImageView) view.findViewById(R.id.imgRating4)
										, (ImageView) view.findViewById(R.id.imgRating5)
									};

									if(movieInfo != null) {
										txtName.setText(movieInfo.title);
										txtDuration.setText(movieInfo.duration + CinemaMovieListActivity.this.getResources().getString(R.string.txtSynopsisDurationMins));
										txtComment.setText(movieInfo.comment);
										ImageView imgMovie = (ImageView) view.findViewById(R.id.imgMovielistMovie);
										// The poster URL and the fallback image field are both
										// Base64 text; a non-empty posterurl is preferred.
										if(movieInfo.posterurl != null && movieInfo.posterurl.equals("") == false) imageLoader.loadImage(new String(Base64.decode(movieInfo.posterurl)), imgMovie);
										else imageLoader.loadImage(new String(Base64.decode(movieInfo.image)), imgMovie);

										float rating = 0f;
										// The rating is stored as an integer scaled by ten; "35"
										// gives 3.5, so stars 1 to 3 are on (i+1 ≤ 3.5) and stars
										// 4 and 5 are off.
										if(movieInfo.rating != null) rating = Integer.parseInt(movieInfo.rating) / 10f;
										for(int i=0; i < imgRating.length; i++) {
											if(i+1 <= rating) imgRating[i].setImageDrawable(getResources().getDrawable(R.drawable.icon_star_on));
											else imgRating[i].setImageDrawable(getResources().getDrawable(R.drawable.icon_star_off));
										}

										// A cached like count is shown at once; otherwise the row
										// shows "-" and asks for the count, which is written later
										// on _Handler.
										if(likeInfoList != null && likeInfoList.get(movieInfo.id) != null) {
											LikeBean likeBean = likeInfoList.get(movieInfo.id);
											txtLike.setText("" + likeBean.intLike);
										} else {
											txtLike.setText("-");
											rat.getShowLikeTaker().getData(movieInfo.id, new BasicCallBack<LikeBean>() {

												@Override
												public void recivedData(final LikeBean bean) {
													if(rat.ISDEBUG) Log.d(this.getClass().getName(), "Show Like (" + movieInfo.id + ") got");

													_Handler.post(new Runnable() {
														@Override
														public void run() {
															if(txtLike.getTag() == movieInfo) txtLike.setText("" + bean.intLike);
														}
													});
												}

												@Override
												public void onFail(Exception exception) {
													if(rat.ISDEBUG) Log.d(this.getClass().getName(), "Show Like (" + movieInfo.id + ") fail");
													// On failure the row keeps showing "-" and the
													// exception is handed to rat.setLastError.
													rat.setLastError(exception);
												}

											});
										}
									} else {
										// A movie with no info shows its raw id as the name, the
										// launcher icon and all stars off.
										txtName.setText(movieList[position]);
										txtDuration.setText("");
										txtComment.setText("");
										ImageView imgMovie = (ImageView) view.findViewById(R.id.imgMovielistMovie);
										imgMovie.setImageResource(R.drawable.ic_launcher);

										for(int i=0; i < imgRating.length; i++) {
											imgRating[i].setImageDrawable(getResources().getDrawable(R.drawable.icon_star_off));
										}
									}
								}

								return view;
							}

							@Override
							public void notifyDataSetChanged() {
								if(_AbstractResourceTaker.ISDEBUG) Log.i(this.getClass().getName(), "notifyDataSetChanged movieIdList.length=" + movieIdList.length);
								movieList = movieIdList;
								super.notifyDataSetChanged();
							}
						});

						// A value of -1 means no target, so the list keeps its default scroll
						// position.
						if(targetMoviePosition != -1) {
							mList.setSelection(targetMoviePosition);
						}
					}
				}
			);
		}
	}

	/**
	 * Nothing more to do once the extra data completes.
	 */
	@Override
	protected void checkExtraCompleted() {
	}

}
