/*
 * Like count for one item, read from a node's id, url, like and you tags; the no-argument
 * constructor leaves every field at its Java default.
 */
package com.evnevo.AndroidApp.MtelPassport.Bean;

import com.evnevo.AndroidApp._AbstractDataSet;
import com.evnevo.Tools.XML._AbstractSubData;

import java.io.Serializable;

public class LikeBean
extends
	_AbstractDataSet
implements
	Serializable
{
	private static final long serialVersionUID = 8806814985759491045L;
	
	public String strId;
	public String strUrl;
	public int intLike;
	public boolean bnYouLiked;
	
	public LikeBean()
	{
		super();
	}
	
	public LikeBean(
			_AbstractSubData mySD
	)
	{
		super();
		
		// id and url are stored as getTagText returns them, with no checkStringNull pass.
		this.strId = mySD.getTagText("id");
		this.strUrl = mySD.getTagText("url");
		this.intLike = this.parseInt(mySD.getTagText("like"),0);
		this.bnYouLiked = this.parseBool(mySD.getTagText("you"),false);
	}
	
}
