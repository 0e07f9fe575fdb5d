package com.lorlevo.mtel.movie_express.bean;

import com.evnevo.Tools.XML._AbstractSubData;

import java.util.ArrayList;

// one page of comments: <root><comment>...</comment>*<lastitemdate/></root>
public class CommentList extends ArrayList<CommentInfo2> {
	private static final long serialVersionUID = 1L;

	// date to send as lastitemdate for the next page
	public String strLastItemDate = null;

	public CommentList() {
		super();
	}

	public CommentList(_AbstractSubData qr) {
		super();
		ArrayList<_AbstractSubData> sds = qr.getItems("", "comment");
		if (sds != null) {
			for (_AbstractSubData sd : sds) {
				add(new CommentInfo2(sd));
			}
		}
		strLastItemDate = qr.getTagText("lastitemdate");
		if ((strLastItemDate == null || strLastItemDate.trim().equals("")) && size() > 0) {
			strLastItemDate = get(size() - 1).date;
		}
	}
}
