/*
 * Declares what a store-specific in-app purchase backend offers the game: setup and cleanup around
 * an Activity, product and price loading, purchasing, restoring and checking purchases, and
 * currency.
 */
package com.zenlelor.iap;

import android.app.Activity;
import android.content.Intent;

public interface IAPActivity
{
	public void Initialize(Activity activity);
	
	public void CleanUp();
	
	void RestorePurchases(String szServerID);

	void GetPricingInfo();

	public void onActivityResult( int requestCode, int resultCode, Intent data );

	void MakeRequestPurchase(String szItemName, String szServerID);
	
	public void ValidateTransactionsForPayloads( String[] arrTransactionIDs, String[] arrAddData );

	public void InitProductInfos();
	
	public void CheckProductsState();

    public void isApplicationInSandbox();
	
	String GetCurrency();

}
