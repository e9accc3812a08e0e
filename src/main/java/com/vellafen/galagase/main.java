/*
 * Hosts the game as a single Android activity: a GL surface view, whose renderer forwards into
 * native code, fills a layout, and the activity routes lifecycle, key and ad events to it and to
 * the IAP, ad (NMALib), controller and NUSDKManager helpers. onCreate first reads the store build
 * settings from an XML resource, and the static results (s_StoreType, m_bEnableController and
 * related flags) decide which helpers start and how gamepad keys behave. Pause and resume are
 * driven jointly by lifecycle callbacks and window focus changes, so the helpers and the view are
 * paused or resumed once per transition. Static fields such as s_main, the application context and
 * the interstitial flag are reached by other classes through static methods, and analytics go out
 * through FlurryAgent.
 */
package com.vellafen.galagase;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.Configuration;
import android.content.res.XmlResourceParser;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Vibrator;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.ndk.CrashlyticsNdk;
import com.flurry.android.FlurryAgent;
import com.zenlelor.ads.NMALib;
import com.zenlelor.ads.NMALib.Store;
import com.zenlelor.ads.NMALibDelegate;
import com.zenlelor.ads.Placement;
import com.zenlelor.iap.IAPManager;
import com.vellafen.galagasefree.R;
import com.vellafen.mnglist.MNGListActivity;

import io.fabric.sdk.android.Fabric;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.CRC32;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Implements NMALibDelegate so the ad library reports display, dismissal and load failure back
 * here; those callbacks drive INTERSTITIAL_DISPLAYED and s_bCanLaunchGameResume.
 */
@SuppressLint("NewApi")
public class main extends Activity implements NMALibDelegate
{
    /**
     * Set in onCreate by probing MotionEvent.getSource; false means that method could not be
     * linked on this platform.
     */
    public static boolean mMotionEventHasGetSource = false;
    /**
     * Gates every IAPManager call in this class; when false, none of the IAP lifecycle forwarding
     * happens.
     */
    public static boolean ADD_IAP = true;
    /**
     * Gates every NMALib call in this class, including Back handling while an interstitial is
     * shown.
     */
    public static boolean ADD_NMA = true;
    /**
     * Default used when the build settings give no recognized type or fail to parse;
     * LoadBuildSettings overwrites it in onCreate before any store-dependent setup.
     */
    public static Store s_StoreType = Store.AMAZON;

    /**
     * Gate for the game_resume placement: launchAdManager shows it only while this is true and
     * clears it after, so such requests alternate; a failed ad load sets it true again.
     */
    public static boolean s_bCanLaunchGameResume = false;

    /**
     * Holds one of the APP_STATUS__ values; onCreate takes the files directory only while it is
     * APP_STATUS__NONE.
     */
    public static int s_nAppStatus = 0;
    public static int s_nPaintApp = 2;
    /**
     * Passed to the view's ViewSetKeepScreenOn on each MakeResume.
     */
    public static boolean s_bForceDeviceLightOn = false;
    public static boolean s_bStopDrawing = false;
    /**
     * onCreate sets this true only when the configuration reports both D-pad navigation and a
     * QWERTY keyboard.
     */
    public static boolean s_hasKeyboard = false;
    /**
     * Set in onCreate: false without a vibrator service, otherwise the result of hasVibrator, or
     * true if that reflective call throws.
     */
    public static boolean s_hasVibration = false;

    /**
     * SharedPreferences key holding the last version code reported by flurryReportStoreAndVersion.
     */
    private static final String SP_KEY_VERSION_CODE = "flurry_verison";

    static final float THRESHOLD = 0.0f;

    /**
     * Internal files directory path, filled in onCreate.
     */
    public static String s_outpuDir = null;

    public static final boolean DEBUG_FILE = false;

    public static int s_timesAppLaunched = 0;
    public static int s_timesGameLaunched = 0;
    /**
     * File name under the external storage root used by both debug-file writers.
     */
    public static String nameDebugFile = "debugGalagase.txt";

    /**
     * Cleared in onCreate for two specific Build.MODEL values.
     */
    public static boolean bEnableLiveTuning = true;

    public static final int APP_STATUS__NONE = 0;
    public static final int APP_STATUS__RUN = 1;
    public static final int APP_STATUS__PAUSE = 2;
    public static final int APP_STATUS__EXIT = 3;

    /**
     * True when the NwIAP library failed to load in the static initializer.
     */
    static boolean m_bLoadingLibraryError = false;

    /**
     * Set by didDisplayAd, cleared by didDismissAd and by each MakeResume; while true, most key
     * forwarding is skipped and Back goes to NMALib.
     */
    private static boolean INTERSTITIAL_DISPLAYED = false;

    /**
     * Set by LoadBuildSettings from the store type; when true, onCreate creates
     * NwControllerManager, the lifecycle forwards to it, and gamepad buttons are acted on in
     * onKeyDown and onKeyUp.
     */
    public static boolean m_bEnableController = false;

    /**
     * Set true only for the googleplay store type.
     */
    public static boolean m_bForcePortraitMode = false;
    public static boolean m_bHIDController = false;

    /**
     * Market chosen by LoadBuildSettings alongside s_StoreType.
     */
    public static MarketType m_MarketType = MarketType.MARKET_TYPE_NONE;

    /**
     * Package name saved in onCreate; getIdentifier needs it.
     */
    public static String PACKAGE_NAME;

    /**
     * Application context stored by onCreate through setGlobalContext for static lookups.
     */
    private static Context appContext;

    /**
     * Runs once when the class loads, before onCreate. NwIAP is optional, so a link failure only
     * sets m_bLoadingLibraryError; fmk is loaded without a catch, so its failure propagates out of
     * class initialization.
     */
    static
    {
        try
        {
            System.loadLibrary ("NwIAP");
        }
        catch (UnsatisfiedLinkError e)
        {
            m_bLoadingLibraryError = true;
        }

        System.loadLibrary ("fmk");
    }

    public enum MarketType
    {
        MARKET_TYPE_NONE, MARKET_TYPE_GOOGLE, MARKET_TYPE_NOOK, MARKET_TYPE_SAMSUNG, MARKET_TYPE_AMAZON, MARKET_TYPE_APPLE, MARKET_TYPE_GAMESTICK, MARKET_TYPE_NOKIA
    }

    /**
     * Codes handed to the renderer's native key methods; the four directions reuse the Android
     * D-pad codes, while enter and delete use the values below in place of the Android ones.
     */
    public static class FMKKeyCodes
    {
        public static int KEYCODE_NONE = 0;
        public static int KEYCODE_ENTER = 109;
        public static int KEYCODE_UP = KeyEvent.KEYCODE_DPAD_UP;
        public static int KEYCODE_DOWN = KeyEvent.KEYCODE_DPAD_DOWN;
        public static int KEYCODE_LEFT = KeyEvent.KEYCODE_DPAD_LEFT;
        public static int KEYCODE_RIGHT = KeyEvent.KEYCODE_DPAD_RIGHT;
        public static int KEYCODE_DELETE = 1070;
    }

    public static boolean m_sIsKeyDown = false;
    public static int m_valueKeyPress = FMKKeyCodes.KEYCODE_NONE;
    /**
     * Read by onKeyUp to decide whether B, X, Y, L1, R1 and Start act as in-game input or as menu
     * actions.
     */
    public static ControllerMode m_sControllerMode = ControllerMode.CONTROLLER_MODE_NONE;

    /**
     * Back is handled in onKeyDown and onKeyUp; the base implementation is not called here, so the
     * activity is not finished by it, and Back only reaches NMALib while an interstitial is
     * showing.
     */
    @Override
    public void onBackPressed()
    {
        if (ADD_NMA && isInterstitialDisplayed())
        {
            NMALib.onBackPressed();
        }
    }

    public enum ControllerMode
    {
        CONTROLLER_MODE_NONE, CONTROLLER_MODE_GAME, CONTROLLER_MODE_MENU_IN_GAME, CONTROLLER_MODE_MENU
    }

    /**
     * Set in onCreate; static code such as launchAdManager reaches the renderer through it.
     */
    public static main                   s_main = null;
    /**
     * Created in onCreate and createAgain, nulled in onDestroy; both key handlers return false
     * while it is null.
     */
    public mainGLSurfaceView             m_view = null;
    /**
     * Root layout holding the GL view and the hidden edit text; also given to NMALib.init and
     * NUSDKManager.onResume as the container.
     */
    public RelativeLayout                m_relativeLayout = null;

    /**
     * These three flags pair lifecycle calls with window focus changes so that MakePause and
     * MakeResume each run once per transition, whichever of the two events arrives first.
     */
    private boolean                      m_bOnPauseCalled = false;
    private boolean                      m_bOnResumeCalled = false;
    private boolean                      m_bOnWindowFocusChangedTrueCalled = false;

    public EditText                      m_editText = null;
    public InputMethodManager            ApplicationInputManager;
    public LinearLayout                  ApplicationTextView;

    /**
     * Created hidden (GONE) and added to the root layout above the GL view's container.
     */
    public EditText                      m_editText0 = null;

    private HashMap<String, String>      flurry_amazon_stats;
    private HashMap<String, String>      flurry_build_type;
    private HashMap<String, String>      flurry_device_location;
    private HashMap<String, String>      flurry_device_map_applaunch;
    private HashMap<String, String>      flurry_device_map_device;
    private HashMap<String, String>      flurry_device_map_deviceid;
    private HashMap<String, String>      flurry_device_map_gamelaunch;
    private HashMap<String, String>      flurry_device_map_model;
    private HashMap<String, String>      flurry_device_map_os;
    private HashMap<String, String>      flurry_game_map_mode;
    private HashMap<String, String>      flurry_market_stats;
    private HashMap<String, String>      flurry_vcast_stats;

    public boolean keyUp = false;
    public boolean keyDown = false;
    public boolean keyLeft = false;
    public boolean keyRight = false;
    public boolean keyFire = false;

    boolean keyUpUpdate = false;
    boolean keyDownUpdate = false;
    boolean keyLeftUpdate = false;
    boolean keyRightUpdate = false;
    boolean keyFireUpdate = false;

    public static Handler handler = null;

    public void sendTextToConsole (String txt) {}

    public static boolean isInterstitialDisplayed()
    {
        return INTERSTITIAL_DISPLAYED;
    }


    /**
     * Builds the view hierarchy and starts the helpers in a fixed order: store settings load
     * before the IAP, controller and ad blocks that read them, s_main is assigned before it is
     * passed to IAPManager and NMALib, and the renderer's nativeOnCreate runs before
     * IAPManager.InitFromNative.
     */
    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate (Bundle savedInstanceState)
    {
        super.onCreate (savedInstanceState);
        // Crashlytics with NDK crash reporting is registered right after super.onCreate, ahead of
        // the rest of setup.
        Fabric.with(this,  new Crashlytics(), new CrashlyticsNdk());
        writeLog ("main", "onCreate() - BEGIN");

        System.out.println("bbi oncreate main");
        // Both values feed the static getIdentifier helper.
        setAppPackageName(getApplicationContext().getPackageName());
        setGlobalContext(getApplicationContext());

        // Recomputed on each create; any exception while reading the configuration leaves it
        // false.
        s_hasKeyboard = false;
        try
        {
            Configuration config  = getResources().getConfiguration();
            if (config.navigation == Configuration.NAVIGATION_DPAD && config.keyboard== Configuration.KEYBOARD_QWERTY)
            {
                s_hasKeyboard = true;
            }
        }
        catch (Exception exception)
        {
        }

        try
        {
            // Calling getSource on a throwaway event tests whether the platform has that method; a
            // missing method surfaces as a LinkageError, caught below.
            MotionEvent testMEV = MotionEvent.obtain(1, 1, 0, 0, 0, 0);
            testMEV.getSource();
            mMotionEventHasGetSource = true;
        }
        catch (LinkageError E)
        {
            mMotionEventHasGetSource = false;
        }

        Vibrator vibrator = (Vibrator)getSystemService(Context.VIBRATOR_SERVICE);
        if(vibrator != null) {
            try {
                // hasVibrator is looked up and invoked by reflection; if either step throws, the
                // device is assumed to vibrate.
                Method hasVibratorMethod = Vibrator.class.getMethod("hasVibrator");
                if (hasVibratorMethod != null) {
                    s_hasVibration =  ((Boolean) hasVibratorMethod.invoke(vibrator)).booleanValue();
                }else{
                    s_hasVibration = true;
                }
            }catch (Exception e) {
                e.printStackTrace();
                s_hasVibration = true;
            }
        }else{
            s_hasVibration = false;
        }

        // Assigned before any helper that reads s_main, including IAPManager.onCreate and
        // NMALib.init below.
        s_main = this;

        if (s_nAppStatus == APP_STATUS__NONE)
        {
            s_outpuDir = getFilesDir ().getPath();
        }

        // Hardware volume keys adjust the music stream while this activity is in front.
        setVolumeControlStream (AudioManager.STREAM_MUSIC);

        // Hide the window title.
        requestWindowFeature (Window.FEATURE_NO_TITLE);

        // Window flags and the title feature are set before setContentView, which the platform
        // requires for window features.
        getWindow ().addFlags (WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow ().setBackgroundDrawable (null);

        m_view = new mainGLSurfaceView (this);
        m_view.setFocusable (true);
        m_view.setFocusableInTouchMode (true);
        // Gives the view a back-reference to this activity.
        m_view.setMainObject (this);

        m_editText0 = new EditText (this);
        m_editText0.setVisibility (View.GONE);

        m_editText0.setWidth (1280);
        m_editText0.setHeight (300);
        m_editText0.requestLayout();

        Display display = getWindowManager().getDefaultDisplay();
        // The renderer keeps the default display; createAgain repeats this handoff for a new view.
        m_view.m_renderer.m_display = display;

        // Hierarchy is RelativeLayout, then LinearLayout, then the GL view, with the edit text as
        // the RelativeLayout's second child drawn above the linear layout.
        LinearLayout linearLayout = new LinearLayout (this);
        linearLayout.addView (m_view);

        m_relativeLayout = new RelativeLayout (this);
        m_relativeLayout.addView (linearLayout);
        m_relativeLayout.addView (m_editText0);

        setContentView (m_relativeLayout);


        // Live tuning is turned off for these two Build.MODEL values; the comparison is exact and
        // case-sensitive.
        if (android.os.Build.MODEL.equals("BNTV400") || android.os.Build.MODEL.equals("BNTV600 "))
        {
            bEnableLiveTuning = false;
        }

        // Must run before the ADD_IAP, controller and NMA blocks below, which read the store type
        // and controller flag it sets.
        LoadBuildSettings (R.xml.build_settings);

        if (ADD_IAP)
        {
            IAPManager.setDebugEnabled (false);
            IAPManager.setNativeEnabled (true);
            IAPManager.onCreate (s_main);
        }

        // Googleplay builds get HID_CONTROLLER only; any other store type with controllers
        // enabled, such as gamestick, gets HID_AND_MOGA_CONTROLLER.
        if (m_bEnableController)
        {
            Log.i("main", "create controller");

            if (s_StoreType == Store.GOOGLE_PLAY) {
                NwControllerManager.onCreate (NwControllerManager.ControllerType.HID_CONTROLLER);
            }
            else
            {
                NwControllerManager.onCreate (NwControllerManager.ControllerType.HID_AND_MOGA_CONTROLLER);
            }
        }
        else
        {
            Log.i("main", "not create controller");
        }

        // Ads start only with a real store; the gamestick type sets Store.NONE and skips this
        // block. The app id comes from the app_id string resource.
        if (ADD_NMA && s_StoreType != Store.NONE)
        {
            NMALib.setDelegate(this);
            String NMALIB_ID = getAppId();

            NMALib.setDevelopement(NMALib.DevelopementLevel.CREDENTIALS);
            NMALib.setIsAdOnScreen(false);
            NMALib.init(NMALIB_ID, s_StoreType, s_main, m_relativeLayout, false, false);
        }

        // Samsung builds additionally enable local interstitials, after init.
        if (ADD_NMA && s_StoreType == Store.SAMSUNG)
        {
            NMALib.setLocalInterstitialsEnabled(true);
        }

        NUSDKManager.initNUSDKManager(this);
        NUSDKManager.onCreate();

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Created on the UI thread, so runnables posted to it, such as decor_view_settings, run
        // there.
        mImmersiveHandler = new Handler();

        if (ADD_IAP)
        {
            // The native side is created before IAPManager is initialised from it.
            s_main.m_view.m_renderer.nativeOnCreate();
            IAPManager.InitFromNative (true);
        }


        // flurryReportStoreAndVersion runs after LoadBuildSettings so it reports the configured
        // store.
        startFlurry();
        flurryReportStoreAndVersion();
    }

    // Creates the surface view again.
    public void createAgain ()
    {
        // Repeats only the view construction, focus setup and display handoff from onCreate;
        // m_relativeLayout and the previous view are left as they are.
        m_view = new mainGLSurfaceView (this);
        m_view.setFocusable (true);
        m_view.setFocusableInTouchMode (true);

        Display display = getWindowManager().getDefaultDisplay();
        m_view.m_renderer.m_display = display;
    }

    @Override
    public void onDestroy()
    {
        NUSDKManager.onDestroy();

        if (ADD_NMA)
        {
            NMALib.onDestroy();
        }

        if (ADD_IAP)
        {
            IAPManager.onDestroy ();
        }

        if (m_view != null)
        {
            // The view is detached while m_relativeLayout is still set, then the layout reference
            // is dropped and the view destroyed; afterwards the key handlers see a null m_view and
            // return false.
            m_relativeLayout.removeView (m_view);
            m_relativeLayout = null;
            m_view.onDestroy(false);
            m_view = null;
        }

        if (m_bEnableController)
        {
            NwControllerManager.onDestroy ();
        }

        if (s_nAppStatus == APP_STATUS__EXIT)
        {

        }

        super.onDestroy();
    }

    @Override
    public void onStart ()
    {
        super.onStart ();

        if (ADD_IAP)
        {
            IAPManager.onStart ();
        }

        if (ADD_NMA)
        {
            NMALib.onStart ();
        }

        NUSDKManager.onStart();

        // If the list activity still has a live instance, it is brought back in front with
        // REORDER_TO_FRONT rather than started as a new copy.
        if (MNGListActivity.s_instance != null)
        {
            Intent intent = new Intent ();
            intent.addFlags (Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            intent.setClass (getApplicationContext(), MNGListActivity.class);
            startActivity (intent);
        }

        startFlurry();
    }

    @Override
    protected void onStop()
    {
        super.onStop();

        if (ADD_NMA)
        {
            NMALib.onStop ();
        }

        if (ADD_IAP)
        {
            IAPManager.onStop ();
        }

        stopFlurry();
    }

    @Override
    protected void onRestart()
    {
        super.onRestart();
        NUSDKManager.onRestart();
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        NUSDKManager.onPause();

        // Marks a pending pause; MakePause runs here only when focus had not arrived before
        // onResume, otherwise it waits for the focus loss in onWindowFocusChanged.
        m_bOnPauseCalled = true;
        m_bOnResumeCalled = false;

        if (!m_bOnWindowFocusChangedTrueCalled)
        {
            MakePause ();
        }
    }

    @Override
    protected void onResume ()
    {
        super.onResume ();
        NUSDKManager.onResume(m_relativeLayout);

        if (m_bEnableController)
        {
            NwControllerManager.onResume ();
        }

        m_bOnPauseCalled = false;
        m_bOnResumeCalled = true;

        // MakeResume runs here only if focus arrived before onResume; otherwise
        // onWindowFocusChanged calls it once focus comes.
        if (m_bOnWindowFocusChangedTrueCalled)
        {
            MakeResume ();
        }
    }

    @Override
    protected void onSaveInstanceState (Bundle outState)
    {
        super.onSaveInstanceState (outState);
    }

    @Override
    protected void onRestoreInstanceState (Bundle savedState)
    {
        super.onRestoreInstanceState(savedState);
    }

    @Override
    protected void onActivityResult (int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // Results go to both IAPManager and NMALib without filtering by request code.
        if (ADD_IAP)
        {
            IAPManager.onActivityResult(requestCode, resultCode, data);
        }
        if (ADD_NMA)
        {
            NMALib.onActivityResult(requestCode, resultCode, data);

        }
    }

    /**
     * Keys reach the renderer only when the soft keyboard is shown, the device reports a hardware
     * keyboard or controllers are enabled; otherwise only Back and Search are consumed below.
     * Cases that break continue to the handling after the switch, cases that return skip it, and
     * while an interstitial shows most keys return false, leaving them unconsumed.
     */
    @Override
    public boolean onKeyDown (int keyCode, KeyEvent event)
    {
        boolean bRet = false;

        if (m_view == null)
        {
            return bRet;
        }

        Configuration config = getResources().getConfiguration();
        if (m_view.m_renderer.keyboardShown || config.keyboard != Configuration.KEYBOARD_NOKEYS || m_bEnableController)
        {
            switch (keyCode)
            {
                // Back down sends the FMK delete code; the back action itself happens on key up.
                case KeyEvent.KEYCODE_BACK:
                {
                    if (!isInterstitialDisplayed())
                    {
                        m_view.m_renderer.nativeKeyPressed(FMKKeyCodes.KEYCODE_DELETE);
                    }
                    else
                    {
                        return bRet;
                    }
                }
                break;

                case KeyEvent.KEYCODE_DPAD_UP:
                {
                    if (!isInterstitialDisplayed())
                    {
                        m_view.m_renderer.nativeKeyPressed(FMKKeyCodes.KEYCODE_UP);
                    }
                    else
                    {
                        return bRet;
                    }
                }
                break;

                case KeyEvent.KEYCODE_DPAD_DOWN:
                {
                    if (!isInterstitialDisplayed())
                    {
                        m_view.m_renderer.nativeKeyPressed(FMKKeyCodes.KEYCODE_DOWN);
                    }
                    else
                    {
                        return bRet;
                    }
                }
                break;

                case KeyEvent.KEYCODE_DPAD_LEFT:
                {
                    if (!isInterstitialDisplayed())
                    {
                        m_view.m_renderer.nativeKeyPressed(FMKKeyCodes.KEYCODE_LEFT);
                    }
                    else
                    {
                        return bRet;
                    }
                }
                break;

                case KeyEvent.KEYCODE_DPAD_RIGHT:
                {
                    if (!isInterstitialDisplayed())
                    {
                        m_view.m_renderer.nativeKeyPressed(FMKKeyCodes.KEYCODE_RIGHT);
                    }
                    else
                    {
                        return bRet;
                    }
                }
                break;

                // Volume keys break out of the switch so that, with no interstitial, they reach
                // super.onKeyDown and the system still changes the volume.
                case KeyEvent.KEYCODE_VOLUME_UP:
                case KeyEvent.KEYCODE_VOLUME_DOWN:
                case KeyEvent.KEYCODE_VOLUME_MUTE:
                    break;

                // Enter and Select both map to FMK enter and return here, so they never reach the
                // base class.
                case KeyEvent.KEYCODE_ENTER:
                case KeyEvent.KEYCODE_BUTTON_SELECT:
                {
                    if (!isInterstitialDisplayed())
                    {
                        m_view.m_renderer.nativeKeyPressed(FMKKeyCodes.KEYCODE_ENTER);
                        bRet = true;
                    }
                }
                return bRet;

                // A is forwarded only with controllers enabled; B, X, Y and Start are merely
                // consumed on key down and act on key up.
                case KeyEvent.KEYCODE_BUTTON_A:
                {
                    if (!isInterstitialDisplayed() && m_bEnableController)
                    {
                        m_view.m_renderer.nativeKeyPressed(FMKKeyCodes.KEYCODE_ENTER);
                        bRet = true;
                    }
                }
                return bRet;

                case KeyEvent.KEYCODE_BUTTON_B:
                {
                    if (m_bEnableController && !isInterstitialDisplayed())
                    {
                        bRet = true;
                    }
                }
                return bRet;

                case KeyEvent.KEYCODE_BUTTON_X:
                case KeyEvent.KEYCODE_BUTTON_Y:
                {
                    if (m_bEnableController)
                    {
                        bRet = true;
                    }
                }
                return bRet;

                case KeyEvent.KEYCODE_BUTTON_START:
                {
                    if (m_bEnableController)
                    {
                        bRet = true;
                    }
                }
                return bRet;

                // Other keys send their Unicode character, for example 97 for an unshifted a; a 0
                // means no printable character and is not sent, but the key is still consumed.
                default:
                {
                    if (!isInterstitialDisplayed())
                    {
                        int key = event.getUnicodeChar();
                        if (key != 0)
                        {
                            m_view.m_renderer.nativeKeyPressed(key);
                        }
                        bRet = true;
                    }
                }
                return bRet;
            }
        }

        // Keys that left the switch above also get the default handling
        if (!isInterstitialDisplayed())
        {
            // Back and Search are consumed here rather than passed to the base class.
            if (keyCode == KeyEvent.KEYCODE_BACK)
            {
                Log.i("main", "onKeyDown() END1");
                bRet = true;
            }
            else if (keyCode == KeyEvent.KEYCODE_SEARCH)
            {
                bRet = true;
            }
            else
            {
                Log.i("main", "onKeyDown() END2");
                // Everything else, including the volume keys, goes to the base Activity handling.
                bRet = super.onKeyDown(keyCode, event);
            }
        }
        return bRet;
    }

    /**
     * Mirrors onKeyDown's gate and releases the same FMK codes; Back and the controller buttons
     * carry their actions on release.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event)
    {
        boolean bRet = false;

        if (m_view == null)
        {
            return bRet;
        }

        Configuration config = getResources().getConfiguration();
        if (m_view.m_renderer.keyboardShown || config.keyboard != Configuration.KEYBOARD_NOKEYS || m_bEnableController)
        {
            switch (keyCode)
            {
                // With an interstitial, NMALib handles Back; otherwise the renderer's nativeBack
                // runs. Both paths consume the key.
                case KeyEvent.KEYCODE_BACK:
                {
                    if (ADD_NMA && isInterstitialDisplayed())
                    {
                        NMALib.onBackPressed();
                        return true;
                    }
                    m_view.m_renderer.nativeBack();
                }
                return true;

                case KeyEvent.KEYCODE_DPAD_UP:
                {
                    if (!isInterstitialDisplayed())
                    {
                        m_view.m_renderer.nativeKeyReleased(FMKKeyCodes.KEYCODE_UP);
                    }
                    else
                    {
                        return bRet;
                    }
                }
                break;

                case KeyEvent.KEYCODE_DPAD_DOWN:
                {
                    if (!isInterstitialDisplayed())
                    {
                        m_view.m_renderer.nativeKeyReleased(FMKKeyCodes.KEYCODE_DOWN);
                    }
                    else
                    {
                        return bRet;
                    }
                }
                break;

                case KeyEvent.KEYCODE_DPAD_LEFT:
                {
                    if (!isInterstitialDisplayed())
                    {
                        m_view.m_renderer.nativeKeyReleased(FMKKeyCodes.KEYCODE_LEFT);
                    }
                    else
                    {
                        return bRet;
                    }
                }
                break;

                case KeyEvent.KEYCODE_DPAD_RIGHT:
                {
                    if (!isInterstitialDisplayed())
                    {
                        m_view.m_renderer.nativeKeyReleased(FMKKeyCodes.KEYCODE_RIGHT);
                    }
                    else
                    {
                        return bRet;
                    }
                }
                break;

                // The base class sees the release, then the switch exits to the code below, which
                // returns false for these keys.
                case KeyEvent.KEYCODE_VOLUME_UP:
                case KeyEvent.KEYCODE_VOLUME_DOWN:
                case KeyEvent.KEYCODE_VOLUME_MUTE:
                {
                    if (!isInterstitialDisplayed())
                    {
                        super.onKeyUp (keyCode, event);
                    }
                    else
                    {
                        return bRet;
                    }
                }
                break;

                case KeyEvent.KEYCODE_ENTER:
                case KeyEvent.KEYCODE_BUTTON_A:
                case KeyEvent.KEYCODE_BUTTON_SELECT:
                {
                    if (!isInterstitialDisplayed())
                    {
                        m_view.m_renderer.nativeKeyReleased(FMKKeyCodes.KEYCODE_ENTER);
                        bRet = true;
                    }
                }
                return bRet;

                // Outside game mode B acts as Back, giving a shown ad first refusal; in game mode
                // the raw Android key code is released to native instead of an FMK code.
                case KeyEvent.KEYCODE_BUTTON_B:
                {
                    if (m_bEnableController)
                    {
                        if (m_sControllerMode != ControllerMode.CONTROLLER_MODE_GAME)
                        {
                            if (ADD_NMA && isInterstitialDisplayed())
                            {
                                NMALib.onBackPressed();
                                return true;
                            }
                            m_view.m_renderer.nativeBack();
                        }
                        else
                        {
                            m_view.m_renderer.nativeKeyReleased(keyCode);
                        }
                        bRet= true;
                    }
                }
                return bRet;

                // Outside game mode X and Y go to setEnableCheat with their key code; in game mode
                // they are released to native as raw codes.
                case KeyEvent.KEYCODE_BUTTON_X:
                case KeyEvent.KEYCODE_BUTTON_Y:
                {
                    if (m_bEnableController)
                    {
                        if (m_sControllerMode != ControllerMode.CONTROLLER_MODE_GAME)
                        {
                            m_view.m_renderer.setEnableCheat(keyCode);
                        }
                        else
                        {
                            m_view.m_renderer.nativeKeyReleased(keyCode);
                        }
                        bRet = true;
                    }
                }
                return bRet;

                // L1 and R1 act only in game mode and pass raw Android key codes.
                case KeyEvent.KEYCODE_BUTTON_L1:
                {
                    if (m_bEnableController && !isInterstitialDisplayed() && m_sControllerMode == ControllerMode.CONTROLLER_MODE_GAME)
                    {
                        m_view.m_renderer.nativeKeyReleased(KeyEvent.KEYCODE_BUTTON_L1);
                        bRet = true;
                    }
                }
                return bRet;

                case KeyEvent.KEYCODE_BUTTON_R1:
                {
                    if (m_bEnableController && !isInterstitialDisplayed() && m_sControllerMode == ControllerMode.CONTROLLER_MODE_GAME)
                    {
                        m_view.m_renderer.nativeKeyReleased(KeyEvent.KEYCODE_BUTTON_R1);
                        bRet = true;
                    }
                }
                return bRet;

                // Start triggers nativeBack in game or in the in-game menu; in the plain menu it
                // is only consumed.
                case KeyEvent.KEYCODE_BUTTON_START:
                {
                    if (m_bEnableController && !isInterstitialDisplayed())
                    {
                        if (m_sControllerMode == ControllerMode.CONTROLLER_MODE_GAME || m_sControllerMode == ControllerMode.CONTROLLER_MODE_MENU_IN_GAME)
                        {
                            m_view.m_renderer.nativeBack();
                        }
                        bRet = true;
                    }
                }
                return bRet;

                // The release passes the Unicode character even when it is 0, unlike the key-down
                // path.
                default:
                {
                    if (!isInterstitialDisplayed())
                    {
                        m_view.m_renderer.nativeKeyReleased(event.getUnicodeChar());
                        bRet = true;
                    }
                }
                return bRet;
            }
        }

        // Keys that left the switch above also get the default handling
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            // Back reaches here only when the switch was skipped (no keyboard and no controller).
            // m_view is non-null because of the early return.
            Log.i("main", "onKeyUp() END1");
            if (ADD_NMA && isInterstitialDisplayed())
            {
                NMALib.onBackPressed();
                bRet = true;
            }
            else
            {
                m_view.m_renderer.nativeBack();
                bRet = true;
            }
        }
        else if (keyCode == KeyEvent.KEYCODE_MENU)
        {
            // Menu reaches this point only when the switch was skipped, since inside the switch it
            // falls to the default case.
            m_view.m_renderer.nativeSetInvincible();
            Log.i("main", "onKeyUp() Keycode menu");
            bRet = true;
        }
        else
        {
            Log.i("main", "onKeyUp() END2");
        }

        return bRet;
    }

    @Override
    public void onConfigurationChanged (Configuration newConfig)
    {
        super.onConfigurationChanged (newConfig);

    }

    /**
     * Usual order, resume then focus: focus true calls MakeResume directly; onPause then finds the
     * flag false and pauses at once, and MakePause clears m_bOnPauseCalled so the later focus loss
     * returns early. Focus before resume: the flag is set, onResume calls MakeResume, onPause
     * defers, and the focus loss finds m_bOnPauseCalled true and calls MakePause.
     */
    @Override
    public void onWindowFocusChanged (boolean hasFocus)
    {
        super.onWindowFocusChanged(hasFocus);

        if (hasFocus)
        {
            m_view.requestFocus();

            if (!m_bOnResumeCalled)
            {
                m_bOnWindowFocusChangedTrueCalled = true;
            }
            else
            {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
                {
                    // Immersive visibility flags are reapplied each time focus returns, on KitKat
                    // and later.
                    getWindow().getDecorView().setSystemUiVisibility(HIDER_FLAGS);
                }
                MakeResume();
            }
        }
        else
        {
            // Focus loss without a pending onPause leaves the game running.
            m_bOnWindowFocusChangedTrueCalled = false;

            if (!m_bOnPauseCalled)
            {
                Log.d("GalagaSE Interrupt: ", "m_bOnPauseCalled: false");
                return;
            }

            MakePause();
        }
    }

    @Override
    public void onLowMemory ()
    {
        Log.d("GALAGA", "!!!!!!!!!!!!!!!!!!!!! Low MEMORY !!!!!!!!!!!!!!!!!!!!!");
        super.onLowMemory();
    }

    protected void MakePause()
    {
        Log.d("GalagaSE interrupt: ", "MakePause");

        // Clearing this first keeps a later focus loss from pausing a second time.
        m_bOnPauseCalled = false;

        if (ADD_NMA)
        {
            NMALib.onPause();
        }

        if (ADD_IAP)
        {
            IAPManager.onPause();
        }

        if (m_view != null)
        {
            m_view.onPause();
        }

        if (m_bEnableController)
        {
            NwControllerManager.onPause();
        }
    }

    protected void MakeResume()
    {
        // Each resume clears the interstitial flag, so key handling is unblocked on return to the
        // game.
        INTERSTITIAL_DISPLAYED = false;

        if (ADD_NMA)
        {
            NMALib.onResume();
        }

        if (ADD_IAP)
        {
            IAPManager.onResume();
        }

        if (m_view != null)
        {
            m_view.onResume();
            // Re-applies the keep-screen-on choice on each resume.
            m_view.ViewSetKeepScreenOn(s_bForceDeviceLightOn);
        }
    }

    public void browseTo(String url)
    {
        // Opens url through a chooser titled Chose browser; Uri.parse does not validate the
        // string.
        Uri uri = Uri.parse(url);
        Intent intent = Intent.createChooser( new Intent(Intent.ACTION_VIEW, uri), "Chose browser");
        startActivity( intent );
    }

    public static void launchAdManager(String placement)
    {
        // Shows nothing without ads or for Store.NONE and Store.BARNES_NOBLE. Starting with the
        // flag false, a first game_resume call sets it and shows nothing, and a second shows the
        // ad when nativeVersionHasAds returns 1 and clears it. Any other placement shows under the
        // same native check and also clears the flag.
        if (ADD_NMA && s_StoreType != Store.NONE && s_StoreType != Store.BARNES_NOBLE) {
            if (!placement.equals("game_resume") || s_bCanLaunchGameResume) {
                if (s_main.m_view.m_renderer.nativeVersionHasAds() == 1) {
                    NMALib.launchInterstitial(placement);
                }
                s_bCanLaunchGameResume = false;
            } else {
                s_bCanLaunchGameResume = true;
            }
        }
    }

    public void startFlurry()
    {
    }

    public void stopFlurry()
    {
    }

    public  void validatePath()
    {
        final PackageManager pm = this.getApplicationContext().getPackageManager();
        List<ApplicationInfo> apps = pm.getInstalledApplications(0);
        // Scans every installed app; each whose source path contains the package string logs one
        // package_path_drm_check event, valid when the path contains app-private, invalid
        // otherwise. No match sends nothing.
        for (ApplicationInfo app_info : apps)
        {
            if (app_info.sourceDir.contains("com.vellafen.galagase"))
            {
                if (app_info.sourceDir.contains("app-private"))
                {
                    HashMap<String, String> flurry_package_path = new HashMap<String, String>();
                    flurry_package_path.put ("PATH", "valid");
                    FlurryAgent.onEvent ("package_path_drm_check", flurry_package_path);
                }
                else
                {
                    HashMap<String, String> flurry_package_path = new HashMap<String, String>();
                    flurry_package_path.put ("PATH", "invalid");
                    FlurryAgent.onEvent ("package_path_drm_check", flurry_package_path);
                }
            }
        }
    }

    public void validateSignature()
    {
        Signature[] sig;
        try
        {
            // Computes a CRC32 over each signing certificate's character form for the fixed
            // package name and puts its decimal string in a local map under SIGNATURE; a missing
            // package is ignored.
            PackageInfo pInfo = getApplicationContext().getPackageManager()
                                                       .getPackageInfo ("com.vellafen.galagase", PackageManager.GET_SIGNATURES);
            sig = pInfo.signatures;

            for (int i = 0; i < sig.length; i++)
            {
                CRC32 crc = new CRC32();
                crc.reset();
                crc.update(sig[i].toCharsString().getBytes());

                HashMap<String, String> flurry_signature_drm_check = new HashMap<String, String>();
                String str_crc = Long.valueOf(crc.getValue()).toString();
                flurry_signature_drm_check.put ("SIGNATURE", str_crc);
            }
        }
        catch( PackageManager.NameNotFoundException err)
        {

        }
    }

    public void sendFlurryEvent(int type, String flurry_data_1, String flurry_data_2)
    {
        System.out.println("MBERenderer: newFlurryEvent(): " + type);
        System.out.println(flurry_data_1+" "+flurry_data_2);
        // Two-part values are joined with a colon and space, e.g. LEVEL_STATS with 3 and won logs
        // level_stats with level set to 3: won; continue, powerup and satellite use only the first
        // value. An unmatched type is only printed.
        if(type == J2MEConstants.LEVEL_STATS)
        {
            HashMap<String, String> flurry_game_map_mode = new HashMap<String, String>();
            flurry_game_map_mode.put ("level", flurry_data_1+": "+flurry_data_2);
            FlurryAgent.onEvent ("level_stats", flurry_game_map_mode);
        }
        else if(type == J2MEConstants.CHALLENGE_LEVEL_STATS)
        {
            HashMap<String, String> flurry_game_map_mode = new HashMap<String, String>();
            flurry_game_map_mode.put ("challenge_level", flurry_data_1+": "+flurry_data_2);
            FlurryAgent.onEvent ("challenge_level_stats", flurry_game_map_mode);
        }
        else if(type == J2MEConstants.CONTINUE_LEVEL_STATS)
        {
            HashMap<String, String> flurry_game_map_mode = new HashMap<String, String>();
            flurry_game_map_mode.put ("continue_level", flurry_data_1);
            FlurryAgent.onEvent ("continue_level_stats", flurry_game_map_mode);
        }
        else if(type == J2MEConstants.TIME_TO_COMPLETE_LEVEL)
        {
            HashMap<String, String> flurry_game_map_mode = new HashMap<String, String>();
            flurry_game_map_mode.put ("time_to_complete_level", flurry_data_1+": "+flurry_data_2);
            FlurryAgent.onEvent ("time_to_complete_level_stats", flurry_game_map_mode);
        }
        else if(type == J2MEConstants.POWERUP_STATS)
        {
            HashMap<String, String> flurry_game_map_mode = new HashMap<String, String>();
            flurry_game_map_mode.put ("powerup", flurry_data_1);
            FlurryAgent.onEvent ("powerup_stats", flurry_game_map_mode);
        }
        else if(type == J2MEConstants.SATELLITE_STATS)
        {
            HashMap<String, String> flurry_game_map_mode = new HashMap<String, String>();
            flurry_game_map_mode.put ("satellite", flurry_data_1);
            FlurryAgent.onEvent ("satellite_stats", flurry_game_map_mode);
        }
        else if(type == J2MEConstants.TIME_SPENT_CHALLENGES)
        {
            HashMap<String, String> flurry_game_map_mode = new HashMap<String, String>();
            flurry_game_map_mode.put ("challenge_time_spent", flurry_data_1+": "+flurry_data_2);
            FlurryAgent.onEvent ("challenge_time_spent_stats", flurry_game_map_mode);
        }
    }

    public String getAppId()
    {
        return getResources().getString(R.string.app_id);
    }

    public static void stopDraw(boolean stopDraw)
    {
        s_bStopDrawing = stopDraw;
    }

    public void createFileDebugToSdcard()
    {
        try
        {
            // Appends a FILE DEBUG: header line to nameDebugFile in the external storage root,
            // creating the file if absent; try-with-resources closes the writers, flushing the
            // buffered text. An unwritable root or an IOException only logs.
            File root = Environment.getExternalStorageDirectory();
            if (root.canWrite())
            {
                try (FileOutputStream fos = new FileOutputStream(new File(root,nameDebugFile),true);
                     OutputStreamWriter myOutWriter = new OutputStreamWriter(fos);
                     BufferedWriter bwriter = new BufferedWriter(myOutWriter))
                {
                    bwriter.append("FILE DEBUG:");
                    bwriter.newLine();
                }
            }
            else
            {
                Log.w("devuser","file cant write");
            }
        }
        catch (IOException e)
        {
            e.printStackTrace();
            Log.w("devuser","exception");
        }
    }

    public static void writeFileDebugToSDCard(String location, String msg)
    {
        try
        {
            File root = Environment.getExternalStorageDirectory();

            String path = root.getPath();
            // Writes location and msg separated by one space, e.g. main and start become main
            // start, appended as one line to the same file.
            String tmp = location+ " "+msg;
            path += "/";
            if (root.canWrite())
            {
                try (FileOutputStream fos = new FileOutputStream(path + nameDebugFile, true);
                     OutputStreamWriter myOutWriter = new OutputStreamWriter(fos);
                     BufferedWriter bwriter = new BufferedWriter(myOutWriter)) {
                    bwriter.append(tmp);
                    bwriter.newLine();
                }
            } else {
                Log.w("devuser", "file cant write");
            }
        } catch (IOException e) {
            e.printStackTrace();
            Log.w("devuser", "exception");
        }
    }

    /**
     * Logs at info level with location as the tag.
     */
    public static void writeLog(String location, String msg)
    {
        Log.i(location, msg);
    }

    // xml tag names
    private final static String BUILD_TAG             = "store";
    private final static String BUILD_AMAZON_TAG      = "amazon";
    private final static String BUILD_BARNES_NOBLE_TAG= "barnesnoble";
    private final static String BUILD_GOOGLE_PLAY_TAG = "googleplay";
    private final static String BUILD_SAMSUNG_TAG     = "samsung";
    public  final static String BUILD_NOKIA_TAG       = "nokia";
    public  final static String BUILD_GAME_STICK_TAG  = "gamestick";

    /**
     * Attribute on the store element whose value selects the build; values are lower-cased and
     * compared with the tag constants above.
     */
    private final static String BUILD_TAG_TYPE_ATT = "type";

    /**
     * Reads each store element, whose tag name is matched case-insensitively, and uses its type
     * attribute to set store, market and controller flags; the break inside each match leaves the
     * attribute loop. Later store elements override earlier ones, and an unknown value or a parse
     * error keeps prior settings, e.g. the defaults Store.AMAZON with controllers off.
     */
    private void LoadBuildSettings (int xmlFileId)
    {
        XmlResourceParser buildSettingsXML = getResources().getXml(xmlFileId);

        try
        {
            // next() advances before getEventType is read, so the initial start-document event is
            // skipped and the loop stops at end of document.
            while (buildSettingsXML.next() != XmlPullParser.END_DOCUMENT)
            {
                switch (buildSettingsXML.getEventType())
                {
                    case XmlPullParser.START_TAG:
                        String tagName = buildSettingsXML.getName();
                        if (tagName.equalsIgnoreCase(BUILD_TAG)) // check the tag
                        {
                            for (int i = 0; i < buildSettingsXML.getAttributeCount(); i++)
                            {
                                String attrname = buildSettingsXML.getAttributeName(i);
                                String attrvalue = buildSettingsXML.getAttributeValue(i);

                                if (attrname.equals(BUILD_TAG_TYPE_ATT)) // check the type
                                {
                                    if (attrvalue.toLowerCase().equals(BUILD_GOOGLE_PLAY_TAG))
                                    {
                                        s_StoreType = Store.GOOGLE_PLAY;
                                        m_MarketType = MarketType.MARKET_TYPE_GOOGLE;
                                        m_bEnableController = true;
                                        m_bForcePortraitMode = true;
                                        m_bHIDController = true;
                                        break;
                                    }

                                    // Samsung and barnesnoble leave the controller and portrait
                                    // flags as they were.
                                    if (attrvalue.toLowerCase().equals(BUILD_SAMSUNG_TAG))
                                    {
                                        s_StoreType = Store.SAMSUNG;
                                        m_MarketType = MarketType.MARKET_TYPE_SAMSUNG;
                                        break;
                                    }

                                    if (attrvalue.toLowerCase().equals(BUILD_AMAZON_TAG))
                                    {
                                        s_StoreType = Store.AMAZON;
                                        m_MarketType = MarketType.MARKET_TYPE_AMAZON;
                                        m_bHIDController = false;
                                        m_bEnableController = false;
                                        break;
                                    }

                                    if (attrvalue.toLowerCase().equals(BUILD_BARNES_NOBLE_TAG))
                                    {
                                        s_StoreType = Store.BARNES_NOBLE;
                                        m_MarketType = MarketType.MARKET_TYPE_NOOK;
                                        break;
                                    }

                                    // Store.NONE here later skips ad initialization in onCreate.
                                    if (attrvalue.toLowerCase().equals(BUILD_GAME_STICK_TAG))
                                    {
                                        s_StoreType = Store.NONE;
                                        m_bEnableController = true;
                                        m_MarketType = MarketType.MARKET_TYPE_GAMESTICK;
                                        break;
                                    }

                                    if (attrvalue.toLowerCase().equals(BUILD_NOKIA_TAG))
                                    {
                                        s_StoreType = Store.NOKIA;
                                        m_bEnableController = false;
                                        m_MarketType = MarketType.MARKET_TYPE_NOKIA;
                                        break;
                                    }
                                }
                            }
                        }
                        break;

                    case XmlPullParser.END_TAG:
                        break;

                    case XmlPullParser.TEXT:
                        break;
                }
            }
        }
        catch (XmlPullParserException xmlPullParserException)
        {
        }
        catch (IOException iOException)
        {
        }
        finally
        {
            // The parser is closed whether parsing ends normally or with a swallowed exception.
            buildSettingsXML.close();
        }
    }

    public static Store getStoreType()
    {
        return s_StoreType;
    }

    /**
     * System UI visibility bits applied in onWindowFocusChanged and by decor_view_settings.
     */
    public int HIDER_FLAGS = 5894;

    public Handler mImmersiveHandler;
    /**
     * Reapplies HIDER_FLAGS to the decor view; this touches the window, so it must run on the UI
     * thread, for example through mImmersiveHandler.
     */
    public Runnable decor_view_settings = new Runnable()
    {
        public void run()
        {
            getWindow().getDecorView().setSystemUiVisibility(HIDER_FLAGS);
        }
    };

    public void onStateEvent(int controllerType, int state, boolean showPopupImmediately){}

    /**
     * True when ConnectivityManager reports any active network; the version report is skipped
     * otherwise.
     */
    public boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null;
    }

    /**
     * Sends the Version event only when the saved code is 0 or differs from the installed one.
     * Example: saved 0, versionCode 12, Store.NOKIA logs VersionCode as Version Code 12Nokia and
     * Store as Nokia, then saves 12, so the next launch with 12 sends nothing. Store.NONE and any
     * unlisted store report Other.
     */
    private void flurryReportStoreAndVersion() {
        if(isNetworkAvailable()) {
            SharedPreferences sharedPreferences = getPreferences(MODE_PRIVATE);
            int lastSavedVersionCode = sharedPreferences.getInt(SP_KEY_VERSION_CODE, 0);

            PackageManager packageManager = getPackageManager();
            PackageInfo packageInfo = null;
            try {
                packageInfo = packageManager.getPackageInfo(getPackageName(), 0);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }

            if (packageInfo != null && (lastSavedVersionCode == 0 || packageInfo.versionCode != lastSavedVersionCode)) {
                String store = null;
                if (s_StoreType == Store.GOOGLE_PLAY) {
                    store = "GooglePlay";
                } else if (s_StoreType == Store.SAMSUNG) {
                    store = "Samsung";
                } else if (s_StoreType == Store.BARNES_NOBLE) {
                    store = "BarnesAndNoble";
                } else if (s_StoreType == Store.AMAZON) {
                    store = "Amazon";
                } else if (s_StoreType == Store.NOKIA) {
                    store = "Nokia";
                }

                if (store == null) {
                    store = "Other";
                }

                Map<String, String> flurryEventParams = new HashMap<String, String>();
                flurryEventParams.put("VersionCode", "Version Code " + Integer.toString(packageInfo.versionCode) + store);
                flurryEventParams.put("VersionName", "Version Name " + packageInfo.versionName + store);
                flurryEventParams.put("Store", store);
                FlurryAgent.logEvent("Version", flurryEventParams);

                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putInt(SP_KEY_VERSION_CODE,
                        packageInfo.versionCode);
                // commit writes synchronously, so the saved code is in place before onCreate
                // continues.
                editor.commit();
            }
        }

    }


    //--------------------------------------------- NMA LIB FUNCTIONS ---------------------------------------------

    @Override
    public void onConfigurationListLoaded(NMALib.NMAParseStatus status, Map<String, Placement> placements) {

    }

    @Override
    public void didDisplayAd(String placement, NMALib.ManagerType managerType, NMALib.ADType adType) {
        // Any displayed ad sets the flag, whatever its type or placement.
        INTERSTITIAL_DISPLAYED = true;
    }

    @Override
    public void didDismissAd(String placement, NMALib.ManagerType managerType, NMALib.NMAStatus status, NMALib.ADType adType) {
        INTERSTITIAL_DISPLAYED = false;
    }

    @Override
    public void didFailToLoadAd(String placement, NMALib.ManagerType managerType, NMALib.NMAStatus status, NMALib.ADType adType,
                                String error) {
        // After a load failure the next game_resume request in launchAdManager may try at once.
        s_bCanLaunchGameResume = true;
    }

    @Override
    public void didClickOnAd(String placement, NMALib.ManagerType managerType, NMALib.ADType adType)
    {
    }

    @Override
    public void onRewardReceived(double amount, boolean rewarded)
    {
    }

    /**
     * Resolves a resource id by name and type in this app's package through the stored context;
     * returns 0 when no such resource exists, and needs onCreate to have set the context and
     * package name first.
     */
    public static int getIdentifier(String name, String defType) {
        int x = getGlobalContext().getResources().getIdentifier(name, defType, getAppPackageName());
        return x;
    }

    /**
     * Pairs the first parametersCount names with values and logs them; a repeated name keeps its
     * last value, and arrays shorter than the count throw ArrayIndexOutOfBoundsException. Example:
     * names a and b, values 1 and 2, count 1 logs only a=1.
     */
    public static void logEventWithParameters(String eventName, String[] parametersNames, String[] valuesNames, int parametersCount)
    {
        Map<String, String> eventParams = new HashMap<String, String>();
        for (int i = 0; i < parametersCount; i++)
            eventParams.put(parametersNames[i], valuesNames[i]);
        FlurryAgent.logEvent(eventName, eventParams);
    }


    /**
     * Null until onCreate calls setGlobalContext.
     */
    public static Context getGlobalContext() {
        return appContext;
    }

    public static void setGlobalContext(Context context) {
        appContext = context;
    }

    public static String getAppPackageName() {
        return PACKAGE_NAME;
    }

    public static void setAppPackageName(String pack) {
        PACKAGE_NAME = pack;
    }

}    // end of class
