/*
 * Feeds a horizontal strip of current statuses. Each row shows a Glide thumbnail, starts
 * ActivityStatusDownload on tap, and saves a copy of the status from its save button. Saving
 * streams a content URI (SDK above Q) or copies a plain file into an app folder that the owning
 * fragment also lists. It then asks the fragment to reload both its status strip and its saved
 * grid. The item list is the fragment's own list, held by reference.
 */
package app.status;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.mimelor.whatsdelete.recover.deleted.messages.rdm.StatusDownloader.ActivityStatusDownload;
import com.mimelor.whatsdelete.recover.deleted.messages.rdm.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.channels.FileChannel;
import java.util.ArrayList;

import org.apache.commons.io.FileUtils;
import app.recovery.ActionRouter;

public class StatusAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private ArrayList<StatusItem> items;
    private String mediaType = "video";
    int clickedPosition;
    View clickedView;
    StatusFragment fragment;
    int spanCount = 1;


    private int screenWidth;

    public StatusAdapter(Context context, ArrayList<StatusItem> items, StatusFragment fragment) {
        this.context = context;
        this.items = items;
        this.fragment = fragment;

        screenWidth = context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * Above API 29, path is a content URI string, copied to a new file named <millis>.jpg or
     * <millis>.mp4 by isVideo. Otherwise path is a file path, and the copy keeps its name. This
     * returns false when the copy fails.
     */
    private boolean saveMedia(String path, boolean isVideo) {
        boolean isSuccess = false;
        try {
            // Above SDK Q the path is a document URI from the picked tree, so the bytes are
            // streamed through the content resolver instead of being copied as a file.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
                String type = ".jpg";
                if (isVideo) {
                    type = ".mp4";
                }
                // Because the name is a timestamp, saving the same status twice yields two files,
                // and isAlreadySaved cannot match this name to the source.
                File file = new File(getSaveDirectory().getAbsoluteFile() +"/"+ System.currentTimeMillis() + type);
                if (!copyToFile(Uri.parse(path), file, context)) {
                    return false;
                }
            } else {
                // Keeping the source name lets the fragment's isAlreadySaved hide this status from
                // the strip on the next load. An existing copy with the same name is overwritten.
                FileUtils.copyFileToDirectory(new File(path), getSaveDirectory());
            }
            isSuccess = true;
        } catch (Exception err) {
            err.printStackTrace();
        }
        return isSuccess;
    }

    /**
     * Above SDK Q the path extra is a content URI string, and below that it is a file path,
     * matching how the fragment built the items.
     */
    private void openStatus(int position) {
        Intent intent = new Intent(context, ActivityStatusDownload.class);
        intent.putExtra("statusPath", items.get(position).path);
        intent.putExtra("isVideo", items.get(position).isVideo);
        context.startActivity(intent);
    }

    /**
     * This must build the same path as the fragment's getSaveDirectory, since this writes where
     * that one lists. If mkdirs fails, the copy that follows throws or fails, and the save reports
     * false.
     */
    private File getSaveDirectory() {
        String dest;
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
            dest = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath() + "/" + context.getResources().getString(R.string.app_name) + " SavedStatus";
        } else {
            dest = Environment.getExternalStorageDirectory().toString() + "/" + context.getResources().getString(R.string.app_name) + "/Saved Status";
        }
        File file = new File(dest);
        if (!file.exists()) {
            file.mkdirs();
        }
        return file;
    }

    private boolean copyToFile(Uri inputUri, File outputFile, Context context) {
        FileInputStream inputStream = null;
        FileOutputStream outputStream = null;

        try {
            // A stream of any other class makes this cast throw, and the catch turns that into
            // false. It does the same for a missing document or an unwritable target.
            inputStream = (FileInputStream) context.getContentResolver().openInputStream(inputUri);
            outputStream = new FileOutputStream(outputFile);

            if (inputStream != null) {
                // Create channel from input stream
                FileChannel sourceChannel = inputStream.getChannel();

                // Create channel from output stream
                FileChannel destinationChannel = outputStream.getChannel();

                // Copy file contents from source to destination
                sourceChannel.transferTo(0, sourceChannel.size(), destinationChannel);

                // Close the channels
                inputStream.close();
                outputStream.close();
                sourceChannel.close();
                destinationChannel.close();

                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            return false;
        } finally {
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
                if (outputStream != null) {
                    outputStream.close();
                }
            } catch (Exception ignored) {
            }
        }
    }

    public void saveStatus(int position) {
        boolean isSaved = saveMedia(items.get(position).path, items.get(position).isVideo);
        if (isSaved) {
            // The strip is reloaded first, so a status saved at SDK Q or below drops out. Then the
            // grid picks up the new file.
            fragment.loadStatuses();
            fragment.loadSavedStatuses();
            Toast.makeText(context, context.getString(R.string.saved_successfully), Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(context, context.getString(R.string.error_in_saving), Toast.LENGTH_SHORT).show();

        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }


    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof StatusViewHolder) {
            com.bumptech.glide.Glide.with(context).load(items.get(position).path).into(((StatusViewHolder) holder).thumbnail);
            ((StatusViewHolder) holder).thumbnail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    clickedView = view;
                    clickedPosition = position;
                    // The context must be an Activity, or this cast throws ClassCastException.
                    // Routing runs before the activity is started.
                    ActionRouter.onOpenStatusClick((Activity) context);
                    openStatus(position);

                }
            });
            ((StatusViewHolder) holder).saveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    clickedView = view;
                    clickedPosition = position;
                    ActionRouter.onSaveStatusClick((Activity) context);
                    saveStatus(position);
                }
            });

        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View v = LayoutInflater.from(context).inflate(R.layout.adapter_images, parent, false);
        //Setting the Grid Row
        AbsListView.LayoutParams param = new AbsListView.LayoutParams(screenWidth * 460 / 1080, screenWidth * 460 / 1080);
        v.setLayoutParams(param);
        return new StatusViewHolder(v);
    }

    /**
     * Finds the thumbnail and save button once per inflated row, so binding only attaches data and
     * listeners.
     */
    class StatusViewHolder extends RecyclerView.ViewHolder {
        ImageView thumbnail, saveButton;

        public StatusViewHolder(View itemView) {
            super(itemView);
            thumbnail = itemView.findViewById(R.id.image);
            saveButton = itemView.findViewById(R.id.save);

        }
    }
}
