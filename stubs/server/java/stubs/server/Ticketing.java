// Stand-in for the app-call-app ticketing API at https://ticketing.example/java/api/ticketing/transaction/: begin, addtoken, success and failed of a ticket purchase handed to a partner app.
// begin and addtoken take any show of the schedule DB (MovieDb) as {movie id}/{cinema id}/{schedule id}.json; location.json's default partner sells them all.
package stubs.server;

import java.util.LinkedHashMap;
import java.util.Map;

import com.google.gson.JsonObject;

public class Ticketing {
	static final String HOST = "ticketing.example";
	static final String DOMAIN = "https://" + HOST + "/java/api";
	static final String BASE = "/java/api/ticketing/transaction/";

	/** transaction id -> transaction (its schedule, partner, device, state and what was reported) */
	private static final Map<String, JsonObject> transactions = new LinkedHashMap<String, JsonObject>();

	static void register() {
		StubServer.route(HOST, BASE + "begin/*", req -> {
			JsonObject schedule = schedule(req.strPath.substring((BASE + "begin/").length()));
			return schedule == null ? StubServer.Reply.status(404) : begin(schedule, req);
		});
		StubServer.route(HOST, BASE + "addtoken/*", req -> {
			JsonObject schedule = schedule(req.strPath.substring((BASE + "addtoken/").length()));
			return schedule == null ? StubServer.Reply.status(404) : addToken(schedule, req);
		});
		StubServer.route(HOST, BASE + "success.json", req -> close(req, true));
		StubServer.route(HOST, BASE + "failed.json", req -> close(req, false));
	}

	/**
	 * the schedule of "{showid}/{venueid}/{scheduleid}.json" (movie, cinema and schedule id of a show of the schedule DB), sold by
	 * the default partner under remote ids derived from the ids; null when the schedule DB has no such show
	 */
	static JsonObject schedule(String strIds) {
		String[] ids = strIds.endsWith(".json") ? strIds.substring(0, strIds.length() - ".json".length()).split("/") : new String[0];
		if (ids.length != 3) return null;
		for (MovieDb.Show show : MovieDb.schedules()) {
			if (!show.id.equals(ids[2]) || !show.movie.equals(ids[0]) || !show.cinema.equals(ids[1])) continue;
			JsonObject schedule = new JsonObject();
			schedule.addProperty("showid", show.movie);
			schedule.addProperty("venueid", show.cinema);
			schedule.addProperty("scheduleid", show.id);
			schedule.addProperty("partnerId", LocationData.part("ticketing").get("defaultPartnerId").getAsString());
			schedule.addProperty("remoteShowId", "S-" + show.movie);
			schedule.addProperty("remoteVenueId", "V-" + show.cinema);
			schedule.addProperty("remoteScheduleId", "T-" + show.id);
			return schedule;
		}
		return null;
	}

	/** a copy of the transaction, or null */
	public static JsonObject transaction(String strId) {
		synchronized (transactions) {
			JsonObject tx = transactions.get(strId);
			return tx == null ? null : tx.deepCopy();
		}
	}

	/** opens a transaction of the schedule and names the partner app that sells it */
	static StubServer.Reply begin(JsonObject schedule, StubServer.Request req) throws Exception {
		JsonObject app = app(req.param("appid"));
		if (app == null) return LocationData.error(401, "unknown app");
		if (Lbs.isEmpty(req.param("UDID")) || Lbs.isEmpty(req.param("tm"))) return LocationData.error(400, "missing UDID or tm");
		String strToken = null;
		if (req.param("token") != null) {
			strToken = LocationData.decrypt(req.param("token"), app.get("accountKey").getAsString(), req.param("tm"));
			if (strToken == null) return LocationData.error(403, "bad token");
		}
		JsonObject partner = LocationData.find(LocationData.part("ticketing").getAsJsonArray("partners"), "partnerId",
				schedule.get("partnerId").getAsString());
		JsonObject tx = new JsonObject();
		synchronized (transactions) {
			tx.addProperty("transactionId", "TX" + (100001 + transactions.size()));
			tx.addProperty("status", "begun");
			tx.addProperty("appId", app.get("appId").getAsString());
			tx.addProperty("UDID", req.param("UDID"));
			tx.addProperty("lang", req.param("lang"));
			tx.addProperty("baseKey", partner.get("baseKey").getAsString());
			tx.add("schedule", schedule.deepCopy());
			if (strToken != null) tx.addProperty("token", strToken);
			transactions.put(tx.get("transactionId").getAsString(), tx);
		}
		JsonObject reply = new JsonObject();
		reply.add("transactionId", tx.get("transactionId"));
		reply.add("baseKey", tx.get("baseKey"));
		reply.addProperty("apiDomain", DOMAIN);
		for (String strField : new String[] { "externalPackageId", "externalAppName", "externalDownloadLink", "externalLogging" }) {
			reply.add(strField, partner.get(strField));
		}
		JsonObject entry = partner.getAsJsonObject("entryParameter").deepCopy();
		entry.addProperty("lang", req.param("lang"));
		reply.addProperty("externalEntryParameter", entry.toString());
		for (String strField : new String[] { "remoteShowId", "remoteVenueId", "remoteScheduleId" }) {
			reply.add(strField, schedule.get(strField));
		}
		return LocationData.ok(reply);
	}

	/** the signed-in user's access token joins a begun transaction of the same schedule and device */
	static StubServer.Reply addToken(JsonObject schedule, StubServer.Request req) throws Exception {
		JsonObject app = app(req.param("appid"));
		if (app == null) return LocationData.error(401, "unknown app");
		String strKey = app.get("accountKey").getAsString(), strTm = req.param("tm");
		String strToken = LocationData.decrypt(req.param("token"), strKey, strTm);
		String strId = LocationData.decrypt(req.param("transactionid"), strKey, strTm);
		if (strToken == null || strId == null) return LocationData.error(403, "bad token or transaction id");
		synchronized (transactions) {
			JsonObject tx = transactions.get(strId);
			if (tx == null || !tx.getAsJsonObject("schedule").equals(schedule) || !tx.get("UDID").getAsString().equals(req.param("UDID"))) {
				return LocationData.error(404, "unknown transaction");
			}
			if (!"begun".equals(tx.get("status").getAsString())) return LocationData.error(409, "transaction closed");
			tx.addProperty("token", strToken);
		}
		return LocationData.ok(new JsonObject());
	}

	/**
	 * success.json / failed.json: the transaction id comes encrypted with a key + tm; the key is the
	 * transaction's base key (partner side) or the account key of its app (caller side)
	 */
	static StubServer.Reply close(StubServer.Request req, boolean bnSuccess) throws Exception {
		synchronized (transactions) {
			JsonObject tx = find(req.param("transactionid"), req.param("tm"));
			if (tx == null) return LocationData.error(404, "unknown transaction");
			if (!"begun".equals(tx.get("status").getAsString())) return LocationData.error(409, "transaction closed");
			tx.addProperty("status", bnSuccess ? "success" : "failed");
			tx.addProperty("reportedBy", req.param("UDID"));
			String[] fields = bnSuccess ? new String[] { "rsid", "rvid", "rschid", "ticket", "time" } : new String[] { "reason" };
			for (String strField : fields) tx.addProperty(strField, req.param(strField));
		}
		return LocationData.ok(new JsonObject());
	}

	static JsonObject find(String strEncrypted, String strTm) {
		for (JsonObject tx : transactions.values()) {
			String strId = tx.get("transactionId").getAsString();
			if (strId.equals(LocationData.decrypt(strEncrypted, tx.get("baseKey").getAsString(), strTm))) return tx;
			String strAccountKey = app(tx.get("appId").getAsString()).get("accountKey").getAsString();
			if (strId.equals(LocationData.decrypt(strEncrypted, strAccountKey, strTm))) return tx;
		}
		return null;
	}

	static JsonObject app(String strAppId) {
		return LocationData.find(LocationData.part("ticketing").getAsJsonArray("apps"), "appId", strAppId);
	}
}
