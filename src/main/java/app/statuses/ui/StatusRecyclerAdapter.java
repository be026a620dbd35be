/*
 * Horizontal adapter over the StatusItem list shared with StatusFragment, showing a thumbnail and
 * a save button for each entry. Tapping the thumbnail opens a detail activity with the entry's
 * path and video flag. Tapping save copies the media into the save folder and then has the host
 * fragment reload both of its lists. On API 30 and above, entries hold content URI strings that
 * are copied by channel transfer into a timestamp-named file. Below that, entries hold file paths
 * copied by FileCopier.
 */
package app.statuses.ui;

import res.LayoutIds;
import res.StringIds;
import res.ViewIds;

import files.FileCopier;
import app.main.PermissionHelper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.mimelor.whatsdelete.recover.deleted.messages.rdm.StatusDownloader.ActivityStatusDownload;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.channels.FileChannel;
import java.util.ArrayList;

public class StatusRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    /**
     * After a successful save, this fragment's loadStatuses and loadSavedStatuses are called.
     */
    StatusFragment host;
    /**
     * The same list object that StatusFragment clears and refills.
     */
    private ArrayList<StatusItem> items;
    private String mediaType = "video";
    /**
     * Records the last tapped position on every thumbnail or save tap.
     */
    int selectedPosition;
    View selectedView;
    /**
     * Read once at construction and used to size every tile.
     */
    private int screenWidth;
    int spanCount = 1;

    class ItemViewHolder extends RecyclerView.ViewHolder {
        ImageView saveButton;
        ImageView thumbnail;

        public ItemViewHolder(View view) {
            super(view);
            this.thumbnail = (ImageView) view.findViewById(ViewIds.statusThumbnail);
            this.saveButton = (ImageView) view.findViewById(ViewIds.saveButton);
        }
    }

    public StatusRecyclerAdapter(Context context2, ArrayList<StatusItem> arrayList, StatusFragment host2) {
        this.context = context2;
        this.items = arrayList;
        this.host = host2;
        this.screenWidth = context2.getResources().getDisplayMetrics().widthPixels;
    }

    // Copies a content URI into the given file; every stream and channel is closed on both paths.
    private boolean copyUri(Uri uri, File file, Context context2) {
        FileInputStream fileInputStream = null;
        FileOutputStream fileOutputStream;
        FileChannel channel;
        FileChannel channel2 = null;
        try {
            // The cast needs the resolver to return a file-backed stream. Any other stream type,
            // or a failed open, goes to the catch block and returns false.
            fileInputStream = (FileInputStream) context2.getContentResolver().openInputStream(uri);
            fileOutputStream = new FileOutputStream(file);
            channel = fileInputStream.getChannel();
        } catch (Throwable th) {
            // The source may already be open when the destination cannot be created.
            try {
                fileInputStream.close();
            } catch (Exception unused) {
            }
            return false;
        }
        try {
            channel2 = fileOutputStream.getChannel();
            // Copies from position 0 for channel.size() bytes into the new file; true is returned
            // only if no call here throws.
            channel.transferTo(0, channel.size(), channel2);
            try {
                fileInputStream.close();
            } catch (Exception unused) {
            }
            try {
                fileOutputStream.close();
            } catch (Exception unused2) {
            }
            try {
                channel.close();
            } catch (Exception unused3) {
            }
            try {
                channel2.close();
            } catch (Exception unused4) {
            }
            return true;
        } catch (Throwable th2) {
            try {
                fileInputStream.close();
            } catch (Exception unused5) {
            }
            try {
                fileOutputStream.close();
            } catch (Exception unused6) {
            }
            try {
                channel.close();
            } catch (Exception unused7) {
            }
            try {
                channel2.close();
            } catch (Exception unused8) {
            }
            return false;
        }
    }

    /**
     * The detail activity receives the entry under the extras "statusPath" and "isVideo".
     */
    private void openDetail(int i) {
        Intent intent = new Intent(this.context, ActivityStatusDownload.class);
        intent.putExtra("statusPath", this.items.get(i).path);
        intent.putExtra("isVideo", this.items.get(i).isVideo);
        this.context.startActivity(intent);
    }

    /**
     * z is the video flag. On API 30 and above, str is parsed as a content URI and copied to
     * <saveDir>/<currentTimeMillis><ext>, for example 1234.mp4 when z is true or 1234.jpg
     * otherwise. Below that, str is a file path handed to FileCopier.
     */
    private boolean saveMedia(String str, boolean z) {
        try {
            if (Build.VERSION.SDK_INT > 29) {
                String str2 = z ? ".mp4" : ".jpg";
                StringBuilder sb = new StringBuilder();
                sb.append(getSaveDirectory().getAbsoluteFile());
                sb.append("/");
                sb.append(String.valueOf(System.currentTimeMillis()));
                sb.append(str2);
                File file = new File(sb.toString());
                if (!copyUri(Uri.parse(str), file, this.context)) {
                    return false;
                }
            } else {
                FileCopier.copyToDirectory(new File(str), getSaveDirectory());
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception becomes false, so saveItem shows the failure toast.
            return false;
        }
    }

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int i) {
        // Only ItemViewHolder instances get a thumbnail and listeners; any other holder is left
        // untouched.
        if (holder instanceof ItemViewHolder) {
            RequestBuilder<Drawable> request = Glide.with(this.context).load(this.items.get(i).path);
            ItemViewHolder itemViewHolder = (ItemViewHolder) holder;
            request.into(itemViewHolder.thumbnail);
            itemViewHolder.thumbnail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    StatusRecyclerAdapter.this.selectedView = view;
                    StatusRecyclerAdapter.this.selectedPosition = i;
                    // The cast needs the adapter's context to be an Activity; otherwise it throws
                    // ClassCastException.
                    PermissionHelper.onOpenStatus((Activity) StatusRecyclerAdapter.this.context);
                    StatusRecyclerAdapter.this.openDetail(i);
                }
            });
            itemViewHolder.saveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    StatusRecyclerAdapter.this.selectedView = view;
                    StatusRecyclerAdapter.this.selectedPosition = i;
                    PermissionHelper.onSaveStatus((Activity) StatusRecyclerAdapter.this.context);
                    StatusRecyclerAdapter.this.saveItem(i);
                }
            });
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View inflate = LayoutInflater.from(this.context).inflate(LayoutIds.statusItem, viewGroup, false);
        // Each tile is square, 460/1080 of the screen width: 1440 px gives 613 after integer
        // division.
        inflate.setLayoutParams(new AbsListView.LayoutParams((this.screenWidth * 460) / 1080, (this.screenWidth * 460) / 1080));
        return new ItemViewHolder(inflate);
    }

    public void saveItem(int i) {
        if (saveMedia(this.items.get(i).path, this.items.get(i).isVideo)) {
            // loadStatuses runs first, so a pre-API-30 entry whose name now exists in the save
            // folder drops out. loadSavedStatuses then shows the new copy in the grid.
            this.host.loadStatuses();
            this.host.loadSavedStatuses();
            Toast.makeText(this.context, this.context.getString(StringIds.success), Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(this.context, this.context.getString(StringIds.saveFailed), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Must build the same path as StatusFragment.getSaveDirectory, because the fragment lists and
     * checks that folder.
     */
    private File getSaveDirectory() {
        File file;
        if (Build.VERSION.SDK_INT > 29) {
            StringBuilder sb = new StringBuilder();
            sb.append(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath());
            sb.append("/");
            sb.append(this.context.getResources().getString(StringIds.folderName));
            sb.append(" SavedStatus");
            file = new File(sb.toString());
        } else {
            StringBuilder sb2 = new StringBuilder();
            sb2.append(Environment.getExternalStorageDirectory().toString());
            sb2.append("/");
            sb2.append(this.context.getResources().getString(StringIds.folderName));
            sb2.append("/Saved Status");
            file = new File(sb2.toString());
        }
        if (!file.exists()) {
            file.mkdirs();
        }
        return file;
    }
}
