/*
 * Parses one product's JSON into fixed fields at construction: getString is used for each key, so
 * a missing productId, price or currency, or text that is not a JSON object, throws JSONException
 * and no object is built.
 */
package com.zenlelor.iap.NokiaX;

import org.json.JSONException;
import org.json.JSONObject;

/** A product's details as the Nokia IAP service returns them in DETAILS_LIST. */
public class NokiaxProductDetails
{
	private final String mProductId;
	private final String mPrice;
	private final String mCurrency;

	public NokiaxProductDetails(String json) throws JSONException
	{
		JSONObject details = new JSONObject(json);
		mProductId = details.getString("productId");
		mPrice = details.getString("price");
		mCurrency = details.getString("currency");
	}

	public String getProductId() { return mProductId; }
	public String getPrice() { return mPrice; }
	public String getCurrency() { return mCurrency; }
}
