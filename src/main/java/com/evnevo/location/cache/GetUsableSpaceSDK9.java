package com.evnevo.location.cache;

import java.io.File;

/**
 * Reports the usable space of a file through File.getUsableSpace().
 */
public class GetUsableSpaceSDK9 extends GetUsableSpace {
    protected GetUsableSpaceSDK9 (File fle) {
        super (fle);
    }

    /**
     * The value is in bytes, and it is 0 when the path names no partition.
     */
    @Override
    public long getUsableSpace () {
        return fle.getUsableSpace ();
    }
}
