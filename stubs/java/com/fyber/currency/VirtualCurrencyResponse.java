/* Stand-in for the Fyber ad SDK's currency answer (com.fyber.currency). */
package com.fyber.currency;

public class VirtualCurrencyResponse {
	private final String mCurrencyName;
	private final double mDeltaOfCoins;

	public VirtualCurrencyResponse(String currencyName, double deltaOfCoins) {
		mCurrencyName = currencyName;
		mDeltaOfCoins = deltaOfCoins;
	}

	public String getCurrencyName() {
		return mCurrencyName;
	}

	public double getDeltaOfCoins() {
		return mDeltaOfCoins;
	}
}
