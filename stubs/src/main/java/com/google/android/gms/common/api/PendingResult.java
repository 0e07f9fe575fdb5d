// Stand-in for the Google Play services client API (com.google.android.gms.common.api), which no registry serves: the stand-in's calls finish at once, so a PendingResult already holds its result and answers the callback when it is set.
package com.google.android.gms.common.api;

public class PendingResult<R extends Result> {
	private final R result;

	public PendingResult(R result) {
		this.result = result;
	}

	// calls back on the calling thread, right away
	public void setResultCallback(ResultCallback<? super R> callback) {
		if (callback != null) {
			callback.onResult(result);
		}
	}
}
