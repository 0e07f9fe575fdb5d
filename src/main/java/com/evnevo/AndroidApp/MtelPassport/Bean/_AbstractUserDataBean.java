/*
 * Shared base for user records: it reads the user id, name, relationship and award list from a
 * node, so subclasses only add their own tags.
 */
package com.evnevo.AndroidApp.MtelPassport.Bean;

import com.evnevo.AndroidApp._AbstractDataSet;
import com.evnevo.Tools.XML._AbstractSubData;

public abstract class _AbstractUserDataBean
extends
	_AbstractDataSet
{
	public String 	strUserId;
	public String 	strName;
	public String 	strRelationship;
	public String[]	strAwards;
	
	public _AbstractUserDataBean(
			_AbstractSubData mySD
	)
	{
		this.strUserId = this.checkStringNull(mySD.getTagText("uid"), null);
		// The id tag is tried only when uid gave null, and userid only when both gave null.
		if ( this.strUserId == null )
			this.strUserId = this.checkStringNull(mySD.getTagText("id"), null);
		
		if ( this.strUserId == null )
			this.strUserId = this.checkStringNull(mySD.getTagText("userid"), null);
		
		this.strName = this.checkStringNull(mySD.getTagText("name"), null);
		this.strRelationship = this.checkStringNull(mySD.getTagText("relationship"), null);
		
		String strAward = mySD.getTagText("awards");
		// Blank or missing awards give an empty array, so strAwards is never null after this
		// constructor.
		if ( 
				strAward == null 
				|| 
				strAward.trim().equals("") 
		)
			this.strAwards = new String[0];
		else
			this.strAwards = strAward.split(",");
	}
	
	public void freeMemory()
	{
		super.freeMemory();
	}
}
