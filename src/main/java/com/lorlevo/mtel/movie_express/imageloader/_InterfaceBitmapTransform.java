package com.lorlevo.mtel.movie_express.imageloader;

import android.graphics.Bitmap;

/**
 * Per-load transform, run on the loader thread after the decode
 */
public interface _InterfaceBitmapTransform {
	// returns the bitmap to show, null for a failed load
	public Bitmap transform(Bitmap bitmap);

	// false: the transformed bitmap stays out of the memory cache
	public boolean isAllowCacheBitmap();

	// added to the data to make the memory cache key
	public String getTransformKey();
}
