/*
 * Plain holder for an edition id and name plus a show id.
 */
package com.lorlevo.mtel.movie_express.bean;

public class EditionInfo {
	public String id;

	public String name;

	public String showId;
}
