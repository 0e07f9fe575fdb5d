/*
 * Maps every location target to an intent that opens Cover, ignoring the target, id and extra
 * arguments.
 */
package com.lorlevo.mtel.movie_express;

import android.content.Context;
import android.content.Intent;

import com.evnevo.location.TargetIntentInterface;

public class TargetIntent implements TargetIntentInterface {

	@Override
	public Intent getTargetIntent(Context ctx, String strTarget, String strId, String strExtra) {
		Intent i = new Intent(ctx, Cover.class);
		
		return i;
	}

}
