/*
 * Turns a user-search result node into a flat record of id, name, friend flag, awards, gender,
 * location and distance, reading the user id in the same order as the shared user bean.
 */
package com.evnevo.AndroidApp.MtelPassport.Bean;

import com.evnevo.AndroidApp._AbstractDataSet;
import com.evnevo.Tools.XML._AbstractSubData;

public class FindUserBean
extends
	_AbstractDataSet 
{

	//user/uid
	//user/name
	//user/awards
	//user/gender
	//user/gps
	//user/distance
	//user/friend
	
	public boolean bnIsFriend = false;
	public String	strUserId;
	public String	strName;
	public String[]	strAwards;
	public String	strGender;
	public String	strGPS;
	public Double	dbDistance;
	
	public FindUserBean(
			_AbstractSubData myData
	)
	{
		this.strUserId = this.checkStringNull(myData.getTagText("uid"), null);
		// Each later tag is read only while strUserId is still null, so uid wins over id and id
		// wins over userid.
		if ( strUserId == null )
			this.strUserId = this.checkStringNull(myData.getTagText("id"), null);
		if ( strUserId == null )
			this.strUserId = this.checkStringNull(myData.getTagText("userid"), null);
		
		this.strName = this.checkStringNull(myData.getTagText("name"), null);
		
		this.bnIsFriend = this.parseBool(myData.getTagText("friend"), false);
		
		String strAward = myData.getTagText("awards");
		// Null or blank gives an empty array; otherwise the text is split on commas without
		// trimming, so 'A, B' gives 'A' and ' B'.
		if ( 
				strAward == null 
				|| 
				strAward.trim().equals("") 
		)
			this.strAwards = new String[0];
		else
			this.strAwards = strAward.split(",");
		
		this.strGender = this.checkStringNull(myData.getTagText("gender"), null);
		this.strGPS = this.checkStringNull(myData.getTagText("gps"), null);
		this.dbDistance = this.parseDouble(myData.getTagText("distance"), 0D);
		
	}
	
	public void freeMemory()
	{
		super.freeMemory();
	}
}
