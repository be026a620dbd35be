/*
 * Stand-in for the app store's billing service, which can't be had here. It answers unpaid:
 * no purchase goes through, and only a test's own call can mark the user premium.
 */
package billing;

import android.app.Activity;

public final class Billing {
    private static boolean premium = false;

    private Billing() {
    }

    public static boolean isPremium() {
        return premium;
    }

    /** The premium offer; the stand-in sells nothing, so the user stays unpaid. */
    public static boolean showOffer(Activity activity, String source) {
        return premium;
    }

    /** For tests only. */
    public static void setPremiumForTest(boolean value) {
        premium = value;
    }
}
