/*
 * Stand-in for the Fyber ad SDK's entry point (com.fyber), which no registry serves. It stands in
 * for the ad service: start() marks the SDK started; the requesters answer with an ad the caller
 * can show once it is, and with SDK_NOT_STARTED before.
 */
package com.fyber;

import android.app.Activity;

public class Fyber {
	public static final String RELEASE_VERSION_STRING = "stand-in";

	private static boolean sStarted;

	private final String mAppId;
	private String mSecurityToken;

	private Fyber(String appId) {
		mAppId = appId;
	}

	public static Fyber with(String appId, Activity activity) {
		return new Fyber(appId);
	}

	public Fyber withSecurityToken(String securityToken) {
		mSecurityToken = securityToken;
		return this;
	}

	public Fyber withUserId(String userId) {
		return this;
	}

	/** Starts the SDK when an app id and a security token were given; null otherwise. */
	public Settings start() {
		if (mAppId == null || mSecurityToken == null)
			return null;
		sStarted = true;
		return new Settings();
	}

	public static boolean isStarted() {
		return sStarted;
	}

	public static class Settings {
		public Settings notifyUserOnCompletion(boolean notify) {
			return this;
		}

		public Settings notifyUserOnReward(boolean notify) {
			return this;
		}
	}
}
