/*
 * Stores one long, the time the last interstitial was shown, in the private "app_preferences"
 * file. getInstance builds a new object on each call over the application context, so every
 * instance reads and writes the same file.
 */
package me.vellano.naturewallpapers;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's stored settings: the time the last interstitial was shown.
 */
public class AppPreferences {
	private static final String INTERSTITIAL_LAST_TIME = "interstitial_last_time";
	private final SharedPreferences prefs;

	private AppPreferences(Context context) {
		prefs = context.getSharedPreferences("app_preferences", Context.MODE_PRIVATE);
	}

	public static AppPreferences getInstance(Context context) {
		return new AppPreferences(context.getApplicationContext());
	}

	public long getInterstitialLastTime() {
		// Gives 0 when nothing has been stored yet.
		return prefs.getLong(INTERSTITIAL_LAST_TIME, 0);
	}

	public void setInterstitialLastTime(long time) {
		// apply writes to disk in the background, but reads through prefs see the new value at
		// once.
		prefs.edit().putLong(INTERSTITIAL_LAST_TIME, time).apply();
	}
}
