package com.lorlevo.mtel.movie_express;

import static org.robolectric.Shadows.shadowOf;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.RuntimeEnvironment;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.evnevo.AndroidApp._AbstractResourceTaker;
import com.evnevo.location.SdkTestSupport;
import com.facebook.Session;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import stubs.server.StubData;
import stubs.server.StubServer;

/** Shared by the app's tests: the app as it starts in a new process, against the stub server */
public class AppTestSupport {
	private static Application appServed;

	/**
	 * The ResourceTaker, the location SDK and the Facebook SDK's session (the active one, and the context it keeps its token in) are
	 * process singletons while each test has a new Application: drop them (the settings stay, as over a restart). Gives the host an
	 * ANDROID_ID and the app its permissions.
	 */
	public static Application restart() throws Exception {
		for (Field fld : new Field[] { _AbstractResourceTaker.class.getDeclaredField("_self"), Session.class.getDeclaredField("activeSession"),
				Session.class.getDeclaredField("staticContext") }) {
			fld.setAccessible(true);
			fld.set(null, null);
		}
		SdkTestSupport.resetSingletons();
		StubServer.start();
		Application app = RuntimeEnvironment.getApplication();
		// a new test has a new Application, and its own server
		if (app != appServed) StubServer.reset();
		appServed = app;
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "0123456789abcdef");
		shadowOf(app).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE,
				Manifest.permission.ACCESS_WIFI_STATE, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
				Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.GET_TASKS, Manifest.permission.BLUETOOTH);
		return app;
	}

	/** The user signs in from the menu's sign-in entry: Facebook's dialog, the user of this name, then OK on the app's message */
	public static AppHost signIn(AppHost host, String strName) throws Exception {
		return host.tap(R.id.btnMenu).tap(R.id.llFBLogin).tap(R.id.imgConnect).tapLink(strName).tapDialog(DialogInterface.BUTTON_POSITIVE);
	}

	/** the texts of the views of this id in the items of a list (an AdapterView's items, or a layout's children) that show */
	public static List<String> texts(View vwList, int intTextId) {
		List<String> texts = new ArrayList<String>();
		ViewGroup group = (ViewGroup) vwList;
		boolean bnAdapter = vwList instanceof AdapterView;
		for (int i = 0; i < (bnAdapter ? ((AdapterView<?>) vwList).getAdapter().getCount() : group.getChildCount()); i++) {
			View vwItem = bnAdapter ? ((AdapterView<?>) vwList).getAdapter().getView(i, null, group) : group.getChildAt(i);
			View vwText = vwItem.findViewById(intTextId);
			if (vwText != null && vwItem.getVisibility() == View.VISIBLE) texts.add(((TextView) vwText).getText().toString());
		}
		return texts;
	}

	/** the text of the view of this id on the screen or in the view */
	public static String text(Activity act, int intId) {
		return text(act.getWindow().getDecorView(), intId);
	}

	public static String text(View vw, int intId) {
		return ((TextView) vw.findViewById(intId)).getText().toString();
	}

	/** the message of the dialog in front */
	public static String message() {
		return text(AppHost.dialog().getWindow().getDecorView(), android.R.id.message);
	}

	/** the last item of the stub's list of this name (what was stored last) */
	public static JsonObject last(String strList) {
		JsonArray list = StubData.list(strList);
		return list.get(list.size() - 1).getAsJsonObject();
	}
}
