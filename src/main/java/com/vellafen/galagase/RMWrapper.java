package com.vellafen.galagase;

import android.content.Context;

import com.vellafen.galagasefree.R;

import java.io.InputStream;

public class RMWrapper 
{
	private static Context mContext;
	
	public static void setContext(Context aContext)
	{
		// Set by the BaseImpl constructor to main's global context. getInputStream needs it to be
		// set before it is called.
		mContext = aContext;
	}
	
	public static InputStream getInputStream(String aFileName)
	{
		// Only "adc" and "/adc" resolve to a stream. Any other name, or a failed open, returns
		// null.
		if (aFileName.compareTo("adc") == 0 || aFileName.compareTo("/adc") == 0)
		{
			try
			{
				return mContext.getResources().openRawResource(R.raw.rm_adc);
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
			}
		}
		return null;
	}
}
