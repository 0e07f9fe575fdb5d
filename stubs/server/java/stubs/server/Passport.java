// Stands in for Mtel Passport (https://service.example/java/mepassport/): sign-in by Facebook id (not rebuilt), profiles, friends, activities, likes.
package stubs.server;

import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public class Passport {
	static final String BASE = "/java/mepassport/";
	static final String HOST = "service.example";
	static final DateTimeFormatter EVENT = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss Z");
	/** session token -> user id */
	static final Map<String, String> sessions = new HashMap<String, String>();

	interface UserHandler {
		StubServer.Reply handle(StubServer.Request req, JsonObject me) throws Exception;
	}

	/** an api that needs the signed-in user of the request's token */
	static void signedIn(String strApi, UserHandler handler) {
		StubServer.route(HOST, BASE + strApi, req -> {
			JsonObject me = user(req);
			return me == null ? error("101", "Invalid token") : handler.handle(req, me);
		});
	}

	/** an api where the token is optional (me may be null) */
	static void anyone(String strApi, UserHandler handler) {
		StubServer.route(HOST, BASE + strApi, req -> handler.handle(req, user(req)));
	}

	static void register() {
		StubServer.route(HOST, BASE + "loginfb.api", Passport::loginFb);
		signedIn("syncfriend.api", Passport::syncFriends);
		signedIn("getprofile.api", (req, me) -> ok().open("items").open("user").raw(userTags(me, me)).close("user").close("items").close("root").reply());
		anyone("getuserprofile.api", (req, me) -> {
			JsonObject user = StubData.find("users", "id", req.param("uid"));
			if (user == null) return error("102", "No such user");
			return ok().open("items").open("user").raw(userTags(user, me)).close("user").close("items").close("root").reply();
		});
		anyone("getuseractivity.api", (req, me) -> {
			JsonObject user = StubData.find("users", "id", req.param("uid"));
			if (user == null) return error("102", "No such user");
			List<JsonObject> list = new ArrayList<JsonObject>();
			for (JsonObject a : activities()) if (StubData.str(a, "uid").equals(StubData.str(user, "id")) && !"REQUEST".equals(StubData.str(a, "type"))) list.add(a);
			return activityReply(list, user);
		});
		anyone("getuserlikeshow.api", (req, me) -> {
			Xml xml = ok().open("items");
			for (Map.Entry<String, JsonElement> e : StubData.obj("likes").entrySet()) {
				if (e.getKey().startsWith("show:") && StubData.contains(e.getValue().getAsJsonArray(), String.valueOf(req.param("uid")))) {
					xml.open("item").tag("id", e.getKey().substring(5)).close("item");
				}
			}
			return xml.close("items").close("root").reply();
		});
		signedIn("getlatestactivity.api", (req, me) -> {
			String strBefore = req.param("db");
			List<JsonObject> list = new ArrayList<JsonObject>();
			for (JsonObject a : activities()) {
				boolean bnMine = "REQUEST".equals(StubData.str(a, "type")) ? StubData.str(a, "to").equals(StubData.str(me, "id")) && !StubData.bool(a, "done")
						: StubData.str(a, "uid").equals(StubData.str(me, "id")) || StubData.contains(StubData.arr(me, "friends"), StubData.str(a, "uid"));
				if (bnMine && (strBefore == null || StubData.str(a, "date").compareTo(strBefore) < 0) && list.size() < 20) list.add(a);
			}
			return activityReply(list, null);
		});
		signedIn("requestoperation.api", Passport::requestOperation);
		signedIn("updateposition.api", (req, me) -> {
			me.addProperty("lat", Double.parseDouble(decrypt(req.param("lat"), req.param("tm"))));
			me.addProperty("lon", Double.parseDouble(decrypt(req.param("lon"), req.param("tm"))));
			return ok().close("root").reply();
		});
		signedIn("finduser.api", Passport::findUsers);
		signedIn("getfriendlist.api", (req, me) -> {
			Xml xml = ok().open("items");
			for (JsonElement id : StubData.arr(me, "friends")) {
				JsonObject friend = StubData.find("users", "id", id.getAsString());
				xml.open("item").tag("uid", StubData.str(friend, "id")).tag("name", StubData.str(friend, "name")).tag("relationship", "FRIEND")
						.tag("awards", StubData.str(friend, "awards")).tag("gender", StubData.str(friend, "gender")).close("item");
			}
			return xml.close("items").close("root").reply();
		});
		signedIn("invitefriend.api", Passport::inviteFriends);
		signedIn("replyqrlink.api", Passport::replyQrLink);
		signedIn("like.api", (req, me) -> like("url:" + req.param("url"), me, true));
		signedIn("unlike.api", (req, me) -> like("url:" + req.param("url"), me, false));
		signedIn("likeshow.api", (req, me) -> like("show:" + req.param("id"), me, true));
		signedIn("unlikeshow.api", (req, me) -> like("show:" + req.param("id"), me, false));
		signedIn("likecomment.api", (req, me) -> like("comment:" + req.param("showid") + ":" + req.param("comment"), me, true));
		signedIn("unlikecomment.api", (req, me) -> like("comment:" + req.param("showid") + ":" + req.param("comment"), me, false));
		anyone("getlike.api", (req, me) -> {
			Xml xml = ok().open("items");
			for (String strId : req.params("id")) likeItem(xml.open("item").tag("id", strId), "show:" + strId, me).close("item");
			for (String strUrl : req.params("url")) likeItem(xml.open("item").tag("url", strUrl), "url:" + strUrl, me).close("item");
			return xml.close("items").close("root").reply();
		});
		anyone("getlikecomment.api", (req, me) -> {
			Xml xml = ok().open("items");
			List<String> shows = req.params("showid"), comments = req.params("comment");
			for (int i = 0; i < Math.min(shows.size(), comments.size()); i++) {
				xml.open("item").tag("showid", shows.get(i)).tag("commentid", comments.get(i)).tag("id", comments.get(i));
				likeItem(xml, "comment:" + shows.get(i) + ":" + comments.get(i), me).close("item");
			}
			return xml.close("items").close("root").reply();
		});
		signedIn("submitstatus.api", Passport::submitStatus);
		PassportPoints.register();
	}

	static StubServer.Reply loginFb(StubServer.Request req) throws Exception {
		String strTm = req.param("tm");
		String strFbId = decrypt(req.param("fbid"), strTm);
		JsonObject user = StubData.find("users", "fbid", strFbId);
		if (user == null) {
			user = new JsonObject();
			user.addProperty("id", "U" + StubData.nextId("users"));
			user.addProperty("fbid", strFbId);
			user.addProperty("point", 0);
			user.addProperty("name", decrypt(req.param("nm"), strTm)); // nm, em, gd name only a new user
			if (req.param("em") != null) user.addProperty("email", decrypt(req.param("em"), strTm));
			if (req.param("gd") != null) user.addProperty("gender", req.param("gd"));
			StubData.list("users").add(user);
		}
		if (req.files.containsKey("image")) Media.uploads.put("user-" + StubData.str(user, "id"), req.files.get("image"));
		String strToken = UUID.randomUUID().toString();
		synchronized (sessions) {
			sessions.put(strToken, StubData.str(user, "id"));
		}
		return new Xml().open("root").open("itemsInfo").tag("status", "OK").tag("token", strToken)
				.tag("uid", StubData.str(user, "id")).close("itemsInfo").close("root").reply();
	}

	/** the app's Facebook friends who use the app become friends */
	static StubServer.Reply syncFriends(StubServer.Request req, JsonObject me) throws Exception {
		String strXml = decrypt(req.param("d"), req.param("tm"));
		Xml xml = ok().open("items");
		Matcher m = Pattern.compile("<friend><id>(.*?)</id><fbid>(.*?)</fbid>").matcher(strXml);
		while (m.find()) {
			JsonObject friend = StubData.find("users", "fbid", m.group(2));
			if (friend == null || friend == me) continue;
			befriend(me, friend);
			xml.open("item").tag("id", m.group(1)).tag("uid", StubData.str(friend, "id")).close("item");
		}
		return xml.close("items").close("root").reply();
	}

	/** answers a friend request: a=y accepts, n refuses, i ignores; cs carries the answer as the app counts it */
	static StubServer.Reply requestOperation(StubServer.Request req, JsonObject me) throws Exception {
		JsonObject request = StubData.find("activities", "id", decrypt(req.param("rid"), req.param("tm")));
		if (request == null || !"REQUEST".equals(StubData.str(request, "type")) || !StubData.str(request, "to").equals(StubData.str(me, "id"))
				|| StubData.bool(request, "done")) {
			return error("107", "No such request");
		}
		String strAnswer = String.valueOf(req.param("a"));
		int intAnswer = "y".equals(strAnswer) ? 1 : "n".equals(strAnswer) ? 2 : "i".equals(strAnswer) ? 3 : -1;
		if (intAnswer < 1 || (Integer.parseInt(req.param("cs")) / 1231) % 6 != intAnswer) return error("108", "Bad checksum");
		request.addProperty("done", true);
		if (intAnswer == 1) befriend(me, StubData.find("users", "id", StubData.str(request, "uid")));
		return ok().close("root").reply();
	}

	/** the other users who told their position, nearest first */
	static StubServer.Reply findUsers(StubServer.Request req, JsonObject me) {
		double ftLat = Double.parseDouble(req.param("lat")), ftLon = Double.parseDouble(req.param("lon"));
		List<JsonObject> users = new ArrayList<JsonObject>();
		for (JsonElement e : StubData.list("users")) {
			JsonObject user = e.getAsJsonObject();
			if (user != me && user.has("lat")) users.add(user);
		}
		users.sort((a, b) -> Double.compare(km(a, ftLat, ftLon), km(b, ftLat, ftLon)));
		Xml xml = ok().open("items");
		for (JsonObject user : users) {
			xml.open("item").tag("uid", StubData.str(user, "id")).tag("name", StubData.str(user, "name"))
					.tag("friend", StubData.contains(StubData.arr(me, "friends"), StubData.str(user, "id"))).tag("awards", StubData.str(user, "awards"))
					.tag("gender", StubData.str(user, "gender")).tag("gps", StubData.str(user, "lat") + "," + StubData.str(user, "lon"))
					.tag("distance", String.format("%.2f", km(user, ftLat, ftLon))).close("item");
		}
		return xml.close("items").close("root").reply();
	}

	static double km(JsonObject user, double ftLat, double ftLon) {
		double dLat = Math.toRadians(user.get("lat").getAsDouble() - ftLat), dLon = Math.toRadians(user.get("lon").getAsDouble() - ftLon);
		double a = Math.pow(Math.sin(dLat / 2), 2)
				+ Math.cos(Math.toRadians(ftLat)) * Math.cos(Math.toRadians(user.get("lat").getAsDouble())) * Math.pow(Math.sin(dLon / 2), 2);
		return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}

	/** friend requests to the users of uid (encrypted); cs = MD5 of token_uid1_..._invitefriend */
	static StubServer.Reply inviteFriends(StubServer.Request req, JsonObject me) throws Exception {
		String strTm = req.param("tm");
		StringBuilder sb = new StringBuilder(decrypt(req.param("token"), strTm));
		List<String> ids = new ArrayList<String>();
		for (String strUid : req.params("uid")) {
			ids.add(decrypt(strUid, strTm));
			sb.append('_').append(ids.get(ids.size() - 1));
		}
		if (!md5(sb.append("_invitefriend").toString()).equalsIgnoreCase(String.valueOf(req.param("cs")))) return error("108", "Bad checksum");
		for (String strId : ids) {
			JsonObject user = StubData.find("users", "id", strId);
			if (user == null || user == me || StubData.contains(StubData.arr(me, "friends"), strId)) continue;
			JsonObject request = activity(me, "inviteFriend", StubData.str(me, "id"), "@" + StubData.str(me, "name") + "@ wants to be your friend");
			request.addProperty("type", "REQUEST");
			request.addProperty("rtype", "FRIEND");
			request.addProperty("to", strId);
		}
		return ok().close("root").reply();
	}

	/** a scanned QR: add_me_to_friend with the user id as sig, or one of the "qrActions" */
	static StubServer.Reply replyQrLink(StubServer.Request req, JsonObject me) {
		String strAction = req.param("action"), strSig = req.param("sig");
		if ("add_me_to_friend".equals(strAction)) {
			JsonObject friend = StubData.find("users", "id", strSig);
			if (friend == null || friend == me) return error("102", "No such user");
			befriend(me, friend);
			return ok("fid", StubData.str(friend, "id"), "fname", StubData.str(friend, "name")).close("root").reply();
		}
		for (JsonElement e : StubData.list("qrActions")) {
			JsonObject action = e.getAsJsonObject();
			if (StubData.str(action, "action").equals(strAction) && StubData.str(action, "sig").equals(strSig)) {
				return ok("type", StubData.str(action, "type"), "refid", StubData.str(action, "refid"), "refname", StubData.str(action, "refname"))
						.close("root").reply();
			}
		}
		return error("109", "Unknown QR code");
	}

	/** statuses (encrypted XML in d) become activities; an uploaded image goes with them */
	static StubServer.Reply submitStatus(StubServer.Request req, JsonObject me) throws Exception {
		String strXml = decrypt(req.param("d"), req.param("tm"));
		Matcher m = Pattern.compile("<status>(.*?)</status>", Pattern.DOTALL).matcher(strXml);
		while (m.find()) {
			String strStatus = m.group(1);
			String strMessage = field(strStatus, "message_e").isEmpty() ? field(strStatus, "message_c") : field(strStatus, "message_e");
			JsonObject a = activity(me, field(strStatus, "reftype"), field(strStatus, "refdata"), strMessage);
			a.addProperty("refid", field(strStatus, "id"));
			byte[] image = req.files.get(field(strStatus, "image"));
			if (image != null) {
				Media.uploads.put("status-" + StubData.str(a, "id"), image);
				a.addProperty("image", "https://" + HOST + BASE + "getstatusimage.image?id=" + StubData.str(a, "id"));
			}
		}
		return ok().close("root").reply();
	}

	static String field(String strXml, String strTag) {
		Matcher m = Pattern.compile("<" + strTag + ">(.*?)</" + strTag + ">", Pattern.DOTALL).matcher(strXml);
		return m.find() ? m.group(1) : "";
	}

	/** the signed-in user of the request's token parameters, or null */
	static JsonObject user(StubServer.Request req) {
		String strToken = req.param("token");
		if (strToken == null) return null;
		String strUserId;
		synchronized (sessions) {
			try {
				strUserId = sessions.get(decrypt(strToken, req.param("tm")));
			} catch (Exception e) { // not a token of this tm
				return null;
			}
		}
		return StubData.find("users", "id", strUserId);
	}

	/** the tags of bean UserInfoBean; isfriend as the viewer sees it */
	static String userTags(JsonObject user, JsonObject viewer) {
		int intShows = 0, intComments = 0;
		for (Map.Entry<String, JsonElement> e : StubData.obj("likes").entrySet()) {
			if (!StubData.contains(e.getValue().getAsJsonArray(), StubData.str(user, "id"))) continue;
			if (e.getKey().startsWith("show:")) intShows++;
			if (e.getKey().startsWith("comment:")) intComments++;
		}
		return new Xml().tag("id", StubData.str(user, "id")).tag("username", StubData.str(user, "username")).tag("name", StubData.str(user, "name"))
				.tag("gender", StubData.str(user, "gender")).tag("email", StubData.str(user, "email")).tag("fbid", StubData.str(user, "fbid"))
				.tag("isfriend", viewer != null && StubData.contains(StubData.arr(viewer, "friends"), StubData.str(user, "id")))
				.tag("awards", StubData.str(user, "awards")).tag("likeshow", intShows).tag("likecomment", intComments).body();
	}

	static String userImage(String strUserId) {
		return "https://" + HOST + BASE + "getuserimage.image?uid=" + strUserId;
	}

	static void befriend(JsonObject a, JsonObject b) {
		if (StubData.contains(StubData.arr(a, "friends"), StubData.str(b, "id"))) return;
		StubData.arr(a, "friends").add(StubData.str(b, "id"));
		StubData.arr(b, "friends").add(StubData.str(a, "id"));
		activity(a, "addFriend", StubData.str(b, "id"), "@" + StubData.str(a, "name") + "@ and @" + StubData.str(b, "name") + "@ are friends");
	}

	/** a new activity of the user, kept newest last */
	static JsonObject activity(JsonObject user, String strRefType, String strRefData, String strMessage) {
		JsonObject a = new JsonObject();
		a.addProperty("id", "A" + StubData.nextId("activities"));
		a.addProperty("uid", StubData.str(user, "id"));
		a.addProperty("type", "ACTIVITY");
		a.addProperty("date", ZonedDateTime.now(StubData.HK).format(EVENT));
		a.addProperty("message", strMessage);
		a.addProperty("messageplain", strMessage.replace("@", "").replace("#", ""));
		a.addProperty("reftype", strRefType);
		a.addProperty("refdata", strRefData);
		StubData.list("activities").add(a);
		return a;
	}

	/** the activities, newest first */
	static List<JsonObject> activities() {
		List<JsonObject> result = new ArrayList<JsonObject>();
		for (JsonElement e : StubData.list("activities")) result.add(0, e.getAsJsonObject());
		return result;
	}

	static StubServer.Reply activityReply(List<JsonObject> list, JsonObject user) {
		Xml xml = user == null ? ok() : ok("uid", StubData.str(user, "id"), "name", StubData.str(user, "name"));
		xml.open("items");
		for (JsonObject a : list) {
			JsonObject author = StubData.find("users", "id", StubData.str(a, "uid"));
			xml.open("item").tag("uid", StubData.str(a, "uid")).tag("name", StubData.str(author, "name")).tag("awards", StubData.str(author, "awards"));
			for (String strTag : new String[] { "id", "type", "rtype", "date", "message", "messageplain", "image", "reftype", "refid", "refdata" }) {
				xml.tag(strTag, StubData.str(a, strTag));
			}
			xml.close("item");
		}
		return xml.close("items").close("root").reply();
	}

	static boolean liked(String strKey, JsonObject me) {
		return me != null && StubData.obj("likes").has(strKey) && StubData.contains(StubData.obj("likes").getAsJsonArray(strKey), StubData.str(me, "id"));
	}

	static StubServer.Reply like(String strKey, JsonObject me, boolean bnLike) {
		JsonArray users = StubData.arr(StubData.obj("likes"), strKey);
		JsonArray kept = new JsonArray();
		for (JsonElement e : users) if (!e.getAsString().equals(StubData.str(me, "id"))) kept.add(e);
		if (bnLike) kept.add(StubData.str(me, "id"));
		StubData.obj("likes").add(strKey, kept);
		return ok().close("root").reply();
	}

	static Xml likeItem(Xml xml, String strKey, JsonObject me) {
		JsonObject likes = StubData.obj("likes");
		return xml.tag("like", likes.has(strKey) ? likes.getAsJsonArray(strKey).size() : 0).tag("you", liked(strKey, me));
	}

	/** AES/ECB of the app, keyed "MTPPP1" + tm, Base64 */
	static String decrypt(String strValue, String strTm) throws Exception {
		return decrypt(strValue, "MTPPP1", strTm);
	}

	/** AES/ECB/PKCS5 keyed prefix + tm (com.evnevo.Tools.encrypt.AesEcbEncrypt), Base64 */
	static String decrypt(String strValue, String strKeyPrefix, String strTm) throws Exception {
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec((strKeyPrefix + strTm).getBytes("UTF-8"), "AES"));
		return new String(cipher.doFinal(Base64.getMimeDecoder().decode(strValue)), "UTF-8");
	}

	static String md5(String str) throws Exception {
		return StubServer.md5(str.getBytes("UTF-8"));
	}

	/** the reply's start: root, itemsInfo with status OK and the given tag, value pairs */
	static Xml ok(Object... tags) {
		Xml xml = new Xml().open("root").open("itemsInfo").tag("status", "OK");
		for (int i = 0; i + 1 < tags.length; i += 2) xml.tag(String.valueOf(tags[i]), tags[i + 1]);
		return xml.close("itemsInfo");
	}

	static StubServer.Reply error(String strCode, String strReason) {
		return new Xml().open("root").open("itemsInfo").tag("status", "FAIL").tag("ercode", strCode)
				.tag("reason", strReason).close("itemsInfo").close("root").reply();
	}
}
