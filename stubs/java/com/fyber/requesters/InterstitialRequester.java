/* Stand-in for the Fyber ad SDK's Interstitial requests (com.fyber.requesters); see Requester. */
package com.fyber.requesters;

import com.fyber.ads.AdFormat;

public class InterstitialRequester extends Requester<InterstitialRequester> {
	private InterstitialRequester(RequestCallback callback) {
		super(callback, AdFormat.INTERSTITIAL);
	}

	public static InterstitialRequester create(RequestCallback callback) {
		return new InterstitialRequester(callback);
	}
}
