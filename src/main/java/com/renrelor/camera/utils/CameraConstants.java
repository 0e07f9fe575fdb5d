/*
 * Holds shared camera constants: a photo quality, an auto-flash switch, a category key string and
 * a result code for a damaged bitmap.
 */
package com.renrelor.camera.utils;

public class CameraConstants {
    public static final int PHOTO_QUALITY = 60;
    public static final boolean USE_CAMERA_AUTO_FLASH = true;
    public static String CATEGORY_TYPE = "category_type";
    public static final int RESULT_BMP_DAMAGED = 128;

}
