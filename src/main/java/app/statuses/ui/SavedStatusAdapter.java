/*
 * Grid adapter over saved file paths, drawing each as a square thumbnail with share and delete
 * buttons. It holds the paths list by reference, so a removal here also changes the list owned by
 * the caller. Deleting removes the file from disk first and drops the row only after that
 * succeeds. Sharing hands the file to other apps through a FileProvider URI and a chooser.
 */
package app.statuses.ui;

import res.LayoutIds;
import res.StringIds;
import res.ViewIds;

import app.main.PermissionHelper;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.bumptech.glide.Glide;

import java.io.File;
import java.util.ArrayList;

public class SavedStatusAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<String> paths;
    /**
     * Read once at construction and used to size every tile.
     */
    private int screenWidth;

    public SavedStatusAdapter(Context context2, ArrayList<String> paths2) {
        this.context = context2;
        this.paths = paths2;
        this.screenWidth = context2.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * Removes by position and redraws the grid; i must be a valid index into paths.
     */
    public void removeItem(int i) {
        this.paths.remove(i);
        notifyDataSetChanged();
    }

    /**
     * The MIME type comes from the suffix: ".mp4" is sent as video and anything else as an image.
     * Flag 1 is FLAG_GRANT_READ_URI_PERMISSION, which lets the receiving app read the provider
     * URI. getUriForFile throws IllegalArgumentException for a file outside the provider's
     * configured paths.
     */
    public void shareFile(String str) {
        PermissionHelper.beforeExternalLaunch();
        Intent intent = new Intent("android.intent.action.SEND");
        intent.addFlags(1);
        intent.setType(str.endsWith(".mp4") ? "video/*" : "image/*");
        intent.putExtra("android.intent.extra.STREAM", FileProvider.getUriForFile(this.context.getApplicationContext(), "com.example.messagesaver" + ".provider", new File(str)));
        Context context2 = this.context;
        context2.startActivity(Intent.createChooser(intent, context2.getString(StringIds.shareWith)));
    }

    @Override
    public int getCount() {
        return this.paths.size();
    }

    @Override
    public Object getItem(int i) {
        // Returns the position boxed as an Integer, not the stored path.
        return Integer.valueOf(i);
    }

    @Override
    public long getItemId(int i) {
        return (long) i;
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {
        LayoutInflater from = LayoutInflater.from(this.context);
        new View(this.context);
        if (view == null) {
            from.inflate(LayoutIds.savedStatusItem, null);
        }
        // A fresh row view is inflated on every call, and convertView is never reused.
        View inflate = from.inflate(LayoutIds.savedStatusItem, null);
        ImageView imageView = (ImageView) inflate.findViewById(ViewIds.shareButton);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SavedStatusAdapter.this.shareFile(SavedStatusAdapter.this.paths.get(i));
            }
        });
        ImageView imageView2 = (ImageView) inflate.findViewById(ViewIds.deleteButton);
        imageView2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // If File.delete returns false, the row stays and no toast is shown.
                if (!new File(SavedStatusAdapter.this.paths.get(i)).delete()) {
                    return;
                }
                SavedStatusAdapter.this.removeItem(i);
                Toast.makeText(SavedStatusAdapter.this.context, StringIds.success, 0).show();
            }
        });
        // One params object is shared by both buttons.
        LinearLayout.LayoutParams params = LayoutUtils.linearParams(this.context, 60, 60);
        imageView.setLayoutParams(params);
        imageView2.setLayoutParams(params);
        // Each tile is square, 460/1080 of the screen width: 1080 px gives 460, and 720 px gives
        // 306 after integer division.
        inflate.setLayoutParams(new AbsListView.LayoutParams((this.screenWidth * 460) / 1080, (this.screenWidth * 460) / 1080));
        Glide.with(this.context).load(this.paths.get(i)).into((ImageView) inflate.findViewById(ViewIds.savedThumbnail));
        return inflate;
    }
}
