/*
 * Wraps overridePendingTransition so callers set only an enter or only an exit animation, passing
 * 0 for the other.
 */
package com.privevan.ad;

import android.app.Activity;

class AnimationManager{
	
	static public void setStartActivityAnim(Activity activity, int rid){
		activity.overridePendingTransition(rid, 0);
	}
	
	static public void setEndActivityAnim(Activity activity, int rid){
		activity.overridePendingTransition(0, rid);
	}

}
