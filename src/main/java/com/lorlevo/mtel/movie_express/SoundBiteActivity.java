/*
 * Shows one movie's highlighted comments, one per page in a ViewPager, with the commenter's
 * nickname, avatar, summary, star rating and a like button. onCreate reads the movie and comment
 * ids from the intent, builds the views, then loadData starts four asynchronous loads: ad source,
 * ad list, comment list and movie database. Each callback sets its isCalled flag and calls
 * checkCompleted, which fills the screen only once all four are set. The comment-list callback
 * also starts a like-count load; its result is merged into commentLikeList and shown by
 * loadLikedComment for the current page. The loading dialog is closed by whichever side finishes
 * last.
 */
package com.lorlevo.mtel.movie_express;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.lorlevo.mtel.movie_express.bean.CommentInfoByTime;
import com.lorlevo.mtel.movie_express.bean.CommentKey;
import com.lorlevo.mtel.movie_express.bean.MovieInfo;
import com.lorlevo.mtel.movie_express.bean.comment.HLCommentBean;
import com.lorlevo.mtel.movie_express.bean.comment.HLCommentListResp;
import com.lorlevo.mtel.movie_express.imageloader.ImageFetcher;
import com.lorlevo.mtel.movie_express.mepp.MESubmitStatus;
import com.lorlevo.mtel.movie_express.taker.MovieDBUtil;
import com.lorlevo.mtel.movie_express.util.ScreenOrientation;
import com.evnevo.AndroidApp.AD.ADBean;
import com.evnevo.AndroidApp.AD.ADSourceTaker;
import com.evnevo.AndroidApp.AD.ADView;
import com.evnevo.AndroidApp.BasicCallBack;
import com.evnevo.AndroidApp.MtelPassport.Bean.LikeBean;
import com.evnevo.AndroidApp.MtelPassport.MPassportException;
import com.evnevo.AndroidApp._AbstractResourceTaker;

import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.conn.HttpHostConnectException;

/**
 * Uses members of the base activity: rat for data takers, imageLoader, _Handler, _self, and the
 * showLoading, showError and dismissLoading dialogs.
 */
public class SoundBiteActivity extends _AbstractHeadMenuFragmentActivity implements _InterfaceHeaderMenu{
	/**
	 * Intent extra key for the movie whose highlighted comments are shown; the id is also passed
	 * on as SHOWID when opening the movie detail screen.
	 */
	public static final String EXTRADATA_MOVIEID		= "EXTRADATA_MOVIEID";
	/**
	 * Intent extra key for the comment to open on first; it is read with getInt, so a missing key
	 * gives 0.
	 */
	public static final String EXTRADATA_COMMENTID		= "EXTRADATA_COMMENTID";
	
	// general
	View vwHeaderMenu;
	/**
	 * Five star views, switched on or off from the truncated rating of the shown comment.
	 */
	ImageView[] imgRating = new ImageView[5];
	LinearLayout btnLike;
	ImageView likeIcon;
	TextView txtLike;
	
	// special -- Main data structure
	String targetMovieId;
	/**
	 * Comment id to open on first; if no comment in the list has this id, the first comment is
	 * shown.
	 */
	int targetCommentId;
	/**
	 * Replaced by the movie database's map once it loads; the map is keyed by movie id.
	 */
	public Map<String, MovieInfo> movieInfoList = new HashMap<String, MovieInfo>();
	HLCommentListResp hlCommentList;
	/**
	 * Like data keyed by movie id, then by comment id as a string; it stays null until the first
	 * like result arrives.
	 */
	public Map<String, Map<String, LikeBean>> commentLikeList = null;
	
	// special layout
	View llContent, llNoData;
	View btn_backward, btn_forward;
	TextView txtMovieTitle, txtCommentNickname, txtSoundBite;
	ViewPager pager;
	ViewPager.OnPageChangeListener pageChangeListener;
	TextView txtNoData;
	ImageView imgCommentFB;
	/**
	 * Same list object as hlCommentList.commentList, assigned in checkCompleted; the pager, arrow
	 * buttons and page listener all index into it.
	 */
	List<HLCommentBean> commentList;
	
	boolean isDestroyed = false;
	/**
	 * Index of the comment on screen; deferred loadLikedComment runnables read it when they run,
	 * not when they are posted.
	 */
	int intCurrentPosition;
	/**
	 * Static, so the placeholder avatar is decoded once and shared by every instance of this
	 * activity.
	 */
	private static Bitmap defaultBitmap = null;
	
	public ADView adView;
	public MovieInfo movieInfo;
	// special loading callback 
	private boolean[] isCalling = new boolean[]{false, false, false, false, false};
	/**
	 * checkCompleted tests only slots 0 to 3 of these flags.
	 */
	private boolean[] isCalled  = new boolean[]{false, false, false, false, false};
	/**
	 * Flags for the like-count load started from the comment-list callback.
	 */
	private boolean[] isExtraCalling = new boolean[]{false};
	private boolean[] isExtraCalled = new boolean[]{false};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Portrait only, then full screen with no layout limits, before any content view is set.
		super.onCreate(savedInstanceState);

		//Prevent rotate
        ScreenOrientation.wrap(this).requestSensorPortrait();
		
		// full screen
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, 
				WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
		
		// Avatars load at 128 pixels and show the default profile picture while loading.
		imageLoader.setLoadingImage(R.drawable.fbprofilepic);
		((ImageFetcher)imageLoader).setImageSize(128);
		
		// With no extras, bdl is null and the getString call throws, so the catch falls back to no
		// movie id and comment id 0.
		try{
			Bundle bdl = this.getIntent().getExtras();
			targetMovieId	= (bdl.getString(EXTRADATA_MOVIEID) != null)? bdl.getString(EXTRADATA_MOVIEID): null;
			targetCommentId	= bdl.getInt(EXTRADATA_COMMENTID);
		}catch(Exception ex){
			targetMovieId = null;
			targetCommentId = 0;
		}
		if(ResourceTaker.ISDEBUG) Log.d(this.getClass().getName(), "targetMovieId:"+targetMovieId+"/targetCommentId:"+targetCommentId);

		// Decoded only when the static field is still empty.
		if(defaultBitmap==null) defaultBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.fbprofilepic);
		
		// Layout must exist before loadData, because its callbacks write to these views.
		buildLayout();
		highlightHeaderComment();
		loadData();
	}

	@Override
	public void onStart(){
		super.onStart();
	    // Ads start on every start and resume.
	    adView.startAD();
	}
	
	@Override
	protected void onPause(){
		// Pausing is skipped when the ad view was never found.
		if(adView!=null) adView.pauseAD();
		super.onPause();
	}
	
	@Override
	public void onResume(){
		super.onResume();
		adView.resumeAD();
		adView.startAD();
	}

	@Override
	public void onDestroy(){
		// Marked destroyed before the ad view is released.
		isDestroyed = true;
		adView.destroy();
		super.onDestroy();
	}
	
	private void buildLayout(){
		super.setContentView(R.layout.activity_soundbite);
		
		adView = (ADView)this.findViewById(R.id.adView);
		// The ad view draws its ads from the shared ad taker that loadData also fetches.
		adView.setADTaker(rat.getADTaker());
		
		txtMovieTitle = (TextView)findViewById(R.id.txtMovieTitle);
		llContent = findViewById(R.id.llContent);
        llNoData = findViewById(R.id.llNoData);

        txtNoData = (TextView)findViewById(R.id.txtNoData);
		View vwBack = findViewById(R.id.btnBack);
		// Back button only closes this screen.
		vwBack.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View view) {
				finish();
			}
		});
		
		btn_backward = findViewById(R.id.btn_backward);
		btn_forward = findViewById(R.id.btn_forward);
		
		imgCommentFB = (ImageView)findViewById(R.id.imgCommentFB);
		imgCommentFB.setScaleType(ImageView.ScaleType.FIT_XY);
		txtCommentNickname = (TextView)findViewById(R.id.txtCommentNickname);
		txtSoundBite = (TextView)findViewById(R.id.txtSoundBite);
		
		imgRating[0] = (ImageView)findViewById(R.id.imgRating1);
		imgRating[1] = (ImageView)findViewById(R.id.imgRating2);
		imgRating[2] = (ImageView)findViewById(R.id.imgRating3);
		imgRating[3] = (ImageView)findViewById(R.id.imgRating4);
		imgRating[4] = (ImageView)findViewById(R.id.imgRating5);
		
		
		findViewById(R.id.btn_backward).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Moves back only when a previous page exists inside commentList; at page 0
				// nothing happens.
				if(pager.getCurrentItem() > 0 && pager.getCurrentItem() < commentList.size()) {
				    pager.setCurrentItem(pager.getCurrentItem()-1);
				}
			}
		});
		
		findViewById(R.id.btn_forward).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Moves forward only when a next page exists; for example, with 3 comments and
				// page 2 shown, 2 < 2 fails and nothing happens.
				if(pager.getCurrentItem() >=0 && pager.getCurrentItem() < commentList.size()-1) {
				    pager.setCurrentItem(pager.getCurrentItem()+1);
				}
			}
		});
		
		pager = (ViewPager)findViewById(R.id.pager);
		// fewer offscreen pages on old, low-memory devices
		if(Build.VERSION.SDK_INT <= 11 && Runtime.getRuntime().maxMemory() < 50331648) pager.setOffscreenPageLimit(2);
		else pager.setOffscreenPageLimit(5);
		pager.setHorizontalFadingEdgeEnabled(true);
	
		btnLike = (LinearLayout)findViewById(R.id.btnLike);
		txtLike = (TextView)findViewById(R.id.txtLike);
		likeIcon = (ImageView)findViewById(R.id.imgLikeIcon);
		
		findViewById(R.id.txtMoreComment).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Opens the movie detail screen on tab 1 for the same movie.
				Intent intent = new Intent(_self, MovieDetailActivity.class);
				intent.putExtra("TARGETTAB", 1);
				intent.putExtra("SHOWID", targetMovieId);
				intent.putExtra("From", "Other");
				startActivity(intent);
			}
		});
		
		highlightHeaderComment();
		setUpHeaderMenu();
	}
	
	
	private void loadData(){
		// pre load setting
		showLoading(R.string.loading, R.string.loading_msg_downloadserver, null);
		
		//AD__Taker
		isCalling[0] = rat.getADSourceTaker().getData(new BasicCallBack<Map<String, String>> (){
			@Override
			public void recivedData(Map<String, String> adSource) {
				// Failure is marked as done just like success, so a failed ad load never blocks
				// the screen.
				isCalling[0] = false;
				isCalled[0] = true;
				if(ResourceTaker.ISDEBUG) Log.i(this.getClass().getName(), "ADSource: "+ adSource.get("ADSOURCE") +" ID: "+ adSource.get("ADPARAM"));
				checkCompleted();
			}

			@Override
			public void onFail(Exception ex) {
				isCalling[0] = false;
				isCalled[0] = true;
				checkCompleted();
			}
		});
		isCalling[1] = rat.getADTaker().getData(new BasicCallBack<List<ADBean>>(){
			@Override
			public void recivedData(List<ADBean> adList) {
				isCalling[1] = false;
				isCalled[1] = true;
				checkCompleted();
			}

			@Override
			public void onFail(Exception ex) {
				isCalling[1] = false;
				isCalled[1] = true;
				checkCompleted();
			}
		});
		// load comment list
		isCalling[2] = rat.getHLCommentListTaker().getData(
			targetMovieId, 
			new BasicCallBack<HLCommentListResp>(){
				@Override
				public void recivedData(HLCommentListResp resp) {
					// The response is stored and the like load started before this slot is marked
					// done, so checkCompleted sees the list.
					hlCommentList = resp;
					loadExtraData_Like(resp);
					isCalling[2] = false;
					isCalled[2] = true;
					checkCompleted();
				}

				@Override
				public void onFail(Exception ex) {
					// A null list makes checkCompleted show the no-data view and close the loading
					// dialog without waiting for likes.
					hlCommentList = null;
					isCalling[2] = false;
					isCalled[2] = true;
					checkCompleted();
				}
			} // final bracket call back
		);
		// movie data
		isCalling[3] = rat.getMovieDBTaker().getData(
			new BasicCallBack<MovieDBUtil>(){
				@Override
				public void recivedData(MovieDBUtil movieDb) {
					if(ResourceTaker.ISDEBUG) Log.d(this.getClass().getName(), "Movie DB got");
					try {
						movieInfoList = movieDb.getMovieInfo();
						// movieInfo stays null when the movie id is missing from the map; the
						// title then stays unset.
						movieInfo = movieInfoList.get(targetMovieId);
						if(ResourceTaker.ISDEBUG){
							if(movieInfoList!=null) Log.d(this.getClass().getName(), "movieInfoList: "+movieInfoList.size());
						}
						isCalling[3] = false;
						isCalled[3] = true;
						checkCompleted();
					}catch(Exception ex){
						String strMessage =  getResources().getString(R.string.error_unknown_loading);
						// SocketTimeoutException is tested before SocketException because it is a
						// subclass and would otherwise get the SocketException branch.
						if(ex instanceof SocketTimeoutException) strMessage =  getResources().getString(R.string.error_network_timeout);
						else if(ex instanceof UnknownHostException) strMessage = getResources().getString(R.string.error_no_network);
						else if(ex instanceof SocketException) strMessage = getResources().getString(R.string.error_network_timeout);
						else if(ex instanceof HttpHostConnectException)strMessage = getResources().getString(R.string.error_server_maintain);
						showError("", strMessage, new DialogInterface.OnCancelListener(){
							@Override
							public void onCancel(DialogInterface dialog) {
								finish();
							}
						});
					}
				}
				@Override
				public void onFail(Exception ex) {
					// Same message mapping as above; slot 3 stays unset, so the screen is never
					// filled.
					String strMessage =  getResources().getString(R.string.error_unknown_loading);
					if(ex instanceof SocketTimeoutException) strMessage =  getResources().getString(R.string.error_network_timeout);
					else if(ex instanceof UnknownHostException) strMessage = getResources().getString(R.string.error_no_network);
					else if(ex instanceof SocketException) strMessage = getResources().getString(R.string.error_network_timeout);
					else if(ex instanceof HttpHostConnectException)strMessage = getResources().getString(R.string.error_server_maintain);
					showError("", strMessage, new DialogInterface.OnCancelListener(){
						@Override
						public void onCancel(DialogInterface dialog) {
							finish();
						}
					});
				}
			}
		);
	}
	
	/**
	 * Called from every load callback; it does nothing until slots 0 to 3 are all marked done.
	 */
	private void checkCompleted(){
		boolean isCompleted = true;
		if(!isCalled[0]) isCompleted = false;
		if(!isCalled[1]) isCompleted = false;
		if(!isCalled[2]) isCompleted = false;
		if(!isCalled[3]) isCompleted = false;
		
		// The screen update is posted to _Handler rather than run inside the callback.
		if(isCompleted) _Handler.post(new Runnable(){public void run(){
			FlurryAgent.logEvent("Highlight Comment Detail");
			// fetch ad source
			if(adView!=null){
				ADSourceTaker adsTaker = rat.getADSourceTaker();
				// Uses the ad source the taker already holds; when it holds none, a built-in
				// default source is used.
				Map<String, String> mpADS = (Map<String, String>)adsTaker.getCurrentData();
				if(mpADS!=null) adView.switchADSource(getParentActivity(), mpADS.get("ADSOURCE"), mpADS.get("ADPARAM"));
				else adView.switchADSource(getParentActivity(), "MTELAD", "YOUR_MTELAD_APP_ID"); // default MTEL AD
			}
			// process result and update layout
			if(movieInfo!=null){
				txtMovieTitle.setText(movieInfo.title);
			}
			// comment data 
			if(hlCommentList!=null && hlCommentList.count>0){
				llContent.setVisibility(View.VISIBLE);
                llNoData.setVisibility(View.GONE);
				commentList = hlCommentList.commentList;
				
				//To get the current page
				pageChangeListener = new ViewPager.OnPageChangeListener() {

					@Override
					public void onPageScrollStateChanged(int state) {

					}

					@Override
					public void onPageScrolled(int position, float positionOffset,
							int positionOffsetPixels) {
					}

					@Override
					public void onPageSelected(int position) {
						// Fills the header fields for the newly selected comment.
						intCurrentPosition = position;
						HLCommentBean comment = commentList.get(position);
						txtCommentNickname.setText(comment.getNickname());
						
						imgCommentFB.setImageResource(R.drawable.fbprofilepic);
						imageLoader.loadImage(comment.getUserImage(), imgCommentFB, defaultBitmap);

                        txtSoundBite.setText("\"" + comment.getHighlightsummary() + "\"");
                        
						// The rating is truncated, not rounded: 3.7 gives 3, so stars 1 to 3 are
						// on and 4 and 5 are off.
						int rating = Double.valueOf(comment.getRateFloat()).intValue();
						for(int i = 0; i < imgRating.length; i++) {
							if(i+1 <= rating)
								imgRating[i].setImageDrawable(getResources().getDrawable(R.drawable.icon_star_on));
							else
								imgRating[i].setImageDrawable(getResources().getDrawable(R.drawable.icon_star_off));
						}
						
						// Arrows hide at each end; a single comment hides both.
						if(position == 0) btn_backward.setVisibility(View.GONE);
						else btn_backward.setVisibility(View.VISIBLE);
						if(position == commentList.size()-1) btn_forward.setVisibility(View.GONE);
						else btn_forward.setVisibility(View.VISIBLE);
						
						// Like data is refreshed on a later message, using intCurrentPosition as
						// it stands when the runnable runs.
						_Handler.post(new Runnable() {
							
							@Override
							public void run() {
								loadLikedComment(intCurrentPosition);
							}
						});
					}
				};
				
				pager.setOnPageChangeListener(pageChangeListener);
				
				// The state adapter builds a fragment per position from commentList and may drop
				// and rebuild off-screen ones.
				pager.setAdapter(new FragmentStatePagerAdapter(getSupportFragmentManager()) {
					@Override
				    public Fragment getItem(int position) {
						HLCommentBean comment = commentList.get(position);
						
						return SoundBiteFragment.newInstance(comment);
						
					}

					@Override
					public int getCount() {
						return hlCommentList.count;
					}
					
				});
				
				// Looks for the requested comment; its header is filled here because
				// setCurrentItem to the page already shown does not fire onPageSelected.
				boolean bnFoundTarget = false;
				new ArrayList<HLCommentBean>();
				for(HLCommentBean comment : commentList) {
					
					if(comment.getCommentId() == targetCommentId) {
						// indexOf gives the comment's index in commentList, which is also its
						// pager position.
						int position = commentList.indexOf(comment);
						
						txtCommentNickname.setText(comment.getNickname());
						
						imgCommentFB.setImageResource(R.drawable.fbprofilepic);
						imageLoader.loadImage(comment.getUserImage(), imgCommentFB, defaultBitmap);
						
						txtSoundBite.setText("\"" + comment.getHighlightsummary() + "\"");
						
						int rating = Double.valueOf(comment.getRateFloat()).intValue();
						for(int i = 0; i < imgRating.length; i++) {
							if(i+1 <= rating)
								imgRating[i].setImageDrawable(getResources().getDrawable(R.drawable.icon_star_on));
							else
								imgRating[i].setImageDrawable(getResources().getDrawable(R.drawable.icon_star_off));
						}
						
						intCurrentPosition = position;
						pager.setCurrentItem(position);
						bnFoundTarget = true;
						break;
					}
				}
				// Without a match the first comment is shown, with the same header filling as
				// above.
				if(!bnFoundTarget) {
					int position = 0;
					HLCommentBean comment = commentList.get(position);
					txtCommentNickname.setText(comment.getNickname());
					
					imgCommentFB.setImageResource(R.drawable.fbprofilepic);
					imageLoader.loadImage(comment.getUserImage(), imgCommentFB, defaultBitmap);
					
					txtSoundBite.setText("\"" + comment.getHighlightsummary() + "\"");
					
					int rating = Double.valueOf(comment.getRateFloat()).intValue();
					for(int i = 0; i < imgRating.length; i++) {
						if(i+1 <= rating)
							imgRating[i].setImageDrawable(getResources().getDrawable(R.drawable.icon_star_on));
						else
							imgRating[i].setImageDrawable(getResources().getDrawable(R.drawable.icon_star_off));
					}
					
					intCurrentPosition = position;
					pager.setCurrentItem(position);
				}
				
				// For example, with 4 comments and position 3, only the forward arrow hides;
				// positions 1 and 2 show both arrows.
				if(intCurrentPosition == 0)
					btn_backward.setVisibility(View.GONE);
				if(intCurrentPosition == commentList.size()-1)
					btn_forward.setVisibility(View.GONE);
				if(intCurrentPosition > 0 && intCurrentPosition < commentList.size()-1) {
					btn_backward.setVisibility(View.VISIBLE);
					btn_forward.setVisibility(View.VISIBLE);
				}
			}else{
				// Shown when the list failed to load or is empty.
				txtNoData.setText(R.string.nodata_nodataavilable);	
				llContent.setVisibility(View.GONE);
                llNoData.setVisibility(View.VISIBLE);
			}
			
			// Closes the dialog only if likes already arrived or the list failed; otherwise the
			// like callback closes it.
			if(isExtraCalled[0] || hlCommentList==null){
				dismissLoading();
			}
		}});
	}
	
	/**
	 * Builds one key per comment and asks for their like data; the array is sized by count, so
	 * commentList must not hold more entries than count.
	 */
	private void loadExtraData_Like(HLCommentListResp resp){
		int intIndex = 0;
		CommentKey[] commentIds = new CommentKey[resp.count]; 
		for(HLCommentBean bean: resp.commentList){
			CommentKey commentKey	= new CommentKey();
			commentKey.strShowId	= bean.getMovieId();
			// Comment ids become strings, the form used as keys in commentLikeList.
			commentKey.strCommentId	 = bean.getCommentId()+"";
			
			commentIds[intIndex++] = commentKey;
		}
		
		isExtraCalling[0] = rat.getCommentLikeTaker().getData(
			commentIds,
			new BasicCallBack<Map<String, Map<String, LikeBean>>>(){
				@Override
				public void recivedData(Map<String, Map<String, LikeBean>> likeData) {
					if(ResourceTaker.ISDEBUG) Log.d(this.getClass().getName(), "Comment got");
					// The first result is adopted as is; later results are merged per movie.
					if(commentLikeList==null) commentLikeList = likeData;
					else{
						Iterator<String> keys = likeData.keySet().iterator();
						while(keys.hasNext()){
							String strMovieId = keys.next();
							Map<String, LikeBean> mpUpdatedLikeData = likeData.get(strMovieId);
							if(commentLikeList.get(strMovieId)!=null){
								Map<String, LikeBean> mpOldLikeData = commentLikeList.get(strMovieId);
								// putAll overwrites entries for comments that already had like
								// data and adds the rest.
								mpOldLikeData.putAll(mpUpdatedLikeData);
								commentLikeList.put(strMovieId, mpOldLikeData);
							}else{
								commentLikeList.put(strMovieId, mpUpdatedLikeData);
							}
						}
					}
					
					isExtraCalling[0] = false;
					isExtraCalled[0] = true;
					
					// Mirrors the check in checkCompleted: closes the dialog only when the four
					// main loads are done.
					if(isCalled[0] && isCalled[1] && isCalled[2] && isCalled[3]) dismissLoading();
					// Redraws the like button for the current page; if the screen is not filled
					// yet, the position is still 0.
					_Handler.post(new Runnable(){
						@Override
						public void run() {
							loadLikedComment(intCurrentPosition);
						}					
					});
				}

				@Override
				public void onFail(Exception ex) {
					// On failure the error is recorded and the dialog released; the like button
					// keeps its defaults until a page change reloads it.
					rat.setLastError(ex);
					if(_AbstractResourceTaker.ISDEBUG) Log.d(this.getClass().getName(), "Get Comments Like fail", ex);
					isExtraCalling[0] = false;
					isExtraCalled[0] = true;
					
					if(isCalled[0] && isCalled[1] && isCalled[2] && isCalled[3]) dismissLoading();
				}
			}
		);
	}
	
	/**
	 * Shows the like count and state of the comment at position, then binds the like button to
	 * that comment.
	 */
	private void loadLikedComment(int position){
		final HLCommentBean comment = hlCommentList.commentList.get(position);
		int intLike = 0;
		boolean bnLiked = false;
		final String strMovieId  = comment.getMovieId();
		final String strCommentId  = comment.getCommentId()+"";
		// A missing map or entry throws and is swallowed, leaving a count of 0 and not liked.
		try{
			Map<String, LikeBean> mpCommentLikeData = commentLikeList.get(strMovieId);
			likeIcon.setImageResource(R.drawable.profile_tab_like_on);
			if(mpCommentLikeData!=null){
				LikeBean likeBean = mpCommentLikeData.get(strCommentId);
				intLike = likeBean.intLike;
				bnLiked = likeBean.bnYouLiked;
			}
		}catch(Exception ex){}					
		// prepare the "like" and "dislike" icon
		if(bnLiked){
			// A liked comment shows the profile_tab_like_off drawable; an unliked one shows
			// profile_tab_like_on.
			likeIcon.setImageResource(R.drawable.profile_tab_like_off);
		}else{
			likeIcon.setImageResource(R.drawable.profile_tab_like_on);
		}
		// A count of 0 shows an empty label instead of 0.
		if(intLike > 0) txtLike.setText(intLike+"");
		else txtLike.setText("");
		
		// The listener is replaced on each call, so the button always acts on the comment loaded
		// last.
		btnLike.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// Does nothing unless a passport exists and is logged in.
				if(rat.getPassport()!=null && rat.getPassport().isMPassportLogin()){
					boolean bnCommentLiked = false;
					// Like state is read again at click time, so a like made since the button was
					// bound is seen.
					try{
						Map<String, LikeBean> mpCommentLikeData = commentLikeList.get(strMovieId);
						if(mpCommentLikeData!=null){
							LikeBean likeBean = mpCommentLikeData.get(strCommentId);
							bnCommentLiked = likeBean.bnYouLiked;
						}
					}catch(Exception ex){}					
					if(!bnCommentLiked){
						// Start Loading
						showLoading(R.string.loading, R.string.loading_msg_submit, null);
						rat.getPassport().likeShowComment(strMovieId, strCommentId, new BasicCallBack<Boolean>(){

							@Override
							public void recivedData(Boolean liked) {
								// Only a true result updates memory and the view.
								if(liked){
									try{
										// Update memory data 
										Map<String, LikeBean> mpCommentLikeData = commentLikeList.get(strMovieId);
										LikeBean likeBean = mpCommentLikeData.get(strCommentId);
										likeBean.bnYouLiked = true;
										likeBean.intLike ++;
										mpCommentLikeData.put(strCommentId, likeBean);
										commentLikeList.put(strMovieId, mpCommentLikeData);
										// update ui
										final int intLike = likeBean.intLike;
										_Handler.post(new Runnable(){
											@Override
											public void run() {
												txtLike.setText(intLike+"");		
												likeIcon.setImageResource(R.drawable.profile_tab_like_off);
												dismissLoading();
												String strMessage = getResources().getString(R.string.txtLikeSuccess);
												String strConfirm = getResources().getString(R.string.btnConfirm);
												showError("", strMessage, strConfirm, new DialogInterface.OnClickListener(){
													@Override
													public void onClick(DialogInterface dialog, int which) {
													}
												}, null);
											}										
										});
									}catch(Exception ex){
										_Handler.post(new Runnable(){
											@Override
											public void run() {
												likeIcon.setImageResource(R.drawable.profile_tab_like_off);
												dismissLoading();
											}
										});
									} // try-catch memory data update

									// send analytics data to MEPP
									MESubmitStatus submitStatus = new MESubmitStatus(_self, rat.getPassport());
									// The like is also reported through MESubmitStatus after the
									// try-catch, whether or not the memory update succeeded.
									CommentInfoByTime commentInfo = new CommentInfoByTime();
									commentInfo.id = comment.getCommentId()+"";
									commentInfo.movieid = comment.getMovieId();
									// Both title fields get the same title, or null when movie
									// info is missing.
									commentInfo.movie_cht = (movieInfo!=null)? movieInfo.title: null;
									commentInfo.movie_eng = (movieInfo!=null)? movieInfo.title: null;
									commentInfo.nickname = comment.getNickname();
									commentInfo.meppuserid = comment.getMeppId();
									commentInfo.content = comment.getComment();
									submitStatus.likeComment(commentInfo);
								}
							}

							@Override
							public void onFail(Exception ex) {
								dismissLoading();
								// A passport error replaces the generic failure text with its own
								// message.
								String strMessage = getResources().getString(R.string.txtLikeFail);
								if(ex instanceof MPassportException){
									MPassportException mex = (MPassportException)ex;
									strMessage = mex.getErrorMessage();
								}

								showError("", strMessage, new DialogInterface.OnCancelListener(){
									@Override
									public void onCancel(DialogInterface dialog) {
									}
								});
							}
						});
					}else{
						// A comment already liked only shows a notice; no request is sent.
						String strMessage = getResources().getString(R.string.txtLikeAlready); 
						showError("", strMessage, new DialogInterface.OnCancelListener(){
							@Override
							public void onCancel(DialogInterface dialog) {
							}
						});
					}
				}
			}
		});
	}
	
	/**
	 * Page fragment that shows the full text of one comment.
	 */
	public static class SoundBiteFragment extends _AbstractFragment{
		View vwRoot = null;
		TextView txtFullSoundBite;
		String strComment;
		
		/**
		 * The text goes into the arguments bundle so the fragment can be rebuilt from it; with a
		 * null comment no key is stored and the text stays null.
		 */
		public static SoundBiteFragment newInstance(HLCommentBean comment) {
			SoundBiteFragment fragment = new SoundBiteFragment();
			
			Bundle args = new Bundle();
			if(comment!=null) args.putString("COMMENT", comment.getComment());
			
			fragment.setArguments(args);
			return fragment;
		}
		
		@Override
		public void onCreate(Bundle savedInstanceState){
			super.onCreate(savedInstanceState);
			
			if(getArguments() != null){
				strComment = getArguments().getString("COMMENT");
			}
			
			// Images in this fragment load without the fade-in effect.
			imageLoader.setImageFadeIn(false);
		}
		
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
            // Inflated with no parent; the pager attaches the returned view.
            vwRoot = inflater.inflate(R.layout.fragment_soundbite, null);
            txtFullSoundBite = (TextView)vwRoot.findViewById(R.id.txtFullSoundBite);
            
            return vwRoot;
		}
		
		@Override
		public void onStart(){
			super.onStart();
			
			// The text is set in onStart, after onCreateView has found the text view.
			txtFullSoundBite.setText(strComment);
		}

		@Override
		public void onResume(){
			super.onResume();
		}
		
		@Override
		public void onDestroy(){
			super.onDestroy();
		}
	}
}
