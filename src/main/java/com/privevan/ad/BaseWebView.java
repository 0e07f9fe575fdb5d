/*
 * A transparent WebView that enables JavaScript, file access, wide viewport and an app-private
 * cache when it is built. It also saves downloads the page starts into the public Downloads
 * directory through the system DownloadManager. Downloads are only wired up if write-storage
 * permission is already granted when the constructor runs.
 */
package com.privevan.ad;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.webkit.DownloadListener;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;

public class BaseWebView extends WebView {
	@SuppressLint("NewApi")
	public BaseWebView(Context context) {
		super(context);
		// Colour 0 is fully transparent, so whatever lies behind the view shows through until the
		// page paints.
		setBackgroundColor(0);
		WebSettings setting = getSettings();
		setting.setAllowFileAccess(true);
		setting.setJavaScriptEnabled(true);
		setting.setUseWideViewPort(true);
		setting.setJavaScriptCanOpenWindowsAutomatically(true);
		setting.setLoadWithOverviewMode(true);
		setting.setAppCacheEnabled(true);
		// The cache path comes from a private app directory; any exception is printed and
		// swallowed, so the view is still built with the remaining settings.
		try {
			setting.setAppCachePath(getContext().getApplicationContext()
					.getDir("cache", Context.MODE_PRIVATE).getPath());
			setting.setCacheMode(WebSettings.LOAD_DEFAULT);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Permission is checked once here; if it is granted later, this instance never gets a
		// download listener.
		if (Configure.isPermissionGranted(getContext(),
				Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
			setDownloadListener(new DownloadListener() {

				@Override
				public void onDownloadStart(String url, String userAgent,
						String contentDisposition, String mimetype,
						long contentLength) {
					Uri src_uri = Uri.parse(url);
					File file = Environment
							.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
					if (!file.exists()) {
						file.mkdirs();
					}
					// The file name is the decoded text after the last '/', so a URL ending in '/'
					// gives an empty name, and encoded slashes can bring path segments back.
					int index = url.lastIndexOf("/");
					String name = Uri.decode(url.substring(index + 1, url.length()));
					File dst = new File(file, name);
					try {
						// The canonical target must lie under "Downloads/". An empty name resolves
						// to the directory itself, which lacks the trailing separator, and a name
						// like "../x" resolves outside it; both return without enqueuing anything.
						String base = file.getCanonicalPath() + File.separator;
						if (!dst.getCanonicalPath().startsWith(base)) {
							return;
						}
					} catch (IOException e) {
						e.printStackTrace();
						return;
					}
					Uri dst_uri = Uri.fromFile(dst);
					DownloadManager.Request req = new DownloadManager.Request(src_uri);
					req.setDestinationUri(dst_uri);
					Configure.Info("Downloaded to " + dst_uri);
					DownloadManager dm = (DownloadManager) getContext()
							.getSystemService(Context.DOWNLOAD_SERVICE);
					dm.enqueue(req);
					Toast.makeText(getContext(), "Start download...",
							Toast.LENGTH_SHORT).show();
				}
			});
		}
	}
}
