package com.velvaro;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talnelix.embed.EmbedSceneGraph;

/** The Velvaro player the app starts for a content key (VelvaroDetailActivity) */
@RunWith(RobolectricTestRunner.class)
public class VelvaroEmbedTest {
	@Test
	public void embedSceneGraphStartsWithItsContentKey() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), VelvaroEmbed.getClassForIntent());
		intent.putExtra("contentkey", "VX-2231");
		Activity player = Robolectric.buildActivity(VelvaroEmbed.getClassForIntent().asSubclass(Activity.class), intent).setup().get();

		assertTrue(player instanceof EmbedSceneGraph);
		ViewGroup content = (ViewGroup) player.findViewById(android.R.id.content);
		String strShown = ((TextView) content.getChildAt(0)).getText().toString();
		assertTrue(strShown, strShown.contains("VX-2231"));
	}
}
