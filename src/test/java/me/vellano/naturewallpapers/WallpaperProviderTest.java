/*
 * Checks that WallpaperProvider.saveToDisk writes a list to the cache file "images" and that a
 * later save replaces it. readCache reads the file back with Java serialization as an ArrayList of
 * Wallpaper.
 */
package me.vellano.naturewallpapers;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.util.ArrayList;

import me.vellano.naturewallpapers.data.model.Wallpaper;
import me.vellano.naturewallpapers.utils.Utils;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class WallpaperProviderTest {

	@Test
	public void saveToDiskReplacesTheCachedList() throws Exception {
		WallpaperProvider provider = new WallpaperProvider(RuntimeEnvironment.getApplication());
		ArrayList<Wallpaper> all = provider.getAllWallpapers();
		provider.saveToDisk(all);
		assertEquals(56, readCache().size());

		// subList(3, 5) holds items 3 and 4. It is copied into a new ArrayList because a sublist
		// view is not Serializable.
		ArrayList<Wallpaper> few = new ArrayList<>(all.subList(3, 5));
		provider.saveToDisk(few);
		ArrayList<Wallpaper> cached = readCache();
		// Two items, not 58, shows the second save overwrote the file rather than appending.
		assertEquals(2, cached.size());
		assertEquals("3", cached.get(0).getId());
		// Index 1 of the cache is item 4 of the full list, with both its addresses kept.
		assertEquals("http://i.imgur.com/3kJryaim.jpg", cached.get(1).getThumb());
		assertEquals("http://i.imgur.com/3kJryai.jpg", cached.get(1).getUrl());
	}

	private ArrayList<Wallpaper> readCache() throws Exception {
		try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(
				Utils.getDiskCacheDir(RuntimeEnvironment.getApplication(), "images")))) {
			return (ArrayList<Wallpaper>) in.readObject();
		}
	}
}
