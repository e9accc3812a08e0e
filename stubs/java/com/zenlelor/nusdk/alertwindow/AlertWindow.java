/*
 * Stand-in for the NU SDK alert window (com.zenlelor.nusdk.alertwindow), which shows the alerts
 * of the maker's alert server; that server cannot be had here. getAlerts has nothing to show, so
 * it shows nothing and reports the window hidden to its listener.
 */
package com.zenlelor.nusdk.alertwindow;

import android.app.Activity;
import android.widget.RelativeLayout;

public class AlertWindow {
	private static AlertWindowListener sListener;

	public static void ShowPleaseWait(boolean show) {
	}

	public static void init(Activity activity, boolean showPleaseWait, String userId, String language) {
	}

	public static void setInGameActionListener(AlertWindowListener listener) {
		sListener = listener;
	}

	public static void getAlerts(RelativeLayout layout, String filter, int entryPoint, int x, int y, boolean modal) {
		if (sListener != null)
			sListener.onAlertVisibilityChanged(false);
	}
}
