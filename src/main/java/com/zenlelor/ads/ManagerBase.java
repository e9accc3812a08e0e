package com.zenlelor.ads;

import android.app.Activity;
import android.content.Intent;

/**
 * Common base for the ad network managers; subclasses implement every hook, including the
 * lifecycle forwards, even when they do nothing.
 */
public abstract class ManagerBase {

	/**
	 * Starts false and nothing in this class sets it to true, so each subclass must set it once
	 * its init succeeds.
	 */
	protected  boolean m_bInitialised;
	protected boolean m_bCachingEnabled;
	
	public ManagerBase() {
		m_bInitialised = false;
		m_bCachingEnabled = false;
	}
	
	/*
	 * Called when the banner visibility changes.
	 */
	public abstract void onBannerVisibilityChange(boolean isVisible);
    
    /*
	 * Abstract method to initialise Manager
	 */
	public abstract void init();
	
	/*
	 * checks to see if manager has been initialised
	 */
	public boolean isInitialised() {
		return m_bInitialised;
	}
	
	/*
	 * set whether caching is enabled or disabled
	 */
	public void setCachingEnabled(boolean isEnabled) {
		// Only stores the flag; what caching means is left to each subclass.
		m_bCachingEnabled = isEnabled;
	}
	
	/*
	 * checks to see if caching is enabled
	 */
	public boolean isCachingEnabled() {
		return m_bCachingEnabled;
	}
    
    /*
	 * adds the ad banner to the Ad layout
	 */
	public abstract void adBannerViewToAdLayout();
    
    /*
	 * Requests an interstitial to be cached for the given placement
	 */
	public abstract void cacheInterstitial(String placementName);
	
	/*
	 * Attempts to launch an interstitial via the interstitial manager
	 * Returns if an interstitial was launched
	 */
	public abstract boolean launchInterstitial(Activity activity, String placementName);
    
    /*
	 * Sends a request for a rewarded video to the video manager
	 */
	public abstract void cacheRewardedVideo(String placementName);
	
	/*
	 * Attempts to launch a rewarded video via the video manager
	 */
	public abstract boolean  launchRewardedVideo(Activity activity, String placementName,String userID, boolean autoCache);
    
    //OfferWall
    /*
	 * Sends a request to open the OfferWall
	 */
    public abstract boolean launchOfferWall(Activity activity, String placementName, String userID, boolean autoCache);
    
    
    //---------//
    // Managed //
    //---------//
    
    /*
	 * Abstract Forwading method for onStart lifecycle method
	 */
	public abstract void onStart();
	
	/*
	 * Abstract Forwading method for onResume lifecycle method
	 */
	public abstract void onResume();
	
	/*
	 * Abstract Forwading method for onPause lifecycle method
	 */
	public abstract void onPause();
	
	/*
	 * Abstract Forwading method for onStop lifecycle method
	 */
	public abstract void onStop();
	
	/*
	 * Abstract Forwading method for onDestroy lifecycle method
	 */
	public abstract void onDestroy();
	
	/*
	 * Forwading method for OnActivityResult lifecycle method
	 */
	public abstract void onActivityResult(int requestCode, int resultCode, Intent data);

	/*
	 * Forwading method for onBackPressed lifecycle method
	 */
	public abstract void onBackPressed();

}
