/* Stand-in for the legacy AdMob SDK (com.google.ads): an ad that can be loaded and shown. */
package com.google.ads;

public interface Ad {
    void loadAd(AdRequest request);

    boolean isReady();

    void stopLoading();
}
