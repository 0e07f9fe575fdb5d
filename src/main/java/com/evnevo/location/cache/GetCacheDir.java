/*
 * Supplies the app's external cache directory. wrap prefers GetCacheDirSDK8, which asks the
 * Context. Otherwise this class builds <external storage>/Android/data/<package>/cache/ itself.
 * Both share the static debug flags.
 */
package com.evnevo.location.cache;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import java.io.File;

public class GetCacheDir {

    protected static boolean ISDEBUG = false;
    /**
     * Static, so the path is logged at most once per process. It is cleared on the first call even
     * when ISDEBUG is false.
     */
    protected static boolean bnFirstTime = true;

    protected Context _ctx = null;
    protected String strAppName = null;

    protected GetCacheDir (Context ctx) {
        _ctx = ctx;
    }

    public File getExternalCacheDir () {
        File flePath = Environment.getExternalStorageDirectory ();
        File fleCachePath = new File (flePath.getAbsolutePath () + "/Android/data/" + getPackageName () + "/cache/");

        if (!fleCachePath.exists ()) fleCachePath.mkdirs ();

        if (ISDEBUG && bnFirstTime) {
            Log.d (getClass ().getName (), "ExternalCacheDir(SDK3): " + fleCachePath.getAbsolutePath ());
        }
        bnFirstTime = false;

        return fleCachePath;
    }

    public String getPackageName () {
        return _ctx.getPackageName ();
    }

    public static GetCacheDir wrap (Context ctx) {
        GetCacheDir inst = null;
        try {
            // Loading the subclass throws VerifyError on runtimes lacking
            // Context.getExternalCacheDir.
            inst = new GetCacheDirSDK8 (ctx);
        } catch (VerifyError e) {
            /* fall back to the manually built path on older platforms */
            inst = new GetCacheDir (ctx);
        }
        return inst;
    }
}
