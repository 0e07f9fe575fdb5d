// Stand-in for the location SDK's LBS API at http://lbs.location.example/java/LBSAPI/apis/app/{APPID}: push registration, listen list, iBeacon and GPS hits, settings, the in-app page and the notification icons.
package stubs.server;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public class Lbs {
	static final String HOST = "lbs.location.example";
	static final String BASE = "/java/LBSAPI/apis/app/";
	static final String ICONS = "/java/LBSAPI/icon/";

	/** appId|UDID -> push token */
	private static final Map<String, String> pushTokens = new HashMap<String, String>();
	/** every hit accepted, oldest first */
	private static final List<JsonObject> hits = new ArrayList<JsonObject>();

	static void register() {
		JsonObject lbs = LocationData.part("lbs");
		for (JsonElement eApp : lbs.getAsJsonArray("apps")) {
			final JsonObject app = eApp.getAsJsonObject();
			final String strAppId = app.get("appId").getAsString();
			for (JsonElement eLang : lbs.getAsJsonArray("langs")) {
				final String strLang = eLang.getAsString();
				String strBase = BASE + strAppId;
				StubServer.route(HOST, strBase + "/push/device/" + strLang + "/android.json", req -> push(strAppId, req));
				StubServer.route(HOST, strBase + "/location/listenlist/" + strLang + "/android.json", req -> listenList(strAppId, req));
				StubServer.route(HOST, strBase + "/web/setting/" + strLang + "/android.json", req -> setting(app, req));
				StubServer.route(HOST, strBase + "/web/main/" + strLang + "/android/enter", req -> mainPage(strAppId, strLang, req));
				for (JsonElement eItem : lbs.getAsJsonArray("listenItems")) {
					final JsonObject item = eItem.getAsJsonObject();
					if (!strAppId.equals(item.get("appId").getAsString())) continue;
					StubServer.route(HOST, strBase + "/location/hit/" + item.get("listenType").getAsString() + "/" + strLang + "/android/"
							+ item.get("listenId").getAsInt() + ".json", req -> hit(app, strLang, item, req));
				}
			}
		}
		for (JsonElement eItem : lbs.getAsJsonArray("listenItems")) {
			final String strEventId = eItem.getAsJsonObject().getAsJsonObject("event").get("eventId").getAsString();
			StubServer.route(HOST, ICONS + strEventId + ".png", req -> icon(strEventId));
		}
	}

	/** the push token the app registered for the device, or null */
	public static String pushToken(String strAppId, String strUDID) {
		synchronized (pushTokens) {
			return pushTokens.get(strAppId + "|" + strUDID);
		}
	}

	/** copies of the hits accepted so far, oldest first */
	public static List<JsonObject> hits() {
		List<JsonObject> copy = new ArrayList<JsonObject>();
		synchronized (hits) {
			for (JsonObject hit : hits) copy.add(hit.deepCopy());
		}
		return copy;
	}

	static StubServer.Reply push(String strAppId, StubServer.Request req) {
		String strUDID = req.param("UDID"), strToken = req.param("pushtoken");
		if (isEmpty(strUDID) || isEmpty(strToken)) return LocationData.error(1, "missing UDID or push token");
		synchronized (pushTokens) {
			pushTokens.put(strAppId + "|" + strUDID, strToken);
		}
		return LocationData.ok(new JsonObject());
	}

	/** the app's listen items as the SDK's ListenBean, without the server's own fields */
	static StubServer.Reply listenList(String strAppId, StubServer.Request req) throws Exception {
		if (isEmpty(req.param("UDID"))) return LocationData.error(1, "missing UDID");
		JsonArray items = new JsonArray();
		for (JsonElement e : LocationData.part("lbs").getAsJsonArray("listenItems")) {
			JsonObject item = e.getAsJsonObject().deepCopy();
			if (!strAppId.equals(item.remove("appId").getAsString())) continue;
			item.remove("event");
			items.add(item);
		}
		JsonObject reply = new JsonObject();
		reply.addProperty("count", items.size());
		reply.add("listenItems", items);
		return LocationData.ok(reply);
	}

	/**
	 * A hit: the location data comes AES-encrypted with the app's fixed key + tm, and cs is the SDK's
	 * checksum of the send time; an accepted hit is recorded and answered with the listen item's event
	 */
	static StubServer.Reply hit(JsonObject app, String strLang, JsonObject item, StubServer.Request req) {
		String strUDID = req.param("UDID");
		if (isEmpty(strUDID)) return LocationData.error(1, "missing UDID");
		int intListenId = item.get("listenId").getAsInt();
		if (!checksumFits(req.param("cs"), intListenId)) return LocationData.error(2, "bad checksum");
		boolean bnBeacon = "ibeacon".equals(item.get("listenType").getAsString());
		String strPlain = LocationData.decrypt(req.param(bnBeacon ? "ibstr" : "gpsstr"), app.get("fixedKey").getAsString(), req.param("tm"));
		if (strPlain == null) return LocationData.error(3, "cannot decrypt the location");
		JsonObject hit = new JsonObject();
		hit.addProperty("appId", app.get("appId").getAsString());
		hit.addProperty("listenType", item.get("listenType").getAsString());
		hit.addProperty("listenId", intListenId);
		hit.addProperty("lang", strLang);
		hit.addProperty("UDID", strUDID);
		hit.addProperty("distance", parseInt(req.param("distance")));
		boolean bnInside;
		String[] parts = strPlain.split("\\|");
		try {
			if (bnBeacon) {
				hit.addProperty("uuid", parts[0]);
				hit.addProperty("major", parts.length > 1 ? Integer.valueOf(parts[1]) : null);
				hit.addProperty("minor", parts.length > 2 ? Integer.valueOf(parts[2]) : null);
				bnInside = beaconListened(item, parts);
			} else {
				double dblLat = Double.parseDouble(parts[0]), dblLon = Double.parseDouble(parts[1]);
				hit.addProperty("latitude", dblLat);
				hit.addProperty("longitude", dblLon);
				double dblMeters = meters(item.get("latitude").getAsDouble(), item.get("longitude").getAsDouble(), dblLat, dblLon);
				// the fence plus a margin for the fix's accuracy
				bnInside = dblMeters <= item.get("range").getAsDouble() * 1000 + 100;
			}
		} catch (RuntimeException e) {
			return LocationData.error(3, "bad location data");
		}
		if (bnBeacon && !bnInside) return LocationData.error(4, "beacon not in the listen item");
		hit.addProperty("inside", bnInside);
		synchronized (hits) {
			hits.add(hit);
		}
		JsonObject event = item.getAsJsonObject("event");
		JsonObject reply = new JsonObject();
		for (String strField : new String[] { "eventId", "clickAction", "clkId", "clkExtra", "clkUrl", "clkTarget" }) {
			reply.add(strField, event.get(strField));
		}
		reply.addProperty("title", event.getAsJsonObject("title").get(strLang).getAsString());
		reply.addProperty("content", event.getAsJsonObject("content").get(strLang).getAsString());
		reply.addProperty("iconUrl", "http://" + HOST + ICONS + event.get("eventId").getAsString() + ".png");
		// nothing to show for a position reported outside the fence
		reply.addProperty("replyAction", bnInside ? event.get("replyAction").getAsString() : "nothing");
		return LocationData.ok(reply);
	}

	/** cs = send time in ms * 41672 / listenId % 1000000, for a send time within ten minutes of now */
	static boolean checksumFits(String strCs, int intListenId) {
		long lngCs;
		try {
			lngCs = Long.parseLong(strCs);
		} catch (RuntimeException e) {
			return false;
		}
		long lngNow = System.currentTimeMillis();
		for (long t = lngNow - 600000; t <= lngNow + 600000; t++) {
			if (t * 41672L / intListenId % 1000000L == lngCs) return true;
		}
		return false;
	}

	static boolean beaconListened(JsonObject item, String[] parts) {
		if (!parts[0].equalsIgnoreCase(item.get("uuid").getAsString())) return false;
		JsonArray pairs = item.has("ibeaconPairs") ? item.getAsJsonArray("ibeaconPairs") : new JsonArray();
		if (pairs.size() == 0) return true;
		for (JsonElement e : pairs) {
			JsonObject pair = e.getAsJsonObject();
			if (parts.length > 2 && pair.get("major").getAsString().equals(parts[1]) && pair.get("minor").getAsString().equals(parts[2])) return true;
		}
		return false;
	}

	/** the app's settings, with what the server knows of the device */
	static StubServer.Reply setting(JsonObject app, StubServer.Request req) {
		String strUDID = req.param("UDID");
		if (isEmpty(strUDID)) return LocationData.error(1, "missing UDID");
		JsonObject reply = app.getAsJsonObject("setting").deepCopy();
		String strAppId = app.get("appId").getAsString();
		reply.addProperty("pushRegistered", pushToken(strAppId, strUDID) != null);
		reply.addProperty("hitCount", hitsOf(strAppId, strUDID).size());
		return LocationData.ok(reply);
	}

	/** the in-app page: the events the device has hit, newest first */
	static StubServer.Reply mainPage(String strAppId, String strLang, StubServer.Request req) throws Exception {
		StringBuilder sb = new StringBuilder("<html><head><meta charset=\"UTF-8\"></head><body><ul>");
		List<JsonObject> lsHits = hitsOf(strAppId, req.param("UDID"));
		for (int i = lsHits.size() - 1; i >= 0; i--) {
			JsonObject item = LocationData.find(LocationData.part("lbs").getAsJsonArray("listenItems"), "listenId", lsHits.get(i).get("listenId").getAsString());
			sb.append("<li>").append(Xml.escape(item.getAsJsonObject("event").getAsJsonObject("title").get(strLang).getAsString())).append("</li>");
		}
		return StubServer.Reply.text("text/html", sb.append("</ul></body></html>").toString());
	}

	/** a 48 x 48 icon in a colour of the event id */
	static StubServer.Reply icon(String strEventId) throws Exception {
		BufferedImage image = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
		int intRgb = Color.HSBtoRGB((strEventId.hashCode() & 0xff) / 255f, 0.6f, 0.9f);
		for (int x = 0; x < 48; x++) {
			for (int y = 0; y < 48; y++) image.setRGB(x, y, intRgb);
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return new StubServer.Reply("image/png", out.toByteArray());
	}

	static List<JsonObject> hitsOf(String strAppId, String strUDID) {
		List<JsonObject> lsHits = new ArrayList<JsonObject>();
		for (JsonObject hit : hits()) {
			if (strAppId.equals(hit.get("appId").getAsString()) && hit.get("UDID").getAsString().equals(strUDID)) lsHits.add(hit);
		}
		return lsHits;
	}

	/** great-circle distance in meters */
	static double meters(double dblLat1, double dblLon1, double dblLat2, double dblLon2) {
		double dLat = Math.toRadians(dblLat2 - dblLat1), dLon = Math.toRadians(dblLon2 - dblLon1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.cos(Math.toRadians(dblLat1)) * Math.cos(Math.toRadians(dblLat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
		return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}

	static int parseInt(String str) {
		try {
			return Integer.parseInt(str);
		} catch (RuntimeException e) {
			return -1;
		}
	}

	static boolean isEmpty(String str) {
		return str == null || str.isEmpty();
	}
}
