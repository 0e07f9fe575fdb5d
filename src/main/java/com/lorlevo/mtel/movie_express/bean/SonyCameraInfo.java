/*
 * Builds one camera item from an XML item record's id, title, tvc and layout tags; the active
 * state is passed in separately.
 */
package com.lorlevo.mtel.movie_express.bean;

import com.evnevo.Tools.XML._AbstractSubData;

import java.io.Serializable;

public class SonyCameraInfo
    implements Serializable {
	public String strTitle;
	public String strId;
	public String strTvc;
	public String strLayout;
	public boolean isActive;
	
	//<objects radar="2000" lang="en">
	//<item>
	//<id>R00000103</id>
	//<title>Breaking Dawn</title>
	//<tvc>131</tvc>
	//<layout>aa001</layout>
	//</item>	
	public SonyCameraInfo(_AbstractSubData qr, String isActive){
		strId = qr.getTagText("id");
		strTitle = qr.getTagText("title");
		strTvc = qr.getTagText("tvc");
		strLayout = qr.getTagText("layout");
		// The match is case-sensitive, so only exactly "true" sets isActive, and a null argument
		// throws NullPointerException.
		this.isActive = isActive.equals("true");
	}
}
