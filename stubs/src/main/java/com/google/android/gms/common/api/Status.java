// Stand-in for the Google Play services client API (com.google.android.gms.common.api), which no registry serves: a status code, success when 0 or below as in the real one.
package com.google.android.gms.common.api;

public final class Status implements Result {
	public static final Status RESULT_SUCCESS = new Status(0);

	private final int intStatusCode;

	public Status(int intStatusCode) {
		this.intStatusCode = intStatusCode;
	}

	public boolean isSuccess() {
		return intStatusCode <= 0;
	}

	public int getStatusCode() {
		return intStatusCode;
	}

	@Override
	public Status getStatus() {
		return this;
	}

	@Override
	public String toString() {
		return "Status{statusCode=" + intStatusCode + "}";
	}
}
