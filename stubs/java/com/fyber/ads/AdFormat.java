/* Stand-in for the Fyber ad SDK's ad formats (com.fyber.ads). */
package com.fyber.ads;

public enum AdFormat {
	INTERSTITIAL,
	REWARDED_VIDEO,
	OFFER_WALL,
}
