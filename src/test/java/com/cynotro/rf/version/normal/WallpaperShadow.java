package com.cynotro.rf.version.normal;

import android.app.WallpaperManager;
import android.graphics.Bitmap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The host's wallpaper: keeps the last picture set. Robolectric 4.18.1's own wallpaper shadow needs
 * a class that SDK 35 lacks, so the tests that set a wallpaper use this one.
 */
@Implements(WallpaperManager.class)
public class WallpaperShadow {
	/**
	 * Static: one picture shared by every manager, kept until the next setBitmap.
	 */
	static Bitmap wallpaper;

	@Implementation
	protected void setBitmap(Bitmap bitmap) {
		wallpaper = bitmap;
	}
}
