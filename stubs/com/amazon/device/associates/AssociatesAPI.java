/* Stand-in for the Amazon Mobile Associates SDK: its link service cannot reach a store here. */
package com.amazon.device.associates;

import android.content.Context;

public class AssociatesAPI {
    private static LinkService linkService;

    public static class Config {
        public Config(String appKey, Context context) {
        }
    }

    public static void initialize(Config config) {
        linkService = new LinkService();
    }

    public static LinkService getLinkService() {
        return linkService;
    }
}
