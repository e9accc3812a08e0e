/* Stand-in for the Flurry ads switches (com.flurry.android): keeps the test-ads flag. */
package com.flurry.android;

public final class FlurryAds {
	private static boolean sTestAds;

	public static void enableTestAds(boolean enabled) {
		sTestAds = enabled;
	}
}
