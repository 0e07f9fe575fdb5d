/*
 * Shares movie details, preferring the com.whatsapp package. shareMovie sends a text message with
 * a localized sentence and a link built from the current language and the movie id.
 * shareScheduleImage downloads an image in getOutput into one fixed temp file under external
 * storage, then shares that image; if the download errors or leaves no file, it shares a
 * plain-text show summary instead. Both paths pass through getShareIntent, which pins the intent
 * to the package only when that package can handle it, and both open a chooser with request code
 * 1234. The chooser title depends on isPackageExist. clearFolder empties the temp folder that
 * getTempFolder creates.
 */
package com.lorlevo.mtel.movie_express.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import com.lorlevo.mtel.movie_express.R;
import com.lorlevo.mtel.movie_express.ResourceTaker;
import com.lorlevo.mtel.movie_express.bean.EditionInfo;
import com.lorlevo.mtel.movie_express.bean.MovieInfo;
import com.lorlevo.mtel.movie_express.bean.SeatplanBean;
import com.lorlevo.mtel.movie_express.bean.ShowInfo;
import com.lorlevo.mtel.movie_express.util.AsyncTaskTaker.AsynTaskResult;
import com.lorlevo.mtel.movie_express.util.AsyncTaskTaker.AsyncTaskTaker;
import com.lorlevo.mtel.movie_express.util.AsyncTaskTaker._InterfaceAsynTaskTaker;
import com.evnevo.AndroidApp.BasicCallBack;
import com.evnevo.Tools.Net.NetUtil;

import java.io.File;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class WhatsappShareUtil {

	Activity act;
	ResourceTaker rat;
	Resources resources;
	Context context;

	public WhatsappShareUtil(Activity act) {
		this.act = act;
		// rat supplies the current language code that forms part of the movie link path.
		rat = ResourceTaker.getInstance(act);
		resources = act.getResources();
	}

	public void shareMovie(MovieInfo movieInfo, BasicCallBack callBack) {
		String strMovieId = movieInfo.id;
		String strMessage = act.getResources().getString(R.string.share_whatsapp_movie);
		// The placeholder in the localized string is replaced by the title, and a newline is
		// appended so the link starts on its own line.
		strMessage = strMessage.replaceAll("===MOVIENAME===", movieInfo.title) + "\n";
		// The link path ends with the language code and then the id, e.g. language "en" and id
		// "123" give ".../en/123".
		String strShareText = strMessage + "http://www.film-link.example/r/mov/" + rat.getCurrentLang() + "/" + strMovieId;

	    Intent intent = new Intent(Intent.ACTION_SEND);
	    intent.setType("text/plain");
	    intent.putExtra(Intent.EXTRA_TEXT, strShareText);
	    intent = getShareIntent(intent);
    	String strTitle = act.getResources().getString(R.string.share_whatsapp_exit);
    	// The chooser still opens when the package is missing; only its title changes to the "not
    	// installed" string.
    	if (!isPackageExist("com.whatsapp")) {
    		strTitle = act.getResources().getString(R.string.share_whatsapp_notexit);
    	}
    	act.startActivityForResult(Intent.createChooser(intent, strTitle), 1234);
	}

	public void shareScheduleImage(MovieInfo movieInfo, ShowInfo showInfo, EditionInfo editionInfo, SeatplanBean seatPlan,
			String imageUrl, BasicCallBack callBack) {
		// getOutput receives the URL given to execute and returns a result wrapper. onSuccess
		// redirects to onFail whenever that wrapper holds an error, so failed downloads end in the
		// text share too.
		AsyncTaskTaker<String, AsynTaskResult<File>> asyncTask = new AsyncTaskTaker<String, AsynTaskResult<File>>(
				new _InterfaceAsynTaskTaker<String, AsynTaskResult<File>>() {

					@Override
					public void onSuccess(AsynTaskResult<File> taskResult) {
					  	if (ResourceTaker.ISDEBUG) {
					  		Log.d(getClass().getName(), "download finish");
					  	}
						if (taskResult.getError() != null) {
							onFail(taskResult.getError());
						} else {
							File f = taskResult.getResult();
							// A result without an error can still point to a missing file; that
							// case gets the same text fallback as onFail.
							if (f != null && f.exists()) {
							    Intent intent = new Intent(Intent.ACTION_SEND);
							    Uri screenshotUri = Uri.fromFile(f);
							    intent.putExtra(Intent.EXTRA_STREAM, screenshotUri);
							    intent.setType("image/*");
							    // Asks the system to clear the launched share activity from this
							    // task when the task is reset.
							    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
							    // The callback receives true before the chooser starts, on both
							    // the image path and the text path.
							    callBack.recivedData(true);
							    intent = getShareIntent(intent);

						    	String strTitle = act.getResources().getString(R.string.share_whatsapp_exit);
						    	if (!isPackageExist("com.whatsapp")) {
						    		strTitle = act.getResources().getString(R.string.share_whatsapp_notexit);
						    	}
						    	act.startActivityForResult(Intent.createChooser(intent, strTitle), 1234);
							} else {

								String strMovieName = movieInfo.title;
								String strCurrentEditionName = null;
								if (editionInfo != null) {
									strCurrentEditionName = editionInfo.name;
								}

								// A missing or empty edition name falls back to the localized
								// normal-edition label.
								if (strCurrentEditionName == null || strCurrentEditionName.equals("")) {
									strCurrentEditionName = resources.getString(R.string.txtEditionNormal);
								}

								SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
								String strShowDate = "";
								strShowDate += sdf.format(showInfo.showTime);

								String strEdition = strCurrentEditionName + " - " + showInfo.hall;

								String strPrice = "";
								if (showInfo.price > 0) {
									DecimalFormat df = new DecimalFormat("0.##");
									strPrice = "$" + df.format(showInfo.price);
								}

								// For example, title "X", edition "3D" and hall "Hall 2" give "X
								// 3D - Hall 2 " followed by the show time in yyyy-MM-dd HH:mm
								// form.
								String strShareText = strMovieName + " " + strEdition + " " + strShowDate;
								// The last-update suffix, in the same date format, is added only
								// when a seat plan with an update time is present.
								if (seatPlan != null && seatPlan.dtLastUpdateDate != null) {
									strShareText += " (Last Update: " + sdf.format(seatPlan.dtLastUpdateDate) + ")";
								}
							    callBack.recivedData(true);

							    Intent intent = new Intent(Intent.ACTION_SEND);
							    intent.setType("text/plain");
							    intent.putExtra(Intent.EXTRA_TEXT, strShareText);
							    intent = getShareIntent(intent);
							    act.startActivityForResult(Intent.createChooser(intent, "Send your text"), 1234);
							}
						}
					}

					@Override
					public void onFail(Exception exception) {
					  	if (ResourceTaker.ISDEBUG) {
					  		Log.d(getClass().getName(), "error occur while download...", exception);
					  	}

					  	String strMovieName = movieInfo.title;
						String strCurrentEditionName = null;
						if (editionInfo != null) {
							strCurrentEditionName = editionInfo.name;
						}

						if (strCurrentEditionName == null || strCurrentEditionName.equals("")) {
							strCurrentEditionName = resources.getString(R.string.txtEditionNormal);
						}

						SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
						String strShowDate = "";
						strShowDate += sdf.format(showInfo.showTime);

						String strEdition = strCurrentEditionName + " - " + showInfo.hall;

						String strPrice = "";
						if (showInfo.price > 0) {
							DecimalFormat df = new DecimalFormat("0.##");
							strPrice = "$" + df.format(showInfo.price);
						}

						String strShareText = strMovieName + " " + strEdition + " " + strShowDate;
						if (seatPlan != null && seatPlan.dtLastUpdateDate != null) {
							strShareText += " (Last Update: " + sdf.format(seatPlan.dtLastUpdateDate) + ")";
						}
					    callBack.recivedData(true);

					    Intent intent = new Intent(Intent.ACTION_SEND);
					    intent.setType("text/plain");
					    intent.putExtra(Intent.EXTRA_TEXT, strShareText);
					    intent = getShareIntent(intent);
					    act.startActivityForResult(Intent.createChooser(intent, "Send your text"), 1234);
					}

					@Override
					public AsynTaskResult<File> getOutput(String strUrl) {
						if (ResourceTaker.ISDEBUG) {
							Log.d(getClass().getName(), "start download share image");
						}
						// Every download targets the same file name in the same folder, so each
						// share overwrites the image from the previous one.
						File flFolder = getTempFolder();
						File flNewImage = getTempFile(flFolder);

						AsynTaskResult<File> result = new AsynTaskResult<File>();
						try {
							NetUtil.downloadFile(strUrl, flNewImage, 45000);
							result.setResult(flNewImage);
						} catch (Exception e) {
							result.setError(e);
						}
						return result;
					}
				});
		asyncTask.execute(imageUrl);
	}

	/**
	 * Same linear scan as ShareUtil.isPackageExist, but it uses this instance's activity.
	 */
	public boolean isPackageExist(String targetPackage) {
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
	 * Stops at the first resolving activity from com.whatsapp; if none resolves the intent, it is
	 * returned without a package, so the chooser lists every compatible app.
	 */
	public Intent getShareIntent(Intent intent) {
		String targetPackage = "com.whatsapp";
		List<ResolveInfo> resInfo = act.getPackageManager().queryIntentActivities(intent, 0);
		List<Intent> targetedShareIntents = new ArrayList<Intent>();
		for (int i = 0; i < resInfo.size(); i++) {
			ResolveInfo ri = resInfo.get(i);
			String packageName = ri.activityInfo.packageName;
			if (packageName.equals(targetPackage)) {
				intent.setPackage(targetPackage);
				break;
			}
		}
		return intent;
	}

	public File getTempFolder() {
		// The folder is named "metemp" and sits directly under the external storage root.
		String strFileFolder = Environment.getExternalStorageDirectory() + File.separator + "metemp" + File.separator;
		File flFolder = new File(strFileFolder);
		// mkdirs is called when the path is missing or is not a directory; its return value is
		// ignored.
		if (!flFolder.exists() || !flFolder.isDirectory()) {
			flFolder.mkdirs();
		}
		return flFolder;
	}

	public File getTempFile(File flFolder) {
		File flNewImage = new File(flFolder, "temporary_file.tmp");
		return flNewImage;
	}

	/**
	 * Deletes only the direct children of the folder; File.list returns null when the path cannot
	 * be listed, and a non-empty subdirectory is not removed by File.delete.
	 */
	public void clearFolder() {
		File flFolder = getTempFolder();
		if (flFolder != null) {
			String[] children = flFolder.list();
			if (children != null && children.length > 0) {
			  	if (ResourceTaker.ISDEBUG) {
			  		Log.d(getClass().getName(), "found " + children.length +" file in folder");
			  	}
				for (int i = 0; i < children.length; i++) {
					new File(flFolder, children[i]).delete();
				}
			}
		}
	}
}
