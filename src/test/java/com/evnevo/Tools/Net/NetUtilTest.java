package com.evnevo.Tools.Net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;

import com.evnevo.AndroidApp.LoopbackServer;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

public class NetUtilTest {
	@Test
	public void multipartPostReachesTheServerWithItsFieldsAndFile() throws Exception {
		final String[] strRequest = new String[3];
		LoopbackServer server = new LoopbackServer(new HttpHandler() {
			@Override
			public void handle(HttpExchange ex) throws IOException {
				strRequest[0] = ex.getRequestMethod() + " " + ex.getRequestURI();
				strRequest[1] = ex.getRequestHeaders().getFirst("Content-Type");
				strRequest[2] = new String(LoopbackServer.readBody(ex), "UTF-8");
				LoopbackServer.reply(ex, 200, "<result>OK</result>");
			}
		});
		String strResult;
		try {
			Map<String, String> mpQuery = new HashMap<String, String>();
			mpQuery.put("type", "uploadcomment");
			Map<String, Object> mpPost = new LinkedHashMap<String, Object>();
			mpPost.put("title", "好看 Alpha");
			mpPost.put("photo", new NetUtil.ByteArrayFile("GIF89a-photo".getBytes("UTF-8"), "photo.gif"));
			strResult = NetUtil.getMultipartPostResult(server.url("/comment.api"), mpQuery, mpPost, 5000, null, null, "UTF-8");
		} finally {
			server.stop();
		}
		assertEquals("<result>OK</result>", strResult);
		assertEquals("POST /comment.api?type=uploadcomment", strRequest[0]);
		assertTrue(strRequest[1], strRequest[1].startsWith("multipart/form-data; boundary="));
		assertTrue(strRequest[2], strRequest[2].contains("Content-Disposition: form-data; name=\"title\"\r\n\r\n好看 Alpha\r\n--"));
		assertTrue(strRequest[2], strRequest[2].contains("Content-Disposition: form-data; name=\"photo\"; filename=\"photo.gif\"\r\n"
				+ "Content-Type: application/octet-stream\r\n\r\nGIF89a-photo\r\n--"));
	}
}
