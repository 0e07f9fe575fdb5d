/*
 * Builds one menu entry from a parsed XML record. Each field comes from the tag with the same
 * stem: id, location, icon, and a name and a URL in each of the three variants cht, chs and eng.
 */
package com.lorlevo.mtel.movie_express.bean;

import com.evnevo.AndroidApp._AbstractDataSet;
import com.evnevo.Tools.XML._AbstractSubData;

import java.io.Serializable;

public class MenuBean 
	extends _AbstractDataSet
	implements Serializable {
	
	/**
	 * A fixed serialVersionUID keeps stored instances readable as long as the serialized fields
	 * remain compatible.
	 */
	private static final long serialVersionUID = 7975983395369200406L;
	public String strId;
	public String strLocation;
	public String strName_cht;
	public String strName_chs;
	public String strName_eng;
	public String strUrl_cht;
	public String strUrl_chs;
	public String strUrl_eng;
	public String strIcon;
	
	public MenuBean(_AbstractSubData sd) {
		this.strId=sd.getTagText("id");
		this.strLocation=sd.getTagText("location");
		this.strName_cht=sd.getTagText("name_cht");
		this.strName_chs=sd.getTagText("name_chs");
		this.strName_eng=sd.getTagText("name_eng");
		this.strUrl_cht=sd.getTagText("url_cht");
		this.strUrl_chs=sd.getTagText("url_chs");
		this.strUrl_eng=sd.getTagText("url_eng");
		this.strIcon=sd.getTagText("icon");
	}
}
