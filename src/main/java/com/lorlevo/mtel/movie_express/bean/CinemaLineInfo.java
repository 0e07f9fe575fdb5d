/*
 * Serializable holder for a line's id, name and an integer proi value.
 */
package com.lorlevo.mtel.movie_express.bean;

import java.io.Serializable;

public class CinemaLineInfo implements Serializable {
	public String id;
	public String name;
	public int proi;
	
}
