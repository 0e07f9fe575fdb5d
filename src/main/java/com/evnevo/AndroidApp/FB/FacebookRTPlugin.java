/*
 * Wraps the Facebook SDK session for the app. The constructor finds or creates the active Session,
 * moving a token saved in activity preferences or restoring saved state, then binds a legacy
 * Facebook object to it. facebookLogin opens the session or replaces it, and the private
 * SessionCallback reacts to an opened state: it republishes the session and rebuilds the Facebook
 * object. It then notifies registered LoginCallBack listeners, but only after
 * setAllowCallback(true). Takers read the access token through getFacebook, so after each
 * successful open they see the latest session.
 */
package com.evnevo.AndroidApp.FB;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.facebook.AccessToken;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.android.Facebook;
import com.evnevo.AndroidApp._AbstractResourceTaker;
import com.evnevo.AndroidApp._InterfaceRTPlugin;

import java.util.ArrayList;

import org.json.JSONObject;

public class FacebookRTPlugin implements _InterfaceRTPlugin,
		_InterfaceFacebookRT {
	private String TAG = this.getClass().getSimpleName();
	/* Abstract Resource Taker */
	protected _AbstractResourceTaker rat = null;
	private String strFaceBookAppId = null;
	private String[] strFacebookReadPermission = null;
	private String[] strFacebookPublishPermission = null;
	private Facebook fbTool = null;
	private Session session = null;
	private JSONObject fbFriendsList = null;
	@SuppressWarnings("deprecation")
	private Session.StatusCallback callback = new SessionCallback();
	private Activity activity = null;
	/**
	 * Listeners run in registration order after each successful open; addCallback rejects
	 * duplicates.
	 */
	private ArrayList<LoginCallBack> callbacks = new ArrayList<FacebookRTPlugin.LoginCallBack>();
	/**
	 * False by default, so registered listeners are skipped until setAllowCallback(true) is
	 * called.
	 */
	private boolean allowCallback = false;

	public FacebookRTPlugin(Activity activity, _AbstractResourceTaker rt,
			Bundle savedInstanceState, String strFaceBookAppId,
			String[] strFacebookReadPermission,
			String[] strFacebookPublishPermission) {
		rat = rt;
		this.strFaceBookAppId = strFaceBookAppId;
		this.strFacebookReadPermission = strFacebookReadPermission;
		this.strFacebookPublishPermission = strFacebookPublishPermission;

		SharedPreferences mPrefs = activity.getPreferences(Activity.MODE_PRIVATE);
		String access_token = mPrefs.getString("access_token", null);

		session = Session.getActiveSession();

		// The stored token is used only when no active session exists yet; if one is already
		// active, the token stays in preferences untouched.
		if (session == null) {
			session = new Session(activity.getApplicationContext());

			// a token stored by an older login is moved into a new session once
			if (access_token != null) {
				SharedPreferences.Editor e = mPrefs.edit();
				// The token is erased before the session is opened, so later constructions find no
				// token to migrate.
				e.putString("access_token", null);
				e.commit();

				AccessToken token = AccessToken.createFromExistingAccessToken(
						access_token, null, null, null, null);

				session.open(token, null);
				Session.setActiveSession(session);
			}
		}

		// If no token was stored, the Session created above was never made active, so this re-read
		// still gives null and the block below builds the session from saved state or anew.
		session = Session.getActiveSession();

		if (null == session) {
			if (savedInstanceState != null) {
				session = Session.restoreSession(activity, null,
						(Session.StatusCallback) null, savedInstanceState);
			}
			if (session == null) {
				session = new Session(activity);
			}
			Session.setActiveSession(session);

			// A session that loaded a cached token on creation is opened right away with no
			// callback, so listeners hear nothing of this silent open.
			if (session != null
					&& session.getState().equals(
							SessionState.CREATED_TOKEN_LOADED)) {
				session.openForRead(new Session.OpenRequest(activity)
						.setCallback(null));
			}
		}
		// fbTool wraps whichever session is active at this point; SessionCallback replaces it
		// after every successful open.
		fbTool = new Facebook(strFaceBookAppId);
		fbTool.setSession(session);
	}

	public Facebook getFacebook() {
		return fbTool;
	}

	/**
	 * Reads the SDK's active session instead of the field, so a session opened elsewhere counts
	 * too.
	 */
	public boolean isSessionValid() {
		return Session.getActiveSession().isOpened();
	}

	public String[] getFacebookReadPermissions() {
		return strFacebookReadPermission;
	}

	public String[] getFacebookPublishPermissions() {
		return strFacebookPublishPermission;
	}

	@SuppressWarnings("deprecation")
	public void facebookLogin(final Activity activity) {
		session = Session.getActiveSession();
		this.activity = activity;
		// A session that is neither opened nor closed, such as a fresh one, can be opened in
		// place. An opened or closed one is replaced through openActiveSession with the login UI
		// allowed.
		if (!session.isOpened() && !session.isClosed()) {
			session.openForRead(new Session.OpenRequest(activity)
					.setCallback(callback));
		} else {
			session = Session.openActiveSession(activity, true, callback);
		}
	}

	public void facebookLogout(final Activity activity) {
		// Acts on the field, which the constructor, facebookLogin and SessionCallback set to the
		// active session; the cached token is cleared as well.
		session.closeAndClearTokenInformation();
	}

	// 是否要執行回來時要執行下面的 ֹcallbacks
	public void setAllowCallback(boolean allowCallback) {
		this.allowCallback = allowCallback;
	}

	public void addCallback(LoginCallBack callback) {
		if (callbacks != null && !callbacks.contains(callback)) {
			callbacks.add(callback);
		}
	}

	public void removeCallback(LoginCallBack callback) {
		if (callbacks != null && callbacks.contains(callback)) {
			callbacks.remove(callback);
		}
	}

	public void removeCallbacks() {
		if (callbacks != null) {
			callbacks.clear();
		}
	}

	public static interface LoginCallBack {
		public void call(Session session, SessionState state, Exception exception);
	}

	private class SessionCallback implements Session.StatusCallback {
		@Override
		public void call(Session session, SessionState state,
				Exception exception) {
			// Only an opened state acts here; a closed state does nothing.
			if (state.isOpened()) {
				Session.setActiveSession(session);
				FacebookRTPlugin.this.session = Session.getActiveSession();

				// Rebuilt so getFacebook returns an object bound to the session that just opened,
				// and cache keys use its token.
				fbTool = new Facebook(strFaceBookAppId);
				fbTool.setSession(session);

				if (allowCallback) {
					for (LoginCallBack callback : callbacks) {
						callback.call(session, state, exception);
					}
				}
			} else if (state.isClosed()) {
			}
		}
	}
}
