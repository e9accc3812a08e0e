/*
 * Reads productId and purchaseToken from one purchase's JSON when constructed; a missing key, or
 * text that is not a JSON object, throws JSONException, and the fields never change afterwards.
 */
package com.zenlelor.iap.NokiaX;

import org.json.JSONException;
import org.json.JSONObject;

/** A purchase as the Nokia IAP service returns it (INAPP_PURCHASE_DATA). */
public class NokiaxPurchase
{
	private final String mProductId;
	private final String mToken;

	public NokiaxPurchase(String json) throws JSONException
	{
		JSONObject purchase = new JSONObject(json);
		mProductId = purchase.getString("productId");
		mToken = purchase.getString("purchaseToken");
	}

	public String getProductId() { return mProductId; }
	public String getToken() { return mToken; }
}
