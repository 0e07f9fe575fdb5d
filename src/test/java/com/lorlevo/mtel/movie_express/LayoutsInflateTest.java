package com.lorlevo.mtel.movie_express;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.xmlpull.v1.XmlPullParser;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Every layout of R.layout inflates.
 */
@RunWith(RobolectricTestRunner.class)
public class LayoutsInflateTest {

	@Test
	public void everyLayoutInflates() throws Exception {
		Context ctx = RuntimeEnvironment.getApplication();
		LayoutInflater inflater = LayoutInflater.from(ctx);
		List<String> failed = new ArrayList<String>();
		int intInflated = 0;

		for (Field field : R.layout.class.getFields()) {
			if (!Modifier.isStatic(field.getModifiers()) || field.getType() != int.class) continue;
			String strName = field.getName();
			try {
				int intLayout = field.getInt(null);
				// a <merge> layout (the Facebook SDK has some) only inflates into a parent
				View root = inflater.inflate(intLayout, new FrameLayout(ctx), isMerge(ctx, intLayout));
				assertNotNull(strName, root);
				intInflated++;
			} catch (Throwable ex) {
				failed.add(strName + ": " + ex);
			}
		}

		assertEquals("layouts that do not inflate", new ArrayList<String>(), failed);
		assertTrue("no layout inflated", intInflated > 0);
	}

	@Test
	public void inflatedViewsAreOfTheClassesTheCodeCasts() {
		Context ctx = RuntimeEnvironment.getApplication();
		LayoutInflater inflater = LayoutInflater.from(ctx);

		// TextView roots and the lookups reached through arrays and nested views
		assertTrue(inflater.inflate(R.layout.listitem_moviedetailscheduledate, null) instanceof android.widget.TextView);
		assertTrue(inflater.inflate(R.layout.listheader_moviedetailschlist, null) instanceof android.widget.TextView);
		assertTrue(inflater.inflate(R.layout.listheader_moviedetailschlist2, null) instanceof android.widget.TextView);

		View points = inflater.inflate(R.layout.timeline_all_point, null);
		int[] intPoints = { R.id.timelinePoint1, R.id.timelinePoint2, R.id.timelinePoint3, R.id.timelinePoint4,
				R.id.timelinePoint5, R.id.timelinePoint6 };
		for (int intId : intPoints) {
			View point = points.findViewById(intId);
			assertTrue(point instanceof android.widget.LinearLayout);
			assertTrue(point.getLayoutParams() instanceof android.widget.LinearLayout.LayoutParams);
			assertTrue(point.findViewById(R.id.imgTimePoint) instanceof android.widget.ImageView);
			assertTrue(point.findViewById(R.id.txtTimePoint) instanceof android.widget.TextView);
			assertNotNull(point.findViewById(R.id.txtTimeSpace));
		}

		View row = inflater.inflate(R.layout.schedule_time_row, null);
		int[] intItems = { R.id.schedult_time_item1, R.id.schedult_time_item2, R.id.schedult_time_item3 };
		for (int intId : intItems) {
			View item = row.findViewById(intId);
			assertTrue(item.findViewById(R.id.txtScheduleTime) instanceof android.widget.TextView);
			assertTrue(item.findViewById(R.id.txtScheduleEdition) instanceof android.widget.TextView);
			assertNotNull(item.findViewById(R.id.imgScheduleLine));
		}

		View reviews = inflater.inflate(R.layout.listitem_userprofilereviews, null);
		assertTrue(reviews.findViewById(R.id.imgMovieBanner).getLayoutParams() instanceof android.widget.RelativeLayout.LayoutParams);
		assertTrue(reviews.findViewById(R.id.llStarCriticsPadding).getLayoutParams() instanceof android.widget.LinearLayout.LayoutParams);
		assertNotNull(reviews.findViewById(R.id.txtCommentContent));
		assertEquals(null, inflater.inflate(R.layout.listitem_moviedetailcommentlast, null).findViewById(R.id.txtCommentContent));

		assertTrue(inflater.inflate(R.layout.galleryitem_moviedetailtab, null).findViewById(R.id.txtTab) instanceof android.widget.TextView);
		assertTrue(inflater.inflate(R.layout.galleryitem_redeemtab, null).findViewById(R.id.txtTab) instanceof android.widget.TextView);
	}

	private static boolean isMerge(Context ctx, int intLayout) throws Exception {
		XmlResourceParser parser = ctx.getResources().getLayout(intLayout);
		try {
			while (parser.next() != XmlPullParser.START_TAG) {
			}
			return "merge".equals(parser.getName());
		} finally {
			parser.close();
		}
	}
}
