/* Stand-in for Amazon Mobile Ads' registration: no ad network here needs the app key. */
package com.amazon.device.ads;

public class AdRegistration {
    public static void setAppKey(String key) {
    }
}
