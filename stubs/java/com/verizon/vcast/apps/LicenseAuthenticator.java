/*
 * Stand-in for the Verizon VCAST licence service's client (com.verizon.vcast.apps), a licence
 * server that cannot be had here. It always refuses: every application is reported unlicensed.
 */
package com.verizon.vcast.apps;

import android.content.Context;

public class LicenseAuthenticator {
	public static final int LICENSE_OK = 0;
	public static final int LICENSE_NOT_FOUND = 1;
	public static final int ERROR_NO_CONNECTION = 2;

	public LicenseAuthenticator(Context context) {
	}

	/** Blocking, as the service answers over IPC. */
	public int checkLicense(String application) {
		return LICENSE_NOT_FOUND;
	}
}
