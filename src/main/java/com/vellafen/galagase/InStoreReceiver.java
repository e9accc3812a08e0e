/*
 * Updates the stored promotion state when the device reports a connectivity change. On the
 * connectivity change action with Wi-Fi connected, it loads the persisted state through
 * NUSDKManager, sets the offer flag from isPromotionAvailable, and writes all of it back; any
 * other action is only logged.
 */
package com.vellafen.galagase;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

public class InStoreReceiver extends BroadcastReceiver {
    
    public static final boolean ENABLE_INSTORE_HACK = true;
    private static final int SESSION_START = 1;
    private static final int SESSION_STOP = 0;
    private static final String ACTION_BN_INSTORE_SESSION_STATE_CHANGE = "com.nook.intent.action.ACTION_BN_INSTORE_SESSION_STATE_CHANGE";
    private static final String EXTRA_BN_READINSTORE_SESSION_STATE = "EXTRA_BN_INSTORE_SESSION_STATE";
    private static final String HACK_ACTION_WIFI_STATE_CHANGED = "android.net.wifi.supplicant.CONNECTION_CHANGE";

    @Override
    public void onReceive(Context context, Intent intent) {
        
        String action = intent.getAction();
        Log.d("Listener", "*** received action == " + action + "\n ***");

        // ENABLE_INSTORE_HACK is a compile-time true, so in practice only the action string
        // decides whether the block runs.
        if (ENABLE_INSTORE_HACK
                && action.equals("android.net.conn.CONNECTIVITY_CHANGE")) {

            ConnectivityManager connManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

            if (mWifi.isConnected()) 
            {
            	// Reading first matters because WriteStoreRMS saves all four static promotion
            	// fields at once; without the read, whatever the statics held would overwrite the
            	// saved offered flag and dates.
            	NUSDKManager.ReadStoreRMS(context);
            	
            	// isPromotionAvailable returns true unconditionally, so this always leaves
            	// m_bOfferPromotion set to true.
            	if(NUSDKManager.isPromotionAvailable() == true)
            	{
            		NUSDKManager.m_bOfferPromotion = true;
            	}
            	else
            	{
            		NUSDKManager.m_bOfferPromotion = false;
            	}            		
            	
            	NUSDKManager.WriteStoreRMS(context);
            }
        }
    }
}
