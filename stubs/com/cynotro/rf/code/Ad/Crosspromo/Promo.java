/* Stand-in for a partner's promotion offer: the partner's service can't be had here, so no offer
 * is shown and nothing is granted. */
package com.cynotro.rf.code.Ad.Crosspromo;

import android.app.Activity;
import android.content.SharedPreferences;

public class Promo {
    public static void ShowAppTurboOffer(Activity activity, SharedPreferences preferences) {
    }
}
