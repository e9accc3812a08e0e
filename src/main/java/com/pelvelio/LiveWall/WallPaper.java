package com.pelvelio.LiveWall;

import android.app.WallpaperManager;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.IOException;

/** The promotion's reward: the wallpaper bundled with the game (drawable promo_wallpaper). */
public class WallPaper
{
	/** Sets the bundled wallpaper image as the device wallpaper. */
	public static void copyWallPaper(Context context)
	{
		int id = context.getResources().getIdentifier("promo_wallpaper", "drawable", context.getPackageName());
		try
		{
			WallpaperManager.getInstance(context).setBitmap(BitmapFactory.decodeResource(context.getResources(), id));
		}
		catch (IOException e)
		{
			Log.e("WallPaper", "wallpaper not set: " + e.getMessage());
		}
	}
}
