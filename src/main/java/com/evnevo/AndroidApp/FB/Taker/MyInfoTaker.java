/*
 * Loads the signed-in user's own profile as a MyInfoBean. loadData queues the callback and, if no
 * request is pending, sends one Graph GET on me. The response is parsed into MyInfoBean and
 * stamped with a creation time only if none is set yet. It is then published through
 * setCurrentData and processCompleted. Stored data is never reported as expired. When a graph
 * object arrives, bnCalling is cleared in finally, whether parsing succeeds or throws.
 */
package com.evnevo.AndroidApp.FB.Taker;

import android.os.Bundle;
import android.util.Log;

import com.facebook.FacebookException;
import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.model.GraphUser;
import com.evnevo.AndroidApp.BasicCallBack;
import com.evnevo.AndroidApp.FB.Bean.MyInfoBean;
import com.evnevo.AndroidApp.FB._InterfaceFacebookRT;
import com.evnevo.AndroidApp._AbstractResourceTaker;
import com.evnevo.AndroidApp._AbstractTaker;

import java.util.Calendar;

import org.json.JSONException;

public class MyInfoTaker extends _AbstractTaker<MyInfoBean> {
	
	_InterfaceFacebookRT fbt = null;

	public MyInfoTaker(_AbstractResourceTaker rt,
			_InterfaceFacebookRT ft) {
		super(rt);
		fbt = ft;
	}

	@Override
	protected String getDataKeyPrefix() {
		// The key includes the access token, so profiles of different logins are kept apart.
		return "FACEBOOK_MYINFO_" + fbt.getFacebook().getAccessToken();
	}

	@Override
	protected boolean isRequiredLang() {
		return false;
	}

	@Override
	protected boolean isExpired(Calendar gcDataCreationTime) {
		// Returns false for any creation time, so a stored profile is always reported as still
		// valid.
		return false;
	}

	@Override
	protected void loadData(final BasicCallBack<MyInfoBean> cb) {
		if (!bnCalling) {
			bnCalling = true;
			vtCallBack.add(cb);

			Bundle params = new Bundle();
			// location is requested so MyInfoBean can fill strLocation from the nested name.
			params.putString("fields", "id, name, picture, email, birthday, gender,location");

			Request request = new Request(Session.getActiveSession(), "me",
					params, HttpMethod.GET, new Request.Callback() {
						public void onCompleted(Response response) {
							if (response.getGraphObject() != null) {
								try {
									GraphUser user = response
											.getGraphObjectAs(GraphUser.class);

									if (ISDEBUG) {
										Log.d(getClass().getName(), "response: "+response);
									}
									
									MyInfoBean newData = new MyInfoBean(
											user.getInnerJSONObject());

									if (ISDEBUG) {
										Log.d(getClass().getName(), 
												"MyInfo: "+newData.strLocation
												+"--"+newData.strBirthday
												+"--"+newData.strGender);
									}

									// Stamped only while isSetDataCreationTime is false, so later
									// reloads keep the first timestamp.
									if (!isSetDataCreationTime) {
										setDataCreationTime(Calendar
												.getInstance());
									}
									setCurrentData(newData);
									processCompleted(newData);
								} catch (final JSONException e) {
									if (ISDEBUG) {
										Log.e(getClass().getName(),
												"load Facebook data fail", e);
									}
									rt.setLastError(e);
									onError(e);
									processFail(e);
								} finally {
									// Clearing the flag lets the next loadData send a fresh
									// request instead of only queuing.
									bnCalling = false;
								}
							} else {
								// Error code and type go into the message, and the SDK exception
								// stays as its cause.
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
	protected MyInfoBean loadingData(final String strLang) throws Exception {
		// Returns null; the profile arrives through loadData's request callback instead.
		return null;
	}
}
