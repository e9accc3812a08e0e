package com.zenlelor.input;

/** The library's log: d prints only in debug mode, e prints every message. */
public class NwicLog {
	private final static boolean m_bDebugMode = false;

	public static void d(final String sTag, final String sMsg) {
		if (m_bDebugMode && sMsg != null)
			android.util.Log.d(sTag, sTag + "/ " + sMsg);
	}

	public static void e(final String sTag, final String sMsg) {
		if (sMsg != null)
			android.util.Log.e(sTag, sTag + "/ " + sMsg);
	}
}
