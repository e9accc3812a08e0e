/*
 * Notified on WimiInfo's background thread after a lookup's pages are fully parsed.
 */
package com.zenlelor.utils;

public interface WimiListener {
	public void onComplete();
}
