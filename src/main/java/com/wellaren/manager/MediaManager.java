/*
 * Shared state: a screen sets the source here, and MediaPlayerActivity reads url and title in
 * onCreate.
 */
package com.wellaren.manager;

/**
 * The source that MediaPlayerActivity plays next.
 */
public final class MediaManager {
	public String url;
	public String title;
	public boolean video;

	public void setDataSource(String url, String title) {
		this.url = url;
		this.title = title;
	}

	public void setVideo(boolean video) {
		this.video = video;
	}
}
