/*
 * Stand-in for the NU SDK ad bar (com.zenlelor.nusdk.adbar), backed by the maker's ad server,
 * which cannot be had here. It keeps its position and visibility; no ad is fetched.
 */
package com.zenlelor.nusdk.adbar;

import android.app.Activity;
import android.widget.RelativeLayout;

public class AdBar {
	private static int sPosition;
	private static boolean sVisible;

	public static void init(Activity activity, RelativeLayout layout) {
	}

	public static void enableEncryption(String key) {
	}

	public static void setPosition(int position) {
		sPosition = position;
	}

	public static void setAdVisible(boolean visible) {
		sVisible = visible;
	}

	public static void start() {
	}
}
