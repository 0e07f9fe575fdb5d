/*
 * Shares an image file through an ACTION_SEND intent, sent straight to one installed app or
 * through the system chooser. shareImage first checks that the file exists and that the target
 * package is installed; if either check fails it shows a one-button dialog and stops. Otherwise it
 * builds the intent and lets getShareIntent pin it to the target package. The NO_TARGET_PACKAGE
 * and TARGET_MMS sentinels skip the install check and always open the chooser. Every launch uses
 * REQUESTCODE, so the activity's onActivityResult sees that code.
 */
package com.lorlevo.mtel.movie_express.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.lorlevo.mtel.movie_express.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ShareUtil {
	public final static String TARGET_MMS = "com.android.mms";
	public final static String NO_TARGET_PACKAGE = "NO_TARGET_PACKAGE";
	public final static int REQUESTCODE = 50005;
	Activity act;

	public ShareUtil(Activity activity) {
		this.act = activity;
	}

	public void shareImage(String targetPackage, File file) {
		shareImage(targetPackage, file, null);
	}


	public void shareImage(String targetPackage, File file, String strMessage) {
		if (file == null || !file.exists()) {
			// open error msg.
			AlertDialog.Builder adb = new AlertDialog.Builder(act);
			adb.setMessage(R.string.share_fail);
			adb.setPositiveButton(R.string.btnConfirm, new android.content.DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			adb.create().show();
			return;
		}

		// Both sentinels bypass the install check, so passing TARGET_MMS works even if that
		// package is absent from getInstalledApplications.
		if (!isPackageExist(act, targetPackage) && !NO_TARGET_PACKAGE.equals(targetPackage) && !TARGET_MMS.equals(targetPackage)) {
			// show package not install msg
			AlertDialog.Builder adb = new AlertDialog.Builder(act);
			adb.setMessage(R.string.share_noinstalled);
			adb.setPositiveButton(R.string.btnConfirm, new android.content.DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			adb.create().show();
			return;
		}

		Intent intent = new Intent(Intent.ACTION_SEND);
		Uri screenshotUri = Uri.fromFile(file);
		intent.putExtra(Intent.EXTRA_STREAM, screenshotUri);
		intent.setType("image/*");
		if (strMessage != null && !strMessage.equals("")) {
			intent.putExtra(Intent.EXTRA_TEXT, strMessage);
		}

		intent = getShareIntent(intent, targetPackage);
		if (!NO_TARGET_PACKAGE.equals(targetPackage) && !TARGET_MMS.equals(targetPackage)) {
			// This runs without a chooser even when getShareIntent found no match, in which case
			// the intent carries no package.
			act.startActivityForResult(intent, REQUESTCODE);
		} else {
			// For TARGET_MMS, getShareIntent may already have pinned the package, so the chooser
			// can list just that app.
			act.startActivityForResult(Intent.createChooser(intent, act.getResources().getString(R.string.share_via)), REQUESTCODE);
		}
	}

	/**
	 * Does a linear scan over every installed application; a null targetPackage never matches,
	 * because equals(null) is false.
	 */
	public static boolean isPackageExist(Activity act, String targetPackage) {
		boolean found = false;
		final PackageManager pm = act.getPackageManager();
		// get a list of installed apps.
		List<ApplicationInfo> packages = pm.getInstalledApplications(0);

		for (ApplicationInfo packageInfo : packages) {
			if (packageInfo.packageName.equals(targetPackage)) {
				found = true;
				break;
			}
		}
		return found;
	}

	/**
	 * NO_TARGET_PACKAGE returns the intent untouched; otherwise the intent is pinned to the first
	 * resolving activity whose package matches.
	 */
	public Intent getShareIntent(Intent intent, String targetPackage) {
		if (!NO_TARGET_PACKAGE.equals(targetPackage)) {
			List<ResolveInfo> resInfo = act.getPackageManager().queryIntentActivities(intent, 0);
			List<Intent> targetedShareIntents = new ArrayList<Intent>();
			for (int i = 0; i < resInfo.size(); i++) {
				ResolveInfo ri = resInfo.get(i);
				String packageName = ri.activityInfo.packageName;
				if (packageName.equals(targetPackage)) {
					intent.setPackage(targetPackage);
					return intent;
				}
			}
		}
		return intent;
	}
}
