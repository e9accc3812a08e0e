/* Stand-in for the Fyber ad SDK's currency error (com.fyber.currency). */
package com.fyber.currency;

public class VirtualCurrencyErrorResponse {
	private final String mErrorMessage;

	public VirtualCurrencyErrorResponse(String errorMessage) {
		mErrorMessage = errorMessage;
	}

	public String getErrorMessage() {
		return mErrorMessage;
	}
}
