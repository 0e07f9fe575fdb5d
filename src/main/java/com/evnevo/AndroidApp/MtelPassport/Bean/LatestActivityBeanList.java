package com.evnevo.AndroidApp.MtelPassport.Bean;

import java.io.Serializable;
import java.util.ArrayList;

import com.evnevo.Tools.XML._AbstractSubData;

/**
 * Latest activities of the user's friends, read from getlatestactivity.api: items/item
 */
public class LatestActivityBeanList extends ArrayList<ActivityBean> implements Serializable {
	private static final long serialVersionUID = -2817307736360271645L;

	public LatestActivityBeanList(_AbstractSubData response) {
		for (_AbstractSubData sd : response.getItems("items", "item")) {
			add(new ActivityBean(sd));
		}
	}
}
