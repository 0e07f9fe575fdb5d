package com.privevan.ad;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONObject;

class InstreamVideoAd extends BaseAmazeAd {
	
	public static AmazeAd.OnInstreamVideoAdCompleteListener sOnInstreamVideoAdCompleteListener;
	
	private InstreamVideoAdInfo mInfo;
	private String mContentVideoUrl;
	private String mGetInfoURL;
	
	private NetworkManager.GetInfo mGetInfoTask;
	
	InstreamVideoAd(Context context,  
			String zone, String pid,
			String contentVideoUrl, 
			AmazeAd.OnInstreamVideoAdCompleteListener listner) {
		super(context);
		setZone(zone);
		
		mContentVideoUrl = contentVideoUrl;
		sOnInstreamVideoAdCompleteListener = listner;
		
		mGetInfoURL = new StringBuilder()
		.append(Constants.API_GET_INSTREAM_VIDEO)
		.append("&dname=").append(Constants.UserName)
		.append("&pid=").append(pid)
		.append("&did=").append(Constants.UDID)
		.append("&zone=").append(getZone())
		.toString();
		
		getAmazeAdInfo();
	}
	
	/*
	 * Get In-stream Video Ad info from server. 
	 */
	private void getAmazeAdInfo() {
		Configure.Info("In-stream Video Ad get ad in zone " + getZone() + ".");
		if (mGetInfoTask != null) {
			mGetInfoTask.cancel();
		}
		mGetInfoTask = new NetworkManager.GetInfo(){

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				Configure.Log("InstreamVideoAd GetInfo result: " + result);
				if (parseInfo(result)) {
					Configure.Log("InstreamVideoAd GetInfo result success");
					doInstreamVideo();
				} else {
					playContentVideoDirectly();
				}
			}
			
		};
		mGetInfoTask.setURL(mGetInfoURL);
		mGetInfoTask.excute();
	}
	
	private void doInstreamVideo() {
		Bundle bundle = new Bundle();
		bundle.putInt("BANNER_TYPE", 6);
		bundle.putString("KEY_CONTENT_VIDEO_URL", mContentVideoUrl);
		bundle.putParcelable("BANNER_INFO", mInfo);
		
        Intent intent = new Intent();
		intent.setClass(getContext(), AmazeAdInstreamVideoActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtras(bundle);
		try {
			getContext().startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void playContentVideoDirectly() {
		Bundle bundle = new Bundle();
		bundle.putInt("BANNER_TYPE", 6);
		bundle.putString("KEY_CONTENT_VIDEO_URL", mContentVideoUrl);
		bundle.putParcelable("BANNER_INFO", mInfo);
		
        Intent intent = new Intent();
		intent.setClass(getContext(), AmazeAdInstreamVideoActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtras(bundle);
		try {
			getContext().startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/*
	 * Data parsing.
	 */
	private boolean parseInfo(String campignString) {
		boolean isSuccess = false;
		try {
			mInfo = new InstreamVideoAdInfo();
			if (campignString == null || campignString.trim().length() == 0) {
				campignString = getCampignFromHistory(6, getZone());
			} else {
				saveCampignToHistory(6, getZone(), campignString);
			}
			JSONObject jObj = new JSONObject(campignString);
			if (jObj != null) {
				mInfo.campaignId = jObj.optString("campaign_id");
				mInfo.video_ad_url = jObj.optString("video_ad_url");
				mInfo.duration_to_skip = jObj.optInt("duration_to_skip");
				
				JSONObject moreInfo = jObj.optJSONObject("more_info");
				if (moreInfo != null) {
					mInfo.more_info = true;
					mInfo.more_info_btn_text = moreInfo.optString("btn_text");
					mInfo.more_info_url = moreInfo.optString("url");
				} else {
					mInfo.more_info = false;
				}
				
				isSuccess = true;
			}
		} catch (Exception e) {
			Configure.Error("InstreamVideoAd parseInfo Fail!");
			e.printStackTrace();
			mInfo = null;
			return isSuccess;
		}
		
		return isSuccess;
	}
}
