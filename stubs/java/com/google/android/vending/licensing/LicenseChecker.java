/*
 * Stand-in for the Google Play licensing service's client (com.google.android.vending.licensing),
 * a licence server that cannot be had here. It always refuses: checkAccess answers dontAllow
 * with NOT_LICENSED, on the main thread.
 */
package com.google.android.vending.licensing;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class LicenseChecker {
	public static final int LICENSED = 0x0100;
	public static final int NOT_LICENSED = 0x0231;
	public static final int RETRY = 0x0123;

	public LicenseChecker(Context context, String encodedPublicKey) {
	}

	public void checkAccess(final LicenseCheckerCallback callback) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				callback.dontAllow(NOT_LICENSED);
			}
		});
	}

	public void onDestroy() {
	}
}
