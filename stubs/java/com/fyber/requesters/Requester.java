/*
 * Stand-in for the Fyber ad SDK's ad requests (com.fyber.requesters): on the main thread, an
 * Intent for the stand-in ad screen once the SDK is started, SDK_NOT_STARTED before.
 */
package com.fyber.requesters;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.fyber.Fyber;
import com.fyber.ads.AdActivity;
import com.fyber.ads.AdFormat;

public abstract class Requester<R extends Requester<R>> {
	private final RequestCallback mCallback;
	private final AdFormat mFormat;
	private String mPlacementId;

	Requester(RequestCallback callback, AdFormat format) {
		mCallback = callback;
		mFormat = format;
	}

	@SuppressWarnings("unchecked")
	public R withPlacementId(String placementId) {
		mPlacementId = placementId;
		return (R) this;
	}

	public void request(final Context context) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (!Fyber.isStarted()) {
					mCallback.onRequestError(RequestError.SDK_NOT_STARTED);
					return;
				}
				Intent intent = new Intent(context, AdActivity.class);
				intent.putExtra(AdActivity.EXTRA_FORMAT, mFormat);
				intent.putExtra(AdActivity.EXTRA_PLACEMENT_ID, mPlacementId);
				mCallback.onAdAvailable(intent);
			}
		});
	}
}
