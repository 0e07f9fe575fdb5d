package eu.pellavio.sdk.app.utils;

import android.Manifest;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import eu.pellavio.sdk.utils.SBLogger;

public final class ContextManagerUtils {
  /**
   * The test can only be complete if the device offers an active network carrier.
   *
   * @param context context application
   * @return true if the device has a valid connection
   */
  public static boolean internetConnectionIsAvailable(Context context) {
    boolean isConnected = false;

    // -1 is PackageManager.PERMISSION_DENIED; a missing permission yields false without querying
    // connectivity.
    if(context.checkCallingOrSelfPermission(Manifest.permission.INTERNET) == -1) {
      SBLogger.e("internetConnectionIsAvailable returns false caused by missing permission: " + Manifest.permission.INTERNET);
    } else if(context.checkCallingOrSelfPermission(Manifest.permission.ACCESS_NETWORK_STATE) == -1) {
      SBLogger.e("internetConnectionIsAvailable returns false caused by missing permission: " + Manifest.permission.ACCESS_NETWORK_STATE);
    } else {

      ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
      NetworkInfo netInfo = cm.getActiveNetworkInfo();
      // With no active network NetworkInfo is null, which counts as disconnected.
      if (netInfo != null && netInfo.isConnected())
        isConnected = true;
    }

    return isConnected;
  }

  /**
   * Get the flattened component name of the activity being displayed
   *
   * @param context context that call the method
   * @return the flattened component name of the top activity
   */
  public static String getDisplayedPackageName(Context context) {
    ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
    // getRunningTasks(1) returns at most the top task, and recent Android versions limit it to the
    // caller's own tasks.
    ComponentName componentInfo = activityManager.getRunningTasks(1).get(0).topActivity;
    return componentInfo.flattenToString();
  }
}
