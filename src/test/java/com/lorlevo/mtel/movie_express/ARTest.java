package com.lorlevo.mtel.movie_express;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.lorlevo.mtel.movie_express.AppTestSupport.message;
import static com.lorlevo.mtel.movie_express.AppTestSupport.text;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.content.Intent;
import android.net.Uri;

import com.google.gson.JsonObject;
import com.talnelix.embed.EmbedSceneGraph;

import stubs.server.StubData;

/** The AR scenes: the menu's list, a scene's detail and the scene, whose match comes back to the detail; a Velvaro link opens the scene graph for its key */
@RunWith(RobolectricTestRunner.class)
public class ARTest {
	@Test
	public void aSceneFromTheMenuReportsItsMatchAndAVelvaroLinkOpensTheSceneGraph() throws Exception {
		JsonObject group = StubData.list("velroraGroups").get(0).getAsJsonObject(), item = StubData.arr(group, "items").get(0).getAsJsonObject();
		AppHost host = AppHost.home().tap(R.id.btnMenu).tap(R.id.menuZappars);
		assertEquals(StubData.str(group, "name"), text(host.top, R.id.txtTitle));
		host.tapItem(R.id.listVelvaro, 0);
		assertEquals(StubData.str(item, "description_eng"), text(host.top, R.id.txtVelvaroContent));

		// the scene shows, and leaving it without a match brings nothing
		host.tap(R.id.btnVelvaro);
		assertEquals(StubData.str(item, "title_eng"), text(host.top, R.id.txtTitle));
		assertTrue(host.describe(), host.describe().contains("arel.xml"));
		host.tap(R.id.btnBack);
		assertTrue(host.describe(), host.top instanceof VelroraDetailActivity && AppHost.dialog() == null);

		// the scene's script reports the match: back on the detail, a user signed out is offered to sign in for the points
		host.tap(R.id.btnVelvaro).runScript("matchTarget", "onMatchTarget").tap(R.id.btnBack);
		assertEquals(host.top.getString(R.string.txtLoginToGainPoint), message());

		JsonObject velvaro = StubData.list("velvaros").get(0).getAsJsonObject();
		host.send(new Intent(Intent.ACTION_VIEW, Uri.parse("movieexpress://velvaro/" + StubData.str(velvaro, "id"))));
		assertEquals(StubData.str(velvaro, "name_eng"), text(host.top, R.id.txtVelvaroName));
		host.tap(R.id.btnVelvaro);
		assertTrue(host.describe(), host.top instanceof EmbedSceneGraph && host.describe().contains(StubData.str(velvaro, "key")));
	}
}
