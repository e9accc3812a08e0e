/*
 * Drives a launched game activity under Robolectric and checks how touches, keys, the text box,
 * audio, orientation, vibration, URLs, screen-on, Flurry logging, gamepads and ads reach the
 * engine, using the list of engine calls that Engine records. Before each test, start() resets the
 * process, starts a placement server, launches the activity, creates its surface, draws one frame
 * and then empties the call record, so each assertion sees only the calls its own steps caused.
 * Touch events reach the engine only when frame() draws the next frame, while keys are sent at
 * once. Engine.duringRender runs test code inside a render, so requests made there take effect
 * when that frame ends. The helpers calls, touch, key, padKey and stick build events, dispatch
 * them and read the results.
 */
package com.vellafen.galagase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.hardware.input.InputManager;
import android.media.AudioManager;
import android.os.Looper;
import android.os.Vibrator;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.bda.controller.Controller;
import com.bda.controller.ControllerListener;
import com.bda.controller.StateEvent;
import com.vellafen.host.Engine;
import com.vellafen.host.PlacementServer;
import com.zenlelor.ads.AdMobManager;
import com.zenlelor.ads.FlurryAdManager;
import com.zenlelor.ads.FyberManager;
import com.zenlelor.ads.NMALib;
import com.zenlelor.input.NWIC_Element;
import com.zenlelor.input.NWIC_Type;
import com.zenlelor.input.NwInputControllerLib;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.shadows.ShadowInputEvent;
import org.robolectric.shadows.ShadowInputManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowVibrator;

/** The jobs the game activity offers the player and the engine, checked in the running game. */
@RunWith(RobolectricTestRunner.class)
public class GameJobsTest {
    /**
     * Server that the game's requests go to during a test; it is created before the launch and
     * stopped after every test in stop().
     */
    private PlacementServer ads;
    /**
     * Robolectric lifecycle driver of the launched activity, used to pause, resume, change window
     * focus or destroy it.
     */
    private ActivityController<? extends Activity> controller;
    /**
     * The launched activity, cast to the game class so its view, renderer and text box are
     * reachable.
     */
    private main game;
    /**
     * The renderer of the game's view; tests make the Java calls the engine would make through it.
     */
    private mainRenderer renderer;

    /**
     * The order matters: the process reset and the server come before the launch, and
     * Engine.reset() comes after the first frame, so the calls made by the launch, by surface
     * creation and by that frame are cleared and each test's calls(...) sees only its own.
     */
    @Before
    public void start() throws Exception {
        FreshProcess.reset();
        ads = new PlacementServer();
        controller = GameDriver.launch();
        game = (main) controller.get();
        renderer = game.m_view.m_renderer;
        GameDriver.createSurface(game);
        frame();
        Engine.reset();
    }

    @After
    public void stop() {
        ads.stop();
    }

    /**
     * Draws one frame through GameDriver; the tests below show touches and the audio, vibration
     * and keep-screen-on requests taking effect only at this point.
     */
    private void frame() {
        GameDriver.drawFrame(game);
    }

    /** The engine calls of these names, in order. */
    private static List<String> calls(String... names) {
        // Keeps the record's order across all the given names, so calls("nativeKeyPressed",
        // "nativeBack") interleaves both kinds; a name that never occurs matches nothing, and an
        // empty list means no such call happened.
        List<String> wanted = List.of(names);
        // Each kept call is compared as its toString form, for example nativeTouchEvent(0, 2, 30,
        // 40).
        return Engine.calls().stream().filter(c -> wanted.contains(c.name)).map(Engine.Call::toString).collect(Collectors.toList());
    }

    private void touch(int action, float x, float y) {
        // Single-pointer event at (x, y) with time 0, handed straight to the view's onTouchEvent
        // rather than through the activity.
        game.m_view.onTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    /**
     * Sends the key down and then up with the same code, both through the activity's
     * dispatchKeyEvent.
     */
    private void key(int keyCode) {
        game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
    }

    // ---------------------------------------------------------------- touch

    @Test
    public void firstFingerReachesTheEngineInOrderOnTheNextFrame() {
        // In the expected strings the second argument is the MotionEvent action code: DOWN 0, UP
        // 1, MOVE 2.
        touch(MotionEvent.ACTION_DOWN, 10, 20);
        touch(MotionEvent.ACTION_MOVE, 30, 40);
        touch(MotionEvent.ACTION_UP, 31, 41);
        assertEquals("not before the frame", List.of(), calls("nativeTouchEvent"));
        frame();
        assertEquals(List.of("nativeTouchEvent(0, 0, 10, 20)", "nativeTouchEvent(0, 2, 30, 40)", "nativeTouchEvent(0, 1, 31, 41)"),
                calls("nativeTouchEvent"));
    }

    @Test
    public void secondFingerIsIgnored() {
        // Two pointers, ids 0 and 1: pointer 0 at (5, 6), pointer 1 at (50, 60).
        MotionEvent.PointerProperties[] props = { new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties() };
        props[0].id = 0;
        props[1].id = 1;
        MotionEvent.PointerCoords[] coords = { new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords() };
        coords[0].x = 5;
        coords[0].y = 6;
        coords[1].x = 50;
        coords[1].y = 60;
        // ACTION_POINTER_DOWN with pointer index 1 packed above ACTION_POINTER_INDEX_SHIFT, which
        // means the second finger going down.
        int secondDown = MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        // Both events carry both pointers; only the MOVE reaches the engine, and it carries
        // pointer 0's coordinates, so neither the second finger's down nor its position is passed
        // on.
        for (int action : new int[] { secondDown, MotionEvent.ACTION_MOVE })
            game.m_view.onTouchEvent(MotionEvent.obtain(0, 0, action, 2, props, coords, 0, 0, 1, 1, 0, 0, InputDevice.SOURCE_TOUCHSCREEN, 0));
        frame();
        assertEquals(List.of("nativeTouchEvent(0, 2, 5, 6)"), calls("nativeTouchEvent"));
    }

    @Test
    public void inLevelSelectionAMoveIsPassedOnlyPast20AcrossAnd10Down() {
        // Turns on the engine's level-selection mode, in which small drags are dropped.
        Engine.isInLevelSelection = 1;
        touch(MotionEvent.ACTION_DOWN, 100, 100);
        touch(MotionEvent.ACTION_MOVE, 130, 105); // far enough across, not down
        touch(MotionEvent.ACTION_MOVE, 110, 120); // far enough down, not across
        // Measured from the down at (100, 100): (130, 105) is 30 across but only 5 down, and (110,
        // 120) is 20 down but only 10 across. Only (125, 115), 25 across and 15 down, clears both
        // thresholds, so it is the single MOVE sent.
        touch(MotionEvent.ACTION_MOVE, 125, 115);
        frame();
        assertEquals(List.of("nativeTouchEvent(0, 0, 100, 100)", "nativeTouchEvent(0, 2, 125, 115)"), calls("nativeTouchEvent"));
    }

    @Test
    public void touchPadGivesTheDirectionOfItsWedge() {
        // the left pad's centre is (193.2, 180); (280, 330) lies in its UP wedge, near its rim
        for (float[] point : new float[][] { { 300, 180 }, { 80, 180 }, { 280, 330 } }) {
            // Android keycodes: (300, 180) right of the centre gives 22 (DPAD_RIGHT) and (80, 180)
            // left of it gives 21 (DPAD_LEFT). These presses go out at once, with no frame drawn.
            MotionEvent event = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, point[0], point[1], 0);
            // The SOURCE_TOUCHPAD source sends the event to the pad's direction handling instead
            // of the screen-touch path, so no nativeTouchEvent follows.
            event.setSource(InputDevice.SOURCE_TOUCHPAD);
            game.m_view.onTouchEvent(event);
        }
        assertEquals(List.of("nativeTouchKeyPressed(22)", "nativeTouchKeyPressed(21)", "nativeTouchKeyPressed(19)"), calls("nativeTouchKeyPressed"));
        frame();
        assertEquals("no touch event", List.of(), calls("nativeTouchEvent"));
    }

    // ---------------------------------------------------------------- keys

    @Test
    @Config(qualifiers = "qwerty")
    public void keyboardKeysReachTheEngine() {
        // DPAD_UP through DPAD_RIGHT are the consecutive codes 19 to 22, so the loop covers all
        // four directions. Each one must be pressed and released under its own Android code, and
        // the qwerty qualifier gives the configuration a keyboard.
        for (int code = KeyEvent.KEYCODE_DPAD_UP; code <= KeyEvent.KEYCODE_DPAD_RIGHT; code++) {
            key(code);
            assertTrue(calls("nativeKeyPressed").contains("nativeKeyPressed(" + code + ")"));
            assertTrue(calls("nativeKeyReleased").contains("nativeKeyReleased(" + code + ")"));
        }
        // Clears the record so the next assertion sees only what BACK, ENTER and A produce.
        Engine.reset();
        key(KeyEvent.KEYCODE_BACK);
        key(KeyEvent.KEYCODE_ENTER);
        key(KeyEvent.KEYCODE_A);
        // BACK gives a press of main.FMKKeyCodes.KEYCODE_DELETE followed by nativeBack. ENTER
        // arrives as 109 and A as 97, not as their Android codes 66 and 29.
        assertEquals(List.of("nativeKeyPressed(" + main.FMKKeyCodes.KEYCODE_DELETE + ")", "nativeBack()", "nativeKeyPressed(109)",
                "nativeKeyPressed(97)"), calls("nativeKeyPressed", "nativeBack"));
        // Only ENTER's release is checked; nothing here says whether BACK or A send releases.
        assertTrue(calls("nativeKeyReleased").contains("nativeKeyReleased(109)"));
    }

    @Test
    public void menuWithoutKeyboardOrControllerMakesInvincible() {
        // With no qwerty qualifier and controllers not enabled, MENU becomes a single
        // nativeSetInvincible call.
        key(KeyEvent.KEYCODE_MENU);
        assertEquals(List.of("nativeSetInvincible()"), calls("nativeSetInvincible"));
    }

    @Test
    @Config(qualifiers = "qwerty")
    public void whileAnInterstitialIsShownBackReachesNothingUntilDismissOrResume() {
        // Marks a Fyber interstitial for game_resume as on screen, as the ad library's display
        // callback would.
        game.didDisplayAd("game_resume", NMALib.ManagerType.FYBER, NMALib.ADType.INTERSTITIAL);
        key(KeyEvent.KEYCODE_BACK);
        // While it is shown, BACK yields neither the DELETE press nor nativeBack.
        assertEquals(List.of(), calls("nativeKeyPressed", "nativeBack"));

        // Dismissing the ad lets the next BACK through.
        game.didDismissAd("game_resume", NMALib.ManagerType.FYBER, NMALib.NMAStatus.NMA_DISMISS_STATUS_CLOSED, NMALib.ADType.INTERSTITIAL);
        key(KeyEvent.KEYCODE_BACK);
        assertEquals(1, calls("nativeBack").size());

        // A second interstitial is shown and never dismissed. Pause, focus loss, resume and focus
        // gain, in that order, are enough to let BACK through again, so the count rises from 1 to
        // 2.
        game.didDisplayAd("game_resume", NMALib.ManagerType.FYBER, NMALib.ADType.INTERSTITIAL);
        controller.pause();
        controller.windowFocusChanged(false);
        controller.resume();
        controller.windowFocusChanged(true);
        key(KeyEvent.KEYCODE_BACK);
        assertEquals(2, calls("nativeBack").size());
    }

    @Test
    @Config(qualifiers = "qwerty")
    public void backReleasedOnTheActivityIsOneBack() {
        // onKeyUp called directly on the activity, with no down event before it, returns true and
        // gives exactly one nativeBack.
        assertTrue(game.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK)));
        assertEquals(1, calls("nativeBack").size());
    }

    // ---------------------------------------------------------------- text box

    @Test
    public void inputBoxShowsFiltersValidatesAndHides() {
        EditText box = game.m_editText0;
        // The first argument is the length limit that the assertion below relies on. The third is
        // the box id that getDisplayedText and nativeValidateEntry use. Next come the margins and
        // size checked below, then the starting text and the hint.
        renderer.show_inputBox(4, 0, 2, 10, 20, 200, 40, "ab", "Your name");
        assertEquals(View.VISIBLE, box.getVisibility());
        assertEquals("ab", box.getText().toString());
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) box.getLayoutParams();
        assertEquals(List.of(10, 20, 200, 40), List.of(params.leftMargin, params.topMargin, params.width, params.height));

        // Each append passes through the box's filters in turn: "!" is refused, "-" and "x" bring
        // the text to four characters, and "9" is cut by the limit, leaving ab-x.
        for (String typed : new String[] { "!", "-", "x", "9" })
            box.getText().append(typed);
        assertEquals("length cut at 4, '!' dropped", "ab-x", renderer.getDisplayedText(2));

        // The keyboard's Done action sends the current text and the box id to the engine.
        box.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals(List.of("nativeValidateEntry(ab-x, 2)"), calls("nativeValidateEntry"));

        // Clearing box 2 empties its displayed text; showing it again with an empty starting text
        // keeps it empty, and the hint is shown instead.
        renderer.resetInputBoxText(2);
        assertEquals("", renderer.getDisplayedText(2));
        renderer.show_inputBox(8, 0, 2, 0, 0, 100, 30, "", "Your name");
        assertEquals("", box.getText().toString());
        assertEquals("Your name", box.getHint().toString());
        renderer.hide_inputBox();
        assertEquals(View.GONE, box.getVisibility());
    }

    @Test
    public void engineShowsTheKeyboardBox() {
        // JShowHideKeyboard is given only the show flag 1, from inside a render as the engine
        // calls it; the text and width checked below are not passed by the test.
        Engine.duringRender = () -> renderer.JShowHideKeyboard(1);
        frame();
        assertEquals(View.VISIBLE, game.m_editText0.getVisibility());
        assertEquals("player", game.m_editText0.getText().toString());
        assertEquals(500, game.m_editText0.getLayoutParams().width);
    }

    @Test
    public void engineShowsTheKeyboardBoxAgainAfterHidingIt() {
        // The player's edit "ace" does not survive a hide and a second show; the box comes back
        // with "player".
        Engine.duringRender = () -> renderer.JShowHideKeyboard(1);
        frame();
        game.m_editText0.setText("ace");
        Engine.duringRender = () -> renderer.JShowHideKeyboard(0);
        frame();
        Engine.duringRender = () -> renderer.JShowHideKeyboard(1);
        frame();
        assertEquals("player", game.m_editText0.getText().toString());
    }

    @Test
    public void enterInTheBoxSendsAPressOnceThenReleases() {
        main.m_bEnableController = true; // the box takes the keyboard as it is shown
        renderer.show_inputBox(8, 0, 1, 0, 0, 100, 30, "ab", null);
        // Two down-up pairs of Enter are sent to the box itself, not the activity. The expected
        // list has only one press of 109 but three releases.
        for (int i = 0; i < 2; i++) {
            game.m_editText0.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
            game.m_editText0.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        }
        assertEquals(List.of("nativeKeyPressed(109)", "nativeKeyReleased(109)", "nativeKeyReleased(109)", "nativeKeyReleased(109)"),
                calls("nativeKeyPressed", "nativeKeyReleased"));
    }

    // ---------------------------------------------------------------- audio

    @Test
    public void audioRequestsOfAFrameApplyAfterTheRenderOnTheChannels() {
        FrameworkAudioManager audio = renderer.m_audioManager;
        // The lambda runs inside nativeRender; the first assertion shows that playMusic issued
        // here has not started anything yet.
        Engine.duringRender = () -> {
            assertEquals("before the render is over nothing plays", 0, audio.isPlayingMusic(0));
            renderer.playMusic(0, false);
            renderer.playMusic(1, true);
        };
        frame();
        // After the frame, channel 0 plays once and channel 1 loops, as the second argument of
        // each playMusic asked.
        assertEquals(1, audio.isPlayingMusic(0));
        assertFalse(audio.mp[0].isLooping());
        assertTrue(audio.mp[1].isLooping());

        Engine.duringRender = () -> {
            // The volume change for channel 1 from 5 and 10 and the pause of channel 0 both take
            // effect only when this frame ends.
            renderer.setVolume(1, 5, 10);
            renderer.pauseMusic(0);
        };
        frame();
        assertEquals(0, audio.isPlayingMusic(0));
        assertEquals(0.325f, ((ShadowMediaPlayer) Shadow.extract(audio.mp[1])).getLeftVolume(), 0.001f);

        Engine.duringRender = () -> {
            renderer.resumeMusic(0);
            renderer.stopMusic(1);
            renderer.playMusic(1, false); // stop comes before play: channel 1 restarts
        };
        frame();
        assertEquals(1, audio.isPlayingMusic(0));
        assertEquals(1, audio.isPlayingMusic(1));
        // Channel 1 stops looping because the new playMusic(1, false) replaced the looping play
        // from the first frame.
        assertFalse(audio.mp[1].isLooping());

        // Advancing the main looper by 60 ms takes the clock past that window after the previous
        // frame's music start.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(60)); // an effect right after a music start is dropped
        Engine.duringRender = () -> renderer.playMusic(9, false);
        frame();
        assertNotEquals("the effect went to the SoundPool", 0, FrameworkAudioManager.playedSounds[1]);
    }

    @Test
    public void audioRequestsAreIgnoredWhilePaused() {
        // A request made while paused and unfocused is dropped rather than kept: after resuming
        // and drawing a frame, channel 2 is still silent.
        controller.pause();
        controller.windowFocusChanged(false);
        renderer.playMusic(2, false);
        controller.resume();
        controller.windowFocusChanged(true);
        frame();
        assertEquals(0, renderer.m_audioManager.isPlayingMusic(2));
    }

    @Test
    public void pauseAllAndResumeAllPauseAndResumeThePlayingChannels() {
        // Channel 3 loops, so it is still playing when pauseAll runs a frame later; pauseAll and
        // resumeAll are also requested inside a render and apply with that frame.
        Engine.duringRender = () -> renderer.playMusic(3, true);
        frame();
        Engine.duringRender = () -> renderer.pauseAll();
        frame();
        assertEquals(0, renderer.m_audioManager.isPlayingMusic(3));
        Engine.duringRender = () -> renderer.resumeAll();
        frame();
        assertEquals(1, renderer.m_audioManager.isPlayingMusic(3));
    }

    @Test
    public void ringerOrMusicVolumeChangeIsReportedOnce() {
        AudioManager audio = (AudioManager) game.getSystemService(Context.AUDIO_SERVICE);
        // Each change is followed by two frames, and the expected list holds one call per change,
        // so a frame that sees no new change reports nothing.
        audio.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
        frame();
        frame();
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
        frame();
        frame();
        assertEquals(List.of("nativeSetAudioEnable(1, 0)", "nativeSetAudioEnable(1, 5)"), calls("nativeSetAudioEnable"));
    }

    // ---------------------------------------------------------------- orientation

    @Test
    public void orientationChangeReinitialisesTheEngineOnTheNextSurfaceChange() {
        // ShadowDisplay lets the test set the real screen size, which is kept in step with the
        // surface sizes passed below.
        ShadowDisplay display = Shadow.extract(game.getWindowManager().getDefaultDisplay());
        // changeOrientation requests landscape at once; the engine is reinitialised only at the
        // following surface change.
        renderer.changeOrientation();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, game.getRequestedOrientation());
        display.setRealWidth(470);
        display.setRealHeight(320);
        GameDriver.surfaceChanged(game, 470, 320);
        // flipScreen switches the request back to portrait.
        renderer.flipScreen();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, game.getRequestedOrientation());
        display.setRealWidth(320);
        display.setRealHeight(470);
        GameDriver.surfaceChanged(game, 320, 470);
        // The portrait size is reported twice but only one reinit follows it, so a surface change
        // with no orientation change pending does nothing. nativeInit is never called again, and
        // the last reinit argument is 1 for landscape and 0 for portrait.
        GameDriver.surfaceChanged(game, 320, 470);
        assertEquals(List.of("nativeReinit(470, 320, 1)", "nativeReinit(320, 470, 0)"), calls("nativeReinit", "nativeInit"));
    }

    // ---------------------------------------------------------------- engine services

    @Test
    public void vibrateOncePerFrameWithTheLastValue() {
        ShadowVibrator vibrator = Shadow.extract(game.getSystemService(Vibrator.class));
        // Two requests in one render: only the last one, 250 ms, is carried out when the frame
        // ends.
        Engine.duringRender = () -> {
            renderer.setVibrate(100);
            renderer.setVibrate(250);
        };
        frame();
        assertTrue(vibrator.isVibrating());
        assertEquals(250, vibrator.getMilliseconds());
        // Clears the vibrating state so the next frame's result is judged on its own.
        ShadowVibrator.reset();
        Engine.duringRender = null;
        frame();
        assertFalse("nothing asked this frame", vibrator.isVibrating());
    }

    @Test
    public void openURLInBrowserOpensAChooserForTheUrl() {
        // The URL goes into an ACTION_VIEW intent wrapped in a chooser, so the player picks which
        // app opens it.
        renderer.openURLInBrowser("http://example.com/more");
        Intent chooser = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent view = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://example.com/more", view.getDataString());
    }

    @Test
    public void keepScreenOnChangesOnlyWhenTheValueChanges() {
        // forceDeviceLightOn only records the wish; the view's keep-screen-on flag is applied at
        // the next frame, and only when the wished value differs from the last one applied.
        renderer.forceDeviceLightOn(true);
        GameDriver.drawFrame(game);
        assertTrue(game.m_view.getKeepScreenOn());
        // The flag is cleared outside the game; asking for true again is no change, so the frame
        // leaves the flag false.
        game.m_view.setKeepScreenOn(false);
        renderer.forceDeviceLightOn(true);
        GameDriver.drawFrame(game);
        assertFalse("same value: left alone", game.m_view.getKeepScreenOn());
        // Asking for false is a change from the last applied true, so the frame clears the flag
        // the test had just set.
        renderer.forceDeviceLightOn(false);
        game.m_view.setKeepScreenOn(true);
        GameDriver.drawFrame(game);
        assertFalse(game.m_view.getKeepScreenOn());
    }

    @Test
    public void stopDrawMakesFramesDrawNothing() {
        // With stopDraw(true) a frame makes no engine call at all, not even nativeRender;
        // stopDraw(false) brings back one nativeRender per frame.
        main.stopDraw(true);
        frame();
        assertEquals(List.of(), Engine.calls());
        main.stopDraw(false);
        frame();
        assertEquals(1, calls("nativeRender").size());
    }

    @Test
    public void flurryEventsAndTheVersionEventAreLogged() {
        // The launch in start() has already logged one Version event; these lines are the
        // baseline.
        List<String> before = flurryEvents();
        assertEquals("the version event of the first start", 1, before.stream().filter(e -> e.startsWith("event Version ")).count());
        // The eight calls below are expected to give only seven events, so one of types 0 to 7
        // logs nothing, and three of the events leave out the second value "win".
        String[] names = { "level_stats {level=3: win}", "challenge_level_stats {challenge_level=3: win}", "continue_level_stats {continue_level=3}",
                "time_to_complete_level_stats {time_to_complete_level=3: win}", "powerup_stats {powerup=3}", "satellite_stats {satellite=3}",
                "challenge_time_spent_stats {challenge_time_spent=3: win}" };
        for (int type = 0; type <= 7; type++)
            renderer.newFlurryEvent(type, "3", "win");
        // The expected event lists item=ship but not price=5.
        main.logEventWithParameters("shop", new String[] { "item", "price" }, new String[] { "ship", "5" }, 1);
        // Only lines logged after the baseline are compared.
        List<String> events = flurryEvents().subList(before.size(), flurryEvents().size());
        List<String> expected = new ArrayList<>();
        for (String name : names)
            expected.add("event " + name);
        expected.add("event shop {item=ship}");
        assertEquals(expected, events);

        // A second launch in the same process does not log the Version event again while the
        // version code is unchanged.
        Robolectric.buildActivity(main.class).setup();
        assertEquals("once per version code", 1, flurryEvents().stream().filter(e -> e.startsWith("event Version ")).count());
    }

    private static List<String> flurryEvents() {
        // Keeps the message of each FlurryAgent log entry that begins with "event ", in log order.
        return ShadowLog.getLogsForTag("FlurryAgent").stream().map(l -> l.msg).filter(m -> m.startsWith("event ")).collect(Collectors.toList());
    }

    // ---------------------------------------------------------------- controllers

    private InputDevice pad;

    /** An event from the gamepad, as the device reports it. */
    private <T extends android.view.InputEvent> T fromPad(T event) {
        ((ShadowInputEvent) Shadow.extract(event)).setDevice(pad);
        return event;
    }

    /**
     * Builds device 7 with gamepad and joystick sources and X, Y and HAT_X axes ranging over
     * -1..1, registers it with Robolectric's InputManager so the game's device lookups find it,
     * and keeps it in pad for fromPad.
     */
    private InputDevice attachGamepad() {
        InputDevice pad = new InputDevice.Builder().setId(7).setName("Gamepad")
                .setSources(InputDevice.SOURCE_GAMEPAD | InputDevice.SOURCE_JOYSTICK)
                .addMotionRange(MotionEvent.AXIS_X, InputDevice.SOURCE_JOYSTICK, -1, 1, 0, 0, 0)
                .addMotionRange(MotionEvent.AXIS_Y, InputDevice.SOURCE_JOYSTICK, -1, 1, 0, 0, 0)
                .addMotionRange(MotionEvent.AXIS_HAT_X, InputDevice.SOURCE_JOYSTICK, -1, 1, 0, 0, 0).build();
        ShadowInputManager inputs = Shadow.extract(game.getSystemService(InputManager.class));
        inputs.addInputDevice(pad);
        this.pad = pad;
        return pad;
    }

    private void padKey(int action, int keyCode) {
        // Device id 7 matches the attached pad, and fromPad also sets the device object on the
        // event.
        game.m_view.dispatchKeyEvent(fromPad(new KeyEvent(0, 0, action, keyCode, 0, 0, 7, 0, 0, InputDevice.SOURCE_GAMEPAD)));
    }

    private void stick(float x, float y) {
        stick(0, x, y);
    }

    /** The stick with the D-pad's horizontal hat axis. */
    private void stick(float hatX, float x, float y) {
        MotionEvent.PointerProperties[] props = { new MotionEvent.PointerProperties() };
        props[0].id = 0;
        MotionEvent.PointerCoords[] coords = { new MotionEvent.PointerCoords() };
        coords[0].setAxisValue(MotionEvent.AXIS_HAT_X, hatX);
        coords[0].setAxisValue(MotionEvent.AXIS_X, x);
        coords[0].setAxisValue(MotionEvent.AXIS_Y, y);
        // A single pointer carries the hat and stick axes and is sent as a joystick MOVE from
        // device 7 through dispatchGenericMotionEvent.
        game.m_view.dispatchGenericMotionEvent(fromPad(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 1, props, coords, 0, 0, 1, 1, 7, 0,
                InputDevice.SOURCE_JOYSTICK, 0)));
    }

    @Test
    public void gamepadReachesTheEngineAsAGooglePlayBuildHasIt() {
        main.m_bEnableController = true;
        NwControllerManager.onCreate(NwControllerManager.ControllerType.HID_CONTROLLER);
        attachGamepad();
        Engine.controllerMode = 1;
        // One frame after the pad is attached, with controllerMode 1, the engine is told that a
        // controller is connected.
        frame();
        assertEquals(List.of("SetControllerConnected(1)"), calls("SetControllerConnected"));

        padKey(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_UP);
        frame();
        frame();
        padKey(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_UP);
        frame();
        // Down, two frames, up and a final frame give three presses of 19 in total.
        assertEquals("pressed, then again each frame until released", List.of("nativeKeyPressed(19)", "nativeKeyPressed(19)",
                "nativeKeyPressed(19)"), calls("nativeKeyPressed"));

        Engine.reset();
        Engine.controllerMode = 1;
        frame();
        padKey(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_A);
        padKey(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_B);
        // To the engine, A is 109 and B is 108. The stick at x 0.5, y 0.05 counts as right (22)
        // only, because the small y gives no down press, and 22 appears twice by the end of the
        // frame.
        stick(0.5f, 0.05f);
        frame();
        assertEquals(List.of("nativeKeyPressed(109)", "nativeKeyPressed(108)", "nativeKeyPressed(22)", "nativeKeyPressed(22)"),
                calls("nativeKeyPressed"));

        Engine.reset();
        ShadowInputManager inputs = Shadow.extract(game.getSystemService(InputManager.class));
        // After the device is removed, the next frame tells the engine the controller is gone.
        inputs.removeInputDevice(pad.getId());
        frame();
        assertEquals(List.of("SetControllerConnected(0)"), calls("SetControllerConnected"));
    }

    @Test
    public void joystickPressesAndReleasesTheKeysOfItsDirection() {
        main.m_bEnableController = true;
        // Each call presses its direction and releases it at once: y -1 gives down (20) and y 1
        // gives up (19). (-1, 0.5) gives left (21) and then up (19), horizontal first.
        game.m_view.onJoystickEvent(0, 0f, -1f); // down
        game.m_view.onJoystickEvent(0, 0f, 1f); // up
        game.m_view.onJoystickEvent(0, -1f, 0.5f); // left and up
        assertEquals(List.of("nativeKeyPressed(20)", "nativeKeyReleased(20)", "nativeKeyPressed(19)", "nativeKeyReleased(19)",
                "nativeKeyPressed(21)", "nativeKeyReleased(21)", "nativeKeyPressed(19)", "nativeKeyReleased(19)"),
                calls("nativeKeyPressed", "nativeKeyReleased"));
    }

    @Test
    public void gamepadStickMovesWhileTheDpadIsHeldAndSelectIsItsOwnButton() {
        main.m_bEnableController = true;
        NwControllerManager.onCreate(NwControllerManager.ControllerType.HID_CONTROLLER);
        attachGamepad();
        Engine.controllerMode = 1;
        frame();
        stick(-1f, 0f, 0.5f); // D-pad held left while the stick goes down
        // Both presses arrive at once, with no frame: the hat's left (21) and then the stick's
        // down (20), so holding the D-pad does not block the stick.
        assertEquals(List.of("nativeKeyPressed(21)", "nativeKeyPressed(20)"), calls("nativeKeyPressed"));

        // SELECT sets the HID controller's NWIC_SELECT element and leaves NWIC_PAUSE unset.
        padKey(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_SELECT);
        assertTrue(NwInputControllerLib.getStateOfController(NWIC_Type.NWIC_TYPE_HID, NWIC_Element.NWIC_SELECT).isPressed);
        assertFalse(NwInputControllerLib.getStateOfController(NWIC_Type.NWIC_TYPE_HID, NWIC_Element.NWIC_PAUSE).isPressed);
    }

    @Test
    public void aGamepadGoneBeforeItsAddedCallbackIsIgnored() throws Exception {
        main.m_bEnableController = true;
        NwControllerManager.onCreate(NwControllerManager.ControllerType.HID_CONTROLLER);
        Object hid = NwInputControllerLib.getInstalledInputController(NWIC_Type.NWIC_TYPE_HID);
        // Reaches the HID controller's private InputDeviceListener by reflection, so its added
        // callback can be called late.
        Field listener = hid.getClass().getDeclaredField("connectionListener");
        listener.setAccessible(true);
        InputDevice pad = attachGamepad();
        // The device is removed from the input manager before the listener hears that it was
        // added, the order in which a queued callback could arrive; the late callback must leave
        // the controller counted as not connected.
        Shadow.<ShadowInputManager>extract(game.getSystemService(InputManager.class)).removeInputDevice(pad.getId());
        ((InputManager.InputDeviceListener) listener.get(hid)).onInputDeviceAdded(pad.getId()); // queued before the removal
        assertFalse(NwControllerManager.isControllerConnected(3));
    }

    @Test
    public void aRecreatedGameInstallsItsOwnController() throws Exception {
        main.m_bEnableController = true;
        NwControllerManager.onCreate(NwControllerManager.ControllerType.HID_CONTROLLER);
        // Keeps the controller installed by the first activity; once that activity is destroyed
        // and a new one is launched and set up the same way, a different instance must be
        // installed.
        Object first = NwInputControllerLib.getInstalledInputController(NWIC_Type.NWIC_TYPE_HID);
        controller.pause().stop().destroy();
        game = (main) GameDriver.launch().get();
        main.m_bEnableController = true;
        NwControllerManager.onCreate(NwControllerManager.ControllerType.HID_CONTROLLER);
        assertNotEquals(first, NwInputControllerLib.getInstalledInputController(NWIC_Type.NWIC_TYPE_HID));
    }

    @Test
    public void hidAndMogaInstallsBothAndAMogaKeyReachesTheEngine() {
        main.m_bEnableController = true;
        NwControllerManager.onCreate(NwControllerManager.ControllerType.HID_AND_MOGA_CONTROLLER);
        assertTrue(NwInputControllerLib.getInstalledInputController(NWIC_Type.NWIC_TYPE_HID) != null);
        // The Moga controller is also a ControllerListener, so the test pushes Moga key events
        // into it directly; code 20 comes out as a press and then a release of 20.
        ControllerListener moga = (ControllerListener) NwInputControllerLib.getInstalledInputController(NWIC_Type.NWIC_TYPE_MOGA);
        moga.onKeyEvent(new com.bda.controller.KeyEvent(com.bda.controller.KeyEvent.ACTION_DOWN, 20));
        moga.onKeyEvent(new com.bda.controller.KeyEvent(com.bda.controller.KeyEvent.ACTION_UP, 20));
        assertEquals(List.of("nativeKeyPressed(20)", "nativeKeyReleased(20)"), calls("nativeKeyPressed", "nativeKeyReleased"));
    }

    @Test
    public void mogaStickPushedLeftPressesLeftAndTheConnectionOutlastsAPause() {
        main.m_bEnableController = true;
        NwControllerManager.onCreate(NwControllerManager.ControllerType.HID_AND_MOGA_CONTROLLER);
        Engine.controllerMode = 1;
        frame();
        // The Moga controller of this activity; report delivers state and motion events to the
        // game's listener.
        Controller moga = Controller.getInstance(game);
        moga.report(new StateEvent(1, 1)); // connected
        controller.pause();
        controller.resume();
        // The connection reported before the pause still counts after the resume.
        assertTrue(NwControllerManager.isControllerConnected(0));
        moga.report(new StateEvent(4, 1)); // a Moga Pro
        // Stick fully left with the other axes at 0 gives one press of 21, with no frame needed.
        moga.report(new com.bda.controller.MotionEvent(-1f, 0f, 0f, 0f));
        assertEquals(List.of("nativeKeyPressed(21)"), calls("nativeKeyPressed"));
        assertTrue("a Pro's extra buttons", NwInputControllerLib.isSupportedInputController(NWIC_Type.NWIC_TYPE_MOGA, NWIC_Element.NWIC_BUTTON_6));
    }

    // ---------------------------------------------------------------- ads

    private void awaitAdManagers() throws InterruptedException {
        // Drains the activities started during the launch, so later
        // getNextStartedActivityForResult calls see only ad launches.
        while (shadowOf(game).getNextStartedActivityForResult() != null)
            ; // the starts of the launch
        // the configuration is fetched, parsed and saved, then the managers start on the main thread
        for (int i = 0; i < 200 && !(FyberManager.getInstance().isInitialised() && AdMobManager.getInstance().isInitialised()
                && FlurryAdManager.getInstance().isInitialised()); i++) {
            // Polls at most 200 times, 50 ms apart (about 10 s), drawing a frame each time so
            // main-thread work can run. It returns without failing if the managers are still not
            // ready.
            Thread.sleep(50);
            frame();
        }
    }

    @Test
    public void gameResumeShowsAnAdEverySecondRequestAndAShownAdBlocksKeys() throws Exception {
        awaitAdManagers();
        // With versionHasAds 0, a launch request starts nothing.
        Engine.versionHasAds = 0;
        renderer.callLaunchAdManager("game_over");
        frame();
        assertNull("no ads in this version", shadowOf(game).getNextStartedActivityForResult());

        Engine.versionHasAds = 1;
        // With ads on, game_resume shows an ad on every second request. The first request starts
        // nothing; the second starts the interstitial with request code 12 and marks it displayed,
        // and after that BACK reaches nothing.
        renderer.callLaunchAdManager("game_resume");
        frame();
        assertNull("first request", shadowOf(game).getNextStartedActivityForResult());
        renderer.callLaunchAdManager("game_resume");
        frame();
        assertEquals(12, shadowOf(game).getNextStartedActivityForResult().requestCode);
        assertTrue(main.isInterstitialDisplayed());
        key(KeyEvent.KEYCODE_BACK);
        assertEquals(List.of(), calls("nativeBack"));
    }

    @Test
    public void gameResumeShowsAtOnceAfterAFailedLoad() throws Exception {
        awaitAdManagers();
        controller.pause();
        controller.windowFocusChanged(false);
        renderer.callLaunchAdManager("game_over"); // loaded while the game is away: fails
        frame();
        controller.resume();
        controller.windowFocusChanged(true);
        Thread.sleep(1100); // no launch within a second of a failure
        // After a failed load, the next game_resume request shows the ad at once instead of
        // waiting for a second request.
        renderer.callLaunchAdManager("game_resume");
        frame();
        assertEquals(12, shadowOf(game).getNextStartedActivityForResult().requestCode);
    }

    @Test
    @Config(qualifiers = "qwerty")
    public void aFlurryInterstitialStaysUpUntilClosedThenBackReachesTheEngineAgain() throws Exception {
        awaitAdManagers();
        // level_end goes to a Flurry interstitial that stays up until a frame is drawn, and BACK
        // is blocked meanwhile.
        renderer.callLaunchAdManager("level_end");
        shadowOf(Looper.getMainLooper()).runOneTask(); // the ad is fetched and shown
        assertTrue(main.isInterstitialDisplayed());
        key(KeyEvent.KEYCODE_BACK);
        assertEquals(List.of(), calls("nativeBack"));
        frame(); // the player closes it
        assertFalse(main.isInterstitialDisplayed());
        key(KeyEvent.KEYCODE_BACK);
        assertEquals(1, calls("nativeBack").size());
    }
}
