package com.mimelor.whatsdelete.recover.deleted.messages.rdm;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.FileObserver;
import android.os.Looper;
import android.os.UserHandle;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;
import android.provider.DocumentsContract;
import android.provider.Settings;
import android.view.View;

import com.mimelor.whatsdelete.recover.deleted.messages.rdm.AppServices.ServiceReadNotification;
import com.mimelor.whatsdelete.recover.deleted.messages.rdm.OtherApps.ActivitySelectApp;
import com.mimelor.whatsdelete.recover.deleted.messages.recovery.WhatsAppRecovery.watchers.MediaFileWatcher;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowFileObserver;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import adapter.AppListAdapter;
import app.recovery.PermissionList;
import mediaobserver.MediaWatcher;

/**
 * The phone the app runs on, as the tests set it up: installed apps and WhatsApp's media folders.
 */
public final class Device {
    private Device() {
    }

    /** Installs an app; its info may still be changed until the package manager is next asked. */
    public static PackageInfo install(String packageName, String label) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        return info;
    }

    /** The Media folder of WhatsApp (business false) or WhatsApp Business, as on Android 11+. */
    public static File mediaFolder(boolean business) {
        return new File(Environment.getExternalStorageDirectory(), business
                ? "Android/media/com.whatsapp.w4b/WhatsApp Business/Media" : "Android/media/com.whatsapp/WhatsApp/Media");
    }

    /**
     * A new phone: primary storage, notification access off (AndroidX caches the last setting it
     * read across tests), and WhatsApp and WhatsApp Business with their media folders, as the
     * watchers expect them (Robolectric's FileObserver, unlike Android's, fails on a missing folder).
     */
    public static void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        // as on a phone, the public folders (Download) lie in external storage
        ShadowEnvironment.setExternalStorageDirectory(Environment.getExternalStoragePublicDirectory(null).toPath());
        shadowOf(app.getSystemService(StorageManager.class)).addStorageVolume(new StorageVolume("primary", new File("/storage/emulated/0"),
                new File("/storage/emulated/0"), "Internal", true, false, true, false, false, 0, UserHandle.CURRENT, UUID.randomUUID(), "primary", "mounted"));
        Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners", "");
        String week = weekFolder(Calendar.getInstance());
        for (boolean business : new boolean[]{false, true}) {
            String prefix = business ? "WhatsApp Business " : "WhatsApp ";
            for (String type : new String[]{"Images", "Video", "Audio", "Documents", "Stickers"}) {
                new File(mediaFolder(business), prefix + type + "/Private").mkdirs();
            }
            new File(mediaFolder(business), prefix + "Animated Gifs").mkdirs();
            new File(mediaFolder(business), prefix + "Voice Notes/" + week).mkdirs();
        }
    }

    /** The folder of a week's voice notes: the year of that week and its number, in ASCII digits. */
    public static String weekFolder(Calendar day) {
        return day.getWeekYear() + String.format(Locale.US, "%02d", day.get(Calendar.WEEK_OF_YEAR));
    }

    /** Notification access on and the runtime permissions granted. */
    public static void allowNotificationsAndPermissions() {
        Application app = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners",
                new ComponentName(app, ServiceReadNotification.class).flattenToString());
        shadowOf(app).grantPermissions(PermissionList.getPermissions());
    }

    /** Serves external storage as document trees, as Android's documents provider does. */
    public static void serveDocuments() {
        Robolectric.setupContentProvider(ExternalStorageProvider.class, ExternalStorageProvider.AUTHORITY);
    }

    /** A persisted grant of a folder tree, as the folder picker gives it. */
    public static Uri grantTree(String documentId) {
        Uri tree = DocumentsContract.buildTreeDocumentUri("com.android.externalstorage.documents", documentId);
        RuntimeEnvironment.getApplication().getContentResolver().takePersistableUriPermission(tree,
                Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        return tree;
    }

    /** The packages that the select-apps list shows, in order. */
    public static List<String> listed(ActivitySelectApp activity) throws Exception {
        java.lang.reflect.Field field = AppListAdapter.class.getDeclaredField("packages");
        field.setAccessible(true);
        List<String> names = new ArrayList<>();
        for (Object info : (List<?>) field.get(activity.appListAdapter)) {
            names.add(((PackageInfo) info).packageName);
        }
        return names;
    }

    /**
     * Stops the observers that ServiceReadNotification started. The app starts them once a process;
     * the tests start them once a test, and Robolectric's FileObserver holds an inotify instance each
     * until its watch service is closed.
     */
    public static void stopWatchers() throws Exception {
        java.lang.reflect.Field watchService = ShadowFileObserver.class.getDeclaredField("watchService");
        watchService.setAccessible(true);
        for (Class<?> watcher : new Class<?>[]{MediaWatcher.class, MediaFileWatcher.class}) {
            for (java.lang.reflect.Field field : watcher.getFields()) {
                if (field.get(null) instanceof FileObserver) {
                    ((FileObserver) field.get(null)).stopWatching();
                    ((java.io.Closeable) watchService.get(Shadow.extract(field.get(null)))).close();
                }
            }
        }
    }

    /** Measures and lays the view out on a 1080 x 1920 screen, so that lists make their rows. */
    public static <T extends View> T laidOut(T view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 1920);
        return view;
    }

    /** Runs the main looper until the background work of the screens (threads, AsyncTasks) is done. */
    public static void waitUntil(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
