/*
 * Builds one item from the service's JSON: itemId and itemPrice are required and throw
 * JSONException when missing, while name, description and currency unit default to "" through
 * optString.
 */
package com.zenlelor.iap.samsung.vo;

import org.json.JSONException;
import org.json.JSONObject;

/** An item of the Samsung IAP item list, read from the JSON the service gives. */
public class ItemVO
{
	private final String mItemId;
	private final String mItemName;
	private final String mItemDesc;
	private final String mCurrencyUnit;
	private final Double mItemPrice;

	public ItemVO(String json) throws JSONException
	{
		JSONObject item = new JSONObject(json);
		mItemId = item.getString("itemId");
		mItemName = item.optString("itemName");
		mItemDesc = item.optString("itemDesc");
		mCurrencyUnit = item.optString("currencyUnit");
		// getDouble also accepts a numeric string, so "0.99" gives 0.99, but non-numeric text
		// throws JSONException.
		mItemPrice = item.getDouble("itemPrice");
	}

	public String getItemId() { return mItemId; }
	public String getItemName() { return mItemName; }
	public String getItemDesc() { return mItemDesc; }
	public String getCurrencyUnit() { return mCurrencyUnit; }
	public Double getItemPrice() { return mItemPrice; }
}
