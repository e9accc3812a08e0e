/*
 * Stand-in for the T-Mobile licence service's client (com.tmobile.licensing), a licence server
 * that cannot be had here. It always refuses: onNotLicensed, on the main thread.
 */
package com.tmobile.licensing;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class LicenseClient {
	public interface Listener {
		void onLicensed();

		void onNotLicensed();

		void onNoConnection();
	}

	public LicenseClient(Context context) {
	}

	public void requestLicense(final Listener listener) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				listener.onNotLicensed();
			}
		});
	}
}
