/*
 * Response carrying movie id strings in a list that starts empty, plus a separate count starting
 * at 0.
 */
package com.lorlevo.mtel.movie_express.bean.comment;

import com.lorlevo.mtel.movie_express.bean._AbstractResponse;

import java.util.ArrayList;
import java.util.List;

public class MovieIdListResp extends _AbstractResponse {
	
	public List<String> movieIds = new ArrayList<String>();
	public int count = 0;
	
	public MovieIdListResp() {
		super();
	}
}
