/*
 * Starts the program in its host: mvn -q test -Dtest=GameHost. It launches the launcher activity
 * and follows the activity it starts, with the placement server and the B&N licence service
 * stand-ins running; creates the
 * surface at the display's size, draws frames, pauses and resumes once, and prints what the
 * engine stand-in received. Surefire's default test names do not match it, so mvn test skips it.
 */
package com.vellafen.host;

import android.app.Activity;
import android.graphics.Point;

import com.vellafen.galagase.GameDriver;
import com.vellafen.galagase.main;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class GameHost {
    private static final int FRAMES = 5;

    @Test
    public void run() throws Exception {
        PlacementServer ads = new PlacementServer();
        NookAuthorisationService.register(RuntimeEnvironment.getApplication());
        try {
            ActivityController<? extends Activity> controller = GameDriver.launch();
            Activity activity = controller.get();
            System.out.println("started: " + activity.getClass().getName());
            if (!(activity instanceof main))
                return;
            main game = (main) activity;
            Point size = GameDriver.createSurface(game);
            System.out.println("surface: " + size.x + "x" + size.y);
            for (int i = 0; i < FRAMES; i++)
                GameDriver.drawFrame(game);
            controller.pause();
            controller.windowFocusChanged(false);
            GameDriver.drawFrame(game);
            controller.resume();
            controller.windowFocusChanged(true);
            for (int i = 0; i < FRAMES; i++)
                GameDriver.drawFrame(game);
        } finally {
            ads.stop();
            print(Engine.calls());
        }
    }

    /** Prints the calls in order, a run of the same call once with its count. */
    private static void print(List<Engine.Call> calls) {
        System.out.println("engine calls:");
        for (int i = 0; i < calls.size();) {
            String call = calls.get(i).toString();
            int n = 1;
            while (i + n < calls.size() && calls.get(i + n).toString().equals(call))
                n++;
            System.out.println("  " + call + (n > 1 ? " x" + n : ""));
            i += n;
        }
    }
}
