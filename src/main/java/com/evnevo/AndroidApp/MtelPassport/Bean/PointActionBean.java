/*
 * Point rule read from a node: an id, the points added, and a per-period limit with its period
 * length; each number is parsed with 0 passed as the fallback.
 */
package com.evnevo.AndroidApp.MtelPassport.Bean;

import com.evnevo.AndroidApp._AbstractDataSet;
import com.evnevo.Tools.XML._AbstractSubData;

import java.io.Serializable;

public class PointActionBean
extends
	_AbstractDataSet
implements
	Serializable
{
	private static final long serialVersionUID = -4135133656674715245L;
	
	public String strId;
	public int intPointAdd;
	public int intMaxTimePerPeriod;
	public int intDurationPerPeriod;
	
	public PointActionBean(
			_AbstractSubData mySD
	)
	{
		strId = mySD.getTagText("id");
		intPointAdd = this.parseInt(mySD.getTagText("pointadd"), 0);
		// The limit comes from the timeperperiod tag and the length from the period tag.
		intMaxTimePerPeriod = this.parseInt(mySD.getTagText("timeperperiod"), 0);
		intDurationPerPeriod = this.parseInt(mySD.getTagText("period"), 0);
	}
}
