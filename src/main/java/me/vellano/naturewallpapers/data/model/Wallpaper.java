/*
 * Mutable holder of a wallpaper's id, title, thumbnail address and full-size address. It is
 * Serializable, so lists of it travel as the "walls" intent extra and go into the disk cache file.
 */
package me.vellano.naturewallpapers.data.model;

import java.io.Serializable;

/**
 * One wallpaper: its id, title, thumbnail address and full-size address.
 */
public class Wallpaper implements Serializable {
	private String id;
	private String title;
	/**
	 * Api never sets this, so wallpapers fetched from the server keep it null.
	 */
	private String thumb;
	private String url;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getThumb() {
		return thumb;
	}

	public void setThumb(String thumb) {
		this.thumb = thumb;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
