/*
 * Stand-in for a Google Mobile Ads interstitial (com.google.android.gms.ads). loadAd answers on
 * the main thread (see MobileAds); a shown ad is opened and then closed.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd {
	private String mAdUnitId;
	private AdListener mListener;
	private boolean mLoaded;

	public InterstitialAd(Context context) {
	}

	public void setAdUnitId(String adUnitId) {
		mAdUnitId = adUnitId;
	}

	public void setAdListener(AdListener listener) {
		mListener = listener;
	}

	public void loadAd(AdRequest request) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (!MobileAds.isInitialized() || mAdUnitId == null) {
					mListener.onAdFailedToLoad(AdRequest.ERROR_CODE_INTERNAL_ERROR);
					return;
				}
				mLoaded = true;
				mListener.onAdLoaded();
			}
		});
	}

	public boolean isLoaded() {
		return mLoaded;
	}

	public void show() {
		if (!mLoaded)
			return;
		mLoaded = false;
		mListener.onAdOpened();
		mListener.onAdClosed();
	}
}
