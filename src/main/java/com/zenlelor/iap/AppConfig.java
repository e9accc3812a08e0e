package com.zenlelor.iap;

import android.content.Context;
import android.content.res.XmlResourceParser;

import com.vellafen.galagasefree.R;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.util.Hashtable;

/**
 * Flags and settings of the purchase library. The debug and native flags are the ones
 * IAPManager.setDebugEnabled and setNativeEnabled set; the settings are the entry key/value
 * pairs of res/xml/iap_settings.xml.
 */
public class AppConfig
{
	public static boolean s_bDisableMarket = false;
	public static boolean s_bDevelopementBuild = false;

	private static boolean s_bDebugEnabled = false;
	private static boolean s_bNativeEnabled = false;
	private static final Hashtable<String, String> s_Settings = new Hashtable<String, String>();

	public static class Setting
	{
		public enum ID
		{
			SAMSUNG_GROUPID,
			NOKIA_X_FINGERPRINT,
		}
	}

	public static boolean isDebugEnabled()
	{
		return s_bDebugEnabled;
	}

	static void setDebugEnabled(boolean enabled)
	{
		s_bDebugEnabled = enabled;
	}

	public static boolean isNativeEnabled()
	{
		return s_bNativeEnabled;
	}

	static void setNativeEnabled(boolean enabled)
	{
		s_bNativeEnabled = enabled;
	}

	/** The value of the setting, or null when iap_settings.xml has none. */
	public static String getSetting(Setting.ID id)
	{
		return s_Settings.get(id.name());
	}

	/** Reads every entry tag of iap_settings.xml, as DRMModule.Settings reads its file. */
	static void loadSettings(Context context)
	{
		s_Settings.clear();
		XmlResourceParser parser = context.getResources().getXml(R.xml.iap_settings);
		try
		{
			while (parser.next() != XmlPullParser.END_DOCUMENT)
			{
				if (parser.getEventType() == XmlPullParser.START_TAG && parser.getName().equalsIgnoreCase("entry"))
				{
					String key = parser.getAttributeValue(null, "key");
					String value = parser.getAttributeValue(null, "value");
					if (key != null && value != null)
						s_Settings.put(key, value);
				}
			}
		}
		catch (XmlPullParserException e) { }
		catch (IOException e) { }
	}
}
