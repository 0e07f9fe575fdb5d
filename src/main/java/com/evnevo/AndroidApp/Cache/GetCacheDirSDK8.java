/*
 * Overrides the cache-directory lookup to use the Context's own external cache directory. It falls
 * back to the base path when that is null or the method is missing.
 */
package com.evnevo.AndroidApp.Cache;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;

import java.io.File;

@SuppressLint("NewApi")
/**
 * Method getExternalCacheDir is the requirement of SDK8
 * (if getExternalCacheDir is not found or returns null, call super.getExternalCacheDir)
 */
public class GetCacheDirSDK8 extends GetCacheDir {

	protected GetCacheDirSDK8(Context ctx) {
		super(ctx);
	}
	
	@Override
	public File getExternalCacheDir() {
		File externalCacheDir;
		try {
			externalCacheDir = _ctx.getExternalCacheDir();
			
			if ( ISDEBUG && bnFirstTime ) Log.d( getClass().getName(),
					"ExternalCacheDir(SDK8): " + externalCacheDir.getAbsolutePath() );
			
			// A null result, such as when external storage is unavailable, falls back to the base
			// package path.
			if ( externalCacheDir == null ) {
				return super.getExternalCacheDir();
    		} else {
        		bnFirstTime = false;
    			return externalCacheDir;
    		}

		} catch ( NoSuchMethodError nsme ) {
			externalCacheDir = super.getExternalCacheDir();
		}
		return externalCacheDir;
	}
	
}
