/* Stand-in for libNwIAP: the native callbacks of IAPManager are recorded in Engine. */
package com.vellafen.host;

import com.zenlelor.iap.IAPManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Only records each callback; no purchase state changes follow these calls.
 */
@Implements(IAPManager.class)
public class ShadowIAPManager {
    @Implementation protected static void nativeRestoreTransactionCallback(String productId) { Engine.record("nativeRestoreTransactionCallback", productId); }
    @Implementation protected static void nativeCheckProductsStateFailedCallback(boolean failed) { Engine.record("nativeCheckProductsStateFailedCallback", failed); }
    @Implementation protected static void nativeSetCurrencyCallback(String currency) { Engine.record("nativeSetCurrencyCallback", currency); }
    @Implementation protected static void nativeSetPricesCallback(String[] prices) { Engine.record("nativeSetPricesCallback", (Object) prices); }
    @Implementation protected static void nativeCheckProductsStateSuccesCallback() { Engine.record("nativeCheckProductsStateSuccesCallback"); }
    @Implementation protected static void nativeSaveLocalPricesAndCurrency() { Engine.record("nativeSaveLocalPricesAndCurrency"); }
}
