/*
 * Builds and posts one system notification from a server hit response, and chooses what a tap
 * opens from its clickAction: an in-app page through NotificationActivity, the external browser,
 * or an app screen built by a TargetIntentInterface. The static counter NotifId goes up once per
 * call and serves as both the notification ID and the PendingIntent request code, so each
 * notification gets its own tap target. The small icon resource is cached in a static field and
 * read from StoreUtil only while it is still -1.
 */
package com.evnevo.location.utils;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.util.Log;

import com.evnevo.location.LocationManager;
import com.evnevo.location.NotificationActivity;
import com.evnevo.location.TargetIntentInterface;
import com.evnevo.location.bean.HitListenItemResponse;

public class NotificationUtil {
	public final static String EXTRA_CLKTARGET = "CLKTARGET";
	public final static String EXTRA_CLKID = "CLKID";
	public final static String EXTRA_CLKEXTRA = "CLKEXTRA";
	public final static String EXTRA_CLKURL = "url";
	public final static String EXTRA_CLOSE_TO_TARGET = "EXTRA_CLOSE_TO_TARGET";
	/**
	 * Shared, unsynchronized counter that starts at 10000, so the first notification uses 10001.
	 */
	public static int NotifId = 10000;
	/**
	 * -1 means not loaded yet. StoreUtil's own default is also -1, so an unset icon is looked up
	 * again on every call.
	 */
	private static int smallIconRes = -1;
	static String TAG = NotificationUtil.class.getSimpleName();

	/**
	 * Downloads the large icon in-line, so the call waits for it. Returns the caller's notifPid
	 * after posting, or -1 when the response is null, its replyAction is "nothing", or no startapp
	 * target can be found.
	 */
	@SuppressLint("NewApi")
	public static int showNotificationSynchronous(Context ctx,int notifPid,HitListenItemResponse hitListenItemResponse){
		
		if (hitListenItemResponse!=null && !"nothing".equals(hitListenItemResponse.replyAction) ) {
			// The increment happens before any branch, so a startapp path that returns -1 still
			// uses up an ID.
			NotifId++;
			if(LocationManager.ISDEBUG)
				Log.d("MTELLocationManager-"+TAG,NotifId + "/ title: " +hitListenItemResponse.title+ "/ content: " +hitListenItemResponse.content+ "/ clickAction: " +hitListenItemResponse.clickAction+ "/ clkUrl: " +hitListenItemResponse.clkUrl);
			
			NotificationManager mNM = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
			NotificationCompat.Builder builder = new NotificationCompat.Builder(ctx);
			builder.setContentTitle(hitListenItemResponse.title);
			builder.setContentText(hitListenItemResponse.content);
			
			 if(smallIconRes==-1)
				 smallIconRes = StoreUtil.getInstatnce(ctx).getSmallIcon();
			
			builder.setSmallIcon(smallIconRes);
			
			// The large icon is only tried above API level 11. A null bitmap from a failed
			// download just leaves the notification without one.
			if(Build.VERSION.SDK_INT>11){
				Bitmap b = APIUtil.downloadBitmapSynchronous(hitListenItemResponse.iconUrl);
				if(b!=null){
					builder.setLargeIcon(b);
			 	}
					
			}
		    
		    if("webview".equals(hitListenItemResponse.clickAction)){
		    	PendingIntent pt = getNotificationPendingIntent(ctx, hitListenItemResponse.clkUrl);
		    	// Cancels any existing PendingIntent with the same request code and intent, then
		    	// builds a new one, so the back stack from an earlier notification is not reused.
		    	pt.cancel(); // stack cache create again
		    	builder.setContentIntent(getNotificationPendingIntent(ctx, hitListenItemResponse.clkUrl));
		 	    if(LocationManager.ISDEBUG)Log.d("MTELLocationManager-"+TAG,"Build Notification for " +hitListenItemResponse.clickAction);
		 	    
			}else if("browser".equals(hitListenItemResponse.clickAction)){
				Intent resultIntent = new Intent(Intent.ACTION_VIEW);
				resultIntent.setData(Uri.parse(hitListenItemResponse.clkUrl));
				PendingIntent resultPendingIntent = PendingIntent.getActivity(ctx, NotifId, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);
				builder.setContentIntent(resultPendingIntent);
				if(LocationManager.ISDEBUG)Log.d("MTELLocationManager-"+TAG,"Build Notification for " +hitListenItemResponse.clickAction);
				
			}else if("startapp".equals(hitListenItemResponse.clickAction)){
				// Prefers the running LocationManager's interface and falls back to the copy
				// serialized by SerializableObjectUtil when no instance is running or the instance
				// has none.
				TargetIntentInterface targetIntentInterface = null;
				LocationManager lm =  LocationManager.getRunningInstance();
				if(lm!=null){
					targetIntentInterface = lm.getTargetIntentInterface();
				}
					
				if(targetIntentInterface==null)
					targetIntentInterface = SerializableObjectUtil.getInstance(ctx).getTargetIntentInterface();	
				if(targetIntentInterface==null){
					if(LocationManager.ISDEBUG)Log.d("MTELLocationManager-"+TAG,"get targetIntentInterface fail, can't notify Notification.");
					return -1;
				}
				Intent resultIntent = targetIntentInterface.getTargetIntent(ctx, hitListenItemResponse.clkTarget, 
						hitListenItemResponse.clkId, hitListenItemResponse.clkExtra);
				// NEW_TASK together with CLEAR_TASK starts the target in a fresh task and replaces
				// that task's old activities.
				resultIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |  Intent.FLAG_ACTIVITY_CLEAR_TASK);
				PendingIntent resultPendingIntent = PendingIntent.getActivity(ctx, NotifId, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);
				builder.setContentIntent(resultPendingIntent);
				if(LocationManager.ISDEBUG)Log.d("MTELLocationManager-"+TAG,"Build Notification for " +hitListenItemResponse.clickAction);
			}else{
				// For an unknown clickAction the notification is still posted, but it has no
				// content intent.
				if(LocationManager.ISDEBUG)Log.d("MTELLocationManager-"+TAG,"Fail Build Notification for " +hitListenItemResponse.clickAction);
			}
			
		    builder.setAutoCancel(true);
		    Notification notif = builder.build();
		    // DEFAULT_ALL turns on the default sound, vibration and lights for this notification.
		    notif.defaults = Notification.DEFAULT_ALL;

		    mNM.notify(NotifId, notif);
		    if(LocationManager.ISDEBUG)Log.d("MTELLocationManager-"+TAG,"notify");
		    return notifPid;
		}else{
			return -1;
		}
		
	}
	
	/**
	 * Opens NotificationActivity with the URL and the close-to-target flag, placed on top of its
	 * declared parent stack and keyed by the current NotifId.
	 */
	private static PendingIntent getNotificationPendingIntent(final Context ctx,final String url){
		// This ensures that navigating backward from the Activity leads out of
	    // your app to the Home screen.
		TaskStackBuilder stackBuilder = TaskStackBuilder.create(ctx);
		stackBuilder.addParentStack(NotificationActivity.class);

		// Adds the Intent that starts the Activity to the top of the stack
		Intent resultIntent = new Intent(ctx, NotificationActivity.class);
		resultIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |  Intent.FLAG_ACTIVITY_CLEAR_TASK);
		resultIntent.putExtra(EXTRA_CLKURL, url);
		resultIntent.putExtra(EXTRA_CLOSE_TO_TARGET, true);
		stackBuilder.addNextIntent(resultIntent);
		PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(NotifId, PendingIntent.FLAG_UPDATE_CURRENT);
		return resultPendingIntent;
	}
	
	/**
	 * Sets the cached icon for later notifications without writing it to StoreUtil.
	 */
	public static void setSmallIconRes(int res){
		smallIconRes= res;
	}
	
}
