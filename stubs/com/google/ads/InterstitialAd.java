/* Stand-in for the legacy AdMob interstitial. There is no ad network here, so a load answers
 * "no fill" later on the main thread, through the listener set by then, as the SDK does offline. */
package com.google.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd implements Ad {
    /** How long a request takes to find out that there is no network. */
    static final long NO_AD_AFTER_MILLIS = 1000;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private AdListener listener;
    private boolean loading;

    public InterstitialAd(Activity activity, String adUnitId) {
    }

    @Override
    public void loadAd(AdRequest request) {
        loading = true;
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (loading) {
                    loading = false;
                    if (listener != null) {
                        listener.onFailedToReceiveAd(InterstitialAd.this, AdRequest.ErrorCode.NO_FILL);
                    }
                }
            }
        }, NO_AD_AFTER_MILLIS);
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean isReady() {
        return false;
    }

    public void show() {
    }

    @Override
    public void stopLoading() {
        loading = false;
    }
}
