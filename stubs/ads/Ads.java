/*
 * Stand-in for the app's ad network SDK, which can't be had here. It shows nothing and lets
 * every flow go on: exit is always allowed.
 */
package ads;

import android.app.Activity;

public final class Ads {
    private Ads() {
    }

    /** Where the SDK would show an ad at this placement; the stand-in shows none. */
    public static void show(Activity activity, String placement) {
    }

    /** Whether Back may close the app; the SDK would first offer its exit ad. */
    public static boolean allowExit(Activity activity) {
        return true;
    }
}
