/*
 * Exposes the cache helper from the Cache package under this package, passing both constructor
 * forms straight to the superclass.
 */
package com.evnevo.AndroidApp;

import com.evnevo.AndroidApp.Cache.GetCacheDir;

public class CacheUtil extends com.evnevo.AndroidApp.Cache.CacheUtil{

	public CacheUtil(_AbstractResourceTaker rat, String strCachePath) {
		super(rat, strCachePath);
	}
	
	public CacheUtil(_AbstractResourceTaker rat, GetCacheDir gcd, String strCacheSector) {
		super(rat, gcd, strCacheSector);
	}
}
