/*
 * Shows, newest first, the files the media watchers kept after deletion for the package in the
 * "pack" argument. onResume lists the recovered folder again and hands the paths to a new
 * SavedStatusAdapter. A tap puts the chosen path in the static PathHolder.selectedPath and opens
 * ActivityDisplayStatus.
 */
package ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.mimelor.whatsdelete.recover.deleted.messages.rdm.StatusDownloader.ActivityDisplayStatus;
import com.mimelor.whatsdelete.recover.deleted.messages.rdm.R;

import org.apache.commons.io.comparator.LastModifiedFileComparator;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import app.status.PathHolder;
import app.status.SavedStatusAdapter;
import storage.AndroidPathProvider;
import storage.AppStorage;

/**
 * The Media tab: the media files that the watchers kept after they were deleted, newest first.
 */
public class MediaFragment extends Fragment {
    private String packageName;
    private GridView gridView;
    private TextView emptyView;
    /**
     * Reused across resumes: it is cleared and refilled each time, so positions in the grid match
     * the indexes here.
     */
    private final ArrayList<String> paths = new ArrayList<>();

    public MediaFragment newInstance(String pack) {
        MediaFragment fragment = new MediaFragment();
        Bundle bundle = new Bundle();
        bundle.putString("pack", pack);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_media, container, false);
        packageName = getArguments().getString("pack");
        emptyView = view.findViewById(R.id.mediaEmpty);
        gridView = view.findViewById(R.id.mediaGrid);
        gridView.setOnItemClickListener((parent, item, position, id) -> {
            // The path is passed through a static field rather than an intent extra, so it has to
            // be set before the activity starts.
            PathHolder.selectedPath = paths.get(position);
            startActivity(new Intent(getContext(), ActivityDisplayStatus.class));
        });
        return view;
    }

    /** WhatsApp's recovered files are kept by MediaWatcher, WhatsApp Business's by MediaFileWatcher. */
    private File getRecoveredDirectory() {
        if ("com.whatsapp".equalsIgnoreCase(packageName)) {
            return new File(new AndroidPathProvider(requireContext()).getDeletedMediaDirectory());
        }
        // Every package other than com.whatsapp, compared ignoring case, gets AppStorage's folder.
        return new File(new AppStorage(requireContext()).getRecoveryPath());
    }

    @Override
    public void onResume() {
        super.onResume();
        paths.clear();
        // listFiles returns null when the folder does not exist yet, which leaves the list empty;
        // the filter keeps files and drops subfolders.
        File[] files = getRecoveredDirectory().listFiles(File::isFile);
        if (files != null) {
            // Newest modification first: files changed at times 10 and 20 come out as 20, then 10.
            Arrays.sort(files, LastModifiedFileComparator.LASTMODIFIED_REVERSE);
            for (File file : files) {
                paths.add(file.getAbsolutePath());
            }
        }
        emptyView.setVisibility(paths.isEmpty() ? View.VISIBLE : View.GONE);
        gridView.setAdapter(new SavedStatusAdapter(requireContext(), paths));
    }
}
