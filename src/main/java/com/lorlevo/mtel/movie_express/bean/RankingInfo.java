/*
 * Serializable holder for one ranking entry: title, date range, rank and gross figures, all kept
 * as strings.
 */
package com.lorlevo.mtel.movie_express.bean;

import java.io.Serializable;

public class RankingInfo 
	implements Serializable {

	public String id;
	public String title;
	public String begindate;
	public String enddate;
	public String rank;
	public String gross;
	public String totalgross;
}
