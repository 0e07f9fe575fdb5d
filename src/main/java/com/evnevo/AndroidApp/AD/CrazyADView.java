/*
 * Shows a full-screen interstitial ad over the host activity's window. Construction builds an
 * overlay frame, a hidden close button and an empty image view. initalAD then waits 1700 ms on a
 * Timer thread, asks the CrazyADTaker for items, takes the first one, rolls against its
 * possibility and downloads its banner. The bitmap is scaled to fit the screen, and the overlay is
 * added to the decor view through the Handler, slid down from above, and made closable (and
 * clickable when it has a url) once the animation ends.
 */
package com.evnevo.AndroidApp.AD;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.evnevo.AndroidApp.BasicCallBack;
import com.evnevo.AndroidApp._AbstractResourceTaker;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

public class CrazyADView {

	private static final String TAG = "CrazyADView";
	private static final boolean ISDEBUG = _AbstractResourceTaker.ISDEBUG;
	/**
	 * Created on the constructing thread, so it is bound to that thread's Looper; the view work
	 * from the Timer and download callbacks is posted through it.
	 */
	private Handler _Handler = new Handler();
	/**
	 * Holds the full-size downloaded banner so that both the close handler and the ad click
	 * handler can recycle it.
	 */
	private Bitmap bmCrazyAd;
	private _AbstractResourceTaker rat = null;
	private String strPara;
	
	private Activity _activity;
	
	// Layout controls
	private ImageView imgCrazyAd;
	private ImageView imgCloseBtn;	
	private FrameLayout flDecorView;	
	
	//layout 
	private FrameLayout flContentView;
	
	protected Context ctx = null;
	
	private CrazyADTaker adTaker;
	/**
	 * Replaced by the list delivered to the data callback; only its first element is ever used.
	 */
	List<ADBean> adItems = new ArrayList<ADBean>();
	
	/**
	 * Top of the window's visible display frame, read once in buildLayout; it is added to every
	 * vertical margin and subtracted from the screen height used for sizing.
	 */
	int statusBarHeight = 0;
	
	/**
	 * CrazyAd view, which include a close button and an image with ad url
	 */
	public CrazyADView(Activity act) {
		super();
		_activity = act;
		initView(act);
	}
	
	private void initView(Activity act)
	{
		// If no running instance is available, the error is only logged and rat stays null; rat is
		// later used both to download the banner and to read the screen size.
		try {
			rat = _AbstractResourceTaker.getRunningInstance();
		} catch (Exception e) {
			Log.e(this.getClass().getName(), "Error while get running RAT");
		}
		buildLayout(act);
	}
	
	private void buildLayout(Context ctx) {
		
		// init view hierarchy
		flDecorView = (FrameLayout)_activity.getWindow().getDecorView();   //获得ContentView和DecorView。
		flContentView = new FrameLayout(ctx);
		// Registering a click listener makes the overlay clickable, so touches on its transparent
		// area are consumed instead of reaching the activity's views underneath.
		flContentView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
			}
		});
		Rect rectgle= new Rect();
		_activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(rectgle);
		statusBarHeight = rectgle.top;
		
		LinearLayout.LayoutParams llpara= new LinearLayout.LayoutParams(
	    			LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);         
	    flContentView.setLayoutParams(llpara);

		imgCloseBtn = new ImageView(ctx);
		// The icon is read from a classpath resource rather than an Android resource; see
		// loadImage.
		imgCloseBtn.setImageDrawable(loadImage("icon_close.png"));
		imgCloseBtn.setScaleType(ImageView.ScaleType.FIT_CENTER);
				
		imgCrazyAd = new ImageView(ctx);
		
		imgCloseBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {				
				// Recycling happens only below API level 9, and any exception it throws is ignored
				// so the overlay is still removed.
				if (Build.VERSION.SDK_INT < 9) {
					try {
						bmCrazyAd.recycle();        	    
					}catch (Exception e) {
						
					}
				}
				// Stops the timer so its task cannot run again; a cancelled Timer also refuses any
				// later schedule call.
				startCrazyAdTimer.cancel();	
				
				flDecorView.removeView(flContentView); //删除这个view 
			}
		}); 
		// Stays hidden until the slide-in animation ends, so the ad cannot be closed while it is
		// still moving.
		imgCloseBtn.setVisibility(View.INVISIBLE);
		
	}
	
	/**
	 * Must be set before the timer fires 1700 ms after initalAD; if adTaker is still null then,
	 * nothing is requested or shown.
	 */
	public void setADTaker(CrazyADTaker adTaker)
	{
		this.adTaker=adTaker;
	}
	
	/**
	 * Call this once: a TimerTask can be scheduled only once, so a second call throws
	 * IllegalStateException, as does any call after the close button has cancelled the timer.
	 */
	public void initalAD() 
	{
		startCrazyAdTimer.schedule(startCrazyAdTimerTask, 1700);		
	}
	
	private Timer startCrazyAdTimer = new Timer();
	private TimerTask startCrazyAdTimerTask = new TimerTask()
	{
		@Override
		public void run() {
							
			if (adTaker != null) {
				adTaker.getData(new BasicCallBack<List<ADBean>>() {

					@Override
					public void onFail(Exception ex) {

					}

					@Override
					public void recivedData(List<ADBean> items) {

						adItems = items;

						// A null or empty list ends the task silently; onFail is empty too, so a
						// failed request shows nothing.
						if (adItems == null || adItems.size() < 1) {
							if (ISDEBUG) {
								Log.d(this.getClass().getName(), "no aditems found");
							}
							return;
						}

						final ADBean currentItem = adItems.get(0);
						
						// always show at 100% possibility, otherwise roll against it
						boolean bnShowCrazyAd = false;
						// Example: with intPossibility 30, nextInt(100) yields 0 to 99 and the ad
						// shows for draws 0 through 30, that is 31 of 100 draws; only exactly 100
						// skips the roll.
						if (currentItem.intPossibility == 100 ) {
							bnShowCrazyAd = true;
						}else {
							Random randomNum = new Random();
							int intRandomNum = randomNum.nextInt(100);
							if (intRandomNum<=currentItem.intPossibility) {
								bnShowCrazyAd = true;
							}else {
								bnShowCrazyAd = false;
							}
						}
						if (ISDEBUG) {
							Log.d(this.getClass().getName(), "show crazy ad: "+bnShowCrazyAd+"/"+currentItem.intPossibility);
						}
						
						if (bnShowCrazyAd) {
							
							currentItem.downloadBanner(rat, new BasicCallBack<Drawable>() {

								@Override
								public void onFail(Exception ex) {

								}
								
								@Override
								public void recivedData(Drawable data) {
									// The downloaded drawable must be a BitmapDrawable, or this
									// cast throws.
									bmCrazyAd = ((BitmapDrawable) data).getBitmap();
									final Bitmap b = bmCrazyAd;							
									_Handler.post(new Runnable() {
										
										@Override
										public void run() {
											
											// 32 dp in pixels; at density 1.5 this is 48 px, used
											// for both sides of the close button.
											int intButtonSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 32 , _activity.getResources().getDisplayMetrics());
											int closeBtnWidth = intButtonSize; 
											if (ISDEBUG) {
												Log.d(this.getClass().getName(), "CrazyADView: closeBtnWidth: "+closeBtnWidth);
											}
											int intSourceWidth = b.getWidth();
											int intSourceHeight = b.getHeight();
											if (ISDEBUG) {
												Log.d(this.getClass().getName(), "CrazyADView: SourceImage size: "+intSourceWidth+"/"+intSourceHeight);
											}
											int intScreenWidth = rat.getScreenWidth();
											int intScreenHeight = rat.getScreenHeight()-statusBarHeight;
											if (ISDEBUG) {
												Log.d(this.getClass().getName(), "CrazyADView: Screen size: "+intScreenWidth+"/"+intScreenHeight);
											}
											//calculate the screen size in the ad view : width , minus the ad close button x axis offset
											int intCrazyScreenWidth = intScreenWidth-closeBtnWidth; 							
											//calculate the screen size in the ad view : including the upper half of the ad close button height
											int intCrazyScreenHeight = intScreenHeight-(closeBtnWidth/2); 
											if (ISDEBUG) {
												Log.d(this.getClass().getName(), "CrazyADView: Crazy Screen size: "+intCrazyScreenWidth+"/"+intCrazyScreenHeight);
											}
											// Width is fitted first. Example: screen 480x800,
											// status bar 38 and button 48 give an area of 432x738;
											// a 600x400 source gets ratio 0.72 and height 288,
											// which is below 762, so it becomes 432x288.
											float flResizeRatio = intCrazyScreenWidth*1.0f/intSourceWidth*1.0f;								
											Float resizeHeight = (flResizeRatio*intSourceHeight);
											// Example: a 400x1000 source at ratio 1.08 would be
											// 1080 tall, which is not below 762, so the ratio
											// becomes 738/1000 = 0.738 and the image becomes
											// 295x738.
											if (resizeHeight.intValue() >= intScreenHeight) {
												//when origin height over screen height, set ratio to height first
												flResizeRatio = intCrazyScreenHeight*1.0f/intSourceHeight*1.0f;
											}
											if (ISDEBUG) {
												Log.d(this.getClass().getName(), "CrazyADView: flResizeRatio: "+flResizeRatio);
											}
											// intValue truncates, so the scaled size can be a
											// pixel smaller than the exact product.
											int resizedWidth = new Float(intSourceWidth*flResizeRatio).intValue(); //resize source width to ratio
											int resizedHeight = new Float(intSourceHeight*flResizeRatio).intValue();
											if (ISDEBUG) {
												Log.d(this.getClass().getName(), "CrazyADView: resized: "+resizedWidth+"/"+resizedHeight);
											}
											
											Bitmap resizedbitmap=Bitmap.createScaledBitmap(b, resizedWidth, resizedHeight, false);
											Drawable drawable = new BitmapDrawable(resizedbitmap);
											
											// Centres the image horizontally: (480-432)/2 = 24 in
											// the width-first example.
											int padding_left = (intScreenWidth-resizedWidth)/2;
											if (ISDEBUG) {
												Log.d(this.getClass().getName(), "CrazyADView: CrazyAd padding left: "+padding_left);
											}
											
											int padding_right = padding_left;
											// Centres the image in the area below the status bar
											// and then shifts it down by half a button: 38 +
											// (762-288)/2 + 24 = 299.
											int padding_top = statusBarHeight+((intScreenHeight-resizedHeight)/2)+(closeBtnWidth/2);		
											if (ISDEBUG) {
												Log.d(this.getClass().getName(), "CrazyADView: CrazyAd padding top: "+padding_top);
											}
	
											// Puts the button's left edge one and a half button
											// widths in from the image's right edge: 24 + 432 - 72
											// = 384.
											int closebtn_padding_left = padding_left+resizedWidth-(closeBtnWidth/2*3);
											//if ad image width < close btn width case when using padding start_pos > origin_x_pos,it may show partial image, fill in padding 0 instead
											if (closebtn_padding_left < 0) {
												closebtn_padding_left = 0;
											}
											
											// 38 + 237 + 48 = 323, which is half a button below
											// the image's top edge at 299, so the button sits
											// inside the image's top-right corner.
											int closebtn_padding_top =statusBarHeight+ ((intScreenHeight-resizedHeight)/2)+closeBtnWidth;							
											
											FrameLayout.LayoutParams llpara= new FrameLayout.LayoutParams(
													intButtonSize, 
													intButtonSize); //close button size
											// NO_GRAVITY makes the margins count from the
											// overlay's top-left corner.
											llpara.gravity=Gravity.NO_GRAVITY;
											llpara.setMargins(closebtn_padding_left, closebtn_padding_top ,0,0);
											
											imgCloseBtn.setLayoutParams(llpara);
										
											FrameLayout.LayoutParams llCrazypara= new FrameLayout.LayoutParams(
													resizedWidth, 
													resizedHeight);
	
											llCrazypara.setMargins(padding_left, padding_top, padding_right, 0);
											imgCrazyAd.setLayoutParams(llCrazypara);
	
											// The scaled bitmap is set as the background, so it
											// fills exactly the resizedWidth by resizedHeight box.
											imgCrazyAd.setBackgroundDrawable(drawable);
											
											// The close button is added after the image, so it is
											// drawn on top of it; the overlay then goes onto the
											// decor view and covers the whole window.
											flContentView.addView(imgCrazyAd);
											flContentView.addView(imgCloseBtn);
											flDecorView.addView(flContentView); 
											
											// slide in from above the screen
											TranslateAnimation mStartAnimation = new TranslateAnimation(    
								                    Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, 0.0f,    
								                    Animation.ABSOLUTE, intScreenHeight * -1, Animation.ABSOLUTE, 0.0f);     
								            // The overlay starts intScreenHeight pixels above its
								            // final place and moves there over 2000 ms; fillAfter
								            // keeps it at the end position.
								            mStartAnimation.setDuration(2000);     
								            mStartAnimation.setFillAfter(true);
								            
								            mStartAnimation.setAnimationListener(new Animation.AnimationListener()
								            {
												@Override
												public void onAnimationEnd(Animation animation) {
													if (ISDEBUG) {
														Log.d(this.getClass().getName(), "animation end.");
													}
													imgCloseBtn.setVisibility(View.VISIBLE);
													// The image becomes clickable only after the
													// animation, and only when the item has a non-empty
													// url.
													if (currentItem.strUrl !=null && !currentItem.strUrl.equals("")) {
														imgCrazyAd.setOnClickListener(new View.OnClickListener() {
															
															@Override
															public void onClick(View v) {
																if (Build.VERSION.SDK_INT < 9) {
																	try {
																		bmCrazyAd.recycle();        	    
																	}catch (Exception e) {
																		
																	}
																}
																startCrazyAdTimer.cancel();	
																flDecorView.removeView(flContentView); //delete this view 
																// strUrlMode must not be null here. "BROWSER" opens
																// the url in an external app through ACTION_VIEW;
																// any other mode opens ADActivity with the url in
																// the "url" extra.
																if (currentItem.strUrlMode.equals("BROWSER")) {
																	Uri uri = Uri.parse(currentItem.strUrl);   
															        Intent intent = new Intent(Intent.ACTION_VIEW, uri);   
															        _activity.startActivity(intent);  
																}else {
																	if (ISDEBUG) {
																		Log.d(this.getClass().getName(), "adBean.strUrl: " +currentItem.strUrl );
																	}
															    	Intent in = new Intent(_activity,ADActivity.class);
															    	in.putExtra("url", currentItem.strUrl);
															        _activity.startActivity(in);	
																}
															}
														});
								
													}			
												}

												@Override
												public void onAnimationRepeat(
														Animation animation) {
													
												}

												@Override
												public void onAnimationStart(
														Animation animation) {
													
												} 
								            });
								            currentItem.logFig();
								            // The animation is attached to the overlay, which is
								            // already added, so it runs on the overlay's next
								            // draw.
								            flContentView.setAnimation(mStartAnimation);
											
										}
									});
								}
							});
	
						} else {
							if (ISDEBUG) {
								Log.d(this.getClass().getName(), "not show crazy ad under possibility..");
							}
						}
					}
				});
			}
		}
	}; 
	
	/**
	 * Reads the file from the Java classpath under the Crazy folder, so these images ship inside
	 * the package rather than in res.
	 */
	private Drawable loadImage(String strName) {
		return Drawable.createFromStream(this.getClass().getResourceAsStream(
				"/com/evnevo/AndroidApp/AD/Crazy/" + strName), null);
	}
	
	private Bitmap loadBitmap(String strName) {
		
		BitmapFactory.Options o2 = new BitmapFactory.Options();
		// A purgeable bitmap lets the system drop the decoded pixels under memory pressure and
		// decode them again when they are drawn.
		o2.inPurgeable = true;
		
		return BitmapFactory.decodeStream(this.getClass().getResourceAsStream(
				"/com/evnevo/AndroidApp/AD/Crazy/" + strName) , null, o2);
	}
}
