/*
 * Reads the id, title and tvc tags of an XML item record. The constructor does not assign
 * isActive, so it stays false.
 */
package com.lorlevo.mtel.movie_express.bean;

import com.evnevo.Tools.XML._AbstractSubData;

import java.io.Serializable;

public class SonyCameraSubmit
		implements Serializable {
	public String strTitle;
	public String strId;
	public String strTvc;
	public boolean isActive;
	
	//<objects radar="2000" lang="en">
	//<item>
	//<id>1NSG2H</id>
	//<tvc>131</tvc>
	//</item>
	
	public SonyCameraSubmit(_AbstractSubData qr){
		strId = qr.getTagText("id");
		strTitle = qr.getTagText("title");
		strTvc = qr.getTagText("tvc");
	}
}
