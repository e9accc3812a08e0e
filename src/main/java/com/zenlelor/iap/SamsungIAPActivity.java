/*
 * Runs Samsung in-app purchase requests for the app's IAPManager one at a time: executeIAPAction
 * makes an IAPAction current in the static s_CurrentAction, or appends it to the static
 * s_IAPRequestQueue when another is running, and each finishing path sets s_CurrentAction to null
 * and calls checkRequestQueue to start the next. startIAPCheck verifies the Samsung IAP package.
 * GetItems then binds the service and fetches the item list, while Purchase and Restore first open
 * the Samsung account activity and continue in onActivityResult, onSucceedInitIap and the listener
 * callbacks. Results come back as product details, ownership flags persisted in SharedPreferences
 * keyed by product id, and codes passed to IAPManager.PurchaseResponse. Initialize must run first,
 * since it stores the activity, sizes the per-product arrays and registers this object as the
 * helper's listener.
 */
package com.zenlelor.iap;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import com.zenlelor.iap.samsung.helper.SamsungIapHelper;
import com.zenlelor.iap.samsung.vo.ErrorVO;
import com.zenlelor.iap.samsung.vo.InBoxVO;
import com.zenlelor.iap.samsung.vo.ItemVO;
import com.zenlelor.iap.samsung.vo.PurchaseVO;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Locale;
import java.util.Queue;

/**
 * Implements the four helper listener interfaces, so the init, inbox list, item list and
 * purchase-finished results of SamsungIapHelper arrive on this object once Initialize has
 * registered it.
 */
public class SamsungIAPActivity implements SamsungIapHelper.OnInitIapListener, SamsungIapHelper.OnGetInboxListListener, SamsungIapHelper.OnGetItemListListener, SamsungIapHelper.OnPurchaseFinishedListener
{
	private final String DEBUG_TAG = "[NwIAPLib][Java][SamsungIAPActivity]";	
	/**
	 * Activity
	 */
	private static Activity 	mainActivity;
  

	/**
	 * Shared Preference
	 */
	private static final String IAP_SAMSUNG_PREFS = "IAP_SAMSUNG";
	/**
	 * Ownership flag per product, parallel to m_pIAPIids: 1 means owned, 0 means not. LoadPrefs
	 * fills it from preferences, OnFinishedPurchase and sendPurchaseInfoToApp update it, and
	 * savePrefs writes it back; it stays null until LoadPrefs runs with ids present.
	 */
	private int[] 	m_pProducstState = null;
	
	/**
	 * ITEM
	 */
	private String mItemType = "10";
	/**
	 * Read from settings in Initialize; a null value disables IAP. It is passed to the item list,
	 * purchase and inbox queries.
	 */
	private String mItemGroupId = null;
	/**
	 * Item of the latest Purchase action, set in executeIAPAction; onSucceedInitIap buys it and
	 * onActivityResult reports results against it.
	 */
	private String mItemId = null;
	/**
	 * Stays 0 unless the build is a development build; passed to SamsungIapHelper.getInstance.
	 */
	private int    mIapMode; // IAP operation mode, 1 for development builds

	/**
	 * Caches of the last item list and inbox list; each successful callback clears and refills
	 * them before they are read.
	 */
	private ArrayList<ItemVO> 			mItemVOList 	= new ArrayList<ItemVO>();
	private ArrayList<InBoxVO> 			mInboxVOList 	= new ArrayList<InBoxVO>();

	/**
	 * IAP
	 */
	private static final String IAP_ACTION_PARAM_KEY_ITEM_ID 				= "item.id";
	/**
	 * Boolean extra; when true and the Samsung IAP package is missing, startIAPCheck starts its
	 * installation instead of skipping the action.
	 */
	private static final String IAP_ACTION_PARAM_KEY_FORCE_IAP_INSTALL 		= "forceinstall";

	/**
	 * Set only at the end of Initialize, and most methods below call it without a null check, so
	 * Initialize must have gone that far.
	 */
	private SamsungIapHelper mSamsungIapHelper  = null;    

	/**
	 * Prices, names and descriptions share their indexes with m_pIAPIids; Initialize fills them
	 * with empty strings and sendProductInfoToApp overwrites the entries for returned items.
	 */
	private String[]				m_pIAPPrices 	= null;
	private String[]				m_pIAPProductNames = null;
	private String[]				m_pIAPDesc 		= null;
	/**
	 * Product ids from IAPManager.getIAPList; index i here is index i in the three arrays above
	 * and in m_pProducstState.
	 */
	private String[]				m_pIAPIids 		= null;
	/**
	 * Taken from the first item processed by sendProductInfoToApp; GetCurrency falls back to the
	 * IAPManager default while it is null.
	 */
	private String					m_pIAPCurrencyUnit 	= null;
  
	/**
	 * Static, so it is shared by all instances; actions wait here in FIFO order while another
	 * action is current.
	 */
	private static Queue<IAPAction> s_IAPRequestQueue = new LinkedList<IAPAction>(); //urmeaza sa execut comenzile de iap
	/**
	 * A non-null value means an action is running, and executeIAPAction then queues new actions.
	 * Every finishing path must reset it to null and call checkRequestQueue, or queued actions
	 * never start.
	 */
	private static IAPAction		s_CurrentAction = null; //comanda curenta care se executa

	/**
	 * Set when startIAPCheck launches the IAP package install; onResume uses it to restart the
	 * list and restore requests once the package is usable.
	 */
	private static boolean 		s_bWaitingForIapInstall = false;
	
	  
	public SamsungIAPActivity(){
	}
	
	/**
	 * Order matters here: the activity is stored before LoadPrefs reads preferences, and the ids
	 * are fetched before the arrays are sized from them. Either early return leaves the helper
	 * null and the arrays unset.
	 */
	public void Initialize(Activity mainActivity)
	{
		if ( AppConfig.isDebugEnabled() )
			Log.d(DEBUG_TAG, "Initialize()");
			
		SamsungIAPActivity.mainActivity = mainActivity; 
		
		mItemGroupId = AppConfig.getSetting(AppConfig.Setting.ID.SAMSUNG_GROUPID);
		// Without a group id, IAP is disabled as a whole and no listener is registered.
		if ( null == mItemGroupId )
		{
			Log.e(DEBUG_TAG, "Setting not found for samsung group id.Disabling iap..");
			IAPManager.disableIAP();
			return;
		}
		
		if ( AppConfig.s_bDevelopementBuild )
			mIapMode = 1;
		
		/**
		 * Check if ids are correct
		 */
		m_pIAPIids = IAPManager.getIAPList();
		// No id list: the market is flagged as disabled and the state arrays and preferences stay
		// unloaded.
		if (m_pIAPIids == null)
		{
			AppConfig.s_bDisableMarket = true;
			return;
		}
		
		/**
		 * Init IAP
		 */
	 
		LoadPrefs();
		// Sizing the arrays to the id count and filling them with empty strings means products
		// missing from a later item list still hold non-null values when the arrays are published.
		m_pIAPPrices = new String[m_pIAPIids.length];
		m_pIAPDesc = new String[m_pIAPIids.length];
		m_pIAPProductNames = new String[m_pIAPIids.length];
		for(int i=0;i<m_pIAPIids.length;i++)
		{
			m_pIAPPrices[i]="";
			m_pIAPDesc[i]="";
			m_pIAPProductNames[i]="";
		}		

	  
		// The helper is obtained with the chosen mode, and this object is registered for all four
		// callbacks used below.
		mSamsungIapHelper 	= SamsungIapHelper.getInstance(mainActivity, mIapMode);
		mSamsungIapHelper.setOnInitIapListener(this);
		mSamsungIapHelper.setOnGetItemListListener(this);
		mSamsungIapHelper.setOnGetInboxListListener(this);
		mSamsungIapHelper.setPurchaseFinishedListener(this);

	}

  
  
	/**
	 * Starts at most one queued action. Callers reset s_CurrentAction first; otherwise
	 * executeIAPAction would append the polled action back at the tail.
	 */
	public void checkRequestQueue()
	{
		if ( s_IAPRequestQueue != null && s_IAPRequestQueue.isEmpty() == false )
		{
			IAPAction action = s_IAPRequestQueue.poll();
			executeIAPAction(action);
		}
	}
  
	/**
	 * Executa comenzile 
	 * @param action
	 */
	public void executeIAPAction(IAPAction action)
	{
		// A missing extra counts as false, so only actions that set the flag can trigger the
		// package install.
		boolean shouldForceIapInstall = action.getExtraParam(IAP_ACTION_PARAM_KEY_FORCE_IAP_INSTALL) == null ? false : (Boolean) action.getExtraParam(IAP_ACTION_PARAM_KEY_FORCE_IAP_INSTALL);

		// Queued actions wait until some finishing path calls checkRequestQueue.
		if ( null != s_CurrentAction ) //in cazul in care se executa altceva, adaug comanda in coada
		{
			s_IAPRequestQueue.add(action);
			return;
		}

		// The slot is claimed before dispatch, and each branch below or the asynchronous callbacks
		// it starts must release it.
		s_CurrentAction	= action;

		switch (action.getType())
		{
			// GetItems and Restore share startIAPCheck, which branches on the type of the current
			// action.
			case GetItems:
				if ( AppConfig.isDebugEnabled() )
					Log.e(DEBUG_TAG, "Getting item list");
				startIAPCheck(shouldForceIapInstall);
				break;
			case Restore:
				if ( AppConfig.isDebugEnabled() )
					Log.e(DEBUG_TAG, "Getting purchase hystory");
				startIAPCheck(shouldForceIapInstall);
				break;
				
			case Purchase:
			{
				// A purchase without an item id is dropped without any PurchaseResponse, and the
				// next queued action starts.
				if ( action.getExtraParam(IAP_ACTION_PARAM_KEY_ITEM_ID) == null )
				{
					if ( AppConfig.isDebugEnabled() )
						Log.e(DEBUG_TAG, "Purchase item: Error: No item id");
					s_CurrentAction = null; //mark operation as done
					checkRequestQueue();
					return;
				}

				mItemId = (String) action.getExtraParam(IAP_ACTION_PARAM_KEY_ITEM_ID); 
				if ( AppConfig.isDebugEnabled() )
					Log.e(DEBUG_TAG, "Purchase item: " + mItemId);
				
				// With no ids or no state (Initialize returned early, or Cleanup ran), the
				// purchase is reported with code 0 and the slot is released.
				if ( null == m_pIAPIids || null == m_pProducstState )
				{
					if ( AppConfig.isDebugEnabled() )
						Log.e(DEBUG_TAG, "m_pIAPIids || m_pProducstState null.Canceling purchase");
					if ( s_CurrentAction.getType() == IAPAction.Type.Purchase && s_CurrentAction.getExtraParam(IAP_ACTION_PARAM_KEY_ITEM_ID) != null )
						IAPManager.PurchaseResponse((String) s_CurrentAction.getExtraParam(IAP_ACTION_PARAM_KEY_ITEM_ID), 0);
					s_CurrentAction = null; //mark operation as done

					checkRequestQueue();
					return;
				}
				
				/*
				 * For SamsungIAP we don't allow to purchase owned maintained products.
				 */			
 
				boolean isIAPOwned = false;
				// Only maintained products are checked for ownership; consumables always go on to
				// startIAPCheck. Example: a maintained product whose stored flag is 1 gets the
				// item-owned dialog instead of a purchase.
				IAPManager.IAPProductData product = IAPManager.getProductById(mItemId);	
				if ( product != null && product.isMaintained == true )
					isIAPOwned = m_pProducstState[ getProductIndex(mItemId) ] == 1;
				if ( isIAPOwned == false )
				{
					// The action stays current here; the account activity and payment callbacks
					// release it later.
					startIAPCheck(shouldForceIapInstall);
					return;
				}
				else
				{
					if ( AppConfig.isDebugEnabled() )
						Log.w(DEBUG_TAG, "item "+ mItemId + "owned.Canceling purchase");
					// For an owned product, the dialog is shown and the slot is released without
					// calling PurchaseResponse.
					mSamsungIapHelper.showIapDialog(mainActivity, 
							mainActivity.getString(IAPManager.getIdentifier("in_app_purchase","string")),
	        				mainActivity.getString(IAPManager.getIdentifier("msg_item_owned", "string")), 
	        				false, 
	        				null);
					s_CurrentAction = null; //mark operation as done
					checkRequestQueue();
				}
				break;
			}

			default:
				checkRequestQueue();
				break;	
		}
	}  
  
	/*
	 * preferences
	 */

	private void LoadPrefs()
	{	
		if ( AppConfig.isDebugEnabled() )
			Log.d(DEBUG_TAG, "Loading IAP Purchase Data");
		// Mode 0 opens the private IAP_SAMSUNG file; each product id is a key whose int value is
		// the ownership flag, defaulting to 0 when absent.
		SharedPreferences settings = mainActivity.getSharedPreferences(IAP_SAMSUNG_PREFS, 0);
		if (settings != null && m_pIAPIids != null)
		{
			// Allocated only once; a later call reuses the existing array and overwrites each
			// entry from preferences.
			if ( m_pProducstState == null )
				m_pProducstState = new int[m_pIAPIids.length];
		
			for(int i = 0;i<m_pIAPIids.length; i++)
				m_pProducstState[i] =  settings.getInt(m_pIAPIids[i], 0);
		}
	}
  
	/**
	 *  This function saves the purchased state to prefs.
	 */
	public void savePrefs()
	{
		if ( AppConfig.isDebugEnabled() )
			Log.d(DEBUG_TAG, "Savind IAP Purchase data");
		// Writes one int per product id, using the same keys that LoadPrefs reads.
		SharedPreferences settings = mainActivity.getSharedPreferences(IAP_SAMSUNG_PREFS, 0);

		if (settings != null) 
		{
			SharedPreferences.Editor spEdit = settings.edit();
			if (m_pIAPIids != null)
			{
				for(int i=0;i<m_pIAPIids.length;i++)
				{
					// Requires m_pProducstState to be at least as long as m_pIAPIids, as LoadPrefs
					// sizes it.
					spEdit.putInt(m_pIAPIids[i], m_pProducstState[i]);
				}
			}
			// commit writes synchronously and returns whether it succeeded; that result is not
			// checked.
			spEdit.commit();
		}
	}
  
	/**
	 * Get the index in which this product ID is found
	 * This assumes that we do have the m_pIAPIids populated
	 */
	private int getProductIndex(String productId)
	{
		// Returns -1 when the id is absent. Matching is exact and case-sensitive, and the first
		// match wins.
		int iapId=-1;	
    
		// Requires m_pIAPIids to be non-null.
		for ( int i = 0; i < m_pIAPIids.length; i++ )
		{
			if ( productId.equals(m_pIAPIids[i]) )
			{
				iapId = i;
				break;
			}
		}
    
		return iapId;
	}
  
  
	void onResume()
	{  
		// Acts only after startIAPCheck launched the package install; otherwise resuming does
		// nothing.
		if ( s_bWaitingForIapInstall )
		{
			if ( mainActivity != null && mSamsungIapHelper != null )
			{
				// Once the package is installed and valid, any queue is replaced by GetItems
				// followed by Restore, the first starts at once and the waiting flag is cleared.
				// If the package is not there yet, the flag stays set and the next resume checks
				// again.
				if ( mSamsungIapHelper.isInstalledIapPackage(mainActivity) && mSamsungIapHelper.isValidIapPackage(mainActivity) )
				{
					s_IAPRequestQueue.clear();
					IAPAction iapActionList = new IAPAction(IAPAction.Type.GetItems, null);
					IAPAction iapActionRestore = new IAPAction(IAPAction.Type.Restore, null);
					s_IAPRequestQueue.add(iapActionList);
					s_IAPRequestQueue.add(iapActionRestore);
					s_CurrentAction = null;
					checkRequestQueue();
					s_bWaitingForIapInstall = false;
				}
			}
			else
			{
				// Reached when the activity or helper is gone: a pending purchase is reported with
				// code 1 and the queue is dropped, while the waiting flag stays set.
				if ( s_CurrentAction.getType() == IAPAction.Type.Purchase && s_CurrentAction.getExtraParam(IAP_ACTION_PARAM_KEY_ITEM_ID) != null )
					IAPManager.PurchaseResponse((String) s_CurrentAction.getExtraParam(IAP_ACTION_PARAM_KEY_ITEM_ID), 1);
				s_CurrentAction = null; //comanda terminata, pun marker pe nici una
				s_IAPRequestQueue.clear(); //comenzile care mai erau in coada le clear
			}
			
		}
	}
    
	/**
	 * Check products state(restore purchases)
	 */
	public void checkProductsStateCallback()
	{
		// Offline restore from the stored flags alone, with no Samsung call; it needs the state
		// loaded by Initialize.
		if ( null == m_pIAPIids || null == m_pProducstState )
		{
			if ( AppConfig.isDebugEnabled() )
				Log.e(DEBUG_TAG, "checkProductsStateCallback - Local Purchase Restore failed");
			return;
		}
		
		for(int i=0; i < m_pIAPIids.length; i++)
		{
			IAPManager.IAPProductData product = IAPManager.getProductById(m_pIAPIids[i]);
			
			if ( product == null )
			{
				if ( AppConfig.isDebugEnabled() )
					Log.w(DEBUG_TAG, "checkProductsStateCallback - Could not get procuct for id: " + m_pIAPIids[i]);
				continue;
			}

			/*
			 * All maintained products was restored since we read SharedPreferences in Initialize() 
			 */
			if ( product.isMaintained )
			{
				// Uses the same codes as sendPurchaseInfoToApp: 7 for a stored flag of 1, 3
				// otherwise. Example: a maintained product saved as 0 is reported with 3.
				// Non-maintained products are not reported.
				IAPManager.PurchaseResponse(
						m_pIAPIids[i], 
						m_pProducstState[i] == 1 ? 7 : 3);
			}
		}
	}
	
	/**
	 * Requests the product list from Samsung IAP.
	 */
	public void CheckProductsState() {
		// No extras are set, so a missing IAP package skips this request instead of installing it.
		IAPAction iapAction = new IAPAction(IAPAction.Type.GetItems, null);
		executeIAPAction(iapAction);
	}
  
	/**
     * Fills the product details from local string resources when not connected.
     */
	public void InitProductInfos()
	{
		// Runs only when IAPManager reports no connection; it fills product details from string
		// resources named reduced_id plus _title, _description and _price.
		if ( IAPManager.isConnected() )
			return;
		
		// All five arrays have the product count as their length; entries stay null past the last
		// product that was copied.
		String[] iapIds = new String[IAPManager.getProducts().size()];
		String[] iapLocalIds = new String[IAPManager.getProducts().size()];
		String[] iapTitles = new String[IAPManager.getProducts().size()];
		String[] iapDescriptions = new String[IAPManager.getProducts().size()];
		String[] iapPrices = new String[IAPManager.getProducts().size()];

		int currentProduct = 0;
		boolean all_ok = true;
		for(IAPManager.IAPProductData product : IAPManager.getProducts())
		{
			// getIdentifier returns 0 for a missing resource; the product field then keeps
			// whatever value it already had.
			int id_title = IAPManager.getIdentifier(product.reduced_id + "_title", "string");
			if ( id_title == 0 )
			{
				if ( false == IAPManager.isNativeEnabled() )
					Log.e(DEBUG_TAG, "String " + product.reduced_id+"_title not found. Make sure you added strings_iap _products.xml in res/values folder");
			}
			else
			{
				product.title = mainActivity.getString(id_title);
			}

			int id_description = IAPManager.getIdentifier(product.reduced_id + "_description", "string");
			if ( id_description == 0 )
			{
				if ( false == IAPManager.isNativeEnabled() )
					Log.e(DEBUG_TAG, "String " + product.reduced_id+"_description not found. Make sure you added strings_iap _products.xml in res/values folder");
			}
			else
			{
				product.description = mainActivity.getString(id_description);
			}

			int id_price = IAPManager.getIdentifier(product.reduced_id + "_price", "string");
			if ( id_price == 0 )
			{
				if ( false == IAPManager.isNativeEnabled() )
					Log.e(DEBUG_TAG, "String " + product.reduced_id+"_price not found. Make sure you added strings_iap _products.xml in res/values folder");
			}
			else
			{
				product.price = mainActivity.getString(id_price);
			}

			// all_ok stays false once any product lacks a field, so later products are not copied
			// either and nothing is published. Example: with three products where the second has
			// no price, only the first is copied and setAllIAPProductDetails is skipped.
			all_ok = all_ok && product.reduced_id != null && product.id != null && product.title != null && product.description != null && product.price != null;

			if ( all_ok )
			{
				iapLocalIds		[currentProduct]= product.reduced_id;
				iapIds	 		[currentProduct]= product.id;
				iapTitles		[currentProduct]= product.title;
				iapDescriptions	[currentProduct]= product.description;
				iapPrices		[currentProduct]= product.price;
				++currentProduct;
			}
		}

		if ( all_ok )
		{
			// The currency argument and the last argument are single spaces, because no store data
			// is available offline.
			IAPManager.setAllIAPProductDetails(iapIds, iapLocalIds, iapPrices, iapTitles, iapDescriptions, " ", " ");
		}
		else if ( AppConfig.isDebugEnabled() )
		{
			Log.e(DEBUG_TAG, "IAP Products not set up properly");
		}
		
		if ( AppConfig.isDebugEnabled() )
		{
			// Debug-only dump of every product's fields after the update.
			for ( int i = 0; i < IAPManager.getProducts().size(); ++i )
			{
				IAPManager.IAPProductData product = IAPManager.getProducts().get(i);
				
				Log.v(DEBUG_TAG, "PRODUCTS[" + i + "].id=" 			+ product.id	 			 ); 
				Log.v(DEBUG_TAG, "PRODUCTS[" + i + "].reduces_is=" 		+ product.reduced_id 			 ); 
				Log.v(DEBUG_TAG, "PRODUCTS[" + i + "].title=" 		+ product.title 			 ); 
				Log.v(DEBUG_TAG, "PRODUCTS[" + i + "].descriptions=" 	+ product.description  ); 
				Log.v(DEBUG_TAG, "PRODUCTS[" + i + "].price=" 		+ product.price 			 ); 
			}
		}
	}
  
	public void RestorePurchases() 
	{	
		// Offline, the stored flags are replayed through checkProductsStateCallback; online, a
		// Restore action runs with package install forced.
		if ( !IAPManager.isConnected() )
		{
			checkProductsStateCallback();
		}
		else
		{
			IAPAction iapAction = new IAPAction(IAPAction.Type.Restore, null);
			iapAction.putExtraParam(IAP_ACTION_PARAM_KEY_FORCE_IAP_INSTALL, true);
			executeIAPAction(iapAction);
		}
	}  
  
	public void makeRequestPurchase(String itemId)
	{
		// The purchase carries the item id and forces the package install when it is missing.
		HashMap<String, Object> extraParams = new HashMap<String, Object>();
		extraParams.put(IAP_ACTION_PARAM_KEY_ITEM_ID, itemId);
		extraParams.put(IAP_ACTION_PARAM_KEY_FORCE_IAP_INSTALL, true);
		executeIAPAction(new IAPAction(IAPAction.Type.Purchase, extraParams)); 
	}
	
	public void GetPricingInfo()
	{
		if ( AppConfig.isDebugEnabled() )
			Log.v(DEBUG_TAG, "GetPricingInfo()");
		
		// Passes the price array as it stands: empty strings until an item list has succeeded, and
		// null before Initialize sized it or after Cleanup.
		IAPManager.setIAPPricesAndApplicationDesc( m_pIAPPrices, null );
	}
  
  
  	/**
   	* Check if IAP is supported
   	*/
	private void startIAPCheck(boolean force_iap_install)
  	{
		// Debug log for a call made with no current action; the switch below reads
		// s_CurrentAction.
		if ( null == s_CurrentAction && AppConfig.isDebugEnabled() ) Log.e(DEBUG_TAG, "No action in iapcheck");
		// Three outcomes: an installed package is validated and used; a missing package is
		// installed when forced; otherwise the action is skipped and the queue continues.
		if ( true == mSamsungIapHelper.isInstalledIapPackage(mainActivity) )
		{
			/* Check to see if it's a valid IAP package*/
			boolean bValidIAPPackage = mSamsungIapHelper.isValidIapPackage(mainActivity);
			if ( true == bValidIAPPackage )
			{
				 // GetItems binds the service directly. Purchase and Restore first open the
				 // Samsung account activity, whose result returns to onActivityResult with request
				 // code 2.
				 switch(s_CurrentAction.getType())
				 {
				 	case GetItems:
				 		getItemListService();
				 		break;
				 	case Purchase:
				 	case Restore:
				 	{
				 		 mSamsungIapHelper.showProgressDialog(mainActivity);
				 		 mSamsungIapHelper.startAccountActivity(mainActivity);
				 		 break;
				 	}
	        		default:
	        			Log.i(DEBUG_TAG, "ERROR! Samsung IAP. Current Request not set.");
				 }
			} 
			else 
			{
				// An invalid package ends the whole chain: dialog, code 1 for a pending purchase,
				// queue dropped and slot released.
				mSamsungIapHelper.showIapDialog(mainActivity, 
						mainActivity.getString(IAPManager.getIdentifier("in_app_purchase","string")),
						mainActivity.getString(IAPManager.getIdentifier("invalid_iap_package","string")),
						false,
						null);
				
				if ( s_CurrentAction.getType() == IAPAction.Type.Purchase && s_CurrentAction.getExtraParam(IAP_ACTION_PARAM_KEY_ITEM_ID) != null )
					IAPManager.PurchaseResponse((String) s_CurrentAction.getExtraParam(IAP_ACTION_PARAM_KEY_ITEM_ID), 1);

				s_IAPRequestQueue.clear(); //comenzile care mai erau in coada le clear
				s_CurrentAction=null; //trec campul de executia curenta ca fiind null ca sa mi se execute din nou prima comanda

				if ( AppConfig.isDebugEnabled() )
					Log.d(DEBUG_TAG, "Invalid IAP Package!!");
			}
		} 
		else if ( force_iap_install )
		{
			// Install path: a pending purchase is reported with code 0, the queue is dropped and
			// the slot released, and the waiting flag lets onResume re-queue GetItems and Restore
			// after installation.
			mSamsungIapHelper.installIapPackage(mainActivity);
			if ( s_CurrentAction.getType() == IAPAction.Type.Purchase && s_CurrentAction.getExtraParam(IAP_ACTION_PARAM_KEY_ITEM_ID) != null )
				IAPManager.PurchaseResponse((String) s_CurrentAction.getExtraParam(IAP_ACTION_PARAM_KEY_ITEM_ID), 0);
			s_IAPRequestQueue.clear(); //comenzile care mai erau in coada le clear
			s_CurrentAction=null; //trec campul de executia curenta ca fiind null ca sa mi se execute din nou prima comanda
			s_bWaitingForIapInstall = true;
		}
		else
		{
			// Not installed and not forced: the action ends silently and the next queued action
			// runs.
			s_CurrentAction=null; //trec campul de executia curenta ca fiind null ca sa mi se execute din nou prima comanda
			checkRequestQueue();
		}
	}	
	  
	  
	/**
	 * Binding is asynchronous. On success the item list request is made with the group id, the
	 * literal arguments 1 and 15 and mItemType, and its result arrives in onFinishedGetItemList;
	 * on failure the dialog is shown and the slot released.
	 */
	public void getItemListService() {
	    /* bindIapService() is for asynchronous Samsung Api call. */
	    mSamsungIapHelper.bindIapService(new SamsungIapHelper.OnIapBindListener() {
		    @Override
		    public void onBindIapFinished(int errorCode) {
		    	if ( errorCode == 0 )
		    	{
			    	mSamsungIapHelper.safeGetItemList(mainActivity, 
			    			mItemGroupId, 
			    			1, 
			    			15, 
			    			mItemType);
		    	}
		    	else
		    	{
		    		mSamsungIapHelper.dismissProgressDialog();
	        
		    		mSamsungIapHelper.showIapDialog(mainActivity, 
		    				mainActivity.getString(IAPManager.getIdentifier("in_app_purchase","string")),
		    				mainActivity.getString(IAPManager.getIdentifier("msg_iap_service_bind_failed","string")), 
		    				false, 
		    				null);

		    		s_CurrentAction = null; //comanda terminata, pun marker pe nici una
		    		checkRequestQueue();
		    	}
		    }
	    });
	}

  
	/**
	 * Same body as bindIapService: after binding, safeInitIap leads to onSucceedInitIap, which
	 * picks the next step from the current action's type, here the inbox query.
	 */
	public void getItemInboxListService() {
	    /* bindIapService() is for Samsung Api call. */
	    mSamsungIapHelper.bindIapService(new SamsungIapHelper.OnIapBindListener() {
		    @Override
		    public void onBindIapFinished(int errorCode) {
		    	if ( errorCode == 0 )
		    	{
		    		mSamsungIapHelper.safeInitIap(mainActivity);
		    	}
		    	else
		    	{
		    		mSamsungIapHelper.dismissProgressDialog();
		    		mSamsungIapHelper.showIapDialog(mainActivity,
		    				mainActivity.getString(IAPManager.getIdentifier("in_app_purchase","string")), 
		    				mainActivity.getString(IAPManager.getIdentifier("msg_iap_service_bind_failed","string")), 
		    				false, 
		    				null);
		    		
		    		s_CurrentAction = null; //comanda terminata, pun marker pe nici una
					checkRequestQueue();
		    	}
		    }
	    });
	}
  
	  
	/**
	 * Used for purchases; on a successful bind, onSucceedInitIap starts the payment, and on
	 * failure the dialog is shown and the slot released.
	 */
	public void bindIapService() {
	    /* bindIapService() is for Samsung Api call. */
	    mSamsungIapHelper.bindIapService(new SamsungIapHelper.OnIapBindListener() {
	    	@Override
	    	public void onBindIapFinished(int errorCode) {
		    	if ( errorCode == 0 )
		    	{
		        mSamsungIapHelper.safeInitIap(mainActivity);
		    	}
		    	else
		    	{
		    		mSamsungIapHelper.dismissProgressDialog();
		    		mSamsungIapHelper.showIapDialog(mainActivity,
		    				mainActivity.getString(IAPManager.getIdentifier("in_app_purchase","string")),
		    				mainActivity.getString(IAPManager.getIdentifier("msg_iap_service_bind_failed","string")),
		    				false,
		    				null);
		    		
		    		s_CurrentAction = null; //comanda terminata, pun marker pe nici una
					checkRequestQueue();
		    	}
	    	}
	    });
	}
  
	  
	public void onActivityResult(int _requestCode, int _resultCode, Intent _intent) 
	{
		switch(_requestCode)
		{
			// -1 and 0 are Activity.RESULT_OK and RESULT_CANCELED.
			case 2: // account check
			{
				if(-1 == _resultCode)
				{
					// After a successful account check, GetItems initialises directly, while
					// Purchase and Restore bind the service first; all three go on to
					// onSucceedInitIap.
					switch(s_CurrentAction.getType())
					{
						case GetItems:
							mSamsungIapHelper.safeInitIap(mainActivity);
							return;
						case Purchase:
							bindIapService();
					    	return;
						case Restore:
							getItemInboxListService();
							return;
				        default:
				        	Log.i(DEBUG_TAG, "Error! Current Request not set!");
				        	return;
			        }
	        	} 
				else if(0 == _resultCode) 
		        {
					mSamsungIapHelper.dismissProgressDialog();
					if ( s_CurrentAction.getType() == IAPAction.Type.Purchase )
	    				IAPManager.PurchaseResponse(mItemId, 0);
					s_CurrentAction = null; //comanda terminata, pun marker pe nici una
	    			checkRequestQueue();
				}
				break;
			}
			case 1: // payment
			{
				// An intent without extras is reported as a failed payment and ends the action
				// there, so the RESULT_OBJECT read below is reached only when extras was present.
				int statusCode = 1;
				String errorString = "";
				if(null != _intent)
				{
					// Pick up the bundle from the given intent(_intent)
					Bundle extras = _intent.getExtras();
					if( null != extras)
					{
						String thirdPartyName = extras.getString("THIRD_PARTY_NAME");
						// Keys read from the payment result bundle; STATUS_CODE 0 together with
						// RESULT_OK means payment succeeded.
						statusCode = extras.getInt("STATUS_CODE");
						errorString = extras.getString("ERROR_STRING");
						String itemId = extras.getString("ITEM_ID");
					
						if ( AppConfig.isDebugEnabled() )
						{
							Log.i(DEBUG_TAG, "Extras is: " + extras.toString());
							Log.i(DEBUG_TAG, 	"3rdParty Name : " + thirdPartyName + "\n"
											+   "ItemId        : " + itemId + "\n"
											+   "StatusCode    : " + statusCode + "\n"
											+   "errorString   : " + errorString);
						}
					}
					else
					{
        			
						mSamsungIapHelper.showIapDialog(mainActivity, 
								mainActivity.getString(IAPManager.getIdentifier("dlg_title_payment_error","string")),
								mainActivity.getString(IAPManager.getIdentifier("msg_payment_was_not_processed_successfully","string")),
            					false, 
            					null);

						if ( s_CurrentAction != null && s_CurrentAction.getType() == IAPAction.Type.Purchase )
		    				IAPManager.PurchaseResponse(mItemId, 1);
						s_CurrentAction = null; //comanda terminata, pun marker pe nici una
		    			checkRequestQueue();
		    			break;
					}
					// On RESULT_OK with status 0, the RESULT_OBJECT string is parsed into a
					// PurchaseVO and handed to verifyPurchaseResult. The action stays current
					// until OnFinishedPurchase releases it.
					if (-1 == _resultCode)
					{
						if (statusCode == 0)
						{
							PurchaseVO purchaseVO = new PurchaseVO(extras	.getString("RESULT_OBJECT"));
							mSamsungIapHelper.verifyPurchaseResult(mainActivity, purchaseVO);
						} 
						else 
						{	        			
							// The error string from the result bundle is shown as is, and the
							// purchase is reported with code 1.
							mSamsungIapHelper.showIapDialog(mainActivity, 
									mainActivity.getString(IAPManager.getIdentifier("dlg_title_payment_error","string")),
									errorString, 
									false, 
									null);

							if ( s_CurrentAction.getType() == IAPAction.Type.Purchase )
			    				IAPManager.PurchaseResponse(mItemId, 1);
							s_CurrentAction = null; //comanda terminata, pun marker pe nici una
			    			checkRequestQueue();
						}
					}
					else if(_resultCode == 0) 
					{
						// A cancelled payment is reported with code 0 instead of the failure code
						// 1.
						if ( s_CurrentAction.getType() == IAPAction.Type.Purchase )
		    				IAPManager.PurchaseResponse(mItemId, 0);

						s_CurrentAction = null; //comanda terminata, pun marker pe nici una
						checkRequestQueue();
					}
				}
				break;
			}
		}
	}
    
	  
  	/**
	 * Callback from SamsungIapHelper once IAP is initialized
	 */
	@Override
	public void onSucceedInitIap()
	{
		// Reached after safeInitIap; the next step depends on the current action's type.
		mSamsungIapHelper.dismissProgressDialog();
		
		if ( AppConfig.isDebugEnabled() )
			Log.d(DEBUG_TAG, "onSucceedInitIap with m_nCurrentAction.type = " + s_CurrentAction.getType() + " & mItemGroupId = " + mItemGroupId + " & mItemId = " + mItemId);
		  
		 switch(s_CurrentAction.getType())
		 {
	        // GetItems takes no further step here.
	        case GetItems:
	        {
	        	break;
	        }	        	
	        case Purchase:
	        {
	        	// The payment result comes back through onActivityResult with request code 1.
	        	mSamsungIapHelper.startPurchase(mainActivity, 1, mItemGroupId, mItemId);
				break;
	        }
	        case Restore:
	        {
	        	// The inbox end date is today in yyyyMMdd form under the default locale; results
	        	// arrive in OnFinishedGetInboxList.
	        	Date d = new Date(); 
	            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
	            String today = sdf.format(d);
	        	/*
	        	 * Inbox is queried from 2013-01-01 up to today
	        	 */
	        	mSamsungIapHelper.safeGetItemInboxTask(mainActivity, 
	        			mItemGroupId, 
	        			1, 
	        			15,
	        			"20130101", 
	        			today);
				break;
	        }
	        default:
	        	Log.i(DEBUG_TAG, "Error! Current Request not set!");
		 }
	}

  
	@Override
	public void OnFinishedGetInboxList(boolean _result, ErrorVO error, ArrayList<InBoxVO> _inboxList)
	{
	    if(AppConfig.isDebugEnabled()) Log.i(DEBUG_TAG, "getInboxList has finished successfully");
	    
		mSamsungIapHelper.dismissProgressDialog();
	    
	    // Success needs both _result true and error code 0. Either failure reports
	    // onRestoreFailed, shows a dialog and releases the slot.
	    if(true == _result)
	    {
	    	if(error.getErrorCode() == 0 )
	    	{
	    		/*
	    		 * This is only for non-consumables data treatment
	    		 */
	    		IAPManager.onRestoreSucceded();
	    		// The cached inbox is replaced before sendPurchaseInfoToApp reads it.
	    		mInboxVOList.clear();
	    		mInboxVOList.addAll(_inboxList);
		    	sendPurchaseInfoToApp();
				s_CurrentAction = null; //comanda terminata, pun marker pe nici una
				checkRequestQueue();
	    	}
	    	else
	    	{
	    		IAPManager.onRestoreFailed();
	            mSamsungIapHelper.showIapDialog(mainActivity, 
	            		mainActivity.getString(IAPManager.getIdentifier("in_app_purchase","string")),
	            		mainActivity.getString(IAPManager.getIdentifier("msg_failed_to_load_list_of_purchase","string")) + "\n\n" + error.getErrorString(), 
	            		false, 
	            		null);
				s_CurrentAction = null; //comanda terminata, pun marker pe nici una
				checkRequestQueue();
	    	}
	    }
	    else
	    {
	    	IAPManager.onRestoreFailed();
    		mSamsungIapHelper.showIapDialog(mainActivity, 
    				mainActivity.getString(IAPManager.getIdentifier("in_app_purchase","string")),
    				mainActivity.getString(IAPManager.getIdentifier("msg_failed_to_load_list_of_purchase","string")), 
    				false, 
    				null);
			s_CurrentAction = null; //comanda terminata, pun marker pe nici una
			checkRequestQueue();
	    }
	  }
  

  	/**
  	* Callback from SamsungIapHelper with the item list
  	*/
  	@Override
  	public void onFinishedGetItemList(boolean _result, ErrorVO error, ArrayList<ItemVO> _itemList)
  	{
	    mSamsungIapHelper.dismissProgressDialog();
	    
	    if(true == _result)
	    {
	    	// The native failure callback is made on this error-code branch only, not when _result
	    	// is false.
	    	if(error.getErrorCode() == 0 )
	    	{
	    		// The cached item list is replaced before sendProductInfoToApp reads it.
	    		mItemVOList.clear();
	    		mItemVOList.addAll(_itemList);
	    		sendProductInfoToApp();
				s_CurrentAction = null; //comanda terminata, pun marker pe nici una
				checkRequestQueue();
	    	}
	    	else
	    	{
	    		if (AppConfig.isNativeEnabled())
	    		{
	    			IAPManager.nativeCheckProductsStateFailedCallback(true);
	    		}
	    		mSamsungIapHelper.showIapDialog(mainActivity, 
	    				mainActivity.getString(IAPManager.getIdentifier("in_app_purchase","string")),
	    				mainActivity.getString(IAPManager.getIdentifier("msg_failed_to_load_list_of_product","string")) + "\n\n" + error.getErrorString(), 
	    				false, 
	    				null);
	    		s_CurrentAction = null; //comanda terminata, pun marker pe nici una
	    		checkRequestQueue();
	    	}
	    }
	    else
	    {
	    	mSamsungIapHelper.showIapDialog(mainActivity, 
	    			mainActivity.getString(IAPManager.getIdentifier("in_app_purchase","string")),
	    			mainActivity.getString(IAPManager.getIdentifier("msg_failed_to_load_list_of_product","string")), 
	    			false, 
	    			null);
	    	s_CurrentAction = null; //comanda terminata, pun marker pe nici una
	    	checkRequestQueue();
	    }
	}

  
	@Override
	public void OnFinishedPurchase(boolean success, String _id)
	{	
		// A success sets the stored flag to 1 and reports code 2; a failure sets it to 0, clearing
		// an earlier ownership, and reports code 1. Ids not in m_pIAPIids are reported without
		// touching the flags.
		int productIndex = getProductIndex(_id);
		
		// Update the ProductState saved
		if ( productIndex >= 0 && productIndex < m_pProducstState.length )
		{
			m_pProducstState[getProductIndex(_id)] = success ? 1 : 0;
			savePrefs();
		}
		
		// Report the purchase result to the application
		IAPManager.PurchaseResponse(_id, success ? 2 : 1);
		// Released only after the result is reported and saved.
		s_CurrentAction = null; //comanda terminata, pun marker pe nici una
		checkRequestQueue();
	}
  
  
	/**
	 * Change the product description, names and prices and communicate them to
	 * the application.
	 */
	private void sendProductInfoToApp()
	{	
		// Each returned item is matched case-insensitively against IAPManager.getProducts(), and
		// the match position k indexes the arrays sized from m_pIAPIids, so both lists must be in
		// the same order.
		for (int i = 0; i < mItemVOList.size(); i++)
		{
			ItemVO currentItemVO = mItemVOList.get(i);
			
			if (currentItemVO == null)
			{
				continue;
			}
			
			IAPManager.IAPProductData product = null;
			int k=0;
			for(k=0; k<IAPManager.getProducts().size(); k++)
			{
				if ( IAPManager.getProducts().get(k).id.equalsIgnoreCase(currentItemVO.getItemId()) )
				{
					product = IAPManager.getProducts().get(k);
					break;
				}
			}
			
			// One unknown item id aborts the whole method, so nothing is published, not even the
			// items already processed.
			if ( product == null )
			{
				Log.i(DEBUG_TAG, "Serious error in Samsung IAP! IAP Id's are not what we expected!");
				if ( AppConfig.isNativeEnabled() )
				{
					IAPManager.nativeCheckProductsStateFailedCallback(true);
				}
				return;
			}
			
			// Only the first item processed sets the currency; later items' currency units are
			// ignored.
			if ( m_pIAPCurrencyUnit == null )
				m_pIAPCurrencyUnit = currentItemVO.getCurrencyUnit();
			
			product.description = currentItemVO.getItemDesc();
			product.price = currentItemVO.getItemPrice().toString();
			product.title = currentItemVO.getItemName();
			
			m_pIAPPrices[k] = product.price;
			m_pIAPDesc[k] = product.description;
			m_pIAPProductNames[k] = product.title;
		}
		// Publishes every array; products the store did not return keep empty strings or their
		// earlier values.
		IAPManager.setAllIAPProductDetails(m_pIAPIids, IAPManager.getIAPLocalIds(), m_pIAPPrices, m_pIAPProductNames, m_pIAPDesc, m_pIAPCurrencyUnit, null);		
		
		// The native side gets the currency, then the prices, then the success signal, and the
		// values are then saved locally.
		if ( AppConfig.isNativeEnabled() )
		{
			// tell the currency to the native side
			IAPManager.nativeSetCurrencyCallback(m_pIAPCurrencyUnit);
			IAPManager.nativeSetPricesCallback(m_pIAPPrices);
			IAPManager.nativeCheckProductsStateSuccesCallback();
 
			// save the updated prices and currency locally
			IAPManager.nativeSaveLocalPricesAndCurrency();
		}
	}
  
  
	/**
	 * Sets the purchased state for items that appear in User's purchased
	 * history.
	 */
	private void sendPurchaseInfoToApp()
	{
		// All flags are reset first, so a product no longer in the inbox becomes unowned, and
		// consumables always end at 0.
		for(int i=0; i < m_pProducstState.length; i++)
		{
			m_pProducstState[i] = 0;	//reseting everybody
		}
		
		for(int i = 0; i < IAPManager.getProducts().size(); i++) 
		{	
			IAPManager.IAPProductData product = IAPManager.getProducts().get(i);
			
			/*
			 * Only maintained (non-consumable) products are restored from the inbox.
			 */
			if ( false == product.isMaintained )
				continue;
			
			boolean found = false;
			// Linear, case-insensitive search of the inbox for the product id. Example: a
			// maintained product found there gets flag 1 and code 7; one absent gets flag 0 and
			// code 3.
			for (int j = 0; j < mInboxVOList.size(); j++)
			{
				if (mInboxVOList.get(j).getItemId().equalsIgnoreCase(product.id))
				{
					found = true;
					break;
				}
			}
			
			int productIndex = getProductIndex(product.id);
			if ( productIndex >= 0 && productIndex < m_pProducstState.length )
				m_pProducstState[productIndex] = found ? 1 : 0;
			
			IAPManager.PurchaseResponse(product.id, found ? 7 : 3);			
		}

		// Saved once, after every maintained product has been updated.
		savePrefs();		
	}
  
	public void Cleanup()
	{
		// Stops the helper's running task before the state it reports into is released.
		if (mSamsungIapHelper!=null)
			mSamsungIapHelper.stopRunningTask();
		
		// Free memory that was allocated
		m_pProducstState = null;
		// mainActivity is static, so every instance loses the activity. The static queue and
		// current action are left as they are.
		mainActivity = null;
		m_pIAPPrices = null;
		m_pIAPProductNames = null;
		m_pIAPDesc = null;
		m_pIAPIids = null;
		m_pIAPCurrencyUnit = null;
		mItemVOList.clear();
		mInboxVOList.clear();	
		s_bWaitingForIapInstall = false;
	}
  
	public String GetCurrency() 
	{
		// Falls back to IAPManager's default until an item list has supplied a currency.
		return m_pIAPCurrencyUnit == null ? IAPManager.s_szDefaultCurrency : m_pIAPCurrencyUnit;
	}	
  
	enum RequestType
	{
		RequestType_None,
		RequestType_PurchaseProduct,
		RequestType_GetAllItems,
		RequestType_GetPurchasedItems,
	}
  
}//end class
