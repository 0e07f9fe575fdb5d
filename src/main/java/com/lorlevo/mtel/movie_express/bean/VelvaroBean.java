/*
 * Holds one entry's id, key, names and descriptions in three languages, and poster and icon URLs
 * read from an XML node, and caches the poster and icon drawables once downloaded. downloadPoster
 * and downloadIcon hand back a cached drawable at once when its bitmap is still usable. Otherwise
 * they queue a download through the resource taker, whose callback fills the cache. freeMemory
 * releases both caches, so the next request downloads again.
 */
package com.lorlevo.mtel.movie_express.bean;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.evnevo.AndroidApp.BasicCallBack;
import com.evnevo.AndroidApp._AbstractDataSet;
import com.evnevo.AndroidApp._AbstractResourceTaker;
import com.evnevo.Tools.XML._AbstractSubData;

import java.io.Serializable;

public class VelvaroBean extends _AbstractDataSet implements Serializable {

	public String strId = "";
	public String strKey = "";
	public String strName_cht = "";
	public String strName_chs = "";
	public String strName_eng = "";
	public String strDesc_cht = "";
	public String strDesc_chs = "";
	public String strDesc_eng = "";
	public String strImagePosterUrl = "";
	public String strImageIconUrl = "";

	/**
	 * Filled by the download callbacks; null until the first successful download and again after
	 * freeMemory.
	 */
	protected Drawable dwPoster; // Temporarily store Full Size Image
	protected Drawable dwIcon; // Temporarily store Icon Size Image
	
	public VelvaroBean(_AbstractSubData sd) {
		strId 			= sd.getTagText("id");
		strKey 			= sd.getTagText("key");
		strName_cht 	= sd.getTagText("name_cht");
		strName_chs 	= sd.getTagText("name_chs");
		strName_eng 	= sd.getTagText("name_eng");
		strDesc_cht 	= sd.getTagText("description_cht");
		strDesc_chs 	= sd.getTagText("description_chs");
		strDesc_eng 	= sd.getTagText("description_eng");
		strImagePosterUrl 	= sd.getTagText("poster");
		strImageIconUrl 	= sd.getTagText("icon");
	}

	/**
	 * Releases both drawables and then clears the fields, so a later download call never reuses a
	 * freed bitmap.
	 */
	@Override
	public void freeMemory() {
		freeDrawableMemory(dwPoster);
		freeDrawableMemory(dwIcon);
		dwPoster = null;
		dwIcon = null;
		System.gc();
	}
	
	/**
	 * Returns false when the cached poster was delivered synchronously, otherwise whatever
	 * queueDownloadImage reports; a cached drawable whose bitmap is null or recycled counts as
	 * absent.
	 */
	public boolean downloadPoster(_AbstractResourceTaker rat, final BasicCallBack<Drawable> cb) {
		Drawable dw = dwPoster;
		if (dw!=null) {
			if (((BitmapDrawable)dw).getBitmap()==null) dw = null;
			else if (dw instanceof BitmapDrawable) {
				if (((BitmapDrawable)dw).getBitmap().isRecycled()) dw = null;
			}
		}
		if (dw!=null) {
			cb.recivedData(dw);
			return false;
		} else {
			return rat.queueDownloadImage(strImagePosterUrl, new BasicCallBack<Drawable>() {
				@Override
				public void recivedData(Drawable input) {
					// Stored before forwarding, so the next call is served from the cache.
					dwPoster = input;
					cb.recivedData(input);
				}
				
				@Override
				public void onFail(Exception ex) {
					cb.onFail(ex);
				}
			});
		}
	}
	
	/**
	 * Same flow as downloadPoster, using dwIcon and the icon URL.
	 */
	public boolean downloadIcon(_AbstractResourceTaker rat, final BasicCallBack<Drawable> cb) {
		Drawable dw = dwIcon;
		if (dw!=null) {
			if (((BitmapDrawable)dw).getBitmap()==null) dw = null;
			else if (dw instanceof BitmapDrawable) {
				if (((BitmapDrawable)dw).getBitmap().isRecycled()) dw = null;
			}
		}
		if (dw!=null) {
			cb.recivedData(dw);
			return false;
		} else {
			return rat.queueDownloadImage(strImageIconUrl, new BasicCallBack<Drawable>() {
				@Override
				public void recivedData(Drawable input) {
					dwIcon = input;
					cb.recivedData(input);
				}
				
				@Override
				public void onFail(Exception ex) {
					cb.onFail(ex);
				}
			});
		}
	}
}
