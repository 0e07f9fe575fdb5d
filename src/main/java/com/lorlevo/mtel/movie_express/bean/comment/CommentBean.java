/*
 * Mutable holder for one comment's fields, with the add time kept as a Date and the rating as a
 * nullable Float; each field is private and reached through a plain getter and setter pair. The
 * constructor fixes the formatter's time zone and gives every field a starting value. No accessor
 * converts between related fields such as rate and rateFloat.
 */
package com.lorlevo.mtel.movie_express.bean.comment;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class CommentBean {
	/**
	 * Pattern with milliseconds and a numeric zone offset, so text ends like .123+0800.
	 */
	SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");

	private String showId; private int commentId;
	private String nickname; private String title; private String comment;
	private String rate; private Date addDate; private String fbId;
	private Float rateFloat; private String userImage;
	private int liveMovie; private int wantToView; private int genderId;
	private String meppId; private int parentcommentid;
	private String movieId; private String commentImage;
	private int subCommentCount;
	private boolean highlight; private int highlightProi;
	private String highlightsummary;
	
	public CommentBean() {
		// Setting GMT+8:00 here makes any formatting through sdf print times at a +0800 offset.
		sdf.setTimeZone(TimeZone.getTimeZone("GMT+8:00"));
		
		// Reference fields start null, so readers of a fresh bean must null-check them.
		showId 				= null;
		commentId 			= -1;
		nickname 			= null;
		title 				= null;
		comment 			= null;
		rate 				= null;
		addDate 			= null;
		fbId 				= null;
		rateFloat 			= null;
		userImage 			= null;
		// commentId and parentcommentid start at -1, liveMovie at -2, wantToView at 2, genderId at
		// 1 and highlightProi at 100, so an unset bean reports these values rather than zero.
		liveMovie 			= -2;
		wantToView 			= 2;
		genderId 			= 1;
		meppId 				= null;
		parentcommentid 	= -1;
		movieId 			= null;
		commentImage 		= null;
		subCommentCount 	= 0;
		highlight 			= false;
		highlightProi 		= 100;
		highlightsummary 	= null;
	}
	
	/**
	 * Returns the stored reference itself, so changes a caller makes to the returned Date show up
	 * in this bean.
	 */
	public Date getAddDate() {
		return addDate;
	}

	public void setAddDate(Date addDate) {
		this.addDate = addDate;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public int getCommentId() {
		return commentId;
	}

	public void setCommentId(int commentId) {
		this.commentId = commentId;
	}

	public String getCommentImage() {
		return commentImage;
	}

	public void setCommentImage(String commentImage) {
		this.commentImage = commentImage;
	}

	public String getFbId() {
		return fbId;
	}

	public void setFbId(String fbId) {
		this.fbId = fbId;
	}

	public int getGenderId() {
		return genderId;
	}

	public void setGenderId(int genderId) {
		this.genderId = genderId;
	}

	public boolean isHighlight() {
		return highlight;
	}

	public void setHighlight(boolean highlight) {
		this.highlight = highlight;
	}

	public int getHighlightProi() {
		return highlightProi;
	}

	public void setHighlightProi(int highlightProi) {
		this.highlightProi = highlightProi;
	}

	public String getHighlightsummary() {
		return highlightsummary;
	}

	public void setHighlightsummary(String highlightsummary) {
		this.highlightsummary = highlightsummary;
	}

	public int getLiveMovie() {
		return liveMovie;
	}

	public void setLiveMovie(int liveMovie) {
		this.liveMovie = liveMovie;
	}

	public String getMeppId() {
		return meppId;
	}

	public void setMeppId(String meppId) {
		this.meppId = meppId;
	}

	public String getMovieId() {
		return movieId;
	}

	public void setMovieId(String movieId) {
		this.movieId = movieId;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public int getParentcommentid() {
		return parentcommentid;
	}

	public void setParentcommentid(int parentcommentid) {
		this.parentcommentid = parentcommentid;
	}

	/**
	 * Raw rate text; setting it leaves rateFloat untouched, and setting rateFloat leaves it
	 * untouched.
	 */
	public String getRate() {
		return rate;
	}

	public void setRate(String rate) {
		this.rate = rate;
	}

	/**
	 * Null until set, so unboxing the result of a fresh bean into a float throws
	 * NullPointerException.
	 */
	public Float getRateFloat() {
		return rateFloat;
	}

	public void setRateFloat(Float rateFloat) {
		this.rateFloat = rateFloat;
	}

	public String getShowId() {
		return showId;
	}

	public void setShowId(String showId) {
		this.showId = showId;
	}

	public int getSubCommentCount() {
		return subCommentCount;
	}

	public void setSubCommentCount(int subCommentCount) {
		this.subCommentCount = subCommentCount;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getUserImage() {
		return userImage;
	}

	public void setUserImage(String userImage) {
		this.userImage = userImage;
	}

	public int getWantToView() {
		return wantToView;
	}

	public void setWantToView(int wantToView) {
		this.wantToView = wantToView;
	}

}
