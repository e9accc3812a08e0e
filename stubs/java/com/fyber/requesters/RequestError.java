/* Stand-in for the Fyber ad SDK's request errors (com.fyber.requesters). */
package com.fyber.requesters;

/**
 * The requesters here only ever report SDK_NOT_STARTED, which happens while Fyber.start has not
 * yet succeeded.
 */
public enum RequestError {
	DEVICE_NOT_SUPPORTED("The device is not supported"),
	CONNECTION_ERROR("No connection"),
	ERROR_REQUESTING_ADS("Error requesting ads"),
	MISMATCH_CALLBACK_TYPE("The callback does not fit the request"),
	NULL_CONTEXT_REFERENCE("No context"),
	SDK_NOT_STARTED("The SDK was not started"),
	SECURITY_TOKEN_NOT_PROVIDED("No security token"),
	UNABLE_TO_REQUEST_ADS("Unable to request ads");

	private final String mDescription;

	RequestError(String description) {
		mDescription = description;
	}

	public String getDescription() {
		return mDescription;
	}
}
