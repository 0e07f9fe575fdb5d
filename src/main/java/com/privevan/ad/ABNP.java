/*
 * Runs one banner ad slot. It builds a request URL, fetches campaign text either on a repeating
 * timer or once per start, and parses it into an ABNPInfo, falling back to the last saved campaign
 * when the reply is blank. It then shows either a web banner or downloaded images in the attached
 * view. The app-state callbacks start and stop the timer and tear everything down. Timer ticks hop
 * to the shared Handler, and image callbacks share the download counters with setABNP. The
 * constructor must call initialABNP before doAppMoveToForeground so that the first shown campaign
 * gets the show animation.
 */
package com.privevan.ad;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

class ABNP extends BaseAmazeAd implements AppStateChangeHandler.AppStateChangeCallBack {

    /**
     * Static and built with the no-argument constructor, so it is bound to the looper of the
     * thread that first loads the class and is shared by every instance; timer ticks are re-posted
     * through it instead of running on the Timer thread.
     */
    private static final Handler mHandler = new Handler();

    private ABNPView mAbnpView;
    private boolean isAutoReload;
    private boolean isPaused;

    private ThreadPoolExecutor mThreadPoolExecutor;
    private Timer mABNPTimer;
    private TimerTask mGetInfoTimerTask;
    private String mGetInfoURL;
    private NetworkManager.GetInfo mGetInfoTask;

    private ABNPInfo mInfo;
    private String[] mBannerNames;
    /**
     * Incremented for each cached or newly saved image; setABNP shows the batch only once this
     * equals totalImageCount.
     */
    private int downloadedImageCount;
    private int totalImageCount;
    private boolean isFirstEnter;

    /**
     * Value passed to the status listener: 1 is set before every parse, and 0 only after a fresh
     * server campaign is shown.
     */
    private int campaignStatus;
    private boolean isGetCampaignFromHistory;

    public ABNP(Context ctx, String zone, ABNPView view, String p,
                boolean autoReload) {
        super(ctx);
        setZone(zone);
        mAbnpView = view;
        isAutoReload = autoReload;
        isPaused = false;
        mAbnpView.setABNPController(this);
        mAbnpView.setClickable(false);
        String api = Constants.API_GET_ABNP;
        // A zone of "s", in any case, switches to the sponsor endpoint.
        if (zone.equalsIgnoreCase("s")) {
            api = Constants.API_GET_SPONSOR;
        }
        // Built once; getInfoURL runs String.format on it with width and height, so every % in the
        // assembled string is read as a format directive.
        mGetInfoURL = api + "&dname=" + Constants.UserName + "&pid=" + p + "&did=" + Constants.UDID
                + "&zone=" + getZone();
        initialABNP();
        // Starts the repeating timer or, without auto-reload, fetches once right away.
        doAppMoveToForeground();
    }

    @Override
    public void doAppMoveToBackground() {
        stopABNPGetInfoTimer();
    }

    @Override
    public void doAppMoveToForeground() {
        startABNPGetInfoTimer();
    }

    @Override
    public void doAppKilled() {
        destoryABNP();
    }

    /**
     * Reload ABNP view.
     */
    void reloadABNP() {
        // Stopping nulls mABNPTimer in auto-reload mode, so the restart sees no timer and
        // schedules with zero delay, giving an immediate fetch.
        stopABNPGetInfoTimer();
        startABNPGetInfoTimer();
    }

    /**
     * Pause the auto refresh ABNP.
     */
    void pasueABNP(boolean pause) {
        // Checked only by the timer task, so it skips periodic fetches but does not stop a reload
        // in non-auto mode or a reply already in flight.
        isPaused = pause;
    }

    boolean isPasued() {
        return isPaused;
    }

    /**
     * Intial ABNP view.
     */
    private void initialABNP() {
        isFirstEnter = true;
        isGetCampaignFromHistory = true;
    }

    private String getInfoURL() {
        int width = 0;
        int height = 0;
        // Width and height stay 0 once the view has been released by destoryABNP.
        if (mAbnpView != null) {
            width = mAbnpView.getWidth();
            height = mAbnpView.getHeight();
        }
        String url = String.format(mGetInfoURL, width, height);
        return url;
    }

    /**
     * Start ABNP get info timer, will trigger getting ABNP campaign.
     */
    private void startABNPGetInfoTimer() {
        if (isAutoReload) {
            long delay = 0;
            // A timer that is still alive means start ran without a stop; it is replaced and the
            // first run waits a full interval. For example, a bannerInterval of 30 gives a delay
            // and period of 30000 ms.
            if (mABNPTimer != null) {
                mABNPTimer.cancel();
                delay = Constants.bannerInterval * 1000;
            }
            mABNPTimer = new Timer();
            mABNPTimer.schedule(getGetInfoTimerTask(), delay,
                    Constants.bannerInterval * 1000);
        } else {
            // Without auto-reload, each foreground or reload fetches exactly once.
            getAmazeAdInfo();
        }
    }

    /**
     * Stop ABNP get info timer.
     */
    private void stopABNPGetInfoTimer() {
        // In non-auto mode no timer is ever created, so only the task is cleared.
        if (isAutoReload && mABNPTimer != null) {
            mABNPTimer.cancel();
            mABNPTimer = null;
        }
        // Cancel the timer task and remember to set it null after cancelling it.
        if (mGetInfoTimerTask != null) {
            mGetInfoTimerTask.cancel();
            mGetInfoTimerTask = null;
        }
    }

    private TimerTask getGetInfoTimerTask() {
        // A new task is made on every call because a java.util.TimerTask can be scheduled only
        // once; it is stored so stopABNPGetInfoTimer can cancel it.
        mGetInfoTimerTask = new TimerTask() {

            @Override
            public void run() {
                Configure.Info("ABNP Checking Task.");
                // Fetches only when the view reports it is alive, auto-refresh is not paused and
                // the screen is on; otherwise the tick is dropped.
                if (mAbnpView.isABNPAlive() && !isPaused
                        && mAbnpView.getScreenStateType() == Constants.ScreenStateType.ScreenOn) {
                    mHandler.post(new Runnable() {

                        @Override
                        public void run() {
                            // Always hide the ABNP and then set ABNP new image content.
                            getAmazeAdInfo();
                        }
                    });
                }
            }
        };
        return mGetInfoTimerTask;
    }

    private void getAmazeAdInfo() {
        Configure.Info("ABNP get ad in zone " + getZone() + ".");
        // Any earlier request is cancelled before the field is replaced, so the field always
        // refers to the newest request.
        if (mGetInfoTask != null) {
            mGetInfoTask.cancel();
        }
        mGetInfoTask = new NetworkManager.GetInfo() {

            @Override
            protected void onPostExecute(final String result) {
                super.onPostExecute(result);
                Configure.Log("ABNP GetInfo result: " + result);
                if (mAbnpView != null) {
                    // The old content is hidden and made unclickable before the new campaign is
                    // parsed and built.
                    mAbnpView.setABNPViewGone();
                    mAbnpView.setABNPViewClickable(false);
                    // Set default status to show nothing.
                    campaignStatus = 1;
                    // The rebuild waits 250 ms after hiding, and the view is checked again because
                    // destoryABNP may have nulled it in the meantime.
                    mHandler.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            if (mAbnpView != null) {
                                if (parseInfo(result)) {
                                    Configure.Log("ABNP GetInfo result success");
                                    mAbnpView.setBannerInfo(mInfo);
                                    // A displayStyle of 8 takes the web banner path, and any other
                                    // value takes the image download path.
                                    if (mInfo.displayStyle == 8) {
                                        doWebBanner();
                                    } else {
                                        doABNP();
                                    }
                                    // The first successful display after initialABNP uses the show
                                    // animation, and later ones fade in.
                                    if (isFirstEnter) {
                                        mAbnpView.startShowAnimation();
                                        isFirstEnter = false;
                                    } else {
                                        mAbnpView.doFadeInAnimation();
                                    }
                                    // We do not need to reset campaign status
                                    // while we are getting campaign values from history.
                                    if (!isGetCampaignFromHistory) {
                                        campaignStatus = 0;
                                    }
                                }
                                // The listener is told on every completed fetch, including a
                                // failed parse, which reports 1.
                                if (mAbnpView.getOnStatusChangeListener() != null) {
                                    mAbnpView.getOnStatusChangeListener()
                                            .onStatusChange(campaignStatus, mAbnpView);
                                }
                            }
                        }
                    }, 250L);
                }
            }

        };
        mGetInfoTask.setURL(getInfoURL());
        mGetInfoTask.excute();
    }

    private void doABNP() {
        Configure.Log("ABNP doABNP");
        String[] imgUrls = mInfo.imgURL.split("&");
        if (imgUrls == null || imgUrls.length <= 0) {
            return;
        }
        // Start downloading all images
        downloadedImageCount = 0;
        totalImageCount = imgUrls.length;
        mBannerNames = new String[totalImageCount];
        // The pool is reused across fetches and rebuilt after destoryABNP nulls it. Because the
        // queue is unbounded, CallerRunsPolicy applies only to tasks rejected after a shutdown.
        if (mThreadPoolExecutor == null || mThreadPoolExecutor.isShutdown()
                || mThreadPoolExecutor.isTerminated()) {
            mThreadPoolExecutor = new ThreadPoolExecutor(5, 5, 60,
                    TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(),
                    new ThreadPoolExecutor.CallerRunsPolicy());
        }
        for (int i = 0; i < totalImageCount; i++) {
            // Set unique cache name for each banner.
            int lastIndex = imgUrls[i].lastIndexOf("/") + 1;
            mBannerNames[i] = "amazecache_" + imgUrls[i].substring(lastIndex);
            final String bannerName = mBannerNames[i];
            // A cached image counts as downloaded at once, with no request.
            if (isImageCached(bannerName)) {
                downloadedImageCount++;
            } else {
                NetworkManager.GetImage getImage = new NetworkManager.GetImage() {
                    @Override
                    protected void onPostExecute(Bitmap result) {
                        super.onPostExecute(result);
                        // A null or zero-size bitmap, or a failed write, leaves the count short,
                        // so this download never completes the batch.
                        if (result != null) {
                            try {
                                if (result.getWidth() > 0
                                        && result.getHeight() > 0) {
                                    FileOutputStream fos = getContext().openFileOutput(
                                            bannerName, Context.MODE_PRIVATE);
                                    result.compress(Bitmap.CompressFormat.PNG,
                                            100, fos);
                                    fos.flush();
                                    fos.close();
                                    downloadedImageCount++;
                                    // Whichever download saves last makes the counts equal and
                                    // triggers the display.
                                    setABNP();
                                }
                            } catch (FileNotFoundException e) {
                                e.printStackTrace();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                        // Only the saved file and its name are kept after this point, so the
                        // bitmap is released.
                        if (result != null && !result.isRecycled()) {
                            result.recycle();
                        }
                        System.gc();
                    }
                };
                getImage.setURL(imgUrls[i]);
                mThreadPoolExecutor.execute(getImage);
            }
        }
        // Covers a batch that is all cached: for example 3 cached URLs give 3 == 3 and the images
        // are shown at once. Otherwise the last download callback triggers the display.
        setABNP();
    }

    private void setABNP() {
        // TODO Image maybe download fail.
        // TODO maybe it does not reach the total
        // TODO so need to handle this issue
        if (totalImageCount == downloadedImageCount && mBannerNames != null) {
            // The count is reset so the same batch is not shown twice.
            downloadedImageCount = 0;
            try {
                if (mAbnpView != null) {
                    mAbnpView.setBannerImages(mBannerNames);
                    mAbnpView.setAnimatedBanner();
                    if (mAbnpView.isListAd()) {
                        mAbnpView.setBannerLayout();
                    }
                    mAbnpView.setABNPViewClickable(true);
                }
            } catch (Exception e) {
                // After a failure the view is hidden and the flags are reset, so the next success
                // uses the show animation again.
                mAbnpView.setABNPViewGone();
                initialABNP();
                e.printStackTrace();
            }
        }
    }

    private void doWebBanner() {
        Configure.Log("doWebBanner");
        try {
            if (mAbnpView != null) {
                // For list ads the layout is set before the web banner is loaded, unlike the image
                // path, which sets it after.
                if (mAbnpView.isListAd()) {
                    mAbnpView.setBannerLayout();
                }
                mAbnpView.setWebBanner();
                mAbnpView.setABNPViewClickable(true);
            }
        } catch (Exception e) {
            Configure.Error("doWebBanner Fail!");
            mAbnpView.setABNPViewGone();
            initialABNP();
            e.printStackTrace();
        }
    }

    private boolean parseInfo(String campignString) {
        boolean isSuccess = false;
        try {
            mInfo = new ABNPInfo();
            // A non-blank reply is saved as history for this zone before it is parsed; a blank or
            // null reply loads the last saved one instead.
            if (campignString != null && campignString.trim().length() != 0) {
                isGetCampaignFromHistory = false;
                // save info to history.
                saveCampignToHistory(1, getZone(), campignString);
            } else {
                isGetCampaignFromHistory = true;
                // get info from history.
                campignString = getCampignFromHistory(1, getZone());
            }
            String[] tempInfo = getCampignInfos(campignString);
            if (tempInfo != null) {
                mInfo.campaignId = tempInfo[0];
                // The fields are read by position. Indexes 0 to 7 are required, index 8 is not
                // read here, and indexes 9 and 10 give the size only when there are more than 9
                // parts.
                mInfo.executionType = Integer.parseInt(tempInfo[1]);
                mInfo.displayStyle = Integer.parseInt(tempInfo[2]);
                mInfo.imgURL = tempInfo[3];
                mInfo.tapThroughLink = tempInfo[4];
                mInfo.alertMsg = tempInfo[5];
                mInfo.alertMsgLanguage = tempInfo[6];
                mInfo.bannerDuration = Integer.parseInt(tempInfo[7]);
                // isRepeat is always set to true here, whatever the campaign contains.
                mInfo.isRepeat = true;
                if (tempInfo.length > 9) {
                    mInfo.bannerWidth = Integer.parseInt(tempInfo[9]);
                    mInfo.bannerHeight = Integer.parseInt(tempInfo[10]);
                }
                isSuccess = true;
            }
        } catch (Exception e) {
            Configure.Error("ABNP parseInfo Fail!");
            e.printStackTrace();
            mInfo = null;
        }
        return isSuccess;
    }

    /**
     * Destory ABNP view, thread pool, timer , timer task and so on.
     */
    void destoryABNP() {
        Configure.Info("ABNP destory.");
        // Teardown runs in order: timer, request, pool and view. shutdown() still runs queued
        // downloads, but their callbacks then find a null view, so setABNP and the delayed
        // runnable skip it.
        stopABNPGetInfoTimer();
        if (mGetInfoTask != null) {
            mGetInfoTask.cancel();
            mGetInfoTask = null;
        }
        if (mThreadPoolExecutor != null) {
            mThreadPoolExecutor.shutdown();
            mThreadPoolExecutor = null;
        }
        if (mAbnpView != null) {
            mAbnpView.destoryView();
            mAbnpView = null;
        }
    }

}
