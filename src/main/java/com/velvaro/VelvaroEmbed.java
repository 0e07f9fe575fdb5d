/*
 * Decides from the device's build properties whether the embedded scene can run on it, and gives
 * callers the scene class to launch.
 */
package com.velvaro;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import com.talnelix.embed.EmbedSceneGraph;

public class VelvaroEmbed {
	public static final String CONTENT_KEY = "contentkey";
	
	public static boolean isCompatible(Context context) {
		// The result stays false unless the model is outside the exclusion list and SDK_INT is at
		// least 5. For example, model "Nexus" at SDK 10 gives true.
		boolean compatible = false;
		
		// This test runs first, so any Motorola device below SDK 8 returns false whatever its
		// model name.
		if ( android.os.Build.VERSION.SDK_INT < 8 && android.os.Build.MANUFACTURER.equalsIgnoreCase("Motorola")) {
			compatible = false;
		} else if (
			// Devices excluded by model name
			!android.os.Build.MODEL.equalsIgnoreCase("Hero")
				&& !android.os.Build.MODEL.equalsIgnoreCase("HERO200")
				&& !android.os.Build.MODEL.equalsIgnoreCase("Hero CDMA")
				&& !android.os.Build.MODEL.equalsIgnoreCase("HTC Hero")
				&& !android.os.Build.MODEL.equals("HTC Wildfire")
				&& !android.os.Build.MODEL.equalsIgnoreCase("HTC Magic")
				&& !android.os.Build.MODEL.equalsIgnoreCase("Tmobile Mytouch 3g")
				&& !android.os.Build.MODEL.equalsIgnoreCase("CLIQ")
				&& !android.os.Build.MODEL.equalsIgnoreCase("MB200")
				&& !android.os.Build.MODEL.equalsIgnoreCase("MB300")
				&& !android.os.Build.MODEL.equalsIgnoreCase("Galaxy")
				&& !android.os.Build.MODEL.equalsIgnoreCase("I7500")
		) {
			if ( android.os.Build.VERSION.SDK_INT >= 5 )
				compatible = true;
			else if ( !context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA) )
				compatible = false;
		}				
		
		return compatible;
	}
	
	public static Class<?> getClassForIntent() {
		return EmbedSceneGraph.class;
	}
}
