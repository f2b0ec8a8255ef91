/*
 * Keeps a title and a thumbnail for one list entry, while subclasses supply price, download and
 * purchase state. setThumb stores the new bitmap at once but posts the observer calls to the main
 * looper, so observers never run on the caller's thread.
 */
package com.cynotro.rf.code.Util.Collections;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * An entry of a list screen, ordered by title. Observers hear of preview changes on the UI
 * thread, whatever thread made the change.
 */
public abstract class ListItem implements Comparable<ListItem> {
	private final List<ListItemObserver> observers = new ArrayList<ListItemObserver>();
	private final String title;
	private Bitmap thumb;

	protected ListItem(String title, Bitmap thumb) {
		this.title = title;
		this.thumb = thumb;
	}

	public String getTitle() {
		return title;
	}

	public abstract int getPrice();

	public abstract boolean isDownloaded();

	public abstract boolean isPurchased();

	public Bitmap getThumb() {
		return thumb;
	}

	protected void setThumb(Bitmap bitmap) {
		thumb = bitmap;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				// Loops over a copy, so an observer may add or remove observers inside
				// previewUpdated without breaking the loop.
				for (ListItemObserver observer : new ArrayList<ListItemObserver>(observers)) {
					observer.previewUpdated(ListItem.this);
				}
			}
		});
	}

	public void addObserver(ListItemObserver observer) {
		observers.add(observer);
	}

	public void removeObserver(ListItemObserver observer) {
		observers.remove(observer);
	}

	@Override
	public int compareTo(ListItem other) {
		// String.compareTo is case-sensitive, so "apple" sorts after "Zebra".
		return title.compareTo(other.title);
	}
}
