// Stands in for the comments of the main API, http://api.example/java/MTELMovieWidgetAPI/iphoneapi.api with type=getcomment2
// (a movie's), getcommentbytime (everyone's), getcommentbyuserid (a user's) and submitcomment3 (posting, needs a Mtel Passport session).
// Part of the stub server (stubs/server): pages newest first, ips (items per page) long, each starting below lastitemdate
// (the date of the previous page's last item); the comments are those of stubs/server/data/comments.json and the ones posted since, kept in memory;
// their movie ids and names are data.json's movies.
package stubs.server;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

public class Comments {
	private static JsonObject data;
	/** every comment, newest first */
	private static final List<JsonObject> comments = new ArrayList<JsonObject>();

	static StubServer.Reply handle(StubServer.Request req) throws Exception {
		load();
		String strType = req.param("type");
		if ("getcomment2".equals(strType)) return page(req, "movieid", req.param("movieid"), false);
		if ("getcommentbytime".equals(strType)) return page(req, null, null, true);
		if ("getcommentbyuserid".equals(strType)) return page(req, "meppuserid", req.param("uid"), false);
		if ("submitcomment3".equals(strType)) return submit(req);
		return StubServer.Reply.status(404);
	}

	private static synchronized void load() throws Exception {
		if (data != null) return;
		try (Reader in = new InputStreamReader(new FileInputStream(new File(StubServer.BASE, "server/data/comments.json")), StandardCharsets.UTF_8)) {
			data = JsonParser.parseReader(in).getAsJsonObject();
		}
		for (JsonElement e : data.getAsJsonArray("comments")) {
			JsonObject item = e.getAsJsonObject();
			JsonObject user = StubData.find("users", "id", StubData.str(item, "userid"));
			add(item, user, StubData.str(user, "name"), StubData.str(user, "gender"));
		}
	}

	/** the comment with the tags of the beans' (CommentInfo2 and its siblings), by a user of data.json; newest first */
	private static void add(JsonObject item, JsonObject user, String strNickname, String strGender) {
		JsonObject comment = new JsonObject();
		for (String strField : new String[] { "id", "movieid", "date", "title", "content", "rate", "like" }) {
			comment.addProperty(strField, StubData.str(item, strField));
		}
		comment.addProperty("meppuserid", StubData.str(user, "id"));
		comment.addProperty("meppgender", strGender);
		comment.addProperty("meppawards", "");
		comment.addProperty("wanttoview", "0");
		comment.addProperty("facebookid", StubData.str(user, "fbid"));
		comment.addProperty("facebookimage", "https://graph.facebook.com/" + StubData.str(user, "fbid") + "/picture?type=square");
		comment.addProperty("nickname", strNickname);
		comment.addProperty("image", "");
		comment.addProperty("imagethumb", "");
		comment.addProperty("subcomments", "0");
		synchronized (comments) {
			int i = 0;
			while (i < comments.size() && StubData.str(comments.get(i), "date").compareTo(StubData.str(comment, "date")) >= 0) i++;
			comments.add(i, comment);
		}
	}

	/** the number of the movie's comments */
	public static int count(String strMovieId) throws Exception {
		load();
		int intCount = 0;
		synchronized (comments) {
			for (JsonObject comment : comments) if (StubData.str(comment, "movieid").equals(strMovieId)) intCount++;
		}
		return intCount;
	}

	/** a page of the comments whose field holds the value (all when the field is null), with the movie's names */
	private static StubServer.Reply page(StubServer.Request req, String strField, String strValue, boolean bnAllNames) {
		String strBefore = req.param("lastitemdate");
		int intPerPage = req.param("ips") == null ? 10 : Integer.parseInt(req.param("ips"));
		String strLang = String.valueOf(req.param("lang"));
		String strName = strLang.startsWith("en") ? "eng" : "zh_CN".equals(strLang) ? "chs" : "cht";
		Xml xml = new Xml().open("root");
		String strLastDate = null;
		int intCount = 0;
		synchronized (comments) {
			for (JsonObject comment : comments) {
				if (intCount == intPerPage) break;
				String strDate = StubData.str(comment, "date");
				if (strField != null && !StubData.str(comment, strField).equals(strValue)) continue;
				if (strBefore != null && strDate.compareTo(strBefore) >= 0) continue;
				JsonObject item = comment.deepCopy();
				JsonObject movie = StubData.find("movies", "id", StubData.str(comment, "movieid"));
				if (bnAllNames) {
					for (String strLangName : new String[] { "cht", "eng", "chs" }) item.addProperty("movie_" + strLangName, title(movie, strLangName));
				} else {
					item.addProperty("moviename", title(movie, strName));
				}
				xml.fields("comment", item);
				strLastDate = strDate;
				intCount++;
			}
		}
		if (strLastDate != null) xml.tag("lastitemdate", strLastDate);
		return xml.close("root").reply();
	}

	/** the title of a movie of data.json in the language (eng, cht, chs); data.json has no chs titles, so chs falls back to cht */
	private static String title(JsonObject movie, String strLang) {
		if (movie == null) return "";
		String strTitle = StubData.str(movie, "title_" + strLang);
		return strTitle.isEmpty() && "chs".equals(strLang) ? StubData.str(movie, "title_cht") : strTitle;
	}

	/** posts the comment of the signed-in user: query movieid, genderid, like, rate, token, tm; body nickname, title, comment */
	private static StubServer.Reply submit(StubServer.Request req) {
		JsonObject user;
		try {
			user = Passport.user(req);
		} catch (Exception e) {
			user = null;
		}
		if (user == null) return result("fail", "Please sign in to Mtel Passport");
		String strMovieId = req.param("movieid"), strComment = req.param("comment");
		if (strMovieId == null || strMovieId.isEmpty() || strComment == null || strComment.trim().isEmpty()) {
			return result("fail", "Please write a comment");
		}
		JsonObject item = new JsonObject();
		synchronized (comments) {
			item.addProperty("id", String.valueOf(comments.size() + 1));
		}
		item.addProperty("movieid", strMovieId);
		item.addProperty("date", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
		item.addProperty("content", strComment);
		for (String strField : new String[] { "title", "rate", "like" }) item.addProperty(strField, req.param(strField));
		add(item, user, req.param("nickname"), req.param("genderid"));
		return result("success", "Thank you for your comment");
	}

	/** the reply submitComment reads: the status as the root's text, the message to show as its msg attribute */
	private static StubServer.Reply result(String strStatus, String strMessage) {
		return StubServer.Reply.xml("<?xml version=\"1.0\" encoding=\"UTF-8\"?><root msg=\"" + strMessage + "\">" + strStatus + "</root>");
	}
}
