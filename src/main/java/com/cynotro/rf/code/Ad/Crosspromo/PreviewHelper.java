/*
 * Plays one sample at a time: initAndPlay releases any earlier MediaPlayer, creates a new one from
 * the raw resource named by the sound, and posts a self-repeating frame that swaps the view
 * between the open and closed bitmaps. The player, animation, playingView and playingClosed fields
 * describe the sample in progress. stop clears only the first two, so the last view and its closed
 * face are still known when a new sample starts. When the sound completes, stop runs before
 * finished, so listeners hear the end after the player is released.
 */
package com.cynotro.rf.code.Ad.Crosspromo;

import android.app.Activity;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * Plays a sample: its sound, while the image switches between the closed and the open face.
 * Listeners hear when it is over.
 */
public class PreviewHelper {
	/**
	 * The delay between face frames: 1000 / 150 gives between six and seven toggles a second.
	 */
	private static final long FRAME_MILLIS = 150;

	public interface IPlayingListener {
		void playingCompleted(ImageView imageView);
	}

	private final Activity activity;
	/**
	 * Bound to the main looper, so the frame runnable and its image changes run on the UI thread.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<IPlayingListener> listeners = new ArrayList<IPlayingListener>();
	private MediaPlayer player;
	private Runnable animation;
	private ImageView playingView;
	private Bitmap playingClosed;

	public PreviewHelper(Activity activity) {
		this.activity = activity;
	}

	public void addPlayingListener(IPlayingListener listener) {
		listeners.add(listener);
	}

	/**
	 * Stops what is playing (another sample ends as on its completion), then plays the sound once,
	 * or over and over when loop is set.
	 */
	public void initAndPlay(ScreamfaceProject.SoundData sound, final ImageView imageView, final Bitmap closed,
			final Bitmap open, boolean loop) {
		// A different view that is still playing gets its closed face and a completion event
		// first; replaying the same view skips this, so no completion fires for it.
		if (player != null && playingView != imageView) {
			finished(playingView, playingClosed);
		}
		stop();
		// getIdentifier returns 0 when no raw resource has that name; then no player is made and
		// the view ends at once, as if the sound had completed.
		int id = activity.getResources().getIdentifier(sound.getMp3ResName(), "raw", activity.getPackageName());
		player = id == 0 ? null : MediaPlayer.create(activity, id);
		if (player == null) {
			finished(imageView, closed);
			return;
		}
		player.setLooping(loop);
		player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				stop();
				finished(imageView, closed);
			}
		});
		animation = new Runnable() {
			// Starts false, so the first frame shows the open face.
			boolean mouthOpen = false;

			@Override
			public void run() {
				mouthOpen = !mouthOpen;
				imageView.setImageBitmap(mouthOpen ? open : closed);
				// Re-posts itself each time; only removeCallbacks in stop ends the loop.
				handler.postDelayed(this, FRAME_MILLIS);
			}
		};
		player.start();
		playingView = imageView;
		playingClosed = closed;
		handler.post(animation);
	}

	private void stop() {
		if (animation != null) {
			handler.removeCallbacks(animation);
			animation = null;
		}
		if (player != null) {
			player.release();
			player = null;
		}
	}

	private void finished(ImageView imageView, Bitmap closed) {
		imageView.setImageBitmap(closed);
		// Walks a copy, so a listener may add listeners while it is being notified without
		// breaking the iteration.
		for (IPlayingListener listener : new ArrayList<IPlayingListener>(listeners)) {
			listener.playingCompleted(imageView);
		}
	}
}
