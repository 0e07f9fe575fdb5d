package com.evnevo.AndroidApp.Logging;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.evnevo.location.SdkTestSupport;
import com.google.gson.JsonElement;
import com.lorlevo.mtel.movie_express.AppTestSupport;
import com.lorlevo.mtel.movie_express.ResourceTaker;

import stubs.server.StubData;

/** The app's usage log: once its buffer is over the limit, the logged items reach the log server, encrypted */
@RunWith(RobolectricTestRunner.class)
public class LogToolTest {
	@Test
	public void theItemsLoggedReachTheServerWhenTheBufferIsFull() throws Exception {
		LogTool log = ResourceTaker.getInstance(AppTestSupport.restart()).getLogTool();
		List<String> items = new ArrayList<String>();
		for (int i = 0; i <= LogTool.BUFFERITEMLIMIT; i++) {
			items.add("Harbour Lights " + i);
			log.logItem("movie", items.get(i));
		}
		SdkTestSupport.await(() -> logged().containsAll(items));
	}

	/** the items the server holds from this device */
	private static List<String> logged() {
		List<String> items = new ArrayList<String>();
		for (JsonElement e : StubData.list("logs")) {
			if ("0123456789abcdef".equals(StubData.str(e.getAsJsonObject(), "udid"))) items.add(StubData.str(e.getAsJsonObject(), "item"));
		}
		return items;
	}
}
