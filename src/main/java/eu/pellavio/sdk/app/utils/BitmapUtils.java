package eu.pellavio.sdk.app.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class BitmapUtils {
  /**
   * Rotate the bitmap passed
   *
   * @param source bitmap to rotate
   * @param angle angle of the rotation to apply
   * @return a new rotated bitmap
   */
  public static Bitmap rotateBitmap(Bitmap source, float angle) {

    Matrix matrix = new Matrix();
    matrix.postRotate(angle);

    // Filtering is on and the result takes the rotated size, so for 90 or 270 degrees width and
    // height swap.
    return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
  }

  /**
   * Sometimes picture taken from cameras are not considerated as portrait or landscape properly,
   * this method rotate it considering Orientation value in the cached metadatas.
   *
   * @param basePath the absolute path where picture is stored
   * @param picture a bitmap representation of the picture file
   * @return a bitmap considered as universal
   */
  public static Bitmap autoRotateBitmap(String basePath, Bitmap picture) throws IOException {
    ExifInterface exif = new ExifInterface(basePath);
    // A missing orientation tag reads as ORIENTATION_NORMAL and the input bitmap is returned as
    // is.
    int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

    Bitmap returnedBitmap = picture;
    // Flipped and transposed orientations fall to default and are returned unrotated.
    switch (orientation) {
      case ExifInterface.ORIENTATION_ROTATE_90:
        returnedBitmap = rotateBitmap(picture, 90);
        break;
      case ExifInterface.ORIENTATION_ROTATE_180:
        returnedBitmap = rotateBitmap(picture, 180);
        break;
      case ExifInterface.ORIENTATION_ROTATE_270:
        returnedBitmap = rotateBitmap(picture, 270);
        break;
      default:
    }

    return returnedBitmap;
  }

  /**
   * Resize Bitmap to the requested width and height. By default, it's not filtered
   * and returned distorted as we want specific width and height.
   *
   * @param image Bitmap to resize
   * @param newWidth requested width
   * @param newHeight requested height
   * @return resized bitmap
   * @see #resizeBitmap(Bitmap, int, int, boolean, boolean)
   */
  public static Bitmap resizeBitmap(Bitmap image, int newWidth, int newHeight) {
    return resizeBitmap(image, newWidth, newHeight, false, true);
  }

  /**
   * Resize Bitmap to the requested width and height. If size is not granted,
   * the longer side keeps its requested size and the other one follows the aspect ratio.
   *
   * @param image Bitmap to resize
   * @param newWidth requested width
   * @param newHeight requested height
   * @param filtered filter the resized Bitmap, the result will be closer to the original one.
   * @param grantedSize granted required size
   * @return resized Bitmap
   */
  public static Bitmap resizeBitmap(Bitmap image, int newWidth, int newHeight, boolean filtered, boolean grantedSize) {
    if(!grantedSize) {
      int width = image.getWidth();
      int height = image.getHeight();
      // Only the shorter side is recomputed, with integer division. For example, a 400x200 image
      // requested at 100x100 becomes 100x50, while a square image keeps both requested values.
      if(width > height)
        newHeight = (newWidth * height) / width;
      else if(height > width)
        newWidth = (newHeight * width) / height;
    }

    return Bitmap.createScaledBitmap(image, newWidth, newHeight, filtered);
  }

  /**
   * Get base64 representation of the Bitmap by converting it to
   * a JPEG in a ByteArrayOutputStream at a quality of 100%.
   *
   * @param image the Bitmap to be encoded in base64
   * @return a string containing the encoded base64 bitmap
   */
  public static String bitmapToBase64String(Bitmap image) {
    return bitmapToBase64String(image, Bitmap.CompressFormat.JPEG);
  }

  /**
   * Get base64 representation of the Bitmap by converting it to
   * a compression format in a ByteArrayOutputStream at a quality of 100%.
   *
   * @param image the Bitmap to be encoded in base64
   * @param compressionFormat The format to compress, by default: JPEG
   * @return a string containing the encoded base64 bitmap
   */
  public static String bitmapToBase64String(Bitmap image, Bitmap.CompressFormat compressionFormat) {
    ByteArrayOutputStream baos = new ByteArrayOutputStream();
    // Quality 100 only matters for lossy formats; PNG ignores it.
    image.compress(compressionFormat, 100, baos);
    byte[] imageBytes = baos.toByteArray();
    // Base64.DEFAULT inserts line breaks, so the string is not a single line.
    return Base64.encodeToString(imageBytes, Base64.DEFAULT);
  }

  /**
   * Decode base64 data and return the resulting bitmap
   *
   * @param base64 base64 data to convert into Bitmap
   * @return a bitmap representing base64
   */
  public static Bitmap base64StringToBitmap(String base64) {
    byte[] decodedString = Base64.decode(base64, Base64.DEFAULT);
    // Malformed base64 throws IllegalArgumentException in decode, and bytes that are not a
    // decodable image make decodeByteArray return null.
    return BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
  }
}
