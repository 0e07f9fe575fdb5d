/*
 * Chooses the app's external cache directory. wrap returns the subclass that asks the Context
 * directly, or this class if loading it fails with a VerifyError. This class builds "<external
 * storage>/Android/data/<package>/cache/", creating it when absent.
 */
package com.evnevo.AndroidApp.Cache;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import java.io.File;

public class GetCacheDir {
	
	protected static boolean ISDEBUG = false;
	/**
	 * Static and shared with the subclass, so the debug path is logged only on the first call of
	 * the process.
	 */
	protected static boolean bnFirstTime = true;
	
	protected Context _ctx = null;
	protected String strAppName = null;

	protected GetCacheDir(Context ctx) { 
		_ctx = ctx;
	}
	
	public String getPackageName() {
		return _ctx.getPackageName();
	}
	
	public File getExternalCacheDir() {
		File flePath = Environment.getExternalStorageDirectory();
		File fleCachePath;
		// Without external storage, the path goes under the download cache directory instead,
		// still keyed by package name.
		if ( flePath == null ) {
    		flePath = Environment.getDownloadCacheDirectory();
    		fleCachePath = new File( flePath.getAbsolutePath() + "/" + getPackageName() + "/cache/");
		} else {
    		fleCachePath = new File( flePath.getAbsolutePath() + "/Android/data/" + getPackageName() + "/cache/");
		}
		if ( !fleCachePath.exists() ) fleCachePath.mkdirs();
		
		if ( ISDEBUG && bnFirstTime ) Log.d( getClass().getName(),
				"ExternalCacheDir(SDK3): " + fleCachePath.getAbsolutePath() );
		
		bnFirstTime = false;
		
		return fleCachePath;
	}
	
	public static GetCacheDir wrap(Context ctx) {
		GetCacheDir gcd;
		try {
			gcd = new GetCacheDirSDK8( ctx );
		} catch( VerifyError vfe ) {
			gcd = new GetCacheDir(ctx);
		}
		return gcd;
	}
}
