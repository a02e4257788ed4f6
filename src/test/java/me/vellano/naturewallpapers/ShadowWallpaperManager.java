package me.vellano.naturewallpapers;

import android.app.WallpaperManager;
import android.graphics.Bitmap;
import android.graphics.Rect;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Keeps the bitmap that the app sets as wallpaper (Robolectric's own shadow fails on SDK 35).
 */
@Implements(WallpaperManager.class)
public class ShadowWallpaperManager {
	static Bitmap wallpaper;

	@Implementation
	protected int setBitmap(Bitmap bitmap, Rect visibleCropHint, boolean allowBackup, int which) {
		wallpaper = bitmap;
		return 1;
	}
}
