/*
 * Holds one banner entry: id, image reference, link target, decoded bitmap and an active flag kept
 * as a string.
 */
package com.lorlevo.mtel.movie_express.bean;

import android.graphics.Bitmap;

public class BannerInfo {
	public String id;
	public String bannerimage;
	public String url;
	public Bitmap bitmap;
	public String active="true";
}
