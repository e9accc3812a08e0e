/*
 * Launches the game activity under Robolectric and checks launch behaviour: the store back end and
 * settings of the shipped build, when nativeInit and nativeResize are called, that frames render,
 * that pause and focus loss pause the engine, and how purchases behave when the app store is
 * absent or no product is configured. Each test starts from a reset process, a running placement
 * server and a launched activity whose surface is not yet created. stop() shuts the server.
 */
package com.vellafen.galagase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.Point;
import android.os.Looper;

import com.vellafen.host.Engine;
import com.vellafen.host.PlacementServer;
import com.vellafen.galagasefree.R;
import com.zenlelor.iap.AppConfig;
import com.zenlelor.iap.IAPManager;
import com.zenlelor.input.NWIC_Type;
import com.zenlelor.input.NwInputControllerLib;

import java.lang.reflect.Field;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowResources;

@RunWith(RobolectricTestRunner.class)
public class GameStartTest {
    private PlacementServer ads;
    private ActivityController<? extends Activity> controller;
    private main game;

    @Before
    public void start() throws Exception {
        FreshProcess.reset();
        ads = new PlacementServer();
        controller = GameDriver.launch();
        // The surface is not created here, so tests can observe the engine's first initialisation
        // themselves.
        game = (main) controller.get();
    }

    @After
    public void stop() {
        ads.stop();
    }

    @Test
    public void gameStartsWithTheShippedAmazonSettings() throws Exception {
        // The Amazon store field is private and static, so it is read by reflection with a null
        // receiver.
        Field store = IAPManager.class.getDeclaredField("s_AmazonStore");
        store.setAccessible(true);
        assertNotNull("Amazon back end", store.get(null));
        // Waits at most 100 polls of 50 ms for the server's first request, whose path must carry
        // this app's id.
        for (int i = 0; i < 100 && ads.requests.isEmpty(); i++)
            Thread.sleep(50);
        assertTrue(ads.requests.get(0).contains("/store/2/appId/" + game.getAppId() + "/"));
        assertFalse(main.m_bEnableController);
        assertNull(NwInputControllerLib.getInstalledInputController(NWIC_Type.NWIC_TYPE_HID));
    }

    @Test
    public void firstSurfaceChangeInitialisesTheEngineAndFramesRender() {
        Point size = GameDriver.createSurface(game);
        List<String> init = Engine.calls("nativeInit");
        // nativeInit receives the APK path, the files directory, the surface size, the version
        // string 1.1.2 and three more values. nativeResize with the same size is the last call of
        // surface creation.
        assertEquals(List.of("nativeInit(" + game.getApplicationInfo().sourceDir + ", " + game.getFilesDir().getAbsolutePath()
                + ", " + size.x + ", " + size.y + ", 1.1.2, 0, 0, 1)"), init);
        List<Engine.Call> calls = Engine.calls();
        assertEquals("nativeResize(" + size.x + ", " + size.y + ")", calls.get(calls.size() - 1).toString());

        // A music request made during the render is playing once the frame has been drawn.
        Engine.duringRender = () -> game.m_view.m_renderer.playMusic(6, true);
        GameDriver.drawFrame(game);
        assertEquals(1, Engine.calls("nativeRender").size());
        assertEquals("the music request of the frame is playing", 1, game.m_view.m_renderer.m_audioManager.isPlayingMusic(6));
    }

    @Test
    public void pauseWithLostFocusPausesTheEngineOnceAndResumeResumesIt() {
        GameDriver.createSurface(game);
        controller.pause();
        controller.windowFocusChanged(false);
        // Pause followed by focus loss gives a single nativePause; resume followed by focus gain
        // gives a single nativeResume.
        assertEquals(1, Engine.calls("nativePause").size());
        controller.resume();
        controller.windowFocusChanged(true);
        assertEquals(1, Engine.calls("nativeResume").size());
    }

    @Test
    public void purchaseWithTheAppstoreAbsentFailsWithTheFailureDialog() throws Exception {
        // The SDK works its requests in turn: the user and product requests of the start come
        // first, and each fails only after its retries.
        IAPManager.RequestPurchase("com.vellafen.galagasefree.removeads.id1");
        // Resolves the failure dialog's title by its resource name.
        String failed = game.getString(game.getResources().getIdentifier("IAP_PURCHASE_FAILED_TITLE", "string", game.getPackageName()));
        boolean shown = false;
        // Polls at most 1200 times at 50 ms (about 60 s), idling the main looper so callbacks and
        // dialogs run, and stops once an AlertDialog with that title has been shown.
        for (int i = 0; i < 1200 && !shown; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            for (Dialog dialog : ShadowDialog.getShownDialogs())
                shown |= dialog instanceof AlertDialog && failed.equals(String.valueOf(shadowOf((AlertDialog) dialog).getTitle()));
        }
        assertTrue("failure dialog", shown);
    }

    /** The resources of a build whose iap_products.xml lists no product: it reads as iap_settings.xml, which has none. */
    @Implements(Resources.class)
    public static class NoProducts extends ShadowResources {
        @Implementation
        @Override
        protected XmlResourceParser loadXmlResourceParser(int id, String type) {
            // A request for iap_products is served from iap_settings, and every other id passes
            // through unchanged.
            return super.loadXmlResourceParser(id == R.xml.iap_products ? R.xml.iap_settings : id, type);
        }
    }

    @Test
    @Config(shadows = NoProducts.class)
    public void withNoProductsPurchasesStayDisabledAndTheGameStarts() {
        // With no product listed, the market is disabled at start, yet the engine still
        // initialises on the first surface, and a purchase request leaves the product's state at
        // -1.
        assertTrue(AppConfig.s_bDisableMarket);
        GameDriver.createSurface(game);
        assertEquals(1, Engine.calls("nativeInit").size());
        IAPManager.RequestPurchase("com.vellafen.galagasefree.removeads.id1");
        assertEquals("nothing bought or asked", -1, IAPManager.GetProductState("com.vellafen.galagasefree.removeads.id1"));
    }
}
