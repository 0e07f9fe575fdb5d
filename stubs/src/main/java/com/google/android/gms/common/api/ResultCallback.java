// Stand-in for the Google Play services client API (com.google.android.gms.common.api), which no registry serves: receives the result of a PendingResult.
package com.google.android.gms.common.api;

public interface ResultCallback<R extends Result> {
	void onResult(R result);
}
