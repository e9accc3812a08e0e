/*
 * Connects the Fyber SDK to the NMALib ad framework through one lazily created manager. init reads
 * the app key and security token from NMALib settings, then starts Fyber with the user id if
 * initFyberUserId set one, so that call has to come first. Each launch method records the
 * placement in a static field and posts a Fyber request to the UI thread. The static callbacks
 * either report a failure or start the returned intent from the main activity with a request code.
 * onActivityResult turns those results into dismiss or click events. Coins earned on the offer
 * wall are fetched three seconds after it closes and passed to onRewardReceived.
 */
package com.zenlelor.ads;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.fyber.Fyber;
import com.fyber.ads.AdFormat;
import com.fyber.ads.interstitials.InterstitialAdCloseReason;
import com.fyber.currency.VirtualCurrencyErrorResponse;
import com.fyber.currency.VirtualCurrencyResponse;
import com.fyber.requesters.InterstitialRequester;
import com.fyber.requesters.OfferWallRequester;
import com.fyber.requesters.RequestCallback;
import com.fyber.requesters.RequestError;
import com.fyber.requesters.RewardedVideoRequester;
import com.fyber.requesters.VirtualCurrencyCallback;
import com.fyber.requesters.VirtualCurrencyRequester;
import com.fyber.utils.FyberLogger;
import com.fyber.utils.LoggerListener;

import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Manager that facilitates mediation with the Fyber SDK
 */
public class FyberManager extends ManagerBase {

    /**
     * Each callback passes one of these codes to startActivityForResult, and onActivityResult
     * branches on the same values, so they must stay distinct and unchanged on both sides.
     */
    public static final int REQUEST_CODE_OFFER_WALL = 11;
    public static final int REQUEST_CODE_INTERSTITIAL = 12;
    public static final int REQUEST_CODE_REWARDED_VIDEO = 13;

    private static final String DEBUG_TAG = "FyberManager";
    /**
     * Created on the first getInstance call and returned on every later call; no locking is done.
     */
    private static FyberManager sharedInstance;
    
    /**
     * Static so it can be set before the manager exists. Only init reads it, so a value set after
     * a successful init does not reach the running Fyber session.
     */
    private static String m_fyberUserId = null;
    /**
     * Set to true when an offer wall result arrives and to false after a rewarded video result.
     */
    private static boolean isTokensRequestForOfferWall = false;
    /**
     * One value is shared by all three ad types. Every callback and onActivityResult reports its
     * event under whichever placement was launched most recently.
     */
    private static String m_sLastLaunchedPlacement = null;
    //Fyber credentials
    private String m_fyberAppId;
    private String m_fyberSecurityToken;

    /**
     * Lazy creation: the first call builds the manager and later calls return that same object.
     */
    public static FyberManager getInstance() {
        if (sharedInstance == null) {
            sharedInstance = new FyberManager();
        }
        return sharedInstance;
    }

    /***
     *
     * @param userId : userId to be used with Fyber
     */
    public static void initFyberUserId(String userId){
    	// Takes effect only if called before init. If it stays null, init still starts Fyber, just
    	// without a user id.
    	m_fyberUserId = userId;
    }
    
    @Override
    public void init() {
        // Repeated calls do nothing once init has succeeded. Each early return below leaves
        // m_bInitialised false, so a later init call tries again from the start.
        if (!m_bInitialised) {

            m_fyberAppId = NMALib.getSetting("ApplicationKey_fyber");
            m_fyberSecurityToken = NMALib.getSetting("SecurityToken");
            // If either setting is missing, init stops here, and every launch method and
            // requestNewCoins then returns false.
            if (m_fyberAppId == null || m_fyberSecurityToken == null) {
                NMALib.Log.e(DEBUG_TAG, "No Credentials");
                return;
            }
            NMALib.Log.credentials(DEBUG_TAG, "Fyber app id: " + m_fyberAppId);

            Activity mainActivity = NMALib.getMainActivity();
            if (mainActivity == null)
            {
                NMALib.Log.e(DEBUG_TAG, "Fyber init: failed to get main activity");
                return;
            }

            // Fyber's own log lines are forwarded to NMALib's debug log, with their original tag,
            // only when debug mode is on.
            if (NMALib.isDebugEnabled()) {
                FyberLogger.enableLogging(true);
                FyberLogger.addLoggerListener(new LoggerListener(){
                    @Override
                    public void log(FyberLogger.Level level, String tag, String message, Exception exception) {
                        NMALib.Log.d(tag, message);
                    }});
            }
            Fyber.Settings settings = null;
            // The two branches differ only in whether withUserId is added to the builder chain.
            if (m_fyberUserId == null) {
            	NMALib.Log.e(DEBUG_TAG, "Fyber user id is null; Call NMALib.initFyberUserId() before calling NMALib.init()");
            	settings = Fyber.with(m_fyberAppId, mainActivity)
						.withSecurityToken(m_fyberSecurityToken).start();
            }
            else {
            	settings = Fyber.with(m_fyberAppId, mainActivity)
                        .withSecurityToken(m_fyberSecurityToken)
                        .withUserId(m_fyberUserId)
                        .start();
            }
            // A null result from start is treated as a failed start.
            if (settings == null) {
                NMALib.Log.e(DEBUG_TAG, "Fyber init failed!");
                return;
            } else {
                // Turns off Fyber's own notices for completion and reward. Rewards reach the app
                // through m_currencyCallback and NMALib.onRewardReceived instead.
                settings.notifyUserOnCompletion(false).notifyUserOnReward(false);
            }
            // Set only after Fyber has started, so all launch methods and requestNewCoins can rely
            // on this flag.
            m_bInitialised = true;
            NMALib.Log.d(DEBUG_TAG, "FyberManager initialised");

        }
    }

    //------------------------------------------
    public boolean requestNewCoins(String message, boolean skipWarnings)
    {
        // message and skipWarnings are ignored. A true result only means the request was sent; the
        // coin delta arrives later, asynchronously, in m_currencyCallback.
        if (m_bInitialised)
        {
            VirtualCurrencyRequester.create(m_currencyCallback).request(NMALib.getMainActivity());
            return true;
        }
        return false;
    }

    @Override
    public boolean launchRewardedVideo(final Activity activity, final String placementName, final String unusedIdentifier, final boolean skipWarnings) {
        // Returns true once the request is posted to the UI thread. Whether an ad is actually
        // available is reported later through m_RewardedVideoListener.
        if (m_bInitialised)
        {
            if(activity == null)
            {
                NMALib.Log.e(DEBUG_TAG, "Main activity is null! Cannot launch rewarded video");
                return false;
            }
            // Stored before the request is posted, so the callbacks and onActivityResult report
            // this placement.
            m_sLastLaunchedPlacement = placementName;
            activity.runOnUiThread(new Runnable(){
	            @Override
	            public void run() {
	                RewardedVideoRequester requester = RewardedVideoRequester.create(m_RewardedVideoListener).withPlacementId(placementName);
	                // Attaches the shared static virtualCurrencyRequester, whose callback is
	                // m_currencyCallback, to this video request.
	                requester.withVirtualCurrencyRequester(virtualCurrencyRequester).request(activity);
	            }
	        });	        
        } else
        {
            android.util.Log.e(DEBUG_TAG, "launchRewardedVideo: manager is not initialised");
            return false;
        }
        return true;
    }

    @Override
    public void cacheRewardedVideo(String placementName)
    {
        // Not supported
    }

    @Override
    public boolean launchInterstitial(final Activity activity, final String placementName) {
        // Same pattern as launchRewardedVideo, but results go to m_interstitialListener and no
        // currency requester is attached.
        if (m_bInitialised)
        {
            if(activity == null)
            {
                NMALib.Log.e(DEBUG_TAG, "Main activity is null! Cannot launch interstitial");
                return false;
            }
            // Stored before posting so m_interstitialListener and the interstitial result branch
            // see this placement.
            m_sLastLaunchedPlacement = placementName;

            activity.runOnUiThread(new Runnable(){
	            @Override
	            public void run() {
	                
	                InterstitialRequester requester = InterstitialRequester.create(m_interstitialListener).withPlacementId(placementName);
	                requester.request(activity);
	            }
	        });
            // True means the request was posted, not that an interstitial was shown.
            return true; 
        }

        return false;
    }

    @Override
    public void cacheInterstitial(String placementName) {
        // Not supported
    }

    @Override
    public boolean launchOfferWall(final Activity activity, final String placementName, final String unusedIdentifier, final boolean skipWarnings)
    {
        // Results go to m_offerWallListener. Coins for the offer wall are requested only after it
        // closes, in onActivityResult.
        if (m_bInitialised)
        {
            if(activity == null)
            {
                NMALib.Log.e(DEBUG_TAG, "Main activity is null! Cannot launch offer wall");
                return false;
            }
            // Overwrites the placement of any earlier launch that has not finished yet.
            m_sLastLaunchedPlacement = placementName;
            activity.runOnUiThread(new Runnable(){
	            @Override
	            public void run() {
	                
	                OfferWallRequester requester = OfferWallRequester.create(m_offerWallListener).withPlacementId(placementName);
	                requester.request(activity);
	            }
	        });
        } else
        {
            android.util.Log.e(DEBUG_TAG, "launchOfferWall: manager is not initialised");
            return false;
        }
        return true;
    }

    //------------------------------------------

    @Override
    public void onStart() {

    }

    @Override
    public void onStop() {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onDestroy() {
    }

    /**
     * Each block tests one request code, and any other code is ignored. resultCode is not read
     * anywhere; only the extras in data decide the outcome.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        //For Offer Wall
        if (requestCode == REQUEST_CODE_OFFER_WALL) {

            // Ask for the earned currency a few seconds after the offer wall closes
            ScheduledThreadPoolExecutor scheduledThreadPoolExecutor=new ScheduledThreadPoolExecutor(1);
            // The delayed request runs on the executor's own thread, not the UI thread. A new
            // single-thread executor is created for each offer wall close.
            scheduledThreadPoolExecutor.schedule(
                    new Runnable(){
                        public void run() {
                            requestNewCoins(null, false);
                        }}, 3, TimeUnit.SECONDS);
            // The scheduled request still runs; the worker thread ends after it.
            scheduledThreadPoolExecutor.shutdown();

            // The offer wall is always reported as closed, whatever data holds.
            NMALib.onAdDismiss(
                    m_sLastLaunchedPlacement,
                    NMALib.ManagerType.FYBER,
                    NMALib.NMAStatus.NMA_DISMISS_STATUS_CLOSED,
                    NMALib.ADType.OFFER_WALL);
            isTokensRequestForOfferWall = true;
        }

        //For Rewarded video
        if (requestCode == REQUEST_CODE_REWARDED_VIDEO)
        {
            // Missing data, or data without an ENGAGEMENT_STATUS extra, is reported as a plain
            // close.
            if (data != null) {
                final String engagementResult = data.getStringExtra("ENGAGEMENT_STATUS");
                NMALib.Log.d(DEBUG_TAG, engagementResult);

                if (engagementResult != null) {
                    // The three checks are independent. For example, "CLOSE_FINISHED" reports
                    // COMPLETED, while any string not matched here reports no dismiss at all.
                    if (engagementResult.equals("CLOSE_FINISHED")) {

                        NMALib.onAdDismiss(
                                m_sLastLaunchedPlacement,
                                NMALib.ManagerType.FYBER,
                                NMALib.NMAStatus.NMA_DISMISS_STATUS_COMPLETED,
                                NMALib.ADType.REWARDED_VIDEO);
                        NMALib.postDebugToast(NMALib.getMainActivity(), "Completed!");
                    }
                    if (engagementResult.equals("CLOSE_ABORTED")) {
                        // if ad skipped for any reason, show Ad Closed
                        NMALib.onAdDismiss(
                                m_sLastLaunchedPlacement,
                                NMALib.ManagerType.FYBER,
                                NMALib.NMAStatus.NMA_DISMISS_STATUS_CLOSED,
                                NMALib.ADType.REWARDED_VIDEO);
                        NMALib.postDebugToast(NMALib.getMainActivity(), "Closed!");
                    }
                    if (engagementResult.equals("ERROR")) {
                        NMALib.onAdDismiss(
                                m_sLastLaunchedPlacement,
                                NMALib.ManagerType.FYBER,
                                NMALib.NMAStatus.NMA_DISMISS_STATUS_CLOSED_WITH_ERROR,
                                NMALib.ADType.REWARDED_VIDEO);
                        NMALib.postDebugToast(NMALib.getMainActivity(), "Dismissed with error!");
                    }
                } else {
                    NMALib.onAdDismiss(
                            m_sLastLaunchedPlacement,
                            NMALib.ManagerType.FYBER,
                            NMALib.NMAStatus.NMA_DISMISS_STATUS_CLOSED,
                            NMALib.ADType.REWARDED_VIDEO);
                }

            } else {
                NMALib.onAdDismiss(
                        m_sLastLaunchedPlacement,
                        NMALib.ManagerType.FYBER,
                        NMALib.NMAStatus.NMA_DISMISS_STATUS_CLOSED,
                        NMALib.ADType.REWARDED_VIDEO);
            }

            // Reset on every rewarded video result, whichever branch above was taken.
            isTokensRequestForOfferWall = false;
        }

        //For Interstitials
        if (requestCode == REQUEST_CODE_INTERSTITIAL) {

            // Null data gives a null status, which falls to the else branch and is reported as a
            // plain close.
            final InterstitialAdCloseReason adStatus = data != null
                    ? (InterstitialAdCloseReason) data.getSerializableExtra("AD_STATUS") : null;
            if (adStatus != null) {
                NMALib.Log.d(DEBUG_TAG, "Interstitial dismiss status: " + adStatus.toString());

                // ReasonUserClickedOnAd reports only a click and no dismiss. A close reason
                // matching none of these three checks reports nothing.
                if(adStatus.equals(InterstitialAdCloseReason.ReasonError)){
                    NMALib.onAdDismiss(
                            m_sLastLaunchedPlacement,
                            NMALib.ManagerType.FYBER,
                            NMALib.NMAStatus.NMA_DISMISS_STATUS_CLOSED_WITH_ERROR,
                            NMALib.ADType.INTERSTITIAL);
                }
                if (adStatus.equals(InterstitialAdCloseReason.ReasonUserClickedOnAd)) {

                    NMALib.onAdClicked(
                            m_sLastLaunchedPlacement,
                            NMALib.ManagerType.FYBER,
                            NMALib.ADType.INTERSTITIAL);
                }

                if (adStatus.equals(InterstitialAdCloseReason.ReasonUserClosedAd)) {
                    NMALib.onAdDismiss(
                            m_sLastLaunchedPlacement,
                            NMALib.ManagerType.FYBER,
                            NMALib.NMAStatus.NMA_DISMISS_STATUS_CLOSED,
                            NMALib.ADType.INTERSTITIAL);
                }

            } else {
                NMALib.onAdDismiss(
                        m_sLastLaunchedPlacement,
                        NMALib.ManagerType.FYBER,
                        NMALib.NMAStatus.NMA_DISMISS_STATUS_CLOSED,
                        NMALib.ADType.INTERSTITIAL);
            }
        }
    }

    @Override
    public void onBannerVisibilityChange(boolean isVisible) {

    }

    @Override
    public void adBannerViewToAdLayout() {

    }

    @Override
    public void onBackPressed() {

    }

    /**
     * Maps a Fyber request error to an NMALib failure status. The initial value is overwritten on
     * every path. Most codes become REQUEST_ERROR; CONNECTION_ERROR becomes NETWORK_ERROR;
     * SDK_NOT_STARTED and SECURITY_TOKEN_NOT_PROVIDED both become SESSION_NOT_STARTED; any code
     * not listed becomes UNKNOWN_ERROR.
     */
    private static NMALib.NMAStatus getNMAStatusFromFyberErrorCode(RequestError requestError) {
        NMALib.NMAStatus mappedStatus = NMALib.NMAStatus.NMA_FAILED_STATUS_UNKNOWN_ERROR;
        switch(requestError)
        {
            case DEVICE_NOT_SUPPORTED:
                mappedStatus = NMALib.NMAStatus.NMA_FAILED_STATUS_REQUEST_ERROR;
                break;
            case CONNECTION_ERROR:
                mappedStatus = NMALib.NMAStatus.NMA_FAILED_STATUS_NETWORK_ERROR;
                break;
            case ERROR_REQUESTING_ADS:
                mappedStatus = NMALib.NMAStatus.NMA_FAILED_STATUS_REQUEST_ERROR;
                break;
            case MISMATCH_CALLBACK_TYPE:
                mappedStatus = NMALib.NMAStatus.NMA_FAILED_STATUS_REQUEST_ERROR;
                break;
            case NULL_CONTEXT_REFERENCE:
                mappedStatus = NMALib.NMAStatus.NMA_FAILED_STATUS_REQUEST_ERROR;
                break;
            case SDK_NOT_STARTED:
                mappedStatus = NMALib.NMAStatus.NMA_FAILED_STATUS_SESSION_NOT_STARTED;
                break;
            case SECURITY_TOKEN_NOT_PROVIDED:
                mappedStatus = NMALib.NMAStatus.NMA_FAILED_STATUS_SESSION_NOT_STARTED;
                break;
            case UNABLE_TO_REQUEST_ADS:
            	mappedStatus = NMALib.NMAStatus.NMA_FAILED_STATUS_REQUEST_ERROR;
            	break;
            default:
                mappedStatus = NMALib.NMAStatus.NMA_FAILED_STATUS_UNKNOWN_ERROR;
                break;
        }
        return mappedStatus;
    }

    // Defined Private Fields
    private static RequestCallback m_offerWallListener = new RequestCallback() {

        // Offer wall request failed. The Fyber error is translated by
        // getNMAStatusFromFyberErrorCode, and its description is passed along as the message.
        @Override
        public void onRequestError(RequestError error) {
            NMALib.Log.e(DEBUG_TAG, "Interstitial failed with error " + error.getDescription());

            NMALib.onAdFailure(m_sLastLaunchedPlacement,
                    NMALib.ManagerType.FYBER,
                    getNMAStatusFromFyberErrorCode(error),
                    NMALib.ADType.OFFER_WALL,
                    error.getDescription());
        }

        @Override
        public void onAdNotAvailable(AdFormat adFormat) {
            // An empty fill is reported as NO_FILL, separate from request errors.
            NMALib.Log.e(DEBUG_TAG, "No interstitials available");
            NMALib.onAdFailure(m_sLastLaunchedPlacement,
                    NMALib.ManagerType.FYBER,
                    NMALib.NMAStatus.NMA_FAILED_STATUS_NO_FILL,
                    NMALib.ADType.OFFER_WALL,
                    "ad not available");
        }

        @Override
        public void onAdAvailable(Intent intent)
        {
            // If the app is not focused when the ad arrives, the intent is dropped and an
            // internal-error failure is reported instead of showing the ad.
            if(!NMALib.isAppFocused)
            {
                NMALib.Log.d(DEBUG_TAG, "Interstitial loaded but isAppFocused = false");
                NMALib.onAdFailure(m_sLastLaunchedPlacement,
                        NMALib.ManagerType.FYBER,
                        NMALib.NMAStatus.NMA_FAILED_STATUS_INTERNAL_ERROR,
                        NMALib.ADType.OFFER_WALL,
                        "App is in pause state");
                return;
            }
            // Display is reported before the activity starts. The intent is started from the main
            // activity so its result comes back with REQUEST_CODE_OFFER_WALL through
            // onActivityResult.
            NMALib.onAdDisplay(
                    m_sLastLaunchedPlacement,
                    NMALib.ManagerType.FYBER,
                    NMALib.ADType.OFFER_WALL);
            //To show OfferWall we use main activity and request with request code. It will allow to catch result from callback.
            NMALib.getMainActivity().startActivityForResult(intent, REQUEST_CODE_OFFER_WALL);
        }};

    private static RequestCallback m_interstitialListener = new RequestCallback() {

        @Override
        public void onRequestError(RequestError error) {
            // Interstitial request failures use the same error mapping as the other two ad types.
            NMALib.Log.e(DEBUG_TAG, "Interstitial did not load " + error.getDescription());

            NMALib.onAdFailure(m_sLastLaunchedPlacement,
                    NMALib.ManagerType.FYBER,
                    getNMAStatusFromFyberErrorCode(error),
                    NMALib.ADType.INTERSTITIAL,
                    error.getDescription());
        }

        @Override
        public void onAdNotAvailable(AdFormat adFormat) {
            NMALib.Log.e(DEBUG_TAG, "Interstitial not available");
            NMALib.onAdFailure(m_sLastLaunchedPlacement,
                    NMALib.ManagerType.FYBER,
                    NMALib.NMAStatus.NMA_FAILED_STATUS_NO_FILL,
                    NMALib.ADType.INTERSTITIAL,
                    "ad not available");
        }

        @Override
        public void onAdAvailable(Intent intent) {
            // Same focus check as the offer wall: when the app is unfocused, the loaded ad is
            // discarded and reported as a failure.
            if(!NMALib.isAppFocused)
            {
                NMALib.Log.d(DEBUG_TAG, "Interstitial loaded but isAppFocused = false");
                NMALib.onAdFailure(m_sLastLaunchedPlacement,
                        NMALib.ManagerType.FYBER,
                        NMALib.NMAStatus.NMA_FAILED_STATUS_INTERNAL_ERROR,
                        NMALib.ADType.INTERSTITIAL,
                        "App is in pause state");
                return;
            }
            // When getShowAd is false, the ad is not shown and no failure is reported to NMALib;
            // it is only logged. The on-screen flag is set for interstitials only.
            if (NMALib.getShowAd())
            {
                NMALib.setIsAdOnScreen(true);
                NMALib.onAdDisplay(
                        m_sLastLaunchedPlacement,
                        NMALib.ManagerType.FYBER,
                        NMALib.ADType.INTERSTITIAL);
                // The result returns through onActivityResult with REQUEST_CODE_INTERSTITIAL,
                // where AD_STATUS selects the event.
                NMALib.getMainActivity().startActivityForResult(intent, REQUEST_CODE_INTERSTITIAL);
            }
            else {
                NMALib.Log.e(DEBUG_TAG, "Ad display canceled by client");
            }
        }
    }; 

    private static RequestCallback m_RewardedVideoListener = new RequestCallback() {

        @Override
        public void onRequestError(RequestError error) {
            // Rewarded video failures are mapped the same way, with REWARDED_VIDEO as the ad type.
            NMALib.Log.e(DEBUG_TAG, "Rewarded video failed with error " + error.getDescription());

            NMALib.onAdFailure(m_sLastLaunchedPlacement,
                    NMALib.ManagerType.FYBER,
                    getNMAStatusFromFyberErrorCode(error),
                    NMALib.ADType.REWARDED_VIDEO,
                    error.getDescription());
        }

        @Override
        public void onAdNotAvailable(AdFormat adFormat) {
            NMALib.Log.e(DEBUG_TAG, "No ad available");

            NMALib.onAdFailure(m_sLastLaunchedPlacement,
                    NMALib.ManagerType.FYBER,
                    NMALib.NMAStatus.NMA_FAILED_STATUS_NO_FILL,
                    NMALib.ADType.REWARDED_VIDEO,
                    "ad not available");
        }

        @Override
        public void onAdAvailable(Intent intent) {
            // Same focus check: an unfocused app turns an available video into an internal-error
            // failure.
            if(!NMALib.isAppFocused)
            {
                NMALib.Log.d(DEBUG_TAG, "RV loaded but isAppFocused = false");
                NMALib.onAdFailure(m_sLastLaunchedPlacement,
                        NMALib.ManagerType.FYBER,
                        NMALib.NMAStatus.NMA_FAILED_STATUS_INTERNAL_ERROR,
                        NMALib.ADType.REWARDED_VIDEO,
                        "App is in pause state");
                return;
            }
            NMALib.onAdDisplay(
                    m_sLastLaunchedPlacement,
                    NMALib.ManagerType.FYBER,
                    NMALib.ADType.REWARDED_VIDEO);

            // The result returns with REQUEST_CODE_REWARDED_VIDEO, where ENGAGEMENT_STATUS decides
            // between completed, closed and error.
            NMALib.getMainActivity().startActivityForResult(intent, REQUEST_CODE_REWARDED_VIDEO);
        }
    };

    //Callback for request new coins request.
    private static VirtualCurrencyCallback m_currencyCallback = new VirtualCurrencyCallback() {
        // Currency request errors are only logged, and no reward event is sent.
        @Override
        public void onRequestError(RequestError error){
            NMALib.Log.d(DEBUG_TAG, error.getDescription());
        }


        @Override
        public void onSuccess(VirtualCurrencyResponse response){
            // The coin delta is passed unchanged to onRewardReceived, with false as its second
            // argument. A null response is ignored.
            if(response != null) {
                NMALib.Log.d(DEBUG_TAG,  response.getCurrencyName() + ": " + response.getDeltaOfCoins());

                // Calling the Framework
                NMALib.onRewardReceived(response.getDeltaOfCoins(), false);
            }
        }

        @Override
        public void onError(VirtualCurrencyErrorResponse response){
            // Error responses from the currency service are only logged.
            NMALib.Log.d(DEBUG_TAG, response.getErrorMessage());
        }
    };

    /**
     * Static fields initialise in the order they are written, so m_currencyCallback is already
     * assigned here. Moving this line above it would create the requester with a null callback.
     */
    private static VirtualCurrencyRequester virtualCurrencyRequester=VirtualCurrencyRequester.create(m_currencyCallback);
}
