// Part of the stub server (stubs/server): its data, read from stubs/server/data/data.json,
// and the state that requests change (sessions, comments, likes, points).
package stubs.server;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

public class StubData {
	/** the app's servers are in Hong Kong */
	public static final ZoneId HK = ZoneId.of("GMT+08:00");
	public static JsonObject root;

	static synchronized void load() throws Exception {
		Reader in = new InputStreamReader(new FileInputStream(new File(StubServer.BASE, "server/data/data.json")), StandardCharsets.UTF_8);
		try {
			root = JsonParser.parseReader(in).getAsJsonObject();
		} finally {
			in.close();
		}
	}

	public static JsonArray list(String strName) {
		if (!root.has(strName)) root.add(strName, new JsonArray());
		return root.getAsJsonArray(strName);
	}

	public static JsonObject obj(String strName) {
		if (!root.has(strName)) root.add(strName, new JsonObject());
		return root.getAsJsonObject(strName);
	}

	/** the item of a list whose field holds the value, or null */
	public static JsonObject find(String strList, String strField, String strValue) {
		if (strValue == null) return null;
		for (JsonElement e : list(strList)) {
			JsonObject item = e.getAsJsonObject();
			if (item.has(strField) && strValue.equals(item.get(strField).getAsString())) return item;
		}
		return null;
	}

	public static String str(JsonObject item, String strField) {
		return item.has(strField) && !item.get(strField).isJsonNull() ? item.get(strField).getAsString() : "";
	}

	public static int num(JsonObject item, String strField) {
		return item.has(strField) && !item.get(strField).isJsonNull() ? item.get(strField).getAsInt() : 0;
	}

	public static boolean bool(JsonObject item, String strField) {
		return item.has(strField) && !item.get(strField).isJsonNull() && item.get(strField).getAsBoolean();
	}

	public static JsonArray arr(JsonObject item, String strField) {
		if (!item.has(strField)) item.add(strField, new JsonArray());
		return item.getAsJsonArray(strField);
	}

	public static boolean contains(JsonArray array, String strValue) {
		for (JsonElement e : array) if (e.getAsString().equals(strValue)) return true;
		return false;
	}

	/** the field of the item in the request's language: strField + "_eng" for en_US, else "_cht" */
	public static String local(JsonObject item, String strField, StubServer.Request req) {
		return str(item, strField + "_" + lang(req));
	}

	/** "eng" for lang en_US (or eng), else "cht" */
	public static String lang(StubServer.Request req) {
		return "en_US".equals(req.param("lang")) || "eng".equals(req.param("lang")) ? "eng" : "cht";
	}

	public static LocalDate today() {
		return LocalDate.now(HK);
	}

	public static LocalDateTime now() {
		return LocalDateTime.now(HK);
	}

	/** the next number after the largest numeric id of the list (ids like "A7" count too) */
	public static int nextId(String strList) {
		int intMax = 0;
		for (JsonElement e : list(strList)) {
			String strId = e.getAsJsonObject().get("id").getAsString().replaceAll("\\D", "");
			if (!strId.isEmpty()) intMax = Math.max(intMax, Integer.parseInt(strId));
		}
		return intMax + 1;
	}
}
