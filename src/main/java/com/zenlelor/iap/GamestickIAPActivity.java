/*
 * Connects IAPManager's product list to the GameStick DatabaseInterfaceService, which answers each
 * request asynchronously through the callbacks implemented here. Initialize runs first: it creates
 * the service with this object as listener and, when IAPManager supplies an ID list, loads
 * per-product purchase counts from SharedPreferences. InitProductInfos fills product text from
 * string resources and requests purchasable items, whose reply feeds GetPricingInfo,
 * IsProductAvailable and GetCurrency. Purchase and restore replies update the counts, save them
 * and report status through IAPManager.PurchaseResponse; offline or after a failed restore
 * request, the saved counts are reported instead.
 */
package com.zenlelor.iap;

import android.app.Activity;
import android.content.SharedPreferences;
import android.util.Log;

import com.playjam.gamestick.databaseinterfaceservice.Achievements;
import com.playjam.gamestick.databaseinterfaceservice.AppItems;
import com.playjam.gamestick.databaseinterfaceservice.DatabaseInterfaceService;
import com.playjam.gamestick.databaseinterfaceservice.LeaderboardData;
import com.playjam.gamestick.downloadservice.DownloadService;

import java.io.InputStream;
import java.util.Vector;

/**
 * Receives every service callback; only the in-app purchase responses and DatabaseRequestFailed
 * act on data, while the achievement, analytics, save-state, item-URL, leaderboard and download
 * callbacks only log.
 */
public class GamestickIAPActivity implements DownloadService.IDownloadResponse,
                                             DatabaseInterfaceService.IJavaDatabaseInterfaceResponse
{
	private static final String DEBUG_TAG = "[NwIAPLib][Java][GamestickIAPActivity]";
	
	/**
	 * SharedPreferences file holding one int per product, keyed by the product ID string from
	 * IAPManager's list.
	 */
	private static final String IAP_GAMESTICK_PREFS = "IAP_GAMESTICK";

	/**
	 * Items the service returned as purchasable; stays null until
	 * InAppPurchase_GetItemsForPurchase_Response runs, so before then IsProductAvailable returns
	 * false and GetPricingInfo does nothing.
	 */
	private Vector<AppItems.AppItem> m_itemsList = null;
	private String[] 		m_pIAPPrices = null;
	private String[] 		m_pIAPIids = null;
    /**
     * Index-aligned with m_pIAPIids: entry i counts recorded purchases of product m_pIAPIids[i];
     * above zero is reported as bought (2), zero as not bought (3).
     */
    private int[]    		m_pProducstState = null;
    private String 			m_szCurrency = null;
    /**
     * Marks where the store's item ID starts inside a product name, e.g. "coins.id17" carries item
     * ID "17".
     */
    private final static String 			ID_KEY = ".id";

	private Activity m_MainActivity = null;
    private DatabaseInterfaceService m_databaseService = null;

    public void Initialize(Activity activity)
    {
    	if(AppConfig.isDebugEnabled()) Log.d(DEBUG_TAG, DEBUG_TAG + "/ Initialize()");

        // Save main activity reference
		m_MainActivity = activity;

        // Prepare DatabaseInterfaceService
        m_databaseService = new DatabaseInterfaceService(m_MainActivity, this);
        
        // Get in app billing list
        m_pIAPIids = IAPManager.getIAPList();
        // With no ID list there is nothing to persist, so the market is disabled and LoadPrefs is
        // skipped.
        if(m_pIAPIids == null)
        {
        	AppConfig.s_bDisableMarket = true;
        }
        else
        {
        	LoadPrefs();
        }
    }
    
    /**
     * Drops the activity and service references; m_itemsList and m_szCurrency are kept, and
     * Initialize must run again before any method that uses the activity or service.
     */
    public void CleanUp()
    {
    	m_MainActivity = null;
    	m_databaseService = null;
    	m_pIAPPrices = null;
    	m_pIAPIids = null;
    	m_pProducstState = null;
    }

    public void InitProductInfos()
    {
    	// Arrays are sized to the whole product list and filled from index 0 by currentProduct;
    	// they are published only when every product is complete, in which case every slot is
    	// filled.
    	String[] iapIds = new String[IAPManager.getProducts().size()];
    	String[] iapLocalIds = new String[IAPManager.getProducts().size()];
    	String[] iapTitles = new String[IAPManager.getProducts().size()];
    	String[] iapDescriptions = new String[IAPManager.getProducts().size()];
    	String[] iapPrices = new String[IAPManager.getProducts().size()];
    	int currentProduct = 0;

    	boolean all_ok = true;
    	for (IAPManager.IAPProductData product : IAPManager.getProducts())
    	{
    		
    		// An identifier of 0 is treated as a missing string resource; the product keeps
    		// whatever title it already had, and the error is logged only when native mode is off.
    		int id_title = IAPManager.getIdentifier(product.reduced_id + "_title","string");
    		if (id_title == 0)
    		{
    			if(!IAPManager.isNativeEnabled())
    			{
    				Log.e(DEBUG_TAG, "String " + product.reduced_id + "_title not found. Make sure you added strings_iap " +
                              "_products.xml in res/values folder");
    			}
    		}
    		else
    		{
                product.title = m_MainActivity.getString(id_title);
    		}
    		
    		int id_description = IAPManager.getIdentifier(product.reduced_id + "_description","string");
    		if (id_description == 0)
    		{
    			if(!IAPManager.isNativeEnabled())
    			{
	    			Log.e(DEBUG_TAG, "String " + product.reduced_id + "_description not found. Make sure you added strings_iap " +
	                      "_products.xml in res/values folder");
    			}
    		}
    		else
    		{
	    		product.description = m_MainActivity.getString(id_description);
    		}
    		int id_price = IAPManager.getIdentifier(product.reduced_id + "_price","string");
    		if (id_price == 0)
    		{
    			if(!IAPManager.isNativeEnabled())
    			{
                    Log.e(DEBUG_TAG, "String " + product.reduced_id + "_price not found. Make sure you added strings_iap " +
                          "_products.xml in res/values folder");
    			}
    		}
    		else
    		{
    			product.price = m_MainActivity.getString(id_price);
    		}

    		// all_ok is sticky: once one product lacks a field, later products are still filled
    		// from resources but no longer copied into the arrays, and the whole set is rejected
    		// below.
    		all_ok = all_ok &&
    				 product.reduced_id != null &&
                     product.id != null &&
                     product.title != null &&
                     product.description != null &&
                     product.price != null;

    		if (all_ok)
    		{
    			iapLocalIds[currentProduct] = product.reduced_id;
    			iapIds[currentProduct] = product.id;
    			iapTitles[currentProduct] = product.title;
    			iapDescriptions[currentProduct] = product.description;
    			iapPrices[currentProduct] = product.price;
    			currentProduct++;
    		}
    	}

    	if (all_ok)
    	{
    		// Only a complete set is published, and only then is the service asked for purchasable
    		// items; its reply arrives in InAppPurchase_GetItemsForPurchase_Response.
    		IAPManager.setAllIAPProductDetails(iapIds, iapLocalIds,iapPrices,iapTitles, iapDescriptions," "," ");
    		m_databaseService.InAppPurchase_GetItemsForPurchase(0);
    	}
    	else
    	{
    		if(AppConfig.isDebugEnabled()) Log.e(DEBUG_TAG, "IAP Products not set up properly");
    	}
    	
        if(AppConfig.isDebugEnabled())
        {
            for (int i = 0; i < IAPManager.getProducts().size(); i++)
            {
                IAPManager.IAPProductData product = IAPManager.getProducts().get(i);
                
                Log.v(DEBUG_TAG, "PRODUCTS["+i+"].id=" + product.id);
                Log.v(DEBUG_TAG, "PRODUCTS["+i+"].reduces_is=" + product.reduced_id);
                Log.v(DEBUG_TAG, "PRODUCTS["+i+"].title=" + product.title);
                Log.v(DEBUG_TAG, "PRODUCTS["+i+"].descriptions=" + product.description);
                Log.v(DEBUG_TAG, "PRODUCTS["+i+"].price=" + product.price);
            }
        }
    }
    
    /**
     * Reports the locally saved purchase state of each maintained product without contacting the
     * service; used offline and when the purchased-items request fails. Products not maintained
     * are skipped, unknown IDs only log, and nothing is reported if either array is null.
     */
    public void checkProductsStateCallback()
    {
        if (m_pIAPIids != null && m_pProducstState != null)
        {
        	for(int i =0; i< m_pIAPIids.length;++i)
        	{
        		IAPManager.IAPProductData product = IAPManager.getProductById(m_pIAPIids[i]);
        		
        		if (product != null)
        		{
        			if (product.isMaintained)
        			{
		        		//2 = has been bought / 3 = has not been bought
		        		IAPManager.PurchaseResponse(m_pIAPIids[i],m_pProducstState[i]>0?2:3);
		                
		        		if(AppConfig.isNativeEnabled() && (m_pProducstState[i]>0))
		        		{
		        			// In native mode a bought product is additionally passed to
		        			// nativeRestoreTransactionCallback.
		        			IAPManager.nativeRestoreTransactionCallback(m_pIAPIids[i]);
		        		}
	        		}
        		}
        		else
        		{
        			if(AppConfig.isDebugEnabled()) Log.w(DEBUG_TAG, DEBUG_TAG + "/ checkProductsStateCallback - Could not get product for id: " + m_pIAPIids[i]);
        		}
        	}
        }
        else
        {
        	if(AppConfig.isDebugEnabled()) Log.e(DEBUG_TAG, DEBUG_TAG + "/ checkProductsStateCallback - Local Purchase Restore failed");
        }
    }
    
    /**
     * Loads each product's count from preferences, defaulting to 0 for IDs never saved; the array
     * is created only once and reused on later loads.
     */
    public void LoadPrefs()
    {
        boolean bShouldInit = false;
        // Mode 0 is Context.MODE_PRIVATE.
        SharedPreferences settings = m_MainActivity.getSharedPreferences(IAP_GAMESTICK_PREFS, 0);
        if(settings != null)
        {
            if(m_pIAPIids != null)
            {
            	if (m_pProducstState == null)
                {
                	m_pProducstState = new int[m_pIAPIids.length];
                }
            	
	            for(int i =0; i < m_pIAPIids.length; ++i)
	            {
	                m_pProducstState[i] = settings.getInt(m_pIAPIids[i], 0);
	                Log.d(DEBUG_TAG, DEBUG_TAG + "/ m_pProducstState["+i+"] = " + m_pProducstState[i]);
	                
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
        
        // Init products
        if(bShouldInit)
        {
        	if (m_pProducstState == null)
            {
            	m_pProducstState = new int[m_pIAPIids.length];
            }
            
            for(int i =0; i < m_pIAPIids.length; ++i)
            {
            	m_pProducstState[i] = 0;
            }
        }
        
        if(AppConfig.isDebugEnabled()) Log.d(DEBUG_TAG, DEBUG_TAG + "/ Loading IAP Purchase Data: bShouldInit = " + bShouldInit);
    }

    /**
     * Writes every count under its product ID; commit() writes synchronously, so the counts are
     * stored before callers go on to report them.
     */
    public void SavePrefs()
    {
		if(AppConfig.isDebugEnabled()) Log.d(DEBUG_TAG, DEBUG_TAG + "/ Savind IAP Purchase data");

        SharedPreferences settings = m_MainActivity.getSharedPreferences(IAP_GAMESTICK_PREFS, 0);
        if(settings != null)
        {
            SharedPreferences.Editor spEdit = settings.edit();
            if(m_pIAPIids != null)
            {
            	for (int i = 0; i < m_pIAPIids.length; ++i)
                {
                	spEdit.putInt(m_pIAPIids[i], m_pProducstState[i]);
                }
            }

            spEdit.commit();
        }
        
    }
    
    public String GetProductID(String szProductName)
    {
        // Returns the text after ".id": for "coins.id17" the index is 5, and 5+3=8 < 10 gives
        // "17"; a name ending in ".id" gives "".
        int nIdx = szProductName.indexOf(ID_KEY, 0);
		return nIdx + ID_KEY.length()  < szProductName.length() ? szProductName.substring(nIdx + ID_KEY.length()) : "";
    }

    /**
     * Inverse of GetProductID: returns the first product, in IAPManager's order, whose id contains
     * ".id" plus the given ID, or "" when none does; callers treat "" as unknown.
     */
    public String GetProductName(String szProductID)
    {
    	String szKeyMatch = ID_KEY + szProductID;
    	
    	for (IAPManager.IAPProductData product : IAPManager.getProducts())
		{
			if (product.id.contains(szKeyMatch))
			{
				return product.id;
			}
		}

		return "";
    }
    
    /**
     * Linear search of m_pIAPIids for an exact match; -1 when absent, which callers check before
     * indexing m_pProducstState.
     */
    private int GetProductIndex(String productId)
    {
    	int iapId = -1;
    	for (int i = 0; i < m_pIAPIids.length; ++i)
    	{
    		if (productId.equals(m_pIAPIids[i]))
    		{
    			iapId = i;
    			break;
    		}
    	}

    	return iapId;
    }
    
    /**
     * Prices come from the service's item list, in that list's order, not from the string
     * resources read by InitProductInfos; an empty list clears the stored prices without notifying
     * IAPManager.
     */
    public void GetPricingInfo()
    {
        //Store the IAP prices
	if (m_itemsList != null)
 	{ 
	        if(m_itemsList.size() > 0)
	        {
	            m_pIAPPrices = new String[ m_itemsList.size()];
	            for(int i=0; i<m_itemsList.size(); ++i)
	            {
	                m_pIAPPrices[i] = m_itemsList.get(i).Cost();
	            }
	        }
	        else
	        {
	            m_pIAPPrices = null;
	        }
	        
	        if (m_pIAPPrices != null)
	        {
	        	IAPManager.setIAPPricesAndApplicationDesc(m_pIAPPrices, null);
	        }
	}
    }
    
    public String GetCurrency()
    {
    	// The service's currency once items have arrived, otherwise IAPManager's default.
    	return m_szCurrency == null ? IAPManager.s_szDefaultCurrency : m_szCurrency;
    }

    public boolean IsProductAvailable(String szProductID)
    {
        if( m_itemsList != null )
         {
        for(int i=0; i<m_itemsList.size(); ++i)
        {
            // Matching ignores case, so "ABC" and "abc" count as the same item.
            if(m_itemsList.get(i).ID().toLowerCase().equals(szProductID.toLowerCase()))
                return true;
        }
        }
       return false;
    }
    
    public void MakeRequestPurchase(String szProductName)
    {   
        // The name must carry ".id" followed by a numeric store ID, since that ID is also passed
        // through Integer.parseInt, which throws on non-numeric text.
        String szProductID = GetProductID(szProductName);

        if(AppConfig.isDebugEnabled()) Log.d(DEBUG_TAG, DEBUG_TAG + "/ MakeRequestPurchase() : szProductName = " + szProductName + " szProductID = " + szProductID);

        // An item the service did not list is rejected locally with status 5 and no request is
        // sent.
        if(!IsProductAvailable(szProductID))
        {
        	//Send Failed
            IAPManager.PurchaseResponse(szProductName,5);
        }
        else
        {
            if(AppConfig.isDebugEnabled()) Log.d(DEBUG_TAG, DEBUG_TAG + "/ InAppPurchase_PurchaseItem() : " + szProductID );
            // The reply arrives in InAppPurchase_PurchaseItem_Response, or in
            // DatabaseRequestFailed on error.
            m_databaseService.InAppPurchase_PurchaseItem(szProductID, Integer.parseInt(szProductID));
        }
    }
    
    @Override
    public void InAppPurchase_PurchaseItem_Response(boolean arg0, int arg1)
    {
        if( AppConfig.isDebugEnabled()) Log.d( DEBUG_TAG, "GamestickIAPActivity/ InAppPurchase_PurchaseItem_Response: " + arg0 + " for product " + arg1 );

        // arg1 is read as the numeric item ID and mapped back to the full product name; an ID with
        // no matching product counts as a failure even when arg0 is true.
        String szProductID = String.valueOf(arg1);
        String szProductName = GetProductName(szProductID);
        boolean bSuccess = arg0 && !szProductName.isEmpty();

        //Yay purchase sucessful
        if(bSuccess)
        {
            //2 = has been bought / 3 = has not been bought
            IAPManager.PurchaseResponse(szProductName,2);
        }
        else
        {
            IAPManager.PurchaseResponse(szProductName,1);
        }

        // A successful purchase adds one to the count and is saved at once, so LoadPrefs sees it
        // on the next start.
        int nProductIndex = GetProductIndex(szProductName);
        if(bSuccess && nProductIndex >= 0 && nProductIndex < m_pProducstState.length)
        {
            m_pProducstState[nProductIndex]++;
            SavePrefs();
        }
    }
    
    @Override
    public void InAppPurchase_GetItemsForPurchase_Response(AppItems arg0, int arg1)
    {
    	if(AppConfig.isDebugEnabled()) Log.d(DEBUG_TAG, "GamestickIAPActivity/ InAppPurchase_GetItemsForPurchase_Response");
    	// Stores the purchasable list used by IsProductAvailable and GetPricingInfo; the currency
    	// is taken from the first item only.
    	m_itemsList = arg0.GetItems();

        if(m_itemsList.size() > 0)
        {
            m_szCurrency = new String( m_itemsList.get(0).Currency() );
            Log.d(DEBUG_TAG, "GamestickIAPActivity/ m_szCurrency  -> " + m_szCurrency);
        }
        
        Log.d(DEBUG_TAG, "GamestickIAPActivity/ m_itemsList.size() "+m_itemsList.size());
        for(int i=0; i<m_itemsList.size(); ++i)
        {
        	if(AppConfig.isDebugEnabled()) Log.d(DEBUG_TAG, "GamestickIAPActivity/ at "+i+" -> " + m_itemsList.get(i).Name());
        	if(AppConfig.isDebugEnabled()) Log.d(DEBUG_TAG, "GamestickIAPActivity/ at "+i+" -> " + m_itemsList.get(i).ID());
        	if(AppConfig.isDebugEnabled()) Log.d(DEBUG_TAG, "GamestickIAPActivity/ at "+i+" -> " + m_itemsList.get(i).Currency());
        }
    }
    
    @Override
    public void InAppPurchase_GetPurchasedItems_Response(AppItems arg0, int arg1)
    {
    	if(AppConfig.isDebugEnabled()) Log.d(DEBUG_TAG, "GamestickIAPActivity/ InAppPurchase_GetPurchasedItems_Response");
        // Rebuilds counts from the service's purchased list instead of adding to saved ones: all
        // reset to 0, then each purchased maintained product adds 1, so an item listed twice
        // counts 2.
        for(int i=0; i<m_pProducstState.length; ++i)
        {
            m_pProducstState[i] = 0;
        }

        Vector<AppItems.AppItem> m_purchasedItemsList = arg0.GetItems();

        for(int i=0; i<m_purchasedItemsList.size(); ++i)
        {
            String szProductName = GetProductName(m_purchasedItemsList.get(i).ID());

            if(AppConfig.isDebugEnabled()) Log.d(DEBUG_TAG, "InAppPurchase_GetPurchasedItems_Response() at "+i+" name -> " + m_purchasedItemsList.get(i).Name());
            if(AppConfig.isDebugEnabled()) Log.d(DEBUG_TAG, "InAppPurchase_GetPurchasedItems_Response() at "+i+" ID -> " + m_purchasedItemsList.get(i).ID());
            if(AppConfig.isDebugEnabled()) Log.d(DEBUG_TAG, "InAppPurchase_GetPurchasedItems_Response() at "+i+" szProductName -> " + szProductName);

            IAPManager.IAPProductData productData = IAPManager.getProductById(szProductName);
            if (productData != null && productData.isMaintained)
            {
            	// Save purchase data
	            int nProductIndex = GetProductIndex(szProductName);
	            if(nProductIndex >= 0 && nProductIndex < m_pProducstState.length)
	            {
	                m_pProducstState[nProductIndex]++;
	            }
            }
        }
        // Save products purchase state
        SavePrefs();

        // And notify purchase responses
        for(int i=0; i< m_pProducstState.length; ++i)
        {
        	// Same reporting as checkProductsStateCallback, but from the counts just rebuilt.
        	IAPManager.IAPProductData product = IAPManager.getProductById(m_pIAPIids[i]);
        	
        	if (product == null)
    		{
    			if(AppConfig.isDebugEnabled()) Log.w(DEBUG_TAG, "InAppPurchase_GetPurchasedItems_Response() - Could not get product for id: " + m_pIAPIids[i]);
    		}
    		else if (product.isMaintained)
    		{
				if(AppConfig.isDebugEnabled()) Log.d(DEBUG_TAG, "InAppPurchase_GetPurchasedItems_Response() send PurchaseResponse() for m_pIAPIids[i] = " + m_pIAPIids[i]);

		        //2 = has been bought / 3 = has not been bought
		        IAPManager.PurchaseResponse(m_pIAPIids[i], m_pProducstState[i]>0?2:3);
		        
		        if(AppConfig.isNativeEnabled() && (m_pProducstState[i]>0))
		        {
		        	IAPManager.nativeRestoreTransactionCallback(m_pIAPIids[i]);
		        }
    		}
        }
    }
    
    @Override
    public void Achievement_GetAllAchievements_Response(Achievements arg0,
            int arg1)
    {
    	if(AppConfig.isDebugEnabled()) Log.d(DEBUG_TAG, "GamestickIAPActivity/ Achievement_GetAllAchievements_Response");
    }
    
    @Override
    public void Achievement_SetAchievementComplete_Response(int arg0)
    {
    	if(AppConfig.isDebugEnabled()) Log.d(DEBUG_TAG, "GamestickIAPActivity/ Achievement_SetAchievementComplete_Response");
    }
    
    @Override
    public void Analytics_GameEvent_Response(int arg0)
    {
    	if(AppConfig.isDebugEnabled()) Log.d(DEBUG_TAG, "GamestickIAPActivity/ Analytics_GameEvent_Response");
    }
 
    @Override
    public void DatabaseRequestFailed(DatabaseInterfaceService.Request arg0, String arg1, String arg2, int arg3)
    {
    	if(AppConfig.isDebugEnabled()) Log.d(DEBUG_TAG, "GamestickIAPActivity/ DatabaseRequestFailed " + "arg0 = " + arg0 + ", arg1 = " + arg1 + ", arg2 = " + arg2 + ", arg3 = " + arg3);
    	// A failed purchased-items request falls back to the saved counts, so the game still
    	// receives a state for each product.
    	if (arg0 == DatabaseInterfaceService.Request.InAppPurchase_GetPurchasedItems)
    	{
    		 checkProductsStateCallback();
    	}
    	else if (arg0 == DatabaseInterfaceService.Request.InAppPurchase_PurchaseItem)
    	{
    		// Only this server error reports a purchase failure (status 1, empty name); other
    		// purchase errors are only logged.
    		if (arg1.equals(new String("server_error")) && arg2.contains(new String("payment can not be made")))
    		{
				IAPManager.PurchaseResponse("",1);
    		}
    	}
    	
    }
    
    @Override
    public void Game_LoadState_Response(InputStream arg0, int arg1)
    {
    	if(AppConfig.isDebugEnabled()) Log.d(DEBUG_TAG, "GamestickIAPActivity/ Game_LoadState_Response");
    }
 
    @Override
    public void Game_SaveState_Response(int arg0)
    {
    	if(AppConfig.isDebugEnabled()) Log.d(DEBUG_TAG, "GamestickIAPActivity/ Game_SaveState_Response");
    }
    
    @Override
    public void InAppPurchase_GetPurchasedItemURL_Response(String arg0, int arg1)
    {
    	if(AppConfig.isDebugEnabled()) Log.d(DEBUG_TAG, "GamestickIAPActivity/ InAppPurchase_GetPurchasedItemURL_Response");
    }
       
    @Override
    public void LeaderBoard_GetNearest_Response(LeaderboardData arg0, int arg1)
    {
    	if(AppConfig.isDebugEnabled()) Log.d(DEBUG_TAG, "GamestickIAPActivity/ LeaderBoard_GetNearest_Response");
    }
 
    @Override
    public void LeaderBoard_GetRange_Response(LeaderboardData arg0, int arg1)
    {
    	if(AppConfig.isDebugEnabled()) Log.d(DEBUG_TAG, "GamestickIAPActivity/ LeaderBoard_GetRange_Response");
    }
    
    @Override
    public void LeaderBoard_GetTop50_Response(LeaderboardData arg0, int arg1)
    {
    	if(AppConfig.isDebugEnabled()) Log.d(DEBUG_TAG, "GamestickIAPActivity/ LeaderBoard_GetTop50_Response");
    }

    @Override
    public void LeaderBoard_SaveScore_Response(int arg0)
    {
    	if(AppConfig.isDebugEnabled()) Log.d(DEBUG_TAG, "GamestickIAPActivity/ LeaderBoard_SaveScore_Response");
    }
    
    @Override
    public void DownloadFailed(String arg0, String arg1, String arg2)
    {
    	if(AppConfig.isDebugEnabled()) Log.d(DEBUG_TAG, "GamestickIAPActivity/ DownloadFailed");
    }

    @Override
    public void DownloadProgress(String arg0, int arg1)
    {    
    	if(AppConfig.isDebugEnabled()) Log.d(DEBUG_TAG, "GamestickIAPActivity/ DownloadProgress");
    }
      
    @Override
    public void DownloadSuccess(String arg0, String arg1)
    {
    	if(AppConfig.isDebugEnabled()) Log.d(DEBUG_TAG, "GamestickIAPActivity/ DownloadSuccess");
    }

    /**
     * Offline, reports the saved counts at once; online, asks the service, whose answer arrives in
     * InAppPurchase_GetPurchasedItems_Response or DatabaseRequestFailed. The class-level lock
     * covers only this dispatch, not the later callback.
     */
    public void restoreDatabase()
	{
		synchronized (GamestickIAPActivity.class)
		{
            if(!IAPManager.isConnected())
            {
               checkProductsStateCallback();
            }
            else
            {
                m_databaseService.InAppPurchase_GetPurchasedItems(0);
            }
            if(AppConfig.isDebugEnabled()) Log.d(DEBUG_TAG, "restoring transactions");
		}
	}

}
