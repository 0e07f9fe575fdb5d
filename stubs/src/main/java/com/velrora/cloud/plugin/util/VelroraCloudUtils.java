// Stand-in for the Velrora cloud plug-in (com.velrora.cloud), which no registry serves: saves a screenshot as a JPEG in the app's pictures folder.
package com.velrora.cloud.plugin.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;

public class VelroraCloudUtils {
	/**
	 * Save the screenshot as a JPEG in the app's pictures folder
	 * @return the path of the file, null when it could not be written
	 */
	public static String saveScreenshot(Bitmap image, Context context) throws IOException {
		File fleFolder = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
		if (fleFolder == null) fleFolder = context.getFilesDir();
		if (!fleFolder.exists() && !fleFolder.mkdirs()) return null;
		File fleImage = new File(fleFolder, "screenshot_" + System.currentTimeMillis() + ".jpg");
		FileOutputStream out = new FileOutputStream(fleImage);
		try {
			if (!image.compress(Bitmap.CompressFormat.JPEG, 90, out)) return null;
		} finally {
			out.close();
		}
		return fleImage.getAbsolutePath();
	}
}
