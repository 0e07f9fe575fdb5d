package com.evnevo.AndroidApp.QRCode;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

public class QREncoder {
	/**
	 * @return a square black on white QR code of the contents
	 */
	public Bitmap encodeAsBitmap(String contents, int intSize) throws WriterException {
		BitMatrix matrix = new QRCodeWriter().encode(contents, BarcodeFormat.QR_CODE, intSize, intSize);
		int intWidth = matrix.getWidth();
		int intHeight = matrix.getHeight();
		int[] pixels = new int[intWidth * intHeight];
		for (int y = 0; y < intHeight; y++) {
			for (int x = 0; x < intWidth; x++) {
				pixels[y * intWidth + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
			}
		}
		Bitmap bitmap = Bitmap.createBitmap(intWidth, intHeight, Bitmap.Config.ARGB_8888);
		bitmap.setPixels(pixels, 0, intWidth, 0, 0, intWidth, intHeight);
		return bitmap;
	}
}
