/*
 * Friend record: the parent constructor reads id, name, relationship and awards, and this class
 * adds the gender tag.
 */
package com.evnevo.AndroidApp.MtelPassport.Bean;

import com.evnevo.Tools.XML._AbstractSubData;

import java.io.Serializable;

public class FriendBean
extends
	_AbstractUserDataBean
implements
	Serializable
{
	private static final long serialVersionUID = 4098182273997235299L;
	
	/**
	 * String values named for award and relationship; the code shown never compares anything
	 * against them.
	 */
	public static final String AWARD_STARCRITICS 			= "STARCRITICS";
	public static final String RELATIONSHIP_FOLLOWER 		= "FOLLOWER";
	public static final String RELATIONSHIP_FRIEND 			= "FRIEND";
	
	public String strGender;
	
	public FriendBean(_AbstractSubData mySD)
	{
		super(mySD);
		
		this.strGender = this.checkStringNull(mySD.getTagText("gender"), null);
	}
	
	public void freeMemory()
	{
		super.freeMemory();
	}
}
