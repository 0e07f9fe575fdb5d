/*
 * Builds one movie comment from a parsed XML record, copying each tag's text into a public field
 * and splitting the comma-separated awards into an array. The constructor does not fill the two
 * Drawable fields. freeMemory releases whatever was stored in them later.
 */
package com.lorlevo.mtel.movie_express.bean;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.evnevo.AndroidApp._AbstractDataSet;
import com.evnevo.Tools.XML._AbstractSubData;

import java.io.Serializable;

public class CommentInfo2 
	extends _AbstractDataSet
	implements Serializable {
	public String movieid;
	public String moviename;
	public String id;
	public String meppuserid;
	public String meppgender;
	public String meppawards;
	public String[] meppawardlist;
	public String date;
	public String title;
	public String rate;
	public String like;
	public String wanttoview;
	public String facebookimageurl;
	public String facebookid;
	public Drawable bitmap;
	public Drawable imageBitmap;
	public String nickname;
	public String content;
	public String image;
	public String imagethumb;
	public String subcomments;
	
	public CommentInfo2(
			_AbstractSubData sr) {
		this.movieid=sr.getTagText("movieid");
		this.moviename=sr.getTagText("moviename");
		this.id=sr.getTagText("id");
		this.meppuserid=sr.getTagText("meppuserid");
		this.meppgender=sr.getTagText("meppgender");
		this.meppawards=sr.getTagText("meppawards");
		// Null, empty or whitespace-only text gives an empty array. Otherwise the text is split on
		// commas without trimming the pieces, so "a,b," yields two entries because String.split
		// drops trailing empty strings.
		if (this.meppawards==null||this.meppawards.trim().equals("")) 
			this.meppawardlist=new String[0];
		else
			this.meppawardlist=this.meppawards.split(",");
		this.date=sr.getTagText("date");
		this.title=sr.getTagText("title");
		this.rate=sr.getTagText("rate");
		this.like=sr.getTagText("like");
		this.wanttoview=sr.getTagText("wanttoview");
		// This field is read from the tag named facebookimage, not facebookimageurl.
		this.facebookimageurl=sr.getTagText("facebookimage");
		this.facebookid=sr.getTagText("facebookid");
		this.nickname=sr.getTagText("nickname");
		this.content=sr.getTagText("content");
		this.image=sr.getTagText("image");
		this.imagethumb=sr.getTagText("imagethumb");
		this.subcomments=sr.getTagText("subcomments");
	}

	/**
	 * When a field holds a BitmapDrawable, its underlying bitmap is recycled, with any exception
	 * ignored, before the reference is cleared. Any other Drawable is simply dropped, so both
	 * fields always end null.
	 */
	@Override
	public void freeMemory() {
		if (this.bitmap!=null&&this.bitmap instanceof BitmapDrawable) {
			try {
				((BitmapDrawable)this.bitmap).getBitmap().recycle();
			} catch (Exception e) {
			}
			this.bitmap=null;
		} 
		else 
		if (this.bitmap!=null)
			this.bitmap=null;
		
		if (this.imageBitmap!=null&&this.imageBitmap instanceof BitmapDrawable) {
			try {
				((BitmapDrawable)this.imageBitmap).getBitmap().recycle();
			} catch (Exception e) {
			}
			this.imageBitmap=null;
		} 
		else 
		if (this.imageBitmap!=null)
			this.imageBitmap=null;
	}
}
