// Stands in for Facebook as the app and its SDK (3.23.1) reach it: the dialogs on m.facebook.com (log in, app requests) and the Graph API
// on graph.facebook.com (me, permissions, the friends' FQL query, photo posts, batches, profile pictures). Its people are the data's users
// (Facebook id, name, friends) and facebookUsers (Facebook friends who do not use the app); tokens, grants, posts and requests are kept.
package stubs.server;

import java.net.URI;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

class Facebook {
	static final String DIALOG = "/v2.2/dialog/";
	/** access token -> Facebook id; Facebook id -> the permissions the user granted the app */
	static final Map<String, String> tokens = new HashMap<String, String>();
	static final Map<String, Set<String>> granted = new HashMap<String, Set<String>>();

	static void register() {
		StubServer.route("m.facebook.com", DIALOG + "oauth", Facebook::login);
		StubServer.route("m.facebook.com", DIALOG + "apprequests", Facebook::appRequests);
		StubServer.route("graph.facebook.com", "/*", Facebook::graph);
	}

	/**
	 * the login dialog: the user of the token it was given, or the one picked on its page, grants the scope asked for and goes back
	 * to the app with a new token (to a web page that asks for a code: the token as its code); the page's Cancel goes back with access_denied
	 */
	static StubServer.Reply login(StubServer.Request req) throws Exception {
		String strBack = req.param("redirect_uri"), strQuery = strBack.contains("?") ? "&" : "?";
		if (req.param("cancel") != null) return StubServer.Reply.redirect(strBack + strQuery + "error=access_denied&error_code=200&error_reason=user_denied#_=_");
		JsonObject user = req.param("fbid") != null ? StubData.find("users", "fbid", req.param("fbid")) : user(req.param("access_token"));
		if (user == null) {
			StringBuilder sb = new StringBuilder("<ul>");
			for (JsonElement e : StubData.list("users")) {
				sb.append(Web.link(url(req) + "&fbid=" + StubData.str(e.getAsJsonObject(), "fbid"), StubData.str(e.getAsJsonObject(), "name")));
			}
			return Web.page("Log in to Facebook", sb.append(Web.link(url(req) + "&cancel=1", "Cancel")).append("</ul>").toString());
		}
		String strFbId = StubData.str(user, "fbid");
		if (!granted.containsKey(strFbId)) granted.put(strFbId, new LinkedHashSet<String>());
		granted.get(strFbId).add("public_profile");
		if (req.param("scope") != null) granted.get(strFbId).addAll(Arrays.asList(req.param("scope").split(",")));
		String strToken = "EAA" + UUID.randomUUID().toString().replace("-", "");
		tokens.put(strToken, strFbId);
		if ("code".equals(req.param("response_type"))) return StubServer.Reply.redirect(strBack + strQuery + "code=" + strToken + "#_=_");
		return StubServer.Reply.redirect(strBack + "#access_token=" + strToken + "&expires_in=5183999&granted_scopes=" + String.join(",", granted.get(strFbId)));
	}

	/** the app request dialog: Send keeps the request to the friends it names and goes back with its id */
	static StubServer.Reply appRequests(StubServer.Request req) throws Exception {
		JsonObject user = user(req.param("access_token"));
		String strBack = req.param("redirect_uri");
		if (req.param("cancel") != null) return StubServer.Reply.redirect(strBack + "?error_code=4201&error_message=User+canceled+the+Dialog+flow");
		if (req.param("send") == null) {
			return Web.page("Send request", "<p>" + Xml.escape(req.param("message")) + "</p><ul>" + Web.link(url(req) + "&send=1", "Send")
					+ Web.link(url(req) + "&cancel=1", "Cancel") + "</ul>");
		}
		JsonObject request = new JsonObject();
		request.addProperty("id", String.valueOf(StubData.nextId("facebookRequests")));
		request.addProperty("from", StubData.str(user, "fbid"));
		request.add("to", JsonParser.parseString(req.param("to")));
		request.addProperty("message", req.param("message"));
		StubData.list("facebookRequests").add(request);
		StringBuilder sb = new StringBuilder(strBack + "?request=" + StubData.str(request, "id"));
		for (int i = 0; i < request.getAsJsonArray("to").size(); i++) sb.append("&to%5B").append(i).append("%5D=").append(request.getAsJsonArray("to").get(i).getAsString());
		return StubServer.Reply.redirect(sb.toString());
	}

	/** a Graph API call from the token's user (a batch: each of its calls), or a profile picture */
	static StubServer.Reply graph(StubServer.Request req) throws Exception {
		String strPath = req.strPath.replaceFirst("^/+(v\\d+\\.\\d+/+)?", "");
		if (strPath.endsWith("/picture")) return Media.jpeg(Media.picture(50, 50, "fb-" + req.strPath));
		if (strPath.isEmpty() && req.param("batch") != null) {
			JsonArray replies = new JsonArray();
			for (JsonElement e : JsonParser.parseString(req.param("batch")).getAsJsonArray()) {
				StubServer.Request call = new StubServer.Request();
				URI uri = URI.create("/" + StubData.str(e.getAsJsonObject(), "relative_url"));
				call.strMethod = StubData.str(e.getAsJsonObject(), "method");
				call.strPath = uri.getRawPath();
				StubServer.addPairs(call.query, uri.getRawQuery());
				StubServer.Reply reply = graph(call);
				JsonObject item = new JsonObject();
				item.addProperty("code", reply.intStatus);
				item.addProperty("body", new String(reply.body, "UTF-8"));
				replies.add(item);
			}
			return StubServer.Reply.json(replies.toString());
		}
		JsonObject me = user(req.param("access_token"));
		if (me == null) return error(190, "OAuthException", "Invalid OAuth access token.");
		JsonObject reply = new JsonObject();
		if (strPath.equals("me")) {
			reply = person(me, req.param("fields") == null ? "id,name" : req.param("fields"));
		} else if (strPath.equals("me/permissions")) {
			JsonArray data = new JsonArray();
			for (String strPermission : granted.get(StubData.str(me, "fbid"))) {
				JsonObject item = new JsonObject();
				item.addProperty("permission", strPermission);
				item.addProperty("status", "granted");
				data.add(item);
			}
			reply.add("data", data);
		} else if (strPath.equals("fql")) {
			// the app's one FQL query: the user's friends who do not use the app (uid, name, pic_square)
			JsonArray data = new JsonArray();
			for (JsonElement e : StubData.list("facebookUsers")) {
				if (StubData.contains(StubData.arr(e.getAsJsonObject(), "friends"), StubData.str(me, "fbid"))) data.add(person(e.getAsJsonObject(), "uid,name,pic_square"));
			}
			reply.add("data", data);
		} else if (strPath.equals("me/photos") && "POST".equals(req.strMethod)) {
			JsonObject post = new JsonObject();
			post.addProperty("id", StubData.str(me, "fbid") + "_" + StubData.nextId("facebookPosts"));
			for (String strField : new String[] { "message", "caption" }) post.addProperty(strField, req.param(strField));
			Media.uploads.put("facebook-" + StubData.str(post, "id"), req.files.get("picture"));
			StubData.list("facebookPosts").add(post);
			reply.addProperty("id", StubData.str(post, "id"));
		} else {
			return error(100, "GraphMethodException", "Unsupported " + req.strMethod.toLowerCase() + " request.");
		}
		return StubServer.Reply.json(reply.toString());
	}

	/** the user (of the data) the token was given to, or null */
	static JsonObject user(String strToken) {
		return strToken == null || !tokens.containsKey(strToken) ? null : StubData.find("users", "fbid", tokens.get(strToken));
	}

	/** the fields asked for (as Graph names them) that the person has */
	static JsonObject person(JsonObject person, String strFields) {
		JsonObject reply = new JsonObject();
		String strFbId = StubData.str(person, "fbid");
		for (String strField : strFields.split(",")) {
			strField = strField.trim();
			if (strField.equals("id") || strField.equals("uid")) reply.addProperty(strField, strFbId);
			if (strField.equals("name") || strField.equals("email") && person.has("email")) reply.addProperty(strField, StubData.str(person, strField));
			if (strField.equals("gender") && person.has("gender")) reply.addProperty(strField, "M".equals(StubData.str(person, "gender")) ? "male" : "female");
			if (strField.equals("pic_square")) reply.addProperty(strField, "https://graph.facebook.com/" + strFbId + "/picture?type=square");
			if (strField.equals("picture")) reply.add(strField, JsonParser.parseString("{\"data\": {\"url\": \"https://graph.facebook.com/" + strFbId + "/picture\"}}"));
		}
		return reply;
	}

	/** the request's own URL, as the page links to it */
	static String url(StubServer.Request req) throws Exception {
		StringBuilder sb = new StringBuilder("https://" + req.strHost + req.strPath + "?");
		for (Map.Entry<String, List<String>> e : req.query.entrySet()) {
			for (String strValue : e.getValue()) sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=').append(URLEncoder.encode(strValue, "UTF-8")).append('&');
		}
		return sb.substring(0, sb.length() - 1);
	}

	/** a Graph error, as the SDK reads it */
	static StubServer.Reply error(int intCode, String strType, String strMessage) {
		StubServer.Reply reply = StubServer.Reply.json("{\"error\": {\"message\": \"" + strMessage + "\", \"type\": \"" + strType + "\", \"code\": " + intCode + "}}");
		reply.intStatus = 400;
		return reply;
	}
}
