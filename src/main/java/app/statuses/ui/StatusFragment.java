/*
 * Shows two lists for the package named by the "pack" argument: a horizontal RecyclerView of
 * current status files and a GridView of files already copied into the save folder. On API 30 and
 * above, the status folder is read through a document-tree URI that the user grants with the
 * system folder picker. Below that, it is read straight from external storage.
 * StatusRecyclerAdapter shares the items list, and its save button calls back into loadStatuses
 * and loadSavedStatuses. loadSavedStatuses fills the paths list shared with SavedStatusAdapter and
 * runs on every resume.
 */
package app.statuses.ui;

import res.LayoutIds;
import res.StringIds;
import res.ViewIds;

import comparators.FileComparators;
import contract.StartForResult;
import app.main.FileUtils;
import app.main.PermissionHelper;
import result.ResultCallback;
import result.ResultLauncher;
import storage.StorageDocument;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.storage.StorageManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mimelor.whatsdelete.recover.deleted.messages.rdm.AppUtils.ApplicationClass;
import com.mimelor.whatsdelete.recover.deleted.messages.rdm.StatusDownloader.ActivityDisplayStatus;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

public class StatusFragment extends Fragment {
    /**
     * Null until the first non-empty load, then replaced by a new adapter on each such load.
     */
    private SavedStatusAdapter gridAdapter;
    private GridView gridView;
    /**
     * Registered in onCreateView, launched by openFolderPicker, and its result goes to
     * onPickerResult.
     */
    private ResultLauncher<Intent> folderPicker;
    /**
     * Compared case-insensitively with the "com.whatsapp" literal to choose folders, stored URIs
     * and access checks; any other value takes the second branch everywhere.
     */
    public String packageName;
    /**
     * Created in onCreateView and handed by reference to SavedStatusAdapter, so deletions made in
     * the grid shrink this list.
     */
    private ArrayList<String> paths;
    /**
     * Shown when the save folder holds no non-empty files.
     */
    TextView emptyHint;
    /**
     * Shown when the status folder yields no entries.
     */
    TextView emptyView;
    /**
     * Shown on API 30 and above while folder access is missing.
     */
    LinearLayout permissionLayout;
    private StatusRecyclerAdapter recyclerAdapter;
    private RecyclerView recyclerView;
    /**
     * Serves both as the request code for the display activity and as the result code
     * onActivityResult expects back.
     */
    private int requestCode = 10;
    /**
     * Scratch list filled only on API 30 and above, before it is converted into items.
     */
    private ArrayList<MediaFile> mediaFiles = new ArrayList<>();

    /**
     * Shared by reference with StatusRecyclerAdapter and cleared and refilled by every
     * loadStatuses call.
     */
    private ArrayList<StatusItem> items;

    /**
     * Matches by file name only, so any file of the same name in the save folder counts as saved.
     * For example, /x/.Statuses/a.jpg is checked as <saveDir>/a.jpg.
     */
    private boolean isAlreadySaved(String str) {
        File file = new File(str);
        StringBuilder sb = new StringBuilder();
        sb.append(getSaveDirectory().getAbsolutePath());
        sb.append("/");
        sb.append(file.getName());
        if (new File(sb.toString()).exists()) {
            return true;
        }
        return false;
    }

    /**
     * On API 30 and above the result is Downloads/<folderName> SavedStatus; otherwise it is
     * <external root>/<folderName>/Saved Status. Missing folders are created, and the return value
     * of mkdirs is ignored. StatusRecyclerAdapter.getSaveDirectory builds the same path, and the
     * two must stay identical because that adapter writes where this fragment reads.
     */
    private File getSaveDirectory() {
        File file;
        if (Build.VERSION.SDK_INT > 29) {
            StringBuilder sb = new StringBuilder();
            sb.append(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath());
            sb.append("/");
            sb.append(getResources().getString(StringIds.folderName));
            sb.append(" SavedStatus");
            file = new File(sb.toString());
        } else {
            StringBuilder sb2 = new StringBuilder();
            sb2.append(Environment.getExternalStorageDirectory().toString());
            sb2.append("/");
            sb2.append(getResources().getString(StringIds.folderName));
            sb2.append("/Saved Status");
            file = new File(sb2.toString());
        }
        if (!file.exists()) {
            file.mkdirs();
        }
        return file;
    }

    /**
     * Creating the launcher here means it is registered before the fragment starts, as the
     * activity-result API requires.
     */
    private void registerFolderPicker() {
        folderPicker = registerForActivityResult(new StartForResult(), new ResultCallback() {
            @Override
            public final void onActivityResult(Object obj) {
                StatusFragment.this.onPickerResult((ActivityResult) obj);
            }
        });
    }

    /**
     * Refreshes the status list in place, either through a granted document tree (API 30 and
     * above) or by reading the folder directly.
     */
    public void loadStatuses() {
        if (Build.VERSION.SDK_INT > 29) {
            try {
                // Access is checked against the same package split used for the stored tree URI
                // below.
                if (this.packageName.equalsIgnoreCase("com.whatsapp") ? FileUtils.hasWhatsAppStatusAccess(getContext())
                        : FileUtils.hasWhatsAppAccess(getContext())) {
                    Uri treeUri = this.packageName.equalsIgnoreCase("com.whatsapp")
                            ? Uri.parse(ApplicationClass.getWhatsAppUri())
                            : Uri.parse(ApplicationClass.getBusinessUri());
                    // Both lists are emptied first, so a reload replaces entries instead of
                    // appending to them.
                    this.mediaFiles.clear();
                    items.clear();
                    for (StorageDocument document : StorageDocument.fromTree(getContext(), treeUri).listFiles()) {
                        // Skips null entries, zero-length documents, documents without a name, and
                        // the ".nomedia" marker.
                        if (document != null && document.length() > 0 && document.getName() != null && !document.getName().equals(".nomedia")) {
                            MediaFile mediaFile = new MediaFile();
                            mediaFile.setUri(document.getUri().toString());
                            mediaFile.setPath(document.getName());
                            mediaFile.setOwner("jordan");
                            this.mediaFiles.add(mediaFile);
                        }
                    }
                    // The video flag comes from the name's suffix: "a.mp4" gives true and "b.jpg"
                    // gives false. Each StatusItem carries the content URI string, not the name.
                    if (this.mediaFiles != null && this.mediaFiles.size() > 0) {
                        for (int i = 0; i <= this.mediaFiles.size() - 1; i++) {
                            if (this.mediaFiles.get(i).getPath().endsWith(".mp4")) {
                                items.add(new StatusItem(this.mediaFiles.get(i).getUri(), true));
                            } else {
                                items.add(new StatusItem(this.mediaFiles.get(i).getUri(), false));
                            }
                        }
                        permissionLayout.setVisibility(View.GONE);
                        emptyView.setVisibility(View.GONE);
                        // A new adapter is built over the same items list on each load.
                        recyclerAdapter = new StatusRecyclerAdapter(getContext(), items, this);
                        RecyclerView recyclerView = this.recyclerView;
                        if (recyclerView != null) {
                            recyclerView.setAdapter(recyclerAdapter);
                        }
                        recyclerAdapter.notifyDataSetChanged();
                    } else {
                        permissionLayout.setVisibility(View.GONE);
                        emptyView.setVisibility(View.VISIBLE);
                    }
                } else {
                    // Without access, the permission prompt shows and the empty text is hidden.
                    permissionLayout.setVisibility(View.VISIBLE);
                    emptyView.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                // an unreadable status folder leaves the views unchanged
            }
        } else {
            // Before API 30, files are read directly, so the permission prompt is always hidden.
            permissionLayout.setVisibility(View.GONE);
            File statusDirectory = getStatusDirectory();
            items.clear();
            // If the folder is not a directory, items stays cleared and the views keep whatever
            // state they had.
            if (statusDirectory.isDirectory()) {
                File[] listFiles = statusDirectory.listFiles();
                if (listFiles != null) {
                    // Files are sorted with FileComparators.DEFAULT_ORDER before filtering, so the
                    // list keeps that order.
                    Arrays.sort(listFiles, FileComparators.DEFAULT_ORDER);
                    for (File file : listFiles) {
                        // Empty files and files already present in the save folder are dropped;
                        // this saved-check exists only in this branch.
                        if (file.length() > 0 && !isAlreadySaved(file.getAbsolutePath())) {
                            if (file.getAbsolutePath().endsWith(".mp4")) {
                                items.add(new StatusItem(file.getAbsolutePath(), true));
                            } else {
                                items.add(new StatusItem(file.getAbsolutePath(), false));
                            }
                        }
                    }
                    if (items.size() > 0) {
                        emptyView.setVisibility(View.GONE);
                        recyclerView.setAdapter(new StatusRecyclerAdapter(getContext(), items, this));
                    } else {
                        // Visibility 0 is View.VISIBLE.
                        emptyView.setVisibility(0);
                    }
                } else {
                    // A null listing means the folder could not be read, so it is treated as
                    // empty.
                    emptyView.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Result code -1 is Activity.RESULT_OK; a cancelled picker or a missing Intent changes
     * nothing.
     */
    public void onPickerResult(ActivityResult activityResult) {
        if (activityResult.getResultCode() == -1 && activityResult.getData() != null) {
            Uri data = activityResult.getData().getData();
            if (this.packageName.equalsIgnoreCase("com.whatsapp")) {
                // The URI is stored before loadStatuses runs, because loadStatuses reads it back
                // through ApplicationClass.
                ApplicationClass.saveWhatsAppUri(data.toString());
            } else {
                ApplicationClass.saveBusinessUri(data.toString());
            }
            // Flags 3 are read and write URI permission; taking them persistably keeps the grant
            // after the app restarts.
            getContext().getContentResolver().takePersistableUriPermission(data, 3);
            loadStatuses();
        }
    }

    // Opens the folder picker at the first status folder that exists on the device.
    public void requestAccess() {
        String[] strArr;
        // This is the same per-package access check as loadStatuses; folders are probed only when
        // the check fails.
        boolean hasWhatsAppStatusAccess = this.packageName.equalsIgnoreCase("com.whatsapp") ? FileUtils.hasWhatsAppStatusAccess(
                getContext()) : FileUtils.hasWhatsAppAccess(getContext());
        int i = 0;
        if (!hasWhatsAppStatusAccess) {
            if (this.packageName.equalsIgnoreCase("com.whatsapp")) {
                StringBuilder sb = new StringBuilder();
                sb.append(Environment.getExternalStorageDirectory().getAbsolutePath());
                sb.append("/Android/media/com.whatsapp/WhatsApp/Media/.Statuses");
                String sb2 = sb.toString();
                StringBuilder sb3 = new StringBuilder();
                sb3.append(Environment.getExternalStorageDirectory().getAbsolutePath());
                sb3.append("/WhatsApp/Media/.Statuses");
                String sb4 = sb3.toString();
                // Index 0 is the folder under Android/media and index 1 is the older folder at the
                // storage root. Each index opens the picker at the matching encoded relative path
                // below.
                strArr = new String[]{sb2, sb4};
            } else {
                StringBuilder sb5 = new StringBuilder();
                sb5.append(Environment.getExternalStorageDirectory().getAbsolutePath());
                sb5.append("/Android/media/com.whatsapp.w4b/WhatsApp Business/Media/.Statuses");
                String sb6 = sb5.toString();
                StringBuilder sb7 = new StringBuilder();
                sb7.append(Environment.getExternalStorageDirectory().getAbsolutePath());
                sb7.append("/WhatsApp Business/Media/.Statuses");
                String sb8 = sb7.toString();
                strArr = new String[]{sb6, sb8};
            }
            // Index 0 is tried before 1, and the loop stops at the first folder that exists; if
            // neither exists, no picker opens and no view changes.
            while (true) {
                if (i >= 2) {
                    break;
                } else if (new File(strArr[i]).exists()) {
                    if (this.packageName.equalsIgnoreCase("com.whatsapp")) {
                        if (i == 0) {
                            // These arguments are already URL-encoded, with %2F for '/', and
                            // openFolderPicker appends them after the volume's encoded colon.
                            openFolderPicker("Android%2Fmedia%2Fcom.whatsapp%2FWhatsApp%2FMedia%2F.Statuses");
                        } else {
                            openFolderPicker("WhatsApp%2FMedia%2F.Statuses");
                        }
                    } else if (i == 0) {
                        openFolderPicker("Android%2Fmedia%2Fcom.whatsapp.w4b%2FWhatsApp Business%2FMedia%2F.Statuses");
                    } else {
                        openFolderPicker("WhatsApp Business%2FMedia%2F.Statuses");
                    }
                    return;
                } else {
                    i++;
                }
            }
        } else {
            // With access already held, this only makes the permission layout visible.
            permissionLayout.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Clears and refills the same paths list that the grid adapter receives, so deletions there
     * show up here. The grid is told of the cleared list at once, so an emptied folder leaves no
     * rows to tap.
     */
    public void loadSavedStatuses() {
        File saveDirectory = getSaveDirectory();
        this.paths.clear();
        if (this.gridAdapter != null) {
            this.gridAdapter.notifyDataSetChanged();
        }
        // If the folder is not a directory after getSaveDirectory's mkdirs attempt, the hint is
        // left as it was.
        if (saveDirectory.isDirectory()) {
            File[] listFiles = saveDirectory.listFiles();
            if (listFiles != null) {
                for (File file : listFiles) {
                    // Zero-length files are never listed.
                    if (file.length() > 0) {
                        this.paths.add(file.getAbsolutePath());
                    }
                }
                if (this.paths.size() > 0) {
                    this.emptyHint.setVisibility(View.GONE);
                    // The result is the reverse of the listFiles order, which File does not
                    // guarantee.
                    Collections.reverse(this.paths);
                    // A new adapter is built over the same paths list, so the click listener's
                    // paths.get(i) and the grid index stay aligned.
                    this.gridAdapter = new SavedStatusAdapter(getContext(), this.paths);
                    this.gridView.setAdapter(this.gridAdapter);
                    this.gridAdapter.notifyDataSetChanged();
                    return;
                }
                // Visibility 0 is View.VISIBLE; it is reached when every file was empty.
                this.emptyHint.setVisibility(0);
            } else {
                this.emptyHint.setVisibility(0);
            }
        }
    }

    /**
     * Opens the system folder picker on API 30 and above; on lower levels the call does nothing.
     */
    public void openFolderPicker(String str) {
        if (Build.VERSION.SDK_INT > 29) {
            PermissionHelper.beforeExternalLaunch();
            // "storage" is Context.STORAGE_SERVICE.
            StorageManager storageManager = (StorageManager) getContext().getSystemService("storage");
            @SuppressLint("WrongConstant") Intent createOpenDocumentTreeIntent = storageManager.getPrimaryStorageVolume().createOpenDocumentTreeIntent();
            StringBuilder sb = new StringBuilder();
            // The picker's initial URI is rewritten from a root URI to a document URI, then %3A
            // (an encoded ':') and the encoded path are appended. For example, …/root/V with str
            // A%2FB becomes …/document/V%3AA%2FB.
            sb.append(createOpenDocumentTreeIntent.getParcelableExtra("android.provider.extra.INITIAL_URI").toString().replace("/root/", "/document/"));
            sb.append("%3A");
            sb.append(str);
            createOpenDocumentTreeIntent.putExtra("android.provider.extra.INITIAL_URI", Uri.parse(sb.toString()));
            folderPicker.launch(createOpenDocumentTreeIntent);
        }
    }


    /**
     * On API 30 and above the folder sits under Android/media/<package>; on lower levels it sits
     * at the storage root. loadStatuses calls this only in its pre-API-30 branch.
     */
    public File getStatusDirectory() {
        String str;
        if (this.packageName.equalsIgnoreCase("com.whatsapp")) {
            StringBuilder sb = new StringBuilder();
            if (Build.VERSION.SDK_INT > 29) {
                sb.append(Environment.getExternalStorageDirectory().getAbsolutePath());
                sb.append("/Android/media/com.whatsapp/WhatsApp/Media/.Statuses");
            } else {
                sb.append(Environment.getExternalStorageDirectory().getAbsolutePath());
                sb.append(File.separator);
                sb.append("WhatsApp");
                sb.append(File.separator);
                sb.append("Media");
                sb.append(File.separator);
                sb.append(".Statuses");
            }
            str = sb.toString();
        } else {
            StringBuilder sb2 = new StringBuilder();
            if (Build.VERSION.SDK_INT > 29) {
                sb2.append(Environment.getExternalStorageDirectory().getAbsolutePath());
                sb2.append("/Android/media/com.whatsapp.w4b/WhatsApp Business/Media/.Statuses");
            } else {
                sb2.append(Environment.getExternalStorageDirectory().getAbsolutePath());
                sb2.append(File.separator);
                sb2.append("WhatsApp Business");
                sb2.append(File.separator);
                sb2.append("Media");
                sb2.append(File.separator);
                sb2.append(".Statuses");
            }
            str = sb2.toString();
        }
        return new File(str);
    }

    @Override
    public void onActivityResult(int i, int i2, Intent intent) {
        super.onActivityResult(i, i2, intent);
        // This runs when the display activity started from a grid tap returns, and only if both
        // the request code and the result code equal requestCode (10).
        if (i == this.requestCode && i2 == this.requestCode) {
            this.gridAdapter.notifyDataSetChanged();
            // The list is reloaded from disk, so files removed by the display activity drop out.
            loadSavedStatuses();
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Requires the "pack" argument; without arguments getArguments() returns null and this
        // line throws, so the fragment is meant to be built through newInstance.
        this.packageName = getArguments().getString("pack");
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View inflate = layoutInflater.inflate(LayoutIds.statusFragment, viewGroup, false);
        // Both lists must exist before loadStatuses, which clears items.
        this.items = new ArrayList<>();
        this.paths = new ArrayList<>();
        this.emptyHint = (TextView) inflate.findViewById(ViewIds.savedEmptyText);
        this.emptyView = (TextView) inflate.findViewById(ViewIds.statusEmptyText);
        this.permissionLayout = (LinearLayout) inflate.findViewById(ViewIds.permissionLayout);
        this.recyclerView = (RecyclerView) inflate.findViewById(ViewIds.statusList);
        // Orientation 0 is LinearLayoutManager.HORIZONTAL.
        this.recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), 0, false));
        // This runs after recyclerView and the text views are bound, because loadStatuses sets
        // their adapter and visibility.
        loadStatuses();
        this.gridView = (GridView) inflate.findViewById(ViewIds.savedGrid);
        this.gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long j) {
                // The static path is set before the activity starts, so the display activity has
                // it when it opens.
                SelectedStatus.path = (String) StatusFragment.this.paths.get(i);
                Intent intent = new Intent(StatusFragment.this.getContext(), ActivityDisplayStatus.class);
                StatusFragment statusFragment = StatusFragment.this;
                statusFragment.startActivityForResult(intent, statusFragment.requestCode);
            }
        });
        // The launcher is registered before the permission button can reach requestAccess and
        // openFolderPicker.
        registerFolderPicker();
        inflate.findViewById(ViewIds.permissionButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                StatusFragment.this.requestAccess();
            }
        });
        return inflate;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The grid is reloaded on every resume, so files saved or deleted while the fragment was
        // paused appear.
        loadSavedStatuses();
    }

    /**
     * Builds a separate fragment and ignores the receiver's state; the package is stored under
     * "pack", which onCreate reads.
     */
    public StatusFragment newInstance(String str) {
        StatusFragment statusFragment = new StatusFragment();
        Bundle bundle = new Bundle();
        bundle.putString("pack", str);
        statusFragment.setArguments(bundle);
        return statusFragment;
    }
}
