package com.mimelor.whatsdelete.recover.deleted.messages.rdm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.FileObserver;
import android.view.View;
import android.widget.GridView;

import androidx.viewpager.widget.ViewPager;

import com.mimelor.whatsdelete.recover.deleted.messages.rdm.AppServices.ServiceReadNotification;
import com.mimelor.whatsdelete.recover.deleted.messages.rdm.AppUtils.ApplicationClass;
import com.mimelor.whatsdelete.recover.deleted.messages.rdm.StatusDownloader.ActivityDisplayStatus;
import com.mimelor.whatsdelete.recover.deleted.messages.rdm.WhatsAppRecovery.ActivityWhatsApp;
import com.mimelor.whatsdelete.recover.deleted.messages.recovery.WhatsAppRecovery.watchers.MediaFileWatcher;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Calendar;

import app.status.PathHolder;
import mediaobserver.MediaWatcher;
import storage.AndroidPathProvider;
import storage.AppStorage;

@RunWith(RobolectricTestRunner.class)
public class MediaRecoveryTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void grantedMediaTrees() {
        Device.setUp();
        Device.serveDocuments();
        ApplicationClass.setDocumentDirUri(Device.grantTree("primary:Android/media/com.whatsapp/WhatsApp/Media").toString());
        ApplicationClass.setDocumentBusinessDirUri(Device.grantTree("primary:Android/media/com.whatsapp.w4b/WhatsApp Business/Media").toString());
        Robolectric.buildService(ServiceReadNotification.class).create();
    }

    private static File copies(boolean business) {
        return new File(business ? new AppStorage(RuntimeEnvironment.getApplication()).getBusinessPath()
                : new AndroidPathProvider(RuntimeEnvironment.getApplication()).getMediaDirectory());
    }

    private static File recovered(boolean business) {
        return new File(business ? new AppStorage(RuntimeEnvironment.getApplication()).getRecoveryPath()
                : new AndroidPathProvider(RuntimeEnvironment.getApplication()).getDeletedMediaDirectory());
    }

    /** Writes a media file where WhatsApp would, waits for its copy, deletes it and waits for the recovery. */
    private File receiveThenDelete(boolean business, String folder, String name, String copyName) throws IOException {
        File original = new File(Device.mediaFolder(business), folder + "/" + name);
        try (FileOutputStream out = new FileOutputStream(original)) {
            out.write(("media " + name).getBytes());
        }
        File copy = new File(copies(business), copyName);
        Device.waitUntil(() -> copy.length() > 0);
        app.getSystemService(NotificationManager.class).cancelAll();
        original.delete();
        File kept = new File(recovered(business), copyName);
        Device.waitUntil(() -> kept.exists() && !shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().isEmpty());
        assertFalse(copy.exists());
        return kept;
    }

    private Notification lastNotification() {
        return shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().get(0);
    }

    @After
    public void stopWatchers() throws Exception {
        Device.stopWatchers();
    }

    @Test
    public void deletedImagesAreKeptWithANotification() throws IOException {
        assertTrue(MediaWatcher.imagesObserver != null && MediaFileWatcher.imagesObserver != null);

        File kept = receiveThenDelete(false, "WhatsApp Images", "photo.jpg", "photo.jpg");
        assertEquals("media photo.jpg".length(), kept.length());
        assertEquals(ApplicationClass.channelId, lastNotification().getChannelId());
        assertEquals(app.getString(R.string.message_deleted), lastNotification().extras.getString(Notification.EXTRA_TITLE));

        receiveThenDelete(true, "WhatsApp Business Images", "work.jpg", "work.jpg");
    }

    @Test
    public void eachTypeIsWatchedInItsOwnFolderAndItsPrivateFolder() throws IOException {
        receiveThenDelete(false, "WhatsApp Video/Private", "clip.mp4", "clip.mp4");
        assertEquals(app.getString(R.string.video_deleted), lastNotification().extras.getString(Notification.EXTRA_TITLE));
        receiveThenDelete(true, "WhatsApp Business Documents", "report.pdf", "report.pdf");
        assertEquals(app.getString(R.string.document_deleted), lastNotification().extras.getString(Notification.EXTRA_TITLE));
    }

    private static String voiceCopyExtension() {
        String extension = android.webkit.MimeTypeMap.getSingleton().getExtensionFromMimeType(
                android.webkit.MimeTypeMap.getSingleton().getMimeTypeFromExtension("opus"));
        assertTrue(extension.equals("oga") || extension.equals("ogg"));
        return extension;
    }

    @Test
    @Config(qualifiers = "ar") // a locale whose own digits are not ASCII
    public void deletedVoiceNoteIsKeptUnderTheExtensionOfItsCopy() throws IOException {
        String week = Device.weekFolder(Calendar.getInstance());
        receiveThenDelete(false, "WhatsApp Voice Notes/" + week, "PTT-1.opus", "PTT-1." + voiceCopyExtension());
        assertEquals(app.getString(R.string.voice_note_deleted), lastNotification().extras.getString(Notification.EXTRA_TITLE));
    }

    @Test
    public void voiceNotesOfTheNextWeekAreWatchedInItsNewFolder() throws IOException {
        FileObserver whatsApp = MediaWatcher.voiceObserver, business = MediaFileWatcher.voiceObserver;
        Calendar nextWeek = Calendar.getInstance();
        nextWeek.add(Calendar.WEEK_OF_YEAR, 1);
        String week = Device.weekFolder(nextWeek);
        new File(Device.mediaFolder(false), "WhatsApp Voice Notes/" + week).mkdir();
        new File(Device.mediaFolder(true), "WhatsApp Business Voice Notes/" + week).mkdir();
        Device.waitUntil(() -> MediaWatcher.voiceObserver != whatsApp && MediaFileWatcher.voiceObserver != business);
        receiveThenDelete(false, "WhatsApp Voice Notes/" + week, "PTT-2.opus", "PTT-2." + voiceCopyExtension());
        receiveThenDelete(true, "WhatsApp Business Voice Notes/" + week, "PTT-3.opus", "PTT-3." + voiceCopyExtension());
    }

    @Test
    public void mediaTabListsTheRecoveredFiles() throws IOException {
        ActivityWhatsApp empty = Robolectric.buildActivity(ActivityWhatsApp.class,
                new Intent(app, ActivityWhatsApp.class).putExtra("pack", "com.whatsapp")).setup().get();
        ((ViewPager) empty.findViewById(R.id.viewPager_WhatsAppTabs)).setCurrentItem(1);
        Device.waitUntil(() -> true);
        assertEquals(View.VISIBLE, empty.findViewById(R.id.mediaEmpty).getVisibility());

        File kept = receiveThenDelete(false, "WhatsApp Images", "photo.jpg", "photo.jpg");
        ActivityWhatsApp activity = Robolectric.buildActivity(ActivityWhatsApp.class,
                new Intent(app, ActivityWhatsApp.class).putExtra("pack", "com.whatsapp")).setup().get();
        ((ViewPager) activity.findViewById(R.id.viewPager_WhatsAppTabs)).setCurrentItem(1);
        Device.waitUntil(() -> true);
        GridView grid = activity.findViewById(R.id.mediaGrid);
        assertEquals(View.GONE, activity.findViewById(R.id.mediaEmpty).getVisibility());
        assertEquals(1, grid.getAdapter().getCount());
        grid.performItemClick(null, 0, 0);
        assertEquals(ActivityDisplayStatus.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals(kept.getAbsolutePath(), PathHolder.selectedPath);
    }
}
