/*
 * Stand-in for the NU SDK core (com.zenlelor.nusdk.core), the maker's SDK backed by its servers,
 * which cannot be had here. It keeps the configuration it is started with and reports
 * CoreInitSuccess to the listener, on the main thread; the lifecycle calls have nothing to tell
 * a server.
 */
package com.zenlelor.nusdk.core;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.widget.RelativeLayout;

public class NuCore {
	public static class ConfigInfo {
		final Class<?> mainClass;
		final int iconRes;
		final String version;
		final String gameKey;
		final Config.eMarket market;

		public ConfigInfo(Class<?> mainClass, int iconRes, String version, String gameKey, Config.eMarket market) {
			this.mainClass = mainClass;
			this.iconRes = iconRes;
			this.version = version;
			this.gameKey = gameKey;
			this.market = market;
		}
	}

	private static ConfigInfo sConfig;

	public static void onCreate(Activity activity) {
	}

	public static void init(ConfigInfo config, Activity activity, final NuListener listener) {
		sConfig = config;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				listener.onNotify(new CoreEvents.CoreInitSuccess());
			}
		});
	}

	/** The game key of the configuration init was given, or null before init. */
	public static String getGameKey() {
		return sConfig == null ? null : sConfig.gameKey;
	}

	public static void onStart(Activity activity) {
	}

	public static void onRestart(Activity activity) {
	}

	public static void onPause(Activity activity) {
	}

	public static void onResume(Activity activity, RelativeLayout layout) {
	}

	public static void onDestroy(Activity activity) {
	}
}
