/* Stand-in for Android's multidex support library: on Android 5 and later the runtime loads
 * every dex file itself, so install does nothing. */
package android.support.multidex;

import android.content.Context;

public class MultiDex {
    public static void install(Context context) {
    }
}
