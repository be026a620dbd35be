/*
 * Shows, for the package given by the "pack" argument, a horizontal strip of current statuses and
 * a grid of files already saved. Above SDK Q the strip is read through a document tree the user
 * picks in the system folder picker. Its URI is stored in ApplicationClass with a persistable
 * grant and reused on later loads. At SDK Q and below the strip lists a fixed .Statuses folder
 * directly and hides files already saved under the same name. StatusAdapter saves items and calls
 * back loadStatuses and loadSavedStatuses. Any package other than com.whatsapp, in any letter
 * case, selects the Business paths and URI slot.
 */
package app.status;

import android.app.Activity;
import android.content.Context;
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
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.Nullable;
import androidx.documentfile.provider.DocumentFile;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mimelor.whatsdelete.recover.deleted.messages.rdm.AppUtils.ApplicationClass;
import com.mimelor.whatsdelete.recover.deleted.messages.rdm.StatusDownloader.ActivityDisplayStatus;
import com.mimelor.whatsdelete.recover.deleted.messages.rdm.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import org.apache.commons.io.comparator.LastModifiedFileComparator;
import app.recovery.ActionRouter;
import app.recovery.FileCopier;

public class StatusFragment extends Fragment {

    /**
     * Set from the "pack" argument in onCreate. A null value makes the equalsIgnoreCase calls
     * throw NullPointerException.
     */
    public String packageName;
    /**
     * Shared by reference with StatusAdapter and refilled in place by loadStatuses. It is created
     * in onCreateView, so no loader may run before that.
     */
    private ArrayList<StatusItem> statusItems;
    private ActivityResultLauncher<Intent> folderPickerLauncher;
    LinearLayout loadingLayout;
    /**
     * Shared with SavedStatusAdapter. The grid click handler indexes it directly, so it must stay
     * in the grid's order.
     */
    private ArrayList<String> savedPaths;
    private ArrayList<StatusFile> documentEntries = new ArrayList<StatusFile>();
    private GridView gridView;
    /**
     * Used both as the request code for the preview and as the result code that onActivityResult
     * waits for.
     */
    private int requestCode = 10;
    private SavedStatusAdapter savedAdapter;
    private StatusAdapter statusAdapter;
    private RecyclerView recyclerView;
    TextView emptyView;
    TextView emptySavedView;


    /**
     * Matches by file name only: a status .../.Statuses/abc.jpg counts as saved if abc.jpg exists
     * in the save folder. This holds for copies made at SDK Q and below, which keep their names.
     */
    private boolean isAlreadySaved(String statusPath) {
        File statusFile = new File(statusPath);
        String savedRepoPath = getSaveDirectory().getAbsolutePath() + "/" + statusFile.getName();
        if ((new File(savedRepoPath)).exists()) {
            return true;
        }
        return false;
    }

    /**
     * This must give the same path as StatusAdapter.getSaveDirectory, which writes the copies this
     * fragment lists. A missing folder is created on each call.
     */
    private File getSaveDirectory() {
        String dest;
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
            dest = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath() + "/" + getResources().getString(R.string.app_name) + " SavedStatus";
        } else {
            dest = Environment.getExternalStorageDirectory().toString() + "/" + getResources().getString(R.string.app_name) + "/Saved Status";
        }
        File file = new File(dest);
        if (!file.exists()) {
            file.mkdirs();
        }
        return file;
    }

    private void registerFolderPicker() {
        folderPickerLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
                    @Override
                    public void onActivityResult(ActivityResult result) {
                        handleFolderResult(result);
                    }
                }
        );
    }

    /**
     * With access already held, this only shows the loading layout. Otherwise it opens the picker
     * at the first candidate folder that exists, or does nothing if neither exists.
     */
    public void requestStatusAccess() {
        boolean requestAccess = false;

        if (packageName.equalsIgnoreCase("com.whatsapp")) {
            if (!FileCopier.hasStatusDirPermission(getContext())) {
                requestAccess = true;
            }
        } else {
            if (!FileCopier.hasStatusBusinessDirPermission(getContext())) {
                requestAccess = true;
            }
        }
        if (requestAccess) {
            // Candidates are tried in order: the newer Android/media location first, then the
            // older top-level folder.
            String[] folderPaths = new String[]{
                    Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/media/com.whatsapp/WhatsApp/Media/.Statuses",
                    Environment.getExternalStorageDirectory().getAbsolutePath() + "/WhatsApp/Media/.Statuses"
            };
            if (!packageName.equalsIgnoreCase("com.whatsapp")) {
                folderPaths = new String[]{
                        Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/media/com.whatsapp.w4b/WhatsApp Business/Media/.Statuses",
                        Environment.getExternalStorageDirectory().getAbsolutePath() + "/WhatsApp Business/Media/.Statuses"};
            }
            for (int i = 0; i < 2; i++) {
                File directory = new File(folderPaths[i]);
                if (directory.exists()) {
                    if (packageName.equalsIgnoreCase("com.whatsapp")) {
                        // Each picker path is the same folder relative to the storage root, with
                        // each slash written as %2F, for openFolderPicker to append.
                        openFolderPicker(i == 0 ? "Android%2Fmedia%2Fcom.whatsapp%2FWhatsApp%2FMedia%2F.Statuses" : "WhatsApp%2FMedia%2F.Statuses");
                    } else {
                        openFolderPicker(i == 0 ? "Android%2Fmedia%2Fcom.whatsapp.w4b%2FWhatsApp Business%2FMedia%2F.Statuses" : "WhatsApp Business%2FMedia%2F.Statuses");
                    }
                    return;
                }
            }
        } else {
            loadingLayout.setVisibility(View.VISIBLE);
        }
    }

    public void handleFolderResult(ActivityResult result) {
        // A cancelled picker or missing data changes nothing, so the loading layout stays as it
        // was.
        if (result.getResultCode() == Activity.RESULT_OK && result.getData() != null) {
            Uri treeUri = result.getData().getData();
            if (packageName.equalsIgnoreCase("com.whatsapp")) {
                ApplicationClass.setStatusDirUri(treeUri.toString());
            } else {
                ApplicationClass.setStatusBusinessDirUri(treeUri.toString());
            }
            // A persistable grant keeps read and write access to the tree beyond this process, so
            // later loads can reuse the stored URI without asking again.
            getContext().getContentResolver().takePersistableUriPermission(treeUri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            loadStatuses();
        }
    }

    /**
     * Zero-length files are skipped, which includes empty copies from a failed save. Listing order
     * is reversed, and a new adapter replaces the old one. The grid is told of the cleared list at
     * once, so an emptied folder leaves no rows to tap.
     */
    public void loadSavedStatuses() {

        File file = getSaveDirectory();
        savedPaths.clear();
        if (savedAdapter != null) {
            savedAdapter.notifyDataSetChanged();
        }

        // If the save folder is not a directory, the list is cleared but the empty-state view
        // keeps its previous visibility.
        if (file.isDirectory()) {
            // listFiles returns null on an I/O error, and this is handled like an empty folder.
            File[] listFile = file.listFiles();

            if (listFile != null) {
                for (int i = 0; i < listFile.length; i++) {
                    if (listFile[i].length() > 0) {
                        savedPaths.add(listFile[i].getAbsolutePath());
                    }
                }
                if (savedPaths.size() > 0) {
                    emptySavedView.setVisibility(View.GONE);
                    // File.listFiles has no defined order, so the reversed list follows no date
                    // order.
                    Collections.reverse(savedPaths);
                    savedAdapter = new SavedStatusAdapter(getContext(), savedPaths);
                    gridView.setAdapter(savedAdapter);
                    savedAdapter.notifyDataSetChanged();
                } else {
                    emptySavedView.setVisibility(View.VISIBLE);

                }
            } else {
                emptySavedView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Above API 29, the stored tree is listed only when access to it is already held. If listing
     * fails, the strip is shown empty.
     */
    public void loadStatuses() {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
            try {
                // Access is checked through FileCopier for the slot matching packageName before
                // the stored URI is read.
                boolean hasAccess = false;

                if (packageName.equalsIgnoreCase("com.whatsapp")) {
                    if (FileCopier.hasStatusDirPermission(getContext())) {
                        hasAccess = true;
                    }
                } else {
                    if (FileCopier.hasStatusBusinessDirPermission(getContext())) {
                        hasAccess = true;
                    }
                }
                if (hasAccess) {
                    Uri treeUri;
                    if (packageName.equalsIgnoreCase("com.whatsapp")) {
                        treeUri = Uri.parse(ApplicationClass.getStatusDirUri());
                    } else {
                        treeUri = Uri.parse(ApplicationClass.getStatusBusinessDirUri());
                    }
                    DocumentFile pickedDir = DocumentFile.fromTreeUri(getContext(), treeUri);
                    documentEntries.clear();
                    statusItems.clear();
                    for (DocumentFile file : pickedDir.listFiles()) {
                        // Skips null entries, empty files, unnamed documents and the .nomedia
                        // marker file.
                        if (file != null && file.length() > 0 && file.getName() != null && (!file.getName().equals(".nomedia"))) {
                            StatusFile statusFile = new StatusFile();
                            statusFile.setUri(file.getUri().toString());
                            statusFile.setName(file.getName());
                            statusFile.setAuthor("jordan");
                            documentEntries.add(statusFile);
                        }
                    }
                    // Unlike the file branch, entries here are not checked with isAlreadySaved.
                    // Saved copies get timestamp names, so the names would not match anyway.
                    if (documentEntries != null && documentEntries.size() > 0) {
                        for (int i = 0; i <= documentEntries.size() - 1; i++) {
                            // A name ending in lower-case .mp4 marks a video, and any other name
                            // is treated as an image.
                            if (documentEntries.get(i).getName().endsWith(".mp4")) {
                                statusItems.add(new StatusItem(documentEntries.get(i).getUri(), true));
                            } else {
                                statusItems.add(new StatusItem(documentEntries.get(i).getUri(), false));
                            }
                        }
                        loadingLayout.setVisibility(View.GONE);
                        emptyView.setVisibility(View.GONE);
                        // A new adapter replaces the old one on each load. The field is kept so
                        // the catch below can notify it.
                        statusAdapter = new StatusAdapter(getContext(), statusItems, this);
                        if (recyclerView != null) {
                            recyclerView.setAdapter(statusAdapter);
                        }
                        statusAdapter.notifyDataSetChanged();

                    } else {
                        loadingLayout.setVisibility(View.GONE);
                        emptyView.setVisibility(View.VISIBLE);
                    }
                } else {
                    // Without access, the loading layout stays visible and the empty text is
                    // hidden until a folder is granted through handleFolderResult.
                    loadingLayout.setVisibility(View.VISIBLE);
                    emptyView.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                // Any exception while reading or listing the tree clears the strip and shows the
                // empty text.
                statusItems.clear();
                if (statusAdapter != null) {
                    statusAdapter.notifyDataSetChanged();
                }
                loadingLayout.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
            }
        } else {

            loadingLayout.setVisibility(View.GONE);

            File file = getStatusDirectory();
            statusItems.clear();
            // If the status folder does not exist, the list is cleared without notifying any
            // adapter, and the empty text is left as it was.
            if (file.isDirectory()) {
                File[] listFile = file.listFiles();
                if (listFile != null) {
                    Arrays.sort(listFile, LastModifiedFileComparator.LASTMODIFIED_REVERSE);
                    for (File value : listFile) {
                        if (value.length() > 0) {
                            // Leaves out zero-length files and statuses already copied under the
                            // same name.
                            if (!isAlreadySaved(value.getAbsolutePath())) {
                                if (value.getAbsolutePath().endsWith(".mp4")) {
                                    statusItems.add(new StatusItem(value.getAbsolutePath(), true));
                                } else {
                                    statusItems.add(new StatusItem(value.getAbsolutePath(), false));
                                }
                            }
                        }

                    }
                    if (statusItems.size() > 0) {
                        emptyView.setVisibility(View.GONE);
                        recyclerView.setAdapter(new StatusAdapter(getContext(), statusItems, this));
                    } else {
                        emptyView.setVisibility(View.VISIBLE);
                    }
                } else {
                    emptyView.setVisibility(View.VISIBLE);

                }
            }
        }
    }

    /**
     * Does nothing at SDK Q and below. Otherwise it takes the primary volume's tree-picker intent
     * and moves its initial location to the given folder.
     */
    public void openFolderPicker(String path) {
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
            ActionRouter.beforeExternalLaunch();

            Intent intent = ((StorageManager) getContext().getSystemService(Context.STORAGE_SERVICE)).getPrimaryStorageVolume().createOpenDocumentTreeIntent();

            Uri uri = intent.getParcelableExtra("android.provider.extra.INITIAL_URI");
            String startDir = uri.toString();

            // The /root/ segment in the initial URI becomes /document/, and %3A (an encoded colon)
            // plus the relative path is appended, so the picker opens at that folder.
            startDir = startDir.replace("/root/", "/document/");
            startDir += "%3A" + path;
            uri = Uri.parse(startDir);
            intent.putExtra("android.provider.extra.INITIAL_URI", uri);
            // The result arrives in handleFolderResult through the callback registered in
            // registerFolderPicker.
            folderPickerLauncher.launch(intent);
        }
    }

    /**
     * Chooses among four fixed paths by package and SDK level. Only the SDK-Q-and-below branch of
     * loadStatuses reads it.
     */
    public File getStatusDirectory() {
        if (packageName.equalsIgnoreCase("com.whatsapp")) {
            String path;
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
                path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/media/com.whatsapp/WhatsApp/Media/.Statuses";
            } else {
                path = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "WhatsApp" + File.separator + "Media" + File.separator + ".Statuses";
            }
            return new File(path);
        } else {
            String path;
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
                path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/media/com.whatsapp.w4b/WhatsApp Business/Media/.Statuses";
            } else {
                path = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "WhatsApp Business" + File.separator + "Media" + File.separator + ".Statuses";
            }
            return new File(path);
        }
    }

    /**
     * An instance method that builds a separate fragment. onCreate reads the "pack" argument set
     * here, so a fragment made another way without it fails there.
     */
    public StatusFragment newInstance(String pack) {
        StatusFragment fragment = new StatusFragment();
        Bundle bundle = new Bundle();
        bundle.putString("pack", pack);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onActivityResult(int code, int resultCode, Intent data) {
        super.onActivityResult(code, resultCode, data);
        // Both codes must equal 10. savedAdapter is set whenever this fires, since the preview can
        // only be opened from a grid cell that this adapter provides.
        if (code == requestCode && resultCode == requestCode) {
            savedAdapter.notifyDataSetChanged();
            loadSavedStatuses();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments returns null for a fragment created without arguments, which makes this
        // line throw.
        packageName = getArguments().getString("pack");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_status, container, false);
        // Both lists must exist before loadStatuses below runs and before onResume calls
        // loadSavedStatuses.
        statusItems = new ArrayList<>();
        savedPaths = new ArrayList<>();

        //Text views shown when there is nothing to list
        emptySavedView = view.findViewById(R.id.emptySavedView);
        emptyView = view.findViewById(R.id.emptyView);

        loadingLayout = view.findViewById(R.id.loadingLayout);
        recyclerView = view.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        // Runs after the empty view, loading layout and recycler view are found, since
        // loadStatuses uses all three.
        loadStatuses();
        gridView = view.findViewById(R.id.gridView);

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View item, int position, long id) {

                //Going to display the preview
                PathHolder.selectedPath = savedPaths.get(position);
                Intent intent = new Intent(getContext(), ActivityDisplayStatus.class);
                startActivityForResult(intent, requestCode);
            }
        });

        // The launcher must exist before requestStatusAccess can open the picker through
        // openFolderPicker.
        registerFolderPicker();

        view.findViewById(R.id.giveHereAccess).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                requestStatusAccess();
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads the grid on every resume, for example after returning from a share chooser.
        loadSavedStatuses();
    }
}
