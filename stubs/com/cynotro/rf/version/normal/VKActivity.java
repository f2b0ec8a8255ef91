/* Stand-in for the VK sharing screen: signing in and posting to the network can't be had here,
 * so it shows the project's saved image and says that posting is not available. */
package com.cynotro.rf.version.normal;

import android.content.Context;

public class VKActivity extends FBActivity {
    public static void StartSharing(int viewId, Context context) {
        start(VKActivity.class, viewId, context);
    }

    @Override
    protected String networkName() {
        return "VK";
    }
}
