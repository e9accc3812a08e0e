/*
 * Runs NMALib against a PlacementServer with a plain activity and layout, recording every delegate
 * callback in order. It covers fetching, decrypting, saving and offline reloading of the
 * configuration, a reply that cannot be decrypted, and a reply for the wrong app. It also covers
 * interstitial and rewarded-video display, dismissal and cooldown refusals. The library state is
 * reset through FreshAdLibrary before each test, and NMALib.init answers through the delegate on
 * another thread, so the tests wait on a latch. Ad managers start on the main thread, so the tests
 * poll and idle the looper until each manager reports it is initialised.
 */
package com.zenlelor.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.RelativeLayout;

import com.fyber.ads.interstitials.InterstitialAdCloseReason;
import com.vellafen.host.PlacementServer;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class NMALibTest {
    /**
     * The app id appears in the request path and in the saved configuration JSON, and it is
     * compared with the id the server serves back.
     */
    private static final String APP_ID = "galagasefree";

    private PlacementServer server;
    private Activity activity;
    private RelativeLayout layout;

    /** Records what NMALib tells the game, as main receives it. */
    static class Recorder implements NMALibDelegate {
        /**
         * The synchronized list and the volatile fields let the test thread read what callbacks
         * record on other threads.
         */
        final List<String> events = Collections.synchronizedList(new ArrayList<String>());
        /**
         * A count of 1 means the first configuration answer releases any waiter.
         */
        final CountDownLatch configured = new CountDownLatch(1);
        volatile NMALib.NMAParseStatus status;
        volatile TreeSet<String> placements;

        @Override
        public void onConfigurationListLoaded(NMALib.NMAParseStatus s, Map<String, Placement> map) {
            status = s;
            // Placement names are copied into a sorted set so they can be compared with equals
            // whatever order the map had; a null map stays null.
            placements = map == null ? null : new TreeSet<String>(map.keySet());
            configured.countDown();
        }

        @Override
        public void didClickOnAd(String p, NMALib.ManagerType m, NMALib.ADType t) {
            events.add("click " + p);
        }

        @Override
        public void didDismissAd(String p, NMALib.ManagerType m, NMALib.NMAStatus s, NMALib.ADType t) {
            events.add("dismiss " + p + " " + m + " " + s + " " + t);
        }

        @Override
        public void didDisplayAd(String p, NMALib.ManagerType m, NMALib.ADType t) {
            events.add("display " + p + " " + m + " " + t);
        }

        @Override
        public void didFailToLoadAd(String p, NMALib.ManagerType m, NMALib.NMAStatus s, NMALib.ADType t, String e) {
            events.add("fail " + p + " " + m + " " + s + " " + t);
        }

        @Override
        public void onRewardReceived(double quantity, boolean success) {
            events.add("reward " + quantity);
        }
    }

    @Before
    public void setUp() throws Exception {
        // The reset runs before init so that no managers or placements from a previous test are
        // reused.
        FreshAdLibrary.reset();
        server = new PlacementServer();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        layout = new RelativeLayout(activity);
        activity.setContentView(layout);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private Recorder start() throws InterruptedException {
        Recorder recorder = new Recorder();
        NMALib.setDelegate(recorder);
        NMALib.init(APP_ID, NMALib.Store.AMAZON, activity, layout, false, false);
        // init answers asynchronously, so the test waits up to 20 s for the first configuration
        // callback.
        assertTrue("configuration answered", recorder.configured.await(20, TimeUnit.SECONDS));
        return recorder;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void configurationIsFetchedParsedSavedAndReadBackOffline() throws Exception {
        // With encryption on, success shows that the reply was decrypted before it was parsed.
        server.encrypted = true;
        Recorder first = start();
        assertEquals(NMALib.NMAParseStatus.NMA_PARSE_STATUS_SUCCESS, first.status);
        assertEquals(new TreeSet<String>(List.of("game_over", "game_resume", "level_end")), first.placements);
        // The path must carry protocol 2, store 2 for Store.AMAZON and the app id, followed by a
        // word-character country and a hex-and-dash identifier.
        assertTrue(server.requests.get(0).matches("(GET|POST) /nma/Api/Response/protocol/2/store/2/appId/" + APP_ID + "/country/\\w+/i/[-0-9a-f]+"));

        File saved = new File(activity.getFilesDir(), "NMA_Save_Json.json");
        // The file is written after the callback fires, so the test polls up to 100 rounds of 50
        // ms.
        for (int i = 0; i < 100 && !saved.exists(); i++)
            Thread.sleep(50);
        assertTrue(new String(Files.readAllBytes(saved.toPath())).startsWith("{\"application\":{\"id\":\"" + APP_ID + "\""));

        // With the server stopped, the second init can only succeed from the saved file.
        server.stop();
        FreshAdLibrary.reset();
        Recorder second = new Recorder();
        NMALib.setDelegate(second);
        NMALib.init(APP_ID, NMALib.Store.AMAZON, activity, layout, false, false);
        // A count of 0 right after init returns shows the saved copy was read before init
        // returned, without waiting on the network.
        assertEquals("the saved copy is read during init", 0, second.configured.getCount());
        assertEquals(NMALib.NMAParseStatus.NMA_PARSE_STATUS_SUCCESS, second.status);
        assertEquals(first.placements, second.placements);
        // A new server is started so that tearDown has a running server to stop.
        server = new PlacementServer();
    }

    @Test
    public void aReplyThatCannotBeDecryptedFailsToParseAndTheRequestGoesOn() throws Exception {
        server.encrypted = true;
        server.damaged = true;
        List<Throwable> uncaught = Collections.synchronizedList(new ArrayList<Throwable>());
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        // Exceptions on background threads reach this handler, so they are recorded here and
        // checked below.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> uncaught.add(e));
        try {
            assertEquals(NMALib.NMAParseStatus.NMA_PARSE_STATUS_FAILED_PARSE_APP_OR_CREDENTIALS, start().status);
            // the request ends by posting the managers' start to the main thread
            for (int i = 0; i < 100 && uncaught.isEmpty() && shadowOf(Looper.getMainLooper()).isIdle(); i++)
                Thread.sleep(50);
            // The parse failure must not throw on any thread.
            assertEquals(List.of(), uncaught);
            // A pending main-looper task shows the request still went on to post the managers'
            // start after the failed parse.
            assertFalse(shadowOf(Looper.getMainLooper()).isIdle());
        } finally {
            // The previous handler is restored even on failure, so later tests see the usual crash
            // behaviour.
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
    }

    private void awaitManagers() throws InterruptedException {
        // Waits up to 100 rounds of 50 ms until both the Fyber and Flurry managers report they are
        // initialised.
        for (int i = 0; i < 100 && !(FyberManager.getInstance().isInitialised() && FlurryAdManager.getInstance().isInitialised()); i++) {
            Thread.sleep(50);
            idle(); // the managers start on the main thread once the configuration is saved
        }
    }

    @Test
    public void aFlurryInterstitialIsReportedOnceAsAnInterstitial() throws Exception {
        Recorder recorder = start();
        awaitManagers();
        assertTrue(NMALib.launchInterstitial("level_end"));
        idle(); // fetched, shown, then closed
        // Exactly two events means a single display and a single dismiss, both typed INTERSTITIAL.
        assertEquals(List.of("display level_end FLURRY INTERSTITIAL", "dismiss level_end FLURRY NMA_DISMISS_STATUS_CLOSED INTERSTITIAL"),
                recorder.events);
    }

    @Test
    public void interstitialShowsAndDismissesAndCooldownsRefuseTheNextLaunch() throws Exception {
        Recorder recorder = start();
        awaitManagers();

        assertTrue(NMALib.launchInterstitial("game_resume"));
        idle();
        assertEquals(List.of("display game_resume FYBER INTERSTITIAL"), recorder.events);
        // The Fyber interstitial is shown as an activity started for result, and it is closed by
        // feeding its result back.
        ShadowActivity.IntentForResult ad = shadowOf(activity).getNextStartedActivityForResult();
        assertNotNull(ad);
        assertEquals(FyberManager.REQUEST_CODE_INTERSTITIAL, ad.requestCode);

        Intent result = new Intent().putExtra("AD_STATUS", InterstitialAdCloseReason.ReasonUserClosedAd);
        // The result's AD_STATUS extra carries the close reason that the dismiss event reports as
        // CLOSED.
        NMALib.onActivityResult(FyberManager.REQUEST_CODE_INTERSTITIAL, Activity.RESULT_OK, result);
        assertEquals("dismiss game_resume FYBER NMA_DISMISS_STATUS_CLOSED INTERSTITIAL", recorder.events.get(1));

        // This first refusal comes from the minimum time since the last ad; disabling that check
        // exposes the cooldowns below.
        assertFalse("too soon after the last ad", NMALib.launchInterstitial("game_resume"));
        NMALib.setMinTimeChecksDisabled(true);
        assertFalse("placement cooldown", NMALib.launchInterstitial("game_resume"));
        // level_end is refused by the campaign cooldown, even though only game_resume was shown.
        assertFalse("campaign cooldown", NMALib.launchInterstitial("level_end"));
        // game_over has no campaign, so it is not held back by a cooldown and is served through
        // AdMob.
        assertTrue("no campaign", NMALib.launchInterstitial("game_over"));
        idle();
        assertEquals(List.of("display game_over ADMOB INTERSTITIAL",
                "dismiss game_over ADMOB NMA_DISMISS_STATUS_CLOSED INTERSTITIAL"), recorder.events.subList(2, 4));

        assertTrue(NMALib.launchRewardedVideo("extra_life", "coins", false));
        idle();
        assertEquals("display extra_life FYBER REWARDED_VIDEO", recorder.events.get(4));
        // The rewarded-video cooldown refuses an immediate second launch of the same placement.
        assertFalse("rewarded video cooldown", NMALib.launchRewardedVideo("extra_life", "coins", false));
    }

    @Test
    public void configurationForAnotherAppIsRefusedAndOfferWallThenFails() throws Exception {
        // The server serves a configuration whose app id differs from APP_ID.
        server.servedAppId = "another.app";
        Recorder recorder = start();
        assertEquals(NMALib.NMAParseStatus.NMA_PARSE_STATUS_FAILED_WRONG_APP_ID, recorder.status);

        assertFalse(NMALib.launchOfferWall("coins", false));
        // With no session started, the offer wall is refused and reported as a FYBER OFFER_WALL
        // failure.
        assertEquals(List.of("fail offer_wall FYBER NMA_FAILED_STATUS_SESSION_NOT_STARTED OFFER_WALL"), recorder.events);
    }
}
