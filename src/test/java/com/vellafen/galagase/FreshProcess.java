/*
 * reset assigns reachable statics directly and uses get and set to reach private or package-hidden
 * ones by reflection. Shared collections are cleared in place, so the classes keep the same
 * objects. A renamed or removed field makes getDeclaredField throw NoSuchFieldException, which
 * fails the test at once.
 */
package com.vellafen.galagase;

import com.vellafen.host.Engine;
import com.zenlelor.ads.FreshAdLibrary;
import com.zenlelor.ads.NMALib;

import android.util.SparseArray;

import com.zenlelor.input.NwInputControllerLib;

import java.lang.reflect.Field;
import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * The game keeps its state in statics, which outlive one test in Robolectric's sandbox. This puts
 * them back to the values a newly started process has, and clears the engine stand-in.
 */
public final class FreshProcess {
    private FreshProcess() {
    }

    public static void reset() throws ReflectiveOperationException {
        Engine.reset();
        FreshAdLibrary.reset();
        main.s_main = null;
        main.s_nAppStatus = main.APP_STATUS__NONE;
        main.s_nPaintApp = 2;
        main.s_bStopDrawing = false;
        main.s_bForceDeviceLightOn = false;
        main.s_bCanLaunchGameResume = false;
        main.m_bEnableController = false;
        main.m_bForcePortraitMode = false;
        main.m_bHIDController = false;
        main.s_StoreType = NMALib.Store.AMAZON;
        main.m_MarketType = main.MarketType.MARKET_TYPE_NONE;
        main.m_sControllerMode = main.ControllerMode.CONTROLLER_MODE_NONE;
        set(main.class, "INTERSTITIAL_DISPLAYED", false);
        set(mainRenderer.class, "s_bNativeInit", false);
        set(mainRenderer.class, "s_bOrientationChanged", false);
        set(mainRenderer.class, "s_eGameOrientation", mainRenderer.GameOrientation.Portrait);
        // The enum constants live as long as the class, so their mutable down flag must be cleared
        // one by one.
        for (NwControllerManager.GameKey key : NwControllerManager.GameKey.values())
            key.down = false;
        ((List<?>) get(NwInputControllerLib.class, "nwInputControllers")).clear();
        ((SparseArray<?>) get(Class.forName("com.zenlelor.input.HIDNwInputController"), "mInputDeviceStates")).clear();
        NwInputControllerLib.dpadGeneratesKeyEventOnMotionEvent = false;
        ADC.uid = null;
        ADC.name = null;
        ADC.pin = null;
        BaseImpl.nickchange = false;
        NUSDKManager.bNuEnabled = false;
        NUSDKManager.bBusyStateStarted = false;
        NUSDKManager.tempAct = null;
        com.vellafen.mnglist.MNGListActivity.s_instance = null;
        set(com.zenlelor.nusdk.core.NuCore.class, "sConfig", null);
        set(com.bda.controller.Controller.class, "sInstance", null);
        ((Map<?, ?>) get(com.zenlelor.iap.IAPManager.class, "s_ProductStates")).clear();
        // Class.forName reaches classes that this package cannot name directly.
        Class<?> samsung = Class.forName("com.zenlelor.iap.SamsungIAPActivity");
        ((Collection<?>) get(samsung, "s_IAPRequestQueue")).clear();
        set(samsung, "s_CurrentAction", null);
        set(samsung, "s_bWaitingForIapInstall", false);
    }

    /**
     * Reads a static field, private or not: get(null) has no instance, so a non-static field makes
     * it throw NullPointerException.
     */
    static Object get(Class<?> type, String name) throws ReflectiveOperationException {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(null);
    }

    /**
     * Writes a static field the same way; a final field makes set throw IllegalAccessException
     * even after setAccessible.
     */
    static void set(Class<?> type, String name, Object value) throws ReflectiveOperationException {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }
}
