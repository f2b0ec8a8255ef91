/* Stand-in for Google Analytics' Tracker: each hit is kept and logged, never sent. */
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Tracker {
    private static final String TAG = "Analytics";

    private final String name;
    private final List<Map<String, String>> hits = new ArrayList<Map<String, String>>();

    Tracker(String name) {
        this.name = name;
    }

    public void send(Map<String, String> hit) {
        synchronized (hits) {
            hits.add(hit);
        }
        log(name + " " + hit);
    }

    static void log(String message) {
        Log.d(TAG, message);
    }
}
