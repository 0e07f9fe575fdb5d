/*
 * Full user profile read from one info node: contact fields and social ids go through
 * checkStringNull, then a friend flag, a comma list of awards and two like counters are read.
 * Unlike the shared user bean, this class takes the id from the id tag only.
 */
package com.evnevo.AndroidApp.MtelPassport.Bean;

import com.evnevo.AndroidApp._AbstractDataSet;
import com.evnevo.Tools.XML._AbstractSubData;

import java.io.Serializable;

public class UserInfoBean 
extends
	_AbstractDataSet
implements
	Serializable
{
	private static final long serialVersionUID = 8806814985759491045L;
	
	public String 		strUserId		= null;
	public String 		strUsername 	= null;
	public String 		strName 		= null;
	public String 		strGender 		= null;
	public String 		strEMail1 		= null;
	public String 		strEMail2 		= null;
	public String 		strMobile 		= null;
	public String 		strHomeTel 		= null;
	public String 		strFacebookId 	= null;
	public String 		strWeiboId 		= null;
	public boolean		bnIsFriend		= false;
	public String[]		strAwards		= null;
	public int			intLikeShow		= 0;
	public int			intLikeComment	= 0;
	
	public UserInfoBean(
			_AbstractSubData myInfoTag
	)
	{
		super();
		
		this.strUserId = this.checkStringNull(myInfoTag.getTagText("id"),null);
		this.strUsername = this.checkStringNull(myInfoTag.getTagText("username"),null);
		this.strName = this.checkStringNull(myInfoTag.getTagText("name"),null);
		this.strGender = this.checkStringNull(myInfoTag.getTagText("gender"),null);
		this.strEMail1 = this.checkStringNull(myInfoTag.getTagText("email"),null);
		this.strEMail2 = this.checkStringNull(myInfoTag.getTagText("email2"),null);
		this.strMobile = this.checkStringNull(myInfoTag.getTagText("mobile"),null);
		this.strHomeTel = this.checkStringNull(myInfoTag.getTagText("home"),null);
		this.strFacebookId = this.checkStringNull(myInfoTag.getTagText("fbid"),null);
		this.strWeiboId = this.checkStringNull(myInfoTag.getTagText("weiboid"),null);
		
		// The match ignores case: 'TRUE' or 'True' gives true, while a missing tag, 'yes' or '1'
		// gives false.
		String strIsFriend = this.checkStringNull(myInfoTag.getTagText("isfriend"),null);
		this.bnIsFriend = ( 
				strIsFriend != null && strIsFriend.toLowerCase().equals("true")
		);
		
		String strAward = myInfoTag.getTagText("awards");
		// Null or blank leaves an empty array rather than null; otherwise the text is split on
		// commas and the pieces are kept untrimmed, so 'A,,B' gives A, an empty string, and B.
		if ( 
				strAward == null 
				|| 
				strAward.trim().equals("") 
		)
			this.strAwards = new String[0];
		else
			this.strAwards = strAward.split(",");
		
		String strLikeShow = myInfoTag.getTagText("likeshow");
		// Both like counters pass 0 to parseInt as the fallback.
		this.intLikeShow = parseInt(strLikeShow,0);
		
		String strLikeComment = myInfoTag.getTagText("likecomment");
		this.intLikeComment = parseInt(strLikeComment,0);
	}
	
	public void freeMemory()
	{
		super.freeMemory();
	}
}
