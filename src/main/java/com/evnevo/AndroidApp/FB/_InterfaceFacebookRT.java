/*
 * Lets takers reach the Facebook object and its access token, the permission arrays, and login and
 * logout started from an Activity.
 */
package com.evnevo.AndroidApp.FB;

import android.app.Activity;

import com.facebook.android.Facebook;

public interface _InterfaceFacebookRT {
	Facebook getFacebook();
	
	String[] getFacebookReadPermissions();
	
	String[] getFacebookPublishPermissions();
	
	void facebookLogin(final Activity activity);
	
	void facebookLogout(final Activity activity);
}
