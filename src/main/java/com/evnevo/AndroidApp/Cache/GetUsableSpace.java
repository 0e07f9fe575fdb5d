/*
 * Reports usable disk space for a file through a version-dependent wrapper, using Long.MAX_VALUE
 * when unknown.
 */
package com.evnevo.AndroidApp.Cache;

import java.io.File;

public class GetUsableSpace {
	
	File fle = null;
	
	protected GetUsableSpace(File fle) {
		this.fle = fle;
	}

	/**
	 * Fallback for SDK versions without File.getUsableSpace
	 * @return Long.MAX_VALUE always
	 */
	public long getUsableSpace() {
		return Long.MAX_VALUE;
	}
	
	/**
	 * A VerifyError while loading the subclass selects this fallback.
	 */
	public static GetUsableSpace wrap(File fle) {
		GetUsableSpace pwr;
		try {
			pwr = new GetUsableSpaceSDK9( fle );
		} catch ( VerifyError ve ) {
			pwr = new GetUsableSpace(fle);
		}
		return pwr;
	}
	
}
