/*
 * Drives the static entry points of IAPManager for three market back ends (MARKET_TYPE_SAMSUNG,
 * MARKET_TYPE_NOKIA and MARKET_TYPE_GAMESTICK) inside a game launched under Robolectric. It then
 * checks the product states, alert dialogs and engine calls those entry points leave behind. Each
 * test picks a market with useMarket and then calls RequestPurchase, RestorePurchases,
 * InitFromNative or onActivityResult. Work posted to the main looper runs only when idle drains
 * it, so the checks on dialogs and later states come after idle.
 */
package com.zenlelor.iap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.playjam.gamestick.databaseinterfaceservice.AppItems;
import com.playjam.gamestick.databaseinterfaceservice.DatabaseInterfaceService;
import com.vellafen.galagase.FreshProcess;
import com.vellafen.galagase.GameDriver;
import com.vellafen.galagase.main;
import com.vellafen.host.Engine;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Purchases in the Samsung, Nokia X and GameStick stores, through IAPManager as the engine calls it. */
@RunWith(RobolectricTestRunner.class)
public class StoreBackEndsTest {
    /**
     * The one product id that the purchase, restore and GameStick tests ask about.
     */
    private static final String REMOVE_ADS = "com.vellafen.galagasefree.removeads.id1";

    private Activity game;

    @Before
    public void start() throws Exception {
        FreshProcess.reset();
        // launch follows the chain of started activities and returns the controller of the last
        // one. Its activity serves as the Context for preferences, string resources and the
        // connectivity service.
        game = GameDriver.launch().get();
    }

    @After
    public void stop() {
        // The catalogue is static, so an item added by one test would otherwise still be there in
        // the next.
        DatabaseInterfaceService.catalogue.clear();
    }

    /** The back end of a market, as main.onCreate makes it after LoadBuildSettings set the market. */
    private void useMarket(main.MarketType market) {
        main.m_MarketType = market;
        // Calling this again runs onCreate again, which the restore test relies on to pick up
        // preferences changed between its two halves.
        IAPManager.onCreate(game);
    }

    private static void idle() {
        // Runs every task queued on the main looper. Without it, dialogs and results posted by a
        // back end would not exist yet when the asserts run.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private boolean dialogSays(String name) {
        // The expected text is resolved from the resource name, so the check follows whatever that
        // string resource holds.
        String text = game.getString(IAPManager.getIdentifier(name, "string"));
        for (Dialog dialog : ShadowDialog.getShownDialogs())
            if (dialog instanceof AlertDialog && String.valueOf(shadowOf((AlertDialog) dialog).getMessage()).startsWith(text))
                return true;
        return false;
    }

    private void setOffline() {
        ConnectivityManager connectivity = (ConnectivityManager) game.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network is how ConnectivityManager reports no connection, which is the
        // offline case the restore test needs.
        shadowOf(connectivity).setActiveNetworkInfo(null);
    }

    @Test
    public void samsungPurchaseWithoutTheIapPackageOffersItsInstallation() {
        useMarket(main.MarketType.MARKET_TYPE_SAMSUNG);
        IAPManager.RequestPurchase(REMOVE_ADS);
        idle();
        assertEquals(0, IAPManager.GetProductState(REMOVE_ADS));
        assertTrue(dialogSays("msg_iap_is_not_installed"));
    }

    @Test
    public void samsungPurchaseWithNoProductsLoadedIsReportedCancelled() {
        // Built directly, without IAPManager.onCreate, so no products have been loaded, yet the
        // state is still read back through IAPManager.
        new SamsungIAPActivity().makeRequestPurchase(REMOVE_ADS); // a back end not initialised
        assertEquals(0, IAPManager.GetProductState(REMOVE_ADS));
    }

    @Test
    public void samsungRestoreOfflineReportsTheSavedState() {
        setOffline();
        // commit writes synchronously, so the back end built by the next useMarket sees 1 for the
        // product in the IAP_SAMSUNG preferences.
        game.getSharedPreferences("IAP_SAMSUNG", 0).edit().putInt(REMOVE_ADS, 1).commit();
        useMarket(main.MarketType.MARKET_TYPE_SAMSUNG);
        IAPManager.RestorePurchases();
        assertEquals("owned", 7, IAPManager.GetProductState(REMOVE_ADS));

        // The same key is overwritten with 0 and the back end is rebuilt, so the second restore
        // must report the new value rather than one kept from the first run.
        game.getSharedPreferences("IAP_SAMSUNG", 0).edit().putInt(REMOVE_ADS, 0).commit();
        useMarket(main.MarketType.MARKET_TYPE_SAMSUNG);
        IAPManager.RestorePurchases();
        assertEquals("not owned", 3, IAPManager.GetProductState(REMOVE_ADS));
    }

    @Test
    public void nokiaWithoutTheIapServiceFailsTheProductCheckAndIgnoresOtherResults() {
        useMarket(main.MarketType.MARKET_TYPE_NOKIA);
        // Under Nokia, InitFromNative(true) must give exactly one failed product-check call into
        // the engine, recorded as the string name(args), together with the unavailable dialog.
        IAPManager.InitFromNative(true);
        idle();
        assertEquals(List.of("nativeCheckProductsStateFailedCallback(true)"), Engine.calls("nativeCheckProductsStateFailedCallback"));
        assertTrue(dialogSays("msg_nokia_iap_unavailable"));

        // Request code 12 with RESULT_OK is fed in as an ad's result. GetProductState("") staying
        // -1 shows that no purchase result was reported for it.
        IAPManager.onActivityResult(12, Activity.RESULT_OK, new Intent()); // an ad's result
        assertEquals("nothing reported", -1, IAPManager.GetProductState(""));
    }

    @Test
    public void gamestickFillsProductInfoAndReportsUnofferedAndRefusedPurchases() {
        // The item carries its own title and price, yet the asserts below expect the product's
        // title and price from the removeads_title and removeads_price string resources.
        DatabaseInterfaceService.catalogue.add(new AppItems.AppItem("1", "Remove ads", "0.79", "GBP"));
        useMarket(main.MarketType.MARKET_TYPE_GAMESTICK);
        IAPManager.InitFromNative(true);
        idle();
        IAPManager.IAPProductData product = IAPManager.getProductById(REMOVE_ADS);
        assertEquals(game.getString(IAPManager.getIdentifier("removeads_title", "string")), product.title);
        assertEquals(game.getString(IAPManager.getIdentifier("removeads_price", "string")), product.price);

        // An id the catalogue does not offer: its state 5 is checked right after RequestPurchase,
        // with no idle in between.
        String unoffered = "com.vellafen.galagasefree.bonus.id99";
        IAPManager.RequestPurchase(unoffered);
        assertEquals(5, IAPManager.GetProductState(unoffered));

        // The offered product's refusal shows up as state 1 only after idle has run the posted
        // work.
        IAPManager.RequestPurchase(REMOVE_ADS);
        idle();
        assertEquals("refused", 1, IAPManager.GetProductState(REMOVE_ADS));
    }
}
