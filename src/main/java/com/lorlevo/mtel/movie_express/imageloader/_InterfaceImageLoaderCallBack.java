package com.lorlevo.mtel.movie_express.imageloader;

import android.widget.ImageView;

/**
 * Result of one load: exactly one of the two is called, on the UI thread
 */
public interface _InterfaceImageLoaderCallBack {
	public void onImageLoaded(ImageView view);

	public void onDownloadFail(ImageView view);
}
