package com.zenlelor.util.log;

/** The NU SDK modules' log: d prints only in debug mode, as the other log wrappers do. */
public class UtilLog
{
	private final static boolean m_bDebugMode = false;

	public static void d(final String sTag, final String sMsg)
	{
		if (m_bDebugMode && sMsg != null)
			android.util.Log.d(sTag, sTag + "/ " + sMsg);
	}
}
