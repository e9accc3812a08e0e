/* Stand-in for the Fyber ad SDK's reasons an interstitial closed (com.fyber.ads.interstitials). */
package com.fyber.ads.interstitials;

public enum InterstitialAdCloseReason {
	ReasonError,
	ReasonUserClickedOnAd,
	ReasonUserClosedAd,
}
