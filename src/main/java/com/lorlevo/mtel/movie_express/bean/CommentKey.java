/*
 * Map key for comments that compares and hashes on strCommentId alone; strShowId is ignored, and a
 * null comment id hashes to 0.
 */
package com.lorlevo.mtel.movie_express.bean;

public class CommentKey {
	public String strShowId;
	public String strCommentId;
	
	private int cachedHashCode=0;
	
	public int hashCode() {
		int intHashCode=cachedHashCode;
		
		if (intHashCode==0&&strCommentId!=null)
			intHashCode=strCommentId.hashCode();
		
		return intHashCode;
	}
	
	public boolean equals(Object o) {
		if (o instanceof CommentKey) {
			return strCommentId.equals(((CommentKey)o).strCommentId);
		}
		return false;
	}
}
