/* Stand-in for the Amazon Mobile Associates link service. There is no store here: the request
 * is logged and nothing is opened or granted. */
package com.amazon.device.associates;

import android.util.Log;

public class LinkService {
    public void openRetailPage(OpenProductPageRequest request) {
        Log.i("Associates", "no store here to open the page of " + request.asin);
    }
}
