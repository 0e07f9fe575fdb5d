/*
 * Current-user profile; it adds nothing to UserInfoBean and reads the same tags.
 */
package com.evnevo.AndroidApp.MtelPassport.Bean;

import com.evnevo.Tools.XML._AbstractSubData;

public class MyInfoBean 
extends
	UserInfoBean
{

	public MyInfoBean(
			_AbstractSubData myInfoTag
	)
	{
		super( myInfoTag );
	}
	
	public void freeMemory()
	{
		super.freeMemory();
	}
	
}
