// Stands in for the Sony 2014 promotion servers (game.vendor.example, game.example, host.redeem-portal.example): camera frames, photo entries, ticket redeem.
package stubs.server;

import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

class Sony {
	static final String PATH = "/fb/movieexpress/sony2014/";
	static final String HOST = "game.vendor.example";
	static final DateTimeFormatter NOW = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

	static void register() {
		StubServer.route(HOST, PATH + "game2detail.api", req -> {
			if (fbId(req, "XXXXXX") == null) return fail("Invalid fbid");
			Xml xml = new Xml().open("root").open("itemsInfo").tag("status", "OK").tag("active", StubData.bool(sony(), "cameraActive"))
					.close("itemsInfo").open("items");
			for (JsonElement e : StubData.arr(sony(), "frames")) {
				JsonObject frame = e.getAsJsonObject();
				String strId = StubData.str(frame, "id");
				xml.open("item").tag("id", strId).tag("title", StubData.str(frame, "title")).tag("tvc", "http://" + HOST + PATH + "frame.png?id=" + strId)
						.tag("layout", Media.image("sony-layout-" + strId, 320, 240)).close("item");
			}
			return xml.close("items").close("root").reply();
		});
		// the frame put over the camera's picture (tvc of game2detail)
		StubServer.route(HOST, PATH + "frame.png", req -> Media.png(Media.frame(480, 640, "sony-frame-" + req.param("id"))));
		StubServer.route(HOST, PATH + "getredeemdetail_v2.api", req -> {
			JsonObject redeem = find(req.param("redeemid"));
			if (fbId(req, "XXXXXX") == null || redeem == null) return fail(redeem == null ? "No such redeem" : "Invalid fbid");
			int intSeed = new Random().nextInt(100000);
			List<String> answers = answers(redeem, intSeed);
			return new Xml().open("root").open("itemsInfo").tag("status", "OK").tag("checksum", "OK").close("itemsInfo").open("items").open("item")
					.tag("id", StubData.str(redeem, "id")).tag("title", StubData.str(redeem, "title")).tag("maxticket", StubData.num(redeem, "maxticket"))
					.tag("wording1", StubData.str(redeem, "wording1")).tag("wording2", StubData.str(redeem, "wording2")).tag("soldout", left(redeem) <= 0)
					.tag("tvc", StubData.str(redeem, "tvc")).tag("periodtime", StubData.today().plusDays(StubData.num(redeem, "periodDays")).atStartOfDay().format(NOW))
					.tag("qid", StubData.str(redeem, "qid")).tag("qseed", intSeed).tag("question", StubData.str(redeem, "question"))
					.tag("ans1", answers.get(0)).tag("ans2", answers.get(1)).tag("ans3", answers.get(2)).tag("ans4", answers.get(3))
					.close("item").close("items").close("root").reply();
		});
		StubServer.route(HOST, PATH + "redeem_v2.api", Sony::redeem);
		StubServer.route(HOST, PATH + "lastdeliverysetting.api", req -> {
			String strFbId = fbId(req, "XXXXXX");
			if (strFbId == null) return fail("Invalid fbid");
			JsonObject last = null;
			for (JsonElement e : StubData.list("sonyDeliveries")) if (StubData.str(e.getAsJsonObject(), "fbid").equals(strFbId)) last = e.getAsJsonObject();
			Xml xml = info().tag("tm", req.param("tm"));
			if (last != null) xml.tag("deliverymethod", StubData.str(last, "method")).tag("name", StubData.str(last, "name"))
					.tag("address", StubData.str(last, "address")).tag("email", StubData.str(last, "email"));
			return xml.close("itemsInfo").close("root").reply();
		});
		StubServer.route("host.redeem-portal.example", PATH + "redeemsuccess.api", req -> {
			String strFbId = fbId(req, "SECRET");
			JsonObject ticket = StubData.find("sonyTickets", "id", req.param("ticketid"));
			if (strFbId == null || ticket == null || !StubData.str(ticket, "fbid").equals(strFbId)) return fail("No such ticket");
			JsonObject delivery = new JsonObject();
			delivery.addProperty("fbid", strFbId);
			delivery.addProperty("ticket", StubData.str(ticket, "id"));
			for (String strField : new String[] { "method", "name", "email", "address" }) delivery.addProperty(strField, String.valueOf(req.param(strField)));
			StubData.list("sonyDeliveries").add(delivery);
			return new Xml().open("root").open("itemsInfo").tag("status", "OK").close("itemsInfo").close("root").reply();
		});
		StubServer.route("game.example", "/fb/movieexpress/game2submit.api", req -> {
			String strFbId = fbId(req, "KEYPFX");
			if (strFbId == null || !req.files.containsKey("image")) return fail("Invalid entry");
			JsonObject entry = new JsonObject();
			entry.addProperty("id", "P" + StubData.nextId("sonyPhotos"));
			entry.addProperty("fbid", strFbId);
			for (String strField : new String[] { "photoid", "method", "name", "email", "address" }) entry.addProperty(strField, String.valueOf(req.param(strField)));
			StubData.list("sonyPhotos").add(entry);
			Media.uploads.put("sony-" + StubData.str(entry, "id"), req.files.get("image"));
			return new Xml().open("root").open("itemsInfo").tag("status", "OK").close("itemsInfo").close("root").reply();
		});
	}

	/**
	 * a ticket when the answer (its place among the shuffled answers) is right and tickets are left, one per Facebook id;
	 * a right answer that wins no ticket gets ME points, once
	 */
	static StubServer.Reply redeem(StubServer.Request req) throws Exception {
		String strFbId = fbId(req, "XXXXXX");
		JsonObject redeem = find(req.param("redeemid"));
		if (strFbId == null || redeem == null) return fail(redeem == null ? "No such redeem" : "Invalid fbid");
		List<String> answers = answers(redeem, Integer.parseInt(req.param("qseed")));
		int intAnswer = Integer.parseInt(req.param("ans"));
		boolean bnCorrect = StubData.str(redeem, "qid").equals(req.param("qid")) && intAnswer >= 1 && intAnswer <= answers.size()
				&& answers.get(intAnswer - 1).equals(StubData.arr(redeem, "answers").get(StubData.num(redeem, "correct") - 1).getAsString());
		boolean bnSuccess = bnCorrect && !had("sonyTickets", strFbId, redeem) && left(redeem) > 0;
		boolean bnPoints = bnCorrect && !bnSuccess && !had("sonyPoints", strFbId, redeem);
		String strMessage = !bnCorrect ? "Sorry, wrong answer" : bnSuccess ? "Congratulations!"
				: bnPoints ? "No ticket for you this time: have " + StubData.num(redeem, "mepointadd") + " ME points instead" : "You have had your prize already";
		Xml xml = info().tag("tm", req.param("tm")).tag("currenttime", StubData.now().format(NOW)).tag("success", bnSuccess).tag("message", strMessage)
				.tag("questioncorrect", bnCorrect).tag("allowgetmepoint", bnPoints);
		if (bnSuccess) {
			JsonObject ticket = new JsonObject();
			ticket.addProperty("id", "T" + StubData.nextId("sonyTickets"));
			ticket.addProperty("fbid", strFbId);
			ticket.addProperty("redeem", StubData.str(redeem, "id"));
			StubData.list("sonyTickets").add(ticket);
			xml.tag("ticketid", StubData.str(ticket, "id"));
		}
		if (bnPoints) {
			JsonObject points = new JsonObject();
			points.addProperty("ref", "SP" + (StubData.list("sonyPoints").size() + 1));
			points.addProperty("fbid", strFbId);
			points.addProperty("redeem", StubData.str(redeem, "id"));
			points.addProperty("points", StubData.num(redeem, "mepointadd"));
			points.addProperty("used", false);
			StubData.list("sonyPoints").add(points);
			xml.tag("mepointreferenceid", StubData.str(points, "ref")).tag("mepointadd", StubData.num(points, "points"));
		}
		return xml.close("itemsInfo").close("root").reply();
	}

	/** whether the Facebook id has an entry of the list (tickets, points) for the redeem */
	static boolean had(String strList, String strFbId, JsonObject redeem) {
		for (JsonElement e : StubData.list(strList)) {
			JsonObject item = e.getAsJsonObject();
			if (StubData.str(item, "fbid").equals(strFbId) && StubData.str(item, "redeem").equals(StubData.str(redeem, "id"))) return true;
		}
		return false;
	}

	static JsonObject sony() {
		return StubData.obj("sony");
	}

	static JsonObject find(String strId) {
		for (JsonElement e : StubData.arr(sony(), "redeems")) if (StubData.str(e.getAsJsonObject(), "id").equals(strId)) return e.getAsJsonObject();
		return null;
	}

	static int left(JsonObject redeem) {
		int intLeft = StubData.num(redeem, "stock");
		for (JsonElement e : StubData.list("sonyTickets")) if (StubData.str(e.getAsJsonObject(), "redeem").equals(StubData.str(redeem, "id"))) intLeft--;
		return intLeft;
	}

	/** the answers in the order of the seed */
	static List<String> answers(JsonObject redeem, int intSeed) {
		List<String> answers = new ArrayList<String>();
		for (JsonElement e : StubData.arr(redeem, "answers")) answers.add(e.getAsString());
		Collections.shuffle(answers, new Random(intSeed));
		return answers;
	}

	/** the Facebook id of the request, AES keyed with prefix + tm, or null */
	static String fbId(StubServer.Request req, String strKeyPrefix) {
		try {
			return Passport.decrypt(req.param("fbid"), strKeyPrefix, req.param("tm"));
		} catch (Exception e) {
			return null;
		}
	}

	static Xml info() {
		return new Xml().open("root").open("itemsInfo").tag("status", "OK").tag("checksum", "OK");
	}

	static StubServer.Reply fail(String strReason) {
		return new Xml().open("root").open("itemsInfo").tag("status", "FAIL").tag("checksum", "FAIL").tag("reason", strReason)
				.close("itemsInfo").close("root").reply();
	}
}
