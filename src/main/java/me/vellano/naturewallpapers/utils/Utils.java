package me.vellano.naturewallpapers.utils;

import android.content.Context;

import java.io.File;

public class Utils {

	/**
	 * The file of that name in the app's disk cache folder.
	 */
	public static File getDiskCacheDir(Context context, String uniqueName) {
		return new File(context.getCacheDir(), uniqueName);
	}
}
