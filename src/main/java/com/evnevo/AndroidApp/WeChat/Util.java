package com.evnevo.AndroidApp.WeChat;

import java.io.ByteArrayOutputStream;

import android.graphics.Bitmap;

public class Util {
	public static byte[] bmpToByteArray(Bitmap bmp, boolean needRecycle) {
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
		if (needRecycle) bmp.recycle();
		return output.toByteArray();
	}
}
