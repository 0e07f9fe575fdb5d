package com.evnevo.AndroidApp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.evnevo.Tools.Net.NetUtil;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

@RunWith(RobolectricTestRunner.class)
public class _AbstractHTTPOfflineTakerTest {
	static class MenuTaker extends _AbstractHTTPOfflineTaker<String> {
		private final String strUrl;

		MenuTaker(_AbstractResourceTaker rt, String strUrl) {
			super(rt, "menu");
			this.strUrl = strUrl;
		}

		@Override
		protected String dataProcess(String strDataKeyPrefix, String strLang, InputStream isData) throws Exception {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			NetUtil.copyStreams(isData, out);
			return out.toString("UTF-8");
		}

		@Override
		protected boolean isRequiredLang() {
			return false;
		}

		@Override
		protected String getHTTPUrl(String strLang) {
			return strUrl;
		}

		@Override
		protected boolean isExpired(Calendar gcDataCreationTime) {
			return false;
		}

		@Override
		protected String getDataKeyPrefix() {
			return "GETMENU";
		}
	}

	/** Counts down once for the offline step (onFirstInit / recivedOfflineData) and once for the online one */
	static class Recorder implements OfflineCallBack<String> {
		final CountDownLatch latch = new CountDownLatch(2);
		String strOffline;
		String strOnline;
		Exception failure;

		@Override
		public void onFirstInit() {
			latch.countDown();
		}

		@Override
		public void recivedOfflineData(String data, Calendar cl) {
			strOffline = data;
			latch.countDown();
		}

		@Override
		public void recivedOnlineData(String data, boolean bnSaved) {
			strOnline = data;
			latch.countDown();
		}

		@Override
		public void onFail(Exception ex) {
			failure = ex;
			latch.countDown();
		}
	}

	@Test
	public void givesItsCachedDataWhenTheServerIsDown() throws Exception {
		LoopbackServer server = new LoopbackServer(new HttpHandler() {
			@Override
			public void handle(HttpExchange ex) throws IOException {
				ex.getResponseHeaders().set("ETag", "\"m1\"");
				LoopbackServer.reply(ex, 200, "<menus><menu>Now Showing</menu></menus>");
			}
		});
		TestResourceTaker rt = TestResourceTaker.create(RuntimeEnvironment.getApplication());
		String strUrl = server.url("/iphoneapi.api?type=getmenulist");
		Recorder online = new Recorder();
		new MenuTaker(rt, strUrl).getData(online);
		assertTrue(online.latch.await(20, TimeUnit.SECONDS));
		assertEquals("<menus><menu>Now Showing</menu></menus>", online.strOnline);
		server.stop();

		Recorder offline = new Recorder();
		new MenuTaker(rt, strUrl).getData(offline);
		assertTrue(offline.latch.await(20, TimeUnit.SECONDS));
		assertNotNull(offline.failure);
		assertEquals("<menus><menu>Now Showing</menu></menus>", offline.strOffline);
	}
}
