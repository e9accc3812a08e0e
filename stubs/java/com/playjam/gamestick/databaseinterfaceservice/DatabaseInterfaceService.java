/*
 * Stand-in for Playjam GameStick's database interface service
 * (com.playjam.gamestick.databaseinterfaceservice), a billing service that cannot be had here. It
 * answers unpaid, on the main thread: the items for purchase are the catalogue the host sets
 * (empty by default), no item is purchased, and every purchase request fails.
 */
package com.playjam.gamestick.databaseinterfaceservice;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.io.InputStream;
import java.util.Vector;

public class DatabaseInterfaceService {
	public enum Request {
		InAppPurchase_GetItemsForPurchase,
		InAppPurchase_GetPurchasedItems,
		InAppPurchase_PurchaseItem,
	}

	/** The responses a caller receives; the trailing int is the request's id. */
	public interface IJavaDatabaseInterfaceResponse {
		void InAppPurchase_PurchaseItem_Response(boolean success, int requestId);

		void InAppPurchase_GetItemsForPurchase_Response(AppItems items, int requestId);

		void InAppPurchase_GetPurchasedItems_Response(AppItems items, int requestId);

		void InAppPurchase_GetPurchasedItemURL_Response(String url, int requestId);

		void Achievement_GetAllAchievements_Response(Achievements achievements, int requestId);

		void Achievement_SetAchievementComplete_Response(int requestId);

		void Analytics_GameEvent_Response(int requestId);

		void DatabaseRequestFailed(Request request, String error, String message, int requestId);

		void Game_LoadState_Response(InputStream state, int requestId);

		void Game_SaveState_Response(int requestId);

		void LeaderBoard_GetNearest_Response(LeaderboardData data, int requestId);

		void LeaderBoard_GetRange_Response(LeaderboardData data, int requestId);

		void LeaderBoard_GetTop50_Response(LeaderboardData data, int requestId);

		void LeaderBoard_SaveScore_Response(int requestId);
	}

	/** The store's catalogue for this game, as the host sets it. */
	public static final Vector<AppItems.AppItem> catalogue = new Vector<AppItems.AppItem>();

	private final IJavaDatabaseInterfaceResponse mResponse;
	private final Handler mHandler = new Handler(Looper.getMainLooper());

	public DatabaseInterfaceService(Activity activity, IJavaDatabaseInterfaceResponse response) {
		mResponse = response;
	}

	public void InAppPurchase_GetItemsForPurchase(final int requestId) {
		final AppItems items = new AppItems(new Vector<AppItems.AppItem>(catalogue));
		mHandler.post(new Runnable() {
			public void run() {
				mResponse.InAppPurchase_GetItemsForPurchase_Response(items, requestId);
			}
		});
	}

	public void InAppPurchase_GetPurchasedItems(final int requestId) {
		mHandler.post(new Runnable() {
			public void run() {
				mResponse.InAppPurchase_GetPurchasedItems_Response(new AppItems(new Vector<AppItems.AppItem>()), requestId);
			}
		});
	}

	public void InAppPurchase_PurchaseItem(String itemId, final int requestId) {
		mHandler.post(new Runnable() {
			public void run() {
				mResponse.InAppPurchase_PurchaseItem_Response(false, requestId);
			}
		});
	}
}
