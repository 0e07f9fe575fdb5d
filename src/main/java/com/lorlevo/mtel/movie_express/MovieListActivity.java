/*
 * Shows a scrollable list of movies with poster, rating stars, like count and action buttons, plus
 * a header menu and an ad banner. onCreate builds the layout and header, then calls loadData.
 * checkCompleted waits until all four isCalled flags are set, then reorders the ids on the UI
 * handler and installs the list adapter. That adapter reads the shared movieIdList, movieInfoList,
 * likeInfoList and redeemItemList fields at bind time. checkExtraCompleted asks it to re-bind rows
 * when extra data arrives. The isDestroyed flag stops posted work that runs after the activity has
 * been torn down.
 */
package com.lorlevo.mtel.movie_express;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.lorlevo.mtel.movie_express.bean.MovieInfo;
import com.lorlevo.mtel.movie_express.imageloader.ImageFetcher;
import com.lorlevo.mtel.movie_express.mepp.MESubmitStatus;
import com.lorlevo.mtel.movie_express.util.ScreenOrientation;
import com.evnevo.AndroidApp.AD.ADSourceTaker;
import com.evnevo.AndroidApp.AD.ADView;
import com.evnevo.AndroidApp.BasicCallBack;
import com.evnevo.AndroidApp.MtelPassport.Bean.LikeBean;
import com.evnevo.AndroidApp.MtelPassport.Bean.RedeemItemBean;
import com.evnevo.AndroidApp.MtelPassport.MPassportException;
import com.evnevo.AndroidApp._AbstractResourceTaker;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import jodd.util.Base64;

public class MovieListActivity extends _AbstractHeadMenuMovieListActivity {
	public ListView mList;
	public ADView adView;
	/**
	 * Set in onDestroy and checked by the Runnable posted from checkCompleted, so a load that
	 * finishes after exit does not touch the ad view or the list.
	 */
	private boolean isDestroyed = false;
	/**
	 * Drop-down header menu; its entries and visibility are set up in buildLayout and toggled by
	 * the header button and by btnMovieTab.
	 */
	private View llHeaderMenu;
	
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Requests sensor-driven portrait before the layout is inflated, so the first layout pass
        // already uses the final orientation.
        ScreenOrientation.wrap(this).requestSensorPortrait();
        
        // Full screen plus FLAG_LAYOUT_NO_LIMITS lets the window draw over the status bar area.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN); 
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,  
				WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
		
		isDestroyed = false;
        
		// Placeholder poster shown by the image loader while each row's poster is being fetched.
		imageLoader.setLoadingImage(R.drawable.poster_default_small);

		// The layout must exist before the header menu is set up, because setUpHeaderMenu and
		// highlightHeaderMovie work on views that buildLayout inflates.
		this.buildLayout();
		
		// Movie Tab
		setUpHeaderMenu();
		highlightHeaderMovie();
		
		// Loading starts only after the list view and listeners are in place, since checkCompleted
		// later writes to mList and adView.
		this.loadData();
		
        // Logging
		if(strVenueId!=null) {
			// Venue-specific lists are logged under their own section, whatever the mode.
			rat.getLogTool().logItem("section", "cinemamovielist");
		} else {
    		// Without a venue, mode 1 logs the coming-soon section; modes 0 and 2 both log the
    		// release section.
    		if(intMode==1) {
    			rat.getLogTool().logItem("section", "movielistcom");
    		} else {
    			rat.getLogTool().logItem("section", "movielistrel");
    		}
		}
    }
    
    @Override
    public void onStart() {
    	super.onStart();
    	// Ads start on every onStart; adView was assigned in buildLayout during onCreate, so it
    	// exists here.
    	adView.startAD();
    }
	
	@Override
	protected void onPause() {
		if(adView!=null) adView.pauseAD();
		super.onPause();
	}

    @Override
	public void onResume() {
		super.onResume();
		// Re-binds visible rows when the activity returns, so like counts and icons changed
		// elsewhere in likeInfoList show without a reload.
		if(mList.getAdapter()!=null) ((BaseAdapter)mList.getAdapter()).notifyDataSetChanged();
		adView.resumeAD();
		adView.startAD();
	}

	@Override
    public void onDestroy() {
    	// Set before the ad view is destroyed, so a handler Runnable that is already queued sees
    	// the flag and returns early.
    	this.isDestroyed = true;
    	
    	adView.destroy();
        super.onDestroy();
    }
	
    private void buildLayout() {
        setContentView(R.layout.activity_movielist);
        
        adView = (ADView)findViewById(R.id.adView);
        // The ad view gets its ad taker here; the actual ad source is chosen later in
        // checkCompleted.
        adView.setADTaker(rat.getADTaker());
        
        // Header
        final View vwViewMenu = findViewById(R.id.btnMenu);
        vwViewMenu.setOnClickListener(new View.OnClickListener() {
        	public void onClick(View v) {
        		showMenu();
        	}
        });
        final View vwViewChange = findViewById(R.id.btnGalleryView);
        vwViewChange.setOnClickListener(new View.OnClickListener() {
        	public void onClick(View v) {
        		// Switches to the gallery form of the same list, carrying the mode and any venue,
        		// then finishes this activity so the two views replace each other rather than
        		// stacking.
        		final Intent in = new Intent(getParentActivity(),MovieGalleryActivity.class);
        		in.putExtra("MODE", intMode);
        		if(strVenueId!=null) in.putExtra("VENUEID", strVenueId);
				startActivity(in);
				finish();
        	}
        });
        final View vwBack = findViewById(R.id.btnBack);
        vwBack.setOnClickListener(new View.OnClickListener() {
        	public void onClick(View v) {
        		finish();
        	}
        });
        // Header buttons depend on context. An event list, one with a non-empty eventID, shows
        // Back and hides both the gallery switch and the menu. A venue list shows the gallery
        // switch and Back. A plain list shows the gallery switch and the menu.
        if(eventID!=null && eventID.length()>0) {
        	vwViewChange.setVisibility(View.INVISIBLE);
        	vwBack.setVisibility(View.VISIBLE);
        	vwViewMenu.setVisibility(View.GONE);
        } else {
        	vwViewChange.setVisibility(View.VISIBLE);
        	if(strVenueId!=null) {
        		vwBack.setVisibility(View.VISIBLE);
            	vwViewMenu.setVisibility(View.GONE);
        	} else {
        		vwBack.setVisibility(View.GONE);
        		vwViewMenu.setVisibility(View.VISIBLE);
        	}
        }
        
        this.llHeaderMenu = findViewById(R.id.llHeaderMenu);
        // Hides the menu entry for the mode already on screen. Mode 1 hides Coming Soon, mode 2
        // hides Box Office, and any other mode hides Current Release.
        if (intMode == 1) {
			llHeaderMenu.findViewById(R.id.menuComingSoon).setVisibility(
					View.GONE);
		} else if(intMode == 2) {
			llHeaderMenu.findViewById(R.id.menuBoxOffice).setVisibility(View.GONE);
		} else {
			llHeaderMenu.findViewById(R.id.menuCurrentRelease).setVisibility(
					View.GONE);
		}
        
		// Each header menu entry starts its target with FLAG_ACTIVITY_CLEAR_TOP and a distinct
		// SECTION_AD_MENU value, 2 to 5 in menu order.
		llHeaderMenu.findViewById(R.id.menuRedeems).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						final Intent intent = new Intent();
						intent.setClass(_self, RedeemActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						intent.putExtra(ResourceTaker.SECTION_AD_MENU,2);
						startActivity(intent);
					}
				});
		// Current Release reopens this activity in mode 0 and Coming Soon reopens it in mode 1,
		// both tagged as coming from the top bar.
		llHeaderMenu.findViewById(R.id.menuCurrentRelease).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						final Intent intent = new Intent();
						intent.setClass(_self, MovieListActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						intent.putExtra("MODE",0);
						intent.putExtra("From", "TopBar");
						intent.putExtra(ResourceTaker.SECTION_AD_MENU,3);
						startActivity(intent);
					}
				});
		llHeaderMenu.findViewById(R.id.menuComingSoon).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						final Intent intent = new Intent();
						intent.setClass(_self, MovieListActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						intent.putExtra("MODE",1);
						intent.putExtra("From", "TopBar");
						intent.putExtra(ResourceTaker.SECTION_AD_MENU,4);
						startActivity(intent);
					}
				});
		// Box Office opens the gallery activity in mode 2, not this list.
		llHeaderMenu.findViewById(R.id.menuBoxOffice).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						final Intent intent = new Intent();
						intent.setClass(_self, MovieGalleryActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						intent.putExtra("MODE",2);
						intent.putExtra("From", "TopBar");
						intent.putExtra(ResourceTaker.SECTION_AD_MENU,5);
						startActivity(intent);
					}
				});
		// Shared by the menu layout itself and the header button, so tapping either one toggles
		// the menu between VISIBLE and GONE.
		View.OnClickListener oclHeaderMenu = new View.OnClickListener() {
			boolean isAnim = false;
			@Override
			public void onClick(View view) {
				if(!isAnim) {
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
        
        this.mList = (ListView)findViewById(R.id.listMovieList);
        mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Positions map directly into movieIdList, which checkCompleted rebuilds before it
				// sets the adapter, so list rows and ids stay aligned.
				currentMovieID = movieIdList[position];
				final MovieInfo currentMovieInfo = movieInfoList.get(currentMovieID);
				// An event movie, in mode 0 or 1 and outside an event list, opens a nested list of
				// this activity keyed by EVENTID. Inside an event list the same movie falls
				// through to the web or detail branch, so event nesting stops at one level.
				if((eventID==null || eventID.length()==0) && ((intMode==0 ||
						intMode==1) &&
						(currentMovieInfo!=null && currentMovieInfo.bnisevent))) {
					Intent in = new Intent(getParentActivity(),MovieListActivity.class);
					in.putExtra("MODE", intMode);
					in.putExtra("EVENTID", currentMovieID);
					startActivity(in);
				} else {
					if(currentMovieInfo!=null && currentMovieInfo.bniswebview) {
						Intent in = new Intent(getParentActivity(),WebActivity.class);
						String strUrl = currentMovieInfo.strweburl;
						// Appends the common parameters with the right separator. An indexOf
						// result of 0 counts as having no query. For example, page?id=7 becomes
						// page?id=7&<common>, while page? and page?id=7& are appended to directly.
						if(strUrl.indexOf("?")>0) {
							if(strUrl.endsWith("?")) {
								strUrl += rat.getCommonParameter();
							} else if(strUrl.endsWith("&")) {
								strUrl += rat.getCommonParameter();
							} else {
								strUrl += "&"+rat.getCommonParameter();
							}
						} else {
							strUrl += "?"+rat.getCommonParameter();
						}
						// The encoded user agent is added last as FUA, after the common
						// parameters, so a query separator is always already present.
						strUrl += "&FUA="+URLEncoder.encode(rat.getUserAgent());
						in.putExtra("URL", strUrl);
						in.putExtra("TITLE", currentMovieInfo.title);
						in.putExtra("CONTROL", true);
						startActivity(in);
					} else {
						// Falls back to the detail screen for ordinary movies, and also when
						// movieInfoList has no entry for the id.
						Intent in = new Intent(getParentActivity(),MovieDetailActivity.class);
						in.putExtra("MODE", intMode);
						in.putExtra("SHOWID", currentMovieID);
						in.putExtra("From List Type", "List View");
						in.putExtra("From", "Main Page");
						startActivity(in);
					}
				}
			}
		});
    }
    
    protected void checkCompleted() {
		// Returns until all four load flags are true, so it can be called after each load step and
		// only the final call dismisses loading and builds the list.
		if(isCalled[0] && isCalled[1] && isCalled[2] && isCalled[3]) {
			dismissLoading();
			
			// Posted to the UI handler because it changes views and the adapter; the flag checks
			// above may run on a callback thread.
			_Handler.post(new Runnable() {
				
				public void run() {
					if(isDestroyed) return; // Stop after exit
				
					// The ad source and its parameter come from the ADSourceTaker's current data
					// map under ADSOURCE and ADPARAM; when there is no map, a fixed default source
					// is used.
					final ADSourceTaker adsTaker = rat.getADSourceTaker();
					@SuppressWarnings("unchecked")
					final Map<String,String> mpADS = (Map<String,String>)adsTaker.getCurrentData();
					if(mpADS!=null) {
						adView.switchADSource(getParentActivity(), mpADS.get("ADSOURCE"), mpADS.get("ADPARAM"));
					} else {
						adView.switchADSource(getParentActivity(), "MTELAD", "APP_ID_PLACEHOLDER");
					}
		    		 
		    		if(vtShowId!=null) {
						try {
							// Unless the schedule already ordered vtShowId, ids are sorted by
							// MovieInfo.date. A failure while sorting is only logged, and the
							// existing order is kept.
							if(!bnOrderedBySchedule) Collections.sort(vtShowId, new Comparator<String>() {	// Order by date
				    			public int compare(String object1, String object2) {
									if(movieInfoList.get(object1)==null) return -1;
									else if(movieInfoList.get(object2)==null) return 1;
									else return movieInfoList.get(object1).date.compareTo(movieInfoList.get(object2).date);
								}
				    		});
						} catch (Exception ex)	 {
							if(_AbstractResourceTaker.ISDEBUG) Log.e(this.getClass().getName(),"Sorting movie id list fail",ex);
						}
						
		    			// Combine with movieIds without schedule
		    			if(strVenueId==null) {
			    			// Without a venue, ids from movieIdList that are missing from vtShowId
			    			// are appended after the sorted ones. Ids that have no MovieInfo are
			    			// then dropped.
			    			for(String strMovIdWOSch: movieIdList) {
			    				if(!vtShowId.contains(strMovIdWOSch)) vtShowId.add(strMovIdWOSch);
			    			}
			    			
			    			// Removal is done in a second pass over a separate list, because
			    			// removing from vtShowId while iterating it would throw
			    			// ConcurrentModificationException.
			    			ArrayList<String> vtRemoveList = new ArrayList<String>();
			    			String strMovId = null;
			    			for(Iterator<String> it = vtShowId.iterator();it.hasNext();) {
			    				strMovId = it.next();
			    				if(movieInfoList.get(strMovId)==null) vtRemoveList.add(strMovId);
			    			}
			    			for(Iterator<String> it = vtRemoveList.iterator();it.hasNext();) {
			    				strMovId = it.next();
			    				vtShowId.remove(strMovId);
			    			}
		    			}
		    			
		    			// Consider proi
		    			if(bnOrderedByProi) {
		    				try	 {
								// Sorts ascending by proi, so a lower proi comes first.
								// Collections.sort is stable, so movies with equal proi keep their
								// date order from the earlier sort.
								Collections.sort(vtShowId, new Comparator<String>() {
									@Override
									public int compare(String object1,String object2) {
										if(movieInfoList.get(object1)==null) return -1;
										else if(movieInfoList.get(object2)==null) return 1;
										else return movieInfoList.get(object1).proi-movieInfoList.get(object2).proi;
									}
								});
							} catch (Exception ex) {
								if(_AbstractResourceTaker.ISDEBUG) Log.e(this.getClass().getName(),"Sorting movie id list by proi fail",ex);
							}
		    			}
		    			
		    			// In an event list the event's own id is forced to index 0 and removed
		    			// from any other position, so it always heads the list.
		    			if(eventID!=null && eventID.length()>0) {
		    				vtShowId.remove(eventID);
		    				vtShowId.add(0, eventID);
		    			}
		    			
			    		// movieIdList is replaced with a new array rather than modified in place;
			    		// the adapter picks up the new array through notifyDataSetChanged.
			    		movieIdList = new String[vtShowId.size()];
			    		for(int i=0;i<vtShowId.size();i++) {	// Simply replace movie list
			    			movieIdList[i] = vtShowId.get(i);
			    		}
		    		}
		    		
		    		// Display no movie if needed
		    		if(movieIdList.length==0) {
		    			// An empty list shows the no-movie text. When vtShowId is null, the length
		    			// check uses movieIdList as it was loaded.
		    			findViewById(R.id.txtNoMovie).setVisibility(View.VISIBLE);
		    		} else {
		    			findViewById(R.id.txtNoMovie).setVisibility(View.GONE);
		    		}
		    		
		    		mList.setAdapter(new BaseAdapter() {
		    			
		    			// Snapshot of the id array taken when the adapter is created;
		    			// notifyDataSetChanged refreshes it from the shared field, so getCount and
		    			// getView read the same array.
		    			private String[] movieList = movieIdList;
		    			
		    			public int getCount() {
		    				return movieList.length;
		    			}

		    			public Object getItem(int position) {
		    				// Item and id are both the position; callers resolve the movie through
		    				// movieIdList instead.
		    				return position;
		    			}

		    			public long getItemId(int position) {
		    				return position;
		    			}

						public View getView(final int position, final View convertView, final ViewGroup parent) {
		    				View view = convertView;
		    				
		    				// Reuses the recycled row when there is one, so every field below must
		    				// be set on every bind, or values from the previous movie would stay
		    				// on screen.
		    				if (view == null) {
		    					LayoutInflater vi = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		    					view = vi.inflate(R.layout.listitem_movielist, null);
		    				}
		    				
		    				if (view != null) {
		    					// A missing MovieInfo takes the fallback branch near the end,
		    					// which shows the raw id and defaults.
		    					final MovieInfo movieInfo = movieInfoList.get(movieList[position]);
		                        TextView txtName = (TextView)view.findViewById(R.id.txtMovieName);
		                        txtName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 19);
		                        TextView txtDuration = (TextView)view.findViewById(R.id.txtDuration);
		                        TextView txtComment = (TextView)view.findViewById(R.id.txtComment);
		                        final TextView txtLike = (TextView)view.findViewById(R.id.txtLike);
		                        // Tags the like counter with the bound movie so the asynchronous
		                        // like lookup can tell whether this recycled row still shows the
		                        // same movie.
		                        txtLike.setTag(movieInfo);
		                        final ImageView imgLikeIcon = (ImageView)view.findViewById(R.id.imgLikeIcon);
		                        
		                        final ImageView[] imgRating = new ImageView[5];
		                        imgRating[0] = (ImageView)view.findViewById(R.id.imgRating1);
		                        imgRating[1] = (ImageView)view.findViewById(R.id.imgRating2);
		                        imgRating[2] = (ImageView)view.findViewById(R.id.imgRating3);
		                        imgRating[3] = (ImageView)view.findViewById(R.id.imgRating4);
		                        imgRating[4] = (ImageView)view.findViewById(R.id.imgRating5);
		                        
		                        final View btnVelvaro = view.findViewById(R.id.btnVelvaro);
		                        
		                        final View btnRedeem = view.findViewById(R.id.btnRedeem);
		                       
		                        if(movieInfo!=null) {
		                            txtName.setText(movieInfo.title);
		                            txtDuration.setText(movieInfo.duration+getResources().getString(R.string.txtSynopsisDurationMins));
		                            txtComment.setText(movieInfo.comment);
		                            final ImageView imgMovie = (ImageView)view.findViewById(R.id.imgMovielistMovie);
		                            // Set the target size for load image with resize
		                            ((ImageFetcher)imageLoader).setImageSize(128);
		                            // Poster URLs are stored Base64 encoded. posterurl is
		                            // preferred, and image is used when posterurl is null or
		                            // empty.
		                            if(movieInfo.posterurl!=null && !movieInfo.posterurl.equals("")) {
		                            	imageLoader.loadImage(new String(Base64.decode(movieInfo.posterurl)), imgMovie);
		                            } else {
		                            	imageLoader.loadImage(new String(Base64.decode(movieInfo.image)), imgMovie);
		                            }
		                            // Each poster view is recorded once for later recycling, even
		                            // when the same recycled row is bound many times.
		                            if(!alImageViewNeedRecycle.contains(imgMovie)) alImageViewNeedRecycle.add(imgMovie);
		                            
		                            float rating = 0;
		                    		// rating is in tenths of a star. For example, "35" gives 3.5,
		                    		// so stars 1 to 3 are on (i+1 of 1, 2, 3 is at most 3.5) and
		                    		// stars 4 and 5 are off. A null rating gives 0 stars.
		                    		if(movieInfo.rating!=null) rating = Integer.parseInt(movieInfo.rating)/10f;
		                    		for (int i=0;i<imgRating.length;i++) {
		                                if (i+1 <= rating)  imgRating[i].setImageResource(R.drawable.icon_star_on); 
		                                else imgRating[i].setImageResource(R.drawable.icon_star_off); 
		                            }
		                    		
		                    		// Like and comment buttons are only shown for movies that do
		                    		// not open as a web page; web-page rows hide them but keep
		                    		// their space with INVISIBLE.
		                    		if(!movieInfo.bniswebview) {
		                    			view.findViewById(R.id.btnLike).setVisibility(View.VISIBLE);
		                    			view.findViewById(R.id.btnComment).setVisibility(View.VISIBLE);
		                    			
			                    		view.findViewById(R.id.btnLike).setOnClickListener(new View.OnClickListener() {
											
											public void onClick(View v) {
												// The like click does nothing when the passport is
												// not logged in. The current liked state comes from
												// the cached LikeBean and counts as false when the
												// cache or its entry is missing.
												if(rat.getPassport().isMPassportLogin()) {
													final boolean bnCurrentLiked;
													if(likeInfoList!=null) {
														LikeBean likeBean = likeInfoList.get(movieInfo.id);
														if(likeBean!=null) bnCurrentLiked = likeBean.bnYouLiked;
														else bnCurrentLiked = false;
													} else bnCurrentLiked = false;
													if(!bnCurrentLiked) {
														// Shows a loading dialog that is dismissed in both
														// callbacks of likeShow.
														showLoading(R.string.loading, R.string.loading_msg_submit, null);
														rat.getPassport().likeShow(movieInfo.id, new BasicCallBack<Boolean>() {
															
															public void recivedData(Boolean result) {
																if(result) {
																	// On success the cached bean, when there is one, is
																	// marked liked and its count raised by one, so rows
																	// re-bound later show the new state.
																	LikeBean likeBean = likeInfoList!=null ? likeInfoList.get(movieInfo.id) : null;
																	if(likeBean!=null) {
																		likeBean.bnYouLiked = true;
																		likeBean.intLike++;
																		likeInfoList.put(movieInfo.id, likeBean);
																	}
																	
																	// -1 marks that there was no cached bean, so the
																	// counter text is left unchanged while the icon
																	// still switches to the liked image.
																	final int intLike = likeBean!=null ? likeBean.intLike : -1;
																	_Handler.post(new Runnable() {
																		
																		@SuppressWarnings("deprecation")
																		public void run() {
																			if(intLike>=0) txtLike.setText(""+intLike);
																			imgLikeIcon.setImageResource(R.drawable.profile_tab_like_off);
																			dismissLoading();
																			String strMessage = getResources().getString(R.string.txtLikeSuccess);
																			String strConfirm = getResources().getString(R.string.btnConfirm);
																			showError("", strMessage, strConfirm, new DialogInterface.OnClickListener() {
																				public void onClick(DialogInterface dialog,int which) {}
																			},null);
																		}
																	});
																	
																	// After the passport like succeeds, the like is also
																	// submitted through MESubmitStatus for this movie.
																	final MESubmitStatus submitStatus = new MESubmitStatus(_self,rat.getPassport());
																	submitStatus.likeMovie(movieInfo);
																}
															}
															
															// A MPassportException's own message replaces the
															// generic like-failure text.
															public void onFail(Exception ex) {
																if(_AbstractResourceTaker.ISDEBUG) Log.d(getClass().getName(), "Like fail", ex);
																dismissLoading();
																String strMessage = getResources().getString(R.string.txtLikeFail);
																if(ex instanceof MPassportException) {
																	strMessage = ((MPassportException)ex).getMessage();
																}
																showError("", strMessage, new DialogInterface.OnCancelListener() {
																	public void onCancel(DialogInterface dialog) {}
																});
															}
														});
														// Logged as soon as the like request is sent, before
														// its result is known.
														rat.getLogTool().logItem("feature", "mepplikemovie");
													} else {
														// An already liked movie gets an informational
														// message and no new request.
														String strMessage = getResources().getString(R.string.txtLikeAlready);
														showError("", strMessage, new DialogInterface.OnCancelListener() {
															public void onCancel(DialogInterface dialog) {}
														});
													}
												}
											}
										
			                    		});
			                    	
			                    		view.findViewById(R.id.btnComment).setOnClickListener(new View.OnClickListener() {
											
											public void onClick(View v) {
												Intent in = new Intent(_self,MovieDetailActivity.class);
						            			in.putExtra("MODE", intMode);
						            			in.putExtra("TARGETTAB", 0);
						            			in.putExtra("SHOWID", movieInfo.id);
												in.putExtra("From List Type", "List View");
												in.putExtra("From", "Main Page");
						            			startActivity(in);
											}
										});
			                    		
			                    		// Cached like data is drawn at once; the
			                    		// profile_tab_like_off image marks a movie the user has
			                    		// liked and profile_tab_like_on one they have not.
			                    		if(likeInfoList!=null && likeInfoList.get(movieInfo.id)!=null) {
			                    			LikeBean likeBean = likeInfoList.get(movieInfo.id);
			                    			txtLike.setText(""+likeBean.intLike);
			                    			if(likeBean.bnYouLiked) imgLikeIcon.setImageResource(R.drawable.profile_tab_like_off);
			                    			else imgLikeIcon.setImageResource(R.drawable.profile_tab_like_on);
			                    		} else {	// Data null, Show Like taker not called yet
			                    			// Without cached data the counter shows a dash while
			                    			// the like data is fetched for this movie.
			                    			txtLike.setText("-");
			                    		
			                    			// The result is cached in likeInfoList only when that
			                    			// map exists, and the row is updated on the UI
			                    			// handler.
			                    			rat.getShowLikeTaker().getData(movieInfo.id, new BasicCallBack<LikeBean>() {

												public void recivedData(LikeBean like) {
													if(_AbstractResourceTaker.ISDEBUG) Log.d(getClass().getName(), "Show Like ("+movieInfo.id+") got");
													if(likeInfoList!=null) likeInfoList.put(movieInfo.id, like);
													_Handler.post(new Runnable() {
														public void run() {
															// Skips the update if the row was recycled for
															// another movie before the result arrived; the
															// comparison is by reference against the tag set at
															// bind time.
															if(txtLike.getTag() != movieInfo) return;
															txtLike.setText(""+like.intLike);
															if(like.bnYouLiked) imgLikeIcon.setImageResource(R.drawable.profile_tab_like_off);
															else imgLikeIcon.setImageResource(R.drawable.profile_tab_like_on);
														}
													});
												}

												public void onFail(Exception ex) {
													if(_AbstractResourceTaker.ISDEBUG) Log.d(getClass().getName(), "Show Like ("+movieInfo.id+") fail");
													// A failed lookup is only stored as the last error,
													// and the dash stays in the row.
													rat.setLastError(ex);
												}
											});
			                    		}
		                    		} else {
		                    			view.findViewById(R.id.btnLike).setVisibility(View.INVISIBLE);
		                    			view.findViewById(R.id.btnComment).setVisibility(View.INVISIBLE);
		                    		}
		                    		
		                    		// A non-blank metaioid shows the extra button. When the id is
		                    		// a group id it opens the list activity; otherwise it opens
		                    		// the detail activity.
		                    		if(movieInfo.metaioid!=null && movieInfo.metaioid.trim().length()>0) {
		                    			btnVelvaro.setVisibility(View.VISIBLE);
		                    			btnVelvaro.setOnClickListener(new View.OnClickListener() {
											public void onClick(View v) {
												if(movieInfo.bnismetaiogroupid) {
													Intent intent = new Intent(_self,VelroraListActivity.class);
													intent.putExtra("velrora_groupid", movieInfo.metaioid);
													_self.startActivity(intent);
												} else {
													Intent intent = new Intent(_self,VelroraDetailActivity.class);
													intent.putExtra("velrora_id", movieInfo.metaioid);
													_self.startActivity(intent);
												}
											}
										});
			                    	} else {
			                    		btnVelvaro.setVisibility(View.GONE);
			                    	}
		                    		
		                    		// Redeem
		                    		if(redeemItemList!=null) {
		                    			// Only the first redeem item whose strMovieId matches this
		                    			// movie wires the button; later matches are skipped. The
		                    			// button is hidden when nothing matches or the list is
		                    			// null.
		                    			boolean bnItemFound = false;
		                    			for(final RedeemItemBean redeemItem:redeemItemList) {
		                    				if(!bnItemFound) {
			                    				if(redeemItem.strMovieId!=null && movieInfo.id.equals(redeemItem.strMovieId)) {
			                    					bnItemFound = true;
			                    					btnRedeem.setOnClickListener(new View.OnClickListener() {
			        									public void onClick(View v) {
			        										// Redeeming needs both a passport login and a valid
			        										// session; otherwise the user is sent to the login
			        										// screen.
			        										if(rat.getPassport().isMPassportLogin() && rat.isSessionValid()) {
			        											final Intent in = new Intent(getParentActivity(),RedeemItemDetailActivity.class);
			        											in.putExtra("REDEEMITEMID", redeemItem.strId);
			        											startActivity(in);
			        										} else {
			        											Intent intent = new Intent();
			        											intent.setClass(getParentActivity(), FBUserLoginActivity.class);
			        											getParentActivity().startActivity(intent);
			        										}
			        									}
			                    					});
			                    					btnRedeem.setVisibility(View.VISIBLE);
			                    				}
		                    				}
		                    			}
		                    			if(!bnItemFound) btnRedeem.setVisibility(View.GONE);
		                    		} else {
		                    			btnRedeem.setVisibility(View.GONE);
		                    		}
		                        } else {
		                        	// Fallback for an id with no MovieInfo: the id itself is the
		                        	// title, the default poster and empty stars are shown, and the
		                        	// extra and redeem buttons are hidden.
		                        	txtName.setText(movieList[position]);
		                        	txtDuration.setText("");
		                        	txtComment.setText("");
		                        	final ImageView imgMovie = (ImageView)view.findViewById(R.id.imgMovielistMovie);
		                        	imgMovie.setImageResource(R.drawable.poster_default_small);
		                        	for (int i=0;i<imgRating.length;i++) {
		                                imgRating[i].setImageDrawable(getResources().getDrawable(R.drawable.icon_star_off)); 
		                            }
		                        	btnVelvaro.setVisibility(View.GONE);
		                        	btnRedeem.setVisibility(View.GONE);
		                        }
		    				}
		    				
		    				return view;
		    			};
		    			
		    			

		    			@Override
		    			public void notifyDataSetChanged() {
		    				if(_AbstractResourceTaker.ISDEBUG) Log.i(this.getClass().getName(),"notifyDataSetChanged movieIdList.length="+movieIdList.length);
		    				// Re-reads the shared movieIdList so that a replaced array is what
		    				// getCount and getView use after the refresh.
		    				this.movieList = movieIdList;
		    				super.notifyDataSetChanged();
		    			}
		    		});
		    		
		    		// Scroll targetMoviePosition to top if any
		    		if(targetMoviePosition!=-1) mList.setSelection(targetMoviePosition);
		    		
		    		Map<String,String> params = new HashMap<String,String>();
		    		// Box office lists are logged without the Type parameter. From comes from the
		    		// launching intent and defaults to Normal.
		    		if(intMode!=2) params.put("Type", "List View");
		    		String from = getIntent().getStringExtra("From");
		    		if(from!=null && from.length()>0) {
		    			params.put("From", from);
		    		} else {
		    			params.put("From", "Normal");
		    		}
		    		// The analytics event name follows the mode; modes other than 0, 1 or 2 log
		    		// nothing.
		    		if(intMode==0) {
		    			FlurryAgent.logEvent("Now Showing List",params);
		    		} else if(intMode==1) {
		    			FlurryAgent.logEvent("Coming Soon List",params);
		    		} else if(intMode==2) {
		    			FlurryAgent.logEvent("Top Boxoffice List",params);
		    		}
				}
			});
		}
	}
	
	protected void checkExtraCompleted() {
		// Either extra flag being set is enough to re-bind the rows; with no adapter yet, the
		// posted Runnable does nothing.
		if(isExtraCalled[0] || isExtraCalled[1]) {
			_Handler.post(new Runnable() {
				
				public void run() {
					if(mList.getAdapter()!=null) ((BaseAdapter)mList.getAdapter()).notifyDataSetChanged();
				}
			});
		}
	}
    
    /**
     * Binds the same show-or-hide toggle for llHeaderMenu to btnMovieTab, so that tab opens and
     * closes the header menu like the header button does.
     */
    public void setUpMovieTab() {
		View.OnClickListener oclHeaderMenu = new View.OnClickListener() {
			boolean isAnim = false;
			@Override
			public void onClick(View view) {
				if(!isAnim) {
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
}
