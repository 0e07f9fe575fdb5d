package com.evnevo.AndroidApp;

import static org.junit.Assert.assertEquals;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

/** The takers that keep the reply with its ETag: a second fetch answered 304 gives the kept data */
@RunWith(RobolectricTestRunner.class)
public class HTTPCacheTakersTest {
	static class MovieTaker extends _AbstractHTTPPrefCacheTaker<String> {
		private final String strUrl;

		MovieTaker(_AbstractResourceTaker rt, String strUrl) {
			super(rt);
			this.strUrl = strUrl;
		}

		@Override
		protected boolean isExpired(Calendar dt) {
			return false;
		}

		@Override
		protected boolean isRequiredLang() {
			return false;
		}

		@Override
		protected String getDataKeyPrefix() {
			return "MOVIES";
		}

		@Override
		protected String getHTTPUrl(String strLang) {
			return strUrl;
		}

		@Override
		protected String dataProcess(String strLang, String strData) {
			return strData;
		}
	}

	static class SettingTaker extends _AbstractHTTPFileCacherTaker<String> {
		private final String strUrl;

		SettingTaker(_AbstractResourceTaker rt, String strUrl) {
			super(rt, "setting");
			this.strUrl = strUrl;
		}

		@Override
		protected boolean isExpired(Calendar dt) {
			return false;
		}

		@Override
		protected boolean isRequiredLang() {
			return false;
		}

		@Override
		protected String getDataKeyPrefix() {
			return "MESetting";
		}

		@Override
		protected String getHTTPUrl(String strLang) {
			return strUrl;
		}

		@Override
		protected String dataProcess(String strLang, String strData) {
			return strData;
		}
	}

	interface TakerMaker {
		_AbstractTaker<String> make(_AbstractResourceTaker rt, String strUrl);
	}

	private void assertNotModifiedGivesKeptData(TakerMaker maker) throws Exception {
		final List<Integer> vtStatus = Collections.synchronizedList(new ArrayList<Integer>());
		LoopbackServer server = new LoopbackServer(new HttpHandler() {
			@Override
			public void handle(HttpExchange ex) throws IOException {
				if ("\"v1\"".equals(ex.getRequestHeaders().getFirst("If-None-Match"))) {
					vtStatus.add(304);
					LoopbackServer.reply(ex, 304, null);
				} else {
					vtStatus.add(200);
					ex.getResponseHeaders().set("ETag", "\"v1\"");
					LoopbackServer.reply(ex, 200, "<movies><movie>Alpha</movie></movies>");
				}
			}
		});
		try {
			TestResourceTaker rt = TestResourceTaker.create(RuntimeEnvironment.getApplication());
			for (int intCall = 0; intCall < 2; intCall++) {
				LatchCallBack<String> cb = new LatchCallBack<String>();
				maker.make(rt, server.url("/movies")).getData(cb);
				assertEquals("<movies><movie>Alpha</movie></movies>", cb.await());
			}
			assertEquals(Arrays.asList(200, 304), vtStatus);
		} finally {
			server.stop();
		}
	}

	@Test
	public void prefCacheTakerGivesItsKeptDataOnNotModified() throws Exception {
		assertNotModifiedGivesKeptData(new TakerMaker() {
			public _AbstractTaker<String> make(_AbstractResourceTaker rt, String strUrl) {
				return new MovieTaker(rt, strUrl);
			}
		});
	}

	@Test
	public void fileCacherTakerGivesItsKeptDataOnNotModified() throws Exception {
		assertNotModifiedGivesKeptData(new TakerMaker() {
			public _AbstractTaker<String> make(_AbstractResourceTaker rt, String strUrl) {
				return new SettingTaker(rt, strUrl);
			}
		});
	}
}
