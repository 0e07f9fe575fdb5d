/*
 * Overrides the lookup to return Context.getExternalCacheDir, which the platform creates when
 * needed.
 */
package com.evnevo.location.cache;

import android.content.Context;
import android.util.Log;

import java.io.File;

public class GetCacheDirSDK8 extends GetCacheDir {
    protected GetCacheDirSDK8 (Context ctx) {
        super (ctx);
    }

    @Override
    public File getExternalCacheDir () {
        File fleCachePath = null;
        // The platform returns null when shared storage is unavailable, so callers must check.
        fleCachePath = _ctx.getExternalCacheDir ();

        if (ISDEBUG && bnFirstTime) {
            Log.d (getClass ().getName (), "ExternalCacheDir(SDK8): " + fleCachePath.getAbsolutePath ());
        }
        bnFirstTime = false;

        return fleCachePath;
    }
}
