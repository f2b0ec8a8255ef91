package com.cynotro.rf.code.Widget.AniqroidTools;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;

/**
 * The application's context and resources for the widgets that need them.
 */
public class Resource {
	private static Context context;

	public static void init(Activity activity) {
		// The application context outlives the activity, so the static field holds no activity.
		// getResources before init throws NullPointerException.
		context = activity.getApplicationContext();
	}

	public static Context getContext() {
		return context;
	}

	public static Resources getResources() {
		return context.getResources();
	}
}
