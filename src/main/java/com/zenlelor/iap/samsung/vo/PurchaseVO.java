package com.zenlelor.iap.samsung.vo;

import org.json.JSONException;
import org.json.JSONObject;

/** The result of a Samsung IAP payment (RESULT_OBJECT), with what its verification needs. */
public class PurchaseVO
{
	private String mItemId = "";
	private String mPurchaseId = "";
	private String mPaymentId = "";
	private String mVerifyUrl = "";

	public PurchaseVO(String json)
	{
		try
		{
			JSONObject purchase = new JSONObject(json == null ? "{}" : json);
			mItemId = purchase.optString("itemId");
			mPurchaseId = purchase.optString("purchaseId");
			mPaymentId = purchase.optString("paymentId");
			mVerifyUrl = purchase.optString("verifyUrl");
		}
		catch (JSONException e)
		{
			// an unreadable result fails its verification
		}
	}

	public String getItemId() { return mItemId; }
	public String getPurchaseId() { return mPurchaseId; }
	public String getPaymentId() { return mPaymentId; }
	public String getVerifyUrl() { return mVerifyUrl; }
}
