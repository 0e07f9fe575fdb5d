/*
 * Loads one campaign for a zone and shows it in an ABOXView. The constructor builds the request
 * URL from the user name, pid, device id, zone and a size segment that uses the screen width, then
 * starts an asynchronous GetInfo. Its result is parsed by parseInfo, and on success doABOX either
 * reuses a cached image file or downloads and saves one before setABOX configures the view. The
 * view stays unclickable until setABOX succeeds.
 */
package com.privevan.ad;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

class ABOX extends BaseAmazeAd {
	private String mZone;
	private String mBannerName;
	private ABOXInfo mInfo;
	private ABOXView mAboxView;
	private String mGetInfoURL;
	private NetworkManager.GetInfo mGetInfoTask;

	public ABOX(Context context, String zone, ABOXView aboxView, String pid) {
		super(context);

		mZone = zone;
		mAboxView = aboxView;
		mAboxView.setClickable(false);

		mGetInfoURL = Constants.API_GET_ABOX + "&dname="+Constants.UserName+"&pid="+pid+"&did=" + Constants.UDID + "&zone=" + mZone
				+ "&size=0,351," + Constants.SCREEN_WIDTH + "," + 48;

		getAmazeAdInfo();
	}

	// Private method
	// ------------------------------------------------------------------------------------------------

	/**
	 * Get campaign id, banner image url, banner image size.
	 */
	private void getAmazeAdInfo() {
		// A pending request is cancelled before a new one replaces it.
		if (mGetInfoTask != null)
			mGetInfoTask.cancel();

		mGetInfoTask = new NetworkManager.GetInfo() {
			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				Configure.Log("ABOX GetInfo result: " + result);
				if (parseInfo(result))
					doABOX();
			}
		};

		mGetInfoTask.setURL(mGetInfoURL);
		mGetInfoTask.excute();
	}

	/**
	 * Set Amaze Ad image.
	 */
	private void doABOX() {
		// The cache name is the prefix plus the text after the last slash, so an imgURL ending in
		// /img/ad1.png gives amazecache_ad1.png; a URL with no slash uses the whole string.
		int lastIndex = mInfo.imgURL.lastIndexOf("/")+1;

		mBannerName = "amazecache_" + mInfo.imgURL.substring(lastIndex);
		
		 if (isImageCached(mBannerName))
			 setABOX();
			else {
				Configure.Log("ABOX download img from url");

				// Download images
				NetworkManager.GetImage getImage = new NetworkManager.GetImage() {
					@Override
					protected void onPostExecute(Bitmap result) {
						super.onPostExecute(result);
						
						// The bitmap is written as PNG to app-private storage, and the view is set
						// up only after the file is closed, because setABOX passes on just the
						// file name.
						if (result != null) {

							try {
								FileOutputStream fos = getContext()
										.openFileOutput(mBannerName,
												Context.MODE_PRIVATE);

								result.compress(Bitmap.CompressFormat.PNG, 100, fos);
								fos.flush();
								fos.close();
								setABOX();
							} catch (FileNotFoundException e) {
								e.printStackTrace();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}

						// The bitmap is recycled whether or not saving succeeded; the view works
						// from the saved file.
						if (result != null && !result.isRecycled())
							result.recycle();
						System.gc();
					}
				};
				getImage.setURL(mInfo.imgURL);
				getImage.excute();
			}
	}

	private void setABOX() {
		// Any exception while configuring the view hides it instead.
		try {
			mAboxView.setBannerImage(mBannerName);
			mAboxView.setBannerInfo(mInfo);
			mAboxView.setABOXViewVisible();
			mAboxView.setClickable(true);
			mAboxView.startShowAnimation();
		} catch (Exception e) {
			Configure.Error("setABOX Fail!");
			mAboxView.setABOXViewGone();
			e.printStackTrace();
		}
	}

	/**
	 * Parse campign string. Record information about banner. Set campignId,
	 * executionTpye, bannerURL, tapThroughLink, alertMsg, alertMsgLanguage.
	 * 
	 * @param campignString
	 *            The original string from ABOX server.
	 * @return If get info or parse string fail, will return false;
	 */
	private boolean parseInfo(String campignString) {
		boolean isSuccess = false;
		String[] tempInfo = null;
		try {
			mInfo=new ABOXInfo();
			
			// A null or blank reply falls back to the campaign last saved for type 2 and this
			// zone; a non-empty reply is saved as the new history.
			if (campignString == null || campignString.trim().length() == 0) {
				campignString = getCampignFromHistory(
						2, mZone);
			} else
				saveCampignToHistory(2, mZone,
						campignString);

			tempInfo = getCampignInfos(campignString);

			// Fields are positional: id, execution type, display style, image URL, tap-through
			// link, alert message and its language. A non-numeric type or style, or too few
			// fields, throws, which leaves mInfo null and returns false.
			if (tempInfo != null) {
				mInfo.campaignId = tempInfo[0];
				mInfo.executionType = Integer.parseInt(tempInfo[1]);
				mInfo.displayStyle = Integer.parseInt(tempInfo[2]);
				mInfo.imgURL = tempInfo[3];
				mInfo.tapThroughLink = tempInfo[4];
				mInfo.alertMsg = tempInfo[5];
				mInfo.alertMsgLanguage = tempInfo[6];

				isSuccess = true;
			}

		} catch (Exception e) {
			Configure.Error("ABOX parseInfo Fail!");
			e.printStackTrace();
			mInfo = null;
		}
		return isSuccess;
	}
}
