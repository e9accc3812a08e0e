/* Stand-in for the NU SDK core's events (com.zenlelor.nusdk.core). */
package com.zenlelor.nusdk.core;

public class CoreEvents {
	public static class CoreInitSuccess extends NuNotifyEvent {
	}
}
