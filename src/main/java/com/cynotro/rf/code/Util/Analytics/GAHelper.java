package com.cynotro.rf.code.Util.Analytics;

import android.content.Context;
import android.util.Log;

import com.cynotro.rf.version.normal.StaticHelper;
import com.google.android.gms.analytics.HitBuilders;

import java.util.Map;

/**
 * Sends events and caught exceptions to Analytics through the app's tracker.
 */
public class GAHelper {
	private static final String TAG = "GAHelper";

	public static void SendEvent(Context context, String category, String action, String label) {
		try {
			// The hit type is overwritten to "event"; ec, ea and el carry the category, action and
			// label.
			Map<String, String> hit = new HitBuilders.AppViewBuilder().build();
			hit.put("t", "event");
			hit.put("ec", category);
			hit.put("ea", action);
			hit.put("el", label);
			StaticHelper.getTracker().send(hit);
		} catch (Throwable t) {
			Log.w(TAG, "event not sent: " + t);
		}
	}

	/**
	 * Reports a caught exception; fatal marks one that ended what the user was doing.
	 */
	public static void SendE(Throwable e, boolean fatal) {
		// Logged first, so the exception is visible even if sending fails.
		Log.w(TAG, "caught", e);
		try {
			Map<String, String> hit = new HitBuilders.AppViewBuilder().build();
			hit.put("t", "exception");
			hit.put("exd", new AnalyticsExceptionParser().getDescription(Thread.currentThread().getName(), e));
			hit.put("exf", fatal ? "1" : "0");
			StaticHelper.getTracker().send(hit);
		} catch (Throwable t) {
			Log.w(TAG, "exception not sent: " + t);
		}
	}
}
