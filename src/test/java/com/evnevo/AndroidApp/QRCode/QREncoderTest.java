package com.evnevo.AndroidApp.QRCode;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.graphics.Bitmap;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

@RunWith(RobolectricTestRunner.class)
public class QREncoderTest {
	@Test
	public void encodesABitmapThatDecodesBackToItsText() throws Exception {
		Bitmap bitmap = new QREncoder().encodeAsBitmap("http://www.share-link.example/r/mov/zh_TW/12345/100001", 240);
		int intWidth = bitmap.getWidth();
		int intHeight = bitmap.getHeight();
		int[] pixels = new int[intWidth * intHeight];
		bitmap.getPixels(pixels, 0, intWidth, 0, 0, intWidth, intHeight);
		BinaryBitmap binary = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(intWidth, intHeight, pixels)));
		assertEquals(240, intWidth);
		assertEquals("http://www.share-link.example/r/mov/zh_TW/12345/100001", new QRCodeReader().decode(binary).getText());
	}
}
