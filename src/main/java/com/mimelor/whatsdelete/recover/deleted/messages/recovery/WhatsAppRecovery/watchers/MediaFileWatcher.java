/*
 * Keeps copies of files from a set of media folders on external storage so that files removed from
 * those folders can still be recovered. startWatchingFolders first creates the business and
 * recovery directories. It then starts a FileObserver for each media folder and each Private
 * subfolder, plus two observers for voice notes. Create, write, close and move-in events pass the
 * file name, its source folder, a list of folder names and the business path to
 * FileCopier.copyMedia, using a tree Uri that getUri caches in the uri field. Delete events rename
 * that file name from the business path into the recovery path and post a notification. The
 * voiceWeek field is shared by the voice observers and is rewritten whenever a new directory
 * appears in the voice notes folder.
 */
package com.mimelor.whatsdelete.recover.deleted.messages.recovery.WhatsAppRecovery.watchers;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.FileObserver;
import android.text.TextUtils;

import com.mimelor.whatsdelete.recover.deleted.messages.rdm.AppUtils.ApplicationClass;
import com.mimelor.whatsdelete.recover.deleted.messages.rdm.R;

import java.io.File;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import app.recovery.FileCopier;
import app.main.NotificationHelper;
import storage.AppStorage;
import storage.StorageProvider;

/**
 * Nothing is watched until startWatchingFolders is called on an instance. The only stopWatching
 * call in this class is in the voice-folder switch.
 */
public class MediaFileWatcher {

    /**
     * These references are static so the observers stay reachable after startWatchingFolders
     * returns, since an unreachable FileObserver can be garbage collected and stop delivering
     * events. They are shared by all instances, so a second call or a second instance overwrites
     * them.
     */
    public static FileObserver videoObserver;
    public static FileObserver videoPrivateObserver;
    public static FileObserver audioObserver;
    public static FileObserver audioPrivateObserver;
    public static FileObserver imagesObserver;
    public static FileObserver imagesPrivateObserver;
    public static FileObserver gifsObserver;
    public static FileObserver documentsObserver;
    public static FileObserver documentsPrivateObserver;
    public static FileObserver stickersObserver;
    public static FileObserver stickersPrivateObserver;
    public static FileObserver voiceObserver;
    public static FileObserver voiceFoldersObserver;
    /**
     * Cached string form of the tree Uri passed to every copyMedia call. It starts null and is
     * filled on first use by getUri.
     */
    private String uri;
    /** The year-and-week folder that voiceObserver watches. */
    private String voiceWeek;

    /**
     * Used for the storage paths, the copy calls and the notification strings, and held for as
     * long as this watcher and its observers live.
     */
    private final Context context;
    /**
     * Supplies the business path, which is given to copyMedia as the copy destination, and the
     * recovery path, into which copies of deleted files are renamed.
     */
    private final StorageProvider storage;

    /**
     * Only stores the context and builds the storage provider; no folder is created and no
     * observer is started here.
     */
    public MediaFileWatcher(Context context) {
        this.context = context;
        storage = new AppStorage(context);
    }

    /**
     * Returns the tree Uri handed to FileCopier.copyMedia. Its string is fetched from
     * ApplicationClass only while the cached value is null or empty.
     */
    private Uri getUri() {
        // TextUtils.isEmpty covers both null and "", so if the lookup yields an empty string it is
        // asked for again on the next event instead of being kept.
        if (TextUtils.isEmpty(uri))
            uri = ApplicationClass.getDocumentBusinessDirUri();


        // The Uri is parsed again on every call; only its string is cached.
        return Uri.parse(uri);
    }

    /**
     * Starts one observer for each media folder and one for each of its Private subfolders. An
     * observer only sees entries directly inside its own directory, not in nested ones, so Private
     * needs its own observer. Every copy goes under the business path. A DELETE event moves the
     * matching copy from there into the recovery directory and shows a notification.
     */
    public void startWatchingFolders() {
        // Both directories are made before any observer starts, because copies target the business
        // directory and DELETE handlers rename into the recovery directory.
        File recordingsDirectory = new File(storage.getBusinessPath());
        // mkdir creates only the last path segment, so the parent of each path must already exist
        // for the directory to be made.
        if (!recordingsDirectory.exists()) {
            recordingsDirectory.mkdir();
        }
        File recoveryDirectory = new File(storage.getRecoveryPath());
        if (!recoveryDirectory.exists()) {
            recoveryDirectory.mkdir();
        }

        // Because this variable is reassigned for each media type, the anonymous observers cannot
        // capture it. Their handlers name the enum constant directly and capture the effectively
        // final path strings instead.
        MediaFolder mediaFolder;

        // Images observer
        mediaFolder = MediaFolder.IMAGES;
        // On API 30 and later this resolves under Android/media, on older releases under the root
        // of external storage; see getFullPath.
        String imagesPath = mediaFolder.getFullPath();
        // The mask asks for five event kinds. onEvent compares event with ==, so each branch runs
        // only for a value equal to that single constant.
        imagesObserver = new FileObserver(imagesPath, FileObserver.CREATE | FileObserver.MODIFY | FileObserver.CLOSE_WRITE | FileObserver.MOVED_TO | FileObserver.DELETE) {
            @Override
            public void onEvent(int event, String file) {
                // CLOSE_WRITE, CREATE and MODIFY all make the same copy call, so a file that is
                // created, written and closed is handed to copyMedia once for each of those
                // events.
                if (event == FileObserver.CLOSE_WRITE) {
                    // The enum's name field is passed here, which holds the display folder name
                    // stored in the constant, not the constant name IMAGES. The list is rebuilt on
                    // every event.
                    List<String> path = FileCopier.newPathList(MediaFolder.IMAGES.name);
                    FileCopier.copyMedia(context, getUri(), imagesPath, file, path, recordingsDirectory.getAbsolutePath());
                }
                // CREATE can arrive before any content is written, so this copy may see an empty
                // or partial file. The later MODIFY and CLOSE_WRITE events copy it again.
                if (event == FileObserver.CREATE) {
                    List<String> path = FileCopier.newPathList(MediaFolder.IMAGES.name);
                    FileCopier.copyMedia(context, getUri(), imagesPath, file, path, recordingsDirectory.getAbsolutePath());
                }
                if (event == FileObserver.MODIFY) {
                    List<String> path = FileCopier.newPathList(MediaFolder.IMAGES.name);
                    FileCopier.copyMedia(context, getUri(), imagesPath, file, path, recordingsDirectory.getAbsolutePath());
                }
                // Files moved into the folder are copied too, except one named exactly ".probe".
                // That name is skipped only for MOVED_TO, so a ".probe" file created in place
                // still goes through the other branches.
                if (event == FileObserver.MOVED_TO && !file.equals(".probe")) {
                    List<String> path = FileCopier.newPathList(MediaFolder.IMAGES.name);
                    FileCopier.copyMedia(context, getUri(), imagesPath, file, path, recordingsDirectory.getAbsolutePath());
                }
                // The delete event carries only the file name, so the copy is looked up directly
                // under the business directory root by that name, whatever folder list was given
                // to copyMedia.
                if (event == FileObserver.DELETE) {
                    // File.renameTo returns false rather than throwing when the move does not
                    // happen. The notification below runs regardless of its result.
                    new File(recordingsDirectory.getAbsolutePath() + "/" + file).renameTo(new File(recoveryDirectory.getAbsolutePath() + "/" + file));
                    // A new helper is built for each event. The title is the app name, and the
                    // message string is chosen per media type: message_deleted here, video_deleted
                    // for videos, and so on.
                    NotificationHelper notificationHelper = new NotificationHelper();
                    notificationHelper.showNotification(context, context.getResources().getString(R.string.app_name), context.getResources().getString(R.string.message_deleted));
                }
            }
        };
        // Watching starts at once, so this observer can get events before the remaining observers
        // are set up. Each observer works on its own.
        imagesObserver.startWatching();

        // Private is a nested folder that the parent observer does not see, so its path is built
        // by appending "/Private" to the same full path.
        String imagesPrivatePath = mediaFolder.getPrivateDir();
        // Handled like the main images observer, except that copyMedia receives the images folder
        // name followed by "Private" as its folder list.
        imagesPrivateObserver = new FileObserver(imagesPrivatePath, FileObserver.CREATE | FileObserver.MODIFY | FileObserver.CLOSE_WRITE | FileObserver.MOVED_TO | FileObserver.DELETE) {
            @Override
            public void onEvent(int event, String file) {
                if (event == FileObserver.CLOSE_WRITE) {
                    List<String> path = FileCopier.newPathList(MediaFolder.IMAGES.name, "Private");
                    FileCopier.copyMedia(context, getUri(), imagesPrivatePath, file, path, recordingsDirectory.getAbsolutePath());
                }
                if (event == FileObserver.CREATE) {
                    List<String> path = FileCopier.newPathList(MediaFolder.IMAGES.name, "Private");
                    FileCopier.copyMedia(context, getUri(), imagesPrivatePath, file, path, recordingsDirectory.getAbsolutePath());
                }
                if (event == FileObserver.MODIFY) {
                    List<String> path = FileCopier.newPathList(MediaFolder.IMAGES.name, "Private");
                    FileCopier.copyMedia(context, getUri(), imagesPrivatePath, file, path, recordingsDirectory.getAbsolutePath());
                }
                if (event == FileObserver.MOVED_TO && !file.equals(".probe")) {
                    List<String> path = FileCopier.newPathList(MediaFolder.IMAGES.name, "Private");
                    FileCopier.copyMedia(context, getUri(), imagesPrivatePath, file, path, recordingsDirectory.getAbsolutePath());
                }
                // Deletions from Private are also moved by bare file name. A Private file and a
                // main-folder file with the same name therefore map to one path in the business
                // directory.
                if (event == FileObserver.DELETE) {
                    new File(recordingsDirectory.getAbsolutePath() + "/" + file).renameTo(new File(recoveryDirectory.getAbsolutePath() + "/" + file));
                    NotificationHelper notificationHelper = new NotificationHelper();
                    notificationHelper.showNotification(context, context.getResources().getString(R.string.app_name), context.getResources().getString(R.string.message_deleted));
                }
            }
        };
        // Four observers follow the image pattern, main and Private, for videos, audio, documents
        // and stickers; GIFs and voice notes differ.
        imagesPrivateObserver.startWatching();

        // Videos observer
        mediaFolder = MediaFolder.VIDEO;
        // Videos follow the image pattern; only the folder, the folder-name list and the
        // notification text change.
        String videoPath = mediaFolder.getFullPath();
        // These handlers use the inherited constants unqualified (CLOSE_WRITE, CREATE, MODIFY,
        // MOVED_TO). Inside the anonymous subclass they are the same FileObserver constants.
        videoObserver = new FileObserver(videoPath, FileObserver.CREATE | FileObserver.CLOSE_WRITE | FileObserver.MODIFY | FileObserver.MOVED_TO | FileObserver.DELETE) {
            @Override
            public void onEvent(int event, String file) {
                if (event == CLOSE_WRITE) {
                    List<String> path = FileCopier.newPathList(MediaFolder.VIDEO.name);
                    FileCopier.copyMedia(context, getUri(), videoPath, file, path, recordingsDirectory.getAbsolutePath());
                }
                if (event == CREATE) {
                    List<String> path = FileCopier.newPathList(MediaFolder.VIDEO.name);
                    FileCopier.copyMedia(context, getUri(), videoPath, file, path, recordingsDirectory.getAbsolutePath());
                }
                if (event == MODIFY) {
                    List<String> path = FileCopier.newPathList(MediaFolder.VIDEO.name);
                    FileCopier.copyMedia(context, getUri(), videoPath, file, path, recordingsDirectory.getAbsolutePath());
                }

                if (event == MOVED_TO && !file.equals(".probe")) {
                    List<String> path = FileCopier.newPathList(MediaFolder.VIDEO.name);
                    FileCopier.copyMedia(context, getUri(), videoPath, file, path, recordingsDirectory.getAbsolutePath());
                }
                if (event == FileObserver.DELETE) {
                    new File(recordingsDirectory.getAbsolutePath() + "/" + file).renameTo(new File(recoveryDirectory.getAbsolutePath() + "/" + file));
                    NotificationHelper notificationHelper = new NotificationHelper();
                    // video_deleted is the text for both the main and the Private video folders.
                    notificationHelper.showNotification(context, context.getResources().getString(R.string.app_name), context.getResources().getString(R.string.video_deleted));
                }
            }
        };
        videoObserver.startWatching();

        // mediaFolder still holds VIDEO at this point, so this is the video Private path.
        String videoPrivatePath = mediaFolder.getPrivateDir();
        videoPrivateObserver = new FileObserver(videoPrivatePath, FileObserver.CREATE | FileObserver.MODIFY | FileObserver.CLOSE_WRITE | FileObserver.MOVED_TO | FileObserver.DELETE) {
            @Override
            public void onEvent(int event, String file) {
                if (event == FileObserver.CLOSE_WRITE) {
                    List<String> path = FileCopier.newPathList(MediaFolder.VIDEO.name, "Private");
                    FileCopier.copyMedia(context, getUri(), videoPrivatePath, file, path, recordingsDirectory.getAbsolutePath());
                }
                if (event == FileObserver.CREATE) {
                    List<String> path = FileCopier.newPathList(MediaFolder.VIDEO.name, "Private");
                    FileCopier.copyMedia(context, getUri(), videoPrivatePath, file, path, recordingsDirectory.getAbsolutePath());
                }
                if (event == FileObserver.MODIFY) {
                    List<String> path = FileCopier.newPathList(MediaFolder.VIDEO.name, "Private");
                    FileCopier.copyMedia(context, getUri(), videoPrivatePath, file, path, recordingsDirectory.getAbsolutePath());
                }
                if (event == FileObserver.MOVED_TO && !file.equals(".probe")) {
                    List<String> path = FileCopier.newPathList(MediaFolder.VIDEO.name, "Private");
                    FileCopier.copyMedia(context, getUri(), videoPrivatePath, file, path, recordingsDirectory.getAbsolutePath());
                }
                if (event == FileObserver.DELETE) {
                    new File(recordingsDirectory.getAbsolutePath() + "/" + file).renameTo(new File(recoveryDirectory.getAbsolutePath() + "/" + file));
                    NotificationHelper notificationHelper = new NotificationHelper();
                    notificationHelper.showNotification(context, context.getResources().getString(R.string.app_name), context.getResources().getString(R.string.video_deleted));
                }
            }
        };
        videoPrivateObserver.startWatching();

        // Audio observer
        mediaFolder = MediaFolder.AUDIO;
        // Audio files get the same copy and move steps. Voice notes are a separate constant,
        // handled further down with their own lookup.
        String audioPath = mediaFolder.getFullPath();
        audioObserver = new FileObserver(audioPath, FileObserver.CREATE | FileObserver.CLOSE_WRITE | FileObserver.MODIFY | FileObserver.MOVED_TO | FileObserver.DELETE) {
            @Override
            public void onEvent(int event, String file) {
                if (event == CLOSE_WRITE) {
                    List<String> path = FileCopier.newPathList(MediaFolder.AUDIO.name);
                    FileCopier.copyMedia(context, getUri(), audioPath, file, path, recordingsDirectory.getAbsolutePath());
                }
                if (event == CREATE) {
                    List<String> path = FileCopier.newPathList(MediaFolder.AUDIO.name);
                    FileCopier.copyMedia(context, getUri(), audioPath, file, path, recordingsDirectory.getAbsolutePath());
                }
                if (event == MODIFY) {
                    List<String> path = FileCopier.newPathList(MediaFolder.AUDIO.name);
                    FileCopier.copyMedia(context, getUri(), audioPath, file, path, recordingsDirectory.getAbsolutePath());
                }

                if (event == MOVED_TO && !file.equals(".probe")) {
                    List<String> path = FileCopier.newPathList(MediaFolder.AUDIO.name);
                    FileCopier.copyMedia(context, getUri(), audioPath, file, path, recordingsDirectory.getAbsolutePath());
                }
                if (event == FileObserver.DELETE) {
                    new File(recordingsDirectory.getAbsolutePath() + "/" + file).renameTo(new File(recoveryDirectory.getAbsolutePath() + "/" + file));
                    NotificationHelper notificationHelper = new NotificationHelper();
                    // audio_deleted is shown for deletions in both the audio folder and its
                    // Private subfolder.
                    notificationHelper.showNotification(context, context.getResources().getString(R.string.app_name), context.getResources().getString(R.string.audio_deleted));
                }
            }
        };
        audioObserver.startWatching();

        // This path is built from AUDIO only because mediaFolder was reassigned just above. Moving
        // getPrivateDir calls past the next reassignment would watch the wrong folder.
        String audioPrivatePath = mediaFolder.getPrivateDir();
        audioPrivateObserver = new FileObserver(audioPrivatePath, FileObserver.CREATE | FileObserver.MODIFY | FileObserver.CLOSE_WRITE | FileObserver.MOVED_TO | FileObserver.DELETE) {
            @Override
            public void onEvent(int event, String file) {
                if (event == FileObserver.CLOSE_WRITE) {
                    List<String> path = FileCopier.newPathList(MediaFolder.AUDIO.name, "Private");
                    FileCopier.copyMedia(context, getUri(), audioPrivatePath, file, path, recordingsDirectory.getAbsolutePath());
                }
                if (event == FileObserver.CREATE) {
                    List<String> path = FileCopier.newPathList(MediaFolder.AUDIO.name, "Private");
                    FileCopier.copyMedia(context, getUri(), audioPrivatePath, file, path, recordingsDirectory.getAbsolutePath());
                }
                if (event == FileObserver.MODIFY) {
                    List<String> path = FileCopier.newPathList(MediaFolder.AUDIO.name, "Private");
                    FileCopier.copyMedia(context, getUri(), audioPrivatePath, file, path, recordingsDirectory.getAbsolutePath());
                }
                if (event == FileObserver.MOVED_TO && !file.equals(".probe")) {
                    List<String> path = FileCopier.newPathList(MediaFolder.AUDIO.name, "Private");
                    FileCopier.copyMedia(context, getUri(), audioPrivatePath, file, path, recordingsDirectory.getAbsolutePath());
                }
                if (event == FileObserver.DELETE) {
                    new File(recordingsDirectory.getAbsolutePath() + "/" + file).renameTo(new File(recoveryDirectory.getAbsolutePath() + "/" + file));
                    NotificationHelper notificationHelper = new NotificationHelper();
                    notificationHelper.showNotification(context, context.getResources().getString(R.string.app_name), context.getResources().getString(R.string.audio_deleted));
                }
            }
        };
        audioPrivateObserver.startWatching();

        // GIFS observer
        mediaFolder = MediaFolder.GIFS;
        // Animated GIFs get a single observer; no Private path is derived for this folder.
        String gifsPath = mediaFolder.getFullPath();
        gifsObserver = new FileObserver(gifsPath, FileObserver.CREATE | FileObserver.MODIFY | FileObserver.CLOSE_WRITE | FileObserver.MOVED_TO | FileObserver.DELETE) {
            @Override
            public void onEvent(int event, String file) {
                if (event == FileObserver.CLOSE_WRITE) {
                    List<String> path = FileCopier.newPathList(MediaFolder.GIFS.name);
                    FileCopier.copyMedia(context, getUri(), gifsPath, file, path, recordingsDirectory.getAbsolutePath());
                }
                if (event == FileObserver.CREATE) {
                    List<String> path = FileCopier.newPathList(MediaFolder.GIFS.name);
                    FileCopier.copyMedia(context, getUri(), gifsPath, file, path, recordingsDirectory.getAbsolutePath());
                }
                if (event == FileObserver.MODIFY) {
                    List<String> path = FileCopier.newPathList(MediaFolder.GIFS.name);
                    FileCopier.copyMedia(context, getUri(), gifsPath, file, path, recordingsDirectory.getAbsolutePath());
                }
                if (event == FileObserver.MOVED_TO && !file.equals(".probe")) {
                    List<String> path = FileCopier.newPathList(MediaFolder.GIFS.name);
                    FileCopier.copyMedia(context, getUri(), gifsPath, file, path, recordingsDirectory.getAbsolutePath());
                }
                // gif_deleted is the notification message for this folder.
                if (event == FileObserver.DELETE) {
                    new File(recordingsDirectory.getAbsolutePath() + "/" + file).renameTo(new File(recoveryDirectory.getAbsolutePath() + "/" + file));
                    NotificationHelper notificationHelper = new NotificationHelper();
                    notificationHelper.showNotification(context, context.getResources().getString(R.string.app_name), context.getResources().getString(R.string.gif_deleted));
                }
            }
        };
        gifsObserver.startWatching();

        // Documents observer
        mediaFolder = MediaFolder.DOCUMENTS;
        // Documents, like images, videos, audio and stickers, get both a main observer and a
        // Private one.
        String documentsPath = mediaFolder.getFullPath();
        documentsObserver = new FileObserver(documentsPath, FileObserver.CREATE | FileObserver.MODIFY | FileObserver.CLOSE_WRITE | FileObserver.MOVED_TO | FileObserver.DELETE) {
            @Override
            public void onEvent(int event, String file) {

                if (event == FileObserver.CLOSE_WRITE) {
                    List<String> path = FileCopier.newPathList(MediaFolder.DOCUMENTS.name);
                    FileCopier.copyMedia(context, getUri(), documentsPath, file, path, recordingsDirectory.getAbsolutePath());
                }
                if (event == FileObserver.CREATE) {
                    List<String> path = FileCopier.newPathList(MediaFolder.DOCUMENTS.name);
                    FileCopier.copyMedia(context, getUri(), documentsPath, file, path, recordingsDirectory.getAbsolutePath());
                }
                if (event == FileObserver.MODIFY) {
                    List<String> path = FileCopier.newPathList(MediaFolder.DOCUMENTS.name);
                    FileCopier.copyMedia(context, getUri(), documentsPath, file, path, recordingsDirectory.getAbsolutePath());
                }
                if (event == FileObserver.MOVED_TO && !file.equals(".probe")) {
                    List<String> path = FileCopier.newPathList(MediaFolder.DOCUMENTS.name);
                    FileCopier.copyMedia(context, getUri(), documentsPath, file, path, recordingsDirectory.getAbsolutePath());
                }
                if (event == FileObserver.DELETE) {
                    new File(recordingsDirectory.getAbsolutePath() + "/" + file).renameTo(new File(recoveryDirectory.getAbsolutePath() + "/" + file));
                    NotificationHelper notificationHelper = new NotificationHelper();
                    notificationHelper.showNotification(context, context.getResources().getString(R.string.app_name), context.getResources().getString(R.string.document_deleted));
                }
            }
        };
        documentsObserver.startWatching();

        // The documents Private path, taken while mediaFolder still holds DOCUMENTS.
        String documentsPrivatePath = mediaFolder.getPrivateDir();
        documentsPrivateObserver = new FileObserver(documentsPrivatePath, FileObserver.CREATE | FileObserver.MODIFY | FileObserver.CLOSE_WRITE | FileObserver.MOVED_TO | FileObserver.DELETE) {
            @Override
            public void onEvent(int event, String file) {
                if (event == FileObserver.CLOSE_WRITE) {
                    List<String> path = FileCopier.newPathList(MediaFolder.DOCUMENTS.name, "Private");
                    FileCopier.copyMedia(context, getUri(), documentsPrivatePath, file, path, recordingsDirectory.getAbsolutePath());
                }
                if (event == FileObserver.CREATE) {
                    List<String> path = FileCopier.newPathList(MediaFolder.DOCUMENTS.name, "Private");
                    FileCopier.copyMedia(context, getUri(), documentsPrivatePath, file, path, recordingsDirectory.getAbsolutePath());
                }
                if (event == FileObserver.MODIFY) {
                    List<String> path = FileCopier.newPathList(MediaFolder.DOCUMENTS.name, "Private");
                    FileCopier.copyMedia(context, getUri(), documentsPrivatePath, file, path, recordingsDirectory.getAbsolutePath());
                }
                if (event == FileObserver.MOVED_TO && !file.equals(".probe")) {
                    List<String> path = FileCopier.newPathList(MediaFolder.DOCUMENTS.name, "Private");
                    FileCopier.copyMedia(context, getUri(), documentsPrivatePath, file, path, recordingsDirectory.getAbsolutePath());
                }
                if (event == FileObserver.DELETE) {
                    new File(recordingsDirectory.getAbsolutePath() + "/" + file).renameTo(new File(recoveryDirectory.getAbsolutePath() + "/" + file));
                    NotificationHelper notificationHelper = new NotificationHelper();
                    notificationHelper.showNotification(context, context.getResources().getString(R.string.app_name), context.getResources().getString(R.string.document_deleted));
                }
            }
        };
        documentsPrivateObserver.startWatching();

        // Stickers observer
        mediaFolder = MediaFolder.STICKERS;
        // Stickers follow the same two-observer pattern, with sticker_deleted as the notification
        // text.
        String stickersPath = mediaFolder.getFullPath();
        stickersObserver = new FileObserver(stickersPath, FileObserver.CREATE | FileObserver.MODIFY | FileObserver.CLOSE_WRITE | FileObserver.MOVED_TO | FileObserver.DELETE) {
            @Override
            public void onEvent(int event, String file) {
                if (event == FileObserver.CLOSE_WRITE) {
                    List<String> path = FileCopier.newPathList(MediaFolder.STICKERS.name);
                    FileCopier.copyMedia(context, getUri(), stickersPath, file, path, recordingsDirectory.getAbsolutePath());
                }
                if (event == FileObserver.CREATE) {
                    List<String> path = FileCopier.newPathList(MediaFolder.STICKERS.name);
                    FileCopier.copyMedia(context, getUri(), stickersPath, file, path, recordingsDirectory.getAbsolutePath());
                }
                if (event == FileObserver.MODIFY) {
                    List<String> path = FileCopier.newPathList(MediaFolder.STICKERS.name);
                    FileCopier.copyMedia(context, getUri(), stickersPath, file, path, recordingsDirectory.getAbsolutePath());
                }
                if (event == FileObserver.MOVED_TO && !file.equals(".probe")) {
                    List<String> path = FileCopier.newPathList(MediaFolder.STICKERS.name);
                    FileCopier.copyMedia(context, getUri(), stickersPath, file, path, recordingsDirectory.getAbsolutePath());
                }
                if (event == FileObserver.DELETE) {
                    new File(recordingsDirectory.getAbsolutePath() + "/" + file).renameTo(new File(recoveryDirectory.getAbsolutePath() + "/" + file));
                    NotificationHelper notificationHelper = new NotificationHelper();
                    notificationHelper.showNotification(context, context.getResources().getString(R.string.app_name), context.getResources().getString(R.string.sticker_deleted));
                }
            }
        };
        stickersObserver.startWatching();

        // This is the last Private observer; after it mediaFolder is switched to VOICE.
        String stickersPrivatePath = mediaFolder.getPrivateDir();
        stickersPrivateObserver = new FileObserver(stickersPrivatePath, FileObserver.CREATE | FileObserver.MODIFY | FileObserver.CLOSE_WRITE | FileObserver.MOVED_TO | FileObserver.DELETE) {
            @Override
            public void onEvent(int event, String file) {
                if (event == FileObserver.CLOSE_WRITE) {
                    List<String> path = FileCopier.newPathList(MediaFolder.STICKERS.name, "Private");
                    FileCopier.copyMedia(context, getUri(), stickersPrivatePath, file, path, recordingsDirectory.getAbsolutePath());
                }
                if (event == FileObserver.CREATE) {
                    List<String> path = FileCopier.newPathList(MediaFolder.STICKERS.name, "Private");
                    FileCopier.copyMedia(context, getUri(), stickersPrivatePath, file, path, recordingsDirectory.getAbsolutePath());
                }
                if (event == FileObserver.MODIFY) {
                    List<String> path = FileCopier.newPathList(MediaFolder.STICKERS.name, "Private");
                    FileCopier.copyMedia(context, getUri(), stickersPrivatePath, file, path, recordingsDirectory.getAbsolutePath());
                }
                if (event == FileObserver.MOVED_TO && !file.equals(".probe")) {
                    List<String> path = FileCopier.newPathList(MediaFolder.STICKERS.name, "Private");
                    FileCopier.copyMedia(context, getUri(), stickersPrivatePath, file, path, recordingsDirectory.getAbsolutePath());
                }
                if (event == FileObserver.DELETE) {
                    new File(recordingsDirectory.getAbsolutePath() + "/" + file).renameTo(new File(recoveryDirectory.getAbsolutePath() + "/" + file));
                    NotificationHelper notificationHelper = new NotificationHelper();
                    notificationHelper.showNotification(context, context.getResources().getString(R.string.app_name), context.getResources().getString(R.string.sticker_deleted));
                }
            }
        };
        stickersPrivateObserver.startWatching();

        // Voice notes observer
        mediaFolder = MediaFolder.VOICE;
        // Voice notes are stored in one subfolder per week, so only the current week's folder is
        // watched. The week and year are read once, when watching starts; a folder of a later week
        // moves the observer there (voiceFoldersObserver).
        Calendar cal = Calendar.getInstance();
        // The week is zero-padded to two ASCII digits. Week 7 becomes "07", so the folder name is
        // the four-digit year of that week followed by "07".
        String week = String.format(Locale.US, "%02d", cal.get(Calendar.WEEK_OF_YEAR));
        // getWeekYear is paired with WEEK_OF_YEAR so both come from the same week numbering. If
        // the first days of January fall in the last week of the previous year, the name is the
        // previous year followed by "52" or "53", not the new year. The week rules follow the
        // default locale used by Calendar.getInstance.
        String year = String.valueOf(cal.getWeekYear());
        // Kept in a field rather than a local so voiceFoldersObserver can change it. The voice
        // handlers read it on every event and so pick up the new folder name.
        voiceWeek = year + week;
        // No Private observer is started for voice notes. The "Voice Notes" folder itself is
        // watched only for new week folders.
        String voicePath = mediaFolder.getFullPath() + "/" + year + week;
        // If this week's folder does not yet exist when watching starts, this observer gets no
        // events until the folders observer switches to a newly created folder.
        voiceObserver = new FileObserver(voicePath, FileObserver.CREATE | FileObserver.MODIFY | FileObserver.CLOSE_WRITE | FileObserver.MOVED_TO | FileObserver.DELETE) {
            @Override
            public void onEvent(int event, String file) {
                if (event == FileObserver.CLOSE_WRITE) {
                    // voiceWeek is read at event time, so after a folder switch both the folder
                    // list and the source folder below name the new week folder.
                    List<String> path = FileCopier.newPathList(MediaFolder.VOICE.name, voiceWeek);
                    // The source folder is rebuilt from voiceWeek rather than taken from
                    // voicePath, which stays fixed at the starting week.
                    FileCopier.copyMedia(context, getUri(), MediaFolder.VOICE.getFullPath() + "/" + voiceWeek, file, path, recordingsDirectory.getAbsolutePath());
                }
                if (event == FileObserver.CREATE) {
                    List<String> path = FileCopier.newPathList(MediaFolder.VOICE.name, voiceWeek);
                    FileCopier.copyMedia(context, getUri(), MediaFolder.VOICE.getFullPath() + "/" + voiceWeek, file, path, recordingsDirectory.getAbsolutePath());
                }
                if (event == FileObserver.MODIFY) {
                    List<String> path = FileCopier.newPathList(MediaFolder.VOICE.name, voiceWeek);
                    FileCopier.copyMedia(context, getUri(), MediaFolder.VOICE.getFullPath() + "/" + voiceWeek, file, path, recordingsDirectory.getAbsolutePath());
                }
                if (event == FileObserver.MOVED_TO && !file.equals(".probe")) {
                    List<String> path = FileCopier.newPathList(MediaFolder.VOICE.name, voiceWeek);
                    FileCopier.copyMedia(context, getUri(), MediaFolder.VOICE.getFullPath() + "/" + voiceWeek, file, path, recordingsDirectory.getAbsolutePath());
                }
                // The copy is looked up first under the deleted name, then with ".opus" replaced
                // by ".oga", then by ".ogg".
                if (event == FileObserver.DELETE) {
                    // Uses recordingsDirectory's toString, the path it was created with, joined to
                    // the bare file name; week folders play no part in this lookup.
                    File OpusFile = new File(recordingsDirectory + "/" + file);
                    String extension = ".opus";
                    // For example, deleting "a.opus" tries a.opus, then a.oga, then a.ogg under
                    // the business directory. With only a.oga present, extension becomes ".oga"
                    // and the file is moved to a.oga in the recovery directory.
                    if (!OpusFile.exists()) {
                        OpusFile = new File(recordingsDirectory + "/" + file.replace(".opus", ".oga"));
                        if (OpusFile.exists()) {
                            extension = ".oga";
                        } else {
                            // If none of the three names exists, OpusFile ends on the .ogg name
                            // and extension stays ".opus", so the rename below finds no source and
                            // returns false.
                            OpusFile = new File(recordingsDirectory + "/" + file.replace(".opus", ".ogg"));
                            if (OpusFile.exists()) {
                                extension = ".ogg";
                            }
                        }
                    }
                    // The recovery name keeps the extension of the copy that was found, so a .oga
                    // copy arrives as a.oga. String.replace changes every ".opus" in the name, not
                    // only the ending.
                    OpusFile.renameTo(new File(recoveryDirectory + "/" + file.replace(".opus", extension)));
                    // voice_note_deleted is shown whether or not a copy was moved.
                    NotificationHelper notificationHelper = new NotificationHelper();
                    notificationHelper.showNotification(context, context.getResources().getString(R.string.app_name), context.getResources().getString(R.string.voice_note_deleted));
                }
            }
        };
        // Started before voiceFoldersObserver, so the current week's folder is already watched.
        // The static reference is replaced later when a new folder appears.
        voiceObserver.startWatching();

        // WhatsApp Business starts a new folder each week; the voice note events of that folder go
        // to the observer above.
        FileObserver voiceEvents = voiceObserver;
        // Watches only CREATE on the voice notes folder itself. Only entries created directly
        // inside it are seen, not deeper ones.
        voiceFoldersObserver = new FileObserver(MediaFolder.VOICE.getFullPath(), FileObserver.CREATE) {
            @Override
            public void onEvent(int event, String folder) {
                // Files created directly in the voice folder are ignored. Any new directory,
                // whatever its name, becomes the watched week.
                if (!new File(MediaFolder.VOICE.getFullPath(), folder).isDirectory()) {
                    return;
                }
                // Updated before the new observer starts, so the first forwarded event already
                // copies from the new folder.
                voiceWeek = folder;
                // The new observer has no copy logic of its own; it forwards every event to the
                // first voice observer, whose onEvent reads voiceWeek.
                FileObserver weekObserver = new FileObserver(MediaFolder.VOICE.getFullPath() + "/" + folder, FileObserver.CREATE | FileObserver.MODIFY | FileObserver.CLOSE_WRITE | FileObserver.MOVED_TO | FileObserver.DELETE) {
                    @Override
                    public void onEvent(int event, String file) {
                        // voiceEvents stays the first voice observer even after several switches.
                        // Once stopped it no longer receives events itself, but its onEvent still
                        // runs when called directly like this.
                        voiceEvents.onEvent(event, file);
                    }
                };
                // The new folder is watched before the old one is stopped, so some folder is
                // always watched. Once the old observer stops, later deletions in the previous
                // week's folder raise no events.
                weekObserver.startWatching();
                voiceObserver.stopWatching();
                // Storing the new observer in the static field keeps it reachable. The first
                // observer stays reachable through voiceEvents, which each forwarding observer
                // captures.
                voiceObserver = weekObserver;
            }
        };
        // Started last, after every media observer is running.
        voiceFoldersObserver.startWatching();
    }

    /**
     * One constant per media type. The name field is appended to the media path and passed to
     * newPathList as the first folder name.
     */
    private enum MediaFolder {
        AUDIO("WhatsApp Business Audio"),
        IMAGES("WhatsApp Business Images"),
        GIFS("WhatsApp Business Animated Gifs"),
        VIDEO("WhatsApp Business Video"),
        VOICE("WhatsApp Business Voice Notes"),
        STICKERS("WhatsApp Business Stickers"),
        DOCUMENTS("WhatsApp Business Documents");

        /**
         * Enum.name() is a method, so MediaFolder.X.name reads this field, the folder title, while
         * MediaFolder.X.name() would give the constant name such as "IMAGES".
         */
        private final String name;

        MediaFolder(String name) {
            this.name = name;
        }

        /**
         * Computed on every call, so the SDK check and the external storage lookup run again for
         * each voice event that rebuilds its source path.
         */
        private String getFullPath() {
            // Above Q (API 29), that is API 30 and later, the folder sits in an app directory
            // under Android/media; on API 29 and below it sits in a folder at the root of external
            // storage.
            return Build.VERSION.SDK_INT > Build.VERSION_CODES.Q ?
                    (Environment.getExternalStorageDirectory().getAbsolutePath() +
                            "/Android/media/com.whatsapp.w4b/WhatsApp Business/Media/" + name) :
                    (Environment.getExternalStorageDirectory().getAbsolutePath() +
                            "/WhatsApp Business/Media/" + name);
        }

        /**
         * Appends "/Private" to the full path; it is not called for VOICE or GIFS here.
         */
        private String getPrivateDir() {
            return getFullPath() + "/Private";

        }
    }
}
