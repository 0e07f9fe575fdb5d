/*
 * Builds share content for the movie app and posts it to the user's Facebook feed. The public
 * share methods either start a worker thread or run inside a chain of data callbacks. Each one
 * writes text, or draws a bitmap from a poster, background, logo, stats and a QR code. It then
 * calls facebookPostFeedToWall or facebookPostImageToWall. Those store a parameter Bundle in a
 * field and post a Graph request to mHandler. Callers get recivedData(true) once the request has
 * been queued, not when Facebook answers, and any exception thrown before that point goes to
 * onFail.
 */
package com.lorlevo.mtel.movie_express.share;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.RequestAsyncTask;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.android.Facebook;
import com.lorlevo.mtel.movie_express.R;
import com.lorlevo.mtel.movie_express.ResourceTaker;
import com.lorlevo.mtel.movie_express.bean.CommentByUserIdList;
import com.lorlevo.mtel.movie_express.bean.MovieInfo;
import com.evnevo.AndroidApp.BasicCallBack;
import com.evnevo.AndroidApp.FB.FacebookRTPlugin;
import com.evnevo.AndroidApp.FB.Taker.MyInfoTaker;
import com.evnevo.AndroidApp.MtelPassport.Bean.ActivityBeanList;
import com.evnevo.AndroidApp.MtelPassport.Bean.MyInfoBean;
import com.evnevo.AndroidApp.MtelPassport.MPassportRTPlug;
import com.evnevo.AndroidApp.QRCode.QREncoder;
import com.evnevo.Tools.Net.NetUtil;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

import jodd.util.Base64;

public class FacebookShare {

	/**
	 * Mirrors the app-wide debug flag; it only decides whether Graph responses are written to the
	 * log.
	 */
	public static final boolean ISDEBUG = ResourceTaker.ISDEBUG;
	
	private Bundle postFeedParams;
	private Bundle postPhotoParams;
	/**
	 * Handler() binds to the Looper of the thread that builds this object, so every queued Graph
	 * request runs on that thread even when a share method works on a worker thread.
	 */
	private Handler mHandler = new Handler();

	Activity _self;
	
	ResourceTaker rat;
	Resources resources;
	FacebookRTPlugin facebookPlugin;
	MyInfoTaker myInfoTaker;
	MPassportRTPlug meppPlug;
	
	
	/**
	 * Creates a default MyInfoTaker from the shared ResourceTaker and the Facebook plugin;
	 * setMyInfoTaker can replace it later. shareMovie checks meppPlug for null before using it.
	 */
	public FacebookShare(Activity act, FacebookRTPlugin facebookPlugin, MPassportRTPlug meppPlug) {
		this._self = act;
		this.rat = ResourceTaker.getInstance(act);
		this.resources = act.getResources();
		this.facebookPlugin = facebookPlugin;
		this.myInfoTaker = new MyInfoTaker(this.rat, this.facebookPlugin);
		this.meppPlug = meppPlug;
	}
	
	/**
	 * Replaces the taker that postComment uses to fetch the Facebook profile name.
	 */
	public void setMyInfoTaker(MyInfoTaker myInfoTaker){
		this.myInfoTaker =  myInfoTaker;
	}
	
	
	
	private Resources getResources(){
		return this.resources;
	}
	
	/**
	 * Posts the fixed install message with the base share link, on a new thread. Success is
	 * reported once the post is queued.
	 */
	public void shareInstallApps(final BasicCallBack<Boolean> bc){
		new Thread(){
			@Override
			public void run() {
				try{
					String strMessage = getResources().getString(R.string.share_install_facebook) + "\n";
					facebookPostFeedToWall(strMessage, getResources().getString(R.string.share_base_url_name), getResources().getString(R.string.share_base_url), null, null);
					bc.recivedData(true);
				}catch(Exception ex){
					bc.onFail(ex);
				}
			}
		}.start();
	}
	
	/**
	 * Draws a two-panel share image, with the poster on the left and the background, logo and QR
	 * code on the right, then posts it as a photo with the user's text on top.
	 */
	public void shareMovie(final String strUserMessage, final MovieInfo movieInfo, final BasicCallBack<Boolean> bc){
		new Thread(){
			@Override
			public void run() {
				String strShowId = movieInfo.id;
				// The QR link is built from the current language and the show id. "/" plus the
				// passport UID is added only when meppPlug is non-null, logged in, and returns a
				// non-null UID.
				String strQRUrl = "http://www.share-link.example/r/mov/" + rat.getCurrentLang() + "/" + strShowId + ((meppPlug != null && meppPlug.isMPassportLogin() && meppPlug.getUID() != null) ? "/" + meppPlug.getUID() : "");
				String strIconUrl = rat.getAPIDomain() + "/java/MTELMovieWidgetAPI/getmovieposter.api?movieid=" + movieInfo.id + "&" + rat.getCommonParameter();
				// A non-empty posterurl is Base64-decoded and used in place of the poster API
				// address.
				if(movieInfo.posterurl != null && movieInfo.posterurl.length() > 0){
					strIconUrl = new String(Base64.decode(movieInfo.posterurl));
				}
				try{
					Bitmap srcBitmap;
					Bitmap srcBGBitmap, targetBGBmp;
					Bitmap srcLogoBitmap, tmpLogoBmp;
					Bitmap targetQRBitmap;
					int intWidth = 0, intHeight = 0, intLogoWidth = 0, intLogoHeight = 0, intQRWidth = 0, intLogoSmallerWidth = 0;
					int intLogoNewHeigth = 0;
					
					// If the download or the decode fails, decodeStream returns null and the
					// getWidth call below throws. The catch then reports that error through
					// bc.onFail.
					srcBitmap = BitmapFactory.decodeStream(NetUtil.getResultInputStream(strIconUrl, 20 * 1000, null, null));
					
					// The canvas is twice the poster's width. For example, a 300x450 poster gives
					// a 600x450 canvas, split into two 300-wide halves.
					intWidth = srcBitmap.getWidth() * 2;
					intHeight = srcBitmap.getHeight();
					
					Bitmap  destBitmap = Bitmap.createBitmap(intWidth, intHeight, Bitmap.Config.ARGB_8888);
					Canvas bigCanvas = new Canvas(destBitmap);
					
					bigCanvas.drawBitmap(srcBitmap, 0, 0, null);//Draw Poster to Top Left
					srcBitmap.recycle();
					
					
					srcBGBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.sharebg);
					
					intLogoWidth = srcBGBitmap.getWidth();
					intLogoHeight = srcBGBitmap.getHeight();
					
					// The background is stretched to fill exactly the right half: intWidth / 2
					// wide and the full poster height.
					targetBGBmp = Bitmap.createScaledBitmap(srcBGBitmap, intWidth / 2, intHeight, true);
					
					bigCanvas.drawBitmap(targetBGBmp, intWidth / 2, 0, null);//Draw Background to Right
					srcBGBitmap.recycle();
					
					srcLogoBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.sharelogo);
					
					intLogoWidth = srcLogoBitmap.getWidth();
					intLogoHeight = srcLogoBitmap.getHeight();
					
					// The logo is scaled to a quarter of the canvas width, which is half of the
					// right panel, and its height keeps the aspect ratio. Multiplying before
					// dividing keeps integer precision. For example, a 200x100 logo on a 600-wide
					// canvas becomes 150x75.
					intLogoSmallerWidth = intWidth / 4;
					intLogoNewHeigth = intLogoHeight * intLogoSmallerWidth / intLogoWidth;
					
					tmpLogoBmp = Bitmap.createScaledBitmap(srcLogoBitmap, intLogoSmallerWidth, intLogoNewHeigth, true);
					
					srcLogoBitmap.recycle();
					
					// The logo sits at the left edge of the right half, 5 px from the top.
					bigCanvas.drawBitmap(tmpLogoBmp, intWidth / 2, 5, null); //Draw ME Logo	
					
					tmpLogoBmp.recycle();
					
					
					// The QR side starts at the right half minus 10. If it cannot fit below the
					// logo with a 20 px gap, it shrinks to height - logo - 40. For a 600x450
					// canvas with a 75 px logo, 290 fits because 450-75-20 = 355. For an 800x300
					// canvas with a 100 px logo, 390 does not fit (limit 180), so the side becomes
					// 160.
					intQRWidth = intWidth / 2 - 10;
					
					if(intQRWidth > intHeight - intLogoNewHeigth - 20){
						intQRWidth = intHeight - intLogoNewHeigth - 40;
					}
					
					QREncoder qrEncoder = new QREncoder();
					targetQRBitmap = qrEncoder.encodeAsBitmap(strQRUrl, intQRWidth);
					
					// The QR code is centred horizontally in the right half and placed 20 px below
					// the logo. With a 600-wide canvas and a 290 QR code, x = 300 + 5 = 305.
					bigCanvas.drawBitmap(targetQRBitmap, (intWidth / 2) + ((intWidth / 2) - intQRWidth) / 2, intLogoNewHeigth + 20, null);
					
					targetQRBitmap.recycle();
					
					// The user's text comes first, then a blank line. After that comes the
					// template with %%%MOVIENAME%%% replaced by the title, then a title line.
					String strMessage = strUserMessage + "\n\n" + getResources().getString(R.string.share_movie_facebook).replaceAll("%%%MOVIENAME%%%", movieInfo.title) + "\n";
					strMessage = strMessage + getResources().getString(R.string.txtFBFeedHead2) + movieInfo.title + "\n";
					facebookPostImageToWall(strMessage, destBitmap, movieInfo.id, movieInfo.title);				
					
					// This is safe to recycle here because facebookPostImageToWall has already
					// compressed the bitmap to PNG bytes before it returns.
					destBitmap.recycle();
					
					bc.recivedData(true);
				}catch(Exception ex){
					bc.onFail(ex);
				}
			}
		}.start();
	}
	
	/**
	 * Chains three asynchronous loads: passport profile, then activity list, then comments by
	 * user. The last callback draws a 732x400 profile card and posts it. A failure at any stage
	 * goes straight to bc.onFail.
	 */
	public void shareYouself(final BasicCallBack<Boolean> bc){
		meppPlug.getMyProfile(new BasicCallBack<MyInfoBean>(){
			@Override
			public void recivedData(final MyInfoBean mppUserInfo) {
				meppPlug.getUserActivity(mppUserInfo.strUserId, new BasicCallBack<ActivityBeanList>(){
					@Override
					public void recivedData(final ActivityBeanList activityList) {
						
						// The first comment-list fetch is called with 0, and only its size is used
						// below.
						rat.getCommentsByMEUserIdTaker(mppUserInfo.strUserId).getData(0, new BasicCallBack<CommentByUserIdList>(){

							@Override
							public void recivedData(final CommentByUserIdList commentsList) {
								String strQRUrl = "http://www.share-link.example/r/usr/" + rat.getCurrentLang() + "/" + mppUserInfo.strUserId;
								String url = "getuserimage.image";
								// The icon URL is the passport domain, then
								// "/java/mepassport/getuserimage.image", then "?uid=" and the user
								// id.
								String strIconUrl = (url.toLowerCase().equals("http://") ? url : rat.getPassbook().getMPassportDomain() + "/java/mepassport/" + url ) + "?uid=" + mppUserInfo.strUserId;
								
								Bitmap srcBGBitmap, targetBGBmp;
								Bitmap srcLogoBitmap, tmpLogoBmp;
								Bitmap targetUserBmp;
								
								// A fixed landscape size is used, so every layout number below is
								// an absolute pixel position.
								int intWidth = 732, intHeight = 400, intLogoWidth = 0, intLogoHeight = 0, intLogoSmallerWidth = 0;
								int intLogoNewHeigth = 0;
								
								try{
									
									Bitmap  destBitmap = Bitmap.createBitmap(intWidth, intHeight, Bitmap.Config.ARGB_8888);
									Canvas bigCanvas = new Canvas(destBitmap);
									
									
									srcBGBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.sharebgland);
									
									intLogoWidth = srcBGBitmap.getWidth();
									intLogoHeight = srcBGBitmap.getHeight();
									
									// The landscape background is stretched over the whole canvas.
									targetBGBmp = Bitmap.createScaledBitmap(srcBGBitmap, intWidth, intHeight, true);
									
									srcBGBitmap.recycle();
									
									bigCanvas.drawBitmap(targetBGBmp, 0, 0, null);//Draw Background
									targetBGBmp.recycle();
									
									
									srcLogoBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.sharelogo);
									
									intLogoWidth = srcLogoBitmap.getWidth();
									intLogoHeight = srcLogoBitmap.getHeight();
									
									intLogoSmallerWidth = intWidth / 3;
									// 244 equals intWidth / 3, so the height matches the scaled
									// width. For example, a 200x100 logo becomes 244x122.
									intLogoNewHeigth = intLogoHeight * 244 / intLogoWidth;
									
									tmpLogoBmp = Bitmap.createScaledBitmap(srcLogoBitmap, intLogoSmallerWidth, intLogoNewHeigth, true);
									
									srcLogoBitmap.recycle();
									
									bigCanvas.drawBitmap(tmpLogoBmp, 15, 15, null); //Draw ME Logo	
									
									tmpLogoBmp.recycle();
									
									
									// The avatar is downloaded and scaled to a square of 732 / 7 =
									// 104 px. It is drawn at x 242, 20 px below the logo; with a
									// 122 px logo, y = 157.
									Bitmap userIconBmp = BitmapFactory.decodeStream(NetUtil.getResultInputStream(strIconUrl, 20 * 1000, null, null));
									
									intLogoWidth = intWidth / 7;
									targetUserBmp = Bitmap.createScaledBitmap(userIconBmp, intLogoWidth, intLogoWidth, true);
									userIconBmp.recycle();
									
									bigCanvas.drawBitmap(targetUserBmp, 242, 15 + intLogoNewHeigth + 20, null); //Draw user icon
									targetUserBmp.recycle();
									
									Paint paintText = new Paint(Paint.ANTI_ALIAS_FLAG);
									paintText.setColor(Color.WHITE);
									paintText.setTextSize(24);
									paintText.setShadowLayer(1f, 0f, 1f, Color.GRAY);
									// The name's baseline is 52 px below the bottom of the
									// avatar's top gap. With a 122 px logo, the baseline y is 209.
									bigCanvas.drawText(mppUserInfo.strName, 40, (15 + intLogoNewHeigth + 20 + 32) + 20, paintText);

									
									//activity
									
									int intTextBoxTop = 133, intTextBoxLeft = 105, intTextBoxPadding = 1;
									int txtColor;
									String strNumber;
									String strStaticWord;
									
									intTextBoxLeft = intTextBoxLeft - intTextBoxPadding;
									intTextBoxTop = intTextBoxTop - 20;
									
									// The stats row starts at x 26. Each later column moves 105 px
									// right, to 131 and then 236.
									intTextBoxLeft = intTextBoxPadding + 25;
									intTextBoxTop = 287 - 20;
									
									txtColor = getResources().getColor(R.color.cyan);
									
									tmpLogoBmp = BitmapFactory.decodeResource(getResources(), R.drawable.share_icon_activity);
									
									intLogoWidth = tmpLogoBmp.getWidth();
									intLogoHeight = tmpLogoBmp.getHeight();
									
									// Each stat icon's top is placed at 380 minus the icon's
									// width.
									bigCanvas.drawBitmap(tmpLogoBmp, intTextBoxLeft, 380 - intLogoWidth, null); //Draw activity icon
									
									tmpLogoBmp.recycle();
									
									// The activity count is the number of entries in the loaded
									// activity list.
									strNumber = activityList.size() + "";
									
									paintText = new Paint(Paint.ANTI_ALIAS_FLAG);
									paintText.setColor(txtColor);
									paintText.setTextSize(26);
									paintText.setShadowLayer(1f, 0f, 1f, Color.GRAY);
									// Every stat column uses the same layout. The count is in
									// cyan, size 26, at x+41 with its baseline 5 px above the icon
									// top. The white label, size 12, sits right of the icon with
									// its baseline 20 px below the icon top.
									bigCanvas.drawText(strNumber, intTextBoxLeft + 41, (380 - intLogoWidth) - 5, paintText);
									
									strStaticWord = getResources().getString(R.string.txtActivity);
									
									paintText = new Paint(Paint.ANTI_ALIAS_FLAG);
									paintText.setColor(Color.WHITE);
									paintText.setTextSize(12);
									paintText.setShadowLayer(1f, 0f, 1f, Color.GRAY);
									bigCanvas.drawText(strStaticWord, intTextBoxLeft + intLogoWidth + 5, (380 - intLogoWidth) + 20, paintText);
									
									
									//like show
									
									intTextBoxLeft += 105;
									intTextBoxTop = 287 - 20;
									
									txtColor = getResources().getColor(R.color.cyan);
									
									tmpLogoBmp = BitmapFactory.decodeResource(getResources(), R.drawable.share_icon_like);
									
									intLogoWidth = tmpLogoBmp.getWidth();
									intLogoHeight = tmpLogoBmp.getHeight();
									
									bigCanvas.drawBitmap(tmpLogoBmp, intTextBoxLeft, 380 - intLogoWidth, null); //Draw like icon
									
									tmpLogoBmp.recycle();
									
									// The liked-movie count comes straight from the profile bean
									// rather than from a list.
									strNumber = mppUserInfo.intLikeShow + "";
									
									paintText = new Paint(Paint.ANTI_ALIAS_FLAG);
									paintText.setColor(txtColor);
									paintText.setTextSize(26);
									paintText.setShadowLayer(1f, 0f, 1f, Color.GRAY);
									bigCanvas.drawText(strNumber, intTextBoxLeft + 41, (380 - intLogoWidth) - 5, paintText);
									
									strStaticWord = getResources().getString(R.string.txtLikeMovie);
									
									paintText = new Paint(Paint.ANTI_ALIAS_FLAG);
									paintText.setColor(Color.WHITE);
									paintText.setTextSize(12);
									paintText.setShadowLayer(1f, 0f, 1f, Color.GRAY);
									bigCanvas.drawText(strStaticWord, intTextBoxLeft + intLogoWidth + 5, (380 - intLogoWidth) + 20, paintText);
									
									
									
									//comment
									
									intTextBoxLeft += 105;
									intTextBoxTop = 287 - 20;
									
									txtColor = getResources().getColor(R.color.cyan);
									
									tmpLogoBmp = BitmapFactory.decodeResource(getResources(), R.drawable.share_icon_comment);
									
									intLogoWidth = tmpLogoBmp.getWidth();
									intLogoHeight = tmpLogoBmp.getHeight();
									
									bigCanvas.drawBitmap(tmpLogoBmp, intTextBoxLeft, 380 - intLogoWidth, null); //Draw comment icon
									
									tmpLogoBmp.recycle();
									
									// The review count is the size of the comment list returned by
									// the fetch above.
									strNumber = commentsList.size() + "";
									
									paintText = new Paint(Paint.ANTI_ALIAS_FLAG);
									paintText.setColor(txtColor);
									paintText.setTextSize(26);
									paintText.setShadowLayer(1f, 0f, 1f, Color.GRAY);
									bigCanvas.drawText(strNumber, intTextBoxLeft + 41, (380 - intLogoWidth) - 5, paintText);
									
									strStaticWord = getResources().getString(R.string.txtMovieReviews);
									
									paintText = new Paint(Paint.ANTI_ALIAS_FLAG);
									paintText.setColor(Color.WHITE);
									paintText.setTextSize(12);
									paintText.setShadowLayer(1f, 0f, 1f, Color.GRAY);
									bigCanvas.drawText(strStaticWord, intTextBoxLeft + intLogoWidth + 5, (380 - intLogoWidth) + 20, paintText);
									
									// Because the height is fixed at 400, 376 always exceeds 356,
									// so the QR side is always 356. It lands at x = 732-356-10 =
									// 366 and y = (400-356)/2 = 22.
									int intQRWidth = intHeight - 24;
									
									if(intQRWidth > 356){
										intQRWidth = 366 - 10;
									}
									
									QREncoder qrEncoder = new QREncoder();
									Bitmap targetQRBitmap = qrEncoder.encodeAsBitmap(strQRUrl, intQRWidth);
									
									bigCanvas.drawBitmap(targetQRBitmap, intWidth - (intQRWidth) - 10, (intHeight - intQRWidth) / 2, null); //Draw QR code
									
									targetQRBitmap.recycle();
									
									
									
									String strMessage = getResources().getString(R.string.share_myprofile_facebook) + "\n";
									// The passport UID is sent as the file name and the user's
									// name as the caption.
									facebookPostImageToWall(strMessage, destBitmap, meppPlug.getUID(), mppUserInfo.strName);					
									
									destBitmap.recycle();
									
									bc.recivedData(true);
								}catch(Exception ex){
									bc.onFail(ex);
								}
								
								
								
							}
							
							@Override
							public void onFail(Exception ex) {
								bc.onFail(ex);
							}
						});
						
					}
					
					@Override
					public void onFail(Exception ex) {
						bc.onFail(ex);
					}
				});
			}
			
			@Override
			public void onFail(Exception ex) {
				bc.onFail(ex);
			}
		});
	}

	/**
	 * Fetches the Facebook profile through myInfoTaker. It then posts a three-line feed message
	 * (name and heading, movie title, user comment) with the base share link.
	 */
	public void postComment(final MovieInfo movieInfo, final String txtUserComment, final BasicCallBack<Boolean> bc) {
		myInfoTaker.getData(new BasicCallBack<com.evnevo.AndroidApp.FB.Bean.MyInfoBean>() {

			@Override
			public void onFail(Exception e) {
				bc.onFail(e);
			}

			@Override
			public void recivedData(final com.evnevo.AndroidApp.FB.Bean.MyInfoBean fbInfo) {
				try {
					String strMessage = fbInfo.strName + getResources().getString(R.string.txtFBFeedHead1) + "\n";
					
					strMessage = strMessage + getResources().getString(R.string.txtFBFeedHead2) + movieInfo.title + "\n";
					strMessage = strMessage + getResources().getString(R.string.txtFBFeedHead3) + txtUserComment;
			
					facebookPostFeedToWall(strMessage, getResources().getString(R.string.share_base_url_name), getResources().getString(R.string.share_base_url), null, null);
					
					bc.recivedData(true);
				}catch(Exception ex){
					bc.onFail(ex);
				}
				
			}
		});
	}

	/**
	 * Posts the liked-movie message on a new thread. There is no callback, and any exception is
	 * swallowed. Here replace treats the placeholder literally.
	 */
	public void likeMovie(final MovieInfo movieInfo) {
		new Thread(){
			@Override
			public void run() {
				try{
					String strMessage = getResources().getString(R.string.share_likedmovie_facebook) + "\n";
					strMessage = strMessage.replace("%%%MOVIENAME%%%", movieInfo.title);
					facebookPostFeedToWall(strMessage, getResources().getString(R.string.share_base_url_name), getResources().getString(R.string.share_base_url), null, null);
				}catch(Exception ex){}
			}
		}.start();
	}
	
	
	//==================Facebook Share===============	
	 
	protected boolean facebookPostToWall(Activity activity, String strMessage, Facebook.DialogListener cb) {   
	  
	    Bundle parameters = new Bundle();   
	    
	    parameters.putString("message", strMessage);   
	    // Opens the SDK's "stream.publish" dialog with only a message. The method returns true
	    // whatever the dialog does.
	    facebookPlugin.getFacebook().dialog(activity, "stream.publish", parameters, cb);   
	    
	    return true;   
	} 
	
	 /**
	  * Each optional argument is added to the Bundle only when it is non-null. All four callers
	  * pass null for the description and picture.
	  */
	 protected void facebookPostFeedToWall(String strMessage, String strUrlName, String strUrl, String strUrlDescription, String strImageUrl) throws FileNotFoundException, MalformedURLException, IOException {
		 postFeedParams = new Bundle();

		 postFeedParams.putString("message", strMessage);
		 if(strUrlName != null){
			 postFeedParams.putString("name", strUrlName);
		 }
		 if(strUrl != null){
			 postFeedParams.putString("link", strUrl);
		 }
		 if(strUrlDescription != null){
			 postFeedParams.putString("description", strUrlDescription);
	 	}
		 if(strImageUrl != null){
			 postFeedParams.putString("picture", strImageUrl);
		 }
		 // The request is built and executed on mHandler's thread. It uses whatever session is
		 // active when the Runnable runs, and it reads postFeedParams at that moment.
		 mHandler.post(new Runnable() {
		  @Override
		  public void run() {
		   Request requestfeed = new Request(
		     Session.getActiveSession(),
		     "me/feed",
		     postFeedParams,
		     HttpMethod.POST,
		     new Request.Callback() {      
		      
		      // The response is only logged in debug builds; callers have already been told the
		      // share succeeded.
		      public void onCompleted(Response response) {
		       if(ISDEBUG) Log.d(getClass().getName(),
		         "Post to wall result: " + response
		           .toString());            
		          }
		  });
		  
		   RequestAsyncTask task = new RequestAsyncTask(requestfeed);
		   task.execute();         
		  }
		 });
		 

	}
	 protected void facebookPostImageToWall(String msg, Bitmap bitmapImage, 
             String strImageName, String strImageCapture){
		 Bitmap bi = bitmapImage;
		 try {     
			 ByteArrayOutputStream stream = new ByteArrayOutputStream();   
			 // The bitmap is encoded as lossless PNG; the PNG encoder ignores the quality value
			 // 100. The bytes go under "picture", with the message, file name and caption.
			 bi.compress(Bitmap.CompressFormat.PNG, 100, stream);   
			 byte[] byteArray = stream.toByteArray();   
			       
			 postPhotoParams = new Bundle();   
			 postPhotoParams.putString("message", msg);
			 postPhotoParams.putString("filename", strImageName);
			 postPhotoParams.putByteArray("picture", byteArray);
			 postPhotoParams.putString("caption", strImageCapture);
			     // The request is queued on mHandler like the feed post. It reads postPhotoParams
			     // when the Runnable runs.
			     mHandler.post(new Runnable() {
			  @Override
			  public void run() {
			      Request requestphoto = new Request(
			      Session.getActiveSession(),
			      "me/photos",
			      postPhotoParams,
			      HttpMethod.POST,
			      new Request.Callback() {
			       public void onCompleted (Response response) {
			    	   if(ISDEBUG) Log.d(getClass().getName(),
			          "Post to wall result: " + response.toString());   
				   }   
			 
			      });         
			      RequestAsyncTask task = new RequestAsyncTask(requestphoto);
			      task.execute();         
			   }
			  });
		 } catch (Exception e) {   
			 // Errors here are only printed and never rethrown, so the share methods still report
			 // success.
			 e.printStackTrace();   
	   }   
	} 
}
