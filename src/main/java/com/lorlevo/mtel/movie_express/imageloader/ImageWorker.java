package com.lorlevo.mtel.movie_express.imageloader;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.widget.ImageView;

import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Loads images into ImageViews off the UI thread, with a memory cache.
 * A new load into a view cancels the view's load in flight.
 * Every load ends with exactly one of onImageLoaded/onDownloadFail, on the UI thread
 * (a cancelled load or one skipped by setExitTasksEarly(true) ends with onDownloadFail).
 */
public abstract class ImageWorker {
	private static final String TAG = "ImageWorker";
	private static final int FADE_IN_TIME = 200;
	private static final Handler handler = new Handler(Looper.getMainLooper());
	// load in flight per view
	private static final Map<ImageView, LoadTask> mpTasks = new WeakHashMap<ImageView, LoadTask>();
	private static final ExecutorService executor = Executors.newFixedThreadPool(3, new ThreadFactory() {
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, TAG);
			t.setDaemon(true);
			return t;
		}
	});

	protected Resources rs;
	private ImageCache imageCache = null;
	private Bitmap bmLoading = null;
	private int intLoadingResId = 0;
	private int intDefaultResId = 0;
	private boolean bnFadeIn = true;
	private volatile boolean bnExitTasksEarly = false;
	protected int intImageWidth = 0, intImageHeight = 0;

	protected ImageWorker(Context ctx) {
		rs = ctx.getResources();
	}

	/**
	 * Fetch and decode the data to about intWidth x intHeight; runs on a loader thread
	 */
	protected abstract Bitmap processBitmap(Object data, int intWidth, int intHeight);

	public void loadImage(Object data, ImageView imageView) {
		loadImage(data, imageView, null, null, null);
	}

	public void loadImage(Object data, ImageView imageView, Bitmap bmLoadingImage) {
		loadImage(data, imageView, bmLoadingImage, null, null);
	}

	public void loadImage(Object data, ImageView imageView, _InterfaceImageLoaderCallBack callBack) {
		loadImage(data, imageView, null, null, callBack);
	}

	public void loadImage(Object data, ImageView imageView, _InterfaceBitmapTransform transform, _InterfaceImageLoaderCallBack callBack) {
		loadImage(data, imageView, null, transform, callBack);
	}

	public void loadImage(Object data, ImageView imageView, Bitmap bmLoadingImage, _InterfaceBitmapTransform transform, _InterfaceImageLoaderCallBack callBack) {
		load(data, imageView, bmLoadingImage != null ? new BitmapDrawable(rs, bmLoadingImage) : getLoadingDrawable(), transform, callBack);
	}

	/**
	 * LazyList way: the setDefaultImageResources image while loading and on failure
	 */
	public void DisplayImage(String strUrl, ImageView imageView) {
		load(strUrl, imageView, getDrawable(intDefaultResId), null, null);
	}

	public void setDefaultImageResources(int intResId) {
		intDefaultResId = intResId;
	}

	public void setLoadingImage(Bitmap bitmap) {
		bmLoading = bitmap;
		intLoadingResId = 0;
	}

	public void setLoadingImage(int intResId) {
		bmLoading = null;
		intLoadingResId = intResId;
	}

	public void setImageFadeIn(boolean bnFadeIn) {
		this.bnFadeIn = bnFadeIn;
	}

	public void setExitTasksEarly(boolean bnExitTasksEarly) {
		this.bnExitTasksEarly = bnExitTasksEarly;
	}

	public void addImageCache(FragmentManager fm, ImageCache.ImageCacheParams params) {
		imageCache = ImageCache.getInstance(fm, params);
	}

	public void addImageCache(ImageCache.ImageCacheParams params) {
		imageCache = ImageCache.getInstance(params);
	}

	// the disk cache (CacheUtil) writes each file whole: nothing to flush
	public void flushCache() {
	}

	// this worker stops using the memory cache; its bitmaps stay for the others
	public void closeCache() {
		imageCache = null;
	}

	/**
	 * Cancel the load bound to the view (its callback gets onDownloadFail)
	 */
	public static void cancelWork(ImageView imageView) {
		LoadTask task;
		synchronized (mpTasks) {
			task = mpTasks.remove(imageView);
		}
		if (task != null) task.bnCancelled = true;
	}

	private void load(Object data, ImageView imageView, Drawable dwPlaceHolder, _InterfaceBitmapTransform transform, _InterfaceImageLoaderCallBack callBack) {
		if (imageView == null) return;
		cancelWork(imageView);
		final LoadTask task = new LoadTask(data, imageView, transform, callBack);
		final Bitmap bitmap = (data != null && task.bnCache && imageCache != null) ? imageCache.getBitmapFromMemCache(task.strKey) : null;
		if (bitmap == null) imageView.setImageDrawable(dwPlaceHolder);
		if (data == null || bitmap != null) {
			runOnUiThread(new Runnable() {
				public void run() {
					task.finish(bitmap, false);
				}
			});
			return;
		}
		synchronized (mpTasks) {
			mpTasks.put(imageView, task);
		}
		executor.execute(task);
	}

	@SuppressWarnings("deprecation")
	private Drawable getDrawable(int intResId) {
		try {
			return intResId == 0 ? null : rs.getDrawable(intResId);
		} catch (Exception ex) {
			Log.d(TAG, "no drawable " + intResId, ex);
			return null;
		}
	}

	private Drawable getLoadingDrawable() {
		return bmLoading != null ? new BitmapDrawable(rs, bmLoading) : getDrawable(intLoadingResId);
	}

	private static void runOnUiThread(Runnable r) {
		if (Looper.myLooper() == Looper.getMainLooper()) r.run();
		else handler.post(r);
	}

	private class LoadTask implements Runnable {
		final Object data;
		final ImageView imageView;
		final _InterfaceBitmapTransform transform;
		final _InterfaceImageLoaderCallBack callBack;
		final int intWidth = intImageWidth, intHeight = intImageHeight, intFailResId = intDefaultResId;
		final String strKey;
		final boolean bnCache;
		volatile boolean bnCancelled = false;

		LoadTask(Object data, ImageView imageView, _InterfaceBitmapTransform transform, _InterfaceImageLoaderCallBack callBack) {
			this.data = data;
			this.imageView = imageView;
			this.transform = transform;
			this.callBack = callBack;
			strKey = data + "@" + intWidth + "x" + intHeight + (transform != null ? "#" + transform.getTransformKey() : "");
			bnCache = transform == null || transform.isAllowCacheBitmap();
		}

		// loader thread
		public void run() {
			Bitmap bitmap = null;
			try {
				ImageCache cache = imageCache;
				if (bnCache && cache != null) bitmap = cache.getBitmapFromMemCache(strKey);
				if (bitmap == null && !bnCancelled && !bnExitTasksEarly) {
					bitmap = processBitmap(data, intWidth, intHeight);
					if (bitmap != null && transform != null) bitmap = transform.transform(bitmap);
					if (bitmap != null && bnCache && cache != null) cache.addBitmapToCache(strKey, bitmap);
				}
			} catch (Throwable ex) {
				Log.d(TAG, "load fail: " + data, ex);
				bitmap = null;
			}
			final Bitmap result = bitmap;
			handler.post(new Runnable() {
				public void run() {
					finish(result, true);
				}
			});
		}

		// UI thread, once per load
		void finish(Bitmap bitmap, boolean bnFade) {
			synchronized (mpTasks) {
				if (mpTasks.get(imageView) == this) mpTasks.remove(imageView);
			}
			if (!bnCancelled && bitmap != null) {
				if (bnFadeIn && bnFade) {
					TransitionDrawable td = new TransitionDrawable(new Drawable[] {
							new ColorDrawable(Color.TRANSPARENT), new BitmapDrawable(rs, bitmap) });
					imageView.setImageDrawable(td);
					td.startTransition(FADE_IN_TIME);
				} else {
					imageView.setImageBitmap(bitmap);
				}
				if (callBack != null) callBack.onImageLoaded(imageView);
			} else {
				if (!bnCancelled && intFailResId != 0) imageView.setImageResource(intFailResId);
				if (callBack != null) callBack.onDownloadFail(imageView);
			}
		}
	}
}
