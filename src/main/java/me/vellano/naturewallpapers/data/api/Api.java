package me.vellano.naturewallpapers.data.api;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import me.vellano.naturewallpapers.data.model.Wallpaper;

/**
 * Client of the wallpaper server: a category's sub names a subreddit gallery on imgur.
 */
public class Api {
	/**
	 * The server's base address; the system property api.url points it elsewhere.
	 */
	private static String getBaseUrl() {
		return System.getProperty("api.url", "https://api.imgur.com/3/");
	}

	/**
	 * Fetches the gallery's images. A failed request or an answer that is not the gallery's JSON
	 * is an IOException.
	 */
	public static ArrayList<Wallpaper> getWallpapers(String sub) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(getBaseUrl() + "gallery/r/" + sub).openConnection();
		try {
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + connection.getResponseCode());
			}
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			for (int n; (n = in.read(buffer)) != -1; ) {
				body.write(buffer, 0, n);
			}
			JSONArray data = new JSONObject(body.toString("UTF-8")).getJSONArray("data");
			ArrayList<Wallpaper> wallpapers = new ArrayList<>();
			for (int i = 0; i < data.length(); i++) {
				JSONObject item = data.getJSONObject(i);
				Wallpaper wallpaper = new Wallpaper();
				wallpaper.setId(item.getString("id"));
				wallpaper.setTitle(item.optString("title", ""));
				wallpaper.setUrl(item.getString("link"));
				wallpapers.add(wallpaper);
			}
			return wallpapers;
		} catch (JSONException e) {
			throw new IOException(e);
		} finally {
			connection.disconnect();
		}
	}
}
