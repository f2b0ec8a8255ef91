/* Stand-in for Amazon Mobile Ads' registration: keeps the app key. */
package com.amazon.device.ads;

public class AdRegistration {
    private static String appKey;

    public static void setAppKey(String key) {
        appKey = key;
    }
}
