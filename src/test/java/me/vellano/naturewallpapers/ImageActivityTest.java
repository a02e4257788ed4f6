/*
 * Robolectric tests of ImageActivity against a GalleryServer over stubs/gallery/sample, whose
 * address reaches Api through the api.url property. Each test opens the activity with a Category
 * extra through open, which waits until the pager has an adapter or the activity is finishing.
 * waitFor drives background work by sleeping and idling the main looper in turns. The tests cover
 * paging, fetch errors, page transformers, the interstitial interval, pinch zoom, up and back,
 * save, set and share. ShadowWallpaperManager's static fields carry the set result and the forced
 * failure between the app and the tests.
 */
package me.vellano.naturewallpapers;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.ToxicBakery.viewpager.transforms.AccordionTransformer;
import com.ToxicBakery.viewpager.transforms.CubeInTransformer;
import com.ToxicBakery.viewpager.transforms.CubeOutTransformer;
import com.ToxicBakery.viewpager.transforms.DefaultTransformer;
import com.ToxicBakery.viewpager.transforms.ScaleInOutTransformer;
import com.ToxicBakery.viewpager.transforms.StackTransformer;
import com.facebook.drawee.backends.pipeline.Fresco;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Callable;

import gallery.GalleryServer;
import me.vellano.naturewallpapers.data.model.Category;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ImageActivityTest {
	/**
	 * The exact toast text expected when the wallpapers can't be fetched.
	 */
	private static final String ERROR = "Error fetching wallpapers, please try again later";
	private GalleryServer server;
	private ActivityController<ImageActivity> controller;
	private ImageActivity activity;
	private ViewPager pager;

	@Before
	public void startServer() throws Exception {
		server = new GalleryServer(new File("stubs/gallery/sample"), 0);
		// Must be set before any activity starts, since Api reads this property again on every
		// request.
		System.setProperty("api.url", server.getBaseUrl());
	}

	@After
	public void stop() {
		server.stop();
		// Fresco keeps its pipeline in static state, which would otherwise carry into the next
		// test in the same run.
		Fresco.shutDown();
	}

	private void open(String name, String sub) throws Exception {
		Intent intent = new Intent().putExtra("category", new Category(name, sub));
		// setup takes the activity through create, start and resume, so the fetch has begun when
		// it returns.
		controller = Robolectric.buildActivity(ImageActivity.class, intent).setup();
		activity = controller.get();
		pager = activity.findViewById(R.id.viewpager);
		// A successful fetch installs the pager adapter and a failed one finishes the activity, so
		// either ends the wait.
		waitFor(() -> pager.getAdapter() != null || activity.isFinishing());
	}

	private void waitFor(Callable<Boolean> done) throws Exception {
		// At most 1000 rounds of 10 ms, about ten seconds. Each round idles the main looper so
		// results posted from background threads run.
		for (int i = 0; i < 1000 && !done.call(); i++) {
			Thread.sleep(10);
			shadowOf(activity.getMainLooper()).idle();
		}
		// Checks once more after the loop, so a condition that never held fails the test here.
		assertTrue(done.call());
	}

	private View page(String title) {
		for (int i = 0; i < pager.getChildCount(); i++) {
			// Only pages the pager has created as children can be found. Both pages of this
			// two-image gallery are within the default range kept next to the current one.
			if (title.equals(((TextView) pager.getChildAt(i).findViewById(R.id.title)).getText().toString())) {
				return pager.getChildAt(i);
			}
		}
		throw new AssertionError("no page " + title);
	}

	private File savedFile() {
		// The file that both save and share are expected to write for the summit image.
		return new File(Environment.getExternalStorageDirectory(), "Nature Wallpapers/summit.jpg");
	}

	@Test
	public void openingACategoryShowsOnePagePerImage() throws Exception {
		open("Mountains", "mountains");
		assertEquals("Mountains", activity.getSupportActionBar().getTitle());
		// The mountains gallery in the sample folder holds two images, so there are two pages.
		assertEquals(2, pager.getAdapter().getCount());
		page("summit");
		page("valley");
	}

	@Test
	public void anEmptyGalleryOrAnUnreachableServerShowsTheErrorAndCloses() throws Exception {
		// The forest gallery gives no images, so this open ends with the activity finishing and no
		// adapter set.
		open("Forests", "forest");
		assertEquals(ERROR, ShadowToast.getTextOfLatestToast());
		assertTrue(activity.isFinishing());
		// Closed without back: the interstitial timer stops with the screen.
		controller.pause().stop().destroy();
		// A cancelled Timer throws IllegalStateException on schedule, so this proves destroy
		// cancelled the activity's private timer field.
		Field timer = ImageActivity.class.getDeclaredField("timer");
		timer.setAccessible(true);
		assertThrows(IllegalStateException.class, () -> ((Timer) timer.get(activity)).schedule(new TimerTask() {
			@Override
			public void run() {
			}
		}, 0));

		// With the server gone, the request fails as an IOException in Api and must give the same
		// toast and finish.
		server.stop();
		// Cleared so the next assertion can only see the toast from the second open.
		ShadowToast.reset();
		open("Mountains", "mountains");
		assertEquals(ERROR, ShadowToast.getTextOfLatestToast());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void eachAnimationSetsItsTransformer() throws Exception {
		open("Mountains", "mountains");
		// Listed in the dialog's item order, from index 0 to 5.
		Class<?>[] expected = {DefaultTransformer.class, StackTransformer.class, CubeOutTransformer.class,
				CubeInTransformer.class, ScaleInOutTransformer.class, AccordionTransformer.class};
		// Read by reflection because ViewPager exposes no getter for its transformer.
		Field transformer = ViewPager.class.getDeclaredField("mPageTransformer");
		transformer.setAccessible(true);
		// Counting down makes each pick differ from the one before it, so every check needs its
		// click to take effect. Index 0 is checked last, after another transformer was set.
		for (int which = expected.length - 1; which >= 0; which--) {
			shadowOf(activity).clickMenuItem(R.id.pager_anim);
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals("Choose animation", shadowOf(dialog).getTitle().toString());
			shadowOf(dialog).clickOnItem(which);
			assertEquals(expected[which], transformer.get(pager).getClass());
		}
	}

	@Test
	public void theInterstitialShowsAtMostOnceAMinute() throws Exception {
		open("Mountains", "mountains");
		AppPreferences prefs = AppPreferences.getInstance(activity);
		// Zero puts the last show as far back as possible, well over a minute ago.
		prefs.setInterstitialLastTime(0);
		activity.handler.sendEmptyMessage(4);
		// Runs the queued message on the main looper before the check.
		shadowOf(activity.getMainLooper()).idle();
		// A stored time within 5 seconds of now shows the handler has just recorded a new show.
		assertTrue(System.currentTimeMillis() - prefs.getInterstitialLastTime() < 5000);

		// The ad closed at once and a new one was loaded, but a minute has not passed.
		long recent = System.currentTimeMillis() - 30000;
		// Thirty seconds ago is under a minute, so the handler must leave this value untouched.
		prefs.setInterstitialLastTime(recent);
		activity.handler.sendEmptyMessage(4);
		shadowOf(activity.getMainLooper()).idle();
		assertEquals(recent, prefs.getInterstitialLastTime());
	}

	@Test
	public void aPinchZoomsTheImage() throws Exception {
		open("Mountains", "mountains");
		View image = page("summit").findViewById(R.id.image);
		// The image fades in from its first draw: past that, only the pinch changes what is drawn.
		draw(image);
		// Two seconds of looper time let the fade-in finish, so before is the settled image.
		shadowOf(activity.getMainLooper()).idleFor(Duration.ofSeconds(2));
		Bitmap before = draw(image);
		long down = SystemClock.uptimeMillis();
		// First finger down at (60, 60). The second finger then joins through pinch.
		image.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 60, 60, 0));
		// The pointer index in the action's upper bits marks pointer 1 as the one going down.
		image.dispatchTouchEvent(pinch(down, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 0));
		// The spread grows from 20 to 100 in steps of 20. The fingers move from 200 by 300 apart
		// at spread 0 to 400 by 500 apart, so the span grows and the scale factor exceeds 1.
		for (int step = 1; step <= 5; step++) {
			image.dispatchTouchEvent(pinch(down, MotionEvent.ACTION_MOVE, step * 20));
		}
		image.dispatchTouchEvent(pinch(down, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100));
		// After the pinch the drawn pixels must differ from the unzoomed drawing.
		assertFalse(before.sameAs(draw(image)));
	}

	private static MotionEvent pinch(long down, int action, int spread) {
		MotionEvent.PointerProperties[] properties = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
		properties[1].id = 1;
		MotionEvent.PointerCoords[] coords = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
		// Pointer 0 moves up-left and pointer 1 moves down-right by the same spread, so the focus
		// stays near the middle.
		coords[0].x = 60 - spread;
		coords[0].y = 60 - spread;
		coords[1].x = 260 + spread;
		coords[1].y = 360 + spread;
		// Adding spread to the event time keeps each later step strictly later than the one
		// before.
		return MotionEvent.obtain(down, SystemClock.uptimeMillis() + spread, action, 2, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
	}

	private static Bitmap draw(View view) {
		// Uses the view's laid-out size. An unmeasured view with width 0 would make createBitmap
		// throw.
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		return bitmap;
	}

	@Test
	public void upAndBackCloseTheScreen() throws Exception {
		open("Mountains", "mountains");
		// android.R.id.home is the action bar's up item.
		shadowOf(activity).clickMenuItem(android.R.id.home);
		assertTrue(activity.isFinishing());

		// A new activity, since the first one is already finishing.
		open("Mountains", "mountains");
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void saveWritesTheImageUnderTheAppFolder() throws Exception {
		open("Mountains", "mountains");
		page("summit").findViewById(R.id.pager_row_save).performClick();
		// Save works in the background and reports through a toast, so the test polls for the
		// success text.
		waitFor(() -> activity.getString(R.string.success_save).equals(ShadowToast.getTextOfLatestToast()));
		byte[] jpeg = Files.readAllBytes(savedFile().toPath());
		Bitmap saved = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
		// Decodes at 64 by 48, the size of the summit image.
		assertEquals(64, saved.getWidth());
		assertEquals(48, saved.getHeight());
		// The first broadcast asks the media scanner to index the saved file.
		Intent scan = shadowOf(activity.getApplication()).getBroadcastIntents().get(0);
		assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
		assertEquals(Uri.fromFile(savedFile()), scan.getData());
	}

	@Test
	public void aSaveThatCannotWriteShowsTheError() throws Exception {
		// A plain file where the app's folder belongs: the folder can't be made.
		assertTrue(savedFile().getParentFile().createNewFile());
		open("Mountains", "mountains");
		page("summit").findViewById(R.id.pager_row_save).performClick();
		waitFor(() -> activity.getString(R.string.error_save).equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void aFailedSetOrDownloadShowsTheErrorAndClosesTheDialog() throws Exception {
		open("Mountains", "mountains");
		// While this is set, setBitmap throws as a full disk would.
		ShadowWallpaperManager.fail = true;
		try {
			page("valley").findViewById(R.id.pager_row_set).performClick();
			waitFor(() -> activity.getString(R.string.error_save).equals(ShadowToast.getTextOfLatestToast()));
			// The latest dialog must be closed after a failure as well.
			assertFalse(ShadowDialog.getLatestDialog().isShowing());
		} finally {
			// Reset in finally because the flag is static and would make later tests fail.
			ShadowWallpaperManager.fail = false;
		}

		server.stop();
		// With the server stopped and Fresco's caches emptied, the image can't be fetched again,
		// so each action below must fail on download.
		Fresco.getImagePipeline().clearCaches();
		Runnable[] saveSetShare = {() -> page("summit").findViewById(R.id.pager_row_save).performClick(),
				() -> page("summit").findViewById(R.id.pager_row_set).performClick(),
				() -> shadowOf(activity).clickMenuItem(R.id.share)};
		for (Runnable action : saveSetShare) {
			// Cleared so each wait matches only this action's error toast.
			ShadowToast.reset();
			action.run();
			waitFor(() -> activity.getString(R.string.error_save).equals(ShadowToast.getTextOfLatestToast()));
			assertFalse(ShadowDialog.getLatestDialog().isShowing());
		}
		// Share failed before sending, so no chooser activity was started.
		assertEquals(null, shadowOf(activity).peekNextStartedActivity());
	}

	@Test
	public void setHandsTheImageToTheWallpaperManager() throws Exception {
		// Clears any bitmap left by an earlier test.
		ShadowWallpaperManager.wallpaper = null;
		open("Mountains", "mountains");
		page("valley").findViewById(R.id.pager_row_set).performClick();
		waitFor(() -> activity.getString(R.string.success_wallp).equals(ShadowToast.getTextOfLatestToast()));
		// Width 48 and height 64, the reverse of summit's 64 by 48, so this bitmap is the valley
		// image.
		assertEquals(48, ShadowWallpaperManager.wallpaper.getWidth());
		assertEquals(64, ShadowWallpaperManager.wallpaper.getHeight());
	}

	@Test
	public void shareSendsTheCurrentImageAsJpeg() throws Exception {
		open("Mountains", "mountains");
		shadowOf(activity).clickMenuItem(R.id.share);
		// Share prepares the file in the background, so the test polls until the chooser starts.
		waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("image/jpeg", send.getType());
		// The stream points at the same file that save writes.
		assertEquals(savedFile().getPath(), ((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).length() > 0);
		byte[] jpeg = Files.readAllBytes(savedFile().toPath());
		// Starts with the JPEG start-of-image marker, so the content is JPEG and not only the
		// name.
		assertArrayEquals(new byte[]{(byte) 0xFF, (byte) 0xD8}, Arrays.copyOf(jpeg, 2));
		// Width 64 matches summit, the page the pager is on.
		assertEquals(64, BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length).getWidth());
	}
}
