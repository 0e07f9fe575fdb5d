/*
 * Contract for building an Intent from a context and three string parameters; it extends
 * Serializable so implementations can be serialized.
 */
package com.evnevo.location;

import android.content.Context;
import android.content.Intent;

import java.io.Serializable;

public interface TargetIntentInterface extends Serializable{
	
	/**
	 * 呼叫客戶目標 Intent
	 */
	Intent getTargetIntent(Context context, String param1, String param2, String param3);
}
