/*
 * Builds the signed-in user's profile from the Graph "me" response. Id, picture and name are
 * required and throw JSONException if missing; email, birthday, gender and location stay null when
 * absent or unreadable.
 */
package com.evnevo.AndroidApp.FB.Bean;

import com.evnevo.AndroidApp._AbstractDataSet;

import org.json.JSONException;
import org.json.JSONObject;

public class MyInfoBean extends _AbstractDataSet {

	public String strId;
	public String strImageURL;
	public String strName;
	public String strEMail;
	public String strBirthday;
	public String strGender;
	public String strLocation;

	public MyInfoBean(final JSONObject jsonObject) throws JSONException {
		strId = jsonObject.getString("id");
		strImageURL = jsonObject.getString("picture");
		strName = jsonObject.getString("name");
		try {
			strEMail = jsonObject.getString("email");
		} catch (final Exception e) {
		}
		try {
			strBirthday = jsonObject.getString("birthday");
		} catch (final Exception e) {
		}
		try {
			strGender = jsonObject.getString("gender");
		} catch (final Exception e) {
		}
		try {
			// Location comes from the nested object's name field; a missing object throws into the
			// empty catch, so strLocation stays null.
			final JSONObject locationJO = jsonObject.getJSONObject("location");
			if (locationJO != null) {
				strLocation = locationJO.getString("name");
			}
		} catch (final Exception e1) {
		}
	}
}
