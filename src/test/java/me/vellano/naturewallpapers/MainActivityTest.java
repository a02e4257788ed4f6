/*
 * Robolectric tests of MainActivity, started from the manifest's launcher intent. One test checks
 * the category grid and the intent a tap sends. The other checks the built-in wallpaper list,
 * shown reversed and handed whole to ImageActivity. launch first stores a nonzero interstitial
 * time, so the tests can see that starting the app resets it.
 */
package me.vellano.naturewallpapers;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import me.vellano.naturewallpapers.adapters.GridAdapter;
import me.vellano.naturewallpapers.data.model.Category;
import me.vellano.naturewallpapers.data.model.Wallpaper;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@After
	public void shutDownFresco() {
		// Ends the Fresco pipeline held in static state, so it does not reach the next test.
		Fresco.shutDown();
	}

	private MainActivity launch() {
		// Any nonzero value works; the first test expects start to reset it to 0.
		AppPreferences.getInstance(RuntimeEnvironment.getApplication()).setInterstitialLastTime(123);
		Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("me.vellano.naturewallpapers");
		return Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
	}

	@Test
	public void startShowsTheCategoriesAndATapOpensOne() {
		MainActivity activity = launch();
		assertEquals("Nature Wallpapers", activity.getSupportActionBar().getTitle());
		assertEquals(0, AppPreferences.getInstance(activity).getInterstitialLastTime());
		RecyclerView grid = activity.findViewById(R.id.my_recycler_view);
		List<String> names = new ArrayList<>();
		for (int i = 0; i < grid.getAdapter().getItemCount(); i++) {
			// findViewHolderForAdapterPosition returns null for rows not laid out; all six rows
			// fit on screen here.
			names.add(((TextView) grid.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.name)).getText().toString());
		}
		assertEquals(Arrays.asList("Mountains", "Forests", "Waterfalls", "Beaches", "Skies", "Lakes"), names);

		// Position 1 is Forests in the order checked above.
		grid.findViewHolderForAdapterPosition(1).itemView.performClick();
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(ImageActivity.class.getName(), started.getComponent().getClassName());
		Category category = started.getParcelableExtra("category");
		assertEquals("Forests", category.getName());
		assertEquals("forest", category.getSub());
	}

	@Test
	public void builtInWallpapersShowReversedAndATapOpensThatOne() throws Exception {
		MainActivity activity = launch();
		// Replaces the category grid's adapter with a GridAdapter once loading finishes, so the
		// loop polls for that type for up to 500 rounds of 10 ms.
		activity.getWallpapers();
		RecyclerView grid = activity.findViewById(R.id.my_recycler_view);
		for (int i = 0; i < 500 && !(grid.getAdapter() instanceof GridAdapter); i++) {
			Thread.sleep(10);
			shadowOf(activity.getMainLooper()).idle();
		}
		// Fifty-six built-in wallpapers, the same count WallpaperProviderTest reads back.
		assertEquals(56, grid.getAdapter().getItemCount());

		grid.findViewHolderForAdapterPosition(2).itemView.performClick();
		Intent started = shadowOf(activity).getNextStartedActivity();
		ArrayList<Wallpaper> walls = (ArrayList<Wallpaper>) started.getSerializableExtra("walls");
		// Ids run 0 to 55 in provider order, and WallpaperProviderTest finds id "3" at index 3.
		// Reversed, the list begins with 55.
		assertEquals("55", walls.get(0).getId());
		assertEquals("http://i.imgur.com/YjWWXvF.jpg", walls.get(2).getUrl());
		// The tapped position goes along, so ImageActivity can open on that item.
		assertEquals(2, started.getIntExtra("position", -1));

		// Started with the same intent, so the pager pages over all 56 wallpapers from the extras.
		ImageActivity image = Robolectric.buildActivity(ImageActivity.class, started).setup().get();
		shadowOf(image.getMainLooper()).idle();
		ViewPager pager = image.findViewById(R.id.viewpager);
		assertEquals(56, pager.getAdapter().getCount());
		assertEquals(2, pager.getCurrentItem());
	}
}
