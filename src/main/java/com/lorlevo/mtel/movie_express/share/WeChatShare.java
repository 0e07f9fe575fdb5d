/*
 * Builds WeChat app-extend messages that share a movie or one of its screenings, and sends them to
 * WeChat. Both share methods follow the same path on a new background thread. They pick a poster
 * URL, pack a binary plist with the show data into the message's file payload, and trim the title
 * and description by language. They then download a thumbnail, shrink it to a 100×100 square and
 * pass the request to the WeChat API held by the shared ResourceTaker. In the shown code the
 * callback is only used to report an exception through onFail.
 */
package com.lorlevo.mtel.movie_express.share;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.dd.plist.NSDictionary;
import com.dd.plist.PropertyListParser;
import com.lorlevo.mtel.movie_express.R;
import com.lorlevo.mtel.movie_express.ResourceTaker;
import com.lorlevo.mtel.movie_express.bean.MovieInfo;
import com.evnevo.AndroidApp.BasicCallBack;
import com.evnevo.AndroidApp.WeChat.Util;
import com.evnevo.AndroidApp.WeChat.WeChatRTPlugin;
import com.evnevo.Tools.Net.NetUtil;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAppExtendObject;
import com.tencent.mm.sdk.openapi.WXMediaMessage;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import jodd.io.FileUtil;
import jodd.util.Base64;

public class WeChatShare {
	
	/* Log Mark */
	public static final boolean ISDEBUG = ResourceTaker.ISDEBUG;
	
	Activity _self;
	ResourceTaker rat;
	Resources resources;
	
	WeChatShare wechatPlugin;
	
	/**
	 * Edge length in pixels of the square thumbnail; the downloaded poster is stretched to this
	 * size without keeping its aspect ratio.
	 */
	public static final int WECHAT_THUMB_SIZE = 100;

	
	/**
	 * Keeps the activity, its resources and the ResourceTaker singleton, which supplies the API
	 * domain, common query parameters, current language and WeChat access.
	 */
	public WeChatShare(Activity act, WeChatRTPlugin facebookwechatPluginPlugin) {
		_self = act;
		rat = ResourceTaker.getInstance(act);
		resources = act.getResources();
		wechatPlugin = wechatPlugin;
	}
	
	private Resources getResources() {
		return resources;
	}
	
	public void shareMovie(final MovieInfo movieInfo, final BasicCallBack<Boolean> bc) {
		

		// Network and file work run on this worker thread, so bc.onFail is called here and not on
		// the UI thread.
		new Thread() {
			public void run() {
				String strShowId = movieInfo.id;
				String strIconUrl = rat.getAPIDomain()+"/java/MTELMovieWidgetAPI/getmovieimage6.api?movieid="+movieInfo.id+"&"+rat.getCommonParameter();
				// A non-empty image field is Base64-decoded and used as the poster URL in place of
				// the default image endpoint.
				if (movieInfo.image != null && movieInfo.image.length() > 0) {
					strIconUrl = new String(Base64.decode(movieInfo.image));
				}
				try
				{
					WXAppExtendObject appObj = new WXAppExtendObject();
					appObj.extInfo = "extInfo";
					NSDictionary data = new NSDictionary();
					data.put("showid", strShowId);
					data.put("type", "moviedetail");
					NSDictionary rootDict = new NSDictionary();
					rootDict.put("data", data);
					// The binary plist goes through a temp file, and the bytes read back become
					// the payload carried by the extend object.
					File fleTemp = File.createTempFile("WeChatData", ".plist");
					PropertyListParser.saveAsBinary(rootDict, fleTemp);
					appObj.fileData = FileUtil.readBytes(fleTemp);
					// Debug builds keep the temp file; otherwise it is deleted now, or marked for
					// deletion at VM exit if that fails.
					if (!ResourceTaker.ISDEBUG) {
						if (!fleTemp.delete()) {
							fleTemp.deleteOnExit();
						}
					}
					
					WXMediaMessage msg = new WXMediaMessage();
					msg.mediaObject = appObj;
					msg.title = movieInfo.title;
					msg.description = movieInfo.synopsis;
					// For en_US, a title longer than 510 chars is cut to 500 plus "..." and a
					// description longer than 1020 to 1000 plus "...". Other languages cut a title
					// longer than 256 to 250 plus "...", so a 256-char title is kept. They cut a
					// description longer than 512 to 500 plus "...". A null title or synopsis
					// throws here and ends in onFail.
					if (rat.getCurrentLang().equals("en_US")) {
						if (msg.title.length() > 255*2) {
							msg.title = msg.title.substring(0, 255*2-10) + "...";
						}
						if (msg.description.length() > 255*2*2) {
							msg.description = msg.description.substring(0, 255*2*2-20) + "...";
						}
					} else {
						if (msg.title.length() > 256) {
							msg.title = msg.title.substring(0, 255-5) + "...";
						}
						if (msg.description.length() > 256*2) {
							msg.description = msg.description.substring(0, 255*2-10) + "...";
						}
					}
					
					// Downloads with a 20-second timeout; any exception from the download,
					// decoding or scaling goes to onFail and nothing is sent.
					Bitmap bmp = BitmapFactory.decodeStream(NetUtil.getResultInputStream(strIconUrl, 20000, null, null));
					Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, WECHAT_THUMB_SIZE, WECHAT_THUMB_SIZE, true);
					// The full-size poster is recycled once the scaled copy exists, releasing its
					// pixel memory early.
					bmp.recycle();
					
					msg.thumbData = Util.bmpToByteArray(thumbBmp, true);
					// Debug builds also save the thumbnail bytes to a temp PNG file for
					// inspection.
					if (ResourceTaker.ISDEBUG) {
						FileUtil.writeBytes(File.createTempFile("WeChatThumb", ".png"), msg.thumbData);
					}
					
					SendMessageToWX.Req req = new SendMessageToWX.Req();
					// Both share methods use the same "SHRMOV" prefix when building the
					// transaction id.
					req.transaction = rat.getWeChat().buildTransaction("SHRMOV");
					req.message = msg;
					if (ResourceTaker.ISDEBUG) {
						Log.d(getClass().getName(), "sending Req");
					}
					rat.getWeChat().getWeChatAPI().sendReq(req);
					if (ResourceTaker.ISDEBUG) {
						Log.d(getClass().getName(), "finish Req");
					}
					
				}
				catch (Exception ex)
				{
					bc.onFail(ex);
				}
			}
		}.start();

	}

	/**
	 * Works like shareMovie, but adds a scheduleid entry to the plist and builds the description
	 * from a string-resource template.
	 */
	public void shareSchedule(final MovieInfo movieInfo, final String strScheduleId, final String strLocation, final Date dtShowTime, final BasicCallBack<Boolean> bc) {
		
		new Thread() {
			public void run() {
				String strShowId = movieInfo.id;
				String strIconUrl = rat.getAPIDomain()+"/java/MTELMovieWidgetAPI/getmovieimage6.api?movieid="+movieInfo.id+"&"+rat.getCommonParameter();
				if (movieInfo.image != null && movieInfo.image.length() > 0) {
					strIconUrl = new String(Base64.decode(movieInfo.image));
				}
				if (ResourceTaker.ISDEBUG) {
					Log.d(getClass().getName(), "shareSchedule on strScheduleId: "+strScheduleId);
				}

				try
				{
					WXAppExtendObject appObj = new WXAppExtendObject();
					appObj.extInfo = "extInfo";
					NSDictionary data = new NSDictionary();
					data.put("showid", strShowId);
					data.put("scheduleid", strScheduleId);
					data.put("type", "moviedetail");
					NSDictionary rootDict = new NSDictionary();
					rootDict.put("data", data);
					File fleTemp = File.createTempFile("WeChatData", ".plist");
					PropertyListParser.saveAsBinary(rootDict, fleTemp);
					appObj.fileData = FileUtil.readBytes(fleTemp);
					if (!ResourceTaker.ISDEBUG) {
						if (!fleTemp.delete()) {
							fleTemp.deleteOnExit();
						}
					}
					
					WXMediaMessage msg = new WXMediaMessage();
					msg.mediaObject = appObj;
					msg.title = movieInfo.title;
					// The template's %%%LOCATION%%%, %%%DATE%%% and %%%TIME%%% markers are
					// replaced; a show at 19:30 on 5 March 2024 gives "2024-03-05" and "19:30",
					// formatted in the default time zone.
					msg.description = _self.getResources().getString(R.string.share_schedule_wechat).replaceAll("%%%LOCATION%%%", strLocation).replaceAll("%%%DATE%%%", new SimpleDateFormat("yyyy-MM-dd").format(dtShowTime)).replaceAll("%%%TIME%%%", new SimpleDateFormat("HH:mm").format(dtShowTime));
					if (rat.getCurrentLang().equals("en_US")) {
						if (msg.title.length() > 255*2) {
							msg.title = msg.title.substring(0, 255*2-10) + "...";
						}
						if (msg.description.length() > 255*2*2) {
							msg.description = msg.description.substring(0, 255*2*2-20) + "...";
						}
					} else {
						if (msg.title.length() > 256) {
							msg.title = msg.title.substring(0, 255-5) + "...";
						}
						if (msg.description.length() > 256*2) {
							msg.description = msg.description.substring(0, 255*2-10) + "...";
						}
					}
					
					Bitmap bmp = BitmapFactory.decodeStream(NetUtil.getResultInputStream(strIconUrl, 20000, null, null));
					Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, WECHAT_THUMB_SIZE, WECHAT_THUMB_SIZE, true);
					bmp.recycle();
					
					msg.thumbData = Util.bmpToByteArray(thumbBmp, true);
					if (ResourceTaker.ISDEBUG) {
						FileUtil.writeBytes(File.createTempFile("WeChatThumb", ".png"), msg.thumbData);
					}
					
					SendMessageToWX.Req req = new SendMessageToWX.Req();
					req.transaction = rat.getWeChat().buildTransaction("SHRMOV");
					req.message = msg;
					if (ResourceTaker.ISDEBUG) {
						Log.d(getClass().getName(), "sending Req");
					}
					rat.getWeChat().getWeChatAPI().sendReq(req);
					if (ResourceTaker.ISDEBUG) {
						Log.d(getClass().getName(), "finish Req");
					}
					
				}
				catch (Exception ex)
				{
					bc.onFail(ex);
				}
			}
		}.start();
	}
}
