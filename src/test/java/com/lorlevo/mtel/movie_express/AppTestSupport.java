package com.lorlevo.mtel.movie_express;

import static org.robolectric.Shadows.shadowOf;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.robolectric.RuntimeEnvironment;

import android.Manifest;
import android.app.Application;
import android.content.DialogInterface;
import android.provider.Settings;

import com.evnevo.AndroidApp._AbstractResourceTaker;
import com.evnevo.AndroidApp.MtelPassport.MPassportRTPlug;
import com.evnevo.Tools.Net.NetUtil;
import com.evnevo.Tools.XML.QuickReaderJDOM;
import com.evnevo.Tools.encrypt.AesEcbEncrypt;
import com.evnevo.location.SdkTestSupport;
import com.facebook.Session;
import com.lorlevo.mtel.movie_express.mepp.MEPassportRTPlug;

import stubs.server.StubServer;

/** Shared by the app's tests: the app as it starts in a new process, against the stub server */
public class AppTestSupport {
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

	/** Signs the Facebook user in to the stub's Mtel Passport and keeps the session, as the plug-in's loginfb does */
	public static void signIn(ResourceTaker rat, String strFbId) throws Exception {
		MEPassportRTPlug passport = rat.getPassport();
		String strTM = passport.getTM();
		AesEcbEncrypt enc = passport.getAesEcbEncrypt(strTM);
		Map<String, String> mpPost = new HashMap<String, String>();
		mpPost.put("fbid", enc.encrypt(strFbId, "UTF-8"));
		mpPost.put("nm", enc.encrypt(strFbId, "UTF-8")); // names only a new user
		String strReply = NetUtil.getPostResult(passport.getMPassportDomain() + MPassportRTPlug.HTTPAPI_BASEPATH + MPassportRTPlug.HTTPAPI_LOGINFBAPI,
				Collections.singletonMap("tm", strTM), mpPost, 5000);
		passport.setAccessToken(new QuickReaderJDOM(strReply).getTagText("itemsInfo.token"));
	}
}
