// Stand-in for Google Play services common (com.google.android.gms.common), which no registry serves: the exception thrown when Play services need repair.
package com.google.android.gms.common;

import android.content.Intent;

public class GooglePlayServicesRepairableException extends Exception {
	public GooglePlayServicesRepairableException(int intConnectionStatusCode, String strMsg, Intent intent) {
		super(strMsg);
	}
}
