package com.evnevo.AndroidApp.AD;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import android.content.Intent;

/** An in-house ad's page, opened as ADView opens it: the user leaves for another app and comes back to the same page */
@RunWith(RobolectricTestRunner.class)
public class ADActivityTest {
	@Test
	public void theAdPageIsStillThereWhenTheUserComesBack() throws Exception {
		Intent in = new Intent(RuntimeEnvironment.getApplication(), ADActivity.class);
		in.putExtra("url", "http://www.adportal.example/members.html");
		ActivityController<ADActivity> ctl = Robolectric.buildActivity(ADActivity.class, in).setup();
		ctl.pause().stop().restart().start().resume();
		assertNull(shadowOf(ctl.get().wbView).getLastLoadData());
		assertEquals("http://www.adportal.example/members.html", shadowOf(ctl.get().wbView).getLastLoadedUrl());
	}
}
