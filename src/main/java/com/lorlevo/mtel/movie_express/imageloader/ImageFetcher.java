package com.lorlevo.mtel.movie_express.imageloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import com.evnevo.AndroidApp.ImageUtil;
import com.evnevo.AndroidApp.Cache.CacheUtil;

import java.io.File;

/**
 * ImageWorker for URLs: downloads through the CacheUtil disk cache and decodes sampled to the image size
 */
public class ImageFetcher extends ImageWorker {
	private static final String TAG = "ImageFetcher";
	// one download of a url at a time (CacheUtil writes the file in place)
	private static final Object[] LOCKS = new Object[16];
	static {
		for (int i = 0; i < LOCKS.length; i++) LOCKS[i] = new Object();
	}

	protected CacheUtil cacheUtil;
	// openBitmap(File,w,h) uses no ResourceTaker
	private final ImageUtil imageUtil = new ImageUtil(null, ImageUtil.MODE_PRIVATE);

	public ImageFetcher(Context ctx, int intImageSize, CacheUtil httpCacheParams) {
		this(ctx, intImageSize, intImageSize, httpCacheParams);
	}

	public ImageFetcher(Context ctx, int intImageWidth, int intImageHeight, CacheUtil httpCacheParams) {
		super(ctx);
		cacheUtil = httpCacheParams;
		setImageSize(intImageWidth, intImageHeight);
	}

	public void setImageSize(int intSize) {
		setImageSize(intSize, intSize);
	}

	public void setImageSize(int intWidth, int intHeight) {
		intImageWidth = intWidth;
		intImageHeight = intHeight;
	}

	@Override
	protected Bitmap processBitmap(Object data, int intWidth, int intHeight) {
		String strUrl = String.valueOf(data);
		try {
			File fle;
			synchronized (LOCKS[(strUrl.hashCode() & 0x7fffffff) % LOCKS.length]) {
				try {
					fle = cacheUtil.getFile(strUrl);
					if (fle == null) fle = cacheUtil.buildImageCache(strUrl);
					// an empty file left before is only removed by the first call
					if (!fle.exists()) fle = cacheUtil.buildImageCache(strUrl);
				} catch (Exception ex) {
					// drop what a failed download left
					fle = cacheUtil.getFile(strUrl);
					if (fle != null) fle.delete();
					throw ex;
				}
			}
			Bitmap bitmap = imageUtil.openBitmap(fle, Math.max(1, intWidth), Math.max(1, intHeight));
			// not an image: fetch again next time
			if (bitmap == null) fle.delete();
			return bitmap;
		} catch (Exception ex) {
			Log.d(TAG, "processBitmap fail: " + strUrl, ex);
			return null;
		}
	}
}
