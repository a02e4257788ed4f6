package me.vellano.naturewallpapers;

import com.facebook.soloader.SoLoader;

/**
 * The app under Robolectric, where there is no native library folder for SoLoader to read.
 */
public class TestWallpaperApplication extends WallpaperApplication {

	@Override
	public void onCreate() {
		SoLoader.setInTestMode();
		super.onCreate();
	}
}
