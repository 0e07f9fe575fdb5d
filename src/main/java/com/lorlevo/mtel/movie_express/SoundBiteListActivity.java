/*
 * Shows highlight comments for movies: a detail panel for one selected movie, a horizontal strip
 * of the movies that have comments, and a list of that movie's comments. onCreate reads an
 * optional starting movie id, builds the layout and calls loadData, which adds a request for the
 * ids of movies with highlight comments in slot 4 of isCalling/isCalled. checkCompleted waits
 * until slots 0 to 4 of isCalled are all true, then orders the movie ids, keeps those with
 * comments in existMovieIds and calls loadSoundBite for one of them. checkLoadSoundBiteCompleted
 * then fills the panel, the strip and the comment list. Tapping a strip item repeats loadSoundBite
 * for that movie, and tapping a comment opens SoundBiteActivity.
 */
package com.lorlevo.mtel.movie_express;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.devsmart.android.ui.HorizontalListView;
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
import java.util.List;
import java.util.Map;

import jodd.util.Base64;

import org.apache.http.conn.HttpHostConnectException;

public class SoundBiteListActivity extends _AbstractHeadMenuMovieListActivity {
	/**
	 * Intent extra key for the movie to show first; if it is absent or that movie has no comments,
	 * the first movie with comments is shown instead.
	 */
	public static final String EXTRADATA_MOVIEID = "EXTRADATA_MOVIEID";
	
	public ADView adView;
	View llMovieDetial;	
	MultiDirectionSlidingDrawer drawer;
	View llContent;
	View llNoData;
	TextView txtNoData;
	
	TextView txtMovieTitle;
	TextView txtSynopsisDate;
	TextView txtSynopsisCategory;
	TextView txtSynopsisLanguage;
	
	ImageView imgMovieDetial;
	
	ListView lvSoundBite;
	
	HorizontalListView hlvMovieList;
	
	/**
	 * Only index 0 is used; loadSoundBite resets both flags before each request, so they describe
	 * the latest selection only.
	 */
	protected boolean[] isExtraSoundBiteCalling = new boolean[]{false, false};
	/**
	 * true once the highlight comment list call has finished.
	 */
	protected boolean[] isExtraSoundBiteCalled = new boolean[]{false, false};
	
	/**
	 * Checked in the runnable posted by checkCompleted so views are not updated after onDestroy.
	 */
	boolean isDestroyed = false;
	boolean bnLoadedList = false;
	
	/**
	 * Set by the callback in loadData; checkCompleted reads its movieIds to decide which movies
	 * appear in the strip.
	 */
	MovieIdListResp hlCommentMovieIdList;
	/**
	 * Comments for the movie in targetMovieId; set to null when the request fails, which makes
	 * checkLoadSoundBiteCompleted show the no-data text.
	 */
	HLCommentListResp hlCommentListResp;
	/**
	 * Starts as the intent extra, then loadSoundBite overwrites it with the movie being shown; the
	 * strip adapter compares against it to pick the item without an overlay.
	 */
	String targetMovieId = null;
	
	/**
	 * Ids from movieIdList, in the same order, that also appear in hlCommentMovieIdList; this list
	 * is the strip adapter's data and is searched when computing the scroll offset.
	 */
	List<String> existMovieIds = new ArrayList<String>();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Orientation and window flags are set before buildLayout calls setContentView.
		ScreenOrientation.wrap(this).requestSensorPortrait();
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
		    WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, 
		    WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
		imageLoader.setLoadingImage(R.drawable.poster_default_small);
        ((ImageFetcher)imageLoader).setImageSize(128);
        
        // When the activity is started without extras, getExtras returns null and the call below
        // throws; the catch leaves targetMovieId null so the first movie with comments is used.
        try {
        	Bundle extras = this.getIntent().getExtras();
        	targetMovieId = extras.getString(EXTRADATA_MOVIEID)!=null?extras.getString(EXTRADATA_MOVIEID):null;
        } catch (Exception e) {
        	targetMovieId = null;
        }
        
		buildLayout();
		setUpHeaderMenu();
		highlightHeaderComment();
		// Fresh six-slot flag arrays are installed before loadData so every request starts as not
		// called; checkCompleted only tests slots 0 to 4.
		isCalling = new boolean[]{false, false, false, false, false, false};
		isCalled = new boolean[]{false, false, false, false, false, false};
		
		loadData();
	}

	
	
	@Override
	public void onStart() {
		super.onStart();
		// onStart and onResume both start the ad view, so returning from another screen restarts
		// ads whichever callback runs.
		adView.startAD();
	}



	@Override
	protected void onPause() {
		if (adView!=null)
			adView.pauseAD();
		super.onPause();
	}


	@Override
	public void onResume() {
		super.onResume();
		adView.resumeAD();	
		adView.startAD();
	}

	@Override
	public void onDestroy() {
		isDestroyed = true;
		adView.destroy();
		super.onDestroy();
	}

	private void buildLayout() {
		// Must run before any code that reads the view fields assigned here.
		super.setContentView(R.layout.activity_soundbitelist);
		
		adView = (ADView) findViewById(R.id.adView);
		adView.setADTaker(rat.getADTaker());
		llMovieDetial = findViewById(R.id.llMovieDetial);
		drawer = (MultiDirectionSlidingDrawer) findViewById(R.id.drawer);
		llContent = findViewById(R.id.llContent);
		llNoData = findViewById(R.id.llNoData);
		txtNoData = (TextView) findViewById(R.id.txtNoData);
		
		View vwViewMenu = findViewById(R.id.btnMenu);
		vwViewMenu.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showMenu();
			}
		});
		
		imgMovieDetial = (ImageView) findViewById(R.id.imgMovie);
		
		txtMovieTitle = (TextView) findViewById(R.id.txtMovieTitle);
		txtSynopsisDate = (TextView) findViewById(R.id.txtSynopsisDate);
		txtSynopsisCategory = (TextView) findViewById(R.id.txtSynopsisCategory);
		txtSynopsisLanguage = (TextView) findViewById(R.id.txtSynopsisLanguage);
		
		lvSoundBite = (ListView) findViewById(R.id.lvSoundBite);
		hlvMovieList = (HorizontalListView) findViewById(R.id.hlvMovieList);
	}

	@Override
	protected void loadData() {
		super.loadData();
		// Slot 4 keeps what getData returns; the callback clears it, marks the slot called and
		// calls checkCompleted, which does nothing until slots 0 to 4 are all done.
		isCalling[4] = rat.getHLCommentMovieListTaker().getData(new BasicCallBack<MovieIdListResp>() {

			@Override
			public void recivedData(MovieIdListResp data) {
				hlCommentMovieIdList = data;
				
				
				isCalling[4] = false;
				isCalled[4] = true;
				checkCompleted();
			}

			@Override
			public void onFail(Exception e) {
				rat.setLastError(e);
				if (_AbstractResourceTaker.ISDEBUG) Log.d(getClass().getName(),"HLCommentMovieList API fail",e);
				// The first matching exception type in the chain below replaces this text; any
				// exception that matches none keeps the unknown-loading message.
				String strMessage = getResources().getString(R.string.error_unknown_loading);
				if (e instanceof SocketTimeoutException) strMessage = getResources().getString(R.string.error_network_timeout);
				else if (e instanceof UnknownHostException) strMessage = getResources().getString(R.string.error_no_network);
				else if (e instanceof SocketException) strMessage = getResources().getString(R.string.error_network_timeout);
				else if (e instanceof HttpHostConnectException) strMessage = getResources().getString(R.string.error_server_maintain);
				// Cancelling the dialog finishes the activity, because nothing can be shown
				// without the list of movies that have comments.
				showError("", strMessage, new DialogInterface.OnCancelListener() {
					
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
		if (ResourceTaker.ISDEBUG) Log.d(getClass().getName(),isCalled[0]+"|"+isCalled[1]+"|"+isCalled[2]+"|"+isCalled[3]+"|"+isCalled[4]);
		// Any caller may invoke this; each call that finds all five slots done posts one runnable.
		if (isCalled[0] && isCalled[1] && isCalled[2] && isCalled[3] && isCalled[4] ) {
			// Work is posted to _Handler so view changes run through the handler rather than on
			// the thread that delivered the callback.
			_Handler.post(new Runnable() {
				
				@Override
				public void run() {
					if (!isDestroyed) {
						//Switch AD
						ADSourceTaker adsTaker = rat.getADSourceTaker();
						@SuppressWarnings("unchecked")
						Map<String, String> mpADS = (Map<String, String>) adsTaker.getCurrentData();
						if (mpADS!=null) {
							adView.switchADSource(getParentActivity(), mpADS.get("ADSOURCE"), mpADS.get("ADPARAM"));
						}
						else {
							adView.switchADSource(getParentActivity(), "MTELAD", "YOUR_AD_APP_ID");
						}
						
						//create movie list
						if (vtShowId != null) {
							try {
								// Unless the ids already follow the schedule order, they are
								// sorted by the date string in ascending lexical order. An id with
								// no MovieInfo on the left compares as -1, so it moves ahead. A
								// sorting exception is logged and the order is left as it was.
								if (!bnOrderedBySchedule) {
									Collections.sort(vtShowId, new Comparator<String>() {

										@Override
										public int compare(String lhs, String rhs) {
											return movieInfoList.get(lhs)==null?-1:movieInfoList.get(rhs)==null?1:movieInfoList.get(lhs).date.compareTo(movieInfoList.get(rhs).date);
										}
									});
								}
							} catch (Exception e) {
								if (_AbstractResourceTaker.ISDEBUG) Log.e(getClass().getName(),"Sorting movie id list fail",e);
							}
							
							// With no venue, ids from movieIdList that are not yet present are
							// appended, then ids with no MovieInfo are dropped. Removals are
							// collected first because removing while iterating vtShowId would
							// throw ConcurrentModificationException.
							if (strVenueId==null) {
								for (String strMovIdWOSch : movieIdList) {
									if (!vtShowId.contains(strMovIdWOSch))
										vtShowId.add(strMovIdWOSch);
								}
								ArrayList<String> vtRemoveList = new ArrayList<String>();
								for (String strMovId : vtShowId) {
									if (movieInfoList.get(strMovId)==null) {
										vtRemoveList.add(strMovId);
									}
								}
								for (String strMovId : vtRemoveList) {
									vtShowId.remove(strMovId);
								}
							}
							
							// Sorts by ascending proi: proi 3 against 1 gives 2, so the movie with
							// proi 1 comes first. Collections.sort is stable, so equal priorities
							// keep their earlier order.
							if (bnOrderedByProi) {
								try {
									Collections.sort(vtShowId, new Comparator<String>() {

										@Override
										public int compare(String lhs, String rhs) {
											return movieInfoList.get(lhs)==null?-1:movieInfoList.get(rhs)==null?1:movieInfoList.get(lhs).proi-movieInfoList.get(rhs).proi;
										}
									});
								} catch (Exception e) {
									if (_AbstractResourceTaker.ISDEBUG) Log.e(getClass().getName(),"Sorting movie id list by proi fail",e);
								}
							}
							
							// Copies the final order back into movieIdList so the filter below and
							// the strip follow it.
							movieIdList = new String[vtShowId.size()];
							for (int i=0;i<vtShowId.size();i++) {
								movieIdList[i] = vtShowId.get(i);
							}
						}
						
						for (String movieId : movieIdList) {
							if (hlCommentMovieIdList.movieIds.contains(movieId))
								existMovieIds.add(movieId);
						}
						
						// The requested movie is used only if it has comments; otherwise the first
						// entry of existMovieIds is used.
						if (existMovieIds.size()>0) {
							bnLoadedList = true;
							loadSoundBite(targetMovieId!=null && existMovieIds.contains(targetMovieId)?targetMovieId:existMovieIds.get(0));
						}
						else {
							// No movie has comments: every content area is hidden and only the
							// no-data message is shown.
							dismissLoading();
							llMovieDetial.setVisibility(View.GONE);
							drawer.setVisibility(View.GONE);
							llContent.setVisibility(View.GONE);
							llNoData.setVisibility(View.VISIBLE);
							txtNoData.setVisibility(View.VISIBLE);
							txtNoData.setText(R.string.nodata_nodataavilable);
						}
					}
				}
			});
		}
	}

	@Override
	protected void checkExtraCompleted() {
		
	}
	
	/**
	 * Flags are reset and the selection is recorded before the request, so a late result fills the
	 * views for targetMovieId.
	 */
	private void loadSoundBite(String strMovieId) {
		isExtraSoundBiteCalled[0] = false;
		isExtraSoundBiteCalling[0] = false;
		
		targetMovieId = strMovieId;
		showLoading(R.string.loading, R.string.loading_msg_downloadserver, null);
		// Success and failure both mark the call done and call checkLoadSoundBiteCompleted, so the
		// loading dialog is dismissed either way.
		isExtraSoundBiteCalling[0] = rat.getHLCommentListTaker().getData(targetMovieId,new BasicCallBack<HLCommentListResp>() {
			@Override
			public void recivedData(HLCommentListResp data) {
				hlCommentListResp = data;
				isExtraSoundBiteCalled[0] = true;
				isExtraSoundBiteCalling[0] = false;
				checkLoadSoundBiteCompleted();
			}

			@Override
			public void onFail(Exception e) {
				hlCommentListResp = null;
				if (_AbstractResourceTaker.ISDEBUG) Log.d(getClass().getName(),"HLCommentList API fail",e);
				isExtraSoundBiteCalled[0] = true;
				isExtraSoundBiteCalling[0] = false;
				checkLoadSoundBiteCompleted();
			}
		});
	}
	
	private void checkLoadSoundBiteCompleted() {
		dismissLoading();
		if ((isExtraSoundBiteCalled[0])) {
			_Handler.post(new Runnable() {
				
				@Override
				public void run() {
					llMovieDetial.setVisibility(View.VISIBLE);
					drawer.setVisibility(View.VISIBLE);
					
					MovieInfo movieInfo = movieInfoList.get(targetMovieId);
					imgMovieDetial.setScaleType(ImageView.ScaleType.FIT_START);
					// posterurl is preferred when it is non-empty, otherwise image is used; either
					// value is Base64-decoded into the URL string given to the loader.
					if (movieInfo.posterurl != null && !movieInfo.posterurl.equals("")){
						imageLoader.loadImage(new String(Base64.decode(movieInfo.posterurl)),imgMovieDetial);
					} else {
						imageLoader.loadImage(new String(Base64.decode(movieInfo.image)),imgMovieDetial);
					}
					// Each ImageView is registered for recycling only once, even when the same
					// movie is selected again.
					if (!alImageViewNeedRecycle.contains(imgMovieDetial))
						alImageViewNeedRecycle.add(imgMovieDetial);
					
					txtMovieTitle.setText(movieInfo.title.trim());
					txtSynopsisDate.setText(movieInfo.date);
					txtSynopsisCategory.setText(movieInfo.category);
					txtSynopsisLanguage.setText(movieInfo.language);
					
					// Later selections reuse the existing strip adapter and notify it, so every
					// item is rebuilt and the overlay moves to the new targetMovieId.
					if(hlvMovieList.getAdapter() != null){			
						MovieListBaseAdapter movieListAdapter = (MovieListBaseAdapter) hlvMovieList.getAdapter();
						movieListAdapter.update(existMovieIds);
						movieListAdapter.notifyDataSetChanged();
					} else {
						MovieListBaseAdapter movieadapter = new MovieListBaseAdapter(existMovieIds);					
						hlvMovieList.setAdapter(movieadapter);
						hlvMovieList.setOnItemClickListener(movieadapter);
					}
					
					// scroll the movie strip so the selected movie is in view
					int vwidth = 0;
					int offsetwidth = 0;
					for (int i=0;i<existMovieIds.size();i++) {
						if (targetMovieId.equals(existMovieIds.get(i))) {
							if (hlvMovieList.getAdapter() != null) {
								View vwLast = ((MovieListBaseAdapter)hlvMovieList .getAdapter()).vwLastView;
								if (vwLast!=null) {
									vwidth = vwLast.getWidth();
									offsetwidth = i*vwidth;
									break;
								}
							}
						}
					}
					
					if (ResourceTaker.ISDEBUG) Log.d(getClass().getName(),"offsetwidth: "+offsetwidth);
					hlvMovieList.scrollTo(offsetwidth);
					
					if (ResourceTaker.ISDEBUG) Log.d(getClass().getName(),"hlCommentListResp: "+(hlCommentListResp!=null?hlCommentListResp.count:"null"));
					if (hlCommentListResp != null && hlCommentListResp.count>0) {
						llContent.setVisibility(View.VISIBLE);
						llNoData.setVisibility(View.GONE);
						txtNoData.setVisibility(View.GONE);
						
						SoundBiteBaseAdapter adapter = new SoundBiteBaseAdapter(hlCommentListResp);
						// The adapter is cleared and the views invalidated before the new adapter
						// is set, so rows of the previous movie are not reused as they are.
						lvSoundBite.setAdapter(null);
						lvSoundBite.invalidateViews();
						lvSoundBite.setAdapter(adapter);
						lvSoundBite.setOnItemClickListener(adapter);
					}
					else {
						llContent.setVisibility(View.GONE);
						llNoData.setVisibility(View.VISIBLE);
						txtNoData.setVisibility(View.VISIBLE);
						txtNoData.setText(R.string.nodata_nodataavilable);
					}
					
					// The drawer is closed after each load so the newly selected movie's content
					// is visible.
					if (drawer.isOpened()) {
						drawer.toggle();
					}
				}
			});
		}
	}
	
	/**
	 * Lists the comments of one response. getCount returns the response's count while getView
	 * indexes commentList, so count must not exceed the list size. Clicking a row opens that
	 * comment.
	 */
	private class SoundBiteBaseAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {
		HLCommentListResp hlCommentListResp;
		List<HLCommentBean> commentList;
		
		private SoundBiteBaseAdapter(HLCommentListResp hlCommentListResp) {
			this.hlCommentListResp = hlCommentListResp;
			this.commentList = hlCommentListResp.commentList;
		}		

		@Override
		public int getCount() {
			return hlCommentListResp.count;
		}

		@Override
		public Object getItem(int position) {
			// Returns the position rather than the comment; callers look up commentList
			// themselves.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			HLCommentBean comment = commentList.get(position);
			View view = convertView;
		    if (convertView == null) {
		        LayoutInflater vi = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		        view = vi.inflate(R.layout.listitem_soundbite, null);
		    }
		    if (view != null) {
		    	
		    	
		    	View llPadding1 = view.findViewById(R.id.llPadding1);
		    	View llPadding2 = view.findViewById(R.id.llPadding2);
		    	View vwRightUsername = view.findViewById(R.id.vwRightUsername);
		    	View vwLeftUsername = view.findViewById(R.id.vwLeftUsername);
		    	
		    	// Even rows show the username on the left and take the whole-star rating by
		    	// truncation, while odd rows show it on the right and round. A rate of 3.6 lights
		    	// 3 stars on an even row and 4 on an odd one.
		    	if (position%2 == 0) {
		    		llPadding1.setVisibility(View.GONE);
		    		llPadding2.setVisibility(View.VISIBLE);
		    		vwLeftUsername.setVisibility(View.VISIBLE);
		    		vwRightUsername.setVisibility(View.GONE);
		    		
		    		TextView txtCommentNickname = (TextView) view.findViewById(R.id.txtCommentNickname1);
		    		TextView txtComment = (TextView) view.findViewById(R.id.txtComment);
		    		ImageView[] imgRating = new ImageView[] {
					(ImageView) view.findViewById(R.id.imgRating1),
					(ImageView) view.findViewById(R.id.imgRating2),
					(ImageView) view.findViewById(R.id.imgRating3),
					(ImageView) view.findViewById(R.id.imgRating4),
					(ImageView) view.findViewById(R.id.imgRating5)
					};
					// intValue drops the fraction: 3.6 becomes 3.
					int rating = Double.valueOf(comment.getRateFloat()).intValue();
					for (int i = 0; i < imgRating.length; i++) {
					// Star i is on when i+1 <= rating, so a rating of 3 lights the first three of
					// the five stars.
					if (i+1 <= rating) {
					imgRating[i].setImageDrawable(getResources().getDrawable(R.drawable.icon_star_on));
					} else {
					imgRating[i].setImageDrawable(getResources().getDrawable(R.drawable.icon_star_off));
					}
					}
					
					txtCommentNickname.setText(comment.getNickname());
					txtComment.setText("\"" + comment.getHighlightsummary() + "\"");
		    	}
		    	else {
		    		llPadding1.setVisibility(View.VISIBLE);
		    		llPadding2.setVisibility(View.GONE);
		    		vwLeftUsername.setVisibility(View.GONE);
		    		vwRightUsername.setVisibility(View.VISIBLE);

		    		TextView txtCommentNickname = (TextView) view.findViewById(R.id.txtCommentNickname_2);
		    		TextView txtComment = (TextView) view.findViewById(R.id.txtComment);
		    		ImageView[] imgRating = new ImageView[] {
							(ImageView) view.findViewById(R.id.imgRating1_2),
							(ImageView) view.findViewById(R.id.imgRating2_2),
							(ImageView) view.findViewById(R.id.imgRating3_2),
							(ImageView) view.findViewById(R.id.imgRating4_2),
							(ImageView) view.findViewById(R.id.imgRating5_2)
							};
							
							Double.valueOf(comment.getRateFloat()).intValue();
							
							Double value = Double.valueOf(comment.getRateFloat());
							// Math.round rounds halves up: 3.5f gives 4 and 3.4f gives 3.
							int rating = Math.round(value.floatValue());
							for (int i = 0; i < imgRating.length; i++) {
							if (i+1 <= rating) {
							imgRating[i].setImageDrawable(getResources().getDrawable(R.drawable.icon_star_on));
							} else {
							imgRating[i].setImageDrawable(getResources().getDrawable(R.drawable.icon_star_off));
							}
							}
							
							txtCommentNickname.setText(comment.getNickname());
							txtComment.setText("\"" + comment.getHighlightsummary() + "\"");
		    	}
		    }
		    return view;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			HLCommentBean comment = commentList.get(position);
			// The comment id and its show id are passed to SoundBiteActivity under its extra keys.
			Intent intent = new Intent(_self, SoundBiteActivity.class);
			intent.putExtra("EXTRADATA_COMMENTID", comment.getCommentId());
			intent.putExtra("EXTRADATA_MOVIEID", comment.getShowId());
			startActivity(intent);
		}
	}
	
	/**
	 * Adapter for the movie strip. It keeps the list reference it is given, which is existMovieIds
	 * here. vwLastView records the view most recently returned by getView; the scroll-offset
	 * calculation reads its width.
	 */
	private class MovieListBaseAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {
		List<String> movieList;

		public View vwLastView;
		
		private MovieListBaseAdapter(List<String> movieList) {
			this.movieList = movieList;
		}	
		
		/**
		 * Only the reference is replaced; the caller must call notifyDataSetChanged for the strip
		 * to redraw.
		 */
		public void update(List<String> movieList) {
			this.movieList = movieList;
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
		    if (convertView == null) {
		        LayoutInflater vi = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		        view = vi.inflate(R.layout.listitem_soundbitemovie, null);
		    }
		    
		    if (view != null) {
		    	MovieInfo movieInfo = movieInfoList.get(movieList.get(position));
		    	ImageView imgMovie = (ImageView) view.findViewById(R.id.imgMovie);
				imgMovie.setScaleType(ImageView.ScaleType.FIT_START);
				View vwOverlayer = view.findViewById(R.id.vwOverlayer);
				if (movieInfo.posterurl != null && !movieInfo.posterurl.equals("")){
					imageLoader.loadImage(new String(Base64.decode(movieInfo.posterurl)),imgMovie);
				} else {
					imageLoader.loadImage(new String(Base64.decode(movieInfo.image)),imgMovie);
				}
				if (!alImageViewNeedRecycle.contains(imgMovie))
					alImageViewNeedRecycle.add(imgMovie);
				
				// The overlay is hidden on the selected movie and shown on all others, which marks
				// the current selection in the strip.
				if (targetMovieId!=null && movieInfo.id.equals(targetMovieId)) {
					vwOverlayer.setVisibility(View.GONE);
				}
				else {
					vwOverlayer.setVisibility(View.VISIBLE);
				}
		    }
		    
		    vwLastView = view;
		    return view;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {		
			
			// Loads that movie's comments; the strip redraws its overlays when
			// checkLoadSoundBiteCompleted notifies the adapter.
			String strMovieId = movieList.get(position);
			loadSoundBite(strMovieId);
		}
	}
}
