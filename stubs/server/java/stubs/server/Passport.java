// Part of the stub server (stubs/server): Mtel Passport at https://service.example/java/mepassport/.
// Sign-in is not rebuilt: loginfb.api accepts the Facebook id it is sent and opens a session for that user.
package stubs.server;

import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import com.google.gson.JsonObject;

public class Passport {
	static final String BASE = "/java/mepassport/";
	/** session token -> user id */
	static final Map<String, String> sessions = new HashMap<String, String>();

	static void register() {
		StubServer.route("service.example", BASE + "loginfb.api", Passport::loginFb);
		StubServer.route("service.example", BASE + "getprofile.api", req -> {
			JsonObject user = user(req);
			if (user == null) return error("101", "Invalid token");
			return ok().open("items").fields("user", user).close("items").close("root").reply();
		});
	}

	static StubServer.Reply loginFb(StubServer.Request req) throws Exception {
		String strTm = req.param("tm");
		String strFbId = decrypt(req.param("fbid"), strTm);
		JsonObject user = StubData.find("users", "fbid", strFbId);
		if (user == null) {
			user = new JsonObject();
			user.addProperty("id", "U" + (StubData.list("users").size() + 1));
			user.addProperty("fbid", strFbId);
			user.addProperty("name", decrypt(req.param("nm"), strTm));
			user.addProperty("point", 0);
			StubData.list("users").add(user);
		}
		String strToken = UUID.randomUUID().toString();
		synchronized (sessions) {
			sessions.put(strToken, StubData.str(user, "id"));
		}
		return new Xml().open("root").open("itemsInfo").tag("status", "OK").tag("token", strToken)
				.tag("uid", StubData.str(user, "id")).close("itemsInfo").close("root").reply();
	}

	/** the signed-in user of the request's token parameters, or null */
	static JsonObject user(StubServer.Request req) throws Exception {
		String strToken = req.param("token");
		if (strToken == null) return null;
		String strUserId;
		synchronized (sessions) {
			strUserId = sessions.get(decrypt(strToken, req.param("tm")));
		}
		return StubData.find("users", "id", strUserId);
	}

	/** AES/ECB of the app, keyed "MTPPP1" + tm, Base64 */
	static String decrypt(String strValue, String strTm) throws Exception {
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(("MTPPP1" + strTm).getBytes(), "AES"));
		return new String(cipher.doFinal(Base64.getMimeDecoder().decode(strValue)), "UTF-8");
	}

	static Xml ok() {
		return new Xml().open("root").open("itemsInfo").tag("status", "OK").close("itemsInfo");
	}

	static StubServer.Reply error(String strCode, String strReason) {
		return new Xml().open("root").open("itemsInfo").tag("status", "FAIL").tag("ercode", strCode)
				.tag("reason", strReason).close("itemsInfo").close("root").reply();
	}
}
