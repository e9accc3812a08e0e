/* Stand-in for the Fyber ad SDK's OfferWall requests (com.fyber.requesters); see Requester. */
package com.fyber.requesters;

import com.fyber.ads.AdFormat;

public class OfferWallRequester extends Requester<OfferWallRequester> {
	private OfferWallRequester(RequestCallback callback) {
		super(callback, AdFormat.OFFER_WALL);
	}

	public static OfferWallRequester create(RequestCallback callback) {
		return new OfferWallRequester(callback);
	}
}
