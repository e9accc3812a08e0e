/*
 * Stand-in for the Google Mobile Ads SDK (com.google.android.gms.ads), which no registry serves.
 * It stands in for the ad service: initialize starts it; ad requests then answer with an ad the
 * caller can show, and fail with ERROR_CODE_INTERNAL_ERROR before.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
	private static String sApplicationId;

	public static void initialize(Context context, String applicationId) {
		sApplicationId = applicationId;
	}

	static boolean isInitialized() {
		return sApplicationId != null;
	}
}
