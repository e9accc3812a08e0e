/*
 * Stand-in for the Fyber ad SDK's ad screens (com.fyber.ads): the activity that the Intent of an
 * available ad starts. It shows the ad and finishes at once with the result extras the caller
 * reads: AD_STATUS for an interstitial, ENGAGEMENT_STATUS for a rewarded video, whose completion
 * earns one coin for the next currency request.
 */
package com.fyber.ads;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.fyber.ads.interstitials.InterstitialAdCloseReason;
import com.fyber.requesters.VirtualCurrencyRequester;

public class AdActivity extends Activity {
	public static final String EXTRA_FORMAT = "AD_FORMAT";
	public static final String EXTRA_PLACEMENT_ID = "PLACEMENT_ID";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AdFormat format = (AdFormat) getIntent().getSerializableExtra(EXTRA_FORMAT);
		Intent result = new Intent();
		if (format == AdFormat.INTERSTITIAL) {
			result.putExtra("AD_STATUS", InterstitialAdCloseReason.ReasonUserClosedAd);
		} else if (format == AdFormat.REWARDED_VIDEO) {
			result.putExtra("ENGAGEMENT_STATUS", "CLOSE_FINISHED");
			VirtualCurrencyRequester.earn(1);
		}
		setResult(RESULT_OK, result);
		finish();
	}
}
