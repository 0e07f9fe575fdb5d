/*
 * Seat-plan lookup key that compares and hashes on strScheduleId only, ignoring the show and venue
 * ids. That id must be non-null for hashCode and equals to work.
 */
package com.lorlevo.mtel.movie_express.bean;

public class SeatplanKey 
	{
	public String strShowId;
	public String strScheduleId;
	public String strVenueId;
	
	private int cachedHashCode=0;
	
	public int hashCode() {
		int intHashCode=cachedHashCode;
		
		if (intHashCode==0)
			intHashCode=strScheduleId.hashCode();
		
		return intHashCode;
	}
	
	public boolean equals(Object o) {
		if (o instanceof SeatplanKey) {
			return strScheduleId.equals(((SeatplanKey)o).strScheduleId);
		}
		return false;
	}
}
