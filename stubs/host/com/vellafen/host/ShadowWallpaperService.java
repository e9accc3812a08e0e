/*
 * Stand-in for the device's wallpaper service. Robolectric's own shadow of WallpaperManager cannot
 * be loaded on SDK 35 (its methods name android.app.wallpaper classes that this API level lacks),
 * so this one takes its place: it keeps the bitmap set as the system wallpaper.
 */
package com.vellafen.host;

import android.app.WallpaperManager;
import android.graphics.Bitmap;
import android.graphics.Rect;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

@Implements(WallpaperManager.class)
public class ShadowWallpaperService {
    private static Bitmap sSystemWallpaper;

    @Implementation
    protected int setBitmap(Bitmap fullImage, Rect visibleCropHint, boolean allowBackup, int which) {
        if ((which & WallpaperManager.FLAG_SYSTEM) != 0)
            sSystemWallpaper = fullImage;
        return 1;
    }

    /** The bitmap set as the system wallpaper, or null. */
    public static Bitmap systemWallpaper() {
        return sSystemWallpaper;
    }

    @Resetter
    public static void reset() {
        sSystemWallpaper = null;
    }
}
