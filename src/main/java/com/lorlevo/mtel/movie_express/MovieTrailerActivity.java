/*
 * Plays one movie's trailer, making-of or CM clip full-screen in landscape, with the clip chosen
 * by intent extras. onCreate reads the show id and video type, builds the layout, then loadData
 * starts three asynchronous fetches: ad source, ad list and movie database. Each callback marks
 * its slot in isCalled and calls checkCompleted, which acts only once all three slots are set. It
 * then dismisses the loading dialog, configures the ad view, builds the API link from the movie's
 * flags and passes it to playVideo. A failed movie-database fetch shows an error dialog that
 * finishes the activity instead.
 */
package com.lorlevo.mtel.movie_express;

import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.MediaController;

import com.lorlevo.mtel.movie_express.bean.MovieInfo;
import com.lorlevo.mtel.movie_express.taker.MovieDBUtil;
import com.evnevo.AndroidApp.AD.ADBean;
import com.evnevo.AndroidApp.AD.ADSourceTaker;
import com.evnevo.AndroidApp.AD.ADView;
import com.evnevo.AndroidApp.BasicCallBack;
import com.evnevo.AndroidApp.Widget.VideoView;
import com.evnevo.AndroidApp._AbstractResourceTaker;

import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.List;
import java.util.Map;

import org.apache.http.conn.HttpHostConnectException;

public class MovieTrailerActivity extends _AbstractActivity{
	
	/**
	 * Extras
	 * String: EXTRA_SHOWID
	 * int: EXTRA_VIDEOTYPE
	 * 
	 */
	public final static String EXTRA_SHOWID = "SHOWID";
	/**
	 * The show id becomes the movieid query value in the video link; the type selects which clip
	 * is requested.
	 */
	public final static String EXTRA_VIDEOTYPE = "VIDEOTYPE";
	
	/**
	 * Each type only plays when the matching MovieInfo flag (trailer, makingof or cm) is true.
	 */
	public final static int VIDEOTYPE_TRAILER = 0;
	public final static int VIDEOTYPE_MAKINGOF = 1;
	public final static int VIDEOTYPE_CM = 2;
	
	/**
	 * Layout
	 */
    public VideoView videoTrailer;
    public ADView adView;
    
	/**
	 * Callback flags
	 */
	private boolean[] isCalling = {false, false, false};
	/**
	 * Slots are 0 ad source, 1 ad list, 2 movie database; isCalling holds getData's return while
	 * pending and isCalled turns true once the callback has run.
	 */
	private boolean[] isCalled  = {false, false, false};
	
	/**
	 * Variables
	 */
	public int intPreviousOrientation = Configuration.ORIENTATION_PORTRAIT;
	public String strShowId = null;
	public int intVideoType = VIDEOTYPE_TRAILER;

	/**
	 * Stays null when the database map has no entry for strShowId, which leads to the
	 * missing-article error.
	 */
	public MovieInfo movieInfo = null;
	
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        // Get extras
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
        	strShowId = extras.getString(EXTRA_SHOWID);
        	// Without extras, strShowId stays null and the type stays trailer.
        	intVideoType = extras.getInt(EXTRA_VIDEOTYPE, VIDEOTYPE_TRAILER);
        }
        if(ResourceTaker.ISDEBUG) Log.d(this.getClass().getName(), "showId: "+strShowId);
        
        // The layout must exist before loadData, because the completion path uses adView and
        // videoTrailer.
        buildLayout();
        loadData(); 
    }
	

	@Override
	public void onStart() {
		super.onStart();

		intPreviousOrientation = this.getRequestedOrientation();
		// Requested on both onStart and onResume so landscape is reapplied whenever the activity
		// returns to the foreground.
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
	}

    @Override
    public void onResume() {
        super.onResume();
		intPreviousOrientation = this.getRequestedOrientation();
        
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    }
    
	@Override
	public void onPause() {
		super.onPause();
        
        // Portrait is requested on pause so the screens shown afterwards are not left in
        // landscape.
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}
    
	@Override
	public void onStop()
	{
		super.onStop();
		
	}

	
	public void buildLayout(){
        this.setContentView(R.layout.activity_movietrailer);
        
        // Initialize UI
        adView = (ADView)findViewById(R.id.adView);
        // The view shares the same ad taker that loadData queries for the ad list.
        adView.setADTaker(rat.getADTaker());
        
        
        videoTrailer = (VideoView)findViewById(R.id.videoTrailer);
        videoTrailer.setOnCompletionListener(
        	new MediaPlayer.OnCompletionListener() {
				public void onCompletion(MediaPlayer mp) {
					// Completion is ignored; the activity stays open until the user presses back
					// or an error dialog is cancelled.
					return;
				}
        	}
        );
        videoTrailer.setPlayPauseListener(new VideoView.PlayPauseListener() {
			
			@Override
			public void onPlay() {
				// The ad is hidden whenever playback starts, including after a pause.
				adView.setVisibility(View.INVISIBLE);
			}
			
			@Override
			public void onPause() {
			}
		});
        
        View vwBack = findViewById(R.id.btnBack);
        vwBack.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
	        	setRequestedOrientation(Configuration.ORIENTATION_PORTRAIT);
				finish();
			}
		});
        
        
        
	}
	
	
	/**
	 * Data flow
	 */
	private void loadData(){
		// The dialog stays up until checkCompleted sees all three flags set.
		showLoading(R.string.loading, R.string.loading_msg_downloadserver, null);
		
		isCalling[0] = rat.getADSourceTaker().getData(new BasicCallBack<Map<String,String>>(){
			@Override
			public void recivedData(Map<String, String> data) {
				isCalling[0] = false;
				isCalled[0] = true;
				if(ResourceTaker.ISDEBUG) Log.i(getClass().getName(), "ADSource: "+data.get("ADSOURCE")+" ID: "+data.get("ADPARAM"));
				checkCompleted();
			}
			@Override
			public void onFail(Exception ex){
				isCalling[0] = false;
				// An ad-source failure still counts as finished, so playback does not depend on
				// ads.
				isCalled[0] = true;
				checkCompleted();
			}
		});
		
		isCalling[1] = rat.getADTaker().getData(new BasicCallBack<List<ADBean>>(){
			@Override
			public void recivedData(List<ADBean> data) {
				isCalling[1] = false;
				isCalled[1] = true;
				checkCompleted();
			}
			@Override
			public void onFail(Exception ex){
				isCalling[1] = false;
				isCalled[1] = true;
				checkCompleted();
			}
		});

		// Unlike the ad callbacks, onFail here never sets isCalled[2], so checkCompleted never
		// passes and the error dialog ends the activity.
		isCalling[2] = rat.getMovieDBTaker().getData(new BasicCallBack<MovieDBUtil>(){
			public void recivedData(MovieDBUtil movieDBUtil){
				if(ResourceTaker.ISDEBUG) Log.d(this.getClass().getName(), "Movie DB got");
				
				// The map is fetched for the id and then indexed by the same id; a missing key
				// yields null.
				Map<String, MovieInfo> mpMovie = movieDBUtil.getMovieInfo(strShowId);
				movieInfo = mpMovie.get(strShowId);
				
				isCalling[2] = false;
				isCalled[2] = true;
				checkCompleted();
			}
			public void onFail(Exception ex){
				if(_AbstractResourceTaker.ISDEBUG) Log.d(this.getClass().getName(), "Movie DB fail", ex);
				String strMessage = getResources().getString(R.string.error_unknown);
				
				// Exception types map to messages, e.g. UnknownHostException gives the no-network
				// text; unlisted types keep the unknown-error text.
				if(ex instanceof SocketTimeoutException) 
					strMessage = getResources().getString(R.string.error_network_timeout);
				else if(ex instanceof UnknownHostException) 
					strMessage = getResources().getString(R.string.error_no_network);
				else if(ex instanceof SocketException) 
					strMessage = getResources().getString(R.string.error_network_timeout);
				else if(ex instanceof HttpHostConnectException) 
					strMessage = getResources().getString(R.string.error_server_maintain);
				
				showError("", strMessage, new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						finish();
					}
				});
			}
		});
		
	}
	
	private void checkCompleted(){
		// All three flags are required, so a call whose callback never fires leaves the loading
		// dialog showing.
		if(isCalled[0] && isCalled[1] && isCalled[2]){
			dismissLoading();
			
			_Handler.post(new Runnable(){
				@Override
				public void run() {
					ADSourceTaker adsTaker = rat.getADSourceTaker();
					// Reads the taker's cached data rather than the callback argument; if none is
					// cached, a fixed source and parameter are used.
					Map<String,String> mpADS = (Map<String,String>)adsTaker.getCurrentData();
					if(mpADS != null) adView.switchADSource(getParentActivity(), mpADS.get("ADSOURCE"), mpADS.get("ADPARAM"));
					else adView.switchADSource(getParentActivity(), "MTELAD", "APP_YOUR_AD_APP_ID");
					
					if(movieInfo != null){
						String strLink = null;
						
						// A type only plays if its flag is set, e.g. type 1 with makingof false
						// goes to the no-trailer error and strLink stays null.
						if(intVideoType == VIDEOTYPE_TRAILER
						&& movieInfo.trailer){
							// The link is the API domain, an endpoint path, ?movieid=<strShowId>&,
							// then the common parameters.
							strLink = rat.getAPIDomain()+"/java/MTELMovieWidgetAPI/getmovietrailer.api"+"?movieid="+strShowId+"&"+rat.getCommonParameter(); 
						} else if(intVideoType == VIDEOTYPE_MAKINGOF
						&& movieInfo.makingof){
							strLink = rat.getAPIDomain()+"/java/MTELMovieWidgetAPI/getmoviemakingof.api"+"?movieid="+strShowId+"&"+rat.getCommonParameter();
						} else if(intVideoType == VIDEOTYPE_CM
						&& movieInfo.cm){
							strLink = rat.getAPIDomain()+"/java/MTELMovieWidgetAPI/getmoviecm.api"+"?movieid="+strShowId+"&"+rat.getCommonParameter();
						} else {
							showError("",getString(R.string.txtNoTrailer), new DialogInterface.OnCancelListener() {
								@Override
								public void onCancel(DialogInterface dialogInterface) {
									setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
									finish();
								}
							});
						}
						
						// strLink is null only after an error dialog has been shown, so nothing
						// plays in that case.
						if(strLink != null){
							if(ResourceTaker.ISDEBUG) Log.i(this.getClass().getName(), "link="+strLink);
							playVideo(strLink);
						}
					} else {
						showError("",getString(R.string.error_loadingarticle_missing), new DialogInterface.OnCancelListener() {
							@Override
							public void onCancel(DialogInterface dialogInterface) {
								setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
								finish();
							}
						});
					}
					
				}
			});
			
		}
	}
	
	
	public void playVideo(String link){
		videoTrailer.setOnErrorListener(
			new MediaPlayer.OnErrorListener(){
				@Override
				public boolean onError(MediaPlayer p1, int p2, int p3) {
					showError("", getString(R.string.txtNoTrailer), new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
							finish();
						}
					});
					// Returning true marks the error as handled, so the completion listener is not
					// invoked for it.
					return true;
				}
			});
		// A new controller is attached on each call, then the URI is set and playback starts.
		videoTrailer.setMediaController(new MediaController(this));
		videoTrailer.setVideoURI(Uri.parse(link));
		videoTrailer.requestFocus();
		videoTrailer.start();
		
		adView.setVisibility(View.INVISIBLE);
		// Each playback attempt is logged as a videoplay feature event.
		rat.getLogTool().logItem("feature", "videoplay");
	}
	
	
}
