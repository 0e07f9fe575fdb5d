// Stand-in for the beacon platform's CMS at https://cms.vendor.example/api/get/: the beacons' data (datas, with analytics upload) and the calibration values, for the pellavio SBPlatform.
package stubs.server;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

public class BeaconCms {
	static final String HOST = "cms.vendor.example";

	/** the user ids handed out */
	private static final Set<String> users = new HashSet<String>();
	/** the analytics entries uploaded, each with the user_uid it came with */
	private static final List<JsonObject> analytics = new ArrayList<JsonObject>();

	static void register() {
		StubServer.route(HOST, "/api/get/datas", BeaconCms::datas);
		StubServer.route(HOST, "/api/get/calibration", BeaconCms::calibration);
	}

	/** copies of the analytics entries uploaded so far */
	public static List<JsonObject> analytics() {
		List<JsonObject> copy = new ArrayList<JsonObject>();
		synchronized (analytics) {
			for (JsonObject entry : analytics) copy.add(entry.deepCopy());
		}
		return copy;
	}

	/**
	 * Takes the analytics, hands out a user id on first contact and sends the beacons' data, unless the
	 * caller's last_update_date is the current one (then it keeps its copy)
	 */
	static StubServer.Reply datas(StubServer.Request req) throws Exception {
		JsonObject cms = LocationData.part("beaconCms");
		if (!knownKey(req.param("api_key"))) return failure(401, "Invalid API key");
		String strUser = req.param("user_uid");
		synchronized (users) {
			if (strUser == null || !users.contains(strUser)) {
				strUser = "SBU" + (1001 + users.size());
				users.add(strUser);
			}
		}
		if (req.param("analytics_datas") != null) {
			JsonArray entries;
			try {
				entries = JsonParser.parseString(req.param("analytics_datas")).getAsJsonArray();
			} catch (RuntimeException e) {
				return failure(400, "Bad analytics_datas");
			}
			synchronized (analytics) {
				for (JsonElement e : entries) {
					JsonObject entry = e.getAsJsonObject().deepCopy();
					entry.addProperty("user_uid", strUser);
					analytics.add(entry);
				}
			}
		}
		JsonObject datas = new JsonObject();
		datas.addProperty("user_uid", strUser);
		String strVersion = cms.get("lastUpdateDate").getAsString();
		if (!strVersion.equals(req.param("last_update_date"))) {
			JsonObject beaconsData = new JsonObject(), beacons = new JsonObject();
			for (JsonElement e : cms.getAsJsonArray("beacons")) {
				JsonObject beacon = e.getAsJsonObject();
				JsonObject data = new JsonObject();
				for (String strField : new String[] { "beacon_id", "beacon_name", "beacon_description", "proximities" }) {
					data.add(strField, beacon.get(strField));
				}
				// keyed as the SDK's SBUtils.uniqueIDForBeacon: UUID|major|minor, upper case
				beaconsData.add((beacon.get("uuid").getAsString() + "|" + beacon.get("major").getAsInt() + "|" + beacon.get("minor").getAsInt())
						.toUpperCase(), data);
				JsonObject ids = new JsonObject();
				for (String strField : new String[] { "uuid", "major", "minor" }) ids.add(strField, beacon.get(strField));
				beacons.add(beacon.get("beacon_id").getAsString(), ids);
			}
			datas.add("beacons_data", beaconsData);
			datas.add("beacons", beacons);
			datas.addProperty("last_update_date", strVersion);
		}
		return success(datas);
	}

	/** the calibration values of the device type (dt) and the beacons they apply to */
	static StubServer.Reply calibration(StubServer.Request req) throws Exception {
		JsonObject cms = LocationData.part("beaconCms");
		if (!knownKey(req.param("ak"))) return failure(401, "Invalid API key");
		JsonObject values = cms.getAsJsonObject("calibration").getAsJsonObject(String.valueOf(req.param("dt")));
		if (values == null) return failure(404, "No calibration for this device type");
		JsonArray beacons = new JsonArray();
		for (JsonElement e : cms.getAsJsonArray("beacons")) {
			JsonObject beacon = e.getAsJsonObject(), repr = new JsonObject();
			repr.addProperty("id", beacon.get("beacon_id").getAsString());
			repr.add("pu", beacon.get("uuid"));
			repr.add("ma", beacon.get("major"));
			repr.add("mi", beacon.get("minor"));
			beacons.add(repr);
		}
		JsonObject datas = new JsonObject();
		datas.add("values", values.deepCopy());
		datas.add("beacons", beacons);
		return success(datas);
	}

	static boolean knownKey(String strKey) {
		for (JsonElement e : LocationData.part("beaconCms").getAsJsonArray("apiKeys")) {
			if (e.getAsString().equals(strKey)) return true;
		}
		return false;
	}

	static StubServer.Reply success(JsonObject datas) {
		JsonObject reply = new JsonObject();
		reply.addProperty("success", 1);
		reply.add("datas", datas);
		return StubServer.Reply.json(reply.toString());
	}

	/** success 0: the SDK keeps the data it has (-1 would make it drop them) */
	static StubServer.Reply failure(int intCode, String strMessage) {
		JsonObject error = new JsonObject();
		error.addProperty("code", intCode);
		error.addProperty("message", strMessage);
		JsonObject reply = new JsonObject();
		reply.addProperty("success", 0);
		reply.add("datas", null);
		reply.add("error", error);
		return StubServer.Reply.json(reply.toString());
	}
}
