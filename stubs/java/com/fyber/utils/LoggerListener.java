/* Stand-in for the Fyber ad SDK's log listener (com.fyber.utils). */
package com.fyber.utils;

public interface LoggerListener {
	void log(FyberLogger.Level level, String tag, String message, Exception exception);
}
