/*
 * The host side of the game activity, as a device and its GL thread would drive it under
 * Robolectric, which starts no GL thread: it launches the program from its launcher activity,
 * calls the renderer's surface and frame callbacks with a GL10 that does nothing, and gives
 * MediaPlayer the media info of the asset sounds.
 */
package com.vellafen.galagase;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Point;
import android.os.Looper;

import java.lang.reflect.Proxy;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

public final class GameDriver {
    /** A GL10 whose every call does nothing and answers 0, false or null. */
    public static final GL10 GL = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class<?>[] { GL10.class },
            (proxy, method, args) -> {
                Class<?> type = method.getReturnType();
                if (type == boolean.class)
                    return false;
                if (type == int.class)
                    return 0;
                return null;
            });

    private GameDriver() {
    }

    /** The asset sounds are short plain tones: 200 ms each, ready at once. */
    public static void registerSounds() {
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(200, 0));
    }

    /**
     * Builds the launcher activity of the manifest and follows each activity it starts, as the
     * system would, until one starts nothing. Gives the controller of the last one.
     */
    public static ActivityController<? extends Activity> launch() throws ClassNotFoundException {
        registerSounds();
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> launchers = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(intent, 0);
        intent.setClassName(launchers.get(0).activityInfo.packageName, launchers.get(0).activityInfo.name);
        ActivityController<? extends Activity> controller = null;
        while (intent != null) {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            controller = Robolectric.buildActivity(type, intent).setup().windowFocusChanged(true);
            shadowOf(Looper.getMainLooper()).idle();
            intent = shadowOf(controller.get()).getNextStartedActivity();
        }
        return controller;
    }

    public static void surfaceCreated(main game) {
        game.m_view.m_renderer.onSurfaceCreated(GL, null);
    }

    public static void surfaceChanged(main game, int width, int height) {
        game.m_view.m_renderer.onSurfaceChanged(GL, width, height);
    }

    /** The surface at the display's full size, as the first surface change of a device gives it. */
    public static Point createSurface(main game) {
        Point size = new Point();
        game.getWindowManager().getDefaultDisplay().getRealSize(size);
        surfaceCreated(game);
        surfaceChanged(game, size.x, size.y);
        return size;
    }

    /** One frame of the GL thread, then what it posted to the main thread. */
    public static void drawFrame(main game) {
        game.m_view.m_renderer.onDrawFrame(GL);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
