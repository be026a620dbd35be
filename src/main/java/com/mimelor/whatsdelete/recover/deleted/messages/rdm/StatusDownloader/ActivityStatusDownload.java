/*
 * Shows one status, image or video, and saves a copy of it to a folder on shared storage. The path
 * and the video flag come from the "statusPath" and "isVideo" intent extras and stay in fields for
 * the activity's life. On API levels above Q the path is parsed as a content URI, and its bytes
 * are copied into a new file named after the current time. On older levels the file is copied
 * under its own name with Commons IO. The save button is hidden when a file with the source's name
 * already sits in the save folder.
 */
package com.mimelor.whatsdelete.recover.deleted.messages.rdm.StatusDownloader;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;

import com.mimelor.whatsdelete.recover.deleted.messages.rdm.R;
import com.bumptech.glide.Glide;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.net.URLConnection;
import java.nio.channels.FileChannel;

import app.recovery.ActionRouter;

import org.apache.commons.io.FileUtils;

import app.status.LayoutUtils;

// This activity shows the image or video of a status and lets the user save it.
public class ActivityStatusDownload extends AppCompatActivity {

    private VideoView videoView;
    /**
     * Stays empty when no extras arrive, and all save and playback checks then work on the empty
     * string.
     */
    private String statusPath = "";
    private String appName;
    /**
     * Decides which view shows the status, and which extension a saved copy gets on newer API
     * levels.
     */
    private boolean isVideo = false;
    private ImageView saveButton;

    // Checks whether the save status is already in save status directory
    private void updateSaveButtonVisibility() {
        File sourceStatusFile = new File(statusPath);
        // The destination name is the last part of statusPath, so the check finds a copy only when
        // the saved file kept that same name.
        File destFile = new File(getSaveDirectory().getAbsolutePath() + "/" + sourceStatusFile.getName());
        if (destFile.exists()) {
            saveButton.setVisibility(View.GONE);
            Toast.makeText(this, getString(R.string.already_saved), Toast.LENGTH_SHORT).show();
        } else {
            saveButton.setVisibility(View.VISIBLE);
        }
    }

    // Returns the directory which has all the save statuses
    private File getSaveDirectory() {
        File saveDirectory;
        // SDK_INT above Q means API 30 and later, where the folder lives under the public
        // Downloads directory. Older levels use a folder at the root of external storage named
        // after appName, which onCreate sets before this first runs.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
            saveDirectory = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath()+ "/"+getResources().getString(R.string.app_name)+" SavedStatus");
        }
        else {
            saveDirectory = new File(Environment.getExternalStorageDirectory().toString()+"/"+appName+"/Saved Status");
        }
        // This runs on every check and save, so the folder is created on first use; the result of
        // mkdirs is not checked.
        if (!saveDirectory.exists()) {
            saveDirectory.mkdirs();
        }
        return saveDirectory;
    }

    // References to image or video are URI for new android versions
    private boolean copyUriToFile(Uri sourceUri, File dest, Context context) {
        FileChannel inputChannel;
        FileChannel outputChannel = null;
        FileInputStream inputStream = null;
        FileOutputStream outputStream;
        try {
            // Opening either side can throw, and any failure here returns false before a byte is
            // copied.
            inputStream = (FileInputStream) context.getContentResolver().openInputStream(sourceUri);
            outputStream = new FileOutputStream(dest);
            inputChannel = inputStream.getChannel();
        } catch (Throwable th) {
            // The source may already be open when the destination cannot be created.
            try {
                inputStream.close();
            } catch (Exception e) {
            }
            return false;
        }
        boolean copied;
        try {
            outputChannel = outputStream.getChannel();
            // Copies from position 0 up to the source channel's size in one transferTo call. An
            // exception marks the copy as failed, but the streams are still closed below.
            inputChannel.transferTo(0, inputChannel.size(), outputChannel);
            copied = true;
        } catch (Throwable th) {
            copied = false;
        }
        // Close everything, ignoring failures of single streams or channels
        try {
            inputStream.close();
        } catch (Exception e) {
        }
        try {
            outputStream.close();
        } catch (Exception e) {
        }
        try {
            inputChannel.close();
        } catch (Exception e) {
        }
        try {
            outputChannel.close();
        } catch (Exception e) {
        }
        return copied;
    }

    // Saves the status to save folder
    private boolean saveStatus(String path) {
        try {
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
                String extension;
                if(isVideo) {
                    extension = ".mp4";
                } else {
                    extension = ".jpg";
                }
                // Each save gets a fresh name such as "<current millis>.mp4", so saving the same
                // status twice makes two copies.
                File saveFile = new File(getSaveDirectory().getAbsoluteFile()+"/"+System.currentTimeMillis()+extension);
                if (!copyUriToFile(Uri.parse(path), saveFile, ActivityStatusDownload.this)) {
                    return false;
                }
            }else {
                File srcFile = new File(path);
                // copyToDirectory keeps the source file name, which is the name
                // updateSaveButtonVisibility looks for.
                FileUtils.copyToDirectory(srcFile, getSaveDirectory());
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    // Check if path points to a video
    private boolean isVideoPath(String path) {
        // Decides from the path's extension rather than from the isVideo extra.
        String mimeType = URLConnection.guessContentTypeFromName(path);
        if (mimeType == null) {
            return false;
        }
        return mimeType.startsWith("video");
    }

    /**
     * Handles click on the save status icon.
     */
    private void onSaveClick(View view) {
        saveWithFeedback();
    }
    public void saveWithFeedback() {
        if (saveStatus(statusPath)) {
            // Only a successful save reaches ActionRouter.onSaved and the success toast.
            ActionRouter.onSaved(this, 800);
            Toast.makeText(this, getString(R.string.saving_successful), Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(this, getString(R.string.saving_failed), Toast.LENGTH_SHORT).show();
        }
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_status_download);
        ImageView imageView = findViewById(R.id.imageVS);
        videoView = findViewById(R.id.videoVS);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            statusPath = bundle.getString("statusPath");
            isVideo = bundle.getBoolean("isVideo");
        }
        appName = getResources().getString(R.string.app_name);
        // The video path is set here but playback is not started. onResume, which follows
        // onCreate, starts it.
        if (isVideo) {
            videoView.setVideoPath(statusPath);
            imageView.setVisibility(View.INVISIBLE);
            videoView.setVisibility(View.VISIBLE);
        } else {
            Glide.with(this).load(statusPath).into(imageView);
            imageView.setVisibility(View.VISIBLE);
            videoView.setVisibility(View.INVISIBLE);
        }
        saveButton = findViewById(R.id.save_status_view_image);
        // Runs once at creation, so the button stays visible after a successful save in this
        // screen.
        updateSaveButtonVisibility();

        saveButton.setOnClickListener(this::onSaveClick);
        saveButton.setLayoutParams(LayoutUtils.createScaledLayoutParams(this, 844, 160));
    }

    public void onPause() {
        super.onPause();
        // Pausing here and starting again in onResume tie playback to the activity being in front.
        if (isVideoPath(statusPath)) videoView.pause();
    }

    public void onResume() {
        super.onResume();
        if (isVideoPath(statusPath)) videoView.start();
    }
}
