/* Stand-in for the Appodeal ad SDK. There is no ad network here: show() has no ad to show, says
 * so later on the main thread through the callbacks, and returns false. */
package com.appodeal.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class Appodeal {
    /** How long a request takes to find out that there is no network. */
    static final long NO_AD_AFTER_MILLIS = 1000;

    public static final int INTERSTITIAL = 1;
    public static final int VIDEO = 2;

    private static InterstitialCallbacks interstitialCallbacks;
    private static VideoCallbacks videoCallbacks;

    /**
     * Empty here; Appodeal's initialize sets up the SDK and starts caching ads.
     */
    public static void initialize(Activity activity, String appKey) {
    }

    public static void setInterstitialCallbacks(InterstitialCallbacks callbacks) {
        interstitialCallbacks = callbacks;
    }

    public static void setVideoCallbacks(VideoCallbacks callbacks) {
        videoCallbacks = callbacks;
    }

    /** adTypes is a bit set of INTERSTITIAL and VIDEO. */
    public static boolean show(Activity activity, final int adTypes) {
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                if ((adTypes & INTERSTITIAL) != 0 && interstitialCallbacks != null) {
                    interstitialCallbacks.onInterstitialFailedToLoad();
                }
                if ((adTypes & VIDEO) != 0 && videoCallbacks != null) {
                    videoCallbacks.onVideoFailedToLoad();
                }
            }
        }, NO_AD_AFTER_MILLIS);
        return false;
    }
}
