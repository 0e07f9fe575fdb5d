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
				xml.open("item").tag("id", StubData.str(frame, "id")).tag("title", StubData.str(frame, "title")).tag("tvc", StubData.str(frame, "tvc"))
						.tag("layout", StubData.str(frame, "layout")).close("item");
			}
			return xml.close("items").close("root").reply();
		});
		StubServer.route(HOST, PATH + "getredeemdetail_v2.api", req -> {
			JsonObject redeem = find(req.param("redeemid"));
			if (fbId(req, "XXXXXX") == null || redeem == null) return fail(redeem == null ? "No such redeem" : "Invalid fbid");
			int intSeed = new Random().nextInt(100000);
			List<String> answers = answers(redeem, intSeed);
			return new Xml().open("root").open("itemsInfo").tag("status", "OK").tag("checksum", "OK").close("itemsInfo").open("items").open("item")
					.tag("id", StubData.str(redeem, "id")).tag("title", StubData.str(redeem, "title")).tag("maxticket", StubData.num(redeem, "maxticket"))
					.tag("wording1", StubData.str(redeem, "wording1")).tag("wording2", StubData.str(redeem, "wording2")).tag("soldout", left(redeem) <= 0)
					.tag("tvc", StubData.str(redeem, "tvc")).tag("periodtime", StubData.today().plusDays(StubData.num(redeem, "periodDays")).atTime(23, 59, 59).format(NOW))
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

	/** a ticket when the answer (its place among the shuffled answers) is right and tickets are left; one per Facebook id */
	static StubServer.Reply redeem(StubServer.Request req) throws Exception {
		String strFbId = fbId(req, "XXXXXX");
		JsonObject redeem = find(req.param("redeemid"));
		if (strFbId == null || redeem == null) return fail(redeem == null ? "No such redeem" : "Invalid fbid");
		List<String> answers = answers(redeem, Integer.parseInt(req.param("qseed")));
		int intAnswer = Integer.parseInt(req.param("ans"));
		boolean bnCorrect = StubData.str(redeem, "qid").equals(req.param("qid")) && intAnswer >= 1 && intAnswer <= answers.size()
				&& answers.get(intAnswer - 1).equals(StubData.arr(redeem, "answers").get(StubData.num(redeem, "correct") - 1).getAsString());
		boolean bnHad = false;
		for (JsonElement e : StubData.list("sonyTickets")) {
			JsonObject t = e.getAsJsonObject();
			if (StubData.str(t, "fbid").equals(strFbId) && StubData.str(t, "redeem").equals(StubData.str(redeem, "id"))) bnHad = true;
		}
		boolean bnSuccess = bnCorrect && !bnHad && left(redeem) > 0;
		Xml xml = info().tag("tm", req.param("tm")).tag("currenttime", StubData.now().format(NOW)).tag("success", bnSuccess)
				.tag("message", !bnCorrect ? "Sorry, wrong answer" : bnHad ? "You have redeemed already" : !bnSuccess ? "All redeemed" : "Congratulations!")
				.tag("questioncorrect", bnCorrect);
		if (bnSuccess) {
			JsonObject ticket = new JsonObject();
			ticket.addProperty("id", "T" + StubData.nextId("sonyTickets"));
			ticket.addProperty("fbid", strFbId);
			ticket.addProperty("redeem", StubData.str(redeem, "id"));
			StubData.list("sonyTickets").add(ticket);
			JsonObject points = new JsonObject();
			points.addProperty("ref", "SP-" + StubData.str(ticket, "id"));
			points.addProperty("fbid", strFbId);
			points.addProperty("points", StubData.num(redeem, "mepointadd"));
			points.addProperty("used", false);
			StubData.list("sonyPoints").add(points);
			xml.tag("ticketid", StubData.str(ticket, "id")).tag("allowgetmepoint", true).tag("mepointreferenceid", StubData.str(points, "ref"))
					.tag("mepointadd", StubData.num(redeem, "mepointadd"));
		} else {
			xml.tag("allowgetmepoint", false);
		}
		return xml.close("itemsInfo").close("root").reply();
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
