/*
 * Contract for the passport service. It covers login state, login through an Activity and a
 * Facebook helper, and logout. Its queries and actions (activity feed, friends, profiles,
 * position, points, likes and adding a friend by QR link) return nothing and deliver their results
 * through a BasicCallBack typed by the result. Synchronous accessors give the service domain and
 * the API timeout. Token access is the part of the interface that reports a missing login by
 * throwing NotLoginException.
 */
package com.evnevo.AndroidApp.MtelPassport;

import android.app.Activity;

import com.evnevo.AndroidApp.BasicCallBack;
import com.evnevo.AndroidApp.FB._InterfaceFacebookRT;
import com.evnevo.AndroidApp.MtelPassport.Bean.BasicUserInfoBean;
import com.evnevo.AndroidApp.MtelPassport.Bean.FriendBean;
import com.evnevo.AndroidApp.MtelPassport.Bean.LatestActivityBeanList;
import com.evnevo.AndroidApp.MtelPassport.Bean.LikeBean;
import com.evnevo.AndroidApp.MtelPassport.Bean.MyInfoBean;
import com.evnevo.AndroidApp.MtelPassport.Bean.UserInfoBean;

import java.util.List;
import java.util.Map;

public interface _InterfaceMPassportRT {
	
	public boolean isMPassportLogin();
	
	public void mpassportLogin(Activity ctx, _InterfaceFacebookRT fbRT);
	
	public void mpassportLogout();
	
	public void getLatestActivity(BasicCallBack<LatestActivityBeanList> cb);
	
	public void getFriendList(BasicCallBack<List<FriendBean>> cb);
	
	public void getMyProfile(BasicCallBack<MyInfoBean> cb);
	
	public void updatePosition(double dbLatitude, double dbLongitude, BasicCallBack<Boolean> cb);
	
	public void hiddenPosition(BasicCallBack<Boolean> cb);
	
	public void getPoint(String strAppId, BasicCallBack<Integer> cb);
	
	public void doPointAction(final String strDeviceId,
			final String strAppId, final String strPointCode,
			final String strDescription, BasicCallBack<Boolean> cb);
	
	public void addFriendByQRLink(String strQrLink, BasicCallBack<BasicUserInfoBean> cb);
	
	public void like(String strItemUrl, BasicCallBack<Boolean> cb);
	
	public void unlike(String strItemUrl, BasicCallBack<Boolean> cb);
	
	/**
	 * Batch lookup: one call passes several item URLs, and the answers arrive together as a single
	 * map.
	 */
	public void isLike(String[] astrItemUrl, BasicCallBack<Map<String, LikeBean>> cb);
	
	public void isLikeById(String[] astrUuid, BasicCallBack<Map<String, LikeBean>> cb);
	
	public void getUserProfile(String strUserId, BasicCallBack<UserInfoBean> cb);
	
	public String getMPassportDomain();
	
	public int getMPassportAPITimeout();
	
	/**
	 * This method and addTokenParameter are the only members that declare NotLoginException. Every
	 * other call reports its outcome through its callback or its return value.
	 */
	public String getTokenParameter() throws NotLoginException;
	
	public void addTokenParameter(Map mapParams) throws NotLoginException;
	
	/**
	 * Takes the same parameters and callback as doPointAction.
	 */
	public void doPointActionWKey(final String strDeviceId,
			final String strAppId, final String strPointCode,
			final String strDescription, BasicCallBack<Boolean> cb);
}
