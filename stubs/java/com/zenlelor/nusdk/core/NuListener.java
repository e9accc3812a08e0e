/* Stand-in for the NU SDK core's listener (com.zenlelor.nusdk.core). */
package com.zenlelor.nusdk.core;

public interface NuListener {
	void onNotify(NuNotifyEvent event);

	void onError(NuError error);
}
