/* Stand-in for Playjam GameStick's list of store items (com.playjam.gamestick.databaseinterfaceservice). */
package com.playjam.gamestick.databaseinterfaceservice;

import java.util.Vector;

/**
 * Wraps the given item vector; GetItems returns that same vector, not a copy.
 */
public class AppItems {
	public static class AppItem {
		private final String mId;
		private final String mName;
		private final String mCost;
		private final String mCurrency;

		public AppItem(String id, String name, String cost, String currency) {
			mId = id;
			mName = name;
			mCost = cost;
			mCurrency = currency;
		}

		public String ID() { return mId; }
		public String Name() { return mName; }
		public String Cost() { return mCost; }
		public String Currency() { return mCurrency; }
	}

	private final Vector<AppItem> mItems;

	public AppItems(Vector<AppItem> items) {
		mItems = items;
	}

	public Vector<AppItem> GetItems() {
		return mItems;
	}
}
