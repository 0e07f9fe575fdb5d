// Stand-in for the app's servers (main API, Mtel Passport, ad network, location, ticketing, beacon CMS),
// which cannot be had here. It listens on 127.0.0.1:80 (http) and 127.0.0.1:443 (https), routes by
// Host header and path, and computes its replies from stubs/server/data and from what earlier requests stored.
// The hosts reach it through stubs/hosts (-Djdk.net.hosts.file); https uses target/stub-keystore.p12.
package stubs.server;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import com.google.gson.JsonObject;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

public class StubServer {
	public static final File BASE = new File(System.getProperty("stub.base", "stubs"));

	public interface Handler {
		Reply handle(Request req) throws Exception;
	}

	/** A request as the handlers see it: method, path, query and posted fields, uploaded files */
	public static class Request {
		public String strMethod, strHost, strPath;
		public Map<String, List<String>> query = new LinkedHashMap<String, List<String>>();
		public Map<String, List<String>> post = new LinkedHashMap<String, List<String>>();
		public Map<String, byte[]> files = new LinkedHashMap<String, byte[]>();

		public String param(String strName) {
			List<String> values = query.containsKey(strName) ? query.get(strName) : post.get(strName);
			return values == null || values.isEmpty() ? null : values.get(0);
		}

		public List<String> params(String strName) {
			List<String> values = new ArrayList<String>();
			if (query.containsKey(strName)) values.addAll(query.get(strName));
			if (post.containsKey(strName)) values.addAll(post.get(strName));
			return values;
		}
	}

	public static class Reply {
		public int intStatus = 200;
		public String strType, strLocation;
		public byte[] body;

		public Reply(String strType, byte[] body) {
			this.strType = strType;
			this.body = body;
		}

		public static Reply xml(String strXml) {
			return new Reply("text/xml; charset=UTF-8", strXml.getBytes(StandardCharsets.UTF_8));
		}

		public static Reply json(String strJson) {
			return new Reply("application/json; charset=UTF-8", strJson.getBytes(StandardCharsets.UTF_8));
		}

		public static Reply text(String strType, String strText) {
			return new Reply(strType + "; charset=UTF-8", strText.getBytes(StandardCharsets.UTF_8));
		}

		public static Reply html(String strHtml) {
			return text("text/html", strHtml);
		}

		public static Reply status(int intStatus) {
			Reply reply = new Reply("text/plain", new byte[0]);
			reply.intStatus = intStatus;
			return reply;
		}

		/** a 302 to the URL (any scheme) */
		public static Reply redirect(String strUrl) {
			Reply reply = status(302);
			reply.strLocation = strUrl;
			return reply;
		}
	}

	private static final Map<String, Handler> routes = new HashMap<String, Handler>();
	private static HttpServer http;
	private static HttpServer https;

	/** host + path -> handler; "*" as host serves every host, a path ending in "*" every path that starts so */
	public static synchronized void route(String strHost, String strPath, Handler handler) {
		routes.put(strHost + strPath, handler);
	}

	/** the same handler for the path on each host */
	public static void route(String[] hosts, String strPath, Handler handler) {
		for (String strHost : hosts) route(strHost, strPath, handler);
	}

	/** A new server (each test has its own): the data as its files hold it, and nothing the parts kept from earlier requests */
	public static synchronized void reset() throws Exception {
		StubData.load();
		for (Class<?> part : new Class<?>[] { BeaconCms.class, Comments.class, Facebook.class, Lbs.class, LocationData.class, Media.class, Passport.class,
				Ticketing.class }) {
			for (Field fld : part.getDeclaredFields()) {
				if (!Modifier.isStatic(fld.getModifiers())) continue;
				fld.setAccessible(true);
				if (fld.get(null) instanceof Map) ((Map<?, ?>) fld.get(null)).clear();
				if (fld.get(null) instanceof Collection) ((Collection<?>) fld.get(null)).clear();
				// a part's data file is read again when it is next asked
				if (fld.getType() == JsonObject.class) fld.set(null, null);
			}
		}
	}

	/** Starts the server once for this JVM */
	public static synchronized void start() throws Exception {
		if (http != null) return;
		StubData.load();
		StubRoutes.register();
		String strIp = System.getProperty("stub.ip", "127.0.0.1");
		http = HttpServer.create(new InetSocketAddress(strIp, 80), 50);
		HttpsServer secure = HttpsServer.create(new InetSocketAddress(strIp, 443), 50);
		secure.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
		https = secure;
		for (HttpServer server : new HttpServer[] { http, https }) {
			server.createContext("/", StubServer::serve);
			server.setExecutor(Executors.newCachedThreadPool());
			server.start();
		}
	}

	private static SSLContext sslContext() throws Exception {
		KeyStore ks = KeyStore.getInstance("PKCS12");
		char[] password = "changeit".toCharArray();
		InputStream in = new FileInputStream(System.getProperty("stub.keystore", "target/stub-keystore.p12"));
		try {
			ks.load(in, password);
		} finally {
			in.close();
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, password);
		SSLContext ctx = SSLContext.getInstance("TLS");
		ctx.init(kmf.getKeyManagers(), null, null);
		return ctx;
	}

	private static void serve(HttpExchange ex) throws IOException {
		try {
			Request req = parse(ex);
			Handler handler = routes.get(req.strHost + req.strPath);
			if (handler == null) handler = routes.get("*" + req.strPath);
			if (handler == null) handler = prefixRoute(req.strHost + req.strPath);
			Reply reply;
			synchronized (StubData.class) { // requests change the stub's state one at a time
				reply = handler == null ? Reply.status(404) : handler.handle(req);
			}
			String strETag = reply.intStatus == 200 ? "\"" + md5(reply.body) + "\"" : null;
			if (strETag != null) ex.getResponseHeaders().set("ETag", strETag);
			if (strETag != null && strETag.equals(ex.getRequestHeaders().getFirst("If-None-Match"))) {
				ex.sendResponseHeaders(304, -1);
			} else {
				if (reply.strType != null) ex.getResponseHeaders().set("Content-Type", reply.strType);
				if (reply.strLocation != null) ex.getResponseHeaders().set("Location", reply.strLocation);
				ex.sendResponseHeaders(reply.intStatus, reply.body.length == 0 ? -1 : reply.body.length);
				OutputStream os = ex.getResponseBody();
				os.write(reply.body);
				os.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			ex.sendResponseHeaders(500, -1);
		} finally {
			ex.close();
		}
	}

	/** the handler of a route ending in "*" whose start the host + path has, or null */
	private static Handler prefixRoute(String strKey) {
		for (Map.Entry<String, Handler> e : routes.entrySet()) {
			String strRoute = e.getKey();
			if (strRoute.endsWith("*") && strKey.startsWith(strRoute.substring(0, strRoute.length() - 1))) return e.getValue();
		}
		return null;
	}

	private static Request parse(HttpExchange ex) throws IOException {
		Request req = new Request();
		req.strMethod = ex.getRequestMethod();
		String strHost = ex.getRequestHeaders().getFirst("Host");
		req.strHost = strHost == null ? "" : strHost.replaceFirst(":\\d+$", "");
		req.strPath = ex.getRequestURI().getRawPath();
		addPairs(req.query, ex.getRequestURI().getRawQuery());
		byte[] body = readAll(ex.getRequestBody());
		// the Facebook SDK sends its form bodies gzipped (and says so on its GETs too, which have none)
		if (body.length > 0 && "gzip".equals(ex.getRequestHeaders().getFirst("Content-Encoding"))) body = readAll(new GZIPInputStream(new ByteArrayInputStream(body)));
		String strType = ex.getRequestHeaders().getFirst("Content-Type");
		if (strType != null && strType.startsWith("multipart/form-data")) {
			Multipart.parse(body, strType, req);
		} else if (body.length > 0) {
			addPairs(req.post, new String(body, StandardCharsets.UTF_8));
		}
		return req;
	}

	static void addPairs(Map<String, List<String>> map, String strRaw) throws IOException {
		if (strRaw == null) return;
		for (String strPair : strRaw.split("&")) {
			if (strPair.isEmpty()) continue;
			int intEq = strPair.indexOf('=');
			String strName = URLDecoder.decode(intEq < 0 ? strPair : strPair.substring(0, intEq), "UTF-8");
			String strValue = intEq < 0 ? "" : URLDecoder.decode(strPair.substring(intEq + 1), "UTF-8");
			add(map, strName, strValue);
		}
	}

	static void add(Map<String, List<String>> map, String strName, String strValue) {
		if (!map.containsKey(strName)) map.put(strName, new ArrayList<String>());
		map.get(strName).add(strValue);
	}

	static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int intRead;
		while ((intRead = in.read(buffer)) != -1) out.write(buffer, 0, intRead);
		return out.toByteArray();
	}

	static String md5(byte[] data) throws Exception {
		StringBuilder sb = new StringBuilder();
		for (byte b : MessageDigest.getInstance("MD5").digest(data)) sb.append(String.format("%02x", b));
		return sb.toString();
	}
}
