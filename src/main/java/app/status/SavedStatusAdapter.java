/*
 * Feeds a grid of saved status files, one square cell per path, with the picture loaded by Glide
 * and share and delete buttons on each cell. Share sends the file as a FileProvider content URI
 * through a chooser. Delete removes the file from disk and then its path from the list. The path
 * list is held by reference, so removals here also shrink the list the owning screen indexes on
 * item clicks, which keeps grid positions and that list aligned.
 */
package app.status;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.mimelor.whatsdelete.recover.deleted.messages.rdm.R;

import java.io.File;
import java.util.ArrayList;

import app.recovery.ActionRouter;

public class SavedStatusAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<String> paths;
    private int screenWidth;

    public SavedStatusAdapter(Context context, ArrayList<String> paths) {
        this.context = context;
        this.paths = paths;
        screenWidth = context.getResources().getDisplayMetrics().widthPixels;
    }

    public void removeItem(int position) {
        // Later entries shift down one index, and an out-of-range position throws
        // IndexOutOfBoundsException.
        paths.remove(position);
        notifyDataSetChanged();
    }


    public void shareFile(String path) {
        ActionRouter.beforeExternalLaunch();
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // Only a lower-case .mp4 suffix is shared as video, and every other file goes out as an
        // image.
        shareIntent.setType(path.endsWith(".mp4") ? "video/*" : "image/*");
        // The read-permission flag above lets the receiving app open this content URI.
        // getUriForFile throws IllegalArgumentException for a file outside the provider's
        // configured paths.
        Uri uri = FileProvider.getUriForFile(context.getApplicationContext(), "com.mimelor.whatsdelete.recover.deleted.messages.rdm" + ".provider", new File(path));
        shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
        context.startActivity(Intent.createChooser(shareIntent, context.getString(R.string.sharetext)));
    }

    @Override
    public int getCount() {
        return paths.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position, not the path, so callers read the path from the list.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(context);
        // A fresh cell is inflated on every call and convertView is ignored. With no parent the
        // root gets no layout params, so the grid-row params below supply them.
        View itemView = inflater.inflate(R.layout.saved_status_details, null);
        ImageView shareImage = itemView.findViewById(R.id.share);
        shareImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener captures the position at bind time. It stays valid because any
                // removal triggers a rebind.
                shareFile(paths.get(position));
            }
        });
        ImageView deleteImage = itemView.findViewById(R.id.delete);
        deleteImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The entry leaves the list only when the file is deleted.
                File file = new File(paths.get(position));
                if (!file.delete()) {
                    return;
                }
                removeItem(position);
                Toast.makeText(context, R.string.deleted, Toast.LENGTH_SHORT).show();
            }
        });
        // The buttons are 180x90 on a 1080x1920 design, wide enough for their words. A 720x1280 screen gives 120x60.
        LinearLayout.LayoutParams layoutParams = LayoutUtils.createScaledLayoutParams(context, 180, 90);
        shareImage.setLayoutParams(layoutParams);
        deleteImage.setLayoutParams(layoutParams);

        //Setting the Grid Row
        AbsListView.LayoutParams param = new AbsListView.LayoutParams(screenWidth * 460 / 1080, screenWidth * 460 / 1080);
        // The cell is a square of 460/1080 of the screen width: 1080 px gives 460, and 720 px
        // gives 306 after truncation.
        itemView.setLayoutParams(param);

        com.bumptech.glide.Glide.with(context).load(paths.get(position)).into((ImageView) itemView.findViewById(R.id.saved_image));
        return itemView;
    }
}
