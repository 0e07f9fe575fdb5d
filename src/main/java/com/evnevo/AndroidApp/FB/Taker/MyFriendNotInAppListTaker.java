/*
 * Loads the signed-in user's friends who are not app users as a FriendBean list. loadData queues
 * the caller's callback and, if no request is pending, runs one FQL query through the Graph /fql
 * endpoint; while bnCalling is set, later callers are only queued. The rows carry uid, name and
 * pic_square, which FriendBean accepts through its uid and pic_square fallbacks. Results go to
 * setCurrentData and processCompleted, and failures go to onError and processFail. The cache key
 * includes the access token.
 */
package com.evnevo.AndroidApp.FB.Taker;

import android.os.Bundle;
import android.util.Log;

import com.facebook.FacebookException;
import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.model.GraphMultiResult;
import com.facebook.model.GraphObject;
import com.facebook.model.GraphObjectList;
import com.facebook.model.GraphUser;
import com.evnevo.AndroidApp.BasicCallBack;
import com.evnevo.AndroidApp.FB.Bean.FriendBean;
import com.evnevo.AndroidApp.FB._InterfaceFacebookRT;
import com.evnevo.AndroidApp._AbstractResourceTaker;
import com.evnevo.AndroidApp._AbstractTaker;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 朋友中未使用 AP 使用者名單。
 * 
 */
public class MyFriendNotInAppListTaker extends _AbstractTaker<List<FriendBean>> {

	_InterfaceFacebookRT fbt = null;
	String strMyFBId = null;

	public MyFriendNotInAppListTaker(_AbstractResourceTaker rt,
			_InterfaceFacebookRT ft, final String strMyFBId) {
		super(rt);
		fbt = ft;
		this.strMyFBId = strMyFBId;
	}

	@Override
	protected String getDataKeyPrefix() {
		// A key prefix separate from MyFriendListTaker's, so the two friend lists never share a
		// cache entry for the same token.
		return "FACEBOOK_MYFRIENDNOINAPPLIST_"
				+ fbt.getFacebook().getAccessToken();
	}

	@Override
	protected boolean isExpired(final Calendar gcDataCreationTime) {
		// Returns true for any creation time, so stored data counts as expired regardless of its
		// age.
		return true;
	}

	@Override
	protected boolean isRequiredLang() {
		return false;
	}

	@Override
	protected void loadData(final BasicCallBack<List<FriendBean>> cb) {
		if (!bnCalling) {
			bnCalling = true;
			vtCallBack.add(cb);

			// The inner select collects the user's friend ids, and the outer one keeps only rows
			// with is_app_user = 0.
			String strFqlQuery = "SELECT uid, name, pic_square FROM user WHERE uid IN (SELECT uid2 FROM friend WHERE uid1 = me()) AND is_app_user = 0 ";

			Bundle params = new Bundle();
			// The query text travels in the q parameter of a GET to /fql.
			params.putString("q", strFqlQuery);

			Request request = new Request(Session.getActiveSession(), "/fql",
					params, HttpMethod.GET, new Request.Callback() {
						public void onCompleted(Response response) {
							if (response.getGraphObject() != null) {

								GraphMultiResult multiResult = response
										.getGraphObjectAs(GraphMultiResult.class);

								// FQL rows come under data, so GraphMultiResult reads them like an
								// ordinary Graph list.
								GraphObjectList<GraphObject> data = multiResult
										.getData();

								List<GraphUser> friends = data
										.castToListOf(GraphUser.class);

								try {
									List<FriendBean> newDataList = new ArrayList<FriendBean>();
									if (friends != null && friends.size() > 0) {
										for (GraphUser user : friends) {

											JSONObject jsonobject = user
													.getInnerJSONObject();
											// Checks uid, not id, because these rows have no id; a
											// missing uid throws and fails the whole load.
											if (jsonobject.getString("uid") != null) {
												FriendBean bean = new FriendBean(
														jsonobject);

												newDataList.add(bean);
											}
										}

										setCurrentData(newDataList);
										processCompleted(newDataList);
									} else {
										// With no matching friends, an empty list is published and
										// completed, not an error.
										setCurrentData(newDataList);
										processCompleted(newDataList);
									}
								} catch (JSONException e) {
									e.printStackTrace();
									onError(e);
									processFail(e);
								}

							} else {
								// The SDK exception is stored on the resource taker and becomes
								// the cause of a message shaped "Facebook Error: <code> - <type>".
								FacebookException fbe = response.getError()
										.getException();
								if (ISDEBUG) {
									Log.e(getClass().getName(),
											"load Facebook data fail", fbe);
								}
								rt.setLastError(fbe);
								Exception e = new Exception(
										"Facebook Error: "
												+ response.getError()
														.getErrorCode()
												+ " - "
												+ response.getError()
														.getErrorType(), fbe);
								onError(e);
								processFail(e);
							}
						}
					});

			// run synchronously, falling back to an async call if that fails
			try {
				Request.executeBatchAndWait(request);
			} catch (final Exception e) {
				request.executeAsync();
			}
		} else {
			vtCallBack.add(cb);
		}
	}

	@Override
	protected List<FriendBean> loadingData(final String strLang)
			throws Exception {
		// Returns null; data arrives through loadData's request callback instead.
		return null;
	}
}
