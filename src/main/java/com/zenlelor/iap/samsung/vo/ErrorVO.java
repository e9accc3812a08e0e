package com.zenlelor.iap.samsung.vo;

/** The status of a Samsung IAP request: 0 for success, and the service's error text. */
public class ErrorVO
{
	private final int mErrorCode;
	private final String mErrorString;

	public ErrorVO(int errorCode, String errorString)
	{
		mErrorCode = errorCode;
		mErrorString = errorString == null ? "" : errorString;
	}

	public int getErrorCode()
	{
		return mErrorCode;
	}

	public String getErrorString()
	{
		return mErrorString;
	}
}
