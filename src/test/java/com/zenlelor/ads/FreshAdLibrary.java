/*
 * Puts NMALib's static state back to the state of a new process before each ad test. It does so by
 * reflection on NMALib's declared fields: references become null, flags false and timestamps 0L.
 * The placement, campaign and rewarded-video collections are emptied in place. The app is marked
 * focused and the Fyber, Flurry and AdMob managers are marked uninitialised.
 */
package com.zenlelor.ads;

import java.lang.reflect.Field;
import java.util.Collection;
import java.util.Map;

/**
 * NMALib keeps its state in statics, which outlive one test in Robolectric's sandbox. This puts
 * the library and its managers back to the state a newly started process has.
 */
public final class FreshAdLibrary {
    private FreshAdLibrary() {
    }

    /**
     * Each field name must match a field declared on NMALib itself; a renamed field makes reset
     * throw NoSuchFieldException.
     */
    public static void reset() throws ReflectiveOperationException {
        set("s_MainObject", null);
        set("s_AdLayout", null);
        set("s_adManagerDelegate", null);
        set("s_SettingsDictionary", null);
        set("s_offerWallPlacement", null);
        set("s_bManagersInitialised", false);
        set("s_bPlacementsInit", false);
        set("s_bMinTimeChecksDisabled", false);
        set("s_lastAdDismissTime", 0L);
        set("s_lastAdDisplayTime", 0L);
        clear("s_Placements");
        clear("s_Campaigns");
        clear("s_rewardedVideoPlacements");
        // A new process is treated as focused, so the library's focus flag is set to true rather
        // than cleared.
        NMALib.isAppFocused = true;
        FyberManager.getInstance().m_bInitialised = false;
        FlurryAdManager.getInstance().m_bInitialised = false;
        AdMobManager.getInstance().m_bInitialised = false;
    }

    /**
     * getDeclaredField finds private fields of NMALib only, not inherited ones, and setAccessible
     * lets a private static be read and written.
     */
    private static Field field(String name) throws NoSuchFieldException {
        Field f = NMALib.class.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    private static void set(String name, Object value) throws ReflectiveOperationException {
        // The receiver is null because the fields are static, and boxed values such as 0L are
        // unwrapped into primitive long fields.
        field(name).set(null, value);
    }

    private static void clear(String name) throws ReflectiveOperationException {
        // The field must hold a non-null Map or Collection; null falls to the Collection branch
        // and throws NullPointerException.
        Object value = field(name).get(null);
        if (value instanceof Map)
            ((Map<?, ?>) value).clear();
        else
            ((Collection<?>) value).clear();
    }
}
