/*
 * Stand-in for the NU SDK live tuning (com.zenlelor.nusdk.livetuning), which downloads game data
 * from the maker's live-tuning server; that server cannot be had here. It keeps its settings,
 * gives a download folder under the app's files, shows and closes the busy state, and reports
 * each command request as failed to its listener, on the main thread.
 */
package com.zenlelor.nusdk.livetuning;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.io.File;

public class LiveTuningUpdateManager {
	private static Activity sActivity;
	private static String sName;
	private static int sTimeout;
	private static String sTitle;
	private static String sActionText;
	private static BusyStateActivity.BusyStateConfigInfo sBusyConfig;
	private static LiveTuningUpdateListener sListener;

	public static void init(Activity activity, String name) {
		sActivity = activity;
		sName = name;
	}

	public static void setGlobalTimeout(int timeoutMs) {
		sTimeout = timeoutMs;
	}

	public static void setBusyStateProps(int style, String title, String actionText, boolean cancelable,
			BusyStateActivity.BusyStateConfigInfo config) {
		sTitle = title;
		sActionText = actionText;
		sBusyConfig = config;
	}

	public static void setListener(LiveTuningUpdateListener listener) {
		sListener = listener;
	}

	/** Where updates are downloaded: files/livetuning/<name>. */
	public static String getDownloadDirAbsolutePath() {
		return new File(sActivity.getFilesDir(), "livetuning/" + sName).getAbsolutePath();
	}

	/** No live-tuning server answers: the request fails. */
	public static void getAndExecuteCommands(String trigger) {
		final LiveTuningUpdateListener listener = sListener;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (listener != null)
					listener.onFailed(false);
			}
		});
	}

	public static boolean isUpdateAvailable() {
		return false;
	}

	public static void resumeAfterNLT() {
	}

	public static void stop() {
	}

	public static void startBusyState() {
		Intent intent = new Intent(sActivity, BusyStateActivity.class);
		intent.putExtra(BusyStateActivity.EXTRA_CONFIG, sBusyConfig);
		intent.putExtra(BusyStateActivity.EXTRA_TITLE, sTitle);
		intent.putExtra(BusyStateActivity.EXTRA_ACTION_TEXT, sActionText);
		sActivity.startActivity(intent);
	}

	public static void stopBusyState() {
		BusyStateActivity.close();
	}
}
