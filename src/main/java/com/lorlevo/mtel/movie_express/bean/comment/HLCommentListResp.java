/*
 * Response carrying HLCommentBean records and a count field that starts at 0 and is not tied to
 * the list size.
 */
package com.lorlevo.mtel.movie_express.bean.comment;

import com.lorlevo.mtel.movie_express.bean._AbstractResponse;

import java.util.ArrayList;
import java.util.List;

public class HLCommentListResp extends _AbstractResponse {
	

	
	
	public List<HLCommentBean> commentList = new ArrayList<HLCommentBean>();
	public int count = 0;
	
	public HLCommentListResp() {
		super();
	}
	
}
