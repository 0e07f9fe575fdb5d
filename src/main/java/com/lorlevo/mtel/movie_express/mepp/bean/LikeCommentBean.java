/*
 * Reads a like record from parsed XML. The base bean is filled first, then the show and comment
 * ids are taken from the "showid" and "commentid" tags.
 */
package com.lorlevo.mtel.movie_express.mepp.bean;

import com.evnevo.AndroidApp.MtelPassport.Bean.LikeBean;
import com.evnevo.Tools.XML._AbstractSubData;

public class LikeCommentBean extends LikeBean {
	private static final long serialVersionUID = -5812280049856831007L;
	public String strShowId;
	public String strCommentId;
	public LikeCommentBean(_AbstractSubData sd) {
		super(sd);
		this.strShowId = sd.getTagText("showid");
		this.strCommentId = sd.getTagText("commentid");
	}

}
