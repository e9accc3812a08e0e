package com.zenlelor.ads;

import java.util.Map;

/**
 * Callbacks from NMALib to the game for configuration loading, ad display events and rewards.
 */
public interface NMALibDelegate {
   /**
    * status reports how the placement list was parsed; placementMap maps to the Placement objects
    * loaded from that configuration.
    */
   public void onConfigurationListLoaded(NMALib.NMAParseStatus status, Map<String, Placement> placementMap);
   
   //callbacks for when ads get clicked/dismissed or displayed
   public void didClickOnAd(String provider, NMALib.ManagerType manager, NMALib.ADType adType);                                                             //ad was clicked
   /**
    * The local interstitial reports its dismissal with provider "local_ad", manager PLAYHAVEN and
    * a CLOSED status.
    */
   public void didDismissAd(String provider, NMALib.ManagerType manager, NMALib.NMAStatus status, NMALib.ADType adType);                                   //ad was dismissed
   /**
    * Sent once the ad is on screen; the local interstitial sends it from onCreate.
    */
   public void didDisplayAd(String provider, NMALib.ManagerType manager, NMALib.ADType adType);                                                             //ad is actually in screen
  
   /** when displaying an ad fails, perhaps no ad is available to the device
    * 
    * @param provider: ad that failed to load
    * @param status: information about failure
    * @param error: string with error message
    */
   public void didFailToLoadAd(String provider, NMALib.ManagerType manager, NMALib.NMAStatus status, NMALib.ADType adType, String error);                             
   
  
   /** once user watches rewarded video, this will be returned to signify which reward you should give them
    * 
    * @param quantity: amount of the reward
    * @param success: whether the reward was granted
    */
   public void onRewardReceived(double quantity, boolean success);                                                                        
}
