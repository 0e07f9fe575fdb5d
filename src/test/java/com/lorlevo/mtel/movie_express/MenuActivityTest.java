package com.lorlevo.mtel.movie_express;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.content.Intent;
import android.os.Looper;

/** The slide-out menu, opened from a screen's menu button and closed */
@RunWith(RobolectricTestRunner.class)
public class MenuActivityTest {
	@Test
	public void theMenuButtonOpensTheMenuAndClosingItFinishesIt() throws Exception {
		AppTestSupport.restart();
		SettingActivity screen = Robolectric.buildActivity(SettingActivity.class).setup().get();
		screen.findViewById(R.id.btnMenu).performClick();
		Intent in = shadowOf(screen).getNextStartedActivity();
		assertEquals(MenuActivity.class.getName(), in.getComponent().getClassName());

		MenuActivity menu = Robolectric.buildActivity(MenuActivity.class, in).setup().get();
		assertFalse(menu.isFinishing());
		menu.getSlideoutHelper().close();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(menu.isFinishing());
	}
}
