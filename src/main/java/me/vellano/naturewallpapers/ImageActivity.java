/*
 * Shows a swipeable pager of wallpapers and lets the user save, set or share the current one. The
 * wallpapers are either fetched in the background for a category passed in the intent, or handed
 * over as a list with a starting position. Save, set and share each show a progress dialog, start
 * a thread that asks the Fresco pipeline for the decoded bitmap, and handle that bitmap on the UI
 * thread. Every outcome reports back by sending a numbered message to the shared handler, which
 * dismisses the dialog, shows a toast and may queue an interstitial check. A timer also posts that
 * check periodically, and the check shows an ad only if more than a minute has passed since the
 * last one recorded in the app preferences.
 */
package me.vellano.naturewallpapers;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.app.WallpaperManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import com.ToxicBakery.viewpager.transforms.AccordionTransformer;
import com.ToxicBakery.viewpager.transforms.CubeInTransformer;
import com.ToxicBakery.viewpager.transforms.CubeOutTransformer;
import com.ToxicBakery.viewpager.transforms.DefaultTransformer;
import com.ToxicBakery.viewpager.transforms.ScaleInOutTransformer;
import com.ToxicBakery.viewpager.transforms.StackTransformer;
import com.facebook.common.executors.UiThreadImmediateExecutorService;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipeline;
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import me.vellano.naturewallpapers.adapters.ViewPagerAdapter;
import me.vellano.naturewallpapers.data.api.Api;
import me.vellano.naturewallpapers.data.model.Category;
import me.vellano.naturewallpapers.data.model.Wallpaper;

public class ImageActivity extends AppCompatActivity {
	private ViewPager pager;
	private WallpaperListener listener;
	/**
	 * Shared by all background operations; each new operation replaces it, and the handler
	 * dismisses whichever one is current.
	 */
	private ProgressDialog dialog;
	/**
	 * Backs the pager pages; the share action also indexes it with the current page number.
	 */
	private ArrayList<Wallpaper> urls;
	private Tracker appTracker;
	/**
	 * Page to open first; only the grid path sets it, so the category path starts at 0.
	 */
	private int position;
	private InterstitialAd mInterstitialAd;
	private Timer timer;
	private TimerTask task;
	// Message codes: 0 save, set or share failed, 1 saved, 2 wallpaper set, 3 share ready,
	// 4 interstitial check, 255 wallpapers loaded.
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				// Failure path: unlike cases 1 and 2, it does not queue an interstitial check.
				case 0:
					if (dialog.isShowing())
						dialog.dismiss();
					Toast.makeText(ImageActivity.this, getResources().getString(R.string.error_save), Toast.LENGTH_SHORT).show();
					break;
				case 1:
					if (dialog.isShowing())
						dialog.dismiss();
					// Queued rather than handled inline, so the check runs after this message and
					// the toast below.
					handler.sendEmptyMessage(4);
					Toast.makeText(ImageActivity.this, getResources().getString(R.string.success_save), Toast.LENGTH_SHORT).show();
					break;
				case 2:
					if (dialog.isShowing())
						dialog.dismiss();
					handler.sendEmptyMessage(4);
					Toast.makeText(ImageActivity.this, getResources().getString(R.string.success_wallp), Toast.LENGTH_SHORT).show();
					break;
				// Only closes the dialog; the share callback starts the chooser itself right after
				// sending this.
				case 3:
					if (dialog.isShowing())
						dialog.dismiss();
					break;
				case 255:
					// The null check matters on the grid path, where onCreate sends this message
					// without ever showing a progress dialog.
					if (dialog != null)
						if (dialog.isShowing()) {
							dialog.dismiss();
						}
					// The fetch thread replaces urls before sending this message, so urls holds
					// the fetched list here, or the empty list when the fetch failed.
					if (urls.size() == 0) {
						Toast.makeText(ImageActivity.this, "Error fetching wallpapers, please try again later", Toast.LENGTH_LONG).show();
						finish();
					}
					// The adapter receives the listener so its pages can call onSave and onSet.
					pager.setAdapter(new ViewPagerAdapter(ImageActivity.this, urls, listener));
					// Each load resets the page animation to the default, whatever was chosen
					// earlier.
					pager.setPageTransformer(true, new DefaultTransformer());
					// Example: opened from the grid with position 3, the pager starts on the
					// fourth wallpaper.
					pager.setCurrentItem(position);
					break;
				case 4:
					// MainActivity resets this time to 0, so the first check after launch passes.
					// Example: with an ad shown at time t, a check at t+45 s is skipped, and one
					// at t+61 s shows an ad if one is loaded.
					long last = AppPreferences.getInstance(ImageActivity.this).getInterstitialLastTime();
					if (System.currentTimeMillis()-last>1000*60) {
						if (mInterstitialAd.isLoaded()) {
							mInterstitialAd.show();
							// The time is updated only when an ad is actually shown, so a failed
							// attempt does not start a new one-minute wait.
							AppPreferences.getInstance(ImageActivity.this).setInterstitialLastTime(System.currentTimeMillis());
						} else
						{
							// When no ad is ready, the missed chance is recorded as an analytics
							// event instead.
							appTracker.send(new HitBuilders.EventBuilder()
									.setCategory("ViewImage")
									.setAction("InterstitialNotLoaded")
									.build());
						}
					}

					break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image);
		final AdView mAdView = findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		mAdView.loadAd(adRequest);
		// Page actions handed to the adapter; both use the same pattern of dialog, worker thread,
		// pipeline fetch and result message.
		listener = new WallpaperListener() {
			@Override
			public void onSave(final Wallpaper img) {
				// Assigned before the thread starts, so the handler can dismiss this dialog when
				// the result message arrives.
				dialog = ProgressDialog.show(ImageActivity.this, "", getResources().getString(R.string.pleasewait));
				new Thread() {
					@Override
					public void run() {
						super.run();
						// The Save event is sent before the fetch, so it is counted even when
						// saving later fails.
						appTracker.send(new HitBuilders.EventBuilder()
								.setCategory("ViewImage")
								.setAction("Save")
								.setLabel(String.valueOf(img.getId()))
								.build());
						ImagePipeline imagePipeline = Fresco.getImagePipeline();
						ImageRequestBuilder builder = ImageRequestBuilder
								.newBuilderWithSource(Uri.parse(img.getUrl()));
						ImageRequest request = builder.build();
						DataSource<CloseableReference<CloseableImage>> dataSource = imagePipeline.fetchDecodedImage(request, ImageActivity.this);
						// Subscribing with the UI-thread executor makes the callbacks below run on
						// the main thread, even though the fetch was started from a worker thread.
						dataSource.subscribe(new BaseBitmapDataSubscriber() {
							@Override
							protected void onNewResultImpl(Bitmap b) {
								if (b != null) {
									try {
										File downloadDirectory = Environment.getExternalStorageDirectory();
										// Target folder is named after the app, directly under the
										// external storage root; mkdir creates only this last
										// level.
										File f = new File(downloadDirectory.getAbsolutePath() + "/" + getResources().getString(R.string.app_name) + "/");
										if (!f.exists())
											f.mkdir();
										// Named by wallpaper id, so saving the same wallpaper
										// twice overwrites it. Example: id 42 is written to the
										// app folder as 42.jpg.
										File file = new File(f.getAbsolutePath() + "/" + img.getId() + ".jpg");
										FileOutputStream fous = new FileOutputStream(file);
										b.compress(Bitmap.CompressFormat.JPEG, 100, fous);
										fous.close();
										// Asks the media scanner to index the new file so gallery
										// apps can find it.
										Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
										Uri contentUri = Uri.fromFile(file);
										mediaScanIntent.setData(contentUri);
										sendBroadcast(mediaScanIntent);
										handler.sendEmptyMessage(1);
									} catch (IOException e) {
										e.printStackTrace();
										handler.sendEmptyMessage(0);
									}
								}
							}

							@Override
							protected void onFailureImpl(DataSource<CloseableReference<CloseableImage>> dataSource) {
								// A failed download or decode is reported with the same code as a
								// failed write.
								handler.sendEmptyMessage(0);
							}
						}, UiThreadImmediateExecutorService.getInstance());
					}
				}.start();
			}

			@Override
			public void onSet(final Wallpaper img) {
				dialog = ProgressDialog.show(ImageActivity.this, "", getResources().getString(R.string.pleasewait));
				new Thread() {
					@Override
					public void run() {
						super.run();
						ImagePipeline imagePipeline = Fresco.getImagePipeline();
						ImageRequestBuilder builder = ImageRequestBuilder
								.newBuilderWithSource(Uri.parse(img.getUrl()));
						ImageRequest request = builder.build();
						DataSource<CloseableReference<CloseableImage>> dataSource = imagePipeline.fetchDecodedImage(request, ImageActivity.this);
						dataSource.subscribe(new BaseBitmapDataSubscriber() {
							@Override
							protected void onNewResultImpl(Bitmap b) {
								if (b != null) {
									try {
										WallpaperManager wallpaperManager = WallpaperManager.getInstance(ImageActivity.this);
										// Replaces the system wallpaper with the decoded bitmap;
										// an IOException here is reported as code 0.
										wallpaperManager.setBitmap(b);
										// Unlike Save, this event is sent only after the wallpaper
										// was set.
										appTracker.send(new HitBuilders.EventBuilder()
												.setCategory("ViewImage")
												.setAction("SetWallpaper")
												.setLabel(String.valueOf(img.getId()))
												.build());
										handler.sendEmptyMessage(2);
									} catch (IOException e) {
										e.printStackTrace();
										handler.sendEmptyMessage(0);
									}
								}
							}

							@Override
							protected void onFailureImpl(DataSource<CloseableReference<CloseableImage>> dataSource) {
								handler.sendEmptyMessage(0);
							}
						}, UiThreadImmediateExecutorService.getInstance());
					}
				}.start();
			}
		};
		// The task runs on the timer's own thread, so it only posts code 4 and lets the handler
		// touch the ad on the main thread.
		task = new TimerTask() {
			@Override
			public void run() {
				handler.sendEmptyMessage(4);
			}
		};
		timer = new Timer();
		// First check after 20 s, then every 45 s until the timer is cancelled.
		timer.scheduleAtFixedRate(task, 20000, 45000);
		pager = findViewById(R.id.viewpager);
		// A category in the intent selects the fetch path; without one, the list from the grid is
		// used.
		Category cat = getIntent().getParcelableExtra("category");
		mInterstitialAd = new InterstitialAd(this);
		mInterstitialAd.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
		requestNewInterstitial();
		// After each ad is closed, the next one is requested so a later check can find it loaded.
		mInterstitialAd.setAdListener(new AdListener() {
			@Override
			public void onAdClosed() {
				requestNewInterstitial();
			}
		});
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		if (cat != null) {
			fetchPhotos(cat.getSub());
			getSupportActionBar().setTitle(cat.getName());
		} else {
			// Opened from the wallpaper grid: page through its list, starting at the tapped one.
			urls = (ArrayList<Wallpaper>) getIntent().getSerializableExtra("walls");
			position = getIntent().getIntExtra("position", 0);
			handler.sendEmptyMessage(255);
		}
		appTracker = ((WallpaperApplication) getApplication()).getTracker(WallpaperApplication.TrackerName.APP_TRACKER);
		appTracker.setScreenName("ImageActivity");
		appTracker.send(new HitBuilders.ScreenViewBuilder().build());
	}

	/**
	 * Runs the blocking API call on a new thread. Both success and IOException send 255, so the
	 * handler always closes the dialog.
	 */
	private void fetchPhotos(final String sub) {
		dialog = ProgressDialog.show(ImageActivity.this, "", "Please wait");
		// Starts out empty so that, if the API call throws, the handler sees size 0 and reports
		// the error.
		urls = new ArrayList<>();
		new Thread() {
			@Override
			public void run() {
				super.run();
				try {
					// Replaces the list from the worker thread before message 255 is sent.
					urls = Api.getWallpapers(sub);
					if (urls.size() > 0)
						Log.e("!@!@", "URL= " + urls.get(0).getUrl());
					handler.sendEmptyMessage(255);
				} catch (IOException e) {
					e.printStackTrace();
					handler.sendEmptyMessage(255);
				}
			}
		}.start();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_image, menu);
		return true;
	}

	private void requestNewInterstitial() {
		AdRequest adRequest = new AdRequest.Builder().build();
		mInterstitialAd.loadAd(adRequest);
	}

	/**
	 * The index of the chosen item selects the transformer in the same order as opts; any other
	 * index leaves the animation unchanged.
	 */
	public void showPagerDialog() {
		CharSequence[] opts = new CharSequence[]{"Default", "Stack", "Cube Out", "Cube In", "Scale In/Out", "Accordion"};
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Choose animation");
		builder.setItems(opts, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				System.gc();
				if (which == 0) {
					pager.setPageTransformer(true, new DefaultTransformer());
				} else if (which == 1) {
					pager.setPageTransformer(true, new StackTransformer());
				} else if (which == 2) {
					pager.setPageTransformer(true, new CubeOutTransformer());
				} else if (which == 3) {
					pager.setPageTransformer(true, new CubeInTransformer());
				} else if (which == 4) {
					pager.setPageTransformer(true, new ScaleInOutTransformer());
				} else if (which == 5) {
					pager.setPageTransformer(true, new AccordionTransformer());
				}
			}
		});
		builder.show();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				onBackPressed();
				break;
			case R.id.share:

				// The page index matches the list index because the adapter was built from this
				// same list.
				final Wallpaper wallpaper = urls.get(pager.getCurrentItem());

				appTracker.send(new HitBuilders.EventBuilder()
						.setCategory("ViewImage")
						.setAction("Share")
						.setLabel(String.valueOf(wallpaper.getId()))
						.build());
				dialog = ProgressDialog.show(ImageActivity.this, "", getResources().getString(R.string.pleasewait));
				new Thread(new Runnable() {
					@Override
					public void run() {
						ImagePipeline imagePipeline = Fresco.getImagePipeline();
						ImageRequestBuilder builder = ImageRequestBuilder
								.newBuilderWithSource(Uri.parse(wallpaper.getUrl()));
						ImageRequest request = builder.build();
						DataSource<CloseableReference<CloseableImage>> dataSource = imagePipeline.fetchDecodedImage(request, ImageActivity.this);
						dataSource.subscribe(new BaseBitmapDataSubscriber() {
							@Override
							protected void onNewResultImpl(Bitmap b) {
								if (b != null) {
									Intent share = new Intent(Intent.ACTION_SEND);
									share.setType("image/jpeg");
									// Uses the same folder and id-based file name as Save, so
									// sharing writes or overwrites that same file.
									File downloadDirectory = Environment.getExternalStorageDirectory();
									File f = new File(downloadDirectory.getAbsolutePath() + "/" + getResources().getString(R.string.app_name) + "/");
									if (!f.exists()) {
										f.mkdir();
									}
									File file = new File(f.getAbsolutePath() + "/" + wallpaper.getId() + ".jpg");
									// The image is compressed into memory first and then written
									// in a single call.
									ByteArrayOutputStream bytes = new ByteArrayOutputStream();
									b.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
									FileOutputStream fo;
									try {
										file.createNewFile();
										fo = new FileOutputStream(file);
										fo.write(bytes.toByteArray());
										fo.close();
									} catch (IOException e) {
										e.printStackTrace();
										handler.sendEmptyMessage(0);
										// Returning here skips the chooser after a failed write.
										return;
									}
									// Dismisses the dialog before the chooser opens.
									handler.sendEmptyMessage(3);
									// The share points at the file by a file URI built from its
									// absolute path.
									share.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + file.getAbsolutePath()));
									share.putExtra(Intent.EXTRA_TEXT, "Download beautiful nature wallpapers like this from https://play.google.com/store/apps/details?id=com.example.wallpapers");
									startActivity(Intent.createChooser(share, "Share Image"));
								}
							}

							@Override
							protected void onFailureImpl(DataSource<CloseableReference<CloseableImage>> dataSource) {
								handler.sendEmptyMessage(0);
							}
						}, UiThreadImmediateExecutorService.getInstance());
					}
				}).start();
				break;
			case R.id.pager_anim:
				showPagerDialog();
				break;
			default:
				return super.onOptionsItemSelected(item);
		}
		return true;
	}

	/**
	 * Stops the periodic interstitial checks once the user leaves by back press.
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		task.cancel();
		timer.cancel();
		timer.purge();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Also covers exits other than back; cancelling a timer that is already cancelled has no
		// effect.
		timer.cancel();
	}

	/**
	 * Implemented in onCreate and passed to the pager adapter; each call receives the wallpaper of
	 * the page it came from.
	 */
	public interface WallpaperListener {

		void onSet(Wallpaper  img);
		void onSave(Wallpaper  img);

	}

}
