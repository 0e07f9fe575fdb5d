/*
 * Reads update info from an XML node; version, description and URL are read only when
 * latestversion is present and parses as false.
 */
package com.lorlevo.mtel.movie_express.bean;

import com.evnevo.AndroidApp._AbstractDataSet;
import com.evnevo.Tools.XML._AbstractSubData;

import java.io.Serializable;

public class VersionBean extends _AbstractDataSet implements Serializable {

	public boolean bnLatestVersion = true;
	public int intVersionCode = 0;
	public String strVersion = "1.0";
	public String strDescription = "";
	public String strUrl="";
	
	public VersionBean(_AbstractSubData sd) {
		String strLatestVersion = sd.getTagText("latestversion");
		if (strLatestVersion!=null) {
			try {
				// Boolean.parseBoolean gives true only for "true" in any letter case; any other
				// non-null text, empty included, yields false.
				bnLatestVersion		= Boolean.parseBoolean(strLatestVersion);
			} catch (Exception e) {}
		}
		intVersionCode 		= parseInt(sd.getTagText("versioncode"), 0);
		
		if (!bnLatestVersion) {
			strVersion		= sd.getTagText("version");
			strDescription	= sd.getTagText("description");
			strUrl 			= sd.getTagText("url");
		}
	}
	
	
	
}
