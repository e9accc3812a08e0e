/*
 * Receives, on WebConnection's worker thread, each downloaded chunk and the status at which a
 * request failed.
 */
package com.zenlelor.utils;

public interface WebConnectionListener {
	public void onDownloadedData(WebConnection source, byte[] buffer, int byteCount, int totalCount);
	public void onError(int connectionStatus);
}
