package com.lorlevo.mtel.movie_express;

import static org.junit.Assert.assertEquals;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.TransitionDrawable;
import android.widget.ImageView;

import com.evnevo.location.SdkTestSupport;
import com.lorlevo.mtel.movie_express.imageloader.ImageFetcher;
import com.lorlevo.mtel.movie_express.imageloader._InterfaceImageLoaderCallBack;

/** The screens' image loader against an image the stub serves */
@RunWith(RobolectricTestRunner.class)
public class ImageFetcherTest {
	@Test
	public void putsTheImageSampledDownToItsSizeIntoTheView() throws Exception {
		Application app = AppTestSupport.restart();
		ResourceTaker rat = ResourceTaker.getInstance(app);
		ImageFetcher fetcher = new ImageFetcher(app, 120, rat.getHTTPCacheParams());
		fetcher.addImageCache(rat.getImageCacheParams());
		ImageView iv = new ImageView(app);
		final AtomicReference<String> result = new AtomicReference<String>();
		fetcher.loadImage("http://api.adnetwork.example/media/abox_x701.png", iv, new _InterfaceImageLoaderCallBack() {
			public void onImageLoaded(ImageView v) {
				result.set("loaded");
			}

			public void onDownloadFail(ImageView v) {
				result.set("failed");
			}
		});
		SdkTestSupport.await(() -> result.get() != null);
		assertEquals("loaded", result.get());
		Bitmap bmp = ((BitmapDrawable) ((TransitionDrawable) iv.getDrawable()).getDrawable(1)).getBitmap();
		assertEquals("300x250 halved", "150x125", bmp.getWidth() + "x" + bmp.getHeight());
		assertEquals(0xff00838f, bmp.getPixel(75, 62));
	}
}
