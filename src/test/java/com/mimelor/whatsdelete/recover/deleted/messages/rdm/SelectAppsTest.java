/*
 * Robolectric tests of the app-selection screen. Before each test, `phone()` installs four apps
 * and one app flagged as a system app. `open()` then starts `ActivitySelectApp` with or without
 * the onboarding flag and waits for its list. The tests expect messaging apps to be listed first
 * and each app to appear once. Next with nothing checked should save nothing. The chosen packages
 * reach `ChatStore` only after the notification-access dialog, the runtime permission request and
 * the media folder picker all succeed, and then the home screen lists them.
 */
package com.mimelor.whatsdelete.recover.deleted.messages.rdm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.mimelor.whatsdelete.recover.deleted.messages.rdm.AppServices.ServiceReadNotification;
import com.mimelor.whatsdelete.recover.deleted.messages.rdm.AppUtils.ApplicationClass;
import com.mimelor.whatsdelete.recover.deleted.messages.rdm.OtherApps.ActivitySelectApp;
import com.mimelor.whatsdelete.recover.deleted.messages.rdm.Screen.ActivityMain;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

import database.ChatStore;

@RunWith(RobolectricTestRunner.class)
public class SelectAppsTest {
    /**
     * The Robolectric application, used to build intents, read string resources and open
     * `ChatStore` for the checks.
     */
    private final android.app.Application app = RuntimeEnvironment.getApplication();

    @Before
    public void phone() {
        Device.install("com.whatsapp", "WhatsApp");
        Device.install("com.whatsapp.w4b", "WA Business");
        Device.install("org.telegram.messenger", "Telegram");
        Device.install("com.example.notes", "Notes");
        // This is the only app given `FLAG_SYSTEM`. The onboarding test expects it to be left out
        // of the list, while the ordinary Notes app stays in.
        Device.install("com.android.settings", "Settings").applicationInfo.flags |= ApplicationInfo.FLAG_SYSTEM;
        Device.setUp();
    }

    /**
     * Passes extra "key" as 1 and the given onboarding flag. It waits until both the activity's
     * adapter field and the `RecyclerView`'s adapter are set, because the tests read the list and
     * `checkedPackages` right after.
     */
    private ActivitySelectApp open(boolean onboarding) {
        Intent intent = new Intent(app, ActivitySelectApp.class).putExtra("key", 1).putExtra("isOnboarding", onboarding);
        ActivitySelectApp activity = Robolectric.buildActivity(ActivitySelectApp.class, intent).setup().get();
        Device.waitUntil(() -> activity.appListAdapter != null && ((RecyclerView) activity.findViewById(R.id.appRecyclerView)).getAdapter() != null);
        return activity;
    }

    @Test
    public void onboardingListsMessagingAppsFirstEachOnceWithWhatsAppChecked() throws Exception {
        ActivitySelectApp activity = open(true);
        List<String> listed = Device.listed(activity);
        // The three messaging packages are expected first, in the order they were installed, with
        // the two WhatsApp packages already checked in onboarding.
        assertEquals(Arrays.asList("com.whatsapp", "com.whatsapp.w4b", "org.telegram.messenger"), listed.subList(0, 3));
        assertTrue(listed.contains("com.example.notes"));
        assertFalse(listed.contains("com.android.settings"));
        // A size equal to the distinct count means no package appears twice.
        assertEquals(listed.size(), listed.stream().distinct().count());
        assertEquals(Arrays.asList("com.whatsapp", "com.whatsapp.w4b"), activity.checkedPackages);

        // Unchecking the business app and checking Telegram should give whatsapp then telegram. So
        // `checkedPackages` is expected to drop unchecked items and add new ones at the end.
        activity.toggleSelection("com.whatsapp.w4b");
        activity.toggleSelection("org.telegram.messenger");
        assertEquals(Arrays.asList("com.whatsapp", "org.telegram.messenger"), activity.checkedPackages);
    }

    @Test
    public void nextWithNothingCheckedSavesNothing() {
        ActivitySelectApp activity = open(false);
        // Outside onboarding nothing is pre-checked, so Next is expected to show the
        // `select_application` toast and leave the stored package list empty.
        activity.findViewById(R.id.appListNextButton).performClick();
        assertEquals(app.getString(R.string.select_application), ShadowToast.getTextOfLatestToast());
        assertTrue(new ChatStore(app).getPackages().isEmpty());
    }

    @Test
    public void accessChainRunsBeforeTheChoiceIsSaved() {
        ActivitySelectApp activity = open(false);
        activity.toggleSelection("com.whatsapp");
        activity.toggleSelection("org.telegram.messenger");
        activity.findViewById(R.id.appListNextButton).performClick();

        // 1. notification access: the dialog, whose Allow opens the listener settings
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The dialog's positive button is expected to start the notification listener settings for
        // a result. The fragment args key must name this app's `ServiceReadNotification` as
        // "package/class".
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Device.waitUntil(() -> true);
        Intent settings = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS", settings.getAction());
        assertEquals(app.getPackageName() + "/" + ServiceReadNotification.class.getName(), settings.getStringExtra(":settings:fragment_args_key"));
        Device.allowNotificationsAndPermissions();
        // Denying `POST_NOTIFICATIONS` after the `Device` call leaves that permission missing. So
        // the `RESULT_OK` from settings is expected to lead to a request for it.
        shadowOf(app).denyPermissions(Manifest.permission.POST_NOTIFICATIONS);
        shadowOf(activity).receiveResult(settings, Activity.RESULT_OK, null);

        // 2. runtime permissions: a denial shows the toast and stops
        assertEquals(Manifest.permission.POST_NOTIFICATIONS, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        // The request code is read back so the faked answer reaches the callback the screen
        // registered. A denial must toast `permissions_are_required` and save nothing.
        int code = shadowOf(activity).getLastRequestedPermission().requestCode;
        activity.onRequestPermissionsResult(code, new String[]{Manifest.permission.POST_NOTIFICATIONS}, new int[]{PackageManager.PERMISSION_DENIED});
        Device.waitUntil(() -> true);
        assertEquals(app.getString(R.string.permissions_are_required), ShadowToast.getTextOfLatestToast());
        assertTrue(new ChatStore(app).getPackages().isEmpty());

        // Next is pressed again to restart the chain. The permission is granted before the answer
        // arrives, so a re-check of granted permissions also passes.
        activity.findViewById(R.id.appListNextButton).performClick();
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        code = shadowOf(activity).getLastRequestedPermission().requestCode;
        activity.onRequestPermissionsResult(code, new String[]{Manifest.permission.POST_NOTIFICATIONS}, new int[]{PackageManager.PERMISSION_GRANTED});

        // 3. the WhatsApp media folder picker; the picked tree is stored and persisted
        Device.waitUntil(() -> true);
        // The folder picker is expected only after the permission step. The store is still empty
        // here, so saving waits for the picker's result.
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, picker.getAction());
        assertTrue(new ChatStore(app).getPackages().isEmpty());
        // A tree URI for WhatsApp's media folder, returned with read, write and persistable grant
        // flags. `ApplicationClass` must then hold exactly this URI string as the document folder.
        Uri tree = Uri.parse("content://com.android.externalstorage.documents/tree/primary%3AAndroid%2Fmedia%2Fcom.whatsapp%2FWhatsApp%2FMedia");
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(tree)
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION));
        assertEquals(tree.toString(), ApplicationClass.getDocumentDirUri());

        // then the choice is saved and the home screen lists it
        Device.waitUntil(() -> activity.isFinishing());
        assertEquals(Arrays.asList("com.whatsapp", "org.telegram.messenger"), new ChatStore(app).getPackages());
        Intent home = shadowOf(activity).getNextStartedActivity();
        assertEquals(ActivityMain.class.getName(), home.getComponent().getClassName());
        ActivityMain main = Robolectric.buildActivity(ActivityMain.class, home).setup().get();
        assertEquals(Arrays.asList("WhatsApp", "Telegram"), Arrays.asList(HomeTest.titles(main.findViewById(R.id.apps_recyler))));
        assertNotNull(main);
        assertFalse(main.isFinishing());
    }
}
