// Part of the stub server (stubs/server): its data, read from stubs/server/data/data.json,
// and the state that requests change (sessions, comments, likes, points).
package stubs.server;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

public class StubData {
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
		return root.getAsJsonArray(strName);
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
}
