/*
 * Stand-in for the Fyber ad SDK's currency requests (com.fyber.requesters): answers, on the main
 * thread, the coins earned since the last request, or SDK_NOT_STARTED before the SDK started.
 */
package com.fyber.requesters;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.fyber.Fyber;
import com.fyber.currency.VirtualCurrencyResponse;

public class VirtualCurrencyRequester {
	private static double sUnclaimedCoins;

	private final VirtualCurrencyCallback mCallback;

	private VirtualCurrencyRequester(VirtualCurrencyCallback callback) {
		mCallback = callback;
	}

	public static VirtualCurrencyRequester create(VirtualCurrencyCallback callback) {
		return new VirtualCurrencyRequester(callback);
	}

	public static synchronized void earn(double coins) {
		sUnclaimedCoins += coins;
	}

	private static synchronized double claim() {
		double coins = sUnclaimedCoins;
		sUnclaimedCoins = 0;
		return coins;
	}

	public void request(Context context) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (!Fyber.isStarted())
					mCallback.onRequestError(RequestError.SDK_NOT_STARTED);
				else
					mCallback.onSuccess(new VirtualCurrencyResponse("coins", claim()));
			}
		});
	}
}
