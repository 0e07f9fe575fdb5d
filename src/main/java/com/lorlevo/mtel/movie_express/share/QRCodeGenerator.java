package com.lorlevo.mtel.movie_express.share;

/**
 * Declares a class with no fields or methods.
 */
public class QRCodeGenerator {
}
