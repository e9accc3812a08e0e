/* Stand-in for the NU SDK alert window's listener (com.zenlelor.nusdk.alertwindow). */
package com.zenlelor.nusdk.alertwindow;

public interface AlertWindowListener {
	void onInGameActionReceived(String action);

	void onAlertVisibilityChanged(boolean isVisible);
}
