// Part of the stub server (stubs/server): the data of the location, ticketing and beacon CMS stand-ins, read from stubs/server/data/location.json.
package stubs.server;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

public class LocationData {
	private static JsonObject root;

	/** the named part of location.json, read once */
	public static synchronized JsonObject part(String strName) {
		if (root == null) {
			try (Reader in = new InputStreamReader(new FileInputStream(new File(StubServer.BASE, "server/data/location.json")), StandardCharsets.UTF_8)) {
				root = JsonParser.parseReader(in).getAsJsonObject();
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
		}
		return root.getAsJsonObject(strName);
	}

	/** the item of an array whose field holds the value, or null */
	static JsonObject find(Iterable<JsonElement> items, String strField, String strValue) {
		if (strValue == null) return null;
		for (JsonElement e : items) {
			JsonObject item = e.getAsJsonObject();
			if (item.has(strField) && strValue.equals(item.get(strField).getAsString())) return item;
		}
		return null;
	}

	/** AES/ECB/PKCS5 keyed key + tm, Base64, as the SDKs' AesEcbEncrypt; null when it does not decrypt */
	static String decrypt(String strValue, String strKey, String strTm) {
		if (strValue == null || strKey == null || strTm == null) return null;
		try {
			Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
			cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec((strKey + strTm).getBytes(StandardCharsets.UTF_8), "AES"));
			return new String(cipher.doFinal(Base64.getMimeDecoder().decode(strValue)), StandardCharsets.UTF_8);
		} catch (Exception e) {
			return null;
		}
	}

	/** the JSON error envelope of the LBS and ticketing APIs */
	static StubServer.Reply error(int intCode, String strReason) {
		JsonObject reply = new JsonObject();
		reply.addProperty("returnStatus", "ERROR");
		reply.addProperty("erCode", intCode);
		reply.addProperty("reason", strReason);
		return StubServer.Reply.json(reply.toString());
	}

	static StubServer.Reply ok(JsonObject reply) {
		reply.addProperty("returnStatus", "OK");
		return StubServer.Reply.json(reply.toString());
	}
}
