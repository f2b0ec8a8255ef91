/* Stand-in for Google Analytics' hit builders: builds the hit as a map of parameters. */
package com.google.android.gms.analytics;

import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

public class HitBuilders {
    public static class AppViewBuilder {
        private final Map<String, String> params = new HashMap<String, String>();

        public AppViewBuilder() {
            // Keys lack the SDK's leading &, such as &t.
            params.put("t", "screenview");
        }

        /** Takes the utm_* campaign parameters of the url. */
        public AppViewBuilder setCampaignParamsFromUrl(String url) {
            Uri uri = Uri.parse(url);
            for (String key : uri.getQueryParameterNames()) {
                if (key.startsWith("utm_")) {
                    params.put(key, uri.getQueryParameter(key));
                }
            }
            return this;
        }

        public Map<String, String> build() {
            return new HashMap<String, String>(params);
        }
    }
}
