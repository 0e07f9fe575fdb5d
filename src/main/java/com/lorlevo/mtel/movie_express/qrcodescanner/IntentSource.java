package com.lorlevo.mtel.movie_express.qrcodescanner;

/**
 * The source of the intent.
 */
public enum IntentSource {
  /**
   * Tells how the scanner was started; NONE is used when the origin is unknown.
   */
  NATIVE_APP_INTENT,
  ZXING_LINK,
  NONE // Unknown
}
