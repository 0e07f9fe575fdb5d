/*
 * Shows one movie's synopsis page: banner, star rating, detail text, like count, a gallery of
 * video previews and stills, an ad and an optional redeem button. onAttach reads the mode and show
 * id from the activity's intent. onStart calls loadData, which starts six asynchronous requests
 * through rat. Each callback stores its result and marks its slot in isCalled, then calls
 * checkCompleted, displayMovieStill or displayRedeem, and these only render once the slots they
 * need are marked. Every view change is posted through _Handler.
 */
package com.lorlevo.mtel.movie_express;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.lorlevo.mtel.movie_express.bean.MovieInfo;
import com.lorlevo.mtel.movie_express.imageloader.ImageFetcher;
import com.lorlevo.mtel.movie_express.imageloader._InterfaceBitmapTransform;
import com.lorlevo.mtel.movie_express.imageloader._InterfaceImageLoaderCallBack;
import com.lorlevo.mtel.movie_express.mepp.MESubmitStatus;
import com.lorlevo.mtel.movie_express.taker.MovieDBUtil;
import com.evnevo.AndroidApp.AD.ADBean;
import com.evnevo.AndroidApp.AD.ADSourceTaker;
import com.evnevo.AndroidApp.AD.ADView;
import com.evnevo.AndroidApp.BasicCallBack;
import com.evnevo.AndroidApp.MtelPassport.Bean.LikeBean;
import com.evnevo.AndroidApp.MtelPassport.Bean.RedeemItemBean;
import com.evnevo.AndroidApp.MtelPassport.MPassportException;
import com.evnevo.AndroidApp._AbstractResourceTaker;

import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import jodd.util.Base64;

import org.apache.http.conn.HttpHostConnectException;

/**
 * Fragment "Synopsis" in Movie Detail Activity (MovieDetailActivity)
 */
@SuppressLint("ValidFragment")
public class MovieDetailFragment extends _AbstractFragment {

    /**
     * call state, index of isCalling / isCalled
     * 0: ADSourceTaker
     * 1: ADTaker
     * 2: MovieDBTaker
     * 3: StillTaker
     * 4: LikeTaker
     * 5: RedeemTaker
     */
    private boolean[] isCalling = new boolean[] {false, false, false, false, false, false};
    /**
     * A slot is set true when its request finishes, on success or on failure, so it means "done",
     * not "succeeded". isCalling takes whatever getData returns, and no check in this class reads
     * it.
     */
    private boolean[] isCalled = new boolean[] {false, false, false, false, false, false};

    /**
     * Read from the "MODE" extra in onAttach. checkCompleted logs a different analytics event for
     * 0 and for 1, and logs none for any other value.
     */
    public int intMode = 0;
    /**
     * Read from the "SHOWID" extra in onAttach. It is the key for the movie lookup and for the
     * still, like and redeem requests, so it must be set before onStart runs loadData.
     */
    public String strShowId = null;

    public ADView adView;
    public Gallery galleryMoviestill;
    public ImageView btnRedeem;
    public ImageView imgLikeIcon;
    public TextView txtLike;


    /**
     * Stays null until the movie DB callback runs. It can still be null afterwards if the id is
     * not found, and checkCompleted then shows a missing-article error instead of the synopsis.
     */
    public MovieInfo movieInfo = null;
    public Bitmap currentBannerBitmap = null;
    public ArrayList<String> movieStillInfo = null;
    /**
     * Filled by the like request and changed in place by a successful like, so the count and the
     * liked flag stay in step with what is shown.
     */
    public LikeBean likeBean = null;
    public List<RedeemItemBean> redeemItemList = null;

    /**
     * Kept from onCreateView because the gallery adapter inflates its trailer item layout with it
     * later, on the handler.
     */
    LayoutInflater inflater;
    public ViewGroup parentView;
    Gallery glyTab;

    /**
     * With this constructor glyTab stays null.
     */
    public MovieDetailFragment() {};

    /**
     * glyTab is the tab gallery of the parent screen. The comment button moves it to position 0.
     */
    public MovieDetailFragment(Gallery glyTab) {
        this.glyTab = glyTab;
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Keeps this instance across configuration changes, so loaded fields such as movieInfo and
        // likeBean survive while onCreateView builds new views.
        this.setRetainInstance(true);
        super.onCreate(savedInstanceState);

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Inflates the layout and binds the views. It wires the like and comment buttons and keeps the
     * inflater and the root view. Data is filled in later by the load callbacks, not here.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final ViewGroup vw = (ViewGroup)inflater.inflate(R.layout.fragment_moviedetail, null);

        adView = (ADView) vw.findViewById(R.id.adView);
        adView.setADTaker(rat.getADTaker());

        imgLikeIcon = (ImageView)vw.findViewById(R.id.imgLikeIcon);
        // Acts only for a logged-in passport user. With no likeBean yet the movie is treated as
        // not liked, so a like request is still sent.
        vw.findViewById(R.id.btnLike).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (rat.getPassport().isMPassportLogin()) {
                    boolean bnCurrentLiked = false;
                    if (likeBean != null) {
                        bnCurrentLiked = likeBean.bnYouLiked;
                    }
                    // Not yet liked: show a loading dialog and send the like. If already liked,
                    // only a message dialog is shown.
                    if (bnCurrentLiked == false) {
                        showLoading(R.string.loading
                                , R.string.loading_msg_submit, null);
                        // A true result updates the counter and the icon. A false result leaves
                        // the loading dialog in place and posts nothing.
                        rat.getPassport().likeShow(strShowId, new BasicCallBack<Boolean>() {
                            @Override
                            public void recivedData(Boolean bnIsLiked) {
                                if (bnIsLiked) {
                                    // intLike becomes -1 when there is no likeBean, which tells
                                    // the posted runnable to leave the count text alone. With a
                                    // bean showing 12, the count goes to 13 and 13 is displayed.
                                    final int intLike;
                                    if (likeBean != null) {
                                        likeBean.bnYouLiked = true;
                                        likeBean.intLike ++;
                                        intLike = likeBean.intLike;
                                    } else {
                                        intLike = -1;
                                    }
                                    // View changes and dialogs are posted to _Handler instead of
                                    // being done directly in this callback.
                                    _Handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (intLike >= 0) {
                                                txtLike.setText("" + intLike);
                                            }
                                            imgLikeIcon.setImageResource(R.drawable.profile_tab_like_off);
                                            dismissLoading();

                                            String strMessage = getResources().getString(R.string.txtLikeSuccess);
                                            String strConfirm = getResources().getString(R.string.btnConfirm);
                                            showError("", strMessage
                                                    , strConfirm, new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(DialogInterface dialog, int which) {

                                                        }
                                                    }, null);
                                            FlurryAgent.logEvent("Action - Like Movie");
                                        }
                                    });

                                    // Reports the like of the whole movieInfo through
                                    // MESubmitStatus once the passport has accepted it.
                                    MESubmitStatus submitStatus = new MESubmitStatus(getActivity(), rat.getPassport());
                                    submitStatus.likeMovie(movieInfo);
                                }

                            }

                            @Override
                            public void onFail(Exception ex) {
                                dismissLoading();
                                String strMessage = getResources().getString(R.string.txtLikeFail);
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
                        // Logged as soon as the request is sent, without waiting for its result.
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

        txtLike = (TextView)vw.findViewById(R.id.txtLike);

        galleryMoviestill = (Gallery)vw.findViewById(R.id.galleryMoviestill);

        btnRedeem = (ImageView)vw.findViewById(R.id.btnRedeem);

        // The comment button only moves the tab gallery to its first entry.
        vw.findViewById(R.id.btnComment).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                glyTab.setSelection(0);
            }
        });

        this.inflater = inflater;
        // Root of this fragment's views. The local findViewById searches from here, so lookups
        // work only after this method has run.
        this.parentView = vw;
        return vw;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, so returning to the screen fetches all the data again behind a
        // loading dialog.
        loadData();
    }

    @Override
    public void onPause() {
        // Pauses the ad with the fragment. onResume both resumes and restarts it.
        if (adView != null) {
            adView.pauseAD();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (adView != null) {
            adView.resumeAD();
            adView.startAD();
        }
    }

    @Override
    public void onDestroy() {
        // Clears the banner view before recycling the bitmap, so the view no longer draws a
        // recycled bitmap. Each step swallows any exception, including a null bitmap or a missing
        // view.
        adView.destroy();

        try {
            ((ImageView)findViewById(R.id.imgMovBanner)).setImageBitmap(null);
        } catch (Exception ex) {

        }
        try {
            currentBannerBitmap.recycle();
        } catch (Exception ex) {

        }
        super.onDestroy();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (!(activity instanceof MovieDetailActivity)) {
            if (ResourceTaker.ISDEBUG)
                Log.w(this.getClass().getName(), "The parent activity is not MovieDetailActivity! It is " + activity.getClass().getName());
        }

        // A missing extras bundle leaves intMode at 0 and strShowId null. A missing "MODE" key
        // also gives 0.
        Bundle bundle = activity.getIntent().getExtras();
        if (bundle != null) {
            intMode = bundle.getInt("MODE");
            strShowId = bundle.getString("SHOWID");
        }

        // Sets up the shared image loader before any load: no fade-in and no placeholder image,
        // for the banner and gallery loads that follow.
        imageLoader.setImageFadeIn(false);
        imageLoader.setLoadingImage(null);
    }


    /**
     * Load data for UI populate
     */
    public void loadData() {
        // Opens one loading dialog that checkCompleted dismisses. The six requests run
        // independently and report through their callbacks in any order.
        showLoading(R.string.loading
                , R.string.loading_msg_downloadserver, null);

        // Slot 0, the ad source. Only completion is recorded; checkCompleted later reads the
        // source through getCurrentData.
        isCalling[0] = rat.getADSourceTaker().getData(new BasicCallBack<Map<String, String>>() {
            @Override
            public void recivedData(Map<String, String> mpData) {
                if (ResourceTaker.ISDEBUG) {
                    Log.i(this.getClass().getName(), "ADSource: "+mpData.get("ADSOURCE")+" ID: "+mpData.get("ADPARAM"));
                }

                isCalling[0] = false;
                isCalled[0] = true;
                checkCompleted();
            }

            @Override
            public void onFail(Exception ex) {
                rat.setLastError(ex);
                isCalling[0] = false;
                isCalled[0] = true;
                checkCompleted();
            }
        });

        // Slot 1, the ad list. The list itself is not kept here; completion is what matters for
        // checkCompleted.
        isCalling[1] = rat.getADTaker().getData(new BasicCallBack<List<ADBean>>() {
            @Override
            public void recivedData(List<ADBean> dataSource) {

                isCalling[1] = false;
                isCalled[1] = true;
                checkCompleted();
            }

            @Override
            public void onFail(Exception ex) {
                rat.setLastError(ex);
                isCalling[1] = false;
                isCalled[1] = true;
                checkCompleted();
            }
        });

        isCalling[2] = rat.getMovieDBTaker().getData(new BasicCallBack<MovieDBUtil>() {
            @Override
            public void recivedData(MovieDBUtil dbUtil) {
                if (ResourceTaker.ISDEBUG)
                    Log.d(this.getClass().getName(), "Movie DB got");
                // Looks up the movie by strShowId in the map the DB returns. A missing id leaves
                // movieInfo null.
                movieInfo = dbUtil.getMovieInfo(strShowId).get(strShowId);

                isCalling[2] = false;
                isCalled[2] = true;
                checkCompleted();

                // The flags are set before these calls. Whichever of the DB and still requests
                // finishes second finds both flags set and builds the gallery.
                displayMovieStill();
            }

            @Override
            public void onFail(Exception ex) {
                rat.setLastError(ex);
                if (_AbstractResourceTaker.ISDEBUG)
                    Log.d(this.getClass().getName(), "Movie DB fail", ex);
                // Stops before using resources once the fragment has left its activity.
                if (_self.isDetached() || _self.getActivity() == null) return;
                String strMessage = getResources().getString(R.string.error_unknown_loadingshow);
                // The exception type picks the message; the first matching branch wins, and
                // anything unmatched keeps the unknown-loading message. isCalled[2] is not set on
                // this path, so the synopsis is not rendered.
                if (ex instanceof SocketTimeoutException) {
                    strMessage = getResources().getString(R.string.error_network_timeout);
                } else if (ex instanceof UnknownHostException) {
                    strMessage = getResources().getString(R.string.error_no_network);
                } else if (ex instanceof SocketException){
                    strMessage = getResources().getString(R.string.error_network_timeout);
                } else if (ex instanceof HttpHostConnectException) {
                    strMessage = getResources().getString(R.string.error_server_maintain);
                }
                showError("", strMessage, new DialogInterface.OnCancelListener() {

                    @Override
                    public void onCancel(DialogInterface dialog) {
                        // Cancelling the error dialog closes the whole detail screen.
                        getActivity().finish();
                    }
                });
            }
        });

        // Slot 3, the list of still image URLs for this show. Failure only marks the slot done.
        isCalling[3] = rat.getMovieStillTaker().getData(strShowId, new BasicCallBack<ArrayList<String>>() {
            @Override
            public void recivedData(ArrayList<String> alStillInfo) {
                if (ResourceTaker.ISDEBUG)
                    Log.d(this.getClass().getName(), "Still API got");
                movieStillInfo = alStillInfo;

                isCalling[3] = false;
                isCalled[3] = true;

                displayMovieStill();
            }

            @Override
            public void onFail(Exception ex) {
                rat.setLastError(ex);
                if (_AbstractResourceTaker.ISDEBUG)
                    Log.d(this.getClass().getName(), "Still API fail", ex);
                isCalling[3] = false;
                isCalled[3] = true;
            }
        });

        // Slot 4, the like count and whether this user has liked the show.
        isCalling[4] = rat.getShowLikeTaker().getData(strShowId, new BasicCallBack<LikeBean>() {
            @Override
            public void recivedData(final LikeBean bean) {
                if (ResourceTaker.ISDEBUG)
                    Log.d(this.getClass().getName(), "Like API got");
                likeBean = bean;

                isCalling[4] = false;
                isCalled[4] = true;

                // The liked state shows profile_tab_like_off and the unliked state
                // profile_tab_like_on, the same pairing the like button uses after a successful
                // like.
                _Handler.post(new Runnable() {

                    @Override
                    public void run() {
                        txtLike.setText("" + bean.intLike);

                        if (bean.bnYouLiked) {
                            imgLikeIcon.setImageResource(R.drawable.profile_tab_like_off);
                        } else {
                            imgLikeIcon.setImageResource(R.drawable.profile_tab_like_on);
                        }
                    }
                });
            }

            @Override
            public void onFail(Exception ex) {

                isCalling[4] = false;
                isCalled[4] = true;
            }
        });

        // Slot 5 is marked as calling by hand before the request starts.
        isCalling[5] = true;
        // Slot 5, the passport's redeem items. On success it hands over to displayRedeem. On
        // failure the button keeps whatever state the layout gave it.
        rat.getPassport().getRedeemItemList(2, new BasicCallBack<List<RedeemItemBean>>() {

            @Override
            public void recivedData(List<RedeemItemBean> redeemItemList) {
                MovieDetailFragment.this.redeemItemList = redeemItemList;
                if (ResourceTaker.ISDEBUG)
                    Log.d(this.getClass().getName(), "Redeem List got.");

                isCalling[5] = false;
                isCalled[5] = true;

                displayRedeem();
            }

            @Override
            public void onFail(Exception ex) {
                isCalling[5] = false;
                isCalled[5] = true;
            }
        });
    }

    /**
     * Populate the synopsis once the AD source, AD and movie DB calls are completed
     */
    private void checkCompleted() {

        // Needs slots 0, 1 and 2 done and the fragment still attached; otherwise it returns
        // quietly and waits for a later callback. Each of the three callbacks calls it, so only
        // the last one to finish gets past this check.
        if (!_self.isDetached() && _self.getActivity() != null) {
            if (isCalled[0]
                    && isCalled[1]
                    && isCalled[2]) {

                dismissLoading();

            } else {
                return;
            }
        } else {
            return;
        }

        // Attachment is checked again inside the runnable because the fragment can be detached
        // between posting and running.
        _Handler.post(new Runnable() {
            @Override
            public void run() {
                if (!_self.isDetached() && _self.getActivity() != null) {
                    // intMode 0 logs the now-showing event and 1 logs the coming event.
                    if (intMode == 0) {
                        FlurryAgent.logEvent("Movie Synopsis - Now Showing");
                    } else if (intMode == 1) {
                        FlurryAgent.logEvent("Movie Synopsis - Coming");
                    }

                } else {
                    return;
                }

                // isAdded is also required here, since the code below reads resources and the
                // activity.
                if (!_self.isDetached() && isAdded()) {
                    ADSourceTaker adsTaker = rat.getADSourceTaker();
                    Map<String, String> mpADS = adsTaker.getCurrentData();
                    // Uses the source and parameter held by the ad source taker. When it has no
                    // data, the fixed source and id below are used.
                    if (mpADS != null) {
                        adView.switchADSource(_activity, mpADS.get("ADSOURCE"), mpADS.get("ADPARAM"));
                    } else {
                        adView.switchADSource(_activity, "MTELAD"
                                , "YOUR_AD_APP_ID");
                    }
                    adView.startAD();

                    if (movieInfo != null) {
                        final ImageView imgSynopsisBg = (ImageView) findViewById(R.id.imgMovBanner);
                        // The default banner URL is built from the API domain, the movie id and
                        // the common parameters. A non-empty bannerurl is Base64-decoded and
                        // replaces it.
                        String strBannerUrl = rat.getAPIDomain() + "/java/MTELMovieWidgetAPI/getmoviebanner.api?movieid="
                                + movieInfo.id + "&" + rat.getCommonParameter();
                        if (movieInfo.bannerurl != null && movieInfo.bannerurl.length() > 0) {
                            // The decoded bytes become a String using the platform's default
                            // charset.
                            strBannerUrl = new String(Base64.decode(movieInfo.bannerurl));
                        }
                        if (ResourceTaker.ISDEBUG)
                            Log.d(this.getClass().getName(), "moviecommentbackground strBannerUrl "+ strBannerUrl);
                        // The same processor both fades the bitmap and receives the load
                        // callbacks.
                        ImageBannerProcesser imageProcesser = new ImageBannerProcesser();
                        imageLoader.loadImage(strBannerUrl , imgSynopsisBg, imageProcesser, imageProcesser);
                        ViewGroup.LayoutParams bannerParams = imgSynopsisBg.getLayoutParams();
                        // Scales the banner to screen width at a 640:240 ratio. A width of 1080
                        // gives a height of 1080*240/640 = 405.
                        bannerParams.width = rat.getScreenWidth();
                        bannerParams.height =  rat.getScreenWidth()*240/640;
                        if (ResourceTaker.ISDEBUG)
                            Log.d(this.getClass().getName(), "moviecommentbackground bannerParams.width/height: "+ bannerParams.width + "/" + bannerParams.height);
                        imgSynopsisBg.setLayoutParams(bannerParams);
                        // Each view is listed once, even when this runs again.
                        if (!alImageViewNeedRecycle.contains(imgSynopsisBg)) {
                            alImageViewNeedRecycle.add(imgSynopsisBg);
                        }

                        View imgSynopsisBgShape = findViewById(R.id.imgMovBanner_Shape);
                        ViewGroup.LayoutParams widgetParams = imgSynopsisBgShape.getLayoutParams();
                        widgetParams.width = bannerParams.width;
                        // The shape overlay has the banner's width and is 40 dp shorter than the
                        // banner.
                        widgetParams.height = bannerParams.height - rat.xdp2pixels(40);
                        imgSynopsisBgShape.setLayoutParams(widgetParams);

                        ImageView[] imgRating = new ImageView[] {
                                (ImageView)findViewById(R.id.imgRating1)
                                , (ImageView)findViewById(R.id.imgRating2)
                                , (ImageView)findViewById(R.id.imgRating3)
                                , (ImageView)findViewById(R.id.imgRating4)
                                , (ImageView)findViewById(R.id.imgRating5)
                        };

                        // rating is read as an integer string and divided by 10. "35" gives 3.5:
                        // stars 1 to 3 are on (1, 2 and 3 are at most 3.5) and stars 4 and 5 are
                        // off. A null rating turns every star off, and a non-numeric string throws
                        // NumberFormatException.
                        float rating = 0;
                        if (movieInfo.rating != null) {
                            rating = Integer.parseInt(movieInfo.rating) / 10.0f;
                        }
                        for (int i=0;i<imgRating.length;i++) {
                            if (i+1 <= rating) {
                                imgRating[i].setImageDrawable(getResources().getDrawable(R.drawable.icon_star_on));
                            } else {
                                imgRating[i].setImageDrawable(getResources().getDrawable(R.drawable.icon_star_off));
                            }
                        }
                        TextView txtComment = (TextView)findViewById(R.id.txtComment);
                        txtComment.setText(movieInfo.comment);

                        TextView txtSynopsisContent = (TextView)findViewById(R.id.txtSynopsisContent);
                        txtSynopsisContent.setText(movieInfo.synopsis);

                        TextView txtSynopsisDate = (TextView)findViewById(R.id.txtSynopsisDate);
                        String txtDate = movieInfo.date;
                        txtSynopsisDate.setText(txtDate);

                        TextView txtSynopsisGenre = (TextView)findViewById(R.id.txtSynopsisGenre);
                        txtSynopsisGenre.setText(movieInfo.genre);

                        TextView txtSynopsisDuration = (TextView)findViewById(R.id.txtSynopsisDuration);
                        txtSynopsisDuration.setText(movieInfo.duration);

                        TextView txtSynopsisCategory = (TextView)findViewById(R.id.txtSynopsisCategory);
                        txtSynopsisCategory.setText(movieInfo.category);

                        TextView txtSynopsisLanguage = (TextView)findViewById(R.id.txtSynopsisLanguage);
                        txtSynopsisLanguage.setText(movieInfo.language);

                        TextView txtSynopsisDirector = (TextView)findViewById(R.id.txtSynopsisDirector);
                        txtSynopsisDirector.setText(movieInfo.director);

                        TextView txtSynopsisActor = (TextView)findViewById(R.id.txtSynopsisActor);
                        txtSynopsisActor.setText(movieInfo.actor);
                    } else {
                        // Shown when the lookup found no movie. Cancelling it closes the activity.
                        showError("", getString(R.string.error_loadingarticle_missing), new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                getActivity().finish();
                            }
                        });
                    }
                }
            }
        });
    }

    /**
     * Populate the gallery of video previews and movie stills
     */
    public void displayMovieStill() {

        // Builds the gallery only when slots 2 and 3 are both done and the fragment is attached.
        // The still request's failure path does not call this method.
        if (!_self.isDetached() && _self.getActivity() != null) {
            if (isCalled[3]
                    && isCalled[2]) {

            } else {
                return;
            }
        } else {
            return;
        }
        // A missing still list counts as empty, so the gallery can still show the video entries.
        if (movieStillInfo == null) {
            movieStillInfo = new ArrayList<String>();
        }

        // Video entries come first, in the fixed order trailer, making-of, CM, each added only
        // when the movie's flag for it is set. The click handler uses the same list, so adapter
        // positions and click positions match.
        final List<String> strStillVideos = new ArrayList<String>();
        if (movieInfo != null) {
            if (movieInfo.trailer) {
                strStillVideos.add("TRAILER");
            }
            if (movieInfo.makingof) {
                strStillVideos.add("MAKINGOF");
            }
            if (movieInfo.cm) {
                strStillVideos.add("CM");
            }
        }

        _Handler.post(new Runnable() {
            @Override
            public void run() {
                if (!_self.isDetached() && _self.getActivity() != null) {
                    BaseAdapter galleryAdapter = new BaseAdapter() {
                        @Override
                        public int getCount() {
                            // Videos plus stills. With the trailer and CM flags set and 5 stills:
                            // count 7, positions 0 and 1 are the videos, and positions 2 to 6 map
                            // to still indexes 0 to 4.
                            return movieStillInfo.size() + strStillVideos.size();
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
                                // Views are built only when convertView is null. A passed
                                // convertView is returned unchanged.
                                if (position < strStillVideos.size()) {

                                    String strVideoType = strStillVideos.get(position);
                                    LinearLayout vwParent = new LinearLayout(getActivity());
                                    ViewGroup vwBase = (ViewGroup) inflater.inflate(R.layout.listitem_moviedetailstilltrailer, null);
                                    ImageView imgVideoPreview = (ImageView) vwBase.findViewById(R.id.imgStillImage);
                                    ImageView imgMask = (ImageView) vwBase.findViewById(R.id.imgStillImageMask);
                                    TextView txtVideoType = (TextView) vwBase.findViewById(R.id.txtStillVideoTitle);


                                    String strImageUrl = null;
                                    // A non-empty custom name from movieInfo is used as the title;
                                    // otherwise the string resource for that type is used. Each
                                    // type has its own preview URL.
                                    if (strVideoType.equals("TRAILER")) {
                                        if (movieInfo.strtrailername != null && movieInfo.strtrailername.length() > 0) {
                                            txtVideoType.setText(movieInfo.strtrailername);
                                        } else {
                                            txtVideoType.setText(R.string.txtSynopsisTrailer);
                                        }
                                        strImageUrl = rat.getAPIDomain() + "/java/MTELMovieWidgetAPI/getmovietrailerpreview.api?movieid="
                                                + movieInfo.id + "&" + rat.getCommonParameter();
                                    } else if (strVideoType.equals("MAKINGOF")) {
                                        if (movieInfo.strmakingofname != null && movieInfo.strmakingofname.length() > 0) {
                                            txtVideoType.setText(movieInfo.strmakingofname);
                                        } else {
                                            txtVideoType.setText(R.string.txtSynopsisMakingOf);
                                        }
                                        strImageUrl = rat.getAPIDomain() + "/java/MTELMovieWidgetAPI/getmoviemakingofpreview.api?movieid="
                                                + movieInfo.id + "&" + rat.getCommonParameter();
                                    } else if (strVideoType.equals("CM")) {
                                        if (movieInfo.strcmname != null && movieInfo.strcmname.length() > 0) {
                                            txtVideoType.setText(movieInfo.strcmname);
                                        } else {
                                            txtVideoType.setText(R.string.txtSynopsisCM);
                                        }
                                        strImageUrl = rat.getAPIDomain() + "/java/MTELMovieWidgetAPI/getmoviecmpreview.api?movieid="
                                                + movieInfo.id + "&" + rat.getCommonParameter();
                                    }
                                    imgVideoPreview.setScaleType(ImageView.ScaleType.FIT_CENTER);
                                    // Each item takes a quarter of the width in landscape and four
                                    // fifths in portrait, at 400:266. Portrait at 1080 wide gives
                                    // 864 by 864*266/400 = 574.
                                    if (rat.getScreenWidth() > rat.getScreenHeight()) {
                                        int intWidth = rat.getScreenWidth() / 4;
                                        ((ImageFetcher) imageLoader).setImageSize(intWidth, intWidth * 266 / 400);
                                        vwParent.addView(vwBase, new LinearLayout.LayoutParams(intWidth, intWidth * 266 / 400));
                                    } else {
                                        int intWidth = rat.getScreenWidth() * 4 / 5;
                                        ((ImageFetcher) imageLoader).setImageSize(intWidth, intWidth * 266 / 400);
                                        vwParent.addView(vwBase, new LinearLayout.LayoutParams(intWidth, intWidth * 266 / 400));
                                    }
                                    if (ResourceTaker.ISDEBUG)
                                        Log.d(this.getClass().getName(), "load non-still image: "+ strImageUrl);
                                    // strImageUrl stays null for an unknown type, and no load is
                                    // started then.
                                    if (strImageUrl != null) {
                                        imageLoader.loadImage(strImageUrl, imgVideoPreview);
                                    }
                                    view = vwParent;
                                } else {
                                    // Skips past the video entries to index into the still list.
                                    int intImagePosition = position - strStillVideos.size();

                                    ImageView imgMovie;
                                    LinearLayout vwParent = new LinearLayout(getActivity());
                                    imgMovie = new com.evnevo.AndroidApp.Widget.ImageView(getActivity());
                                    imgMovie.setScaleType(ImageView.ScaleType.FIT_CENTER);
                                    if (rat.getScreenWidth() > rat.getScreenHeight()) {
                                        int intWidth = rat.getScreenWidth() / 4;

                                        ((ImageFetcher) imageLoader).setImageSize(intWidth, intWidth * 266 / 400);
                                        vwParent.addView(imgMovie, new LinearLayout.LayoutParams(intWidth, intWidth * 266 / 400));
                                    } else {
                                        int intWidth = rat.getScreenWidth() * 4 / 5;

                                        ((ImageFetcher) imageLoader).setImageSize(intWidth, intWidth * 266 / 400);
                                        vwParent.addView(imgMovie, new LinearLayout.LayoutParams(intWidth, intWidth * 266 / 400));
                                    }
                                    // Each still string is loaded directly as an image URL.
                                    imageLoader.loadImage(movieStillInfo.get(intImagePosition), imgMovie);
                                    if (!alImageViewNeedRecycle.contains(imgMovie)) {
                                        alImageViewNeedRecycle.add(imgMovie);
                                    }
                                    view = vwParent;
                                }
                            }
                            return view;
                        }

                        @Override
                        public void notifyDataSetChanged() {
                            super.notifyDataSetChanged();
                        }
                    };


                    // Set on the main thread, because this runnable was posted through _Handler.
                    galleryMoviestill.setAdapter(galleryAdapter);

                    // Click handling, selection and visibility are set only when there is at least
                    // one item.
                    if (galleryAdapter.getCount() > 0) {
                        galleryMoviestill.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View curView, int position, long itemId) {
                                // Only video entries react to a click. Stills do nothing. The type
                                // maps to VIDEOTYPE 0, 1 or 2 for trailer, making-of and CM.
                                if (position < strStillVideos.size()) {

                                    String strVideoType = strStillVideos.get(position);
                                    if (strVideoType.equals("TRAILER")) {
                                        Intent in = new Intent(getActivity(), MovieTrailerActivity.class);
                                        in.putExtra("SHOWID", movieInfo.id);
                                        in.putExtra("VIDEOTYPE", 0);
                                        startActivity(in);
                                    } else if (strVideoType.equals("MAKINGOF")) {
                                        Intent in = new Intent(getActivity(), MovieTrailerActivity.class);
                                        in.putExtra("SHOWID", movieInfo.id);
                                        in.putExtra("VIDEOTYPE", 1);
                                        startActivity(in);
                                    } else if (strVideoType.equals("CM")) {
                                        Intent in = new Intent(getActivity(), MovieTrailerActivity.class);
                                        in.putExtra("SHOWID", movieInfo.id);
                                        in.putExtra("VIDEOTYPE", 2);
                                        startActivity(in);
                                    }
                                }
                            }
                        });
                        galleryMoviestill.setSelection(0);
                        galleryMoviestill.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
    }

    /**
     * Determine if need redeem button
     */
    public void displayRedeem() {
        // Returns until the redeem request has finished. It is called only from that request's
        // success callback.
        if (isCalled[5]) {

        } else {
            return;
        }

        _Handler.post(new Runnable() {
            @Override
            public void run() {
                // A null or empty list leaves the button as it is.
                if (redeemItemList != null && redeemItemList.size() > 0) {

                    boolean bnItemFound = false;
                    for (final RedeemItemBean redeemItem : redeemItemList) {
                        if (ResourceTaker.ISDEBUG)
                            Log.d(this.getClass().getName(), "strShowId/redeemItem.strMovieId: " + strShowId +"/"+ redeemItem.strMovieId);
                        // Only the first item whose strMovieId matches strShowId wires the button.
                        // Later matches are skipped through bnItemFound.
                        if (!bnItemFound && redeemItem.strMovieId != null
                                && strShowId.equals(redeemItem.strMovieId)
                                ) {
                            bnItemFound = true;
                            if (ResourceTaker.ISDEBUG)
                                Log.d(this.getClass().getName(), "redeemItem found");
                            btnRedeem.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (ResourceTaker.ISDEBUG)
                                        Log.d(this.getClass().getName(), "btnRedeem onClick");
                                    if (rat.getPassport().isMPassportLogin()
                                            && rat.isSessionValid()) {
                                        Intent in = new Intent(getActivity(), RedeemItemDetailActivity.class);
                                        in.putExtra("REDEEMITEMID", redeemItem.strId);
                                        startActivity(in);
                                    } else {
                                        Intent intent = new Intent();
                                        intent.setClass(getActivity(), FBUserLoginActivity.class);
                                        getActivity().startActivity(intent);
                                    }
                                }
                            });
                            btnRedeem.setVisibility(View.VISIBLE);
                        }
                    }
                    // A non-empty list with no matching item hides the button.
                    if (!bnItemFound) {
                        btnRedeem.setVisibility(View.GONE);
                    }
                }
            }
        });
    }

    /**
     * Looks inside parentView, so it returns views only after onCreateView has set that field.
     */
    protected View findViewById(int id) {
        return parentView.findViewById(id);
    }

    /**
     * Fades a downloaded banner from partly opaque at the top to fully transparent at the bottom,
     * and also receives the loader's success and failure callbacks for it.
     */
    public class ImageBannerProcesser implements _InterfaceBitmapTransform, _InterfaceImageLoaderCallBack {

        /**
         * Hold the size of the most recently transformed bitmap.
         */
        int intWidth = 0;
        int intHeight = 0;

        @Override
        public Bitmap transform(Bitmap source) {
            // A null source gives null, with no bitmap created.
            if (source == null) {
                return null;
            }

            Bitmap bitmap = null;
            try {
                // A mutable source is faded in place and returned. An immutable one is copied into
                // a new bitmap so that it can be drawn on.
                if (source.isMutable()) {

                    intWidth = source.getWidth();
                    intHeight = source.getHeight();
                    bitmap = source;

                    Canvas bigCanvas = new Canvas(bitmap);
                    bigCanvas.drawBitmap(bitmap, 0, 0, null);
                    Paint paint = new Paint();
                    // A vertical gradient from alpha 0x70 at the top to alpha 0 at the bottom.
                    // DST_IN keeps the image's pixels but scales their alpha by the gradient's
                    // alpha.
                    LinearGradient shader = new LinearGradient(0, 0, 0,
                            intHeight, 0x70FFFFFF, 0x00FFFFFF,
                            Shader.TileMode.CLAMP);
                    paint.setShader(shader);
                    paint.setXfermode(new PorterDuffXfermode(
                            PorterDuff.Mode.DST_IN));
                    // 绘制
                    bigCanvas.drawRect(0, 0, intWidth,
                            bitmap.getHeight(), paint);
                } else {
                    // Makes a mutable ARGB_8888 copy of the source.
                    bitmap = source.copy(Bitmap.Config.ARGB_8888, true);

                    intWidth = bitmap.getWidth();
                    intHeight = bitmap.getHeight();
                    if (ResourceTaker.ISDEBUG)
                        Log.d(this.getClass().getName(),"ImageBannerProcesser transform: bitmap size:" + intWidth + " x " + intHeight);
                    // A new blank bitmap of the same size receives the copy and then the gradient.
                    // That bitmap is returned, and the source is never drawn on.
                    Bitmap newBitmap = Bitmap.createBitmap(intWidth, intHeight, Bitmap.Config.ARGB_8888);
                    Canvas bigCanvas = new Canvas(newBitmap);
                    bigCanvas.drawBitmap(bitmap, 0, 0, null);
                    // The intermediate copy is recycled once it has been drawn into newBitmap.
                    bitmap.recycle();
                    Paint paint = new Paint();
                    LinearGradient shader = new LinearGradient(0, 0, 0,
                            intHeight, 0x70FFFFFF, 0x00FFFFFF,
                            Shader.TileMode.CLAMP);
                    paint.setShader(shader);
                    paint.setXfermode(new PorterDuffXfermode(
                            PorterDuff.Mode.DST_IN));
                    // 绘制
                    bigCanvas.drawRect(0, 0, intWidth,
                            source.getHeight(), paint);

                    bitmap = newBitmap;
                }

            } catch (OutOfMemoryError err) {
                // Reports the error through rat, then rethrows it so the loader still sees the
                // load fail.
                rat.handleOutOfMemoryError(err);
                throw err;
            }
            return bitmap;
        }

        @Override
        public boolean isAllowCacheBitmap () {
            // Always returns false for the loader's question about caching this transformed
            // bitmap.
            return false;
        }

        @Override
        public String getTransformKey () {
            // A fixed key identifying this transform to the loader.
            return "ImageBannerFadeOut";
        }

        @Override
        public void onDownloadFail(ImageView imgView) {

        }

        @Override
        public void onImageLoaded(ImageView imgView) {
            // Logs the message whether or not debug mode is on.
            Log.d(this.getClass().getName(), "Movie detail banner loaded!!");
        }
    }
}
