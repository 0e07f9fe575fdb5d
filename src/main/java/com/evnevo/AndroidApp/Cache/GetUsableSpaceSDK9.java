/*
 * Returns the file's real usable space from File.getUsableSpace.
 */
package com.evnevo.AndroidApp.Cache;

import java.io.File;

public class GetUsableSpaceSDK9 extends GetUsableSpace {

	protected GetUsableSpaceSDK9(File fle) {
		super(fle);
	}
	
	@Override
	public long getUsableSpace() {
		return fle.getUsableSpace();
	}

}
