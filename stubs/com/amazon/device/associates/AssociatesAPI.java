/* Stand-in for the Amazon Mobile Associates SDK: set up with an app key; its link service
 * cannot reach a store here. */
package com.amazon.device.associates;

import android.content.Context;

public class AssociatesAPI {
    private static LinkService linkService;

    public static class Config {
        final String appKey;
        final Context context;

        public Config(String appKey, Context context) {
            this.appKey = appKey;
            this.context = context;
        }
    }

    public static void initialize(Config config) {
        linkService = new LinkService(config.context);
    }

    public static LinkService getLinkService() {
        return linkService;
    }
}
