package com.evnevo.location.cache;

import java.io.File;

/**
 * Reports the usable space of a file; falls back to Long.MAX_VALUE where
 * File.getUsableSpace() cannot be used.
 */
public class GetUsableSpace {
    File fle = null;

    protected GetUsableSpace (File fle) {
        this.fle = fle;
    }

    /**
     * Without File.getUsableSpace(), space is reported as unlimited, so any size check against
     * this value passes.
     */
    public long getUsableSpace () {
        return Long.MAX_VALUE;
    }

    /**
     * Falls back to the base class when the SDK9 subclass fails verification.
     */
    public static GetUsableSpace wrap (File fle) {
        GetUsableSpace inst = null;
        try {
            inst = new GetUsableSpaceSDK9 (fle);
        } catch (VerifyError e) {
            /* use original method for previous version */
            inst = new GetUsableSpace (fle);
        }
        return inst;
    }
}
