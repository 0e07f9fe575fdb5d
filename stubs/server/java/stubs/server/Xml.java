// Part of the stub server (stubs/server): builds the XML replies the app reads with QuickReaderJDOM.
package stubs.server;

import java.util.Map;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public class Xml {
	private static final String DECLARATION = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>";
	private final StringBuilder sb = new StringBuilder(DECLARATION);

	/** an opening tag with attributes given as name, value pairs */
	public Xml open(String strTag, Object... attrs) {
		sb.append('<').append(strTag);
		for (int i = 0; i + 1 < attrs.length; i += 2) {
			sb.append(' ').append(attrs[i]).append("=\"").append(escape(String.valueOf(attrs[i + 1])).replace("\"", "&quot;")).append('"');
		}
		sb.append('>');
		return this;
	}

	public Xml text(Object value) {
		sb.append(escape(String.valueOf(value)));
		return this;
	}

	/** XML made elsewhere, as is */
	public Xml raw(String strXml) {
		sb.append(strXml);
		return this;
	}

	/** the XML so far without the declaration */
	public String body() {
		return sb.substring(DECLARATION.length());
	}

	public Xml close(String strTag) {
		sb.append("</").append(strTag).append('>');
		return this;
	}

	/** a tag holding the value; a null value gives an empty tag */
	public Xml tag(String strTag, Object value) {
		return open(strTag).text(value == null ? "" : value).close(strTag);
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
