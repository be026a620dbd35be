package com.mimelor.whatsdelete.recover.deleted.messages.rdm;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.mimelor.whatsdelete.recover.deleted.messages.rdm.AppUtils.ApplicationClass;
import com.mimelor.whatsdelete.recover.deleted.messages.rdm.OtherApps.ActivityOtherAppChat;
import com.mimelor.whatsdelete.recover.deleted.messages.rdm.OtherApps.ActivitySelectApp;
import com.mimelor.whatsdelete.recover.deleted.messages.rdm.Screen.ActivityMain;
import com.mimelor.whatsdelete.recover.deleted.messages.rdm.WhatsAppRecovery.ActivityWhatsApp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

import database.ChatStore;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    private final ChatStore store = new ChatStore(RuntimeEnvironment.getApplication());

    @Before
    public void phone() {
        Device.install("org.telegram.messenger", "Telegram");
        Device.install("com.whatsapp", "WhatsApp");
        Device.setUp();
    }

    static String[] titles(RecyclerView list) {
        Device.laidOut(list);
        String[] titles = new String[list.getChildCount()];
        for (int i = 0; i < titles.length; i++) {
            titles[i] = ((TextView) list.getChildAt(i).findViewById(R.id.appName)).getText().toString();
        }
        return titles;
    }

    private static ActivityMain home() {
        ActivityMain activity = Robolectric.buildActivity(ActivityMain.class).setup().get();
        titles(activity.findViewById(R.id.apps_recyler));
        return activity;
    }

    private static Intent tap(ActivityMain home, int position) {
        ((RecyclerView) home.findViewById(R.id.apps_recyler)).getChildAt(position).findViewById(R.id.appCard).performClick();
        Device.waitUntil(() -> true);
        return shadowOf(home).getNextStartedActivity();
    }

    @Test
    public void homeShowsTheMonitoredApps() {
        store.addPackage("com.whatsapp");
        store.addPackage("com.example.uninstalled");
        store.addPackage("org.telegram.messenger");
        ActivityMain activity = home();
        assertArrayEquals(new String[]{"WhatsApp", "Telegram"}, titles(activity.findViewById(R.id.apps_recyler)));
        assertEquals(View.GONE, activity.findViewById(R.id.noFilesFound).getVisibility());
    }

    @Test
    public void startUpEventOpensOnboardingWhenNoAppIsChosen() {
        ActivityMain activity = home();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ActivitySelectApp.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("isOnboarding", false));
        assertTrue(activity.isFinishing());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.noFilesFound).getVisibility());
    }

    @Test
    public void startUpEventStartsTheAccessChainWhenAccessIsMissing() {
        store.addPackage("org.telegram.messenger");
        ActivityMain activity = home();
        assertFalse(activity.isFinishing());
        TextView title = ShadowDialog.getLatestDialog().findViewById(androidx.appcompat.R.id.alertTitle);
        assertEquals(activity.getString(R.string.dialog_allow_notification_title), title.getText().toString());
    }

    @Test
    public void tapOpensTheChatScreenOfTheAppOnceItsFolderIsGranted() {
        store.addPackage("com.whatsapp");
        store.addPackage("org.telegram.messenger");
        Device.allowNotificationsAndPermissions();
        ActivityMain activity = home();

        Intent telegram = tap(activity, 1);
        assertEquals(ActivityOtherAppChat.class.getName(), telegram.getComponent().getClassName());
        assertEquals("org.telegram.messenger", telegram.getStringExtra("pack"));

        // WhatsApp is listed and its media folder not granted: the tap asks for the folder first
        Intent picker = tap(activity, 0);
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, picker.getAction());

        ApplicationClass.setDocumentDirUri(Device.grantTree("primary:Android/media/com.whatsapp/WhatsApp/Media").toString());
        Intent whatsApp = tap(activity, 0);
        assertEquals(ActivityWhatsApp.class.getName(), whatsApp.getComponent().getClassName());
        assertEquals("com.whatsapp", whatsApp.getStringExtra("pack"));
    }

    @Test
    public void phoneWithOnlyWhatsAppBusinessIsAskedForItsFolder() throws Exception {
        Device.install("com.whatsapp.w4b", "WA Business");
        org.apache.commons.io.FileUtils.deleteDirectory(Device.mediaFolder(false).getParentFile().getParentFile());
        store.addPackage("com.whatsapp.w4b");
        Device.allowNotificationsAndPermissions();
        Intent picker = shadowOf(home()).getNextStartedActivityForResult().intent;
        assertTrue(picker.getParcelableExtra("android.provider.extra.INITIAL_URI").toString()
                .endsWith("%3AAndroid%2Fmedia%2Fcom.whatsapp.w4b%2FWhatsApp Business%2FMedia"));
    }

    @Test
    public void addAppButtonLetsTheUserRemoveAStoredApp() throws Exception {
        store.addPackage("com.whatsapp");
        store.addPackage("org.telegram.messenger");
        Device.allowNotificationsAndPermissions();
        ApplicationClass.setDocumentDirUri(Device.grantTree("primary:Android/media/com.whatsapp/WhatsApp/Media").toString());
        ActivityMain activity = home();
        activity.findViewById(R.id.btn_select_app).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertFalse(intent.getBooleanExtra("isOnboarding", true));

        ActivitySelectApp select = Robolectric.buildActivity(ActivitySelectApp.class, intent).setup().get();
        Device.waitUntil(() -> select.appListAdapter != null && ((RecyclerView) select.findViewById(R.id.appRecyclerView)).getAdapter() != null);
        assertEquals(Arrays.asList("com.whatsapp", "org.telegram.messenger"), select.checkedPackages);
        assertEquals(Arrays.asList("com.whatsapp", "org.telegram.messenger", select.getPackageName()), Device.listed(select)); // each once

        select.toggleSelection("com.whatsapp");
        select.findViewById(R.id.appListNextButton).performClick();
        Device.waitUntil(select::isFinishing);
        assertEquals(Arrays.asList("org.telegram.messenger"), store.getPackages());
        assertArrayEquals(new String[]{"Telegram"}, titles(home().findViewById(R.id.apps_recyler)));
    }

    @Test
    public void drawerAndToolbarGoThroughTheActionRouter() {
        store.addPackage("org.telegram.messenger");
        Device.allowNotificationsAndPermissions();
        ActivityMain activity = home();
        NavigationView drawer = activity.findViewById(R.id.nav_view);

        activity.onNavigationItemSelected(drawer.getMenu().findItem(R.id.nav_share_app));
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("details?id=" + activity.getPackageName()));

        activity.onNavigationItemSelected(drawer.getMenu().findItem(R.id.nav_privay_policy));
        assertEquals(activity.getString(R.string.privacy_policy_url), shadowOf(activity).getNextStartedActivity().getDataString());
        activity.onNavigationItemSelected(drawer.getMenu().findItem(R.id.nav_more_apps));
        assertEquals(activity.getString(R.string.more_apps_url), shadowOf(activity).getNextStartedActivity().getDataString());
        activity.onNavigationItemSelected(drawer.getMenu().findItem(R.id.sendFeedBack));
        Intent mail = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:" + activity.getString(R.string.feedback_email), mail.getDataString());

        activity.onNavigationItemSelected(drawer.getMenu().findItem(R.id.howToUse));
        AlertDialog help = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(help.isShowing());
        help.findViewById(R.id.btnOk).performClick();
        assertFalse(help.isShowing());

        activity.onNavigationItemSelected(drawer.getMenu().findItem(R.id.gettingStarted));
        assertEquals("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS", shadowOf(activity).getNextStartedActivityForResult().intent.getAction());

        // billing answers unpaid: the ads menu and the premium button stay
        activity.onNavigationItemSelected(drawer.getMenu().findItem(R.id.nav_rate_app));
        activity.onNavigationItemSelected(drawer.getMenu().findItem(R.id.nav_subsription));
        activity.findViewById(R.id.toolbar_options).performClick();
        Robolectric.buildActivity(ActivityMain.class).setup();
        assertTrue(drawer.getMenu().findItem(R.id.nav_subsription) != null);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.toolbar_options).getVisibility());
    }
}
