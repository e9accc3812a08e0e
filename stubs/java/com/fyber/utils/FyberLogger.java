/* Stand-in for the Fyber ad SDK's logger (com.fyber.utils): keeps the switch and the listeners; the stand-in writes no lines. */
package com.fyber.utils;

import java.util.ArrayList;
import java.util.List;

public class FyberLogger {
	public enum Level {
		VERBOSE, DEBUG, INFO, WARNING, ERROR,
	}

	private static boolean sEnabled;
	private static final List<LoggerListener> sListeners = new ArrayList<LoggerListener>();

	public static void enableLogging(boolean enabled) {
		sEnabled = enabled;
	}

	public static void addLoggerListener(LoggerListener listener) {
		sListeners.add(listener);
	}
}
