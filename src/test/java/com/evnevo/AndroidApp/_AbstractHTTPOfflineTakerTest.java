package com.evnevo.AndroidApp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.Calendar;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.lorlevo.mtel.movie_express.AppHost;
import com.lorlevo.mtel.movie_express.AppTestSupport;
import com.lorlevo.mtel.movie_express.ResourceTaker;
import com.lorlevo.mtel.movie_express.bean.MenuBean;

import stubs.server.StubData;

/** The app's menu taker keeps what the server sent: without network it gives the kept menu, and says it failed online */
@RunWith(RobolectricTestRunner.class)
public class _AbstractHTTPOfflineTakerTest {
	/** Counts down once for the offline step (onFirstInit / recivedOfflineData) and once for the online one */
	static class Recorder implements OfflineCallBack<List<MenuBean>> {
		final CountDownLatch latch = new CountDownLatch(2);
		List<MenuBean> offline;
		List<MenuBean> online;
		Exception failure;

		@Override
		public void onFirstInit() {
			latch.countDown();
		}

		@Override
		public void recivedOfflineData(List<MenuBean> data, Calendar cl) {
			offline = data;
			latch.countDown();
		}

		@Override
		public void recivedOnlineData(List<MenuBean> data, boolean bnSaved) {
			online = data;
			latch.countDown();
		}

		@Override
		public void onFail(Exception ex) {
			failure = ex;
			latch.countDown();
		}
	}

	@After
	public void tearDown() {
		AppHost.NoNetwork.end();
	}

	@Test
	public void withoutNetworkTheMenuTakerGivesTheKeptMenu() throws Exception {
		AppHost host = AppHost.device();
		Recorder online = new Recorder();
		ResourceTaker.getInstance(host.app).getMenuTaker().getData(online);
		assertTrue(online.latch.await(20, TimeUnit.SECONDS));
		assertEquals(StubData.list("menu").size(), online.online.size());

		AppTestSupport.restart();
		host.network(false);
		Recorder offline = new Recorder();
		ResourceTaker.getInstance(host.app).getMenuTaker().getData(offline);
		assertTrue(offline.latch.await(20, TimeUnit.SECONDS));
		assertNotNull(offline.failure);
		assertEquals(online.online.get(0).strId, offline.offline.get(0).strId);
	}
}
