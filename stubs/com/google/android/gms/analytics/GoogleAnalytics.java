/* Stand-in for Google Analytics (com.google.android.gms.analytics): there is no network here, so
 * hits are kept in memory and logged, never sent. Only the members the app calls. */
package com.google.android.gms.analytics;

import android.app.Activity;
import android.content.Context;

public class GoogleAnalytics {
    private static GoogleAnalytics instance;

    private final Context context;

    private GoogleAnalytics(Context context) {
        this.context = context;
    }

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics(context.getApplicationContext());
        }
        return instance;
    }

    public void reportActivityStart(Activity activity) {
        Tracker.log("activity start " + activity.getClass().getSimpleName());
    }

    public void reportActivityStop(Activity activity) {
        Tracker.log("activity stop " + activity.getClass().getSimpleName());
    }

    /** The tracker configured by the given xml resource; the configuration itself is not read. */
    public Tracker newTracker(int configResId) {
        return new Tracker(context.getResources().getResourceEntryName(configResId));
    }
}
