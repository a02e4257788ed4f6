/*
 * Shows the start screen: a two-column grid of categories read from a bundled JSON resource, plus
 * a banner ad and a screen-view analytics hit. It resets the stored interstitial time to 0, so the
 * image screen's first interstitial check can pass. getWallpapers loads every wallpaper from the
 * provider in an AsyncTask, and fillList then replaces the category grid with those wallpapers in
 * reverse order. A timer is created on each resume and torn down on each pause.
 */
package me.vellano.naturewallpapers;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Timer;
import java.util.TimerTask;

import me.vellano.naturewallpapers.adapters.CategoryGridAdapter;
import me.vellano.naturewallpapers.adapters.GridAdapter;
import me.vellano.naturewallpapers.data.model.Category;
import me.vellano.naturewallpapers.data.model.Wallpaper;

public class MainActivity extends AppCompatActivity {

	private ArrayList<Wallpaper> urls;
	private WallpaperProvider provider;
	private ProgressDialog pd;
	private GridAdapter adapter;
	private Tracker appTracker;
	private RecyclerView grid;
	private RecyclerView.Adapter layoutsAdapter;
	private RecyclerView.LayoutManager mLayoutManager;
	private TimerTask task;
	private Timer timer;
	private WallpaperProvider.WallpapersUpdated listener;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		final AdView mAdView = findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		mAdView.loadAd(adRequest);
		AppPreferences.getInstance(this).setInterstitialLastTime(0);
		getSupportActionBar().setHomeButtonEnabled(false);
		getSupportActionBar().setDisplayHomeAsUpEnabled(false);
		getSupportActionBar().setTitle("Nature Wallpapers");
		urls = new ArrayList<>();
		provider = new WallpaperProvider(this);
		grid = findViewById(R.id.my_recycler_view);
		grid.setHasFixedSize(true);
		mLayoutManager = new GridLayoutManager(this, 2);
		grid.setLayoutManager(mLayoutManager);
		grid.setAdapter(new CategoryGridAdapter(this, getCategories()));
		appTracker = ((WallpaperApplication) getApplication()).getTracker(WallpaperApplication.TrackerName.APP_TRACKER);
		appTracker.setScreenName("MainActivity");
		appTracker.send(new HitBuilders.ScreenViewBuilder().build());
	}

	private ArrayList<Category> getCategories() {
		// Copies the raw resource byte by byte into memory; if an IOException occurs, whatever was
		// read so far is still parsed.
		InputStream is = getResources().openRawResource(R.raw.thisjson);
		ByteArrayOutputStream baos = new ByteArrayOutputStream();

		int ctr;
		try {
			ctr = is.read();
			while (ctr != -1) {
				baos.write(ctr);
				ctr = is.read();
			}
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

		// Decodes the bytes with the platform default charset.
		String jsonText = baos.toString();
		return Category.parseJSON(jsonText);

	}

	public void getWallpapers() {
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				pd = ProgressDialog.show(MainActivity.this, "", getResources().getString(R.string.pleasewait));
			}

			@Override
			protected Void doInBackground(Void... params) {
				// Runs off the UI thread; a null result leaves the category grid in place.
				urls = provider.getAllWallpapers();
				return null;
			}

			@Override
			protected void onPostExecute(Void aVoid) {
				super.onPostExecute(aVoid);
				pd.dismiss();
				if (urls != null) {
					fillList();
				}
			}
		}.execute(null, null, null);
	}

	public void fillList() {
		pd.dismiss();
		// Reverses the list in place. Example: provider order a, b, c is shown as c, b, a.
		Collections.reverse(urls);
		adapter = new GridAdapter(this, urls);
		grid.setAdapter(adapter);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The Timer and task are nulled because a cancelled Timer cannot be scheduled again;
		// onResume builds new ones.
		task.cancel();
		timer.cancel();
		timer.purge();
		timer = null;
		task = null;
	}

	@Override
	protected void onResume() {
		super.onResume();
		task = new TimerTask() {
			@Override
			public void run() {
			}
		};
		timer = new Timer();
		// First run after 25 s, then every 45 s while the activity is resumed.
		timer.scheduleAtFixedRate(task, 25000, 45000);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returns true without inflating a menu resource.
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		item.getItemId();
		return super.onOptionsItemSelected(item);
	}
}
