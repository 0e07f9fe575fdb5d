// Stand-in for the Google Play services client API (com.google.android.gms.common.api), which no registry serves: only a name for an API handed to GoogleApiClient.Builder.addApi.
package com.google.android.gms.common.api;

public final class Api<O> {
	private final String strName;

	public Api(String strName) {
		this.strName = strName;
	}

	@Override
	public String toString() {
		return strName;
	}
}
