/*
 * Connects the game's purchase layer (IAPManager) to an external payment enabler service, which it
 * reaches by binding to a fixed package after checking that package's signing certificate.
 * Initialize must run first: it stores the activity, takes the product id list and loads the
 * per-product ownership counts kept in SharedPreferences. RestorePurchases and CheckProductsState
 * run their query at once when the service is bound; otherwise they set m_bOperationRestore or
 * m_bOperationCheck and bind, and onServiceConnected runs the pending query. Price and purchase
 * queries run on AsyncTask worker threads, fill m_pIAPPrices, m_szCurrency and m_pProducstState,
 * and report back through IAPManager callbacks. Purchases start from a buy intent, and
 * onActivityResult records them, saves the counts and consumes products that are not maintained.
 */
package com.zenlelor.iap;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.zenlelor.iap.NokiaX.NokiaxProductDetails;
import com.zenlelor.iap.NokiaX.NokiaxPurchase;
import com.nokia.payment.iap.aidl.INokiaIAPService;

import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONException;

public class NokiaxIAPActivity implements ServiceConnection
{
	private static final String	DEBUG_TAG				   = "[NwIAPLib][Java][NokiaxIAPActivity]";
	/**
	 * Used both to bind the service and to look up the signatures that verifyFingerprint hashes.
	 */
	private static final String	ENABLER_PACKAGENAME		  = "com.nokia.payment.iapenabler";
	
	/**
	 * SharedPreferences file that holds one int count per product, stored under the product's full
	 * id.
	 */
	private static final String	IAP_NOKIA_X_PREFS		   = "IAP_NOKIA_X";
    /**
     * Separates the full product name from the short id the service uses; GetProductID takes the
     * text after it and GetProductName searches for it followed by a short id.
     */
    public static final String ID_KEY							= ".id";
    public static final String KEY_NOT_IN_PROGRESS  	    	= "NOTINPROGRESS";
    public static final String PREFLOAD_FAILED  	    		= "FAIL";
    public static final String PRODUCT_ID_KEY					= "PRODUCTKEY";
    public static String PURCHASE_IN_PROGRESS_FOR_PRODUCT 		= "";
    
    /**
     * Passed as the first argument of every remote call in this class.
     */
    public static final int API_VERSION = 3;
    
    public static boolean purchases_asked						= false;
    
	/**
	 * Compared with the RESPONSE_CODE values the service returns; RESULT_ERR (-100) is the default
	 * when that key is missing and the starting value when no service is bound.
	 */
	public static final int	RESULT_OK						   = 0;
	public static final int RESULT_USER_CANCELED				= 1;
	public static final int	RESULT_BILLING_UNAVAILABLE		   = 3;
	public static final int	RESULT_ITEM_UNAVAILABLE			   = 4;
	public static final int	RESULT_DEVELOPER_ERROR			   = 5;
	public static final int	RESULT_ERROR					   = 6;
	public static final int	RESULT_ITEM_ALREADY_OWNED		   = 7;
	public static final int	RESULT_ITEM_NOT_OWNED			   = 8;
	public static final int	RESULT_NO_SIM_CARD			   	   = 9;
	public static final int	RESULT_ERR			   	   		   = -100;
	
	/**
	 * Remote proxy set in onServiceConnected; it is only usable while npayAvailable is true.
	 */
	public INokiaIAPService npay;
	
	private static String					ITEM_TYPE_INAPP = "inapp";
	
	/**
	 * Created on the first successful details response and indexed by position in m_pIAPIids, so
	 * GetPricingInfo sees null until then.
	 */
	private String[]							m_pIAPPrices = null;
	private String[]							m_pIAPIids = null;
	/**
	 * Counts parallel to m_pIAPIids; a value above 0 means the product is owned, and SavePrefs
	 * persists the array under each id.
	 */
	private int[]								m_pProducstState = null;
	
	/**
	 * Taken from the first parsed product detail and kept after that.
	 */
	private String m_szCurrency = null;	
		
	public boolean						npayAvailable = false;
	
	/**
	 * Pending-operation flags that onServiceConnected reads and clears once the bind completes.
	 */
	public boolean						m_bOperationRestore = false;
	public boolean						m_bOperationCheck = false;
	
	private Activity					m_MainActivity = null;
	
	/**
	 * With no product list the market is disabled and LoadPrefs is skipped, so m_pProducstState
	 * stays null and RestorableProductsCallback reports its local restore as failed.
	 */
	public void Initialize( Activity activity )
	{
		if( AppConfig.isDebugEnabled() )
		{
			Log.d( DEBUG_TAG, "[NokiaxIAPActivity] Initialize()" );
		}
		
		m_MainActivity = activity;
		
		m_pIAPIids = IAPManager.getIAPList();
		if ( m_pIAPIids == null )
		{
			//@hack Force Disable market !
			AppConfig.s_bDisableMarket = true;
		}
		else
		{
			LoadPrefs();
		}
	}
	
	/**
	 * unbindService throws when nothing is bound, and that case is caught. The references are then
	 * cleared, so Initialize has to run again before any other call.
	 */
	public void CleanUp()
	{
		try
        {
            m_MainActivity.unbindService(this);
            npayAvailable = false;
			
        	if ( AppConfig.isDebugEnabled() )
        		Log.i( DEBUG_TAG, "Service disconnected" );			
        }
        catch( Exception e )
        {
        	if ( AppConfig.isDebugEnabled() )
				Log.i( DEBUG_TAG, "Service was cleared up already previously" );			
        }
		
		m_MainActivity = null;
		
		m_pIAPPrices = null;
		m_pIAPIids = null;
		m_pProducstState = null;
	}
	
	/**
	 * Fills each product's title, description and price from string resources named reduced_id
	 * plus a suffix; getIdentifier returns 0 when a resource is missing, and the field keeps its
	 * earlier value.
	 */
	public void InitProductInfos()
	{
		//get all the product ids specified
		String[] iapIds 		= new String[IAPManager.getProducts().size()];
		String[]	iapLocalIds = new String[IAPManager.getProducts().size()];
		String[]	iapTitles = new String[IAPManager.getProducts().size()];
		String[]	iapDescriptions = new String[IAPManager.getProducts().size()];
		String[]	iapPrices = new String[IAPManager.getProducts().size()];
		
		int currentProduct = 0;
		
		int id_title;
		int id_description;
		int id_price;
		
		boolean all_ok = true;
		
		for ( IAPManager.IAPProductData product : IAPManager.getProducts() )
		{
			id_title = IAPManager.getIdentifier( product.reduced_id + "_title", "string" );
			if ( id_title == 0 )
			{	
				//disable this warning for natively localized titles
				if(!IAPManager.isNativeEnabled()){
					Log.e( DEBUG_TAG, "String " + product.reduced_id + "_title not found. Make sure you added strings_iap _products.xml in res/values folder" );
				}
			}
			else
			{
				product.title = m_MainActivity.getString(id_title);
			}
			
			id_description = IAPManager.getIdentifier( product.reduced_id + "_description", "string" );
			if ( id_description == 0 )
			{
				//disable this warning for natively localized titles
				if(!IAPManager.isNativeEnabled()){
					Log.e( DEBUG_TAG, "String " + product.reduced_id + "_description not found. Make sure you added strings_iap _products.xml in res/values folder" );
				}
			}
			else
			{
				product.description = m_MainActivity.getString(id_description);
			}
			
			id_price = IAPManager.getIdentifier( product.reduced_id + "_price", "string" );
			if ( id_price == 0 )
			{
				//disable this warning for natively localized titles
				if(!IAPManager.isNativeEnabled()){
					Log.e( DEBUG_TAG, "String " + product.reduced_id + "_price not found. Make sure you added strings_iap _products.xml in res/values folder" );
				}
			}
			else
			{
				product.price = m_MainActivity.getString(id_price);
			}
						
			// all_ok is sticky: once it is false the first test keeps it false. For example, if A
			// is complete, B lacks a price and C is complete, only A is copied and nothing is
			// published.
			if ( all_ok == false || product.reduced_id == null || product.id == null || product.title == null || product.description == null || product.price == null ) {
				all_ok = false;
			}
			else {
				all_ok = true;
			}
			
			if ( all_ok ) {
				iapLocalIds[currentProduct] = product.reduced_id;
				iapIds[currentProduct] = product.id;
				iapTitles[currentProduct] = product.title;
				iapDescriptions[currentProduct] = product.description;
				iapPrices[currentProduct] = product.price;
				currentProduct++;
			}
		}
		
		//set the product details if all ok
		if ( all_ok ) {
			// currency gets received later
			IAPManager.setAllIAPProductDetails(iapIds, iapLocalIds, iapPrices, iapTitles, iapDescriptions, " ", " ");
		}
		else {
			if ( AppConfig.isDebugEnabled() )
				Log.e(DEBUG_TAG, "IAP Products not set up properly");
		}
		
		//display the products
		if ( AppConfig.isDebugEnabled() )
		{
			// Reads the product objects rather than the arrays, so the log shows resource values
			// even when all_ok ended false.
			for ( int i = 0; i < IAPManager.getProducts().size(); ++i)
			{
				IAPManager.IAPProductData product = IAPManager.getProducts().get(i);
				Log.v(DEBUG_TAG, "PRODUCTS[" + i + "].id=" + product.id);
				Log.v(DEBUG_TAG, "PRODUCTS[" + i + "].reduces_is=" + product.reduced_id);
				Log.v(DEBUG_TAG, "PRODUCTS[" + i + "].title=" + product.title);
				Log.v(DEBUG_TAG, "PRODUCTS[" + i + "].descriptions=" + product.description);
				Log.v(DEBUG_TAG, "PRODUCTS[" + i + "].price=" + product.price);
			}
		}
	}
	
	/**
	 * Reads each count under its full id with a default of 0, so products that were never saved
	 * start as not owned.
	 */
	public void LoadPrefs()
	{
		boolean bShouldInit = false;
		
		SharedPreferences settings = m_MainActivity.getSharedPreferences( IAP_NOKIA_X_PREFS, 0 );
        if( settings != null )
        {
        	if ( m_pIAPIids != null )
        	{
        		// Allocated only on the first load; a later reload overwrites the same array that
        		// the async tasks write into.
        		if ( m_pProducstState == null )
        			m_pProducstState = new int[m_pIAPIids.length];
        		for( int i = 0; i < m_pIAPIids.length; i++ )
        		{
        			m_pProducstState[i] = settings.getInt( m_pIAPIids[i], 0 );
        			Log.d( DEBUG_TAG, "LoadPrefs: m_pProducstState[" + i + "] = " + m_pProducstState[i] );
        		}
        	}
        	else
        	{
        		bShouldInit = true;
        	}
        }
        else
        {
        	bShouldInit = true;
        }
        
        if ( bShouldInit )
        {
        	if ( m_pProducstState == null )
        		m_pProducstState = new int[m_pIAPIids.length];
        	for( int i = 0; i < m_pIAPIids.length; i++ )
    		{
        		m_pProducstState[i] = 0;
    		}
        }
        
        if ( AppConfig.isDebugEnabled() )
        {
        	Log.d( DEBUG_TAG, "LoadPrefs: Loading IAP Purchase Data: bShouldInit = " + bShouldInit );
        }
	}
	
	/**
	 * All counts go through one editor, and commit() writes them synchronously. It is called from
	 * the getPurchases worker thread as well as from onActivityResult.
	 */
	public void SavePrefs()
	{
		if ( AppConfig.isDebugEnabled() )
			Log.d( DEBUG_TAG, "SavePrefs: Saving IAP Purchase data" );
		
		SharedPreferences settings = m_MainActivity.getSharedPreferences( IAP_NOKIA_X_PREFS, 0 );
        if( settings != null )
        {
			SharedPreferences.Editor spEdit = settings.edit();
			if ( m_pIAPIids != null )
        	{
        		for( int i = 0; i < m_pIAPIids.length; i++ )
        		{
        			spEdit.putInt( m_pIAPIids[i], m_pProducstState[i] );
        		}
        	}
			spEdit.commit();
        }
	}
	
	public String GetProductID( String szProductName )
	{
		int nIdx = szProductName.indexOf( ID_KEY, 0 );
		// For example, "shop.idgems" has the key at index 4, and 4+3=7 is less than 11, so the
		// result is "gems". A name that ends exactly at the key gives "".
		return (nIdx + ID_KEY.length() < szProductName.length()) ? szProductName.substring( nIdx + ID_KEY.length() ) : "";
	}
	
	/**
	 * Inverse of GetProductID: it returns the first id, in list order, that contains ".id" plus
	 * the short id, and returns "" when there is no match or no list.
	 */
	public String GetProductName( String szProductID )
	{
		if ( m_pIAPIids != null )
		{
			String szKeyMatch = ID_KEY + szProductID;
			for( int i = 0; i < m_pIAPIids.length; i++ )
			{
				if ( m_pIAPIids[i].contains( szKeyMatch ))
				{
					return m_pIAPIids[i];
				}
			}
			return "";
		}
		
		return "";
	}
	
	/**
	 * Exact match on the full id; -1 when the id is absent, so callers bound-check before they
	 * index m_pProducstState.
	 */
	private int GetProductIndex( String productId )
	{
		int iapId = -1;
		for ( int i = 0; i < m_pIAPIids.length; ++i )
		{
			if ( productId.equals( m_pIAPIids[i] ))
			{
				iapId = i;
				return iapId;
			}
		}
		return iapId;
	}
	
	/**
	 * Three paths: without an IAPManager connection it answers from the stored counts; with a
	 * bound service it queries; otherwise it binds and leaves the flag for onServiceConnected. A
	 * failed fingerprint check only logs here, with no callback.
	 */
	public void RestorePurchases()
	{
		m_bOperationRestore = true;
				
		if ( !IAPManager.isConnected() )
		{
			RestorableProductsCallback();
		}
		else if( npayAvailable )
		{
			getPurchases();
		}
		else
		{
			try
	        {
				connectToService();
	        }
	        catch( GeneralSecurityException e )
	        {
	        	if ( AppConfig.isDebugEnabled() )
	        		Log.e( DEBUG_TAG, "Npay initialization FAILED: " + e.getMessage(), e );
	        }
		}
	}
	
	/**
	 * Each maintained product is reported as ALREADY_OWNED when its stored count is above 0 and as
	 * BILLING_UNAVAILABLE otherwise; products that are not maintained get no response.
	 */
	public void RestorableProductsCallback() 
	{
		if ( m_pIAPIids != null && m_pProducstState != null )
		{
			IAPManager.IAPProductData product = null;
			for ( int i = 0; i < m_pIAPIids.length; ++i )
			{
				product = IAPManager.getProductById( m_pIAPIids[i] );
				if ( product == null ) {
					if ( AppConfig.isDebugEnabled() )
						Log.w( DEBUG_TAG, DEBUG_TAG + "/ RestorableProductsCallback - Could not get product for id: " + m_pIAPIids[i] );
				}
				else if( product.isMaintained )
				{
					IAPManager.PurchaseResponse( m_pIAPIids[i], m_pProducstState[i] > 0 ? RESULT_ITEM_ALREADY_OWNED : RESULT_BILLING_UNAVAILABLE );
					//restore purchases callback
					if( AppConfig.isNativeEnabled() )
					{
						if ( m_pProducstState[i] > 0 )
						IAPManager.nativeRestoreTransactionCallback( m_pIAPIids[i] );
					}
				}
			}
		}
		else
		{
			if ( AppConfig.isDebugEnabled() )
				Log.e( DEBUG_TAG, DEBUG_TAG + "/ RestorableProductsCallback - Local Purchase Restore failed" );
		}
	}
	
	/**
	 * Runs once for each purchase record. Because getPurchases zeroes every count first, a
	 * product's count ends equal to the number of its matching records. An empty name means
	 * GetProductName found no configured id.
	 */
	private void RestoreProduct(String szProductName)
	{
		if ( !szProductName.isEmpty() )
		{
			IAPManager.IAPProductData product = IAPManager.getProductById( szProductName );
			if ( product != null && product.isMaintained )
			{
				IAPManager.PurchaseResponse(szProductName, RESULT_ITEM_ALREADY_OWNED);
				
				int nProductIndex = GetProductIndex( szProductName );
				if ( nProductIndex >= 0 && nProductIndex < m_pProducstState.length )
					m_pProducstState[nProductIndex]++;
				
				if (AppConfig.isDebugEnabled())
					Log.i(DEBUG_TAG, "Restoring product " + szProductName );
			}
			else
			{
				if (AppConfig.isDebugEnabled())
					Log.i(DEBUG_TAG, "Unable to restore product " + szProductName );
			}
		}
		else
		{
			if (AppConfig.isDebugEnabled())
				Log.i(DEBUG_TAG, "Unable to restore product " + szProductName );
		}
	}
	
	/**
	 * Unlike RestorePurchases, this path has no IAPManager.isConnected check and reports a failure
	 * through the native callback when the fingerprint check fails.
	 */
	public void CheckProductsState()
	{
		m_bOperationCheck = true;
		
		if ( npayAvailable )
		{
			getProductsDetails();
		}
		else
		{
			try 
			{
				connectToService();
			}
	        catch( GeneralSecurityException e )
	        {
	        	if ( AppConfig.isDebugEnabled() )
	        		Log.e( DEBUG_TAG, "Npay initialization FAILED: " + e.getMessage(), e );
	        	
	        	if ( AppConfig.isNativeEnabled() )
	    			IAPManager.nativeCheckProductsStateFailedCallback( true );
	        }
		}
	}
	
	/**
	 * The certificate is checked before binding. bindService is asynchronous, so the result
	 * arrives later in onServiceConnected, or never if the bind fails.
	 */
	private void connectToService() throws GeneralSecurityException
	{
		if ( !verifyFingerprint() )
		{
			npayAvailable = false;
			IAPManager.showMessage( "in_app_purchase", "msg_nokia_iap_unavailable", "BUTTON_OK");
		    throw new GeneralSecurityException( "Enabler fingerprint incorrect. Billing unavailable" );
		}
        // Explicit action and package, so only the enabler package can receive the bind.
        Intent paymentEnabler = new Intent( "com.nokia.payment.iapenabler.InAppBillingService.BIND" );
        paymentEnabler.setPackage( ENABLER_PACKAGENAME );
        m_MainActivity.bindService( paymentEnabler, this, Context.BIND_AUTO_CREATE );
	}
	
	@Override
	public void onServiceConnected( ComponentName name, IBinder service )
	{
		if ( AppConfig.isDebugEnabled() )
			Log.i( DEBUG_TAG, "Nokia X IAP service connected" );
		
		npay = INokiaIAPService.Stub.asInterface( service );
		
		npayAvailable = true;
				
		// This is a synchronous remote call on the connection callback's thread. If billing is not
		// supported, a message is shown and the pending flags stay set without running.
		if ( isBillingAvailable() )
		{
			if( m_bOperationRestore )
			{
				// Each flag is cleared before its query starts, so each pending request runs once
				// for this connection.
				m_bOperationRestore = false;
				getPurchases();
			}
			
			if( m_bOperationCheck )
			{
				m_bOperationCheck = false;
				getProductsDetails();
			}
		}
	}
	
	@Override
	public void onServiceDisconnected( ComponentName name )
	{
		
	}
	
	/**
	 * The billing check runs on the caller's thread; the remote details call then runs on a worker
	 * thread.
	 */
	public void getProductsDetails()
	{
		if ( !isBillingAvailable() )
		{
			if( AppConfig.isNativeEnabled() )
    			IAPManager.nativeCheckProductsStateFailedCallback( true );
		}
		else
		{
			AsyncTask<Void,String,Void> pricesTask = new AsyncTask<Void, String, Void>()
			{
				@Override
				protected Void doInBackground( Void... params )
				{
					// Create get product details request and set the package name
					ArrayList<String> productIdArray = new ArrayList<String>();
					Bundle productBundle = new Bundle();
					//Build the ID list.
					for( int i = 0; i < IAPManager.getProducts().size(); i++ )
					{
						// The service takes short ids, so each full IAPManager id is passed
						// through GetProductID.
						productIdArray.add( GetProductID( IAPManager.getProducts().get(i).id ) );
					}
					productBundle.putStringArrayList( "ITEM_ID_LIST", productIdArray );
					try
					{
						Bundle priceInfo = npay.getProductDetails( API_VERSION, m_MainActivity.getPackageName(), ITEM_TYPE_INAPP, productBundle );
						// Parse the response
						if( priceInfo.getInt( "RESPONSE_CODE", RESULT_ERR ) == RESULT_OK )
						{
							ArrayList<String> productDetailsList = priceInfo.getStringArrayList( "DETAILS_LIST" );
							// parse key data fields and print in log
							
							if ( m_pIAPPrices == null )
							{
								m_pIAPPrices = new String[productDetailsList.size()];
								for ( int i = 0; i < m_pIAPPrices.length; ++i )
								{
									m_pIAPPrices[i] = new String("");
								}
							}
							
							for ( String productDetails : productDetailsList )
							{
								parseProductDetails( productDetails );
							}
							
							// The native callbacks run on the worker thread, in this order:
							// currency, prices, success, then saving the local copy.
							if( AppConfig.isNativeEnabled() )
							{
								IAPManager.nativeSetCurrencyCallback( m_szCurrency );
								IAPManager.nativeSetPricesCallback( m_pIAPPrices );
								IAPManager.nativeCheckProductsStateSuccesCallback();
								IAPManager.nativeSaveLocalPricesAndCurrency();
							}
						}
						else
						{
							if ( AppConfig.isDebugEnabled() )
								Log.e( DEBUG_TAG,"PRICE - priceInfo was not ok: Result was: " + priceInfo.getInt( "RESPONSE_CODE", RESULT_ERR ) );
						}
					}
					catch( JSONException e )
					{
						if ( AppConfig.isDebugEnabled() )
							Log.e( DEBUG_TAG, "PRODUCT DETAILS PARSING EXCEPTION: "+ e.getMessage(), e );
						
						if( AppConfig.isNativeEnabled() )
			    			IAPManager.nativeCheckProductsStateFailedCallback( true );
					}
					catch( RemoteException e )
					{
						if ( AppConfig.isDebugEnabled() )
							Log.e( DEBUG_TAG, "PRICE EXCEPTION: " + e.getMessage(), e );
						
						if( AppConfig.isNativeEnabled() )
			    			IAPManager.nativeCheckProductsStateFailedCallback( true );
					}
					
					return null;
				}
				
				// The service's short id goes through GetProductName to get the full id and then
				// its index; unknown products and indexes beyond the array are dropped. For
				// example, "gems" gives "shop.idgems" and then index 2.
				private void parseProductDetails( String productDetails ) throws JSONException
				{
					if ( AppConfig.isDebugEnabled() )
						Log.i( DEBUG_TAG, productDetails );
					NokiaxProductDetails product = new NokiaxProductDetails( productDetails );
					if ( m_szCurrency == null )
						m_szCurrency = new String( product.getCurrency() );
					
					int nIndex = GetProductIndex( GetProductName( product.getProductId() ) );
					if ( nIndex >= 0 && nIndex < m_pIAPPrices.length )
						m_pIAPPrices[nIndex] = product.getPrice();
				}
				
				// Adds nothing to the default; all results are delivered from doInBackground.
				@Override
				protected void onPostExecute( Void result )
				{
					super.onPostExecute( result );
				}
			};
			pricesTask.execute();
		}
	}
	
	/**
	 * No task starts when billing is unavailable; isBillingAvailable has already shown the
	 * message.
	 */
	public void getPurchases()
	{
		if ( isBillingAvailable() )
		{
			AsyncTask<Void, String,Void> restoreTask = new AsyncTask<Void, String, Void>()
			{
				@Override
				protected Void doInBackground( Void... params )
				{
					// Create get purchases request and set the package name
					ArrayList<String> productIdArray = new ArrayList<String>();
					Bundle productBundle = new Bundle();
					//Build the ID list.
					for( int i = 0; i < m_pIAPIids.length; i++ )
					{
						// Needs a non-null m_pIAPIids, which means Initialize had to find a
						// product list.
						productIdArray.add( GetProductID( m_pIAPIids[i] ) );
					}
					productBundle.putStringArrayList( "ITEM_ID_LIST", productIdArray );
					
					try
					{
						Bundle purchases = npay.getPurchases( API_VERSION, m_MainActivity.getPackageName(), ITEM_TYPE_INAPP, productBundle, null );
						if ( AppConfig.isDebugEnabled() )
							Log.i( DEBUG_TAG, "GET PURCHASES RESPONSE CODE: " + purchases.getInt( "RESPONSE_CODE", RESULT_ERR ) );
						
						// Parse the response
						
						if( purchases.getInt( "RESPONSE_CODE", RESULT_ERR ) == RESULT_OK )
						{
							// Counts are zeroed only on an OK response, so products absent from
							// the list end as not owned, while failed queries keep the earlier
							// counts.
							for ( int i = 0; i < m_pProducstState.length; i++)
							{
								m_pProducstState[i] = 0;
							}
							
							ArrayList<String> purchaseDataList = purchases.getStringArrayList( "INAPP_PURCHASE_DATA_LIST");
		
							for ( String purchaseData : purchaseDataList )
							{
								parsePurchasedData( purchaseData );
							}
							
							SavePrefs();
							purchases_asked = true;
						}
						else
						{
							if ( AppConfig.isDebugEnabled() )
								Log.e( DEBUG_TAG,"GET PURCHASES - response was not ok: Result was: " + purchases.getInt( "RESPONSE_CODE", RESULT_ERR ) );
						}
					}
					catch( JSONException e )
					{
						if ( AppConfig.isDebugEnabled() )
							Log.e( DEBUG_TAG, "PURCHASE DATA PARSING EXCEPTION: " + e.getMessage(), e );
					}
					catch( RemoteException e )
					{
						if ( AppConfig.isDebugEnabled() )
							Log.e( DEBUG_TAG, "EXCEPTION: " + e.getMessage(), e );
					}
					return null;
				}
				
				private void parsePurchasedData( String purchaseData ) throws JSONException
				{
					NokiaxPurchase purchase = new NokiaxPurchase(purchaseData);
					
					String szProductName = GetProductName( purchase.getProductId() );
					RestoreProduct( szProductName );
				}
				
				@Override
			    protected void onPostExecute( Void result )
			    {
			        super.onPostExecute( result );
			    }
			};
			restoreTask.execute();
		}
	}
	
	/**
	 * Succeeds only when the package has exactly one signature whose SHA-1 digest equals, byte for
	 * byte, the configured hex string. A missing package or any other signature count returns
	 * false.
	 */
	private boolean verifyFingerprint()
	{
        try 
        {
            PackageInfo info = m_MainActivity.getBaseContext().getPackageManager().getPackageInfo(ENABLER_PACKAGENAME, PackageManager.GET_SIGNATURES);
            if (info.signatures.length == 1) 
            {
                byte[] cert = info.signatures[0].toByteArray();
                MessageDigest digest = MessageDigest.getInstance("SHA1");
                byte[] ENABLER_FINGERPRINT = digest.digest(cert);
 
                // expected fingerprint comes from the app configuration as a hex string
                String szFingerprint = AppConfig.getSetting(AppConfig.Setting.ID.NOKIA_X_FINGERPRINT);
                byte[] EXPECTED_FINGERPRINT = hexStringToByteArray(szFingerprint);

                if (Arrays.equals(ENABLER_FINGERPRINT, EXPECTED_FINGERPRINT) ) 
                {
                    Log.i("isBillingAvailable", "Nokia X IAP signature verified");
                    return true;
                }
            }
        } catch (NoSuchAlgorithmException e) 
        {
            e.printStackTrace();
        } catch (PackageManager.NameNotFoundException e) 
        {
            e.printStackTrace();
        }
        return false;
        
    }

    /**
     * Each pair of hex digits becomes one byte, high digit first; for example "0aff" gives {0x0a,
     * (byte)0xff}.
     */
    private static byte[] hexStringToByteArray(String s) 
    {
        int len = s.length();
        byte[] data = new byte[len / 2];
        for (int i = 0; i < len; i += 2) 
        {
            data[i / 2] = (byte) ((Character.digit(s.charAt(i), 16) << 4)
                                + Character.digit(s.charAt(i+1), 16));
        }
        return data;
    }
	
	/**
	 * The full sku is reduced to the short id. Exceptions from startPayment are logged and
	 * swallowed, so the caller gets no PurchaseResponse when the start fails.
	 */
	public void MakeRequestPurchase( String sku, String developerPayload )
	{
		String szProductID = GetProductID( sku );
		if ( AppConfig.isDebugEnabled() ) {
            Log.d(DEBUG_TAG, "[BILLING] >>>>> NokiaxIAPActivity::MakeRequestPurchase() : sku = " + sku + ", developerPayload = " + developerPayload);
		}
		try 
		{
			startPayment(m_MainActivity, szProductID);
		}
		catch (Exception e) 
		{
			Log.d(DEBUG_TAG, "Exception while starting payment: " + e.getMessage());
			e.printStackTrace();
		}
		
	}
	
	/*
    * Method to get buy request
    */
    public void startPayment(Activity caller, String product_id) throws Exception
    {
        
        // Request code 0 matches the filter in onActivityResult, and the result arrives in the
        // caller activity, which has to pass it on to onActivityResult here.
        if( isBillingAvailable() )
        {
           
            // Create buy request and set the package name
            Bundle buyIntentBundle = npay.getBuyIntent( API_VERSION, m_MainActivity.getPackageName(), product_id, ITEM_TYPE_INAPP, "" );
            PendingIntent purchaseIntent = (PendingIntent) buyIntentBundle.getParcelable("BUY_INTENT");
            caller.startIntentSenderForResult( purchaseIntent.getIntentSender(), Integer.valueOf(0), new Intent(), Integer.valueOf(0), Integer.valueOf(0), Integer.valueOf(0) );
        }
    }
    
    /*
    * Billing availability check
    */
    public boolean isBillingAvailable()
    {       
        // Because the value starts at RESULT_ERR, an unbound service falls into the RESULT_ERR
        // branch. Every result other than OK shows a message, so each caller can show a dialog as
        // a side effect.
        int responseForIsBillingSupported = RESULT_ERR;
        boolean isAvailable = false;
        try
        {
            if( npayAvailable )
            {
                responseForIsBillingSupported = npay.isBillingSupported( API_VERSION, m_MainActivity.getPackageName(), ITEM_TYPE_INAPP );
            }

            switch ( responseForIsBillingSupported )
            {
	            case RESULT_OK: {
	            	isAvailable = true;
	            	break;
	            }
	            case RESULT_NO_SIM_CARD: {
	            	IAPManager.showMessage( "in_app_purchase", "msg_nokia_no_simcard", "BUTTON_OK");
	            	break;
	            }
	            case RESULT_ERR: {
	            	IAPManager.showMessage( "in_app_purchase", "msg_nokia_iap_unavailable", "BUTTON_OK");
	            	break;
	            }
	            default: {
	            	IAPManager.showMessage( "in_app_purchase", "msg_nokia_no_billing", "BUTTON_OK");
            		break;
	            }
            }
            
        }
        catch( RemoteException e )
        {
        	if ( AppConfig.isDebugEnabled() )
        		Log.e( DEBUG_TAG, e.getMessage(), e );
        	IAPManager.showMessage("in_app_purchase", "msg_nokia_no_billing", "BUTTON_OK");
        }
        return isAvailable;
    }

    /**
    * This method is called in response to startIntentSenderForResult. Once the purchase is complete, the response is parsed
    * and data inside INAPP_PURCHASE_DATA json string is consumed.
    * 
    */ 
    protected void onActivityResult( int requestCode, int resultCode, Intent data )
    {
        /* applications should parse the string to get all parameters inside it
	       *  thru INAPP_DATA_SIGNATURE, INAPP_PURCHASE_DATA and INAPP_PURCHASE_ITEM_LIST bundle keys
	       *  some of the important data inside the purchase data String is INAPP_PURCHASE_TOKEN which is
	       *  required to consume products.
	     */

        if( requestCode != 0 )
        	return;
        if( resultCode == Activity.RESULT_OK )
        {
        	// A missing RESPONSE_CODE becomes RESULT_ERR and goes to the default failure branch.
        	int responseCode = data.getIntExtra( "RESPONSE_CODE", RESULT_ERR );

        	try
	        {
	        	switch ( responseCode )
	        	{
		            case RESULT_OK: 
		            {
		            	// Without purchase data the OK branch reports nothing at all.
		            	if( data.getStringExtra( "INAPP_PURCHASE_DATA" ) != null )
		                {
		                    String jsonData = data.getStringExtra( "INAPP_PURCHASE_DATA" );
		                    NokiaxPurchase purchaseInfo = new NokiaxPurchase( jsonData );
		                    
		                    // The service's short id is mapped back to the full name; the count is
		                    // increased and saved before the purchase and its token are reported.
		                    String szProductName = GetProductName( purchaseInfo.getProductId() );
		                    int nProductIndex = GetProductIndex( szProductName );
		                    if ( nProductIndex >= 0 && nProductIndex < m_pProducstState.length )
		                    	m_pProducstState[nProductIndex]++;
		                    
		                    SavePrefs();
		                   
		                    IAPManager.PurchaseResponse( szProductName, 2 );
		                    
		                    IAPManager.PurchaseReceiptResponse( szProductName, purchaseInfo.getToken() );
			            		
		                    // consume products that are not maintained so they can be bought again
			                
		                    IAPManager.IAPProductData product = IAPManager.getProductById( szProductName );
		            		if ( product == null )
		            		{
		            			if ( AppConfig.isDebugEnabled() )
		            				Log.e(DEBUG_TAG, "consumeProduct: product not found " + szProductName);
		            			break;
		            		}
		            		else if ( !product.isMaintained )
		            		{
		            			consumeProduct( purchaseInfo.getProductId(), purchaseInfo.getToken() );
		            		}
		            		else if ( AppConfig.isDebugEnabled() )
		            		{
		            			Log.w(DEBUG_TAG, "consumeProduct: product is maintained " + szProductName);
		            		}
		                }
		                break;
	            	}
	            	case RESULT_USER_CANCELED: 
	            	{
	            		if ( AppConfig.isDebugEnabled() )
	            			Log.i( DEBUG_TAG, "User canceled purchase dialog" );
	            		IAPManager.PurchaseResponse( "", 1 );
	            		break;
	            	}
	            	case RESULT_ITEM_ALREADY_OWNED: 
	            	{
	            		if ( AppConfig.isDebugEnabled() )
	            			Log.i( DEBUG_TAG, " User already bought the item" );
	            		
	            		// Re-reads the owned purchases; RestoreProduct then reports ALREADY_OWNED
	            		// for maintained products that the service lists.
	            		getPurchases();
	            		break;
	            	}
	            	default: 
	            	{
	            		if ( AppConfig.isDebugEnabled() )
	            			Log.i( DEBUG_TAG, "Purchase failed: " + responseCode );
	            		IAPManager.PurchaseResponse( "", 1 );
	        			break;
	            	}
	        	}
	        } 
	        catch( Exception e )
	        {
	        	if ( AppConfig.isDebugEnabled() )
	        		Log.i( DEBUG_TAG, "Exception while parsing payment response: " + e.getMessage() );
	            e.printStackTrace();
	        }
        }
    }
	
	/**
	 * Returns true only when the service answers 0 (RESULT_OK); an unavailable service or a
	 * RemoteException gives false.
	 */
	private boolean consumeProduct( String productId, String token )
    {
        int response = -100;
        boolean success = false;
        
        if( !isBillingAvailable() )
        {
            return false;
        }
        try
        {
        	if ( AppConfig.isDebugEnabled() )
        		Log.i(DEBUG_TAG, "Consuming product: " + productId);        		
            response = npay.consumePurchase(API_VERSION, m_MainActivity.getPackageName(), productId, token);
            if ( response == 0 )
            {
            	success = true;
            }
        }
        catch( RemoteException e )
        {
        	if ( AppConfig.isDebugEnabled() )
        		Log.e( DEBUG_TAG, e.getMessage(), e );
        }
        return success;
    }
	
	/**
	 * Pushes the cached prices, which stay null until the first successful details query.
	 */
	public void GetPricingInfo()
	{
		if ( m_pIAPPrices != null )
			IAPManager.setIAPPricesAndApplicationDesc( m_pIAPPrices, null );
		else
		{
			if ( AppConfig.isDebugEnabled() )
				Log.i( DEBUG_TAG, "GetPricingInfo:  m_pIAPPrices is null" );
		}
	}
	
	public String GetCurrency()
	{
		// Falls back to IAPManager's default until a details response has supplied a currency.
		return m_szCurrency == null ? IAPManager.s_szDefaultCurrency : m_szCurrency;
	}
}
