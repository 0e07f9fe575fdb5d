/*
 * Redeemable reward item built from one node: string tags are copied as getTagText returns them,
 * numeric tags go through parseInt, and flags go through parseBool. The counters cover points
 * needed, an original points figure, extra points of a second point type, stock left, a per-user
 * limit and the user's redeem totals.
 */
package com.evnevo.AndroidApp.MtelPassport.Bean;

import com.evnevo.AndroidApp._AbstractDataSet;
import com.evnevo.Tools.XML._AbstractSubData;

import java.io.Serializable;

public class RedeemItemBean 
extends
	_AbstractDataSet 
implements 
	Serializable
{
	private static final long serialVersionUID = -478241004859969750L;
	
	public String strId;
	public String strName;
	public String strMovieId;
	public String strImageIcon;
	public String strImagePoster;
	public String strImageBanner;
	public String strVideoUrl;
	public String strDetail;
	public String strButton1Name;
	public String strButton1Url;
	public String strPointId;
	public String strExtraPointId;
	public String strExtraPointMode;
	public String strExtraPointIcon;
	public String strRedeemedMessage;
	
	/**
	 * Field initializers run before the constructor body, which then overwrites each of these
	 * except ftLat and ftLon.
	 */
	public int intPointsNeed = 0;
	public int intOriginalPointNeed = 0;
	public int intExtraPointsNeed = 0;
	public int intItemsLeft = 0;
	public int intMaxItemsPerUser = 0;
	public int intRedeemedItems = 0;
	/**
	 * No tag is read into ftLat or ftLon here, so they stay 0 unless they are assigned after
	 * construction.
	 */
	public double ftLat = 0;
	public double ftLon = 0;
	public boolean bnSupportPassbook = false;
	public boolean bnEnabledForUser = true;
	public int intUserUsedRedeem=0;
	public int intUserTotalRedeemed=0;

	public RedeemItemBean(
			_AbstractSubData redeemDataNode
	)
	{
		super();
		
		// The item id comes from the redeemid tag, not the id tag.
		this.strId 						= redeemDataNode.getTagText("redeemid");
		this.strName 					= redeemDataNode.getTagText("name");
		this.strMovieId					= redeemDataNode.getTagText("movieid");
		this.strImageIcon 				= redeemDataNode.getTagText("icon");
		this.strImagePoster				= redeemDataNode.getTagText("poster");
		this.strImageBanner 			= redeemDataNode.getTagText("banner");
		this.strVideoUrl 				= redeemDataNode.getTagText("videourl");
		this.strDetail 					= redeemDataNode.getTagText("detail");
		this.strButton1Name 			= redeemDataNode.getTagText("button1");
		this.strButton1Url 				= redeemDataNode.getTagText("button1url");
		this.strPointId 				= redeemDataNode.getTagText("pointid");
		this.intPointsNeed 				= this.parseInt(redeemDataNode.getTagText("pointsneed"), 0);
		this.intOriginalPointNeed		= this.parseInt(redeemDataNode.getTagText("originalpointsneed"), 0);
		this.strExtraPointId 			= redeemDataNode.getTagText("extrapointid");
		this.intExtraPointsNeed 		= this.parseInt(redeemDataNode.getTagText("extrapointsneed"), 0);
		this.strExtraPointMode			= redeemDataNode.getTagText("extrapointmode");
		this.strExtraPointIcon			= redeemDataNode.getTagText("extrapointicon");
		this.intItemsLeft 				= this.parseInt(redeemDataNode.getTagText("itemleft"), 0);
		this.intMaxItemsPerUser 		= this.parseInt(redeemDataNode.getTagText("maxperuser"), 0);
		// intRedeemedItems comes from the redeem tag; the per-user totals below use the usedredeem
		// and totalredeemed tags instead.
		this.intRedeemedItems 			= this.parseInt(redeemDataNode.getTagText("redeem"), 0);
		this.strRedeemedMessage 		= redeemDataNode.getTagText("redeemmsg");
		this.bnSupportPassbook 			= this.parseBool(redeemDataNode.getTagText("supportpassbook"), false);
		// The use tag is the only flag here with true passed as the fallback, which matches the
		// field's initial value.
		this.bnEnabledForUser 			= this.parseBool(redeemDataNode.getTagText("use"), true);
		this.intUserUsedRedeem 			= this.parseInt(redeemDataNode.getTagText("usedredeem"), 0);
		this.intUserTotalRedeemed 		= this.parseInt(redeemDataNode.getTagText("totalredeemed"), 0);
	}
	
}
