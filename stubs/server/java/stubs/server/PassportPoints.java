// Stands in for Mtel Passport's points, point actions and redeem items (https://service.example/java/mepassport/).
package stubs.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

class PassportPoints {
	static void register() {
		Passport.signedIn("getpoint.api", (req, me) -> StubData.str(StubData.root, "pointid").equals(req.param("pi"))
				? Passport.ok("point", StubData.num(me, "point")).close("root").reply() : Passport.error("104", "No such point"));
		Passport.anyone("redeemlist.api", PassportPoints::redeemList);
		Passport.signedIn("redeem.api", PassportPoints::redeem);
		Passport.signedIn("useredeem.api", PassportPoints::useRedeem);
		Passport.signedIn("addpointaction.api", (req, me) -> pointAction(req, me, false));
		Passport.signedIn("addpointaction2.api", (req, me) -> pointAction(req, me, true));
		Passport.signedIn("addpointactionforsony2014.api", (req, me) -> {
			JsonObject ref = StubData.find("sonyPoints", "ref", req.param("refid"));
			if (ref == null || StubData.bool(ref, "used") || !StubData.str(ref, "fbid").equals(StubData.str(me, "fbid"))) {
				return Passport.error("105", "No points to add");
			}
			ref.addProperty("used", true);
			addPoints(me, "SONY2014", req.param("refid"), StubData.num(ref, "points"));
			return Passport.ok("point", StubData.num(me, "point")).close("root").reply();
		});
		StubServer.route(Passport.HOST, Passport.BASE + "getpointactiondetail.api", req -> {
			JsonObject action = StubData.find("pointActions", "id", req.param("id"));
			if (action == null) return Passport.error("106", "No such point action");
			return Passport.ok().open("items").open("item").tag("id", StubData.str(action, "id")).tag("pointadd", StubData.num(action, "pointadd"))
					.tag("timeperperiod", StubData.num(action, "timeperperiod")).tag("period", StubData.num(action, "period"))
					.close("item").close("items").close("root").reply();
		});
	}

	static StubServer.Reply redeemList(StubServer.Request req, JsonObject me) {
		Xml xml = Passport.ok().open("items");
		for (JsonElement e : StubData.list("redeemItems")) {
			JsonObject item = e.getAsJsonObject();
			String strId = StubData.str(item, "id");
			int intMine = 0, intUsed = 0;
			for (JsonElement r : StubData.list("redemptions")) {
				JsonObject redemption = r.getAsJsonObject();
				if (me == null || !StubData.str(redemption, "item").equals(strId) || !StubData.str(redemption, "uid").equals(StubData.str(me, "id"))) continue;
				intMine++;
				if (StubData.bool(redemption, "used")) intUsed++;
			}
			xml.open("item").tag("redeemid", strId).tag("name", StubData.str(item, "name")).tag("movieid", StubData.str(item, "movie"))
					.tag("icon", Media.image("redeem-icon-" + strId)).tag("poster", Media.image("redeem-poster-" + strId))
					.tag("banner", Media.image("redeem-banner-" + strId)).tag("videourl", "").tag("detail", StubData.str(item, "detail"))
					.tag("button1", "").tag("button1url", "").tag("pointid", StubData.str(StubData.root, "pointid"))
					.tag("pointsneed", StubData.num(item, "points")).tag("originalpointsneed", StubData.num(item, "originalPoints"))
					.tag("itemleft", itemsLeft(item)).tag("maxperuser", StubData.num(item, "maxPerUser")).tag("redeem", intMine)
					.tag("redeemmsg", "Show this screen at the counter").tag("supportpassbook", false)
					.tag("use", me == null || StubData.num(me, "point") >= StubData.num(item, "points") && intMine < StubData.num(item, "maxPerUser"))
					.tag("usedredeem", intUsed).tag("totalredeemed", intMine).close("item");
		}
		return xml.close("items").close("root").reply();
	}

	static int itemsLeft(JsonObject item) {
		int intLeft = StubData.num(item, "stock");
		for (JsonElement r : StubData.list("redemptions")) if (StubData.str(r.getAsJsonObject(), "item").equals(StubData.str(item, "id"))) intLeft--;
		return intLeft;
	}

	/** spends the item's points on it */
	static StubServer.Reply redeem(StubServer.Request req, JsonObject me) {
		JsonObject item = StubData.find("redeemItems", "id", req.param("ri"));
		if (item == null) return Passport.error("110", "No such item");
		int intMine = 0;
		for (JsonElement r : StubData.list("redemptions")) {
			JsonObject redemption = r.getAsJsonObject();
			if (StubData.str(redemption, "item").equals(StubData.str(item, "id")) && StubData.str(redemption, "uid").equals(StubData.str(me, "id"))) intMine++;
		}
		if (itemsLeft(item) <= 0) return Passport.error("111", "All redeemed");
		if (intMine >= StubData.num(item, "maxPerUser")) return Passport.error("112", "You have redeemed this item already");
		if (StubData.num(me, "point") < StubData.num(item, "points")) return Passport.error("113", "Not enough points");
		me.addProperty("point", StubData.num(me, "point") - StubData.num(item, "points"));
		JsonObject redemption = new JsonObject();
		redemption.addProperty("id", "D" + StubData.nextId("redemptions"));
		redemption.addProperty("item", StubData.str(item, "id"));
		redemption.addProperty("uid", StubData.str(me, "id"));
		redemption.addProperty("used", false);
		StubData.list("redemptions").add(redemption);
		return Passport.ok("point", StubData.num(me, "point")).close("root").reply();
	}

	/** the counter staff's password marks one of the user's redemptions of the item used */
	static StubServer.Reply useRedeem(StubServer.Request req, JsonObject me) {
		JsonObject item = StubData.find("redeemItems", "id", req.param("id"));
		if (item == null) return Passport.error("110", "No such item");
		if (!StubData.str(item, "password").equals(req.param("pwd"))) return Passport.error("114", "Wrong password");
		for (JsonElement r : StubData.list("redemptions")) {
			JsonObject redemption = r.getAsJsonObject();
			if (StubData.str(redemption, "item").equals(StubData.str(item, "id")) && StubData.str(redemption, "uid").equals(StubData.str(me, "id"))
					&& !StubData.bool(redemption, "used")) {
				redemption.addProperty("used", true);
				return Passport.ok().close("root").reply();
			}
		}
		return Passport.error("115", "Nothing to use");
	}

	/** points for an action, at most timeperperiod times in period hours (per key with addpointaction2) */
	static StubServer.Reply pointAction(StubServer.Request req, JsonObject me, boolean bnWithKey) throws Exception {
		String strAction = req.param("action");
		JsonObject action = StubData.find("pointActions", "id", strAction);
		if (action == null || !strAction.equals(Passport.decrypt(req.param("a"), req.param("tm")))) return Passport.error("106", "No such point action");
		String strKey = bnWithKey ? String.valueOf(req.param("key")) : "";
		long lngSince = System.currentTimeMillis() - StubData.num(action, "period") * 3600000L;
		int intTimes = 0;
		for (JsonElement e : StubData.list("pointLog")) {
			JsonObject log = e.getAsJsonObject();
			if (StubData.str(log, "uid").equals(StubData.str(me, "id")) && StubData.str(log, "action").equals(strAction)
					&& StubData.str(log, "key").equals(strKey) && log.get("time").getAsLong() >= lngSince) intTimes++;
		}
		if (intTimes >= StubData.num(action, "timeperperiod")) return Passport.error("116", "No more points for this today");
		addPoints(me, strAction, strKey, StubData.num(action, "pointadd"));
		return Passport.ok("point", StubData.num(me, "point")).close("root").reply();
	}

	static void addPoints(JsonObject me, String strAction, String strKey, int intPoints) {
		me.addProperty("point", StubData.num(me, "point") + intPoints);
		JsonObject log = new JsonObject();
		log.addProperty("uid", StubData.str(me, "id"));
		log.addProperty("action", strAction);
		log.addProperty("key", strKey);
		log.addProperty("points", intPoints);
		log.addProperty("time", System.currentTimeMillis());
		StubData.list("pointLog").add(log);
	}
}
