/* Stand-in for libfmk's side of NMALib: its native methods are recorded in Engine. */
package com.vellafen.host;

import com.zenlelor.ads.NMALib;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(NMALib.class)
public class ShadowNMALib {
    @Implementation protected static void nativeInit() { Engine.record("NMALib.nativeInit"); }
    @Implementation protected static void onInterstitialDisplay(String placement, NMALib.ManagerType provider, NMALib.ADType adType) {
        Engine.record("onInterstitialDisplay", placement, provider, adType);
    }
    @Implementation protected static void onInterstitialDismiss(String placement, NMALib.ManagerType provider, NMALib.NMAStatus status, NMALib.ADType adType) {
        Engine.record("onInterstitialDismiss", placement, provider, status, adType);
    }
    @Implementation protected static void onInterstitialFailed(String placement, NMALib.ManagerType provider, NMALib.NMAStatus status, NMALib.ADType adType, String error) {
        Engine.record("onInterstitialFailed", placement, provider, status, adType, error);
    }
    @Implementation protected static void onRewardReceivedCpp(double amount, boolean offerWall) { Engine.record("onRewardReceivedCpp", amount, offerWall); }
    @Implementation protected static void onInterstitialClicked(String placement, NMALib.ManagerType provider, NMALib.ADType adType) {
        Engine.record("onInterstitialClicked", placement, provider, adType);
    }
}
