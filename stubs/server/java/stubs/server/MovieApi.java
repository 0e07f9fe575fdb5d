// Stands in for the main API (api.example, movie-api.example: MTELMovieWidgetAPI, MovieExpressHK, C2DM registration) and api.cinema.example sound bites.
package stubs.server;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

class MovieApi {
	static final String[] HOSTS = { "api.example", "movie-api.example" };
	static final String API = "/java/MTELMovieWidgetAPI/";
	static final String HK = "/java/MovieExpressHK/";
	static final DateTimeFormatter ISO = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSSZ");

	static void register() {
		StubServer.route(HOSTS, API + "setting.api", req -> new Xml().open("root").open("facebook")
				.tag("posttowall", StubData.bool(StubData.obj("settings"), "posttowall")).close("facebook").close("root").reply());
		StubServer.route(HOSTS, API + "getspcsv.csv", MovieApi::seatplan);
		StubServer.route(HOSTS, API + "buyticket.api", MovieApi::buyTicket);
		StubServer.route(HOSTS, HK + "velrora/list.xml", MovieApi::velroras);
		StubServer.route("api.example", "/java/MovieWidgetAPI/iphoneapi.api", MovieApi::registerPush);
		StubServer.route("api.cinema.example", HK + "hlcomment/movieids.json", req -> {
			JsonArray ids = new JsonArray();
			for (JsonObject movie : sorted("movies", "proi")) {
				if (!soundBites(StubData.str(movie, "id")).isEmpty()) ids.add(StubData.str(movie, "id"));
			}
			JsonObject reply = envelope(ids.size());
			reply.add("movieIds", ids);
			return StubServer.Reply.json(reply.toString());
		});
		StubServer.route("api.cinema.example", HK + "hlcomment/sid/*", req -> {
			String strMovieId = req.strPath.replaceFirst(".*/sid/", "").replaceFirst("\\.json$", "");
			if (StubData.find("movies", "id", strMovieId) == null) return StubServer.Reply.status(404);
			JsonArray list = new JsonArray();
			for (JsonObject comment : soundBites(strMovieId)) list.add(soundBite(comment));
			JsonObject reply = envelope(list.size());
			reply.add("commentList", list);
			return StubServer.Reply.json(reply.toString());
		});
	}

	/** iphoneapi.api of these types (StubRoutes dispatches the others) */
	static StubServer.Reply iphoneApi(StubServer.Request req) {
		switch (String.valueOf(req.param("type"))) {
		case "moviechart": return chart(req);
		case "getmenulist": return menu();
		case "moviestill": return stills(req);
		case "getzapparlist": return velvaros();
		default: return StubServer.Reply.status(404);
		}
	}

	/** last week's box office */
	static StubServer.Reply chart(StubServer.Request req) {
		LocalDate end = StubData.today().minusDays(1);
		Xml xml = new Xml().open("root", "start", end.minusDays(6).format(MovieDb.DAY), "end", end.format(MovieDb.DAY));
		int intRank = 0;
		for (JsonElement e : StubData.list("chart")) {
			JsonObject entry = e.getAsJsonObject();
			JsonObject movie = StubData.find("movies", "id", StubData.str(entry, "movie"));
			xml.open("movie").tag("rank", ++intRank).tag("id", StubData.str(movie, "id")).tag("title", StubData.local(movie, "title", req))
					.tag("gross", StubData.str(entry, "gross")).tag("totalgross", StubData.str(entry, "totalgross")).close("movie");
		}
		return xml.close("root").reply();
	}

	static StubServer.Reply menu() {
		Xml xml = new Xml().open("root");
		for (JsonElement e : StubData.list("menu")) {
			JsonObject item = e.getAsJsonObject();
			xml.open("menu");
			for (String strTag : new String[] { "id", "location", "name_cht", "name_chs", "name_eng", "url_cht", "url_chs", "url_eng" }) {
				xml.tag(strTag, StubData.str(item, strTag));
			}
			xml.tag("icon", Media.image("menu-" + StubData.str(item, "id"))).close("menu");
		}
		return xml.close("root").reply();
	}

	static StubServer.Reply stills(StubServer.Request req) {
		JsonObject movie = StubData.find("movies", "id", req.param("movieid"));
		Xml xml = new Xml().open("root").open("largeimagelist");
		for (int i = 1; movie != null && i <= StubData.num(movie, "stills"); i++) {
			xml.tag("image", Media.movieImage("getmoviestill.api", req.param("movieid")) + "&no=" + i);
		}
		return xml.close("largeimagelist").close("root").reply();
	}

	static StubServer.Reply velvaros() {
		Xml xml = new Xml().open("root");
		for (JsonElement e : StubData.list("velvaros")) {
			JsonObject item = e.getAsJsonObject();
			xml.open("velvaro");
			for (String strTag : new String[] { "id", "key", "name_cht", "name_chs", "name_eng", "description_cht", "description_chs", "description_eng" }) {
				xml.tag(strTag, StubData.str(item, strTag));
			}
			String strId = StubData.str(item, "id");
			xml.tag("poster", Media.image("velvaro-poster-" + strId)).tag("icon", Media.image("velvaro-icon-" + strId)).close("velvaro");
		}
		return xml.close("root").reply();
	}

	/** the AR scenes of a group (grpid), of one scene (metaioid) or all */
	static StubServer.Reply velroras(StubServer.Request req) {
		String strGroupId = req.param("grpid"), strId = req.param("metaioid");
		JsonObject group = null;
		List<JsonObject> items = new ArrayList<JsonObject>();
		for (JsonElement g : StubData.list("velroraGroups")) {
			for (JsonElement i : StubData.arr(g.getAsJsonObject(), "items")) {
				boolean bnGroup = strGroupId == null || strGroupId.isEmpty() || strGroupId.equals(StubData.str(g.getAsJsonObject(), "id"));
				boolean bnItem = strId == null || strId.isEmpty() || strId.equals(StubData.str(i.getAsJsonObject(), "id"));
				if (!bnGroup || !bnItem) continue;
				if (group == null) group = g.getAsJsonObject();
				items.add(i.getAsJsonObject());
			}
		}
		Xml xml = new Xml().open("root").tag("checksum", "").tag("erCode", items.isEmpty() ? 1 : 0)
				.tag("reason", items.isEmpty() ? "Not found" : "").tag("returnStatus", items.isEmpty() ? "FAIL" : "OK").tag("message", "")
				.tag("groupId", group == null ? "" : StubData.str(group, "id")).tag("groupName", group == null ? "" : StubData.str(group, "name"))
				.tag("count", items.size()).open("metaios");
		for (JsonObject item : items) {
			String strItemId = StubData.str(item, "id");
			xml.open("velrora").tag("id", strItemId).tag("groupId", StubData.str(group, "id"))
					.tag("velroraZipFile", "http://api.example" + HK + "velrora/zip/velrora" + strItemId + ".zip").tag("velroraConfigFile", "arel.xml");
			for (String strTag : new String[] { "title_cht", "title_chs", "title_eng", "name_cht", "name_chs", "name_eng", "description_cht",
					"description_chs", "description_eng" }) {
				xml.tag(strTag, StubData.str(item, strTag));
			}
			xml.tag("poster", Media.image("velrora-poster-" + strItemId)).tag("icon", Media.image("velrora-icon-" + strItemId))
					.tag("hasMEPointAction", !StubData.str(item, "pointActionItem").isEmpty())
					.tag("pointActionItem", StubData.str(item, "pointActionItem")).tag("pointEarn", StubData.str(item, "pointEarn")).close("velrora");
		}
		return xml.close("metaios").close("root").reply();
	}

	/** the show's seats as CSV: "maxRow,maxCol,hall", then "row,col,rowName,colName,type,status" per seat */
	static StubServer.Reply seatplan(StubServer.Request req) {
		MovieDb.Show show = MovieDb.schedule(String.valueOf(req.param("schid")));
		if (show == null) return StubServer.Reply.status(404);
		JsonObject plan = StubData.obj("seatplan");
		StringBuilder sb = new StringBuilder();
		sb.append(StubData.str(plan, "rows").length()).append(',').append(StubData.num(plan, "cols")).append(',').append(show.hall).append('\n');
		for (String[] seat : show.seats) sb.append(String.join(",", seat)).append('\n');
		return StubServer.Reply.text("text/csv", sb.toString());
	}

	/** the ticket page of a show */
	static StubServer.Reply buyTicket(StubServer.Request req) {
		MovieDb.Show show = MovieDb.schedule(String.valueOf(req.param("schid")));
		if (show == null) return Web.page("Ticketing", "This show is not on sale.");
		JsonObject movie = StubData.find("movies", "id", show.movie), cinema = StubData.find("cinemas", "id", show.cinema);
		JsonObject line = StubData.find("cinemaLines", "id", StubData.str(cinema, "line"));
		return Web.page("Ticketing", Xml.escape(StubData.local(movie, "title", req)) + "<br>"
				+ Xml.escape(StubData.local(line, "name", req) + " " + StubData.local(cinema, "name", req))
				+ ", house " + Xml.escape(show.hall) + "<br>" + show.time.format(MovieDb.TIME) + "<br>HK$" + show.price + ", " + show.count("A") + " seats left");
	}

	/** C2DM registration: the device's token is kept, the reply is not read */
	static StubServer.Reply registerPush(StubServer.Request req) {
		if (!"regnotification".equals(req.param("type"))) return StubServer.Reply.status(404);
		JsonObject device = StubData.find("devices", "udid", req.param("UDID"));
		if (device == null) {
			device = new JsonObject();
			device.addProperty("udid", req.param("UDID"));
			StubData.list("devices").add(device);
		}
		device.addProperty("token", req.param("token"));
		device.addProperty("ver", req.param("ver"));
		return new Xml().open("root").tag("status", "OK").close("root").reply();
	}

	/** the highlighted sound-bite comments of a movie, in their order */
	static List<JsonObject> soundBites(String strMovieId) {
		List<JsonObject> result = new ArrayList<JsonObject>();
		for (JsonElement e : StubData.list("soundBites")) {
			JsonObject comment = e.getAsJsonObject();
			if (StubData.str(comment, "movie").equals(strMovieId) && StubData.bool(comment, "highlight")) result.add(comment);
		}
		result.sort(Comparator.comparingInt(c -> StubData.num(c, "highlightProi")));
		return result;
	}

	/** a comment as bean/comment/HLCommentBean */
	static JsonObject soundBite(JsonObject comment) {
		JsonObject user = StubData.find("users", "id", StubData.str(comment, "user"));
		String strDate = StubData.today().minusDays(StubData.num(comment, "daysAgo")).atTime(12, 0).atZone(StubData.HK).format(ISO);
		String strMovieId = StubData.str(comment, "movie");
		JsonObject bean = new JsonObject();
		bean.addProperty("showId", strMovieId);
		bean.addProperty("commentId", StubData.num(comment, "id"));
		bean.addProperty("nickname", StubData.str(user, "name"));
		bean.addProperty("title", StubData.str(comment, "title"));
		bean.addProperty("comment", StubData.str(comment, "comment"));
		bean.addProperty("rate", StubData.str(comment, "rate"));
		bean.addProperty("addDate", strDate);
		bean.addProperty("fbId", StubData.str(user, "fbid"));
		bean.addProperty("rateFloat", StubData.num(comment, "rate"));
		bean.addProperty("userImage", Passport.userImage(StubData.str(user, "id")));
		bean.addProperty("likeMovie", StubData.num(comment, "like"));
		bean.addProperty("wantToView", 1);
		bean.addProperty("genderId", "W".equals(StubData.str(user, "gender")) ? 2 : 1);
		bean.addProperty("meppId", StubData.str(user, "id"));
		bean.addProperty("parentcommentid", -1);
		bean.addProperty("movieId", strMovieId);
		bean.addProperty("commentImage", "");
		bean.addProperty("subCommentCount", 0);
		bean.addProperty("highlight", StubData.bool(comment, "highlight"));
		bean.addProperty("highlightProi", StubData.num(comment, "highlightProi"));
		bean.addProperty("highlightsummary", StubData.str(comment, "highlightsummary"));
		return bean;
	}

	/** the reply envelope of bean._AbstractResponse */
	static JsonObject envelope(int intCount) {
		JsonObject reply = new JsonObject();
		reply.addProperty("checksum", "");
		reply.addProperty("erCode", 0);
		reply.addProperty("reason", "");
		reply.addProperty("returnStatus", "OK");
		reply.addProperty("message", "");
		reply.addProperty("count", intCount);
		return reply;
	}

	static List<JsonObject> sorted(String strList, String strField) {
		List<JsonObject> result = new ArrayList<JsonObject>();
		for (JsonElement e : StubData.list(strList)) result.add(e.getAsJsonObject());
		result.sort(Comparator.comparingInt(o -> StubData.num(o, strField)));
		return result;
	}
}
