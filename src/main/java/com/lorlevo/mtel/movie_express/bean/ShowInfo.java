/*
 * Plain holder for one screening's schedule, hall, edition, price and seat counts, assigned field
 * by field.
 */
package com.lorlevo.mtel.movie_express.bean;

import android.graphics.Bitmap;

import java.util.Date;

public class ShowInfo {
	public String id;
	public String time;
	public String date;
	public String hall;
	public String edition;
	public Date showTime;
	public String line;
	public String day;
	public float price;
	public String image;
	public Bitmap bitmap;
	/**
	 * The seat counts start at -1, so an unset count can be told apart from a real zero.
	 */
	public int freeSeat = -1;
	public int usedSeat = -1;
	public int totalSeat = -1;
	public String movie_id;
	public String cinema_id;
	public long showPosition = 0;
	public boolean bnwebseatplan;
	public String ticketing;
}
