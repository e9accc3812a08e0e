/*
 * Loads an ad placement configuration from a saved file, a bundled asset or a background HTTP
 * request (AES-decrypted when the response carries an iv). It keeps the resulting placements,
 * campaigns and credentials in static state shared by every method. init must run first: it stores
 * the activity, app id and store, parses any saved copy, starts the fetch and attaches the banner
 * layout on the UI thread. Launch methods check store, spacing, campaign and placement cooldowns
 * and network, then hand off to the manager whose name matches the placement provider. Manager
 * callbacks update timestamps and forward to the delegate and, when initialised, to native hooks.
 */
package com.zenlelor.ads;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.fyber.Fyber;
import com.zenlelor.ads.http.AdManagerHttpClient;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Map.Entry;
import java.util.MissingResourceException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NMALib {
    /**
     * SharedPreferences key holding the int id of the store seen on the first init; it is read
     * back only when the store mismatch check is enabled.
     */
    private static final String NMA_SP_KEY_STORE = "NMA_KEY_STORE";
    /**
     * Keys under which getCredentialsFromJSON stores parsed provider credentials in
     * s_SettingsDictionary; managers read them back through getSetting.
     */
    static final String SETTINGS_ADMOB_PUBLISHER_KEY = "PublisherKey";
    static final String SETTINGS_FYBER_APP_ID_KEY = "ApplicationKey_fyber";
    static final String SETTINGS_FYBER_SECURITY_TOKEN_KEY = "SecurityToken";
    static final String SETTINGS_AERSERV_PLC_KEY = "PLC";

    private static final String HTTPSECURE_PROTOCOL = "https://";
    private static final String HTTP_PROTOCOL = "http://";
    /**
     * Last value computed by setBannersVisible (request AND network availability); the runnable
     * posted to the ad layout reads it, so a later call before that runnable runs decides the
     * applied visibility.
     */
    private static boolean m_bBannerVisible = false;

    /**
     * Reported by getVersion; init overwrites name and code, so the value seen depends on whether
     * init has run.
     */
    private static String libVersionName = "1.0.0";
    private static int libVersionCode = 1;

    /**
     * Set true by onResume and onStart and false by onPause, onStop and onDestroy, even before the
     * library is configured.
     */
    public static boolean isAppFocused = true;

    /**
     * Registry key pairing the name compared, ignoring case, against placement provider strings
     * with the type used by type-based lookups. It does not override equals or hashCode, so keys
     * match only by identity and every lookup iterates the entries instead of calling get.
     */
    public static class ManagerId {
        private String m_managerName;
        private ManagerType m_managerType;

        public ManagerId(String managerName, ManagerType managerType) {
            m_managerName = managerName;
            m_managerType = managerType;
        }

        public String getManagerName() {
            return m_managerName;
        }

        public ManagerType getManagerType() {
            return m_managerType;
        }
    }

    /**
     * Fixed registry of the three singleton managers, built with an anonymous HashMap subclass
     * (hence the serialVersionUID) and wrapped read-only. HashMap iteration order is unspecified,
     * so the loops that init, notify or add banners to every manager run in no defined order.
     */
    private static final Map<ManagerId, ManagerBase> s_ManagersList = Collections.unmodifiableMap(
            new HashMap<ManagerId, ManagerBase>(){
                private static final long serialVersionUID = 1L;
                {
                    put(new ManagerId("flurry", ManagerType.FLURRY), FlurryAdManager.getInstance());
                    put(new ManagerId("fyber", ManagerType.FYBER), FyberManager.getInstance());
                    put(new ManagerId("admob", ManagerType.ADMOB), AdMobManager.getInstance());
            }});

    /**
     * Null until a Mediator object with all three ignore entries is parsed; its names stop
     * getCredentialsFromJSON from storing credentials for some providers, and it is never reset.
     */
    private static ArrayList<String> s_aMediatedProviders = null;

    /**
     * Provider identity passed to delegate and native callbacks; GetValue returns the explicit
     * number given in the constructor rather than the ordinal.
     */
    public enum ManagerType {
        PLAYHAVEN(0), FYBER(1), ADMOB(2),SUPERSONIC(3),HEYZAP(4),AERSERV(5), FLURRY(6),
        NMA_MANAGER_COUNT(6);

        int value;

        public int GetValue() {
            return value;
        }

        ManagerType(int v) {
            value = v;
        }
    }

    /**
     * Kind of ad reported in callbacks; onAdDisplay uses it to decide whether a rewarded video or
     * offer wall launch time must be recorded and persisted.
     */
    public enum ADType {
        INTERSTITIAL(0), REWARDED_VIDEO(1), OFFER_WALL(2),
        NMA_AD_TYPE_COUNT(3);

        int value;

        public int GetValue() {
            return value;
        }

        ADType(int v) {
            value = v;
        }
    }

    /**
     * Dismiss statuses take values 0 to 3 and load failure statuses 4 to 18; launchOfferWall
     * reports SESSION_NOT_STARTED itself when no offer wall placement exists.
     */
    public enum NMAStatus {
        NMA_DISMISS_STATUS_CLOSED(0), // Closed AD
        NMA_DISMISS_STATUS_ABORTED(1), // Ad closed because of error

        NMA_DISMISS_STATUS_COMPLETED(2), // Ad closed because task finished (Rewarded & video & offerwall)
        NMA_DISMISS_STATUS_CLOSED_WITH_ERROR(3), // Ad closed but in error state we need to hide it programaticaly (Rewarded & video)


        NMA_FAILED_STATUS_UNKNOWN_ERROR(4), // Ad didn't load because of uncategorized error
        NMA_FAILED_STATUS_NETWORK_ERROR(5), // Ad didn't load because of network error
        NMA_FAILED_STATUS_NO_FILL(6), // Ad didn't load because there was not fill
        NMA_FAILED_STATUS_NETWORK_TIMEOUT(7), // Ad didn't load because we run in a timeout
        NMA_FAILED_STATUS_REQUEST_ERROR(8), // Ad didn't load because of a request error
        NMA_FAILED_STATUS_INTERNAL_ERROR(9), // Ad didn't load because of a internal error from ad provider
        NMA_FAILED_STATUS_FIRST_SESSION_DISABLED(10), // Ad didn't load because provider disabled ads for first session
        NMA_FAILED_STATUS_AD_ALREADY_VISIBLE(11), // Ad didn't load because there is already one visible
        NMA_FAILED_STATUS_INVALID_LOCATION(12), // Ad didn't load because the location used was incorrect
        NMA_FAILED_STATUS_SESSION_NOT_STARTED(13), // Ad didn't load because session is not started or started properly
        NMA_FAILED_STATUS_TOO_MANY_CONNECTIONS(14), // Ad didn't load because too many connections were already made.
        NMA_FAILED_STATUS_USER_CANCELLATION(15),
        NMA_FAILED_STATUS_WRONG_ORIENTATION(16),
        NMA_FAILED_STATUS_AD_NOT_READY(17),
        NMA_FAILED_STATUS_DEVICE_LOCKED(18),
        NMA_STATUS_COUNT(19);

        int value;

        public int GetValue() {
            return value;
        }

        NMAStatus(int v) {
            value = v;
        }
    }

    /**
     * Outcome passed by parseJSONData to the delegate's onConfigurationListLoaded; SUCCESS is sent
     * with the live placements map and the failure statuses with null.
     */
    public enum NMAParseStatus {
        NMA_PARSE_STATUS_SUCCESS(0), // Parsing success
        /** Failed Status **/
        NMA_PARSE_STATUS_FAILED_PARSE_APP_OR_CREDENTIALS(1), // App or credentials were missing
        NMA_PARSE_STATUS_FAILED_WRONG_APP_ID(2), // Wrong application id
        NMA_PARSE_STATUS_FAILED_DIFF_FILE_PROTOCOL(3), // Wrong file protocol
        NMA_PARSE_STATUS_FAILED_APP_ID_NULL(4), // App id null
        NMA_PARSE_STATUS_FAILED(5), // Failed status
        NMA_PARSE_STATUS_TOTAL(6);

        int value;

        public int GetValue() {
            return value;
        }

        NMAParseStatus(int v) {
            value = v;
        }
    }

    /**
     * Bit flags ORed into setBannerAlign's argument. TOP wins over BOTTOM and LEFT over RIGHT;
     * with neither LEFT nor RIGHT the banner is centred. Example: TOP | RIGHT = 0x9 gives
     * ALIGN_PARENT_TOP plus ALIGN_PARENT_RIGHT.
     */
    public static class BannerAlign {
        public static final int TOP = 0x1;
        public static final int BOTTOM = 0x2;
        public static final int LEFT = 0x4;
        public static final int RIGHT = 0x8;
        public static final int HORIZONTAL_CENTER = 0x10;
    }

    /**
     * Declaration order matters: Log.credentials and Log.hl compare levels with compareTo, so
     * DISABLED < NORMAL < CREDENTIALS < LOG_EVERYTING.
     */
    public enum DevelopementLevel {
        DISABLED,
        NORMAL,
        CREDENTIALS,
        LOG_EVERYTING
    }

    // Server parameters
    private static final String SERVER_ADRESS = "config.ads.example";
    /**
     * Path segments of the configuration request built in requestPlacementConfig as
     * protocol/<p>/store/<n>/appId/<id>/country/<code>/i/<device>.
     */
    private static final String SERVER_API = "nma/Api/Response";
    private static final String API_PARAM_PROTOCOL = "protocol";
    private static final String API_PARAM_STORE = "store";
    private static final String API_PARAM_APP_ID = "appId";
    private static final String API_PARAM_LOCATION = "country";
    private static final String API_PARAM_IDENTIFIER = "i";
    /**
     * Sent in the request and compared with the configuration's protocol field; a mismatch makes
     * parseJSONData stop before touching placements.
     */
    private static final String s_jsonProtocol = "2";
    /**
     * Private app file holding the last configuration text fetched from the server, in plain JSON
     * after decryption; init parses it before any fetch.
     */
    private static final String s_localJsonSaveFile = "NMA_Save_Json.json";
    /**
     * Private app file holding an encrypted JSON object that maps placement names to their last
     * launch time in milliseconds.
     */
    private static final String s_localSaveCooldownFile = "cooldown_settings.json";
    private static final String PERMISSION_ACCES_COARSE_LOCATION = "android.permission.ACCESS_COARSE_LOCATION";

    /**
     * canLaunchAd requires strictly more than 1000 ms since the last dismiss or failure and
     * strictly more than 10000 ms since the last display.
     */
    private static final long s_minTimeBetweenDismissAndLaunch = 1000;
    private static final long s_minTimeBetweenDysplayAndLaunch = 10000;

    // Constants for json responses values
    private static final String JSON_REQUEST_KEY = "request";
    private static final String JSON_AERSERV_PLC_KEY = "PLC";
    private static final String JSON_AERSERV_KEY = "AerServ";
    private static final String JSON_PLACEMENT_COOLDOWN_KEY = "cooldown";
    private static final String JSON_FYBER_SECURITY_TOKEN_KEY = "SecurityToken";
    private static final String JSON_APPLICATION_KEY = "application";
    private static final String JSON_APP_CREDENTIALS_KEY = "ApplicationCredentials";
    private static final String JSON_ID_KEY = "id";
    private static final String JSON_PLAYHAVEN_KEY = "PlayHaven";
    private static final String JSON_CHARTBOOST_APP_ID_KEY = "appID";
    private static final String JSON_CHARTBOOST_APP_SIGNATURE_KEY = "appSignature";
    private static final String JSON_CHARTBOOST_KEY = "ChartBoost";
    private static final String JSON_PLAYHAVEN_APP_TOKEN_KEY = "token";
    private static final String JSON_PLAYHAVEN_APP_SECRET_KEY = "secret";
    private static final String JSON_FYBER_KEY = "Fyber";
    private static final String JSON_FYBER_APP_ID_KEY = "ApplicationKey";
    private static final String JSON_SUPERSONIC_APP_KEY = "appKey";
    private static final String JSON_SUPERSONIC_KEY = "Supersonic";
    private static final String JSON_HEYZAP_APP_KEY = "AppKey";
    private static final String JSON_HEYZAP_KEY = "Heyzap";
    private static final String JSON_ADMOB_KEY = "AdMob";
    private static final String JSON_ADMOB_PUBLISHER_KEY = "PublisherKey";
    private static final String JSON_FLURRY_KEY = "Flurry";
    private static final String JSON_FLURRY_APP_ID_KEY = "appID";
    private static final String JSON_COUNTRY_KEY = "country";
    private static final String JSON_FILE_PROTOCOL_KEY = "protocol";
    private static final String JSON_CAMPAIGNS_KEY = "campaigns";
    private static final String JSON_CAMPAIGN_NAME_KEY = "name";
    private static final String JSON_CAMPAIGN_COOLDOWN_KEY = "cooldown";
    private static final String JSON_PLACEMENTS_ARRAY_KEY = "placements";
    private static final String JSON_REWARDED_VIDEO_KEY = "video_ad";
    private static final String JSON_OFFER_WALL_KEY = "offerwall";
    private static final String JSON_TIMESTAMP_KEY = "timestamp";
    private static final String JSON_PLACEMENT_NAME_KEY = "name";
    private static final String JSON_PLACEMENT_PROVIDER_KEY = "provider";
    private static final String JSON_PLACEMENT_CAMPAIGN_KEY = "campaign";
    private static final String JSON_MEDIATOR_KEY = "Mediator";
    private static final String JSON_TEST_MODE_KEY = "test";
    private static final String JSON_USE_ALERTS_KEY = "alerts";

    /**
     * Keys inside the Mediator object; getMediatedProvidersFromJSON reads all three with
     * getString, so one missing key throws and no list is built.
     */
    private static final String JSON_FIRST_PROVIDER_TO_IGNORE = "Ignore Provider 1";
    private static final String JSON_SECOND_PROVIDER_TO_IGNORE = "Ignore Provider 2";
    private static final String JSON_THIRD_PROVIDER_TO_IGNORE = "Ignore Provider 3";

    static final String SETTINGS_CHARTBOOST_APP_ID_KEY = "appID";
    static final String SETTINGS_CHARTBOOST_APP_SIGNATURE_KEY = "appSignature";
    static final String SETTINGS_PH_TOKEN_KEY = "token";
    static final String SETTINGS_PH_SECRET_KEY = "secret";
    static final String SETTINGS_FLURRY_APP_ID_KEY = "appID_flurry";
    static final String SETTINGS_SUPERSONIC_APP_KEY = "appKey_supersonic";
    static final String SETTINGS_HEYZAP_APP_KEY = "AppKey_heyzap";

    /**
     * Field of an encrypted server response whose first 32 hex characters become the 16-byte IV in
     * decryptAES.
     */
    private static final String JSON_IV_KEY = "iv";
    /**
     * Its bytes in the default charset form the AES key in decryptAES; AES accepts only 16, 24 or
     * 32 key bytes, otherwise cipher init throws InvalidKeyException, which is caught.
     */
    private static final String s_SecretKey = "SECRET_KEY_HERE!";

    private static final String DEBUG_TAG = "NMALib";
    /**
     * Country segment sent when getCountryCode returns null.
     */
    private static final String COUNTRY_CODE_USA = "USA";

    /**
     * Every call site checks for null, so passing null simply turns delegate callbacks off.
     */
    public static void setDelegate(NMALibDelegate adManagerdelegate) {
        s_adManagerDelegate = adManagerdelegate;
    }

    public static String getVersion() {
        return libVersionName;
    }

    static boolean isDebugEnabled() {
        // Needs both a non-DISABLED development level and the server-side test flag, so before a
        // configuration with test set to true is parsed this returns false.
        return s_DevelopementLevel != DevelopementLevel.DISABLED && isTestDevice();
    }

    /**
     * Returns true when test mode was enabled by the server configuration
     */
    static boolean isTestDevice() {
        // Log.d, Log.w and Log.credentials consult this, so those logs stay silent until a parsed
        // configuration turns test mode on.
        return s_bTestModeEnabled;
    }

    /**
     * When true, launchInterstitial and launchOfferWall start LocalInterstitialActivity while
     * offline instead of returning false.
     */
    public static void setLocalInterstitialsEnabled(boolean enabled) {
        s_bOfflineInterstitialsEnabled = enabled;
    }

    public static void setLocalInterstitialsFolder(String folder) {
        // Only the first non-null folder is kept; later calls are ignored and logged.
        if (s_localInterstitialFolder == null) {
            s_localInterstitialFolder = folder;
        } else {
            Log.d(DEBUG_TAG, "Folder is aleady set: " + s_localInterstitialFolder);
        }
    }

    public static String getLocalInterstitalsFolder() {
        return s_localInterstitialFolder;
    }

    private static void initAllManagers() {
        // The flag makes this run once per process: it is set before the loop, and later calls
        // (for example the one posted after a server fetch that follows a successful saved-config
        // init) only log. Each manager's init is skipped if it reports itself initialised.
        if (s_bManagersInitialised) {
            Log.d(DEBUG_TAG, "Managers already initialised");
        } else {
            s_bManagersInitialised = true;
            for (Map.Entry<ManagerId, ManagerBase> entry : s_ManagersList.entrySet()) {
                ManagerBase item = entry.getValue();
                if (!item.isInitialised()) {
                    item.init();
                }
            }
        }
    }

    public static void setCachingEnabled(ManagerType managerType, boolean bEnable) {
        ManagerBase m = null;
        // Takes the first registry entry of the requested type; types with no registry entry, such
        // as PLAYHAVEN, only produce warnings.
        for (Map.Entry<ManagerId, ManagerBase> entry : s_ManagersList.entrySet()) {
            ManagerId managerId = entry.getKey();
            if (managerId.getManagerType() == managerType) {
                m = entry.getValue();
                break;
            }
        }
        if (m != null) {
            m.setCachingEnabled(bEnable);
        } else {
            Log.w(DEBUG_TAG, "setCachingEnabled failed.Provider not found.");
            Log.w(DEBUG_TAG, "Available providers:");
        }
    }

    public static void setCachingEnabled(boolean bEnable) {
        // Applies the flag to every registered manager; cacheInterstitials later skips managers
        // whose caching is off.
        for (Map.Entry<ManagerId, ManagerBase> entry : s_ManagersList.entrySet()) {
            ManagerBase m = entry.getValue();
            m.setCachingEnabled(bEnable);
        }
    }

    public static void setShowAd(boolean value) {
        // Changes are ignored while s_bIsAdOnScreen is true; the launch methods reset both flags
        // after a successful dispatch.
        if (true != s_bIsAdOnScreen) {
            s_bShowAd = value;
        }
    }

    public static boolean getShowAd() {
        return s_bShowAd;
    }

    public static void setIsAdOnScreen(boolean adOnScreen) {
        s_bIsAdOnScreen = adOnScreen;
    }

    public static void setDevelopement(DevelopementLevel devlevel) {
        s_DevelopementLevel = devlevel;
    }

    public static void logAllSDKsVersions() {
        // Logs the library version and fixed provider version strings, two of them read from SDK
        // constants; through Log.d, so nothing prints unless test mode is on and the level is
        // NORMAL or CREDENTIALS.
        Log.d(DEBUG_TAG, "NMALib version is " + libVersionName + " and build version is " + libVersionCode);
        /* Chartboost */
        Log.d(DEBUG_TAG, "Chartboost version is 6.6.1-r2");
        /* Flurry */
        Log.d(DEBUG_TAG, "Flurry version is " +  FlurryAgent.getAgentVersion());
        /* Admob */
         Log.d(DEBUG_TAG, "AdMob version is 9.8.0-r1");
        /* Fyber */
         Log.d(DEBUG_TAG, "Fyber version is " + Fyber.RELEASE_VERSION_STRING);
         /** Millennial Media **/
         Log.d(DEBUG_TAG, "Millennial Media version is 6.3.0-b2ebd01");
        /* AdColony version */
        Log.d(DEBUG_TAG, "AdColony version is 3.0.7");
        /* Unity Ads version */
        Log.d(DEBUG_TAG, "UnityAds version is 2.0.7");
        /* Vungle Ads version */
        Log.d(DEBUG_TAG, "Vungle version is  4.0.3-r2");
    }

    /**
     * Init ad manager
     *
     * @param aAppID                   App ID
     * @param eStore                   Current store used
     * @param localActivity            Main activity
     * @param layout                   Layout to add banner
     * @param bInitDebug               Initialise the native bridge
     * @param bUseHttpsServerAdress    Use https when requesting the configuration
     */
    public static void init(String aAppID, Store eStore, Activity localActivity,
                            RelativeLayout layout, boolean bInitDebug, boolean bUseHttpsServerAdress) {
        // isConfigured becomes true only once the UI-thread runnable posted by
        // setBannersParrentLayout has created s_AdLayout, so this guard covers calls made after
        // that runnable ran.
        if (isConfigured()) {
            Log.w(DEBUG_TAG, "init already called");
        } else if (localActivity == null || layout == null|| aAppID == null) {
            Log.e(DEBUG_TAG, "init parameters cannot be null");
        }else {
            // When the check is on, a store already persisted wins over eStore. Example:
            // preferences holding 1 give GOOGLE_PLAY whatever eStore is; an absent or unknown
            // value maps to NONE, so eStore is saved instead.
            if (s_bStoreMissmatchCheckEnabled) {
                // check if it is the same store
                SharedPreferences settings = localActivity.getSharedPreferences(s_localSettings, Context.MODE_PRIVATE);
                if (settings != null) {
                    s_Store = Store.fromInt(settings.getInt(NMALib.NMA_SP_KEY_STORE, Store.NONE.toInt()));
                }
                if (s_Store == Store.NONE) {
                    // we don't have a store saved.Save and continue
                    s_Store = eStore;
                    if (settings != null) {
                        SharedPreferences.Editor editor = settings.edit();
                        editor.putInt(NMA_SP_KEY_STORE, s_Store.toInt());
                        editor.commit();
                    }
                    Log.d(DEBUG_TAG, "Saved new store value: " + s_Store);
                } else {
                    Log.d(DEBUG_TAG, "Store previously saved: " + s_Store);
                }
            } else {
                s_Store = eStore;
            }

            s_MainObject = localActivity;
            s_sAppID = aAppID;
            // Chosen scheme is prepended to the configuration request URL in
            // requestPlacementConfig.
            if(bUseHttpsServerAdress) {
                s_sHTTPProtocol = HTTPSECURE_PROTOCOL;
            } else {
                s_sHTTPProtocol = HTTP_PROTOCOL;
            }
            // new Handler() binds to the calling thread's Looper, so init must be called from a
            // thread with a Looper; manager init runnables posted later run there.
            s_mainHandler = new Handler();

            // The version fields are overwritten here, so getVersion reports this value only after
            // init.
            libVersionName = "1.3.0";
            libVersionCode = 1;
            Log.dAll(DEBUG_TAG, "Lib version name " + libVersionName + " and lib version code " + libVersionCode);
            Log.d(DEBUG_TAG, "App ID: " + aAppID);
            Log.d(DEBUG_TAG, "Store: " + eStore);
            Log.dAll(DEBUG_TAG, "Device UUID: " + Utils.getUUID(localActivity));

            // Load data from saved file.This enables us to have interstitial information ready from the start
            if(loadAndParseSavedJson()) {
                initAllManagers();
            }

            // With no saved file the placements map is still empty, so this caches nothing until a
            // later parse fills it.
            cacheInterstitials();

            // s_bJNIIsInitialised gates every native callback; without bInitDebug all events go
            // only to the delegate.
            if (bInitDebug) {
                nativeInit();
                s_bJNIIsInitialised = true;
            }

            // loadConfigFromFile must be called before init for the asset branch to be taken;
            // otherwise the server is queried.
            if (s_bReadConfigFromLocalFile && s_localConfigFile != null) {
                AssetManager assManager = localActivity.getAssets();

                try {
                    // list("") returns root-level asset names only, so the configured name must be
                    // a file at the asset root.
                    if (!Arrays.asList(assManager.list("")).contains(s_localConfigFile)) {
                        Log.e(DEBUG_TAG, "File " + s_localConfigFile + " does not exist");
                        // The banner layout is still attached on the early returns so banner
                        // display keeps working without a configuration.
                        setBannersParrentLayout(layout);
                        return;
                    }
                } catch (IOException e1) {
                    e1.printStackTrace();
                    setBannersParrentLayout(layout);
                    return;
                }

                try {
                    InputStream inputStream = assManager.open(s_localConfigFile);
                    parseLocalPlacementConfig(inputStream);
                    // Parsing runs on the calling thread, while manager init is posted to the
                    // handler so it runs after init returns.
                    if (s_mainHandler != null) {
                        s_mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                initAllManagers();
                            }
                        });
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else {
                // The fetch runs on its own thread; its result replaces the saved configuration
                // and is saved again.
                requestPlacementConfig();
            }

            // Runs last and posts to the UI thread through the activity stored above, which must
            // therefore be non-null here.
            setBannersParrentLayout(layout);
        }
    }

    /**
     * Only records the asset name; the file is read during init. Null or empty paths are rejected
     * with false and leave the server request path in place.
     */
    public static boolean loadConfigFromFile(String sFilePath) {
        boolean bRet = false;

        if (null == sFilePath) {
            Log.e(DEBUG_TAG, "filepath is null");
        } else if (sFilePath.length() == 0) {
            Log.e(DEBUG_TAG, "filepath is null");
        } else {
            s_bReadConfigFromLocalFile = true;
            s_localConfigFile = sFilePath;
            bRet = true;
        }

        return bRet;
    }

    private static boolean loadAndParseSavedJson() {
        boolean result = false;

        Log.d(DEBUG_TAG, "Loading saved JSON");

        // Without an activity there is no app storage to read, so the method returns false and
        // init skips early manager init.
        if (s_MainObject == null) {
            Log.e(DEBUG_TAG, "Main Activity not configured.Cannot get Assets without it");
        } else {

            try {
                // Parse json from app data
                FileInputStream inputStream = s_MainObject.openFileInput(s_localJsonSaveFile);
                parseLocalPlacementConfig(inputStream);
                result = true;
            } catch (Exception e) {
                Log.e(DEBUG_TAG, "loadAndParseResJson - Error");
                e.printStackTrace();
            }
        }

        return result;
    }

    /**
     * Reads the whole stream into one buffer sized by available() and decodes it with the default
     * charset. If reading throws, jsonData stays null and parseJSONData reports
     * FAILED_PARSE_APP_OR_CREDENTIALS to the delegate.
     */
    private static void parseLocalPlacementConfig(InputStream isStream) {
        String jsonData = null;
        try {
            int size = isStream.available();
            byte[] buffer = new byte[size];
            isStream.read(buffer);
            isStream.close();
            jsonData = new String(buffer);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        parseJSONData(jsonData);
    }

    public static boolean isInterstitialValid(String placementName) {
        // Parsing only deactivates placements and never removes them, so a name dropped from a
        // later configuration still returns true here.
        return s_Placements.containsKey(placementName);
    }

    /**
     * Save a local copy of the json configuration
     *
     * @param sData
     *            Contains json data
     */
    private static void saveLocalPlacementConfig(String sData) {
        // Called with the decrypted JSON text, so the saved copy is plain JSON that
        // loadAndParseSavedJson can parse without decryption; a null payload is not written.
        Log.d(DEBUG_TAG, "Saving data to " + s_localJsonSaveFile);

        if (s_MainObject == null) {
            Log.e(DEBUG_TAG, "saveLocalPlacementConfig - Main Activity not configured");
        } else if (sData == null) {
            Log.e(DEBUG_TAG, "saveLocalPlacementConfig - No data");
        } else {
            try {
                FileOutputStream openFileOutput = s_MainObject.openFileOutput(s_localJsonSaveFile,
                        Context.MODE_PRIVATE);
                openFileOutput.write(sData.getBytes());
                openFileOutput.close();
            } catch (IOException e) {
                Log.e("DEBUG_TAG", "saveLocalPlacementConfig - IOException");
                e.printStackTrace();
            }
        }
    }

    /**
     * This method requests the ad placement configuration from the servers
     */
    public static void requestPlacementConfig() {

        // Obtained on the calling thread; the request itself runs on the new thread started at the
        // end, and parseJSONData is synchronized against other parses.
        final AdManagerHttpClient httpClient = AdManagerHttpClient.getInstance();

        Runnable r = new Runnable() {
            @Override
            public void run() {
                String deviceID =  Utils.getUUID(getMainActivity());
                // A null device id is replaced with a fixed placeholder so the URL keeps all its
                // segments.
                if(deviceID == null) {
                    deviceID = "default";
                }

                // Example: https, GOOGLE_PLAY (ordinal 1), app id "abc", country "FRA", device
                // "d1" yield
                // <scheme><server>/nma/Api/Response/protocol/2/store/1/appId/abc/country/FRA/i/d1.
                // Store ordinals equal their ids here; the first getCountryCode call fills the
                // cache the second one reads.
                String sAPICall = s_sHTTPProtocol + SERVER_ADRESS + "/" + SERVER_API + "/" + API_PARAM_PROTOCOL + "/"
                        + s_jsonProtocol + "/" + API_PARAM_STORE + "/" + s_Store.ordinal() + "/"
                        + API_PARAM_APP_ID + "/" + s_sAppID + "/" + API_PARAM_LOCATION + "/"
                        + (getCountryCode() != null ? getCountryCode() : COUNTRY_CODE_USA) + "/" +
                        API_PARAM_IDENTIFIER + "/"+ deviceID;

                Log.d(DEBUG_TAG, "API Call: " + sAPICall);

                JSONObject jObj = null;
                String sData = null, sIV = null, sEncypted = null;

                // Any failure here is swallowed: a failed request leaves sData null, while a body
                // that is not JSON or lacks iv or request leaves sIV or sEncypted null and is
                // treated as plain configuration below.
                try {
                    sData = httpClient.makeHttpRequest(sAPICall);
                    jObj = new JSONObject(sData);

                    Log.credentials(DEBUG_TAG, "Raw data: ");
                    Log.credentials(DEBUG_TAG, jObj.toString());

                    sIV = jObj.getString(JSON_IV_KEY);
                    sEncypted = jObj.getString(JSON_REQUEST_KEY);

                    Log.credentials(DEBUG_TAG, "IV : " + sIV);
                    Log.credentials(DEBUG_TAG, "Data: " + sEncypted);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (null == sData) {
                    Log.e(DEBUG_TAG, "No data could be obtained from server");
                } else {
                    // Encrypted form is {"iv": hex, "request": hex}; otherwise the raw body is
                    // parsed as the configuration itself.
                    if (sIV != null && sEncypted != null) {
                        // Needs at least 32 characters; 32 hex characters make 16 IV bytes, the
                        // AES block size. decryptAES returns null on crypto errors, after which
                        // parseJSONData reports a parse failure and saveLocalPlacementConfig
                        // writes nothing.
                        String aesKey = sIV.substring(0, 32);
                        sData = decryptAES(aesKey, sEncypted);

                        parseJSONData(sData);

                        cacheInterstitials();
                        // Save local copy
                        saveLocalPlacementConfig(sData);
                    } else {
                        parseJSONData(sData);

                        cacheInterstitials();
                        // Save local copy
                        saveLocalPlacementConfig(sData);
                    }

                    // Manager init must run on the handler's thread; if initAllManagers already
                    // ran during init, this posted call only logs.
                    if (s_mainHandler != null) {
                        s_mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                initAllManagers();
                            }
                        });
                    }
                }
            }
        };

        new Thread(r).start();
    }

    private static byte[] hexToByte(String hexString) {
        // Two hex characters per byte, and an odd trailing character is ignored. Example: "0aff"
        // gives len 2, ba[0] = 0x0a and ba[1] = 255, which byteValue wraps to -1.
        int len = hexString.length() >> 1;
        byte[] ba = new byte[len];
        for (int i = 0; i < len; i++) {
            int idx = i << 1;
            ba[i] = Integer.valueOf(hexString.substring(idx, idx + 2), 16).byteValue();
        }
        return ba;
    }

    /**
     * Decrypts hex ciphertext with AES/CBC/PKCS5Padding, using s_SecretKey's bytes as key and the
     * hex-decoded first argument as IV; the plaintext is decoded with the default charset. Returns
     * null when either argument is null or on any of the caught crypto exceptions.
     */
    private static String decryptAES(String sAESKey, String sEncrypted) {
        String data = null;
        if(sAESKey == null || sEncrypted == null) {
            return data;
        }
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            SecretKeySpec key = new SecretKeySpec(s_SecretKey.getBytes(), "AES");
            IvParameterSpec ivSpec = new IvParameterSpec(hexToByte(sAESKey));
            cipher.init(Cipher.DECRYPT_MODE, key, ivSpec);
            data = new String(cipher.doFinal(hexToByte(sEncrypted)));

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        } catch (InvalidAlgorithmParameterException e) {
            e.printStackTrace();
        } catch (IllegalBlockSizeException e) {
            e.printStackTrace();
        } catch (BadPaddingException e) {
            e.printStackTrace();
        }

        return data;
    }

    // Placements and campaigns configuration
    private static Map<String, Placement> s_Placements = new HashMap<String, Placement>();
    /**
     * Rebuilt on every successful parse: cleared first, then refilled before placements are
     * attached to campaigns.
     */
    private static ArrayList<Campaign> s_Campaigns = new ArrayList<Campaign>();

    /**
     * Single offer wall placement, created on first parse and updated in place afterwards; null
     * means launchOfferWall reports the placement as not configured.
     */
    private static Placement s_offerWallPlacement = null;
    /**
     * Rewarded video placements; each parse puts a fresh Placement per listed name, restoring its
     * last launch time from the cooldown file.
     */
    private static Map<String, Placement> s_rewardedVideoPlacements = new HashMap<String, Placement>();

    private static NMALibDelegate s_adManagerDelegate = null;

    private static Handler s_mainHandler = null;

    /**
     * When true, init keeps the store persisted on first run instead of the one passed in.
     */
    private static boolean s_bStoreMissmatchCheckEnabled = false;
    /**
     * Taken from the configuration's test field; it gates debug logging and, together with
     * s_bUseToastsForTestingMode, debug toasts.
     */
    private static boolean s_bTestModeEnabled = false;
    private static boolean s_bUseToastsForTestingMode = false;

    /**
     * Set by init only when bInitDebug is true; every event method checks it before calling a
     * native method.
     */
    private static boolean s_bJNIIsInitialised = false;

    // Debug region
    private static boolean s_bReadConfigFromLocalFile = false;
    private static String s_localConfigFile = null;
    /**
     * Set at the very start of parseJSONData, before any validation, so it reports that a parse
     * was attempted rather than that one succeeded.
     */
    private static boolean s_bPlacementsInit = false;
    private static DevelopementLevel s_DevelopementLevel = DevelopementLevel.DISABLED;

    /**
     * Cached by refreshCountry; once both are non-null no lookup runs again.
     */
    private static String s_CountryCode = null;
    private static String s_CountryName = null;

    /**
     * Created on the first parse that passes the app id and protocol checks; credentials are read
     * only then, so later configurations never change them.
     */
    private static Hashtable<String, String> s_SettingsDictionary = null;

    private static void clearCampaigns() {
        s_Campaigns.clear();
    }

    private static void deactivatePlacements() {
        // Placements absent from the next configuration remain in the map with active false;
        // getInterstitialsFromJSON reactivates those listed again.
        for (Entry<String, Placement> entry : s_Placements.entrySet()) {
            Placement placement = entry.getValue();
            placement.setActive(false);
        }
    }

    private static void deleteInactivePlacement() {
        for (Entry<String, Placement> entry : s_Placements.entrySet()) {
            Placement placement = entry.getValue();
            s_Placements.remove(placement);
        }
    }

    /**
     * Each provider block has its own try, so a missing or malformed provider only logs a warning.
     * PlayHaven, ChartBoost and Flurry credentials are skipped when their JSON key name appears in
     * the mediator list; the Fyber, Supersonic, Heyzap and AdMob blocks always run.
     */
    private static void getCredentialsFromJSON(JSONObject jsonApplicationCredentials) {
        Log.d(DEBUG_TAG, "App credentials: " + jsonApplicationCredentials);

        getMediatedProvidersFromJSON(jsonApplicationCredentials);
        // The mediator list must be read first because the provider conditions below depend on it;
        // null means no provider is skipped.
        boolean existsMediator = s_aMediatedProviders != null ? true : false;

        // Parse credentials for playhaven
        if(!existsMediator || ((s_aMediatedProviders != null) &&
            !s_aMediatedProviders.contains(JSON_PLAYHAVEN_KEY))) {
             try {
                JSONObject jsonObjPlayHaven = jsonApplicationCredentials.getJSONObject(JSON_PLAYHAVEN_KEY);
                if (jsonObjPlayHaven != null) {
                    String phToken = jsonObjPlayHaven.getString(JSON_PLAYHAVEN_APP_TOKEN_KEY);
                    String phSecret = jsonObjPlayHaven.getString(JSON_PLAYHAVEN_APP_SECRET_KEY);

                    s_SettingsDictionary.put(SETTINGS_PH_TOKEN_KEY, phToken);
                    s_SettingsDictionary.put(SETTINGS_PH_SECRET_KEY, phSecret);
                }
            } catch (Exception e) {
                Log.w(DEBUG_TAG, "No credentials for playhaven");
            }
         }

        // parse credentials for Fyber
        try {
            JSONObject jsonObjFyber = jsonApplicationCredentials.getJSONObject(JSON_FYBER_KEY);

            String fyberAppId = jsonObjFyber.getString(JSON_FYBER_APP_ID_KEY);
            String fyberSecurityToken = jsonObjFyber.getString(JSON_FYBER_SECURITY_TOKEN_KEY);

            s_SettingsDictionary.put(SETTINGS_FYBER_APP_ID_KEY, fyberAppId);
            s_SettingsDictionary.put(SETTINGS_FYBER_SECURITY_TOKEN_KEY, fyberSecurityToken);
        } catch (Exception e) {
            Log.w(DEBUG_TAG, "No credentials for fyber");
        }

        // Parse credentials for ChartBoost
        if(!existsMediator || ((s_aMediatedProviders != null) &&
            !s_aMediatedProviders.contains(JSON_CHARTBOOST_KEY))) {
        try {
            JSONObject jsonObjChartboost = jsonApplicationCredentials.getJSONObject(JSON_CHARTBOOST_KEY);
            if (jsonObjChartboost != null) {
                String cbAppID = jsonObjChartboost.getString(JSON_CHARTBOOST_APP_ID_KEY);
                String cbAppSignature = jsonObjChartboost.getString(JSON_CHARTBOOST_APP_SIGNATURE_KEY);

                s_SettingsDictionary.put(SETTINGS_CHARTBOOST_APP_ID_KEY, cbAppID);
                s_SettingsDictionary.put(SETTINGS_CHARTBOOST_APP_SIGNATURE_KEY, cbAppSignature);
            }
        } catch (Exception e) {
            Log.w(DEBUG_TAG, "No credentials for chartboost");
        }
        }

        // Parse credentials for Flurry
        if(!existsMediator || ((s_aMediatedProviders != null) &&
            !s_aMediatedProviders.contains(JSON_FLURRY_KEY))) {
         try {
            JSONObject jsonObjFlurry = jsonApplicationCredentials.getJSONObject(JSON_FLURRY_KEY);
            if (jsonObjFlurry != null) {
                String fAppID = jsonObjFlurry.getString(JSON_FLURRY_APP_ID_KEY);
                s_SettingsDictionary.put(SETTINGS_FLURRY_APP_ID_KEY, fAppID);
            }
        } catch (Exception e) {
            Log.w(DEBUG_TAG, "No credentials for flurry");
        }
        }


        // Parse credentials for supersonic
        try {
            JSONObject jsonObjSupersonic = jsonApplicationCredentials.getJSONObject(JSON_SUPERSONIC_KEY);
            if (jsonObjSupersonic != null) {
                String sAppKey = jsonObjSupersonic.getString(JSON_SUPERSONIC_APP_KEY);
                s_SettingsDictionary.put(SETTINGS_SUPERSONIC_APP_KEY, sAppKey);
            }
        } catch (Exception e) {
            Log.w(DEBUG_TAG, "No credentials for supersonic");
        }

         // Parse credentials for heyzap
        try {
            JSONObject jsonObjHeyzap = jsonApplicationCredentials.getJSONObject(JSON_HEYZAP_KEY);
            if (jsonObjHeyzap != null) {
                String sAppKey = jsonObjHeyzap.getString(JSON_HEYZAP_APP_KEY);
                s_SettingsDictionary.put(SETTINGS_HEYZAP_APP_KEY, sAppKey);
            }
        } catch (Exception e) {
            Log.w(DEBUG_TAG, "No credentials for heyzap");
        }

        // Parse credentials for AdMob
        try {
            JSONObject jsonObjAdMob = jsonApplicationCredentials.getJSONObject(JSON_ADMOB_KEY);
            if (jsonObjAdMob != null) {
                String sPublisherKey = jsonObjAdMob.getString(JSON_ADMOB_PUBLISHER_KEY);
                s_SettingsDictionary.put(SETTINGS_ADMOB_PUBLISHER_KEY, sPublisherKey);
            }
        } catch (Exception e) {
            Log.w(DEBUG_TAG, "No credentials for AdMob");
        }
    }

    /**
     * Returns true if a manager contains at least one interstitial
     */
    public static boolean existInterstitialsFromManager(ManagerType manager) {
        boolean exists = false;

        // Matches each registry name against placement provider strings ignoring case; inactive
        // placements left from earlier configurations also count.
        for (Entry<ManagerId, ManagerBase> managerListEntry : s_ManagersList.entrySet()) {
            if(managerListEntry.getKey().getManagerType() != manager) {
                continue;
            }

            String sProviderName = managerListEntry.getKey().getManagerName();
            for (Entry<String, Placement> placementEntry : s_Placements.entrySet()) {
                Placement placement = placementEntry.getValue();
                if (placement.getProvider().toLowerCase().equals(sProviderName.toLowerCase())) {
                    // found a placement with this pronvider
                    exists = true;
                    break;
                }
            }
            if (exists) {
                break;
            }
        }

        return exists;
    }

    /**
     * Returns true if a manager contains at least one video
     */
    public static boolean existVideosFromManager(ManagerType manager) {
        boolean exists = false;

        // Same matching as existInterstitialsFromManager but over rewarded video placements, which
        // are replaced on every parse rather than deactivated.
        for (Entry<ManagerId, ManagerBase> managerListEntry : s_ManagersList.entrySet()) {
            if(managerListEntry.getKey().getManagerType() != manager) {
                continue;
            }

            String sProviderName = managerListEntry.getKey().getManagerName();
            for (Entry<String, Placement> placementEntry : s_rewardedVideoPlacements.entrySet()) {
                Placement placement = placementEntry.getValue();
                if (placement.getProvider().toLowerCase().equals(sProviderName.toLowerCase())) {
                    // found a placement with this pronvider
                    exists = true;
                    break;
                }
            }
            if (exists) {
                break;
            }
        }

        return exists;
    }

    private static void getCampaignsFromJSON(JSONObject jsonApplication) {
        try {
            // One try wraps the whole loop, so a malformed campaign entry stops parsing of every
            // later campaign but keeps those already added.
            JSONArray jsonObjCampaigns = jsonApplication.getJSONArray(JSON_CAMPAIGNS_KEY);
            if (jsonObjCampaigns != null) {
                for (int i = 0; i < jsonObjCampaigns.length(); i++) {
                    JSONObject jsonPlacement = jsonObjCampaigns.getJSONObject(i);

                    String campaignName = jsonPlacement.getString(JSON_CAMPAIGN_NAME_KEY);
                    // Seconds converted to milliseconds: a cooldown of 30 becomes 30000; the int
                    // product holds values up to 2147483 seconds.
                    int campaignCoolDown = jsonPlacement.getInt(JSON_CAMPAIGN_COOLDOWN_KEY) * 1000;

                    Log.d(DEBUG_TAG, "Campaign name: " + campaignName + " cooldown: " + campaignCoolDown + "s");
                    Campaign newCampaign = new Campaign(campaignName, campaignCoolDown);
                    s_Campaigns.add(newCampaign);
                }
            }
        } catch (Exception e) {
            Log.e(DEBUG_TAG, "Exception parsing JSON data for placements array");
            e.printStackTrace();
        }
    }

    /**
     * Since deactivatePlacements ran just before, an active entry here means the name already
     * appeared earlier in this same array, so the first occurrence wins. An inactive entry is
     * reused, keeping its launch state while taking the new cooldown and provider. One try wraps
     * the loop, so a bad entry stops the rest.
     */
    private static void getInterstitialsFromJSON(JSONObject jsonApplication) {
        try {
            JSONArray placements = jsonApplication.getJSONArray(JSON_PLACEMENTS_ARRAY_KEY);

            if (placements != null) {
                for (int i = 0; i < placements.length(); i++) {
                    JSONObject jsonPlacement = placements.getJSONObject(i);

                    String newPlacementName = jsonPlacement.getString(JSON_PLACEMENT_NAME_KEY);
                    String newPlacementProviderName = jsonPlacement.getString(JSON_PLACEMENT_PROVIDER_KEY);
                    int newPlacementCoolDown = jsonPlacement.getInt(JSON_PLACEMENT_COOLDOWN_KEY) * 1000;

                    String newPlacementCampaignName = null;
                    if (jsonPlacement.has(JSON_PLACEMENT_CAMPAIGN_KEY)) {
                        newPlacementCampaignName = jsonPlacement.getString(JSON_PLACEMENT_CAMPAIGN_KEY);
                    }

                    if (newPlacementName != null && newPlacementProviderName != null) {
                        Log.d(DEBUG_TAG,"Placement name: " + newPlacementName + " provider: "
                                + newPlacementProviderName + " Cooldown: " + newPlacementCoolDown
                                + "s " + (newPlacementCampaignName == null ? "" : " Campaign: "
                                        + newPlacementCampaignName));

                        Placement placement = null;
                        // Existing placement objects are kept so their last launch time survives
                        // configuration reloads.
                        if (s_Placements.containsKey(newPlacementName)) {
                            placement = s_Placements.get(newPlacementName);
                            if (placement.isActive()) {
                                Log.d(DEBUG_TAG, "Duplicate placement: " + newPlacementName);
                                continue;
                            } else {
                                // Reactivate placement and update it's properties
                                placement.setActive(true);
                                placement.setCoolDownTimeMS(newPlacementCoolDown);
                                placement.setProvider(newPlacementProviderName);
                            }
                        } else {
                            placement = new Placement(newPlacementName, newPlacementProviderName,
                                    newPlacementCoolDown);
                            s_Placements.put(placement.getPlacementName(), placement);
                        }

                        // Add this placement to Campaign
                        if (newPlacementCampaignName != null) {
                            boolean bCampaignFound = false;
                            for (Campaign campaign : s_Campaigns) {
                                if (campaign.getCampaignName().toLowerCase()
                                        .equals(newPlacementCampaignName.toLowerCase())) {
                                    bCampaignFound = true;
                                    campaign.addPlacement(placement);
                                    break;
                                }
                            }

                            if(!bCampaignFound) {
                                Log.w(DEBUG_TAG, "Configuration issue.Campaign " + newPlacementCampaignName
                                      + " was not in the campaign list but " + newPlacementName+
                                            " placememnt is associated with it");
                            }
                        }
                    } else {
                        Log.w(DEBUG_TAG, "Placement name or provider null");
                    }
                }
            }
        } catch (Exception e) {
            Log.e(DEBUG_TAG, "Exception parsing JSON data for placements array");
            e.printStackTrace();
        }
    }

    /**
     * Each listed video gets a new active Placement replacing any earlier one with that name. Its
     * last launch time is restored from the encrypted cooldown file, so cooldowns survive app
     * restarts; -1 means no stored time. Any exception silently ends parsing of the remaining
     * entries.
     */
    private static void getRewardedVideosFromJSON(JSONObject jsonApplication) {
        try {
            JSONArray videoArray = jsonApplication.getJSONArray(JSON_REWARDED_VIDEO_KEY);
            for(int i = 0; i < videoArray.length(); i++) {
                JSONObject videoPlacement = (JSONObject) videoArray.get(i);
                if (videoPlacement != null) {
                    String placementName = videoPlacement.getString(JSON_PLACEMENT_NAME_KEY);
                    String placementProviderName = videoPlacement.getString(JSON_PLACEMENT_PROVIDER_KEY);
                    int placementCoolDown = videoPlacement.getInt(JSON_PLACEMENT_COOLDOWN_KEY) * 1000;

                    // Reads and decrypts the whole cooldown file for every placement parsed.
                    long nLastLaunchedTime = getLastLaunchedTimeFromFile(placementName);

                    Placement placement = new Placement(placementName, placementProviderName,
                            placementCoolDown);
                    placement.setActive(true);
                    if(-1 != nLastLaunchedTime) {
                        placement.setLastLaunchedTime(nLastLaunchedTime);
                    }

                    s_rewardedVideoPlacements.put(placementName, placement);

                    if (videoPlacement.has(JSON_PLACEMENT_CAMPAIGN_KEY)) {
                        String campaignName = videoPlacement.getString(JSON_PLACEMENT_CAMPAIGN_KEY);
                        if (campaignName != null) {
                            boolean bCampaignFound = false;
                            for (Campaign campaign : s_Campaigns) {
                                if (campaign.getCampaignName().toLowerCase()
                                        .equals(campaignName.toLowerCase())) {
                                    bCampaignFound = true;
                                    campaign.addPlacement(placement);
                                    break;
                                }
                            }

                            if (!bCampaignFound) {
                                Log.w(DEBUG_TAG, "Configuration issue.Campaign " + campaignName
                                        + " was not in the campaign list but " + placementName
                                        + " placememnt is associated with it");
                            }
                        }
                    }

                    Log.d(DEBUG_TAG, "Rewarded Video Placement name: " + placementName +
                            " Placement provider: " + placementProviderName + " Placement cooldown: " +
                            placementCoolDown);
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Only element 0 of the offerwall array is used. The existing placement object is updated in
     * place and reactivated, or created on first parse, and its stored launch time is restored
     * from the cooldown file. Missing keys or a non-object element end the method silently,
     * leaving any earlier offer wall placement unchanged.
     */
    private static void getOfferWallPlacementsFromJSON(JSONObject jsonApplication) {
        try {
            JSONArray offerwallArray = jsonApplication.getJSONArray(JSON_OFFER_WALL_KEY);
            JSONObject offerWallPlacement = (JSONObject) offerwallArray.get(0);
            if (offerWallPlacement != null) {
                String placementName = offerWallPlacement.getString(JSON_PLACEMENT_NAME_KEY);
                String placementProviderName = offerWallPlacement.getString(JSON_PLACEMENT_PROVIDER_KEY);
                int placementCoolDown = offerWallPlacement.getInt(JSON_PLACEMENT_COOLDOWN_KEY) * 1000;

                long nLastLaunchedTime = getLastLaunchedTimeFromFile(placementName);

                if (s_offerWallPlacement == null) {
                    s_offerWallPlacement = new Placement(placementName, placementProviderName, placementCoolDown);
                } else {
                    s_offerWallPlacement.setActive(true);
                    s_offerWallPlacement.setCoolDownTimeMS(placementCoolDown);
                    s_offerWallPlacement.setProvider(placementProviderName);
                }

                if (-1 != nLastLaunchedTime) {
                    s_offerWallPlacement.setLastLaunchedTime(nLastLaunchedTime);
                }

                if (offerWallPlacement.has(JSON_PLACEMENT_CAMPAIGN_KEY)) {
                    String campaignName = offerWallPlacement.getString(JSON_PLACEMENT_CAMPAIGN_KEY);
                    if (campaignName != null) {
                        boolean bCampaignFound = false;
                        for (Campaign campaign : s_Campaigns) {
                            if (campaign.getCampaignName().toLowerCase()
                                    .equals(campaignName.toLowerCase())) {
                                bCampaignFound = true;
                                campaign.addPlacement(s_offerWallPlacement);
                                break;
                            }
                        }

                        if (!bCampaignFound) {
                            Log.w(DEBUG_TAG, "Configuration issue.Campaign " + campaignName
                                    + " was not in the campaign list but " + placementName
                                    + " placememnt is associated with it");
                        }
                    }
                }


                Log.d(DEBUG_TAG,  "Offer Wall Placement name: " + placementName +
                        " Placement provider: " + placementProviderName + " Placement cooldown: " +
                        placementCoolDown);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Builds s_aMediatedProviders only if the Mediator object and all three ignore keys exist,
     * since getString throws on a missing key; otherwise the list keeps its previous value, null
     * on first parse.
     */
    private static void getMediatedProvidersFromJSON(JSONObject applicationCredentials) {
        try{
            JSONObject mediatorObj = applicationCredentials.getJSONObject(JSON_MEDIATOR_KEY);
            if (mediatorObj != null) {
                String firstProviderToIgnore = mediatorObj.getString(JSON_FIRST_PROVIDER_TO_IGNORE);
                String secondProviderToIgnore = mediatorObj.getString(JSON_SECOND_PROVIDER_TO_IGNORE);
                String thirdProviderToIgnore = mediatorObj.getString(JSON_THIRD_PROVIDER_TO_IGNORE);

                s_aMediatedProviders = new ArrayList<String>();
                if (firstProviderToIgnore != null) {
                    s_aMediatedProviders.add(firstProviderToIgnore);
                }
                if (secondProviderToIgnore != null) {
                    s_aMediatedProviders.add(secondProviderToIgnore);
                }
                if (thirdProviderToIgnore != null) {
                    s_aMediatedProviders.add(thirdProviderToIgnore);
                }
            }
        } catch (Exception e) {
           Log.w(DEBUG_TAG, "No mediator provider found");
        }
    }


    /**
     * Synchronized on the class, as is cacheInterstitials, so a server parse on the fetch thread
     * and a main-thread parse or cache pass never interleave. Validation failures return before
     * any placement or campaign state changes. Campaigns are parsed before every placement kind
     * because placements look up campaigns by name.
     */
    private static synchronized void parseJSONData(String sRawData) {
        s_bPlacementsInit = true;

        Log.d(DEBUG_TAG, "Parsing data: ");
        Log.d(DEBUG_TAG, sRawData);

        JSONObject jsonObj = null;
        JSONObject jsonApplication = null;
        JSONObject jsonApplicationCredentials = null;
        try {
            // The root must contain both an application object and an ApplicationCredentials
            // object; if either is missing, parsing stops and the delegate gets
            // FAILED_PARSE_APP_OR_CREDENTIALS.
            jsonObj = new JSONObject(sRawData);
            jsonApplication = jsonObj.getJSONObject(JSON_APPLICATION_KEY);
            jsonApplicationCredentials = jsonObj.getJSONObject(JSON_APP_CREDENTIALS_KEY);
        } catch (Exception e) {
            Log.e(DEBUG_TAG, "JSON Data parse error");
            e.printStackTrace();

            if(s_adManagerDelegate != null) {
                s_adManagerDelegate.onConfigurationListLoaded(NMAParseStatus.NMA_PARSE_STATUS_FAILED_PARSE_APP_OR_CREDENTIALS, null);
            }
            // can't parse application object or credentials.Returning
            return;
        }

        try {
            // A non-boolean test or alerts value throws, and the catch turns both flags off.
            if(jsonObj.has(JSON_TEST_MODE_KEY)) {
               s_bTestModeEnabled = jsonObj.getBoolean(JSON_TEST_MODE_KEY);
            }

            if(jsonObj.has(JSON_USE_ALERTS_KEY)) {
                s_bUseToastsForTestingMode = jsonObj.getBoolean(JSON_USE_ALERTS_KEY);
            }
        } catch (Exception e) {
            s_bTestModeEnabled = false;
            s_bUseToastsForTestingMode = false;
        }

        Log.d(DEBUG_TAG, "Testing mode: " + s_bTestModeEnabled);
        if(s_bTestModeEnabled) {
            Log.d(DEBUG_TAG, "App uses alerts : " + s_bUseToastsForTestingMode);
            // postDebugToast shows this only when alerts are enabled too, and does nothing while
            // no activity is set.
            postDebugToast(s_MainObject, "NMA " + libVersionName
                    + ".Test mode enabled.If you think this is wrong,check the device list on the server");
        }

        // Check if we have a correct file for this application
        String appID = null;
        // If reading the id throws, appID stays null and the null check below stops parsing with
        // FAILED_APP_ID_NULL.
        try {
            appID = jsonApplication.getString(JSON_ID_KEY);
            String country = jsonApplication.getString(JSON_COUNTRY_KEY);
            String sFileProtocol = jsonApplication.getString(JSON_FILE_PROTOCOL_KEY);
            Log.credentials(DEBUG_TAG, "App ID: " + appID + " country: " + country + " JSON File protocol: " + sFileProtocol);
            // Discard if not for this application
            if (!appID.equals(s_sAppID)) {
                Log.e(DEBUG_TAG, "Parsing stopped.Wrong app id.");
                if(s_adManagerDelegate != null) {
                    s_adManagerDelegate.onConfigurationListLoaded(NMAParseStatus.NMA_PARSE_STATUS_FAILED_WRONG_APP_ID, null);
                }

                return;
            }

            // Discard if not same json protocol
            if (!sFileProtocol.equals(s_jsonProtocol)) {
                Log.e(DEBUG_TAG, "Parsing stopped.Different file protocol.");
                if(s_adManagerDelegate != null) {
                    s_adManagerDelegate.onConfigurationListLoaded(NMAParseStatus.NMA_PARSE_STATUS_FAILED_DIFF_FILE_PROTOCOL, null);
                }
                return;
            }
        } catch (Exception e) {
            Log.e(DEBUG_TAG, "Error parsing JSON data for appid, json,");
            e.printStackTrace();
        }

        if(appID == null) {
            Log.d(DEBUG_TAG, "Parsing stopped.AppID is null");
            if(s_adManagerDelegate != null) {
                s_adManagerDelegate.onConfigurationListLoaded(NMAParseStatus.NMA_PARSE_STATUS_FAILED_APP_ID_NULL, null);
            }
            return;
        }

        // clear campaigns
        clearCampaigns();

        // Deactivate all placements. Placements still present in the configuration are reactivated while parsing.
        deactivatePlacements();

        // Dictionary creation and credential parsing happen together once; later calls skip both.
        if (s_SettingsDictionary == null) {
            s_SettingsDictionary = new Hashtable<String, String>();

            // Parse credentials. Those are parsed only once
            if(jsonApplicationCredentials != null) {
                getCredentialsFromJSON(jsonApplicationCredentials);
            }
        }

        // Parse placements and campaigns
        getCampaignsFromJSON(jsonApplication);
        // Interstitials, rewarded videos and offer wall are parsed in turn, each attaching its
        // placements to the campaigns just built.
        getInterstitialsFromJSON(jsonApplication);
        getRewardedVideosFromJSON(jsonApplication);
        getOfferWallPlacementsFromJSON(jsonApplication);

        if(s_adManagerDelegate != null) {
            // The delegate receives the live map itself, so later parses change what it holds.
            s_adManagerDelegate.onConfigurationListLoaded(NMAParseStatus.NMA_PARSE_STATUS_SUCCESS, s_Placements);
        }
    }

    /**
     * Set the parent layout of banners
     *
     * @param parentLayout
     */
    public static void setBannersParrentLayout(final RelativeLayout parentLayout) {

        // getMainActivity must be non-null, as init guarantees. On the UI thread an existing ad
        // layout is detached from its old parent and moved with its old layout params; otherwise a
        // wrap-content layout is created. It is then added, brought to front so banners draw above
        // game content, and every manager adds its banner view.
        getMainActivity().runOnUiThread(new Runnable() {

            @Override
            public void run() {
                RelativeLayout.LayoutParams lp = null;
                if (s_AdLayout != null) {
                    lp = (RelativeLayout.LayoutParams) s_AdLayout.getLayoutParams();
                    if (s_AdLayout.getParent() != null)
                        ((RelativeLayout) s_AdLayout.getParent()).removeView(s_AdLayout);
                } else {
                    lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                            RelativeLayout.LayoutParams.WRAP_CONTENT);
                    s_AdLayout = new RelativeLayout(parentLayout.getContext());
                }
                parentLayout.addView(s_AdLayout, lp);
                parentLayout.bringChildToFront(s_AdLayout);

                addBannerViewToAdLayout();
            }
        });
    }

    /**
     * Each registry manager adds its own banner view; the loop order follows the HashMap and is
     * unspecified.
     */
    private static void addBannerViewToAdLayout() {
        // Add banners
        for (Entry<ManagerId, ManagerBase> entry : s_ManagersList.entrySet()) {
            ManagerBase m = entry.getValue();
            m.adBannerViewToAdLayout();
        }
    }

    // **************************** Getters region ***********************************************
    private static boolean isConfigured() {
        // Requires both the activity set by init and the ad layout created on the UI thread; logs
        // an error whenever either is missing.
        boolean bIsConfigured = s_MainObject != null && s_AdLayout != null;
        if (!bIsConfigured)
            Log.e(DEBUG_TAG, "AdManager not initialised.Please callOnCreate.Main object and adlayout must not be null");
        return bIsConfigured;
    }

    public static String getSetting(String key) {
        // Returns null before the first valid configuration creates the dictionary or when the key
        // was never stored.
        String retValue = null;
        if (s_SettingsDictionary != null) {
            if (s_SettingsDictionary.containsKey(key)) {
                retValue = s_SettingsDictionary.get(key);
            }
        }
        return retValue;
    }

    // **************************** Ads region ***************************************************

    public static boolean s_bShowAd = true;
    public static boolean s_bIsAdOnScreen = false;

    private static synchronized void cacheInterstitials() {
        if (s_Placements != null) {
            // Includes deactivated placements. Each placement's provider is matched against
            // registry names ignoring case, and caching is requested only from managers with
            // caching enabled; unknown providers are skipped.
            for (Entry<String, Placement> placementsEntry : s_Placements.entrySet()) {
                Placement placement = placementsEntry.getValue();
                ManagerBase m = null;
                for (Entry<ManagerId, ManagerBase> managerListEntry : s_ManagersList.entrySet()) {
                    if (managerListEntry.getKey().getManagerName().toLowerCase()
                            .equals(placement.getProvider().toLowerCase())) {
                        m = managerListEntry.getValue();
                        break;
                    }
                }
                if (m != null && m.isCachingEnabled()) {
                    Log.d(DEBUG_TAG, "Caching interstitial for " + placement.getPlacementName() + "," + "provider: "
                            + placement.getProvider());
                    m.cacheInterstitial(placement.getPlacementName());
                }
            }
        }
    }

    public static boolean launchInterstitial(String placement) {
        // A null activity makes the two-argument form fall back to the activity stored by init.
        return launchInterstitial(null, placement);
    }

    /**
     * Checks run in order: an activity is available, the store is not NONE or IOS, global spacing
     * via canLaunchAd, placement known, campaign cooldown, placement cooldown; then the launch is
     * handed to a manager or, offline, to the local interstitial activity. Returns false at the
     * first failed check.
     */
    public static synchronized boolean launchInterstitial(Activity activity, String placement) {
        Activity mainObject = s_MainObject;
        if (activity == null) {
            if (mainObject == null) {
                Log.e(DEBUG_TAG, "Not Lauinching: both m_MainObject && activity passed as parameter were null ");
                return false;
            }
        } else {
            mainObject = activity;
        }

        if(s_Store != Store.NONE && s_Store != Store.IOS) {
            if (!canLaunchAd()) {
                Log.w(DEBUG_TAG, "Not Launching interstitial for " + placement + ".Resuming from previous request");
                postDebugToast(mainObject, "Not Launching interstitial for " + placement + ".Resuming from previous request");
                return false;
            }
            Placement currentInterstitial = s_Placements.get(placement);
            if (currentInterstitial == null) {
                postDebugToast(mainObject, "launchInterstitial: placement " + placement + " not configured");
                Log.d(DEBUG_TAG, "launchInterstitial: placement " + placement + " not configured.");
                Log.d(DEBUG_TAG, "Not Launching");
                return false;
            }

            // Check if there is any campaign cooldown active that would prevent this placement launch
            if (NMALib.isPlacementInCampaignCooldown(currentInterstitial)) {
                return false;
            }

            // Check cooldown for this interstitial
            long now = new Date().getTime();
            // Example: cooldown 60000 ms, last launch at 100000 and now 150000 gives 50000 <
            // 60000, so the launch is refused; at now 160001 it proceeds.
            if (now - currentInterstitial.getLastLaunchTime() < currentInterstitial.getCoolDownTimeInMS()) {
                postDebugToast(mainObject, "Not Launching.Min time between interstitials for " + placement + ": "
                        + currentInterstitial.getCoolDownTimeInMS() + ")");
                Log.d(DEBUG_TAG, "Not Launching.Min time between interstitials for " + placement + ": "
                        + currentInterstitial.getCoolDownTimeInMS() + ")");
                return false;
            }
            // Proceed if we don't have any constraints
            Log.d(DEBUG_TAG, "Trying to launch interstitial.Placement: " + placement);
            // Called before the network check and the provider call, so it runs even if those then
            // fail.
            currentInterstitial.onInterstitialLaunch();

            if (Utils.isNetworkAvailable(mainObject)) {
                ManagerBase m = null;
                for (Entry<ManagerId, ManagerBase> managerListEntry : s_ManagersList.entrySet()) {
                    // Provider names match ignoring case, as in cacheInterstitials.
                    if (managerListEntry.getKey().getManagerName().equalsIgnoreCase(currentInterstitial.getProvider())) {
                        m = managerListEntry.getValue();
                        break;
                    }
                }

                if (m != null) {
                    postDebugToast(mainObject, "Trying to launch interstitial.Placement: " + placement + " Provider: "
                            + currentInterstitial.getProvider());

                    // A false result from the manager is passed straight back and the on-screen
                    // flags are left untouched.
                    boolean isAdLaunched = m.launchInterstitial(mainObject, placement);
                    if(isAdLaunched == false) {
                        return false;
                    }
                } else {
                    Log.d(DEBUG_TAG, "Provider: " + currentInterstitial.getProvider() + "not found");
                }
            } else {
                Log.w(DEBUG_TAG, "No Internet!!");

                if (!s_bOfflineInterstitialsEnabled) {
                    Log.w(DEBUG_TAG, "No Internet!");
                    postDebugToast(mainObject, "No Internet and no offline interstitials");
                    return false;
                } else {
                    // Offline fallback runs only when setLocalInterstitialsEnabled(true) was
                    // called.
                    LocalInterstitialActivity.startInterstitial(mainObject);
                }
            }

            s_bShowAd = true;
            s_bIsAdOnScreen = false;

            return true;
        } else {
            Log.w(DEBUG_TAG, "Not launching interstitial for " + placement + ".Store is not configured corrently");
            postDebugToast(mainObject, "Not launching interstitial for " + placement + ".Store is not configured corrently");
            return false;
        }
    }

    /**
     * Written by setLocalInterstitialsEnabled and setLocalInterstitialsFolder; the folder is set
     * once and read through getLocalInterstitalsFolder.
     */
    private static boolean s_bOfflineInterstitialsEnabled = false;
    private static String s_localInterstitialFolder = null;

    /**
     * Returns the stored launch time in ms for the placement, or -1 when the name is null,
     * decryption fails, the file is missing or the name is absent. Reads the whole file, decrypts
     * it with Utils.decryptString and parses it as a JSON object of name-to-time entries.
     */
    private static long getLastLaunchedTimeFromFile(String sPlacementName)
    {
        long nLastLaunchedTime = -1;

        if(null == sPlacementName) {
            Log.e(DEBUG_TAG, "getLastLaunchedTimeFromFile: placement name is null");
            return nLastLaunchedTime;
        }

        if (s_MainObject == null) {
            Log.e(DEBUG_TAG, "getLastLaunchedTimeFromFile: main activity is null");
        }

        try {
            FileInputStream inputStream = s_MainObject.openFileInput(s_localSaveCooldownFile);
            int size = inputStream.available();
            byte[] buffer = new byte[size];
            inputStream.read(buffer);
            inputStream.close();
            byte[] decryptData = Utils.decryptString(buffer);

            if (decryptData == null) {
                Log.e(DEBUG_TAG, "getLastLaunchedTimeFromFile: error in decryption");
                return nLastLaunchedTime;
            }
            String sData = new String(decryptData);
            if (sData != null) {
                JSONObject jsonData = new JSONObject(sData);
                if (jsonData.has(sPlacementName)) {
                    nLastLaunchedTime = jsonData.getLong(sPlacementName);
                }
            }
        } catch(IOException | JSONException ex) {
        }

        return nLastLaunchedTime;
    }

    /**
     * Read-modify-write of the encrypted cooldown file: decrypt, set the placement's entry,
     * re-encrypt with Utils.encrypString and overwrite. A missing file is replaced by a new object
     * with this single entry; a decryption failure returns without writing.
     */
    private static void writeLastLaunchedTimeInFile(String sPlacementName, long nLastLaunchedTime)
    {
        JSONObject jsonData = null;

        try {
            FileInputStream inputStream = s_MainObject.openFileInput(s_localSaveCooldownFile);
            int size = inputStream.available();
            byte[] buffer = new byte[size];
            inputStream.read(buffer);
            inputStream.close();
            byte[] decryptData = Utils.decryptString(buffer);

            if(decryptData == null) {
                Log.e(DEBUG_TAG, "writeLastLaunchedTimeInFile: error in decryption");
                return;
            }

            String sData = new String(decryptData);
            if (sData != null) {
                jsonData = new JSONObject(sData);
            }

            if(jsonData != null) {
                // Removing before putting gives the same result as a plain put; either way other
                // placements' entries are preserved.
                if (jsonData.has(sPlacementName)) {
                    jsonData.remove(sPlacementName);
                    jsonData.put(sPlacementName, nLastLaunchedTime);
                } else {
                    jsonData.put(sPlacementName, nLastLaunchedTime);
                }
            }

            FileOutputStream openFileOutput = s_MainObject.openFileOutput(s_localSaveCooldownFile,
                    Context.MODE_PRIVATE);
            byte[] encryptedString = Utils.encrypString(jsonData.toString().getBytes());

            openFileOutput.write(encryptedString);
            openFileOutput.close();
        } catch (JSONException ex) {
            ex.printStackTrace();
        } catch (FileNotFoundException ex) {
            ex.printStackTrace();

            jsonData = new JSONObject();
            try {
                jsonData.put(sPlacementName, nLastLaunchedTime);

                FileOutputStream openFileOutput = s_MainObject.openFileOutput(s_localSaveCooldownFile,
                        Context.MODE_PRIVATE);
                byte[] encryptedString = Utils.encrypString(jsonData.toString().getBytes());

                openFileOutput.write(encryptedString);
                openFileOutput.close();
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } catch (IOException e1) {
            e1.printStackTrace();
        }
    }

    public static boolean requestFyberNewTokens(String currency, boolean bPricipallyAutoCommit) {
        // Delegates directly to the Fyber manager singleton; the result is whatever that manager
        // returns.
        return FyberManager.getInstance().requestNewCoins(currency, bPricipallyAutoCommit);
    }

    public  static void setUserIdForFyber(String uniqueUserId) {
       FyberManager.initFyberUserId(uniqueUserId);
    }


    /**
     * Unlike launchInterstitial it skips the global canLaunchAd spacing and has no offline
     * fallback. The cooldown is measured from the time recorded in onAdDisplay, not from the
     * launch request. Example: cooldown 300000 ms displayed at t refuses launches until t + 300000
     * with the message "300 seconds need to pass...".
     */
    public static boolean launchRewardedVideo(String placementName, String currency,
                        boolean bPricipallyAutoCommit) {
        Activity mainObject = getMainActivity();
        if (mainObject == null) {
            Log.e(DEBUG_TAG, "launchRewardedVideo: null activity ");
            // mainObject is null here, so postDebugToast only logs.
            postDebugToast(mainObject, "Not launching rewarded video: null activity ");
            return false;
        }

        if(s_Store != Store.NONE && s_Store != Store.IOS) {
            // Rewarded video placement configured
            if (!s_rewardedVideoPlacements.containsKey(placementName)) {
                Log.d(DEBUG_TAG, "Rewarded Video placement " + placementName + " not configured");
                Log.d(DEBUG_TAG, "Not launching");

                postDebugToast(mainObject, "Rewarded placement " + placementName + " not configured");

                return false;
            }

            // Check campaign cooldown for this rewarded video
            if (isPlacementInCampaignCooldown(s_rewardedVideoPlacements.get(placementName))) {
                return false;
            }

            // Calculate cooldown
            long now = new Date().getTime();
            long lastTime = s_rewardedVideoPlacements.get(placementName).getLastLaunchTime();
            long cooldownTime = s_rewardedVideoPlacements.get(placementName).getCoolDownTimeInMS();

            if ((now - lastTime) < cooldownTime) {
                Log.d(DEBUG_TAG, s_rewardedVideoPlacements.get(placementName).getCoolDownTimeInMS() / 1000
                        + " seconds need to pass between rewarded videos");

                postDebugToast(mainObject, s_rewardedVideoPlacements.get(placementName).getCoolDownTimeInMS()
                                / 1000 + " seconds need to pass between rewarded videos");

                return false;
            }

            // RewardedVideo can be launched
            boolean isAdLaunched = false;
            if (Utils.isNetworkAvailable(getMainActivity())) {
                ManagerBase m = null;

                for (Entry<ManagerId, ManagerBase> entry : s_ManagersList.entrySet()) {
                    // Manager lookup compares lowercased names, so provider case in the
                    // configuration does not matter.
                    if (entry.getKey().getManagerName().toLowerCase()
                            .equals(s_rewardedVideoPlacements.get(placementName).getProvider().toLowerCase())) {
                        m = entry.getValue();
                        break;
                    }
                }
                if (m != null) {
                    isAdLaunched = m.launchRewardedVideo(mainObject, placementName, currency, bPricipallyAutoCommit);

                    postDebugToast(mainObject, "Launching rewarded video. Placement name: " + placementName + " provider: "
                                    + s_rewardedVideoPlacements.get(placementName).getProvider());

                    // A false from the manager is returned as-is, leaving the on-screen flags
                    // untouched.
                    if(isAdLaunched == false) {
                        // m.launchRewardedVideo returned false which means we didn't really launch ad
                        return false;
                    }

                    s_bShowAd = true;
                    s_bIsAdOnScreen = false;

                    return true;
                 } else {
                    Log.e(DEBUG_TAG, "Provider " + s_rewardedVideoPlacements.get(placementName).getProvider() + " not found");
                    return false;
                }
            } else {
                Log.w(DEBUG_TAG, "No Internet!");
                postDebugToast(mainObject, "No Internet and no offline ads!");
                return false;
            }
        } else {
            Log.e(DEBUG_TAG, "Store not configured correctly.Will not launch rewarded video");
            postDebugToast(mainObject, "Store not configured correctly.Will not launch rewarded video");
            return false;
        }
    }

    /**
     * No cooldown or spacing check is made here. When no offer wall placement exists, the failure
     * is reported to the delegate and to native code as SESSION_NOT_STARTED before returning
     * false. After a manager is found the method returns true once its launchOfferWall has been
     * called; offline it falls back to the local interstitial when enabled.
     */
    public static boolean launchOfferWall(String currency, boolean bPricipallyAutoCommit) {
        Activity mainObject = getMainActivity();
        if (mainObject == null) {
            Log.e(DEBUG_TAG, "launchOfferWall: null activity");
            postDebugToast(mainObject, "Not launching offer wall: null activiyt");
            return false;
        }

        if(s_Store != Store.NONE && s_Store != Store.IOS) {
            // Offer wall placement configured
            if (s_offerWallPlacement == null) {
                Log.d(DEBUG_TAG, "Offer Wall placement not configured");
                Log.d(DEBUG_TAG, "Not launching");

                postDebugToast(mainObject, "Offer Wall placement not configured");

                if (s_adManagerDelegate != null) {
                    s_adManagerDelegate.didFailToLoadAd("offer_wall", ManagerType.FYBER,
                            NMAStatus.NMA_FAILED_STATUS_SESSION_NOT_STARTED, ADType.OFFER_WALL,
                            "Offer wall placement is not configured");
                }

                // Native callbacks fire only after init was called with bInitDebug true.
                if (s_bJNIIsInitialised) {
                    NMALib.onInterstitialFailed("offer_wall", ManagerType.FYBER, NMAStatus.NMA_FAILED_STATUS_SESSION_NOT_STARTED,
                            ADType.OFFER_WALL, "Offer wall placement is not configured");
                }

                return false;
            }

            if (Utils.isNetworkAvailable(getMainActivity())) {
                ManagerBase m = null;

                for (Entry<ManagerId, ManagerBase> entry : s_ManagersList.entrySet()) {
                    if (entry.getKey().getManagerName().toLowerCase()
                            .equals(s_offerWallPlacement.getProvider().toLowerCase())) {
                        m = entry.getValue();
                        break;
                    }
                }
                if (m != null) {
                    m.launchOfferWall(mainObject, s_offerWallPlacement.getPlacementName(), currency, bPricipallyAutoCommit);

                    postDebugToast(mainObject, "Launching offer wall.Placement name: " + s_offerWallPlacement.getPlacementName()
                            + " provider: "  + s_offerWallPlacement.getProvider());
                } else {
                    Log.d(DEBUG_TAG, "Provider " + s_offerWallPlacement.getProvider() + " not found");
                    return false;
                }
            } else {
                if(!s_bOfflineInterstitialsEnabled) {
                    Log.w(DEBUG_TAG, "No Internet!");
                    postDebugToast(mainObject, "No Internet and no offline ads!");
                    return false;
                } else {
                    LocalInterstitialActivity.startInterstitial(mainObject);
                }
            }

            return true;
        } else {
            Log.e(DEBUG_TAG, "Store not configured correctly.Will not launch offer wall");
            postDebugToast(mainObject, "Store not configured correctly.Will not launch offer wall");
            return false;
        }
    }

    /**
     * Finds the first campaign whose list holds the placement's name and asks it whether launching
     * is allowed. Returns true, with a debug toast and log, only when such a campaign refuses;
     * placements without a campaign are never blocked here.
     */
    public static boolean isPlacementInCampaignCooldown(Placement p) {
        Campaign campaign = null;

        for (Campaign currentCampaign : s_Campaigns) {
            if (currentCampaign.hasPlacement(p.getPlacementName())) {
                // we have a campaign with this placement
                campaign = currentCampaign;
                break;
            }
        }

        if (campaign != null) {
            if (!campaign.canLaunchInterstitial()) {
                postDebugToast(getMainActivity(), "Not launching interstitial for " + p.getPlacementName() + "(cannout launch because of "
                        + campaign.getCampaignName() + " campaign)");
                Log.d(DEBUG_TAG, "Not launching interstitial for " + p.getPlacementName() + "(cannout launch because of "
                        + campaign.getCampaignName() + " campaign)");
                return true;
            }
        } else {
            Log.d(DEBUG_TAG, "Placement " + p.getPlacementName() + " not associated with any campaigns");
        }

        return false;
    }

    /**
     * This function enables/disables all banners at once
     */
    public static void setBannersVisible(final boolean bVisible) {
        // No-op before the ad layout exists. Banners are shown only if requested and the network
        // is available; the view change is posted to the layout's queue, while managers are
        // notified immediately on the calling thread.
        if (s_AdLayout != null) {
            Log.d(DEBUG_TAG, "AdManager - > SetAdBarVisible(" + bVisible + ")");

            m_bBannerVisible = bVisible && Utils.isNetworkAvailable(getMainActivity());
            s_AdLayout.post(new Runnable() {

                @Override
                public void run() {
                    s_AdLayout.setVisibility(m_bBannerVisible ? View.VISIBLE : View.GONE);
                }
            });

            for (Entry<ManagerId, ManagerBase> entry : s_ManagersList.entrySet()) {
                ManagerBase m = entry.getValue();
                m.onBannerVisibilityChange(m_bBannerVisible);
            }
        }
    }

    public static void setBannerAlign(int hAlign) {
        if (s_AdLayout == null) {
            Log.w(DEBUG_TAG, "m_AdLayout is null");
        } else if (getMainActivity() == null) {
            Log.w(DEBUG_TAG, "mainActivity is null");
        } else {
            // Fresh wrap-content params each call, so rules from an earlier alignment are
            // discarded.
            final RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);

            // Vertical flags: TOP takes precedence over BOTTOM; with neither, no vertical rule is
            // added.
            if ((hAlign & BannerAlign.TOP) != 0) {
                lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            } else if ((hAlign & BannerAlign.BOTTOM) != 0) {
                lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            }

            if ((hAlign & BannerAlign.LEFT) != 0) {
                lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            } else if ((hAlign & BannerAlign.RIGHT) != 0) {
                lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            } else {
                lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
            }

            // Re-adding the view with the new params must happen on the UI thread; a layout not
            // yet attached to a parent is left as is.
            getMainActivity().runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    if (s_AdLayout != null) {
                        RelativeLayout parentLayout = (RelativeLayout) s_AdLayout
                                .getParent();
                        if (parentLayout != null) {
                            parentLayout.removeView(s_AdLayout);
                            parentLayout.addView(s_AdLayout, lp);
                        }
                    }
                }
            });
        }
    }

    /**
     * Runs only while either cached value is null. With the coarse location permission it
     * reverse-geocodes the network provider's last known location through Geocoder. If that leaves
     * a value null it falls back to the resource locale's ISO3 country and display name, and to
     * "USA"/"United States" when the locale is missing or has no ISO3 code. Geocoder does network
     * I/O, and this is reached from the fetch thread in requestPlacementConfig.
     */
    private static void refreshCountry() {
        if (s_CountryCode == null || s_CountryName == null) {

            // try with geocoder
            if (Utils.hasPermission(getMainActivity(), PERMISSION_ACCES_COARSE_LOCATION)) {
                LocationManager locationManager = (LocationManager) getMainActivity().getSystemService(Context.LOCATION_SERVICE);
                String locationProvider = LocationManager.NETWORK_PROVIDER;
                Location lastKnownLocation = locationManager != null ? locationManager.getLastKnownLocation(locationProvider) : null;

                if (lastKnownLocation != null) {
                    double longitude = lastKnownLocation.getLongitude();
                    double latitude = lastKnownLocation.getLatitude();

                    Geocoder gcd = new Geocoder(getMainActivity(), Locale.getDefault());
                    List<Address> addresses = null;
                    try {
                        // Asks for at most one address; an IOException leaves addresses null and
                        // the locale fallback applies.
                        addresses = gcd.getFromLocation(latitude, longitude, 1);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    if (addresses != null && addresses.size() > 0) {
                        Address address = addresses.get(0);
                        s_CountryCode = address.getCountryCode();
                        s_CountryName = address.getCountryName();
                    }
                }
            }

            if (s_CountryCode == null || s_CountryName == null) {
                if (getMainActivity().getResources() != null
                        && getMainActivity().getResources().getConfiguration() != null
                        && getMainActivity().getResources().getConfiguration().locale != null) {

                    try {
                        s_CountryCode = getMainActivity().getResources()
                                .getConfiguration().locale.getISO3Country();
                        s_CountryName = getMainActivity().getResources()
                                .getConfiguration().locale.getDisplayCountry();
                    } catch (MissingResourceException e) {
                        s_CountryCode = "USA";
                        s_CountryName = "United States";
                    }

                } else {
                    s_CountryCode = "USA";
                    s_CountryName = "United States";
                }
            }
        }
    }

    /**
     * Triggers the lookup on first use and then returns the cached value.
     */
    private static String getCountryCode() {
        refreshCountry();
        return s_CountryCode;
    }

    @SuppressWarnings("unused")
    private static String getCountryName() {
        refreshCountry();
        return s_CountryName;
    }

    private static Store s_Store = Store.NONE;

    /**
     * Store ids equal the declaration ordinals, so requestPlacementConfig's use of ordinal sends
     * the same number stored in preferences by init.
     */
    public enum Store {
        NONE(0), GOOGLE_PLAY(1), AMAZON(2), BARNES_NOBLE(3), SAMSUNG(4), IOS(5), NOKIA(6);
        private final int id;

        Store(int id) {
            this.id = id;
        }

        public int toInt() {
            return id;
        }

        /**
         * Linear search over all stores; any unknown value, such as 42, yields NONE.
         */
        public static Store fromInt(int value) {
            Store finalType = Store.NONE;
            for (Store type : Store.values()) {
                if (type.toInt() == value) {
                    finalType = type;
                    break;
                }
            }
            return finalType;
        }
    }

    private static boolean s_bManagersInitialised = false;
    /**
     * When true, canLaunchAd always returns true, bypassing the dismiss and display spacing.
     */
    static private boolean s_bMinTimeChecksDisabled = false;

    private static String s_sHTTPProtocol = null;
    private static String s_sAppID = null;
    private static Activity s_MainObject = null;
    private static RelativeLayout s_AdLayout = null;
    private static final String s_localSettings = "NMA_SETTINGS";

    // Cooldown time variables
    private static long s_lastAdDismissTime = 0;
    private static long s_lastAdDisplayTime = 0;


    public static void setMinTimeChecksDisabled(boolean bValue) {
        s_bMinTimeChecksDisabled = bValue;
    }

    /**
     * Called by managers when an ad shows. The display time feeds canLaunchAd's 10 s rule.
     * Rewarded video and offer wall launch times are stored in memory and persisted to the
     * cooldown file, so their cooldowns start at display; a rewarded name not in the map is
     * neither stored nor persisted.
     */
    static void onAdDisplay(String sPlacementName, ManagerType provider, ADType adType) {
        Log.d(DEBUG_TAG, "onInterstitialDisplay");
        s_lastAdDisplayTime = new Date().getTime();

        if (s_adManagerDelegate != null) {
            s_adManagerDelegate.didDisplayAd(sPlacementName, provider, adType);
        }

        if (s_bJNIIsInitialised) {
            NMALib.onInterstitialDisplay(sPlacementName, provider, adType);
        }

        if (adType == ADType.REWARDED_VIDEO) {
            if (s_rewardedVideoPlacements.containsKey(sPlacementName)) {
                long nLaunchTime = new Date().getTime();
                s_rewardedVideoPlacements.get(sPlacementName).setLastLaunchedTime(nLaunchTime);
                writeLastLaunchedTimeInFile(sPlacementName, nLaunchTime);
            }
        }

        if (adType == ADType.OFFER_WALL) {
            long nLaunchTime = new Date().getTime();
            // Relies on s_offerWallPlacement having been parsed, which launchOfferWall checks
            // before launching.
            s_offerWallPlacement.setLastLaunchedTime(nLaunchTime);
            writeLastLaunchedTimeInFile(sPlacementName, nLaunchTime);
        }
    }

    static void onAdDismiss(String sPlacementName, ManagerType provider, NMAStatus dismissStatus, ADType adType) {
        Log.d(DEBUG_TAG, "onInterstitialDismiss()");

        // Dismiss time starts the 1000 ms spacing that canLaunchAd enforces.
        s_lastAdDismissTime = new Date().getTime();
        if (s_adManagerDelegate != null) {
            s_adManagerDelegate.didDismissAd(sPlacementName, provider,dismissStatus, adType);
        }
        if(s_bJNIIsInitialised) {
            NMALib.onInterstitialDismiss(sPlacementName, provider,dismissStatus, adType);
        }
    }

    /**
     * Forwards the reward to the delegate and, when native init ran, to the native hook.
     */
    static void onRewardReceived(double amount, boolean isRequestForOfferWall) {
        if(s_adManagerDelegate != null) {
            s_adManagerDelegate.onRewardReceived(amount, isRequestForOfferWall);
        }

        if(s_bJNIIsInitialised) {
            onRewardReceivedCpp(amount, isRequestForOfferWall);
        }
    }

    static void onAdFailure(String sPlacementName,  ManagerType provider,final NMAStatus status, ADType adType, String errorMessage) {
        Log.d(DEBUG_TAG, "onInterstitialFailure()");

        // A failure is timestamped like a dismiss, so it also blocks the next launch for 1000 ms.
        s_lastAdDismissTime = new Date().getTime();
        if(s_adManagerDelegate != null) {
            s_adManagerDelegate.didFailToLoadAd(sPlacementName, provider,status, adType, errorMessage);
        }
        if(s_bJNIIsInitialised) {
            NMALib.onInterstitialFailed(sPlacementName, provider, status, adType, errorMessage);
        }
    }

    /**
     * Click events are only forwarded; no timing state changes.
     */
    static void onAdClicked(String sPlacementName, ManagerType provider, ADType adType) {
        Log.d(DEBUG_TAG, "onAdClicked");

        if(s_adManagerDelegate != null) {
            s_adManagerDelegate.didClickOnAd(sPlacementName, provider, adType);
        }

        if(s_bJNIIsInitialised) {
            NMALib.onInterstitialClicked(sPlacementName, provider, adType);
        }
    }

    /**
     * Both gaps must strictly exceed their thresholds. Example: display at 0, dismiss at 5000, now
     * 5800 gives a dismiss gap of 800, not above 1000, so false; at now 11000 the gaps are 6000
     * and 11000, so true.
     */
    public static boolean canLaunchAd() {
        boolean bRet = false;
        long now = new Date().getTime();

        if (s_bMinTimeChecksDisabled) {
            bRet = true;
        } else if (now - s_lastAdDismissTime > s_minTimeBetweenDismissAndLaunch
                && now - s_lastAdDisplayTime > s_minTimeBetweenDysplayAndLaunch) {
                    bRet = true;
        }

        return bRet;
    }


    /**************************** Activity life cycle managing region ********************************
     * Must be called from main android application to manage activity life cycle
     * */
    public static void onResume() {
        // The focus flag updates first, even when the library is not configured and managers are
        // not told.
        NMALib.isAppFocused = true;

        if (isConfigured()) {
            Log.d(DEBUG_TAG, "AdManager - > On Resume");
            for (Entry<ManagerId, ManagerBase> entry : s_ManagersList.entrySet()) {
                ManagerBase m = entry.getValue();
                m.onResume();
            }
        }
    }

    /**
     * Returns true if placements are ready
     */

    public static boolean arePlacementsInitialized() {
        // Also true after a parse that failed validation, since the flag is set before any checks.
        return s_bPlacementsInit;
    }


    /**
     * Must be called from main android application to manage activity life cycle
     * */
    public static void onBackPressed() {
        // Forwarded to every manager only once init and the UI-thread layout setup have completed.
        if (isConfigured()) {
            Log.d(DEBUG_TAG, "AdManager - > On Back Pressed");
            for (Entry<ManagerId, ManagerBase> entry : s_ManagersList.entrySet()) {
                ManagerBase m = entry.getValue();
                m.onBackPressed();
            }
        }
    }

    /**
     * Must be called from main android application to manage activity life cycle
     * */
    public static void onDestroy() {
        // Focus is cleared before forwarding, regardless of configuration.
        NMALib.isAppFocused = false;

        if (isConfigured()) {
            Log.d(DEBUG_TAG, "AdManager - > On Destroy");
            for (Entry<ManagerId, ManagerBase> entry : s_ManagersList.entrySet()) {
                ManagerBase m = entry.getValue();
                m.onDestroy();
            }
        }
    }

    /**
     * Must be called from main android application to manage activity life cycle
     * */
    public static void onPause() {
        // Focus is cleared before the managers are paused, regardless of configuration.
        NMALib.isAppFocused = false;

        if (isConfigured()) {
            Log.d(DEBUG_TAG, "AdManager - > On Pause");
            for (Entry<ManagerId, ManagerBase> entry : s_ManagersList.entrySet()) {
                ManagerBase m = entry.getValue();
                m.onPause();
            }
        }
    }

    /**
     * Must be called from main android application to manage activity life cycle
     * */
    public static void onStart() {
        // Focus is set before forwarding, regardless of configuration.
        NMALib.isAppFocused = true;

        if (isConfigured()) {
            Log.d(DEBUG_TAG, "AdManager - > OnStart");
            for (Entry<ManagerId, ManagerBase> entry : s_ManagersList.entrySet()) {
                ManagerBase m = entry.getValue();
                m.onStart();
            }
        }
    }

    /**
     * Must be called from main android application to manage activity life cycle
     * */
    public static void onStop() {
        // Focus is cleared before forwarding, regardless of configuration.
        NMALib.isAppFocused = false;

        if (isConfigured()) {
            Log.d(DEBUG_TAG, "AdManager - > onStop");
            for (Entry<ManagerId, ManagerBase> entry : s_ManagersList.entrySet()) {
                ManagerBase m = entry.getValue();
                m.onStop();
            }
        }
    }


    /**
     * Must be called from main android application to manage activity life cycle
     * */
    @SuppressWarnings("unused")
    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Passes the result through unchanged to every manager, whichever started the activity.
        if (isConfigured()) {
            Log.d(DEBUG_TAG, "AdManager - > onActivityResult");
            for (Entry<ManagerId, ManagerBase> entry : s_ManagersList.entrySet()) {
                ManagerBase m = entry.getValue();
                m.onActivityResult(requestCode, resultCode, data);
            }
        }
    }


    public static RelativeLayout getAdLayout() {
        // Null until the UI-thread runnable posted by setBannersParrentLayout has run.
        return s_AdLayout;
    }


    public static Activity getMainActivity() {
        // Null until init succeeds; launch, banner and country code depend on it.
        return s_MainObject;
    }

    /**
     * Null activity or message only logs. Otherwise a short toast is posted to the activity's UI
     * thread, and only when the configuration enabled both test mode and alerts; failures showing
     * it are logged and swallowed.
     */
    public static void postDebugToast(final Activity activity, final String toastMessage) {
        if(activity == null || toastMessage == null) {
            Log.w(DEBUG_TAG, "Not posting TOAST.Message or activity null");
            return;
        }

        if(s_bTestModeEnabled && s_bUseToastsForTestingMode) {
            activity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    try {
                        Toast testModeMessage = Toast.makeText(activity, toastMessage, Toast.LENGTH_SHORT);
                        testModeMessage.show();
                    } catch (Exception ex) {
                        Log.w(DEBUG_TAG, "Test mode enabled notiffication could not be displayed");
                    }
                }
            });
        }
    }

    /**** JNI region ****/
    public boolean isJNIInitialised() {
        // Instance method exposing the static flag that init sets when bInitDebug is true.
        return s_bJNIIsInitialised;
    }

    /**
     * Called once from init when bInitDebug is true; the callback methods below are invoked only
     * after that, as each call site checks s_bJNIIsInitialised.
     */
    public static native void nativeInit();

    public static native void onInterstitialDisplay(String sPlacementName, ManagerType provider, ADType adType);

    public static native void onInterstitialDismiss(String sPlacementName,ManagerType provider, NMAStatus dismissStatus, ADType adType);

    public static native void onInterstitialFailed(String sPlacementName, ManagerType provider, NMAStatus failedStatus,
                                                    ADType adType, String errorMessage);

    public static native void onRewardReceivedCpp(double amount, boolean isRequestForOfferWall);

    public static native void onInterstitialClicked(String sPlacementName, ManagerType provider, ADType adType);

    /**** Logging region ****/
    // Logging gated by the development level and the server test mode
    static class Log {
        /**
         * Logs regardless of test mode or development level; only null messages are dropped.
         */
        static void dAll(String debugTag, String message) {
            if (message != null) {
                android.util.Log.d(debugTag, message);
            }
        }

        static void d(String debugTag, String message) {
            // Requires test mode and exactly NORMAL or CREDENTIALS, so LOG_EVERYTING suppresses
            // these debug messages.
            if (NMALib.isTestDevice() && message != null
                    && (NMALib.s_DevelopementLevel == DevelopementLevel.NORMAL
                    || NMALib.s_DevelopementLevel == DevelopementLevel.CREDENTIALS)) {
                android.util.Log.d(debugTag, message);
            }
        }

        static void e(String debugTag, String message) {
            // Errors always log unless the message is null.
            if (message != null) {
                android.util.Log.e(debugTag, message);
            }
        }

        static void w(String debugTag, String message) {
            // Same gate as d: test mode plus NORMAL or CREDENTIALS.
            if (NMALib.isTestDevice() && message != null
                    && (NMALib.s_DevelopementLevel == DevelopementLevel.NORMAL
                    || NMALib.s_DevelopementLevel == DevelopementLevel.CREDENTIALS)) {
                android.util.Log.w(debugTag, message);
            }
        }

        static void credentials(String debugTag, String message) {
            // Requires test mode and a level of CREDENTIALS or higher by declaration order, so
            // LOG_EVERYTING also prints credential data.
            if (NMALib.isTestDevice() && message != null
                    && NMALib.s_DevelopementLevel.compareTo(DevelopementLevel.CREDENTIALS) >= 0) {
                android.util.Log.d(debugTag, message);
            }
        }

        static void hl(String debugTag, String message) {
            // Only LOG_EVERYTING passes, and unlike the other gated methods it ignores test mode.
            if (message != null && NMALib.s_DevelopementLevel.compareTo(DevelopementLevel.LOG_EVERYTING) >= 0) {
                android.util.Log.d(debugTag, message);
            }
        }
    }
}
