package com.evnevo.AndroidApp;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

/** A JDK HttpServer on 127.0.0.1 and a free port, for the tests that reach a server */
public class LoopbackServer {
	private final HttpServer server;

	public LoopbackServer(HttpHandler handler) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", handler);
		server.start();
	}

	public String url(String strPath) {
		return "http://127.0.0.1:" + server.getAddress().getPort() + strPath;
	}

	public void stop() {
		server.stop(0);
	}

	public static byte[] readBody(HttpExchange ex) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		InputStream in = ex.getRequestBody();
		byte[] buffer = new byte[4096];
		int intRead;
		while ((intRead = in.read(buffer)) != -1) {
			out.write(buffer, 0, intRead);
		}
		return out.toByteArray();
	}

	/** Replies with the status and the body; a null body replies without one (as a 304) */
	public static void reply(HttpExchange ex, int intStatus, String strBody) throws IOException {
		byte[] body = strBody == null ? null : strBody.getBytes("UTF-8");
		ex.sendResponseHeaders(intStatus, body == null ? -1 : body.length);
		if (body != null) {
			OutputStream out = ex.getResponseBody();
			out.write(body);
			out.close();
		}
		ex.close();
	}
}
