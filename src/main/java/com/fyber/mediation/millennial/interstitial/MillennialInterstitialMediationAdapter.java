/*
 * Connects a Millennial SDK interstitial to the mediation framework's interstitial lifecycle.
 * checkForAds resolves a placement id, creates an InterstitialAd with this object as its listener,
 * builds a comma-separated keyword string from configured and runtime metadata, and loads the ad
 * on the stored activity. The SDK's listener callbacks are then turned into the parent's
 * availability and show-state reports. show relies on the instance created during checkForAds, so
 * it must follow that call.
 */
package com.fyber.mediation.millennial.interstitial;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.fyber.ads.interstitials.mediation.InterstitialMediationAdapter;
import com.fyber.mediation.MediationAdapter;
import com.fyber.mediation.millennial.MillennialMediationAdapter;
import com.fyber.utils.FyberLogger;
import com.fyber.utils.StringUtils;
import com.millennialmedia.InterstitialAd;
import com.millennialmedia.MMException;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

/**
 * This class is used as the integration point between the SDK and the Millennial served Interstitial ad.
 */
public class MillennialInterstitialMediationAdapter extends InterstitialMediationAdapter<MillennialMediationAdapter> implements InterstitialAd.InterstitialListener {

    public static final String TAG = MillennialInterstitialMediationAdapter.class.getSimpleName();
    /**
     * Config keys: metadata is read as a JSON object whose keys become keywords, and
     * runtimeMetadata as a list of strings appended after them.
     */
    public static final String METADATA_KEY = "metadata";
    public static final String RUNTIME_METADATA_KEY = "runtimeMetadata";

    /**
     * Supplies the fallback placement id and both metadata sets.
     */
    private final Map<String, Object> configs;
    /**
     * Held weakly so the adapter does not keep the activity alive; load and show report an error
     * once it has been collected.
     */
    private WeakReference<Activity> activityReference;
    /**
     * Stays null until checkForAds creates it, and is replaced on each check.
     */
    private InterstitialAd interstitial;

    public MillennialInterstitialMediationAdapter(MillennialMediationAdapter adapter, Map<String, Object> configs, Activity activity) {
        super(adapter);
        this.configs = configs;
        activityReference = new WeakReference<>(activity);
    }

    @Override
    public void show(Activity activity) {

        // The ad is shown on the activity captured at construction, not the argument; each of the
        // three failure branches reports through interstitialError with its own message.
        if (interstitial.isReady()) {
            Activity ownerActivity = activityReference.get();

            if (ownerActivity != null) {
                try {
                    interstitial.show(ownerActivity);
                } catch (MMException e) {
                    interstitialError("Unable to show interstitial ad content: " + e.getMessage());
                }
            } else {
                interstitialError("There was an error showing the interstitial");
            }

        } else {
            interstitialError("Unable to show interstitial. Ad not loaded.");
        }
    }

    @Override
    protected void checkForAds(Context context) {

        String placementId = getPlacementId();
        // A null id means getPlacementId has already set an ad error, so nothing further happens.
        if (placementId != null) {
            try {
                interstitial = InterstitialAd.createInstance(placementId);
                // Registering this adapter routes every SDK callback below into the parent's
                // state.
                interstitial.setListener(this);
            } catch (MMException e) {
                FyberLogger.e(TAG, "Error creating interstitial ad", e);
                setAdError("Error creating interstitial ad");
                // Leaves before building metadata, so no load is attempted without an instance.
                return;
            }

            final ArrayList<String> metadata = new ArrayList<>();
            metadata.addAll(getConfigMetadata());
            // Config keys come first, then runtime entries; for instance, keys sports and news
            // plus runtime list [cars] give a string such as sports,news,cars.
            metadata.addAll(getRuntimeMetadata());

            final InterstitialAd.InterstitialAdMetadata requestMetadata = new InterstitialAd.InterstitialAdMetadata();
            String metadataString = TextUtils.join(",", metadata);
            requestMetadata.setKeywords(metadataString);


            Activity ownerActivity = activityReference.get();
            // The creation failure above has already left the method.
            if (interstitial != null && ownerActivity != null) {
                interstitial.load(ownerActivity, requestMetadata);
            } else {
                interstitialError("There was an error loading the interstitial");
            }
        }
    }

    private String getPlacementId() {
        // Context data takes priority; an empty or missing value falls back to the app.id config,
        // and if both are empty the error is set and null returned.
        String placementId = (String) getContextData().get("tpn_placement_id");

        if (StringUtils.nullOrEmpty(placementId)) {
            placementId = MediationAdapter.getConfiguration(configs, "app.id", String.class);

            if (StringUtils.notNullNorEmpty(placementId)) {
                FyberLogger.d(TAG, "No placement id found in context data, falling back to configs.");
            } else {
                FyberLogger.d(TAG, "Error: no placement id");
                setAdError("Error: no placement id");
                return null;
            }
        }

        return placementId;
    }

    /**
     * Only the JSON keys are used and their values are ignored; a missing object yields an empty
     * list so addAll above never sees null.
     */
    private ArrayList<String> getConfigMetadata() {
        final JSONObject metadata = MediationAdapter.getConfiguration(configs, METADATA_KEY, JSONObject.class);
        ArrayList<String> metadataList;
        if (metadata != null) {
            final Iterator<String> metadataKeys;

            metadataList = new ArrayList<>(metadata.length());
            metadataKeys = metadata.keys();
            while (metadataKeys.hasNext()) {
                String key = metadataKeys.next();
                metadataList.add(key);
            }
        } else {
            metadataList = new ArrayList<>();
        }
        return metadataList;
    }

    private ArrayList<String> getRuntimeMetadata() {
        // An unchecked cast, so every element is assumed to be a String; a missing entry becomes
        // an empty list.
        final ArrayList<String> runtimeMetadata = MediationAdapter.getConfiguration(configs, RUNTIME_METADATA_KEY, ArrayList.class);
        return runtimeMetadata == null ? new ArrayList<String>() : runtimeMetadata;
    }

    @Override
    public void onLoaded(InterstitialAd interstitialAd) {
        setAdAvailable();
    }

    @Override
    public void onLoadFailed(InterstitialAd interstitialAd, InterstitialAd.InterstitialErrorStatus interstitialErrorStatus) {

        // Code 203 is reported as available and code 5 as not available, neither as an error; any
        // other code, such as 7, becomes an ad error carrying the code and description.
        if (interstitialErrorStatus.getErrorCode() == 203) {
            setAdAvailable();
        } else if (interstitialErrorStatus.getErrorCode() == 5) {
            setAdNotAvailable();
        } else {
            setAdError("Error code: " + interstitialErrorStatus.getErrorCode() + " - Error description: " + interstitialErrorStatus.getDescription());
        }
    }

    @Override
    public void onShown(InterstitialAd interstitialAd) {
        interstitialShown();
    }

    @Override
    public void onShowFailed(InterstitialAd interstitialAd, InterstitialAd.InterstitialErrorStatus interstitialErrorStatus) {
        // The message has the form code: description.
        interstitialError(interstitialErrorStatus.getErrorCode() + ": " + interstitialErrorStatus.getDescription());
    }

    @Override
    public void onClosed(InterstitialAd interstitialAd) {
        interstitialClosed();
    }

    @Override
    public void onClicked(InterstitialAd interstitialAd) {
        interstitialClicked();
    }

    /**
     * Leaving the application and expiry cause no state change here.
     */
    @Override
    public void onAdLeftApplication(InterstitialAd interstitialAd) {

    }

    @Override
    public void onExpired(InterstitialAd interstitialAd) {

    }
}
