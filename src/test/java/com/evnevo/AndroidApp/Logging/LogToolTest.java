package com.evnevo.AndroidApp.Logging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.content.Context;
import android.content.SharedPreferences;

import com.evnevo.AndroidApp.LoopbackServer;
import com.evnevo.AndroidApp.TestResourceTaker;
import com.evnevo.Tools.encrypt.AesEcbEncrypt;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

@RunWith(RobolectricTestRunner.class)
public class LogToolTest {
	@Test
	public void submitsTheLoggedItemsEncrypted() throws Exception {
		final Map<String, String> mpQuery = new HashMap<String, String>();
		LoopbackServer server = new LoopbackServer(new HttpHandler() {
			@Override
			public void handle(HttpExchange ex) throws IOException {
				for (String strPair : ex.getRequestURI().getRawQuery().split("&")) {
					String[] strParts = strPair.split("=", 2);
					mpQuery.put(strParts[0], URLDecoder.decode(strParts[1], "UTF-8"));
				}
				LoopbackServer.reply(ex, 200, "OK");
			}
		});
		Context ctx = RuntimeEnvironment.getApplication();
		TestResourceTaker rt = TestResourceTaker.create(ctx);
		SharedPreferences sp = ctx.getSharedPreferences("LogTool", Context.MODE_PRIVATE);
		LogTool log = new LogTool(rt, sp, server.url("/log.api"), "movieexpress", "MTELLOG123456789");
		Date date = new Date(1796900000000L);
		String strPeriod = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(date);
		try {
			log.logItem("movie", "Alpha Beta", date);
			waitForItems(sp, 1);
			log.logItem("cinema", "7", date);
			waitForItems(sp, 2);
			assertTrue(log.submitLog());
		} finally {
			server.stop();
		}
		assertEquals("movieexpress", mpQuery.get("appid"));
		assertEquals("items=2&cat1=movie&item1=Alpha+Beta&period1=" + strPeriod + "&cat2=cinema&item2=7&period2=" + strPeriod
				+ "&dt=android&lang=en_US&UDID=0123456789abcdef",
				new AesEcbEncrypt("MTELLOG123456789".getBytes()).decrypt(mpQuery.get("encryptedlog")));
	}

	/** logItem buffers on its own thread */
	private static void waitForItems(SharedPreferences sp, int intCount) throws InterruptedException {
		long lngEnd = System.currentTimeMillis() + 10000;
		while (sp.getInt(LogTool.PREF_PARAMINDEX, 0) < intCount && System.currentTimeMillis() < lngEnd) {
			Thread.sleep(10);
		}
		assertEquals(intCount, sp.getInt(LogTool.PREF_PARAMINDEX, 0));
	}
}
