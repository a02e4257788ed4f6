package me.vellano.naturewallpapers;

import android.app.WallpaperManager;
import android.graphics.Bitmap;
import android.graphics.Rect;

import java.io.IOException;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Keeps the bitmap that the app sets as wallpaper (Robolectric's own shadow fails on SDK 35), or
 * fails as a full disk would while fail is set.
 */
@Implements(WallpaperManager.class)
public class ShadowWallpaperManager {
	static Bitmap wallpaper;
	static boolean fail;

	@Implementation
	protected int setBitmap(Bitmap bitmap, Rect visibleCropHint, boolean allowBackup, int which) throws IOException {
		if (fail) {
			throw new IOException("No space left on device");
		}
		wallpaper = bitmap;
		return 1;
	}
}
