/* Stand-in for the Flurry ads error kinds (com.flurry.android.ads). */
package com.flurry.android.ads;

public enum FlurryAdErrorType {
	FETCH,
	RENDER,
	CLICK,
}
