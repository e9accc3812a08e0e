/*
 * Stand-in for a Flurry interstitial (com.flurry.android.ads). A fetch, answered on the main
 * thread, gives an ad ready to show once FlurryAgent.init started the SDK, and a FETCH error
 * (code 21, a request the SDK cannot make) before. A shown ad is displayed and stays up until it
 * is closed afterwards, on the main looper, as a player closing it would.
 */
package com.flurry.android.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.flurry.android.FlurryAgent;

public class FlurryAdInterstitial {
	private static final int ERROR_NOT_STARTED = 21;

	private final String mAdSpace;
	private FlurryAdInterstitialListener mListener;
	private boolean mReady;

	public FlurryAdInterstitial(Context context, String adSpace) {
		mAdSpace = adSpace;
	}

	public void setListener(FlurryAdInterstitialListener listener) {
		mListener = listener;
	}

	public void fetchAd() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (!FlurryAgent.isStarted()) {
					mListener.onError(FlurryAdInterstitial.this, FlurryAdErrorType.FETCH, ERROR_NOT_STARTED);
					return;
				}
				mReady = true;
				mListener.onFetched(FlurryAdInterstitial.this);
			}
		});
	}

	public boolean isReady() {
		return mReady;
	}

	public void displayAd() {
		if (!mReady)
			return;
		mReady = false;
		mListener.onDisplay(this);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				mListener.onClose(FlurryAdInterstitial.this);
			}
		});
	}

	@Override
	public String toString() {
		return "FlurryAdInterstitial " + mAdSpace;
	}
}
