/*
 * An IOException subtype with the usual message and cause constructors, so callers can catch this
 * case apart from other I/O failures.
 */
package com.lorlevo.mtel.movie_express.taker;

import java.io.IOException;

public class WifiAuthRequestedException extends IOException {
	private static final long serialVersionUID = 1L;

	public WifiAuthRequestedException() {
    }

    public WifiAuthRequestedException(String strMessage) {
        super(strMessage);
    }

    public WifiAuthRequestedException(String strMessage, Throwable cause) {
        super(strMessage, cause);
    }
}
