/*
 * Holds one movie's listing details, media links and feature flags as public fields. The class has
 * no constructor of its own, so these are assigned field by field. Its only behaviour is
 * freeMemory, which recycles the bitmap Drawable when it wraps a bitmap.
 */
package com.lorlevo.mtel.movie_express.bean;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.evnevo.AndroidApp._AbstractDataSet;

import java.io.Serializable;
import java.util.ArrayList;

public class MovieInfo 
	extends _AbstractDataSet
	implements Serializable {
	
	public String id;
	public String title;
	public String titleEng;
	public String image;
	public String date;
	public String rating;
	public String remark;
	public String category;
	public String genre;
	public String duration;
	public int proi;
	public String language;
	public String bannerurl;
	public String director;
	public String actor;
	public Drawable bitmap;
	public boolean bnisevent;
	public boolean bnshowineventonly;
	public String streventid;
	public String strweburl;
	public boolean bnismetaiogroupid;
	public String metaioid;
	public boolean bniswebview;
	public String synopsis;
	public String comment;
	/**
	 * cinemaList and moviestillList start empty rather than null, so callers can iterate them
	 * before anything is loaded.
	 */
	public ArrayList<String> cinemaList=new ArrayList<String>();
	public Bitmap[] moviestillList=new Bitmap[0];
	public String zapparid;
	
	public String image5url;
	
	public String moviestill;
	
	public String posterurl;
	public String trailerYoutube;
	public String strtrailername;
	public String makingofYoutube;
	public String strmakingofname;
	public String cmYoutube;
	public String strcmname;
	
	public boolean trailer;
	public boolean cm;
	public boolean makingof;
	public boolean stills;

	/**
	 * Only a BitmapDrawable is recycled and cleared; any other Drawable stays referenced.
	 */
	@Override
	public void freeMemory() {
		if (this.bitmap!=null&&this.bitmap instanceof BitmapDrawable) {
			((BitmapDrawable)this.bitmap).getBitmap().recycle();
			this.bitmap=null;
		}
	}
}
