/* Stand-in for libfmk's side of mainRenderer: each native method is recorded in Engine. */
package com.vellafen.host;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * GetControllerMode, nativeSettingsLoaded, nativeVersionHasAds and nativeIsInLevelSelection return
 * whatever Engine's fields hold at call time, which are 0, 1, 1 and 0 after reset; every other
 * method only records its arguments.
 */
@Implements(className = "com.vellafen.galagase.mainRenderer")
public class ShadowMainRenderer {
    @Implementation protected int GetControllerMode() { Engine.record("GetControllerMode"); return Engine.controllerMode; }
    @Implementation protected void SetControllerConnected(int connected) { Engine.record("SetControllerConnected", connected); }
    @Implementation protected void nativeOnCreate() { Engine.record("nativeOnCreate"); }
    @Implementation protected void nativeOnDestroy() { Engine.record("nativeOnDestroy"); }
    @Implementation protected void nativeBack() { Engine.record("nativeBack"); }
    @Implementation protected void nativeDestroy() { Engine.record("nativeDestroy"); }
    @Implementation protected void nativeInit(String apkFilePath, String filesPath, int width, int height, String appVer,
            int isMoreGames, int orientation, int hasKeyboard) {
        Engine.record("nativeInit", apkFilePath, filesPath, width, height, appVer, isMoreGames, orientation, hasKeyboard);
    }
    @Implementation protected void nativeResize(int width, int height) { Engine.record("nativeResize", width, height); }
    @Implementation protected void nativeReinit(int width, int height, int orientation) { Engine.record("nativeReinit", width, height, orientation); }
    @Implementation protected void nativeResume() { Engine.record("nativeResume"); }
    @Implementation protected void nativePause() { Engine.record("nativePause"); }
    /**
     * The hook runs on the calling thread, the renderer's frame callback, after the call is
     * recorded.
     */
    @Implementation protected void nativeRender() {
        Engine.record("nativeRender");
        if (Engine.duringRender != null)
            Engine.duringRender.run();
    }
    @Implementation protected void nativeRenderOnPause() { Engine.record("nativeRenderOnPause"); }
    @Implementation protected void nativeTouchEvent(int multiTouch, int touchType, int x, int y) { Engine.record("nativeTouchEvent", multiTouch, touchType, x, y); }
    @Implementation protected void nativeTouchKeyPressed(int keyCode) { Engine.record("nativeTouchKeyPressed", keyCode); }
    @Implementation protected int nativeSettingsLoaded() { Engine.record("nativeSettingsLoaded"); return Engine.settingsLoaded; }
    @Implementation protected void nativeKeyPressed(int keyCode) { Engine.record("nativeKeyPressed", keyCode); }
    @Implementation protected void nativeKeyReleased(int keyCode) { Engine.record("nativeKeyReleased", keyCode); }
    @Implementation protected int nativeVersionHasAds() { Engine.record("nativeVersionHasAds"); return Engine.versionHasAds; }
    @Implementation protected int nativeIsInLevelSelection() { Engine.record("nativeIsInLevelSelection"); return Engine.isInLevelSelection; }
    @Implementation protected void nativeValidateEntry(String entry, int entryType) { Engine.record("nativeValidateEntry", entry, entryType); }
    @Implementation protected void nativeSetAudioEnable(int audioEnable, int volume) { Engine.record("nativeSetAudioEnable", audioEnable, volume); }
    @Implementation protected void nativeSetInvincible() { Engine.record("nativeSetInvincible"); }
    @Implementation protected void setEnableCheat(int enable) { Engine.record("setEnableCheat", enable); }
}
