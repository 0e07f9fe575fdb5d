package com.evnevo.AndroidApp.MtelPassport.Bean;

import java.io.Serializable;
import java.util.ArrayList;

import com.evnevo.Tools.XML._AbstractSubData;

/**
 * Activities of one user, read from getuseractivity.api: items/item, owner in itemsInfo
 */
public class ActivityBeanList extends ArrayList<ActivityBean> implements Serializable {
	private static final long serialVersionUID = 6510232472958215402L;

	public String strUserId;
	public String strName;

	public ActivityBeanList(_AbstractSubData response) {
		for (_AbstractSubData sd : response.getItems("items", "item")) {
			add(new ActivityBean(sd));
		}
		strUserId = response.getTagText("itemsInfo.uid");
		strName = response.getTagText("itemsInfo.name");
		if (strUserId == null && size() > 0) strUserId = get(0).strUserId;
		if (strName == null && size() > 0) strName = get(0).strName;
	}
}
