package com.cynotro.rf.code.Util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.cynotro.rf.version.normal.StaticHelper;

import java.util.Timer;
import java.util.TimerTask;

/**
 * The limited-time Pro offer: it runs for OFFER_MINUTES from the first time it is started. The
 * ticks come from a timer thread every second, so start may be called from any thread.
 */
public class CountDownManager {
	public static final long OFFER_MINUTES = 30;
	/**
	 * 30 minutes is 30 * 60 * 1000 = 1,800,000 ms.
	 */
	private static final long OFFER_MILLIS = OFFER_MINUTES * 60 * 1000;

	public interface ICountDown {
		void onFinish();
		void onTick(String strM, String strC);
	}

	private Timer timer;

	/**
	 * True while the offer runs, and before it was first started.
	 */
	public static boolean countDownEnabled(Context context, SharedPreferences prefs) {
		long first = prefs.getLong(StaticHelper.PREF_COUNTDOWN_TIME_FIRST_LAUNCH, 0);
		// A stored 0 means the offer never started, so a fresh install counts as enabled.
		return first == 0 || System.currentTimeMillis() < first + OFFER_MILLIS;
	}

	/**
	 * Starts the offer if it never ran, then reports minutes and seconds left every second until
	 * it is over.
	 */
	public void start(Activity activity, final ICountDown listener, SharedPreferences prefs) {
		long first = prefs.getLong(StaticHelper.PREF_COUNTDOWN_TIME_FIRST_LAUNCH, 0);
		if (first == 0) {
			first = System.currentTimeMillis();
			// The start time is written once. Later calls reuse it, so restarting the app never
			// lengthens the offer.
			prefs.edit().putLong(StaticHelper.PREF_COUNTDOWN_TIME_FIRST_LAUNCH, first).commit();
		}
		final long end = first + OFFER_MILLIS;
		// A second start cancels the running timer instead of adding another one.
		stop();
		// A daemon timer, so it does not keep the process alive.
		timer = new Timer(true);
		timer.scheduleAtFixedRate(new TimerTask() {
			@Override
			public void run() {
				// The listener runs on the timer thread, not the UI thread.
				long left = end - System.currentTimeMillis();
				if (left <= 0) {
					// Stops further runs of this task, so onFinish is called once.
					cancel();
					listener.onFinish();
				} else {
					long seconds = left / 1000;
					// For example, 125,400 ms left is 125 seconds, shown as "02" and "05".
					listener.onTick(String.format("%02d", seconds / 60), String.format("%02d", seconds % 60));
				}
			}
		}, 0, 1000);
	}

	public void stop() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}
}
