/*
 * Gathers the app's outside actions behind static methods. Premium state and the offer go to
 * Billing; sharing, links and feedback start system intents; and each screen event calls Ads.show
 * with its own tag string. Callers pass an Activity where the ad layer takes one, and several
 * events pass null instead.
 */
package app.recovery;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import androidx.fragment.app.FragmentManager;

import com.mimelor.whatsdelete.recover.deleted.messages.rdm.R;

import ads.Ads;
import billing.Billing;

/**
 * The app's facade over ads, billing and outside screens.
 */
public final class ActionRouter {
    /**
     * Private, so the class is used only through its static methods.
     */
    private ActionRouter() {
    }

    public static boolean isPremium() {
        return Billing.isPremium();
    }

    /** Opens the premium offer. */
    public static void trackClick(Activity activity, String source) {
        Billing.showOffer(activity, source);
    }

    public static void openShareApp(Activity activity) {
        // The store link string is formatted with this app's package name and then embedded in the
        // share text, so the shared message points at whichever package is installed.
        String link = activity.getString(R.string.store_link, activity.getPackageName());
        Intent intent = new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, activity.getString(R.string.share_app_text, link));
        // createChooser lets the user pick the target app each time instead of using a saved
        // default.
        activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.share_app)));
    }

    public static void openPrivacyPolicy(Activity activity) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(activity.getString(R.string.privacy_policy_url))));
    }

    public static void openMoreApps(Activity activity) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(activity.getString(R.string.more_apps_url))));
    }

    public static void openFeedback(Activity activity) {
        // ACTION_SENDTO with a mailto URI is offered only to email apps, and the app name fills
        // the subject.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + activity.getString(R.string.feedback_email)))
                .putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.app_name));
        activity.startActivity(intent);
    }

    public static void showRateDialog(FragmentManager fragmentManager) {
        Ads.show(null, "rate");
    }

    public static boolean shouldExit(Activity activity) {
        // The caller exits only when the ad layer allows it; this method adds no rule of its own.
        return Ads.allowExit(activity);
    }

    public static void onItemClick(Activity activity) {
        Ads.show(activity, "item_click");
    }

    public static void onBack(Activity activity) {
        Ads.show(activity, "back");
    }

    public static void onTabChange(Activity activity) {
        Ads.show(activity, "tab_change");
    }

    public static void onLeave(Activity activity) {
        Ads.show(activity, "leave");
    }

    public static void onSaved(Activity activity, int delayMillis) {
        Ads.show(activity, "saved");
    }

    public static void onOpenStatusClick(Activity activity) {
        Ads.show(activity, "open_status");
    }

    public static void onSaveStatusClick(Activity activity) {
        Ads.show(activity, "save_status");
    }

    public static void trackAddApp(Activity activity) {
        Ads.show(activity, "add_app");
    }

    public static void onShare() {
        Ads.show(null, "share");
    }

    public static void prepareStorageAccess() {
        Ads.show(null, "storage_access");
    }

    public static void beforeExternalLaunch() {
        Ads.show(null, "external_launch");
    }

    public static void onSettingsRequested() {
        Ads.show(null, "settings");
    }
}
