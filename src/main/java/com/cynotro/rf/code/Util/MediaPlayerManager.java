package com.cynotro.rf.code.Util;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * Players kept by key. Sounds are prepared and started on a thread of their own, so the caller's
 * thread never waits.
 */
public class MediaPlayerManager {
	private static final String TAG = "MediaPlayerManager";
	private final Map<String, MediaPlayer> players = new HashMap<String, MediaPlayer>();

	public synchronized void addMPlayer(String key) {
		if (!players.containsKey(key)) {
			// Reserves the key with a null player. play creates the player on first use.
			players.put(key, null);
		}
	}

	/**
	 * Plays uri under key, looping if asked, when enabled; a player already made for the key is
	 * resumed.
	 */
	public void playNewThread(final Context context, final String key, final Uri uri, final boolean loop,
			final boolean enabled, final MediaPlayer.OnCompletionListener onCompletion) {
		if (!enabled) {
			return;
		}
		// Each call gets a new thread, but play is synchronized, so calls for all keys run one at
		// a time.
		new Thread(new Runnable() {
			@Override
			public void run() {
				play(context, key, uri, loop, onCompletion);
			}
		}).start();
	}

	/**
	 * prepare blocks until the source is ready, which is why this runs off the caller's thread.
	 */
	private synchronized void play(Context context, String key, Uri uri, boolean loop, MediaPlayer.OnCompletionListener onCompletion) {
		try {
			MediaPlayer player = players.get(key);
			if (player == null) {
				player = new MediaPlayer();
				player.setDataSource(context, uri);
				player.prepare();
				// Stored only after prepare succeeds, so a failed source leaves the key empty and
				// the next call tries again.
				players.put(key, player);
			}
			player.setLooping(loop);
			player.setOnCompletionListener(onCompletion);
			// A player that is already playing keeps its position. Only its looping flag and
			// listener change.
			if (!player.isPlaying()) {
				player.start();
			}
		} catch (Throwable t) {
			// Any failure is logged and dropped, and the caller is never told.
			Log.w(TAG, "can't play " + uri + ": " + t);
		}
	}

	public synchronized boolean isPlaying(String key) {
		MediaPlayer player = players.get(key);
		return player != null && player.isPlaying();
	}

	public synchronized void pause(String key) {
		MediaPlayer player = players.get(key);
		if (player != null && player.isPlaying()) {
			player.pause();
		}
	}

	public synchronized void releaseAll() {
		for (MediaPlayer player : players.values()) {
			if (player != null) {
				player.release();
			}
		}
		// Keys reserved by addMPlayer are gone too, so every sound is created anew next time.
		players.clear();
	}
}
