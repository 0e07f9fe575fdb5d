/*
 * Holds one highlighted-comment record with the same fields as CommentBean, but keeps the add time
 * as text and the rating as a primitive double. It gives the record value semantics through equals
 * and hashCode. getDtAddDate turns the text into a Date on demand with the instance's formatter.
 * equals compares every data field, with reference fields compared null-safely. hashCode folds the
 * same fields into a non-negative int, so beans that are equal always hash alike and work as
 * HashSet or HashMap keys.
 */
package com.lorlevo.mtel.movie_express.bean.comment;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class HLCommentBean {

	/**
	 * Used by getDtAddDate; the text must carry milliseconds and a numeric zone offset such as
	 * +0800, or parsing fails.
	 */
	SimpleDateFormat sdf = new SimpleDateFormat(
			"yyyy-MM-dd'T'HH:mm:ss.SSSZ");
	private String showId;
	private int commentId;
	private String nickname;
	private String title;
	private String comment;
	private String rate;
	/**
	 * Kept as raw text, and equals and hashCode use the string itself, so two texts naming the
	 * same instant with different offsets are unequal.
	 */
	private String addDate;
	private String fbId;
	/**
	 * Primitive, so a fresh bean reads 0.0 instead of null.
	 */
	private double rateFloat;
	private String userImage;
	private int likeMovie;
	private int wantToView;
	private int genderId;
	private String meppId;
	private int parentcommentid;
	private String movieId;
	private String commentImage;
	private int subCommentCount;
	private boolean highlight;
	private int highlightProi;
	private String highlightsummary;

	/**
	 * Starting values are commentId and parentcommentid -1, likeMovie -2, wantToView 2, genderId
	 * 1, highlightProi 100, highlight false and subCommentCount 0; they take part in equals and
	 * hashCode like set values.
	 */
	public HLCommentBean() {
		sdf.setTimeZone(TimeZone.getTimeZone("GMT+8:00"));

		showId = null;
		commentId = -1;
		nickname = null;
		title = null;
		comment = null;
		rate = null;
		addDate = null;
		fbId = null;
		rateFloat = 0.0;
		userImage = null;
		likeMovie = -2;
		wantToView = 2;
		genderId = 1;
		meppId = null;
		parentcommentid = -1;
		movieId = null;
		commentImage = null;
		subCommentCount = 0;
		highlight = false;
		highlightProi = 100;
		highlightsummary = null;
	}

	
	/**
	 * Returns null when addDate is null or does not match the pattern, since the ParseException is
	 * swallowed. The offset written in the text fixes the instant, and the formatter's GMT+8 zone
	 * matters only for formatting.
	 */
	public Date getDtAddDate() {
		Date dtAddDate = null;
		try {
			if (getAddDate() != null)
				dtAddDate = sdf.parse(getAddDate());
		}catch(ParseException e) {}
		return dtAddDate;
	}
	public String getAddDate() {
		return addDate;
	}

	public void setAddDate(String addDate) {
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

	/**
	 * likeMovie stands where CommentBean has liveMovie and starts at the same -2.
	 */
	public int getLikeMovie() {
		return likeMovie;
	}

	public void setLikeMovie(int likeMovie) {
		this.likeMovie = likeMovie;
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

	public String getRate() {
		return rate;
	}

	public void setRate(String rate) {
		this.rate = rate;
	}

	public double getRateFloat() {
		return rateFloat;
	}

	public void setRateFloat(double rateFloat) {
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

	/**
	 * Compares all twenty-one data fields but never the formatter; instanceof lets a subclass
	 * instance equal a plain one when the fields match.
	 */
	@Override
	public boolean equals(Object obj) {
	    if (this == obj)
	        return true;
	    if ((obj == null))
	        return false;
	    if (!(obj instanceof HLCommentBean))
	        return false;
	    else {
	    	HLCommentBean castOther = (HLCommentBean) obj;
	        // Each reference field matches when both sides hold the same reference, both null
	        // included, or both are non-null and equal by String.equals; one null and one non-null
	        // never match. rateFloat is compared with ==, so 0.1 and 0.10000001 differ.
	        return (((getShowId() == castOther.getShowId()) || (getShowId() != null && castOther.getShowId() != null && getShowId().equals(castOther.getShowId())))
	        		&& (getCommentId() == castOther.getCommentId())
	                && ((getNickname() == castOther.getNickname()) || (getNickname() != null && castOther.getNickname() != null && getNickname().equals(castOther.getNickname())))
	                && ((getTitle() == castOther.getTitle()) || (getTitle() != null && castOther.getTitle() != null && getTitle().equals(castOther.getTitle())))
	                && ((getComment() == castOther.getComment()) || (getComment() != null && castOther.getComment() != null && getComment().equals(castOther.getComment()))) 
	                && ((getRate() == castOther.getRate()) || (getRate() != null && castOther.getRate() != null && getRate().equals(castOther.getRate())))
	                && ((getAddDate() == castOther.getAddDate()) || (getAddDate() != null && castOther.getAddDate() != null && getAddDate().equals(castOther.getAddDate()))) 
	                && ((getFbId() == castOther.getFbId())||(getFbId() != null && castOther.getFbId() != null && getFbId().equals(castOther.getFbId())))
	                && ((getRateFloat() == castOther.getRateFloat()))
	                && ((getUserImage() == castOther.getUserImage())||(getUserImage() != null && castOther.getUserImage() != null && getUserImage().equals(castOther.getUserImage())))
	                && ((getLikeMovie() == castOther.getLikeMovie()))
	                && ((getWantToView() == castOther.getWantToView()))
	                && ((getGenderId() == castOther.getGenderId()))
	                && ((getMeppId() == castOther.getMeppId())||(getMeppId() != null && castOther.getMeppId() != null && getMeppId().equals(castOther.getMeppId())))
	                && ((getParentcommentid() == castOther.getParentcommentid()))
	                && ((getMovieId() == castOther.getMovieId())||(getMovieId() != null && castOther.getMovieId() != null && getMovieId().equals(castOther.getMovieId())))
	                && ((getCommentImage() == castOther.getCommentImage())||(getCommentImage() != null && castOther.getCommentImage() != null && getCommentImage().equals(castOther.getCommentImage())))
	                && ((getSubCommentCount() == castOther.getSubCommentCount()))
	                && ((isHighlight() == castOther.isHighlight()))
	                && ((getHighlightProi() == castOther.getHighlightProi()))
	                && ((getHighlightsummary() == castOther.getHighlightsummary())||(getHighlightsummary() != null && castOther.getHighlightsummary() != null && getHighlightsummary().equals(castOther.getHighlightsummary())))
	                
	                );
	    }
	}


	/**
	 * Folds seventeen fields with multiplier 37, then the four small-valued fields with multiplier
	 * 3, in a long that is cut to 31 bits at the end.
	 */
	@Override
	public int hashCode() {
	    // The long wraps silently on overflow after enough multiplications; only the low 31 bits
	    // are kept at the end, so the wrap never breaks consistency with equals.
	    long result = 17;
	    result = 37 * result + ((getShowId() == null) ? 0 : getShowId().hashCode());
	    result = 37 * result + getCommentId();
	    result = 37 * result + ((getNickname() == null) ? 0 : getNickname().hashCode());
	    result = 37 * result + ((getTitle() == null) ? 0 : getTitle().hashCode());
	    result = 37 * result + ((getComment() == null) ? 0 : getComment().hashCode());
	    result = 37 * result +((getRate() == null) ? 0 : getRate().hashCode());
	    result = 37 * result + ((getAddDate() == null) ? 0 : getAddDate().hashCode());
	    result = 37 * result + ((getFbId() == null) ? 0 : getFbId().hashCode());
	    // Scaled by 10 and truncated, so 3.75 and 3.79 both give 37; ratings within the same tenth
	    // share this term while equals still tells them apart.
	    result = 37 * result + (int) (getRateFloat() * 10);
	    result = 37 * result + ((getUserImage() == null) ? 0 : getUserImage().hashCode());
	    result = 37 * result + ((getMeppId() == null) ? 0 : getMeppId().hashCode());
	    result = 37 * result + getParentcommentid();
	    result = 37 * result + ((getMovieId() == null) ? 0 : getMovieId().hashCode());
	    result = 37 * result + ((getCommentImage() == null) ? 0 : getCommentImage().hashCode());
	    result = 37 * result + getSubCommentCount();
	    result = 37 * result + getHighlightProi();
	    result = 37 * result + ((getHighlightsummary() == null) ? 0 : getHighlightsummary().hashCode());
	    
	    // For a running value r and the defaults likeMovie -2, wantToView 2, genderId 1 and
	    // highlight false, these four steps give 3r-2, 9r-4, 27r-11 and then 81r-33.
	    result = 3 * result + getLikeMovie();
	    result = 3 * result + getWantToView();
	    result = 3 * result + getGenderId();
	    result = 3 * result + (isHighlight() ? 1 : 0);


	    // Masking keeps bits 0 to 30, so the result is never negative; low 32 bits of 0xFFFFFFFF
	    // become 2147483647.
	    return (int) (result & 0x7FFFFFFFL);
	}

	
}
