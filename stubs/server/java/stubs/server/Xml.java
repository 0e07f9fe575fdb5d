// Part of the stub server (stubs/server): builds the XML replies the app reads with QuickReaderJDOM.
package stubs.server;

import java.util.Map;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public class Xml {
	private final StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");

	public Xml open(String strTag) {
		sb.append('<').append(strTag).append('>');
		return this;
	}

	public Xml close(String strTag) {
		sb.append("</").append(strTag).append('>');
		return this;
	}

	public Xml tag(String strTag, Object value) {
		sb.append('<').append(strTag).append('>').append(escape(String.valueOf(value))).append("</").append(strTag).append('>');
		return this;
	}

	/** every field of the item as a child tag */
	public Xml fields(String strTag, JsonObject item) {
		open(strTag);
		for (Map.Entry<String, JsonElement> e : item.entrySet()) {
			if (e.getValue().isJsonPrimitive()) tag(e.getKey(), e.getValue().getAsString());
		}
		return close(strTag);
	}

	public StubServer.Reply reply() {
		return StubServer.Reply.xml(sb.toString());
	}

	public static String escape(String str) {
		return str.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
