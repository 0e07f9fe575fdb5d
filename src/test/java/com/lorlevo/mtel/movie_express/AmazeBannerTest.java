package com.lorlevo.mtel.movie_express;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.view.ViewGroup;

import com.google.gson.JsonObject;
import com.privevan.ad.ABNPView;
import com.privevan.ad.AmazeAd;
import com.privevan.ad.AmazeAdPopOverActivity;

import stubs.server.StubData;

/** The home screen's banner when the ad sources name the Amaze ad network: as wide as the screen on each start, and a tap opens its pop-over */
@RunWith(RobolectricTestRunner.class)
public class AmazeBannerTest {
	private AppHost host;

	/** the app's screens go in this test, then the ad SDK stops */
	@After
	public void tearDown() {
		if (host != null) host.end();
		AmazeAd.destroy();
	}

	@Test
	public void theAmazeBannerIsTheScreensWidthOnEachStartAndItsTapOpensThePopOver() throws Exception {
		host = AppHost.device();
		JsonObject source = StubData.obj("adSources").getAsJsonObject(ResourceTaker.AD_APPID);
		source.addProperty("adkey", "AMAZE");
		source.addProperty("adparam", "MEPID01");
		host.launch().tap(R.id.btnAccept).tap(R.id.btnSkip).tap(R.id.btnSkip).tap(R.id.btnSkip);
		// the first run, and later runs that find the ad sources and movies already at hand
		ABNPView banner = null;
		for (int i = 0; i < 3; i++) {
			if (i > 0) host = AppHost.device().launch();
			banner = AppHost.findAll(host.top.findViewById(R.id.adView), ABNPView.class, new ArrayList<ABNPView>()).get(0);
			assertEquals("start " + i, 320, banner.getWidth());
			assertEquals("start " + i, 50, banner.getHeight());
		}
		// the click view lies over the banner's flipper
		ViewGroup layout = (ViewGroup) banner.getChildAt(0);
		host.tap(layout.getChildAt(layout.getChildCount() - 1));
		assertTrue(host.describe(), host.top instanceof AmazeAdPopOverActivity);
	}
}
