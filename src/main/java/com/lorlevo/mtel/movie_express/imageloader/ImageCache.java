package com.lorlevo.mtel.movie_express.imageloader;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.util.LruCache;

/**
 * Memory cache of decoded bitmaps; the disk cache is the fetcher's CacheUtil.
 * One cache per ImageCacheParams, kept across configuration changes by a retained Fragment.
 */
public class ImageCache {
	private static final String TAG = "ImageCache";

	private LruCache<String, Bitmap> lruMemory;

	private ImageCache(ImageCacheParams params) {
		lruMemory = new LruCache<String, Bitmap>(Math.max(1, params.intMemCacheSize)) {
			@Override
			protected int sizeOf(String strKey, Bitmap bitmap) {
				// in kilobytes
				return Math.max(1, bitmap.getByteCount() / 1024);
			}
		};
	}

	/**
	 * The cache of the params, held by a retained Fragment of the FragmentManager
	 */
	public static ImageCache getInstance(FragmentManager fm, ImageCacheParams params) {
		ImageCache cache = getInstance(params);
		if (fm == null) return cache;
		try {
			RetainFragment fragment = (RetainFragment) fm.findFragmentByTag(TAG);
			if (fragment == null) {
				fragment = new RetainFragment();
				fm.beginTransaction().add(fragment, TAG).commitAllowingStateLoss();
			}
			fragment.cache = cache;
		} catch (Exception ex) {
			Log.d(TAG, "no retained fragment", ex);
		}
		return cache;
	}

	public static ImageCache getInstance(ImageCacheParams params) {
		synchronized (params) {
			if (params.cache == null) params.cache = new ImageCache(params);
			return params.cache;
		}
	}

	// drops the bitmaps kept for the params (low memory)
	public static void clearMemory(ImageCacheParams params) {
		if (params != null && params.cache != null) params.cache.clearCache();
	}

	public void addBitmapToCache(String strKey, Bitmap bitmap) {
		if (strKey != null && bitmap != null && lruMemory.get(strKey) == null) {
			lruMemory.put(strKey, bitmap);
		}
	}

	public Bitmap getBitmapFromMemCache(String strKey) {
		if (strKey == null) return null;
		Bitmap bitmap = lruMemory.get(strKey);
		if (bitmap != null && bitmap.isRecycled()) {
			lruMemory.remove(strKey);
			bitmap = null;
		}
		return bitmap;
	}

	public void clearCache() {
		lruMemory.evictAll();
	}

	/**
	 * Memory cache size as a share of the VM heap
	 */
	public static class ImageCacheParams {
		public int intMemCacheSize;	// kilobytes
		private ImageCache cache = null;

		public ImageCacheParams() {
			this(0.1f);
		}

		public ImageCacheParams(float flPercent) {
			setMemCacheSizePercent(flPercent);
		}

		public void setMemCacheSizePercent(float flPercent) {
			if (flPercent < 0.01f || flPercent > 0.8f) {
				throw new IllegalArgumentException("setMemCacheSizePercent - percent must be between 0.01 and 0.8 (inclusive)");
			}
			intMemCacheSize = Math.round(flPercent * Runtime.getRuntime().maxMemory() / 1024);
		}
	}

	/**
	 * Headless Fragment kept over configuration changes
	 */
	public static class RetainFragment extends Fragment {
		ImageCache cache = null;

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setRetainInstance(true);
		}
	}
}
