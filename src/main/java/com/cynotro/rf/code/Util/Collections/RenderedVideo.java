package com.cynotro.rf.code.Util.Collections;

import android.graphics.Bitmap;

/**
 * An image of the media store: its file path as title and its media id; the thumbnail arrives
 * later through setIcon. It is on the device already and costs nothing.
 */
public class RenderedVideo extends ListItem {
	private final int mediaId;

	public RenderedVideo(String path, Bitmap thumb, int mediaId) {
		super(path, thumb);
		this.mediaId = mediaId;
	}

	public int getMediaId() {
		return mediaId;
	}

	/**
	 * Public entry to the protected setThumb, so observers are told on the UI thread.
	 */
	public void setIcon(Bitmap bitmap) {
		setThumb(bitmap);
	}

	@Override
	public int getPrice() {
		// Always free, downloaded and owned, whatever the path.
		return 0;
	}

	@Override
	public boolean isDownloaded() {
		return true;
	}

	@Override
	public boolean isPurchased() {
		return true;
	}
}
