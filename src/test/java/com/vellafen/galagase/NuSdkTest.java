/*
 * Drives the launched game activity under Robolectric to check its SDK hooks. A connectivity
 * broadcast records an offer in the NLTFile preferences, and the renderer's promotion check
 * consumes that offer exactly once. An encrypted promotion file sets start and end dates, a failed
 * live-tuning run leaves drawing running, and the more-games list opens and then returns to the
 * game. The tests share state with the code under test through those preferences, the main looper
 * and the shadowed connectivity service, and each test idles the looper before asserting on what a
 * broadcast or start produced.
 */
package com.vellafen.galagase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.vellafen.host.ShadowWallpaperService;
import com.vellafen.mnglist.MNGListActivity;
import com.zenlelor.nusdk.core.NuCore;
import com.zenlelor.nusdk.livetuning.LiveTuningUpdateManager;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.GregorianCalendar;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;

/** The NU SDK hooks the engine calls, the promotion and its receiver, and the more-games list. */
@RunWith(RobolectricTestRunner.class)
public class NuSdkTest {
    /**
     * The game activity from GameDriver; tests reach the engine-facing calls through its
     * m_view.m_renderer.
     */
    private main game;

    @Before
    public void start() throws Exception {
        // The reset comes before the launch so the new game starts from the reset state rather
        // than what the previous test left behind.
        FreshProcess.reset();
        game = (main) GameDriver.launch().get();
    }

    /**
     * These are the private preferences where the offer flags and the promotion dates are read
     * back.
     */
    private SharedPreferences store() {
        return game.getSharedPreferences("NLTFile", Context.MODE_PRIVATE);
    }

    /**
     * Broadcasts and posted work only run when the main looper is idled, so assertions made before
     * this call would see old values.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Only the TYPE_WIFI entry is replaced; the connected flag picks both the detailed state and
     * the coarse state so the two never disagree.
     */
    private void setWifi(boolean connected) {
        ConnectivityManager cm = (ConnectivityManager) game.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo.State state = connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED;
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, state));
    }

    @Test
    public void connectivityChangeWithWifiConnectedStoresTheOffer() {
        // A change while disconnected must leave offerProm false, which shows that the later true
        // comes from the connected state and not from the broadcast alone.
        setWifi(false);
        game.sendBroadcast(new Intent("android.net.conn.CONNECTIVITY_CHANGE"));
        idle();
        assertFalse(store().getBoolean("offerProm", false));
        setWifi(true);
        game.sendBroadcast(new Intent("android.net.conn.CONNECTIVITY_CHANGE"));
        idle();
        assertTrue(store().getBoolean("offerProm", false));
    }

    @Test
    public void anOfferNotYetGivenGivesTheWallpaperOnceWhenTheEngineChecks() {
        // The offer is pending and not yet given, which is the case the engine check should act
        // on.
        store().edit().putBoolean("offerProm", true).putBoolean("offeredProm", false).commit();
        game.m_view.m_renderer.checkPromotionAvailable();
        // The second call must be a no-op: the count of one below and offeredProm being true show
        // the first call consumed the offer.
        game.m_view.m_renderer.checkPromotionAvailable();
        assertNotNull(ShadowWallpaperService.systemWallpaper());
        assertEquals(1, ShadowLog.getLogsForTag("FlurryAgent").stream()
                .filter(l -> l.msg.equals("event nook_event {Promotion_available=Wallpaper given}")).count());
        assertTrue(store().getBoolean("offeredProm", false));
    }

    /**
     * Each byte becomes two lower-case hex digits; for a negative byte such as -1, %02x formats
     * the unsigned value and gives "ff".
     */
    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes)
            sb.append(String.format("%02x", b));
        return sb.toString();
    }

    /**
     * The directory may not exist yet in a new sandbox, so it is created before the file is
     * written with a single newline-terminated ASCII line.
     */
    private static void writePromotion(String line) throws Exception {
        File dir = new File(LiveTuningUpdateManager.getDownloadDirAbsolutePath());
        dir.mkdirs();
        Files.write(new File(dir, "GalagainStoreProm").toPath(), (line + "\n").getBytes(StandardCharsets.US_ASCII));
    }

    @Test
    public void promotionFileStoresItsDatesAndAMalformedOneChangesNothing() throws Exception {
        // The IV is written in hex into the file itself, so the reader gets it from there, not
        // from a fixed value.
        byte[] iv = "fedcba9876543210".getBytes(StandardCharsets.US_ASCII);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec("0123456789ABCDEF".getBytes(StandardCharsets.US_ASCII), "AES"),
                new IvParameterSpec(iv));
        // The 20 plaintext bytes pad to 32 ciphertext bytes under PKCS5, that is two AES blocks
        // and 64 hex characters.
        byte[] dates = cipher.doFinal("1:12:2013/31:12:2013".getBytes(StandardCharsets.US_ASCII));
        writePromotion("xx" + hex(iv) + "&v=" + hex(dates));
        NUSDKManager.readAndCommitPromotionInfo();
        // GregorianCalendar months start at 0, so month 11 is December; the two dates come from
        // the day:month:year pair before and after the slash.
        assertEquals(new GregorianCalendar(2013, 11, 1).getTimeInMillis(), store().getLong("sDate", 0));
        assertEquals(new GregorianCalendar(2013, 11, 31).getTimeInMillis(), store().getLong("eDate", 0));

        // Dropping two hex characters removes one ciphertext byte and leaves 31 bytes, which is
        // not a whole number of 16-byte blocks, so the stored sDate is expected to stay as before.
        writePromotion("xx" + hex(iv) + "&v=" + hex(dates).substring(2));
        NUSDKManager.readAndCommitPromotionInfo();
        assertEquals(new GregorianCalendar(2013, 11, 1).getTimeInMillis(), store().getLong("sDate", 0));
    }

    @Test
    public void startingTheGameWithANetworkStartsTheCoreAndLiveTuningWhoseFailureLetsDrawingGoOn() {
        // This is the same string the promotion test uses as its AES key.
        assertEquals("0123456789ABCDEF", NuCore.getGameKey());
        assertTrue(LiveTuningUpdateManager.getDownloadDirAbsolutePath().startsWith(game.getFilesDir().getPath()));
        main.stopDraw(true); // as an update would have it
        LiveTuningUpdateManager.getAndExecuteCommands("GalagaNookTriggerPromotion"); // fails again
        idle();
        // stopDraw(true) set the flag above, so reading false here shows the failed command run
        // turned drawing back on.
        assertFalse("drawing goes on", main.s_bStopDrawing);
    }

    @Test
    public void engineOpensTheMoreGamesListWhichShowsTheAlertWindowThenReturnsToTheGame() throws Exception {
        game.m_view.m_renderer.callMNGList();
        Intent opened = shadowOf(game).getNextStartedActivity();
        assertEquals(MNGListActivity.class.getName(), opened.getComponent().getClassName());
        // The activity is built from the intent the renderer started, so it receives the same
        // extras the game sent.
        MNGListActivity list = Robolectric.buildActivity(MNGListActivity.class, opened).setup().get();
        idle();
        // The activity's own root is the first child of android.R.id.content; the loop looks for a
        // ProgressBar among that root's direct children only.
        ViewGroup content = (ViewGroup) ((ViewGroup) list.findViewById(android.R.id.content)).getChildAt(0);
        boolean pleaseWait = false;
        for (int i = 0; i < content.getChildCount(); i++)
            pleaseWait |= content.getChildAt(i) instanceof ProgressBar;
        assertTrue("please-wait view", pleaseWait);

        // Polls for at most 60 rounds of 50 ms, about 3 s, idling the looper each round because
        // the list finishes through posted work.
        for (int i = 0; i < 60 && !list.isFinishing(); i++) {
            Thread.sleep(50);
            idle();
        }
        assertTrue(list.isFinishing());
        // The list hands control back by starting the main game activity as it finishes.
        assertEquals(main.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
    }
}
