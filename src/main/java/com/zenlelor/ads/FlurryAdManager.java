/*
 * Wraps the Flurry SDK as one of the library's ad managers, serving interstitial and
 * rewarded-video requests through a single shared FlurryAdInterstitial. init must succeed first:
 * it reads the appID_flurry setting and starts FlurryAgent, and every launch is refused until
 * then. A launch shows an ad that is already fetched, or else creates a new one, makes this
 * manager its listener and fetches it; onFetched then decides whether to show it. The static last
 * placement and type are written by each accepted launch and read by every callback, so a later
 * launch changes what an earlier fetch reports.
 */
package com.zenlelor.ads;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.flurry.android.FlurryAds;
import com.flurry.android.FlurryAgent;
import com.flurry.android.ads.FlurryAdErrorType;
import com.flurry.android.ads.FlurryAdInterstitial;
import com.flurry.android.ads.FlurryAdInterstitialListener;

public class FlurryAdManager extends ManagerBase implements FlurryAdInterstitialListener 
{
	private static final String DEBUG_TAG = "FlurryAdManager";
	
	private String m_FlurryAppID = null;
	
	/**
	 * The single manager, set either by the constructor's first run or by getInstance.
	 */
	private static FlurryAdManager instance;
	
	/**
	 * One object serves both launch kinds, and each launch that finds it null or not ready
	 * replaces it.
	 */
	private static FlurryAdInterstitial mFlurryAdInterstitial = null;
	/**
	 * Set by each accepted launch before any fetch starts, so the callbacks for that fetch report
	 * this placement.
	 */
	private static String m_sLastLaunchedPlacement = "video_ad"; 
	/** The type of the last launch, which callbacks report with that placement. */
	private static NMALib.ADType m_LastLaunchedType = NMALib.ADType.REWARDED_VIDEO;
	
	private FlurryAdManager()
	{
		if(instance == null)
		{
			m_bInitialised = false;	
			m_bCachingEnabled = false;
			instance = this;			
		}
	}
	
	/**
	 * Creates the manager on first use; the constructor then registers itself as the instance.
	 */
	public static FlurryAdManager getInstance()
	{
		if(instance == null)
			instance = new FlurryAdManager();

		return instance;
	}	
	
	/**
	 * Has no effect once initialised; if the main activity or the Flurry app ID is missing, it
	 * logs an error and leaves the manager uninitialised, so a later call can try again.
	 */
	public void init() 
	{
		if(!m_bInitialised)
		{
			if(NMALib.getMainActivity() == null)
			{
				NMALib.Log.e(DEBUG_TAG, "AdManager's main activity is null");			
			}
			else
			{
				m_FlurryAppID = NMALib.getSetting("appID_flurry");				 
				if(m_FlurryAppID == null)
				{
					NMALib.Log.e(DEBUG_TAG, "No Credentials");
				}
				else
				{
					NMALib.Log.credentials(DEBUG_TAG, "Flurry App ID: " + m_FlurryAppID);
					FlurryAgent.init(NMALib.getMainActivity(),m_FlurryAppID); 
					NMALib.Log.d(DEBUG_TAG, "FlurryAdManager version: " + FlurryAgent.getReleaseVersion());
					// Verbose SDK logging and test ads are switched on only by the library's debug
					// and test-device flags.
					if(NMALib.isDebugEnabled())
					{	
						FlurryAgent.setLogEnabled(true);
						FlurryAgent.setLogLevel(Log.VERBOSE);										
					}
					if(NMALib.isTestDevice())
					{
						FlurryAds.enableTestAds(true);
					}
					m_bInitialised = true;
				}
			}
		}
	}
	
	/**
	 * Returns true when the request is accepted, whether the ad was shown at once or a fetch
	 * began, and false only when the manager is not initialised or there is no network.
	 */
	public synchronized boolean launchInterstitial( Activity activity, String adSpace ) 
	{
		boolean bResult = false;
		
		if (!m_bInitialised) 
		{
			NMALib.Log.e(DEBUG_TAG, "Manager is not initialised");
		}
		else if (!Utils.isNetworkAvailable(activity)) 
		{
			NMALib.Log.w(DEBUG_TAG, "No internet");
		}
		else 
		{
			NMALib.Log.d(DEBUG_TAG, "Flurry Launching Interstitial.Placement: " + adSpace);
			// The placement and type are recorded before showing or fetching, because the listener
			// callbacks have no other way to learn them.
			m_sLastLaunchedPlacement = adSpace;
			m_LastLaunchedType = NMALib.ADType.INTERSTITIAL;
			// A ready ad is shown and reported right here; otherwise a fresh ad is fetched, and
			// its display is reported later from onFetched.
			if(mFlurryAdInterstitial != null && mFlurryAdInterstitial.isReady())
			{
				mFlurryAdInterstitial.displayAd();
				NMALib.setIsAdOnScreen(true);
				NMALib.onAdDisplay(adSpace, NMALib.ManagerType.FLURRY, NMALib.ADType.INTERSTITIAL);
			}
			else
			{
				mFlurryAdInterstitial = new FlurryAdInterstitial(activity, adSpace);
				// The listener must be set before fetchAd so that onFetched and onError reach this
				// manager.
				mFlurryAdInterstitial.setListener(this);
				mFlurryAdInterstitial.fetchAd();				
			}
			
			bResult = true;
		}
		return bResult;
	}

	/**
	 * Follows the same path as launchInterstitial but tags the request as REWARDED_VIDEO; message
	 * and showNotification are not used.
	 */
	public boolean launchRewardedVideo(Activity activity, String placementName, String message, boolean showNotification ) 
	{
		boolean bResult = false;
		
		if(!m_bInitialised)
		{
			NMALib.Log.e(DEBUG_TAG, "Flurry Manager is not initialised");
		}
		else if(!Utils.isNetworkAvailable(activity))
		{
			NMALib.Log.w(DEBUG_TAG, "No internet");					
		}
		else 
		{
			NMALib.Log.d(DEBUG_TAG, "Flurry Launching Rewarded Video.Placement: " + placementName);
			m_sLastLaunchedPlacement = placementName;
			m_LastLaunchedType = NMALib.ADType.REWARDED_VIDEO;
			if(mFlurryAdInterstitial != null && mFlurryAdInterstitial.isReady())
			{
				mFlurryAdInterstitial.displayAd();
				NMALib.onAdDisplay(placementName, NMALib.ManagerType.FLURRY, NMALib.ADType.REWARDED_VIDEO);
			}
			else
			{
				mFlurryAdInterstitial = new FlurryAdInterstitial(activity, placementName);
				mFlurryAdInterstitial.setListener(this);
				mFlurryAdInterstitial.fetchAd();				
			}
			
			bResult = true;
		}
		return bResult;
	}
	
	public void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		
	}
	
	/**
	 * Offer walls are not offered through Flurry, so this always refuses.
	 */
	public boolean launchOfferWall(Activity activity, String placementName,
			String message, boolean showNotification)
	{
		return false;
	}
	
	public void onStart()
	{
		NMALib.Log.d(DEBUG_TAG, "onStart");
	}
	
	public void onStop()
	{
		NMALib.Log.d(DEBUG_TAG, "onStop");
	}

	public void onPause() 
	{
		NMALib.Log.d(DEBUG_TAG, "onPause");
	}
	public void onResume() 
	{
		NMALib.Log.d(DEBUG_TAG, "onResume");
	}
	public void onDestroy() 
	{
		NMALib.Log.d(DEBUG_TAG, "onDestroy");
	}
	
	public void onBannerVisibilityChange(boolean visible) 
	{
		NMALib.Log.d(DEBUG_TAG, "onBannerVisibilityChange " + visible);
	}
	
	public void adBannerViewToAdLayout() 
	{
		NMALib.Log.d(DEBUG_TAG, "adBannerViewToAdLayout");
	}

	/**
	 * Interstitials cannot be cached ahead of time here; a request only logs an error.
	 */
	@Override
	public void cacheInterstitial( String placementName ) 
	{
		NMALib.Log.e(DEBUG_TAG, "Caching not supported yet");
	}

	@Override
	public void cacheRewardedVideo( String placementName ) 
	{
	}
	
	@Override
	public void onBackPressed() 
	{
	}

	@Override
	public void onAppExit(FlurryAdInterstitial adInterstitial) {
		NMALib.Log.d(DEBUG_TAG, "onApplicationExit " + adInterstitial);
	}

	@Override
	public void onClicked(FlurryAdInterstitial adInterstitial) 
	{
		NMALib.Log.w(DEBUG_TAG, "Ad Clicked. " + adInterstitial.toString());
	}

	@Override
	public void onClose(FlurryAdInterstitial adSpace) 
	{
		// Every listener callback reports the ad with the type of the last launch.
		NMALib.onAdDismiss(m_sLastLaunchedPlacement, NMALib.ManagerType.FLURRY, NMALib.NMAStatus.NMA_DISMISS_STATUS_CLOSED , m_LastLaunchedType);			
		NMALib.Log.d(DEBUG_TAG, "Ad closed." + adSpace.hashCode());
	}

	@Override
	public void onDisplay(FlurryAdInterstitial adSpace) {
		// The launch or onFetched that called displayAd has already reported the display.
		NMALib.setIsAdOnScreen(true);
		NMALib.Log.d(DEBUG_TAG, "didDisplay interstitial " + "video_ad");											
	}

	@Override
	public void onError(FlurryAdInterstitial adSpace, FlurryAdErrorType adErrorType, int errorCode) 
	{
    	NMALib.Log.w(DEBUG_TAG, "Failed to reciece add for flurry_video");
    	// The numeric code sets the failure status, for example 20 gives NO_FILL, and the SDK's
    	// error type name is passed on as the reason.
    	NMALib.onAdFailure(m_sLastLaunchedPlacement, NMALib.ManagerType.FLURRY, getStatusFromFlurryErrorCode(errorCode), m_LastLaunchedType, adErrorType.name());
	}

	@Override
	public void onFetched(FlurryAdInterstitial adSpace) {
    	NMALib.Log.d(DEBUG_TAG, "didReceiveAd. Ad Space:flurry" + " video_ad");
    	// An ad fetched while the app is out of focus is reported as an internal-error failure
    	// instead of being shown.
    	if(!NMALib.isAppFocused)
    	{
    		NMALib.Log.d(DEBUG_TAG, "Interstitial loaded but isAppFocused = false" );
        	NMALib.onAdFailure(m_sLastLaunchedPlacement, NMALib.ManagerType.FLURRY, NMALib.NMAStatus.NMA_FAILED_STATUS_INTERNAL_ERROR, m_LastLaunchedType, "App is in pause state");
    	}
    	else if (NMALib.getShowAd() )
    	{
			// The on-screen flag is set before onAdDisplay is called, and this is where a fetched
			// ad's display gets reported.
			adSpace.displayAd();
			NMALib.setIsAdOnScreen(true);
			NMALib.onAdDisplay(m_sLastLaunchedPlacement, NMALib.ManagerType.FLURRY, m_LastLaunchedType);	
    	}
    	else
    	{
    		// When the client has turned off showing ads, the fetched ad is neither shown nor
    		// reported.
    		NMALib.Log.e(DEBUG_TAG, "Ad display canceled by client");
    	}
	}

	@Override
	public void onRendered(FlurryAdInterstitial adInterstitial) 
	{
		NMALib.Log.d(DEBUG_TAG, "onRender " + adInterstitial.toString());
	}

	@Override
	public void onVideoCompleted(FlurryAdInterstitial adInterstitial) 
	{
		NMALib.Log.d(DEBUG_TAG, "onVideoCompleted");
		// This reports a finished video with COMPLETED status, separate from the CLOSED report
		// that onClose sends.
		NMALib.onAdDismiss(m_sLastLaunchedPlacement, NMALib.ManagerType.FLURRY, NMALib.NMAStatus.NMA_DISMISS_STATUS_COMPLETED , m_LastLaunchedType);			
	}
	
	// Maps Flurry's numeric error codes to the library's failure statuses
	NMALib.NMAStatus getStatusFromFlurryErrorCode(int errorCode) 
	{
		NMALib.NMAStatus status;
		// Several codes share a status: 2 and 17 both give AD_NOT_READY, and 3 and 21 both give
		// REQUEST_ERROR. Any code not listed, such as 5, falls to UNKNOWN_ERROR.
		switch(errorCode)
		{
			case 1:
				status = NMALib.NMAStatus.NMA_FAILED_STATUS_NETWORK_ERROR;
				break;
			case 2:
			case 17:
				status = NMALib.NMAStatus.NMA_FAILED_STATUS_AD_NOT_READY;
				break;
			case 3:
			case 21:
				status = NMALib.NMAStatus.NMA_FAILED_STATUS_REQUEST_ERROR;
				break;
			case 4:
				status = NMALib.NMAStatus.NMA_FAILED_STATUS_INVALID_LOCATION;
				break;
			case 18:
				status = NMALib.NMAStatus.NMA_FAILED_STATUS_WRONG_ORIENTATION;
				break;
			case 20:
				status = NMALib.NMAStatus.NMA_FAILED_STATUS_NO_FILL;
				break;
			case 22:
				status = NMALib.NMAStatus.NMA_FAILED_STATUS_DEVICE_LOCKED;
				break;
			default:
				status = NMALib.NMAStatus.NMA_FAILED_STATUS_UNKNOWN_ERROR;
				break;
		}
		return status;
	}	
}
