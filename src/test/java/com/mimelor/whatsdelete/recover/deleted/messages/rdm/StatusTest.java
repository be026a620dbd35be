/*
 * Robolectric tests of the WhatsApp status features. Each test starts with a fresh .Statuses
 * folder holding one image, one video, one empty image and a .nomedia file. `statusTab()` opens
 * `ActivityWhatsApp` for com.whatsapp, answers its folder picker with a tree URI for that folder,
 * and checks that `ApplicationClass` keeps it. The tests cover listing and saving statuses into
 * the Downloads save folder, the viewers' save, share and delete buttons, the saved tab's grid,
 * the picker's starting folder, and the media-type checks. Saved files are counted straight from
 * the save folder.
 */
package com.mimelor.whatsdelete.recover.deleted.messages.rdm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.GridView;

import androidx.recyclerview.widget.RecyclerView;

import com.mimelor.whatsdelete.recover.deleted.messages.rdm.AppUtils.ApplicationClass;
import com.mimelor.whatsdelete.recover.deleted.messages.rdm.StatusDownloader.ActivityDisplayStatus;
import com.mimelor.whatsdelete.recover.deleted.messages.rdm.StatusDownloader.ActivityStatusDownload;
import com.mimelor.whatsdelete.recover.deleted.messages.rdm.WhatsAppRecovery.ActivityWhatsApp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import app.status.PathHolder;

@RunWith(RobolectricTestRunner.class)
public class StatusTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private File statuses;

    @Before
    public void statusFolder() throws IOException {
        Device.setUp();
        Device.serveDocuments();
        statuses = new File(Device.mediaFolder(false), ".Statuses");
        statuses.mkdirs();
        write(new File(statuses, "a.jpg"), "jpeg bytes");
        write(new File(statuses, "b.mp4"), "video bytes");
        // empty.jpg has zero bytes and .nomedia is a marker file. The list test expects exactly
        // two items, so neither should be listed.
        new File(statuses, "empty.jpg").createNewFile();
        new File(statuses, ".nomedia").createNewFile();
    }

    private static void write(File file, String content) throws IOException {
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(content.getBytes());
        }
    }

    private File saveFolder() {
        // The folder Downloads/"<app_name> SavedStatus". Tests list it to count saved files, and
        // some write into it to prepare saved statuses.
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), app.getString(R.string.app_name) + " SavedStatus");
    }

    /** The Status tab of ActivityWhatsApp, after the user picked the status folder. */
    private ActivityWhatsApp statusTab() {
        ActivityWhatsApp activity = Robolectric.buildActivity(ActivityWhatsApp.class,
                new Intent(app, ActivityWhatsApp.class).putExtra("pack", "com.whatsapp")).setup().get();
        // Before access is given, the loading layout is expected to be visible. The
        // `giveHereAccess` button should open the tree picker at an `INITIAL_URI` ending in the
        // encoded Media/.Statuses path.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.loadingLayout).getVisibility());
        activity.findViewById(R.id.giveHereAccess).performClick();
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, picker.getAction());
        assertTrue(picker.getParcelableExtra("android.provider.extra.INITIAL_URI").toString().endsWith("%2FMedia%2F.Statuses"));
        Uri tree = Uri.parse("content://" + ExternalStorageProvider.AUTHORITY + "/tree/primary%3AAndroid%2Fmedia%2Fcom.whatsapp%2FWhatsApp%2FMedia%2F.Statuses");
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(tree));
        assertEquals(tree.toString(), ApplicationClass.getStatusDirUri());
        return activity;
    }

    @Test
    public void statusTabListsTheStatusesAndSavesOne() {
        ActivityWhatsApp activity = statusTab();
        RecyclerView list = Device.laidOut((RecyclerView) activity.findViewById(R.id.recyclerView));
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals(View.GONE, activity.findViewById(R.id.loadingLayout).getVisibility());

        String[] names = new String[2];
        for (int i = 0; i < 2; i++) {
            // Row order is not fixed, so each row's `statusPath` extra is decoded and its last
            // segment read. The image row's index is found from the names instead of being
            // assumed.
            names[i] = Uri.parse(Uri.decode(statusPath(list, i))).getLastPathSegment();
        }
        // If row 0 is a.jpg then `jpg` is 0; otherwise it is 1. Either way `1 - jpg` is the other
        // row, expected to be b.mp4.
        int jpg = names[0].endsWith("a.jpg") ? 0 : 1;
        assertTrue(names[1 - jpg].endsWith("b.mp4"));

        list.getChildAt(jpg).findViewById(R.id.save).performClick();
        assertEquals(app.getString(R.string.saved_successfully), ShadowToast.getTextOfLatestToast());
        File[] saved = saveFolder().listFiles();
        assertEquals(1, saved.length);
        // The saved copy is expected to have a name of exactly thirteen digits plus .jpg, not the
        // source name. The saved tab's grid should show it without reopening the screen.
        assertTrue(saved[0].getName().matches("\\d{13}\\.jpg"));
        assertEquals(1, ((GridView) activity.findViewById(R.id.gridView)).getAdapter().getCount());

        // a status that can no longer be read: the error toast, and nothing more is saved
        new File(statuses, "a.jpg").delete();
        // a.jpg has just been deleted, but its row still exists, so the save is attempted. It
        // should end in `error_in_saving` and leave the one earlier copy.
        Device.laidOut(list).getChildAt(jpg).findViewById(R.id.save).performClick();
        assertEquals(app.getString(R.string.error_in_saving), ShadowToast.getTextOfLatestToast());
        assertEquals(1, saveFolder().listFiles().length);
    }

    /**
     * Clicks a row's image and pops the started intent from the shadow's queue. Each call consumes
     * one started activity.
     */
    private static String statusPath(RecyclerView list, int position) {
        list.getChildAt(position).findViewById(R.id.image).performClick();
        return shadowOf((Activity) list.getContext()).getNextStartedActivity().getStringExtra("statusPath");
    }

    @Test
    public void statusViewerSavesAVideo() {
        ActivityWhatsApp activity = statusTab();
        RecyclerView list = Device.laidOut((RecyclerView) activity.findViewById(R.id.recyclerView));
        // `statusPath` has used up row 0's intent, so the video row is clicked again. The fresh
        // intent is expected to open `ActivityStatusDownload` with `isVideo` true.
        int video = statusPath(list, 0).endsWith("mp4") ? 0 : 1;
        list.getChildAt(video).findViewById(R.id.image).performClick();
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(ActivityStatusDownload.class.getName(), open.getComponent().getClassName());
        assertTrue(open.getBooleanExtra("isVideo", false));

        ActivityStatusDownload viewer = Robolectric.buildActivity(ActivityStatusDownload.class, open).setup().get();
        // The viewer's save toasts `saving_successful`, a different string from the list's
        // `saved_successfully`, and should write one .mp4 file.
        viewer.findViewById(R.id.save_status_view_image).performClick();
        assertEquals(app.getString(R.string.saving_successful), ShadowToast.getTextOfLatestToast());
        File[] saved = saveFolder().listFiles();
        assertEquals(1, saved.length);
        assertTrue(saved[0].getName().endsWith(".mp4"));
    }

    @Test
    public void savedStatusIsSharedAndDeleted() throws IOException {
        // Two saved files exist before the screen is built. Page 2 of the pager is the tab whose
        // grid is expected to list both.
        saveFolder().mkdirs();
        File one = new File(saveFolder(), "1.jpg"), two = new File(saveFolder(), "2.jpg");
        write(one, "one");
        write(two, "two");
        ActivityController<ActivityWhatsApp> screen = Robolectric.buildActivity(ActivityWhatsApp.class,
                new Intent(app, ActivityWhatsApp.class).putExtra("pack", "com.whatsapp")).setup();
        ActivityWhatsApp activity = screen.get();
        ((androidx.viewpager.widget.ViewPager) activity.findViewById(R.id.viewPager_WhatsAppTabs)).setCurrentItem(2);
        Device.waitUntil(() -> true);
        GridView grid = Device.laidOut((GridView) activity.findViewById(R.id.gridView));
        assertEquals(2, grid.getAdapter().getCount());

        grid.performItemClick(grid.getChildAt(0), 0, 0);
        // Peek leaves the intent queued. The same intent is later passed as the request when the
        // viewer's result is delivered back to the grid's activity.
        Intent display = shadowOf(activity).peekNextStartedActivityForResult().intent;
        assertEquals(ActivityDisplayStatus.class.getName(), display.getComponent().getClassName());
        ActivityDisplayStatus viewer = Robolectric.buildActivity(ActivityDisplayStatus.class, display).setup().get();
        // `PathHolder.selectedPath` is read once the viewer is created, and the delete check later
        // tests that this file is gone.
        String shown = PathHolder.selectedPath;

        // The share button is expected to start an intent that carries the share intent in
        // `EXTRA_INTENT`. Its stream must be a content URI from the app's ".provider" authority.
        viewer.findViewById(R.id.imageAS).performClick();
        Intent share = shadowOf(viewer).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        Uri stream = share.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", stream.getScheme());
        assertEquals(app.getPackageName() + ".provider", stream.getAuthority());

        viewer.findViewById(R.id.imageDS).performClick();
        // Confirming the dialog should delete the shown file and set result code 10. The result is
        // then handed to `ActivityWhatsApp` with `receiveResult`, after which the grid should hold
        // one item.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Device.waitUntil(() -> true);
        assertFalse(new File(shown).exists());
        assertEquals(10, shadowOf(viewer).getResultCode());
        shadowOf(activity).receiveResult(display, 10, new Intent());
        assertEquals(1, grid.getAdapter().getCount());

        // the grid's own share and delete buttons
        Device.laidOut(grid).getChildAt(0).findViewById(R.id.share).performClick();
        Intent sharedFromGrid = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/*", sharedFromGrid.getType());
        assertEquals(app.getPackageName() + ".provider", ((Uri) sharedFromGrid.getParcelableExtra(Intent.EXTRA_STREAM)).getAuthority());
        // Clearing toasts first means the "deleted" check cannot pass on an older toast.
        ShadowToast.reset();
        grid.getChildAt(0).findViewById(R.id.delete).performClick();
        assertEquals(app.getString(R.string.deleted), ShadowToast.getTextOfLatestToast());
        // Both files are gone now: one was deleted by the viewer, the other by the grid's delete
        // button.
        assertEquals(0, grid.getAdapter().getCount());
        assertFalse(one.exists() || two.exists());

        // a saved file deleted elsewhere leaves the grid when the tab comes back
        write(one, "one");
        // A pause and resume is expected to rescan the save folder. A rewritten file shows up as
        // one row, and deleting it outside the app brings the grid back to zero rows.
        screen.pause().resume();
        assertEquals(1, Device.laidOut(grid).getChildCount());
        one.delete();
        screen.pause().resume();
        assertEquals(0, Device.laidOut(grid).getChildCount());
    }

    @Test
    public void pickerStartsAtTheOlderStatusFolderWhenOnlyItExists() {
        // Only the top-level WhatsApp Business/Media/.Statuses folder exists. For
        // com.whatsapp.w4b, the picker is expected to start there, with the path encoded after the
        // volume's colon.
        new File(Environment.getExternalStorageDirectory(), "WhatsApp Business/Media/.Statuses").mkdirs();
        ActivityWhatsApp activity = Robolectric.buildActivity(ActivityWhatsApp.class,
                new Intent(app, ActivityWhatsApp.class).putExtra("pack", "com.whatsapp.w4b")).setup().get();
        activity.findViewById(R.id.giveHereAccess).performClick();
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertTrue(picker.getParcelableExtra("android.provider.extra.INITIAL_URI").toString().endsWith("%3AWhatsApp Business%2FMedia%2F.Statuses"));
    }

    @Test
    public void alreadySavedStatusHidesTheSaveButton() throws IOException {
        saveFolder().mkdirs();
        // Only the name matches here, not the content ("saved" against "jpeg bytes"). Even so, the
        // viewer is expected to hide its save button and toast `already_saved`.
        write(new File(saveFolder(), "a.jpg"), "saved");
        ActivityStatusDownload viewer = Robolectric.buildActivity(ActivityStatusDownload.class, new Intent(app, ActivityStatusDownload.class)
                .putExtra("statusPath", new File(statuses, "a.jpg").getPath())).setup().get();
        assertEquals(View.GONE, viewer.findViewById(R.id.save_status_view_image).getVisibility());
        assertEquals(app.getString(R.string.already_saved), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void mediaTypeIsTakenFromTheName() {
        // The type is judged from the extension alone. A name without an extension is not treated
        // as a video.
        assertTrue(ActivityDisplayStatus.isImageFile("/x/a.jpg"));
        assertFalse(ActivityDisplayStatus.isImageFile("/x/b.mp4"));
        assertTrue(ActivityDisplayStatus.isVideoFile("/x/b.mp4"));
        assertFalse(ActivityDisplayStatus.isVideoFile("/x/noextension"));
    }
}
