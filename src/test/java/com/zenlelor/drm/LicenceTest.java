/*
 * Runs the licence startup path under Robolectric and checks which activity each outcome leads to.
 * StartupActivity either starts the game, or starts nothing when its task already holds more
 * activities. For a licence type, DRMModule is started with static settings and type, and it opens
 * DRMLicensing. For the NOOK type that screen talks to a registered NookAuthorisationService and
 * offers retry and exit. The GOOGLE type leads to BuyScreen and then a store link, and VCAST and
 * TMOBILE refusals end without the game. Waits poll in 50 ms steps and idle the main looper,
 * because the screens advance through posted work.
 */
package com.zenlelor.drm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.pelvelio.LicensingLibrary.BuyScreen;
import com.pelvelio.LicensingLibrary.DRMLicensing;
import com.vellafen.galagase.main;
import com.vellafen.host.NookAuthorisationService;

import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LicenceTest {

    /**
     * Only sleep time is counted toward ms, so the real wait can be longer; the final assertion
     * fails the test if the condition never held.
     */
    private static void await(BooleanSupplier condition, long ms) throws InterruptedException {
        for (long waited = 0; waited < ms && !condition.getAsBoolean(); waited += 50) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    /** Starts DRMModule as StartupActivity does for a licensed type, and gives the licence screen it starts. */
    private static DRMLicensing startCheck(DRMModule.Type type) {
        // The activity is built but never created; it only gives DRMModule.Settings a context.
        Activity startup = Robolectric.buildActivity(Activity.class).get();
        DRMModule.settings = new DRMModule.Settings(startup);
        // The static settings and type are set before the module is built, so the module sees them
        // when setup runs.
        DRMModule.type = type;
        DRMModule module = Robolectric.buildActivity(DRMModule.class).setup().get();
        Intent next = shadowOf(module).getNextStartedActivity();
        assertEquals(DRMLicensing.class.getName(), next.getComponent().getClassName());
        // The licence screen is built from the module's intent so it gets the same extras.
        return Robolectric.buildActivity(DRMLicensing.class, next).setup().get();
    }

    @Test
    public void startupWithTheShippedBuildStartsTheGameActivity() {
        StartupActivity startup = Robolectric.buildActivity(StartupActivity.class).setup().get();
        // With the shipped build, startup finishes at once after starting the game activity.
        assertTrue(startup.isFinishing());
        assertEquals(main.class.getName(), shadowOf(startup).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void startupInATaskThatAlreadyHoldsMoreActivitiesStartsNothing() {
        Context app = RuntimeEnvironment.getApplication();
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.baseActivity = new ComponentName(app, StartupActivity.class);
        task.numActivities = 2;
        // The shadowed task list reports StartupActivity as the base of a task that already holds
        // two activities.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(List.of(task));
        StartupActivity startup = Robolectric.buildActivity(StartupActivity.class).setup().get();
        assertTrue(startup.isFinishing());
        assertNull(shadowOf(startup).getNextStartedActivity());
    }

    @Test
    public void nookRefusalShowsRetryWhichAsksAgainAndExitEndsWithoutTheGame() throws Exception {
        NookAuthorisationService nook = NookAuthorisationService.register(RuntimeEnvironment.getApplication());
        DRMLicensing licence = startCheck(DRMModule.Type.NOOK);
        TextView validating = licence.findViewById(R.id.drm_menu_text);
        assertEquals(licence.getString(R.string.drm_validating), validating.getText().toString());
        await(() -> nook.requests.size() == 1, 2000);
        // The request is the NOOK_EAN setting followed by the game's package and activity.
        assertEquals(DRMModule.settings().get(DRMModule.Settings.ID.NOOK_EAN) + "/com.vellafen.galagase/main", nook.requests.get(0));

        await(() -> licence.findViewById(R.id.bn_error) != null, 8000); // the answer is taken after 4 s
        licence.findViewById(R.id.retry_button).performClick();
        await(() -> nook.requests.size() == 2, 2000);
        // The second refusal must show the error view again, with the validating text gone.
        await(() -> licence.findViewById(R.id.bn_error) != null && licence.findViewById(R.id.drm_menu_text) == null, 8000);

        licence.findViewById(R.id.exit_button).performClick();
        await(licence::isFinishing, 2000);
        // Exit finishes the licence screen without starting the game.
        assertNull("no game", shadowOf(licence).getNextStartedActivity());
    }

    @Test
    public void googleRefusalOpensTheBuyScreenWhichOpensTheStoreAfterFiveSeconds() throws Exception {
        DRMLicensing licence = startCheck(DRMModule.Type.GOOGLE);
        await(licence::isFinishing, 2000);
        Intent buy = shadowOf(licence).getNextStartedActivity();
        assertEquals(BuyScreen.class.getName(), buy.getComponent().getClassName());

        // Only create is run, which is enough for the screen to schedule its store launch.
        BuyScreen screen = Robolectric.buildActivity(BuyScreen.class, buy).create().get();
        Thread.sleep(4000);
        // After 4 s nothing may have started yet, and the await below allows up to 3 s more for
        // the launch.
        assertNull("not before 5 s", shadowOf(screen).getNextStartedActivity());
        await(screen::isFinishing, 3000);
        Intent store = shadowOf(screen).getNextStartedActivity();
        assertNotNull(store);
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The store is opened as an ACTION_VIEW on the GOOGLE_BUY_URL setting.
        assertEquals(DRMModule.settings().get(DRMModule.Settings.ID.GOOGLE_BUY_URL), store.getDataString());
    }

    @Test
    public void vcastAndTmobileRefusalsEndWithoutTheGame() throws Exception {
        for (DRMModule.Type type : new DRMModule.Type[] { DRMModule.Type.VCAST, DRMModule.Type.TMOBILE }) {
            // Each type gets its own DRMModule and licence screen, because startCheck sets the
            // static type anew.
            DRMLicensing licence = startCheck(type);
            await(licence::isFinishing, 2000);
            assertNull(type + ": no game", shadowOf(licence).getNextStartedActivity());
        }
    }
}
