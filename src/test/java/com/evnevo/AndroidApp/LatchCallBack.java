package com.evnevo.AndroidApp;

import static org.junit.Assert.assertTrue;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** Waits for the taker's callback, which comes on a worker thread */
public class LatchCallBack<K> implements BasicCallBack<K> {
	private final CountDownLatch latch = new CountDownLatch(1);
	private K data;
	private Exception failure;

	@Override
	public void recivedData(K data) {
		this.data = data;
		latch.countDown();
	}

	@Override
	public void onFail(Exception ex) {
		failure = ex;
		latch.countDown();
	}

	/** @return the data received; a failure is thrown */
	public K await() throws Exception {
		assertTrue("no callback", latch.await(20, TimeUnit.SECONDS));
		if (failure != null) {
			throw failure;
		}
		return data;
	}
}
