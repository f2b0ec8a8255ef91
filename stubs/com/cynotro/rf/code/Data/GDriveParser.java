/* Stand-in for the reader of remote ad settings kept in a hosted document: that document can't
 * be reached here, so the preferences are left as they are and LBAdManager's defaults apply. */
package com.cynotro.rf.code.Data;

import android.app.Activity;
import android.content.SharedPreferences;

public class GDriveParser {
    public void startURLConnect(Activity activity, SharedPreferences preferences) {
    }
}
