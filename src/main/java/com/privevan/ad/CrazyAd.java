/*
 * Fetches a campaign for one zone and opens AmazeAdActivity to show it. When info arrives,
 * parseInfo fills mInfo and adType picks the flow: types 0 and 3 first make sure every image is
 * cached, while types 1 and 2 launch at once. Downloads run on a five-thread pool, and each one
 * that succeeds bumps a shared counter before calling showCrazyAd. The launch happens only after
 * the counter reaches the total. isShownCrazyAd gates every launch: going to the background or
 * being destroyed clears it, and a new fetch sets it.
 */
package com.privevan.ad;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Random;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

class CrazyAd extends BaseAmazeAd implements AppStateChangeHandler.AppStateChangeCallBack {
	private CrazyAdInfo mInfo;
	private String mGetInfoURL;
	private boolean isShownCrazyAd;
	private NetworkManager.GetInfo mGetInfoTask;
	private ThreadPoolExecutor mThreadPoolExecutor;
	private String[] mBannerNames;
	private int downloadedImageCount;
	private int totalImageCount;

	CrazyAd(Context context, String zone, String pID) {
		super(context);

		// The zone must be set before the URL is built, because getZone() is appended to it below.
		setZone(zone);

		StringBuilder ui = new StringBuilder();
		ui.append(Constants.API_GET_CRAZY_BANNER);
		ui.append("&dname=");
		ui.append(Constants.UserName);
		ui.append("&pid=");
		ui.append(pID);
		ui.append("&did=");
		ui.append(Constants.UDID);
		ui.append("&zone=");
		ui.append(getZone());
		ui.append("&size=0,351,");
		ui.append(Constants.SCREEN_WIDTH);
		ui.append(",48");
		mGetInfoURL = ui.toString();
		// The constructor starts the first fetch straight away, with no separate call needed.
		doAppMoveToForeground();
	}

	@Override
	public void doAppMoveToBackground() {
		// Downloads that finish while the app is in the background still count, but showCrazyAd
		// will not open the activity.
		isShownCrazyAd = false;
	}

	@Override
	public void doAppMoveToForeground() {
		getAmazeAdInfo();
	}

	@Override
	public void doAppKilled() {
		destoryCrazyAd();
	}

	private void getAmazeAdInfo() {
		Configure.Info("CrazyAd get ad in zone " + getZone() + ".");
		isShownCrazyAd = true;
		// Any fetch still pending is cancelled, so a late result from it cannot overwrite mInfo.
		if (mGetInfoTask != null) {
			mGetInfoTask.cancel();
		}
		mGetInfoTask = new NetworkManager.GetInfo() {
			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				Configure.Log("CrazyAd GetInfo result: " + result);
				if (parseInfo(result)) {
					Configure.Log("CrazyAd GetInfo result success");
					boolean isRandom = false;
					if (mInfo.isRandomDisplay) {
						Random random = new Random();
						// 0: Display image; 1: Do not display image
						isRandom = random.nextInt(1) == 0;
					} else {
						isRandom = true;
					}
					if (isRandom) {
						// Any adType other than 0 to 3 parses successfully but shows nothing.
						if (mInfo.adType == 0 || mInfo.adType == 3) {
							doCrazyAd();
						} else if (mInfo.adType == 1 || mInfo.adType == 2) {
							doAddictiveAd();
						}
					}
				}
			}
		};
		mGetInfoTask.setURL(mGetInfoURL);
		mGetInfoTask.excute();
	}

	private void doCrazyAd() {
		// Several image URLs arrive joined by '&'. A name is built from each URL's last segment,
		// for example ".../ad1.png" becomes "amazecache_ad1.png".
		String[] imgUrls = mInfo.imgURL.split("&");
		if (imgUrls != null && imgUrls.length > 0) {
			downloadedImageCount = 0;
			totalImageCount = imgUrls.length;
			mBannerNames = new String[totalImageCount];
			if (mThreadPoolExecutor == null || mThreadPoolExecutor.isShutdown()
					|| mThreadPoolExecutor.isTerminated()) {
				// The queue is unbounded, so tasks are only rejected after shutdown;
				// CallerRunsPolicy then runs them on the calling thread.
				mThreadPoolExecutor = new ThreadPoolExecutor(5, 5, 60,
						TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(),
						new ThreadPoolExecutor.CallerRunsPolicy());
			}
			for (int i = 0; i < totalImageCount; i++) {
				int start = imgUrls[i].lastIndexOf("/") + 1;
				mBannerNames[i] = Constants.PERFIX_IMG_CACHE
						+ imgUrls[i].substring(start);
				final String bannerName = mBannerNames[i];
				// Cached images count as done at once. For example, with 3 URLs and 1 cached, the
				// count starts at 1 of 3.
				if (isImageCached(bannerName)) {
					downloadedImageCount++;
				} else {
					Configure.Log("CrazyAd download img from url");
					NetworkManager.GetImage getImage = new NetworkManager.GetImage() {
						@Override
						protected void onPostExecute(Bitmap result) {
							super.onPostExecute(result);
							// A null or zero-sized bitmap, or a write failure, never increments
							// the count, so that campaign is not shown on this fetch.
							if (null != result) {
								try {
									if (result.getWidth() > 0
											&& result.getHeight() > 0) {
										FileOutputStream fos = getContext()
												.openFileOutput(bannerName,
														Context.MODE_PRIVATE);
										result.compress(Bitmap.CompressFormat.PNG, 100,
												fos);
										fos.flush();
										fos.close();
										downloadedImageCount++;
										showCrazyAd();
									}
								} catch (FileNotFoundException e) {
									e.printStackTrace();
								} catch (IOException e) {
									e.printStackTrace();
								}
							}
							if (result != null) {
								if (!result.isRecycled()) {
									// The bitmap is recycled after being written to disk, because
									// only the saved file name is passed on.
									result.recycle();
								}
							}
							System.gc();
						}
					};
					getImage.setURL(imgUrls[i]);
					mThreadPoolExecutor.execute(getImage);
				}
			}
			// This call covers the case where every image was already cached, since no download
			// callback would fire then.
			showCrazyAd();
		}
	}

	/**
	 * Synchronized so that checking and resetting the counter happen as one step for each caller.
	 */
	private synchronized void showCrazyAd() {
		if (isShownCrazyAd) {
			Configure.Log("CrazyAd downloaded images: " + downloadedImageCount
					+ "/" + totalImageCount);
			if (totalImageCount == downloadedImageCount && mBannerNames != null) {
				// The counter is reset right after the totals match, so a later call cannot launch
				// the same ad again.
				downloadedImageCount = 0;
				Bundle bundle = new Bundle();
				if (mInfo.adType == 3) {
					bundle.putInt(Constants.KEY_BANNER_TYPE,
							Constants.VideoAd);
				} else {
					bundle.putInt(Constants.KEY_BANNER_TYPE, Constants.CrazyAd);
				}
				bundle.putParcelable(Constants.KEY_BANNER_INFO, mInfo);
				bundle.putStringArray(Constants.KEY_BANNER_IMAGES, mBannerNames);
				Intent intent = new Intent(getContext(),
						AmazeAdActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
				intent.putExtras(bundle);
				try {
					getContext().startActivity(intent);
				} catch (Exception e) {
					Configure.Error("Start Activity Fail!");
					e.printStackTrace();
				}
			}
		}
	}

	private void doAddictiveAd() {
		// Requires a link beginning with "http", which covers https too; otherwise nothing opens.
		if (isShownCrazyAd && mInfo.addictiveLink != null
				&& mInfo.addictiveLink.startsWith("http")) {
			Bundle bundle = new Bundle();
			bundle.putInt(Constants.KEY_BANNER_TYPE, Constants.AddictiveAd);
			bundle.putParcelable(Constants.KEY_BANNER_INFO, mInfo);
			Intent intent = new Intent(getContext(), AmazeAdActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
			intent.putExtras(bundle);
			try {
				getContext().startActivity(intent);
			} catch (Exception e) {
				Configure.Error("Start Activity Fail!");
				e.printStackTrace();
			}
		}
	}

	/**
	 * Parses the response into mInfo and returns true only when every field for its adType was
	 * read. A non-empty response is saved as the zone's history, and a null or blank one is
	 * replaced by the saved copy. Any parse error, such as a bad number or a short array, sets
	 * mInfo to null and returns false.
	 */
	private boolean parseInfo(String campignString) {
		boolean isSuccess = false;
		try {
			mInfo = new CrazyAdInfo();

			if (campignString != null && campignString.trim().length() != 0) {
				saveCampignToHistory(Constants.CrazyAd, getZone(),
						campignString);
			} else {
				campignString = getCampignFromHistory(Constants.CrazyAd,
						getZone());
			}

			String[] tempInfo = getCampignInfos(campignString);

			if (tempInfo != null) {
				mInfo.campaignId = tempInfo[0];
				mInfo.executionType = Integer.parseInt(tempInfo[1]);
				mInfo.displayStyle = Integer.parseInt(tempInfo[2]);
				mInfo.imgURL = tempInfo[3];
				mInfo.tapThroughLink = tempInfo[4];
				mInfo.alertMsg = tempInfo[5];
				mInfo.alertMsgLanguage = tempInfo[6];
				mInfo.bannerDuration = Integer.parseInt(tempInfo[7]);
				mInfo.isRepeat = (Integer.parseInt(tempInfo[8]) == 0);
				mInfo.timeout = Integer.parseInt(tempInfo[9]);
				mInfo.isRandomDisplay = false;
				mInfo.adType = Integer.parseInt(tempInfo[11]);

				// Types 1 and 2 read fields 12 to 14 (link, height, width), type 3 reads fields 15
				// to 18 (video fields), and other types read neither set.
				if (mInfo.adType == 1 || mInfo.adType == 2) {
					mInfo.addictiveLink = tempInfo[12];
					mInfo.bannerHeight = Integer.parseInt(tempInfo[13]);
					mInfo.bannerWidth = Integer.parseInt(tempInfo[14]);
				} else if (mInfo.adType == 3) {
					mInfo.videoStyle = Integer.parseInt(tempInfo[15]);
					mInfo.isVideoControlBar = (Integer.parseInt(tempInfo[16]) == 1);
					mInfo.videoAdURL = tempInfo[17];
					mInfo.fullVideoURL = tempInfo[18];
				}
				isSuccess = true;
			}
		} catch (Exception e) {
			Configure.Error("CrazyAd parseInfo Fail!");
			e.printStackTrace();
			mInfo = null;
		}
		return isSuccess;
	}

	private void destoryCrazyAd() {
		Configure.Info("CrazyAd destory.");
		// Clearing this flag first stops downloads still in the pool from opening the activity.
		isShownCrazyAd = false;
		if (mGetInfoTask != null) {
			mGetInfoTask.cancel();
			mGetInfoTask = null;
		}
		if (mThreadPoolExecutor != null) {
			// shutdown() still lets queued downloads finish. Nulling the field makes doCrazyAd
			// create a fresh pool next time.
			mThreadPoolExecutor.shutdown();
			mThreadPoolExecutor = null;
		}
	}
}
