package com.lorlevo.mtel.movie_express;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import android.app.Application;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

import com.evnevo.AndroidApp.AD.ADActivity;

/**
 * The app's images show: each one the code names is a solid shape at its size (the Amaze in-stream video's mask stays
 * clear), a control's images differ by its state, and the welcome pages' dots mark the page in front
 */
@RunWith(RobolectricTestRunner.class)
public class ArtTest {
	/** the images the ad and notification dialogs' toolbars load from the classpath (the crazy ad loads its close image) */
	private static final String[] TOOLBAR = { "bar_bg.jpg", "logo_mtel_inactive.png", "btn_close_inactive.png", "btn_prev_active.png",
			"btn_prev_inactive.png", "btn_prev_disable.png", "btn_next_active.png", "btn_next_inactive.png", "btn_next_disable.png",
			"btn_refresh_active.png", "btn_refresh_inactive.png" };

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void eachImageIsASolidShapeAndAControlsStatesLookDifferent() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Resources rs = app.getResources();
		Map<String, int[]> mpDrawn = new HashMap<String, int[]>();
		// the app's own drawables (the Facebook SDK brings its own)
		for (String strFile : new File("src/main/res/drawable").list()) {
			String strName = strFile.replaceFirst("\\..*", "");
			int[] pixels = drawn(rs.getDrawable(rs.getIdentifier(strName, "drawable", app.getPackageName())));
			assertEquals(strName, !strName.contains("_mask_"), isSolid(pixels));
			mpDrawn.put(strName, pixels);
		}
		for (String strDir : new String[] { "/com/evnevo/AndroidApp/AD/Dialog/", "/com/evnevo/location/notification/dialog/" }) {
			for (String strName : TOOLBAR) mpDrawn.put(strDir + strName, loaded(strDir + strName));
		}
		mpDrawn.put("icon_close", loaded("/com/evnevo/AndroidApp/AD/Crazy/icon_close.png"));
		// on and off (a bookmark's off has no suffix), active, inactive and disabled
		int intPairs = 0;
		for (String strName : mpDrawn.keySet()) {
			for (String strOther : new String[] { strName.replaceFirst("_on(_|$)", "_off$1"), strName.replaceFirst("_on(_|$)", "$1"),
					strName.replace("_active", "_inactive"), strName.replace("_inactive", "_disable") }) {
				if (!strOther.equals(strName) && mpDrawn.containsKey(strOther)) {
					assertFalse(strName + " / " + strOther, Arrays.equals(mpDrawn.get(strName), mpDrawn.get(strOther)));
					intPairs++;
				}
			}
		}
		assertEquals(23, intPairs);
	}

	@Test
	public void theWelcomePagesDotsMarkThePageInFront() throws Exception {
		AppHost host = AppHost.device().launch().tap(R.id.btnAccept);
		assertDots(host, 0);
		assertDots(host.tap(R.id.btnSkip), 1);
	}

	private static void assertDots(AppHost host, int intFront) {
		int[] colours = new int[3];
		int[] ids = { R.id.navigator1, R.id.navigator2, R.id.navigator3 };
		for (int i = 0; i < ids.length; i++) {
			colours[i] = ((GradientDrawable) host.top.findViewById(ids[i]).getBackground()).getColor().getDefaultColor();
			assertEquals(255, Color.alpha(colours[i]));
		}
		for (int i = 0; i < ids.length; i++) {
			if (i != intFront) assertNotEquals(colours[intFront], colours[i]);
			if (i != intFront && (i + 1) % 3 != intFront) assertEquals(colours[i], colours[(i + 1) % 3]);
		}
	}

	/** the image as the code loads it from the classpath (ADActivity.loadImage, CrazyADView.loadImage): more than a pixel, solid */
	private static int[] loaded(String strPath) {
		Drawable dw = Drawable.createFromStream(ADActivity.class.getResourceAsStream(strPath), null);
		assertTrue(strPath, dw instanceof BitmapDrawable && dw.getIntrinsicWidth() > 1 && dw.getIntrinsicHeight() > 1);
		assertTrue(strPath, BitmapFactory.decodeStream(ADActivity.class.getResourceAsStream(strPath)) != null);
		int[] pixels = drawn(dw);
		assertTrue(strPath, isSolid(pixels));
		return pixels;
	}

	/** the pixels of the drawable drawn at its own size */
	private static int[] drawn(Drawable dw) {
		int w = dw.getIntrinsicWidth(), h = dw.getIntrinsicHeight();
		assertTrue(w > 0 && h > 0);
		Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		dw.setBounds(0, 0, w, h);
		dw.draw(new Canvas(bmp));
		int[] pixels = new int[w * h];
		bmp.getPixels(pixels, 0, w, 0, 0, w, h);
		return pixels;
	}

	/** whether most of it is opaque: one solid shape (an oval leaves its corners clear) */
	private static boolean isSolid(int[] pixels) {
		int intOpaque = 0;
		for (int intPixel : pixels) if (Color.alpha(intPixel) == 255) intOpaque++;
		return intOpaque * 2 > pixels.length;
	}
}
