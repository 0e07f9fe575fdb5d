/*
 * Builds one AR item from a parsed velrora XML record, like the sample block, copying each tag
 * into the field with the same name. Titles, names and descriptions each come in cht, chs and eng
 * variants. hasMEPointAction is the only value converted from text; everything else stays a
 * string.
 */
package com.lorlevo.mtel.movie_express.bean;

import com.evnevo.AndroidApp._AbstractDataSet;
import com.evnevo.Tools.XML._AbstractSubData;

import java.io.Serializable;

public class VelroraItemBean extends _AbstractDataSet 
implements Serializable {
	
	/**
	 * A fixed serialVersionUID of 1 keeps serialized items compatible while the field layout stays
	 * compatible.
	 */
	private static final long serialVersionUID = 1L;
	public String id;
	public String groupId;
	public String velroraZipFile;
	public String velroraConfigFile;
	public String title_cht;
	public String title_chs;
	public String title_eng;
	public String name_cht;
	public String name_chs;
	public String name_eng;
	public String description_cht;
	public String description_chs;
	public String description_eng;
	public String poster;
	public String icon;
	/**
	 * Starts as false, and the constructor passes false as the second argument to the inherited
	 * parseBool for this tag.
	 */
	public boolean hasMEPointAction=false;
	public String pointActionItem;
	public String pointEarn;
	
	/*
	 * <metaios>
			<velrora>
				<id>2</id>
				<groupId></groupId>
				<velroraZipFile></velroraZipFile>
				<velroraConfigFile></velroraConfigFile>
				<title_cht></title_cht>
				<title_chs></title_chs>
				<title_eng></title_eng>
				<name_cht>摩托车达人</name_cht>
				<name_chs>摩托车达人</name_chs>
				<name_eng></name_eng>
				<description_cht>骑亚萨摩托车，在AR里显示图标</description_cht>
				<description_chs>骑亚萨摩托车，在AR里显示图标</description_chs>
				<description_eng></description_eng>
				<poster></poster>
				<icon></icon>
				<hasMEPointAction>true</hasMEPointAction>
				<pointActionItem>14</pointActionItem>
				<pointEarn>240</pointEarn>
			</velrora>
		</metaios>
	 */
	public VelroraItemBean(_AbstractSubData sd) {
		this.id=sd.getTagText("id");
		this.groupId=sd.getTagText("groupId");
		this.velroraZipFile=sd.getTagText("velroraZipFile");
		this.velroraConfigFile=sd.getTagText("velroraConfigFile");
		this.title_cht=sd.getTagText("title_cht");
		this.title_chs=sd.getTagText("title_chs");
		this.title_eng=sd.getTagText("title_eng");
		this.name_cht=sd.getTagText("name_cht");
		this.name_chs=sd.getTagText("name_chs");
		this.name_eng=sd.getTagText("name_eng");
		this.description_cht=sd.getTagText("description_cht");
		this.description_chs=sd.getTagText("description_chs");
		this.description_eng=sd.getTagText("description_eng");
		this.poster=sd.getTagText("poster");
		this.icon=sd.getTagText("icon");
		this.hasMEPointAction=parseBool(sd.getTagText("hasMEPointAction"), false);
		// pointActionItem and pointEarn stay strings, so a sample value such as 240 must be parsed
		// by the caller before it can be used as a number.
		this.pointActionItem=sd.getTagText("pointActionItem");
		this.pointEarn=sd.getTagText("pointEarn");
	}
}
