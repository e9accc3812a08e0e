package com.zenlelor.iap;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.XmlResourceParser;
import android.util.Log;

import com.vellafen.galagase.main;
import com.vellafen.galagasefree.R;
import com.zenlelor.utils.WimiInfo;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Entry point of the purchase library for the game and the engine. It reads the products of
 * res/xml/iap_products.xml, picks the store back end from the market the build settings give,
 * hands lifecycle calls, purchases and restores to it, and collects what it reports.
 */
public class IAPManager
{
	private static final String TAG = "[NwIAPLib][Java][IAPManager]";

	public static String s_szDefaultCurrency = "USD";

	/** A product as iap_products.xml gives it, with what the store reports about it. */
	public static class IAPProductData
	{
		public String id;
		public String reduced_id;
		public String title;
		public String description;
		public String price;
		public boolean isMaintained;
	}

	private static Activity s_Activity = null;
	private static final List<IAPProductData> s_Products = new ArrayList<IAPProductData>();
	private static final Map<String, Integer> s_ProductStates = new HashMap<String, Integer>();
	private static final Map<String, String> s_Receipts = new HashMap<String, String>();
	private static String s_szCurrency = null;
	private static String s_szApplicationDesc = null;

	private static AmazonIAPActivity s_AmazonStore = null;
	private static SamsungIAPActivity s_SamsungStore = null;
	private static NokiaxIAPActivity s_NokiaStore = null;
	private static GamestickIAPActivity s_GamestickStore = null;

	public static void setDebugEnabled(boolean enabled)
	{
		AppConfig.setDebugEnabled(enabled);
	}

	public static void setNativeEnabled(boolean enabled)
	{
		AppConfig.setNativeEnabled(enabled);
	}

	public static boolean isNativeEnabled()
	{
		return AppConfig.isNativeEnabled();
	}

	/** Reads products and settings and creates the back end of the build's market. */
	public static void onCreate(Activity activity)
	{
		s_Activity = activity;
		AppConfig.s_bDisableMarket = false;
		s_AmazonStore = null;
		s_SamsungStore = null;
		s_NokiaStore = null;
		s_GamestickStore = null;
		loadProducts();
		AppConfig.loadSettings(activity);

		switch (main.m_MarketType)
		{
			case MARKET_TYPE_AMAZON:
				s_AmazonStore = new AmazonIAPActivity(activity);
				break;
			case MARKET_TYPE_SAMSUNG:
				s_SamsungStore = new SamsungIAPActivity();
				s_SamsungStore.Initialize(activity);
				break;
			case MARKET_TYPE_NOKIA:
				s_NokiaStore = new NokiaxIAPActivity();
				s_NokiaStore.Initialize(activity);
				break;
			case MARKET_TYPE_GAMESTICK:
				s_GamestickStore = new GamestickIAPActivity();
				s_GamestickStore.Initialize(activity);
				break;
			default:
				disableIAP();
				break;
		}
	}

	/** Starts the back end's product and ownership requests. */
	public static void InitFromNative(boolean bStartRequests)
	{
		if (!bStartRequests || AppConfig.s_bDisableMarket)
			return;
		if (s_AmazonStore != null)
		{
			s_AmazonStore.RegisterObserver();
			s_AmazonStore.InitiateGetUserIdRequest();
			s_AmazonStore.InitProductInfos();
		}
		if (s_SamsungStore != null)
		{
			s_SamsungStore.InitProductInfos();
			s_SamsungStore.CheckProductsState();
			s_SamsungStore.RestorePurchases();
		}
		if (s_NokiaStore != null)
		{
			s_NokiaStore.InitProductInfos();
			s_NokiaStore.CheckProductsState();
			s_NokiaStore.RestorePurchases();
		}
		if (s_GamestickStore != null)
		{
			s_GamestickStore.InitProductInfos();
			s_GamestickStore.restoreDatabase();
		}
	}

	public static void onStart()
	{
	}

	public static void onStop()
	{
	}

	public static void onPause()
	{
	}

	public static void onResume()
	{
		if (s_SamsungStore != null)
			s_SamsungStore.onResume();
	}

	public static void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		if (s_SamsungStore != null)
			s_SamsungStore.onActivityResult(requestCode, resultCode, data);
		if (s_NokiaStore != null)
			s_NokiaStore.onActivityResult(requestCode, resultCode, data);
	}

	/** Releases the back end. */
	public static void onDestroy()
	{
		if (s_SamsungStore != null)
			s_SamsungStore.Cleanup();
		if (s_NokiaStore != null)
			s_NokiaStore.CleanUp();
		if (s_GamestickStore != null)
			s_GamestickStore.CleanUp();
		s_AmazonStore = null;
		s_SamsungStore = null;
		s_NokiaStore = null;
		s_GamestickStore = null;
	}

	/** Called by the engine: buys the product with this store id. */
	public static void RequestPurchase(String productId)
	{
		if (AppConfig.s_bDisableMarket)
			return;
		if (s_AmazonStore != null)
			s_AmazonStore.MakeRequestPurchase(productId);
		if (s_SamsungStore != null)
			s_SamsungStore.makeRequestPurchase(productId);
		if (s_NokiaStore != null)
			s_NokiaStore.MakeRequestPurchase(productId, "");
		if (s_GamestickStore != null)
			s_GamestickStore.MakeRequestPurchase(productId);
	}

	/** Called by the engine: reports again what the player owns. */
	public static void RestorePurchases()
	{
		if (AppConfig.s_bDisableMarket)
			return;
		if (s_AmazonStore != null)
			s_AmazonStore.checkProductsStateCallback();
		if (s_SamsungStore != null)
			s_SamsungStore.RestorePurchases();
		if (s_NokiaStore != null)
			s_NokiaStore.RestorePurchases();
		if (s_GamestickStore != null)
			s_GamestickStore.restoreDatabase();
	}

	/** Leaves purchases disabled: the market has no back end, or its settings are missing. */
	public static void disableIAP()
	{
		AppConfig.s_bDisableMarket = true;
	}

	// ------------------------------------------------------------------ products

	private static void loadProducts()
	{
		s_Products.clear();
		XmlResourceParser parser = s_Activity.getResources().getXml(R.xml.iap_products);
		try
		{
			while (parser.next() != XmlPullParser.END_DOCUMENT)
			{
				if (parser.getEventType() == XmlPullParser.START_TAG && parser.getName().equalsIgnoreCase("product"))
				{
					IAPProductData product = new IAPProductData();
					product.id = parser.getAttributeValue(null, "id");
					product.reduced_id = parser.getAttributeValue(null, "reduced_id");
					product.isMaintained = Boolean.parseBoolean(parser.getAttributeValue(null, "isMaintained"));
					if (product.id != null && product.reduced_id != null)
						s_Products.add(product);
				}
			}
		}
		catch (XmlPullParserException e)
		{
			Log.e(TAG, "iap_products.xml: " + e.getMessage());
		}
		catch (IOException e)
		{
			Log.e(TAG, "iap_products.xml: " + e.getMessage());
		}
	}

	public static List<IAPProductData> getProducts()
	{
		return s_Products;
	}

	/** The store ids in file order, or null when there are no products. */
	public static String[] getIAPList()
	{
		return productIds(false);
	}

	/** The reduced ids (the prefixes of the product strings) in file order. */
	public static String[] getIAPLocalIds()
	{
		return productIds(true);
	}

	private static String[] productIds(boolean reduced)
	{
		if (s_Products.isEmpty())
			return null;
		String[] ids = new String[s_Products.size()];
		for (int i = 0; i < ids.length; i++)
			ids[i] = reduced ? s_Products.get(i).reduced_id : s_Products.get(i).id;
		return ids;
	}

	public static IAPProductData getProductById(String productId)
	{
		for (IAPProductData product : s_Products)
		{
			if (product.id.equals(productId))
				return product;
		}
		return null;
	}

	// ------------------------------------------------------------------ what the back ends report

	/**
	 * Keeps the product's state and shows the result: 2 bought, 1 failed, 7 restored; 0 (cancelled)
	 * and 3 (not owned) show nothing.
	 */
	public static void PurchaseResponse(String productId, int code)
	{
		if (AppConfig.isDebugEnabled())
			Log.v(TAG, "PurchaseResponse(" + productId + ", " + code + ")");
		synchronized (s_ProductStates)
		{
			s_ProductStates.put(productId, code);
		}
		switch (code)
		{
			case 2:
				showMessage("IAP_PURCHASE_SUCCESSFULL_TITLE", "IAP_PURCHASE_SUCCESSFULL_CONTENT", "BUTTON_OK");
				break;
			case 1:
				showMessage("IAP_PURCHASE_FAILED_TITLE", "IAP_PURCHASE_FAILED_CONTENT", "BUTTON_OK");
				break;
			case 7:
				showMessage("IAP_RESTORE_SUCCESSFULL_TITLE", "IAP_RESTORE_SUCCESSFULL_CONTENT", "BUTTON_OK");
				break;
			default:
				break;
		}
	}

	/** Called by the engine: the last code a back end reported for the product, or -1 for none. */
	public static int GetProductState(String productId)
	{
		synchronized (s_ProductStates)
		{
			Integer code = s_ProductStates.get(productId);
			return code == null ? -1 : code;
		}
	}

	/** Keeps the store's receipt token of a purchase. */
	public static void PurchaseReceiptResponse(String productId, String token)
	{
		synchronized (s_Receipts)
		{
			s_Receipts.put(productId, token);
		}
	}

	public static void onRestoreSucceded()
	{
		Log.i(TAG, "restore succeeded");
	}

	public static void onRestoreFailed()
	{
		Log.i(TAG, "restore failed");
	}

	/** Stores what the store says of each product; ids and the arrays share one order. */
	public static void setAllIAPProductDetails(String[] ids, String[] localIds, String[] prices, String[] titles,
			String[] descriptions, String currency, String applicationDesc)
	{
		for (int i = 0; ids != null && i < ids.length; i++)
		{
			IAPProductData product = getProductById(ids[i]);
			if (product == null)
				continue;
			if (prices != null && prices[i] != null)
				product.price = prices[i];
			if (titles != null && titles[i] != null)
				product.title = titles[i];
			if (descriptions != null && descriptions[i] != null)
				product.description = descriptions[i];
		}
		if (currency != null)
			s_szCurrency = currency;
		if (applicationDesc != null)
			s_szApplicationDesc = applicationDesc;
	}

	/** Stores the prices, in the order of getProducts. */
	public static void setIAPPricesAndApplicationDesc(String[] prices, String applicationDesc)
	{
		for (int i = 0; prices != null && i < prices.length && i < s_Products.size(); i++)
		{
			if (prices[i] != null)
				s_Products.get(i).price = prices[i];
		}
		if (applicationDesc != null)
			s_szApplicationDesc = applicationDesc;
	}

	// ------------------------------------------------------------------ services for the back ends

	public static int getIdentifier(String name, String defType)
	{
		return main.getIdentifier(name, defType);
	}

	public static boolean isConnected()
	{
		return s_Activity != null && WimiInfo.isNetworkAvailable(s_Activity);
	}

	/** Shows a dialog on the UI thread; the arguments are names of string resources. */
	public static void showMessage(final String titleResName, final String messageResName, final String buttonResName)
	{
		final Activity activity = s_Activity;
		if (activity == null)
			return;
		activity.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				new AlertDialog.Builder(activity)
						.setTitle(getIdentifier(titleResName, "string"))
						.setMessage(getIdentifier(messageResName, "string"))
						.setPositiveButton(getIdentifier(buttonResName, "string"), null)
						.show();
			}
		});
	}

	// ------------------------------------------------------------------ bound in libNwIAP

	public static native void nativeRestoreTransactionCallback(String productId);

	public static native void nativeCheckProductsStateFailedCallback(boolean bFailed);

	public static native void nativeSetCurrencyCallback(String currency);

	public static native void nativeSetPricesCallback(String[] prices);

	public static native void nativeCheckProductsStateSuccesCallback();

	public static native void nativeSaveLocalPricesAndCurrency();
}
