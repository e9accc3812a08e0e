/*
 * Singleton ad back end for NMALib built on the Google Mobile Ads SDK. init reads the publisher
 * key, starts the SDK, and then adds a banner to NMALib's ad layout. Each launchInterstitial
 * builds and loads a new interstitial on the UI thread. One shared listener reports its load,
 * failure, close and click to NMALib under the last launched placement name. Caching, rewarded
 * videos, offer walls and the lifecycle hooks do nothing.
 */
package com.zenlelor.ads;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

/**
 * Shows interstitials for "admob" placements and the banner in NMALib's ad layout through the
 * Google Mobile Ads SDK. Rewarded videos and the offer wall are not offered through it.
 */
public class AdMobManager extends ManagerBase {
    private static final String DEBUG_TAG = "AdMobManager";
    /**
     * Created on the first getInstance call and kept for the process.
     */
    private static AdMobManager sharedInstance;

    private String m_sPublisherKey = null;
    /**
     * Overwritten by each launch; the shared listener reports every callback under the name held
     * when that callback arrives.
     */
    private String m_sLastLaunchedPlacement = null;
    private InterstitialAd m_Interstitial = null;
    private AdView m_BannerView = null;
    /**
     * Kept apart from the view, so a banner created after a visibility change starts with the
     * latest value.
     */
    private boolean m_bBannerVisible = false;

    public static AdMobManager getInstance() {
        if (sharedInstance == null) {
            sharedInstance = new AdMobManager();
        }
        return sharedInstance;
    }

    @Override
    public void init() {
        // A successful init makes later calls no-ops. A missing key or activity returns with
        // m_bInitialised still false, so a later call tries again.
        if (!m_bInitialised) {
            m_sPublisherKey = NMALib.getSetting(NMALib.SETTINGS_ADMOB_PUBLISHER_KEY);
            if (m_sPublisherKey == null) {
                NMALib.Log.e(DEBUG_TAG, "No Credentials");
                return;
            }
            Activity mainActivity = NMALib.getMainActivity();
            if (mainActivity == null) {
                NMALib.Log.e(DEBUG_TAG, "AdMob init: failed to get main activity");
                return;
            }
            NMALib.Log.credentials(DEBUG_TAG, "AdMob publisher key: " + m_sPublisherKey);
            // The same key serves here as the SDK id and below as the ad unit id of both
            // interstitials and the banner.
            com.google.android.gms.ads.MobileAds.initialize(mainActivity, m_sPublisherKey);
            m_bInitialised = true;
            // Comes after the flag is set, because adBannerViewToAdLayout returns at once while
            // m_bInitialised is false.
            adBannerViewToAdLayout();
            NMALib.Log.d(DEBUG_TAG, "AdMobManager initialised");
        }
    }

    @Override
    public boolean launchInterstitial(final Activity activity, final String placementName) {
        if (!m_bInitialised) {
            NMALib.Log.e(DEBUG_TAG, "launchInterstitial: manager is not initialised");
            return false;
        }
        if (activity == null) {
            NMALib.Log.e(DEBUG_TAG, "Main activity is null! Cannot launch interstitial");
            return false;
        }
        // Stored before the load is posted, so the callbacks of this load carry this placement.
        m_sLastLaunchedPlacement = placementName;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Loading is asynchronous and the ad shows from onAdLoaded, so the true returned
                // below means only that a load was started.
                m_Interstitial = new InterstitialAd(activity);
                m_Interstitial.setAdUnitId(m_sPublisherKey);
                m_Interstitial.setAdListener(m_interstitialListener);
                m_Interstitial.loadAd(new AdRequest.Builder().build());
            }
        });
        return true;
    }

    private final AdListener m_interstitialListener = new AdListener() {
        @Override
        public void onAdLoaded() {
            // A load can finish after the app has lost focus; it is then reported as a failure
            // instead of being shown.
            if (!NMALib.isAppFocused) {
                NMALib.onAdFailure(m_sLastLaunchedPlacement, NMALib.ManagerType.ADMOB,
                        NMALib.NMAStatus.NMA_FAILED_STATUS_INTERNAL_ERROR, NMALib.ADType.INTERSTITIAL,
                        "App is in pause state");
            } else if (NMALib.getShowAd()) {
                // The on-screen flag and the display report come before show(), so NMALib learns
                // of the ad before it appears.
                NMALib.setIsAdOnScreen(true);
                NMALib.onAdDisplay(m_sLastLaunchedPlacement, NMALib.ManagerType.ADMOB, NMALib.ADType.INTERSTITIAL);
                m_Interstitial.show();
            } else {
                // This branch reports neither a failure nor a dismissal to NMALib.
                NMALib.Log.e(DEBUG_TAG, "Ad display canceled by client");
            }
        }

        @Override
        public void onAdFailedToLoad(int errorCode) {
            NMALib.onAdFailure(m_sLastLaunchedPlacement, NMALib.ManagerType.ADMOB,
                    getNMAStatusFromAdMobErrorCode(errorCode), NMALib.ADType.INTERSTITIAL,
                    "AdMob error " + errorCode);
        }

        @Override
        public void onAdClosed() {
            NMALib.onAdDismiss(m_sLastLaunchedPlacement, NMALib.ManagerType.ADMOB,
                    NMALib.NMAStatus.NMA_DISMISS_STATUS_CLOSED, NMALib.ADType.INTERSTITIAL);
        }

        @Override
        public void onAdLeftApplication() {
            NMALib.onAdClicked(m_sLastLaunchedPlacement, NMALib.ManagerType.ADMOB, NMALib.ADType.INTERSTITIAL);
        }
    };

    /**
     * Maps the SDK's load error codes to NMALib statuses; for example ERROR_CODE_NO_FILL gives
     * NMA_FAILED_STATUS_NO_FILL, and any unlisted code, including the SDK's internal error, gives
     * NMA_FAILED_STATUS_INTERNAL_ERROR.
     */
    private static NMALib.NMAStatus getNMAStatusFromAdMobErrorCode(int errorCode) {
        switch (errorCode) {
            case AdRequest.ERROR_CODE_INVALID_REQUEST:
                return NMALib.NMAStatus.NMA_FAILED_STATUS_REQUEST_ERROR;
            case AdRequest.ERROR_CODE_NETWORK_ERROR:
                return NMALib.NMAStatus.NMA_FAILED_STATUS_NETWORK_ERROR;
            case AdRequest.ERROR_CODE_NO_FILL:
                return NMALib.NMAStatus.NMA_FAILED_STATUS_NO_FILL;
            default:
                return NMALib.NMAStatus.NMA_FAILED_STATUS_INTERNAL_ERROR;
        }
    }

    /** Adds the banner to NMALib's ad layout once the SDK is started; it shows while banners are visible. */
    @Override
    public void adBannerViewToAdLayout() {
        final RelativeLayout adLayout = NMALib.getAdLayout();
        // Returns before init, while there is no layout, and once a banner exists, so at most one
        // banner is ever added.
        if (!m_bInitialised || adLayout == null || m_BannerView != null) {
            return;
        }
        m_BannerView = new AdView(adLayout.getContext());
        m_BannerView.setAdSize(AdSize.BANNER);
        m_BannerView.setAdUnitId(m_sPublisherKey);
        // Applies a visibility change that arrived before the banner existed.
        m_BannerView.setVisibility(m_bBannerVisible ? View.VISIBLE : View.GONE);
        adLayout.addView(m_BannerView);
        m_BannerView.loadAd(new AdRequest.Builder().build());
    }

    @Override
    public void onBannerVisibilityChange(final boolean isVisible) {
        // Stored even with no banner yet, so adBannerViewToAdLayout can apply it later.
        m_bBannerVisible = isVisible;
        final AdView banner = m_BannerView;
        if (banner != null) {
            // post runs the change on the view's UI thread, so callers may be on any thread; the
            // local copy pins the view that existed at call time.
            banner.post(new Runnable() {
                @Override
                public void run() {
                    banner.setVisibility(isVisible ? View.VISIBLE : View.GONE);
                }
            });
        }
    }

    @Override
    public void cacheInterstitial(String placementName) {
        // Not supported: each launch loads a fresh ad
    }

    @Override
    public void cacheRewardedVideo(String placementName) {
        // Not supported
    }

    @Override
    public boolean launchRewardedVideo(Activity activity, String placementName, String userID, boolean autoCache) {
        // false tells NMALib that nothing was launched.
        NMALib.Log.e(DEBUG_TAG, "Rewarded videos are not offered through AdMob");
        return false;
    }

    @Override
    public boolean launchOfferWall(Activity activity, String placementName, String userID, boolean autoCache) {
        NMALib.Log.e(DEBUG_TAG, "Offer walls are not offered through AdMob");
        return false;
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onStop() {
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void onBackPressed() {
    }
}
