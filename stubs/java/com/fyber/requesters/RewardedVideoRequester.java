/* Stand-in for the Fyber ad SDK's rewarded video requests (com.fyber.requesters); see Requester. */
package com.fyber.requesters;

import com.fyber.ads.AdFormat;

public class RewardedVideoRequester extends Requester<RewardedVideoRequester> {
	private RewardedVideoRequester(RequestCallback callback) {
		super(callback, AdFormat.REWARDED_VIDEO);
	}

	public static RewardedVideoRequester create(RequestCallback callback) {
		return new RewardedVideoRequester(callback);
	}

	/** The coins a watched video earns are collected by the next currency request. */
	public RewardedVideoRequester withVirtualCurrencyRequester(VirtualCurrencyRequester requester) {
		return this;
	}
}
