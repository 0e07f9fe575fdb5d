// Stand-in for the Google Play services client API (com.google.android.gms.common.api), which no registry serves: the result of a call, carrying its Status.
package com.google.android.gms.common.api;

public interface Result {
	Status getStatus();
}
