/*
 * Stand-in for the Flurry analytics SDK (com.flurry.android), which no registry serves. It stands
 * in for the analytics service: each event and session call is logged with its parameters under
 * the tag "FlurryAgent"; init starts the SDK, which Flurry ads need.
 */
package com.flurry.android;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public final class FlurryAgent {
	static final String TAG = "FlurryAgent";
	private static String sApiKey;
	private static boolean sLogEnabled;

	public static void init(Context context, String apiKey) {
		sApiKey = apiKey;
		Log.i(TAG, "init " + apiKey);
	}

	public static boolean isStarted() {
		return sApiKey != null;
	}

	public static String getReleaseVersion() {
		return "stand-in";
	}

	public static int getAgentVersion() {
		return 0;
	}

	public static void setLogEnabled(boolean enabled) {
		sLogEnabled = enabled;
	}

	public static void setLogLevel(int level) {
	}

	public static void onEvent(String eventId, Map<String, String> parameters) {
		logEvent(eventId, parameters);
	}

	public static void logEvent(String eventId, Map<String, String> parameters) {
		Log.i(TAG, "event " + eventId + " " + parameters);
	}

	public static void onStartSession(Context context, String apiKey) {
		Log.i(TAG, "start session " + apiKey);
	}

	public static void onEndSession(Context context) {
		Log.i(TAG, "end session");
	}
}
