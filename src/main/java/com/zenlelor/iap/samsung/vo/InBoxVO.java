package com.zenlelor.iap.samsung.vo;

import org.json.JSONException;
import org.json.JSONObject;

/** An item the user bought, from the Samsung IAP inbox. */
public class InBoxVO
{
	private final String mItemId;

	public InBoxVO(String json) throws JSONException
	{
		mItemId = new JSONObject(json).getString("itemId");
	}

	public String getItemId()
	{
		return mItemId;
	}
}
