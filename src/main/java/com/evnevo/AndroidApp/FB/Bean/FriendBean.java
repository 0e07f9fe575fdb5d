/*
 * Builds one friend record from a user JSON object in either of two shapes: Graph fields (id,
 * nested picture) or FQL rows (uid, pic_square). Id, image and name are required, and a missing
 * one throws a JSONException out of the constructor; email, birthday and gender stay null when
 * absent.
 */
package com.evnevo.AndroidApp.FB.Bean;

import com.evnevo.AndroidApp._AbstractDataSet;

import org.json.JSONException;
import org.json.JSONObject;

public class FriendBean extends _AbstractDataSet {

	public String strId;
	public String strImageURL;
	public String strName;
	public String strEMail;
	public String strBirthday;
	public String strGender;

	public FriendBean(final JSONObject jsonObject) throws JSONException {
		try {
			// Graph rows carry id and FQL rows carry uid, so the fallback lets both friend takers
			// share this bean.
			strId = jsonObject.getString("id");
		} catch (final JSONException e) {
			try {
				strId = jsonObject.getString("uid");
			} catch (JSONException e2) {
				throw e2;
			}
		}

		try {
			// The image is tried as picture.data.url, then as a plain picture string, then as
			// pic_square; only the last failure is rethrown.
			strImageURL = jsonObject.getJSONObject("picture")
					.getJSONObject("data").getString("url");
		} catch (final JSONException e) {
			try {
				strImageURL = jsonObject.getString("picture");
			} catch (final JSONException e2) {
				try {
					strImageURL = jsonObject.getString("pic_square");
				} catch (final JSONException e3) {
					throw e3;
				}
			}
		}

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
	}
}
