/*
 * Builds one activity record from a parsed XML node: the parent constructor fills the shared user
 * fields, then each activity tag is read into its own field, and the date is parsed with the
 * shared SDF_EVENT pattern.
 */
package com.evnevo.AndroidApp.MtelPassport.Bean;

import com.evnevo.Tools.XML._AbstractSubData;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ActivityBean 
extends
	_AbstractUserDataBean
implements
	Serializable
{
	private static final long serialVersionUID = 1441825954616679058L;
	
	/**
	 * Pattern for the date tag: date, 24-hour time, then a numeric zone offset such as +0800;
	 * every ActivityBean shares this one instance.
	 */
	public static final SimpleDateFormat SDF_EVENT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss Z");
	
	//bean/uid
	//bean/id
	//bean/type
	//bean/rtype
	//bean/date
	//bean/message
	//bean/messageplain
	//bean/image
	//bean/reftype
	//bean/refid
	//bean/refdata
	
	public String strId;
	public String strType;
	public String strRequestType;
	public Date   dtDate;
	public String strMessage;
	public String strMessagePlan;
	public String strImage;
	public String strRefType;
	public String strRefId;
	public String strRefData;
	
	public ActivityBean(
			_AbstractSubData myData
	)
	{
		super(myData);
		
		// Overwrites the id that the parent constructor found through its uid, id, userid lookup
		// with a read of the uid tag alone.
		this.strUserId 			= this.checkStringNull(myData.getTagText("uid"), null);
		this.strId 				= this.checkStringNull(myData.getTagText("id"), null);
		this.strType 			= this.checkStringNull(myData.getTagText("type"), null);
		this.strRequestType 	= this.checkStringNull(myData.getTagText("rtype"), null);
		// A fresh Date, the time of construction, is the third argument to parseDate.
		this.dtDate 			= this.parseDate(myData.getTagText("date"),SDF_EVENT,new Date());
		this.strMessage 		= this.checkStringNull(myData.getTagText("message"), null);
		this.strMessagePlan 	= this.checkStringNull(myData.getTagText("messageplain"), null);
		this.strImage 			= this.checkStringNull(myData.getTagText("image"), null);
		this.strRefType 		= this.checkStringNull(myData.getTagText("reftype"), null);
		this.strRefId 			= this.checkStringNull(myData.getTagText("refid"), null);
		this.strRefData 		= this.checkStringNull(myData.getTagText("refdata"), null);
	}
	
}
