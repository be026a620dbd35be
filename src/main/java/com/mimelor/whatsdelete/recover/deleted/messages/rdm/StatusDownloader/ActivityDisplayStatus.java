/*
 * Shows one status file full screen and lets the user share or delete it. Every method reads the
 * static PathHolder.selectedPath at the moment it runs. The extension checks isImageFile and
 * isVideoFile decide whether the image view (loaded through Glide) or the video view is used, and
 * how the file is shared. onCreate builds the delete confirmation dialog once, and
 * showConfirmDialog only shows it, so the builder must exist before a click arrives. A successful
 * delete returns result code 10 to the caller and closes the activity.
 */
package com.mimelor.whatsdelete.recover.deleted.messages.rdm.StatusDownloader;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.mimelor.whatsdelete.recover.deleted.messages.rdm.R;
import com.bumptech.glide.Glide;

import java.io.File;
import java.net.URLConnection;

import app.recovery.ActionRouter;

import app.status.PathHolder;

// Activity to view a status file and share or delete it
public class ActivityDisplayStatus extends AppCompatActivity implements View.OnClickListener{
    private ImageView imageView;
    private VideoView videoView;
    /**
     * Built in onCreate and reused for each delete request, so its buttons and texts are set only
     * once.
     */
    private AlertDialog.Builder confirmDialogBuilder;

    // Check whether the path points to an image file
    public static boolean isImageFile(String path) {
        // The type is guessed from the file name's extension alone, and the file content is never
        // read. A name such as "a.jpg" yields an "image/..." type and returns true, while an
        // unknown extension yields null and returns false.
        String mimeType = URLConnection.guessContentTypeFromName(path);
        if (mimeType== null)
            return false;
        return mimeType.startsWith("image");
    }

    // Check whether the path points to an video file
    public static boolean isVideoFile(String path) {
        // Uses the same extension-based guess as isImageFile, but the type must start with
        // "video". A null guess counts as not a video.
        String mimeType = URLConnection.guessContentTypeFromName(path);
        if (mimeType== null)
            return false;
        return mimeType.startsWith("video");
    }

    // Show dialog to confirm deletion
    public void showConfirmDialog() {
        confirmDialogBuilder.show();
    }

    // According to the type of file, share it to the targeted application
    public void shareFile() {
        Context context = getApplicationContext();
        // Images go through a chooser with an image MIME type, while videos are sent with a
        // generic type and no chooser. A path that matches neither type shares nothing.
        if (isImageFile(PathHolder.selectedPath)){
            File media = new File(PathHolder.selectedPath);
            Intent intent = new Intent(Intent.ACTION_SEND);
            // Lets the receiving app read the content URI built below without needing file access
            // of its own.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setType("image/*");
            // FileProvider turns the file path into a content URI under the given authority, which
            // needs a matching provider declared for the app.
            Uri fileUri = FileProvider.getUriForFile(context, "com.mimelor.whatsdelete.recover.deleted.messages.rdm" + ".provider", media);
            intent.putExtra(Intent.EXTRA_STREAM, fileUri);
            startActivity(Intent.createChooser(intent, getString(R.string.share)));
            return;
        }
        if (isVideoFile(PathHolder.selectedPath)) {
            Uri uri = FileProvider.getUriForFile(getApplicationContext(), "com.mimelor.whatsdelete.recover.deleted.messages.rdm" + ".provider", new File(PathHolder.selectedPath));
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("*/*");
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
            startActivity(shareIntent);
        }
    }

    // When user clicks on the share button or delete button
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.imageAS:
                // ActionRouter.onShare is called before the share intent is started.
                ActionRouter.onShare();
                shareFile();
                return;
            case R.id.imageDS:
                showConfirmDialog();
                return;
            default:
                return;
        }
    }

    public void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate and setContentView so the first layout is already fullscreen.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_display_status);
        // Both buttons use this activity as their listener, and onClick tells them apart by view
        // id.
        findViewById(R.id.imageAS).setOnClickListener(this);
        findViewById(R.id.imageDS).setOnClickListener(this);
        imageView = findViewById(R.id.imageVS);
        videoView = findViewById(R.id.videoVS);
        // If the path is neither an image nor a video, both views keep the visibility given in the
        // layout.
        if (isImageFile(PathHolder.selectedPath)) {
            Glide.with(this).load(PathHolder.selectedPath).into(imageView);
            imageView.setVisibility(View.VISIBLE);
            videoView.setVisibility(View.INVISIBLE);
        } else if(isVideoFile(PathHolder.selectedPath)){
            videoView.setVideoPath(PathHolder.selectedPath);
            videoView.start();
            imageView.setVisibility(View.INVISIBLE);
            videoView.setVisibility(View.VISIBLE);
        }
        confirmDialogBuilder = new AlertDialog.Builder(this);
        confirmDialogBuilder.setTitle(R.string.delete);
        confirmDialogBuilder.setMessage(R.string.delete_confirmation);
        confirmDialogBuilder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // If the delete fails, the dialog just closes with no message and the activity
                // stays open on the same file.
                if (!new File(PathHolder.selectedPath).delete()) {
                    return;
                }
                Toast.makeText(ActivityDisplayStatus.this, getString(R.string.deleted), Toast.LENGTH_SHORT).show();
                // Result code 10 is handed back to the starting activity, and finish closes this
                // screen right after.
                setResult(10, new Intent());
                finish();
            }
        });
        confirmDialogBuilder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
    }

    // When user opens this activity again while watching a video
    public void onResume() {
        super.onResume();
        // onResume also runs right after onCreate, so for a video the path is set and playback is
        // started again here. This is the only place a MediaController with play controls is
        // attached to the video view.
        if (isVideoFile(PathHolder.selectedPath)) {
            videoView.setVideoPath(PathHolder.selectedPath);
            videoView.start();
            imageView.setVisibility(View.INVISIBLE);
            videoView.setVisibility(View.VISIBLE);
            MediaController mediaController = new MediaController(this);
            mediaController.setAnchorView(videoView);
            videoView.setMediaController(mediaController);
        }
    }
}
