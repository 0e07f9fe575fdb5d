/*
 * Plain holder of a user id and name, both starting null.
 */
package com.evnevo.AndroidApp.MtelPassport.Bean;

public class BasicUserInfoBean {

	public String strUserId;
	public String strName;
	
	public BasicUserInfoBean()
	{
		this.strUserId = null;
		this.strName = null;
	}
	
}
