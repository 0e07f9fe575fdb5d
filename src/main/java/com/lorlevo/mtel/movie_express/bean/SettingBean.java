/*
 * Reads the post-to-wall preference from the facebook.posttowall tag, and keeps the default true
 * when that tag text is null.
 */
package com.lorlevo.mtel.movie_express.bean;

import com.evnevo.AndroidApp._AbstractDataSet;
import com.evnevo.Tools.XML._AbstractSubData;

import java.io.Serializable;

public class SettingBean 
	extends _AbstractDataSet
	implements Serializable {
	
	public boolean bnPostToWall=true;
	
	public SettingBean(_AbstractSubData sd) {
		String strPostToWall=sd.getTagText("facebook.posttowall");
		if (strPostToWall!=null) {
			try {
				// parseBoolean returns true only for "true" in any letter case, so a value such as
				// "yes" gives false.
				bnPostToWall=Boolean.parseBoolean(strPostToWall);
			} catch (Exception e) { }
		}
	}
}
