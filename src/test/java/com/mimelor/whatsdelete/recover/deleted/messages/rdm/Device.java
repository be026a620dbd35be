package com.mimelor.whatsdelete.recover.deleted.messages.rdm;

import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Calendar;
import java.util.function.BooleanSupplier;

/**
 * The phone the app runs on, as the tests set it up: installed apps and WhatsApp's media folders.
 */
public final class Device {
    private Device() {
    }

    public static void install(String packageName, String label) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    /** The Media folder of WhatsApp (business false) or WhatsApp Business, as on Android 11+. */
    public static File mediaFolder(boolean business) {
        return new File(Environment.getExternalStorageDirectory(), business
                ? "Android/media/com.whatsapp.w4b/WhatsApp Business/Media" : "Android/media/com.whatsapp/WhatsApp/Media");
    }

    /**
     * WhatsApp and WhatsApp Business with their media folders, as the watchers expect them (Robolectric's
     * FileObserver, unlike Android's, fails on a folder that is missing).
     */
    public static void createMediaFolders() {
        Calendar now = Calendar.getInstance();
        String week = String.valueOf(now.get(Calendar.YEAR)) + String.format("%02d", now.get(Calendar.WEEK_OF_YEAR));
        for (boolean business : new boolean[]{false, true}) {
            String prefix = business ? "WhatsApp Business " : "WhatsApp ";
            for (String type : new String[]{"Images", "Video", "Audio", "Documents", "Stickers"}) {
                new File(mediaFolder(business), prefix + type + "/Private").mkdirs();
            }
            new File(mediaFolder(business), prefix + "Animated Gifs").mkdirs();
            new File(mediaFolder(business), prefix + "Voice Notes/" + week).mkdirs();
        }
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
