/*
 * Mirrors media files written into the messaging app's external media folders into this app's
 * media directory. When a watched file is deleted, the mirrored copy is moved into a separate
 * deleted-media directory and a notification is posted. watchMediaFolders builds one FileObserver
 * per media kind, and per Private sub folder where one exists, from the paths MediaType computes,
 * starts each observer and stores it in a public static field. New, modified or moved-in files go
 * to FileCopier.copyMedia together with a lazily cached document-tree URI, while deletions are
 * matched by bare file name against the flat media directory. Voice notes are watched in a
 * year-and-week sub folder, and an observer on their parent folder moves that watch to each newly
 * created sub folder.
 */
package mediaobserver;

import com.mimelor.whatsdelete.recover.deleted.messages.rdm.R;

import app.recovery.FileCopier;
import app.main.NotificationHelper;

import storage.PathProvider;
import storage.AndroidPathProvider;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.FileObserver;
import android.text.TextUtils;

import com.mimelor.whatsdelete.recover.deleted.messages.rdm.AppUtils.ApplicationClass;

import java.io.File;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * watchMediaFolders is the only public method, and every observer field stays null until it has
 * run at least once.
 */
public class MediaWatcher{
    /**
     * Supplies the media and deleted-media directory paths; built once in the constructor from the
     * same Context.
     */
    private final PathProvider paths;
    /**
     * Public and static, so each call to watchMediaFolders overwrites these references, and any
     * class that reads them can stop a watch.
     */
    public static FileObserver imagesObserver, imagesPrivateObserver;
    public static FileObserver videoObserver,videoPrivateObserver;
    public static FileObserver audioObserver,audioPrivateObserver;
    public static FileObserver gifsObserver;
    public static FileObserver documentsObserver,documentsPrivateObserver;
    public static FileObserver stickersObserver,stickersPrivateObserver;
    /**
     * voiceObserver is replaced on every week switch, while voiceFoldersObserver stays the same
     * for the whole run of one watchMediaFolders call.
     */
    public static FileObserver voiceObserver, voiceFoldersObserver;
    /**
     * Cached text of the document-tree URI; while it is null or empty, the next event fetches it
     * again from ApplicationClass.
     */
    private String mediaUriString;
    /** The year-and-week folder that voiceObserver watches. */
    private String voiceWeek;
    /**
     * Passed to every copyMedia call and used inside the callbacks to load notification strings,
     * so it must stay usable for as long as the observers run.
     */
    private final Context context;
    /**
     * Stores the given Context as it is and builds the path provider from it.
     */
    public MediaWatcher(Context application){
        context=application;
        paths=new AndroidPathProvider(application);
    }

    /**
     * displayName serves as the folder name in the watched path and as the first segment handed to
     * copyMedia. Changing a constant's value changes both.
     */
    private enum MediaType {
        AUDIO("WhatsApp Audio"),
        IMAGES("WhatsApp Images"),
        GIFS("WhatsApp Animated Gifs"),
        VIDEO("WhatsApp Video"),
        /**
         * Unlike the other kinds, this folder is not watched for files directly; its files sit in
         * year-and-week sub folders below it.
         */
        VOICE("WhatsApp Voice Notes"),
        STICKERS("WhatsApp Stickers"),
        DOCUMENTS("WhatsApp Documents");

        private final String displayName;

        MediaType(String displayName) {
            this.displayName = displayName;
        }

        /**
         * These static helpers only delegate to the private instance methods, and
         * watchMediaFolders calls these forms.
         */
        static String getDisplayName(MediaType mediaType) {
            return mediaType.displayName;
        }

        static String getFullPathOf(MediaType mediaType) {
            return mediaType.getFullPath();
        }

        static String getPrivateDirOf(MediaType mediaType) {
            return mediaType.getPrivateDir();
        }

        /**
         * Picks the folder layout by API level: above Q, that is API 30 and later, the media lives
         * in the owning package's folder under Android/media; on API 29 and below it lives under
         * the legacy top-level folder, with the display name as the last segment.
         */
        private String getFullPath() {
            if(Build.VERSION.SDK_INT > Build.VERSION_CODES.Q){
                return Environment.getExternalStorageDirectory().getAbsolutePath()+ "/Android/media/com.whatsapp/WhatsApp/Media/"+displayName;
            }else {
                return Environment.getExternalStorageDirectory().getAbsolutePath() + "/WhatsApp/Media/" + displayName;
            }
        }

        /**
         * Appends a fixed Private segment, so the result follows the same API-level choice as
         * getFullPath.
         */
        private String getPrivateDir() {
            return getFullPath() + "/Private";
        }
    }

    /**
     * ApplicationClass is read only while the cached string is empty, so the first non-empty value
     * is kept for the life of this instance, though a new Uri is parsed on every call.
     */
    private Uri resolveMediaUri() {
        if (TextUtils.isEmpty(mediaUriString)) {
            mediaUriString = ApplicationClass.getDocumentDirUri();
        }
        return Uri.parse(mediaUriString);
    }

    // Each observer uses the mask 906 = MODIFY | CLOSE_WRITE | MOVED_TO | CREATE | DELETE.
    // New files are copied to the media directory; on deletion the copy is moved aside and a notification is shown.
    public void watchMediaFolders(){
        // mkdir creates only the last path component and its result is not checked, so this
        // directory is created here only if its parent already exists.
        File mediaDirectory = new File(paths.getMediaDirectory());
        if (!mediaDirectory.exists()) { mediaDirectory.mkdir(); }

        // Receives copies moved out of the media directory when their source is deleted; every
        // DELETE handler renames into it by bare file name.
        File privateMediaDirectory = new File(paths.getDeletedMediaDirectory());
        if (!privateMediaDirectory.exists()) { privateMediaDirectory.mkdir(); }

        String imagesPath = MediaType.getFullPathOf(MediaType.IMAGES);
        // Each callback compares event by equality, so an event value carrying any extra bit
        // matches no branch. CREATE, MODIFY and CLOSE_WRITE each call copyMedia, so one incoming
        // file can be copied several times while it is being written.
        imagesObserver = new FileObserver(imagesPath, 906) {
            @Override
            public void onEvent(int event, String fileName) {
                // Only a MOVED_TO of a file named .probe is skipped; the parentheses keep the name
                // check off the other three events.
                if (event == FileObserver.CREATE || event == FileObserver.CLOSE_WRITE || event == FileObserver.MODIFY || (event == FileObserver.MOVED_TO && !fileName.equals(".probe"))) {
                    // The segment list holds only the display name, which marks a top-level
                    // folder; the Private observers add a second Private segment.
                    List<String> wpDirectory = FileCopier.newPathList(MediaType.getDisplayName(MediaType.IMAGES));
                    FileCopier.copyMedia(context, resolveMediaUri(), imagesPath, fileName, wpDirectory, mediaDirectory.getAbsolutePath());
                }
                if (event == FileObserver.DELETE) {
                    // The copy is looked up directly under the media directory by the deleted
                    // file's bare name, so files of the same name in different watched folders
                    // share one copy path.
                    File copyPath = new File(mediaDirectory.getAbsolutePath() + "/" + fileName);
                    File destinationPath = new File(privateMediaDirectory.getAbsolutePath() + "/" + fileName);
                    // The boolean from renameTo is ignored, so the notification below is shown
                    // whether or not a copy was moved.
                    copyPath.renameTo(destinationPath);
                    new NotificationHelper().showNotification(context, context.getResources().getString(R.string.app_name),
                            context.getResources().getString(R.string.message_deleted));
                }
            }
        };
        // FileObserver delivers events on a background thread, so this folder's callbacks can run
        // while the remaining observers are still being set up.
        imagesObserver.startWatching();

        String privatePath = MediaType.getPrivateDirOf(MediaType.IMAGES);

        // A FileObserver started on a folder that does not exist delivers no events, and it is not
        // re-armed if the folder is created later. The same holds for every Private folder.
        imagesPrivateObserver = new FileObserver(privatePath, 906) {

            @Override
            public void onEvent(int event, String fileName) {
                // The filter matches the top-level observer; only the segment list differs, with
                // Private added after the display name.
                if (event == FileObserver.CREATE ||event == FileObserver.CLOSE_WRITE || event ==FileObserver.MODIFY || (event == FileObserver.MOVED_TO && !fileName.equals(".probe"))){
                    List<String> wpDirectory =FileCopier.newPathList(MediaType.getDisplayName(MediaType.IMAGES),"Private");
                    FileCopier.copyMedia(context,resolveMediaUri(), privatePath, fileName, wpDirectory,mediaDirectory.getAbsolutePath());
                }
                // Deletions here use the same flat lookup, so the copy is sought directly under
                // the media directory, not under a Private sub path.
                if(event == FileObserver.DELETE){
                    File copyPath = new File(mediaDirectory.getAbsolutePath()+"/"+fileName);
                    File destinationPath = new File(privateMediaDirectory.getAbsolutePath()+"/"+fileName);
                    copyPath.renameTo(destinationPath);
                    new NotificationHelper().showNotification(context,context.getResources().getString(R.string.app_name), context.getResources().getString(R.string.message_deleted));
                }

            }
        };
        imagesPrivateObserver.startWatching();

        String videoPath = MediaType.getFullPathOf(MediaType.VIDEO);

        videoObserver = new FileObserver(videoPath, 906) {
            @Override
            public void onEvent(int event, String file) {
                if (event == FileObserver.CREATE ||event == FileObserver.CLOSE_WRITE || event ==FileObserver.MODIFY || (event == FileObserver.MOVED_TO && !file.equals(".probe"))){
                    List<String> wpDirectory =FileCopier.newPathList(MediaType.getDisplayName(MediaType.VIDEO));
                    FileCopier.copyMedia(context,resolveMediaUri(), videoPath, file, wpDirectory,mediaDirectory.getAbsolutePath());

                }
                if(event == FileObserver.DELETE){
                    File copyPath = new File(mediaDirectory.getAbsolutePath()+"/"+file);
                    File destinationPath = new File(privateMediaDirectory.getAbsolutePath()+"/"+file);
                    copyPath.renameTo(destinationPath);
                    // Each media kind differs only in its paths, its display name and the string
                    // resource used for this message.
                    new NotificationHelper().showNotification(context,context.getResources().getString(R.string.app_name), context.getResources().getString(R.string.video_deleted));
                }
            }
        };

        videoObserver.startWatching();

        String videoPrivatePath = MediaType.getPrivateDirOf(MediaType.VIDEO);

        videoPrivateObserver = new FileObserver(videoPrivatePath, 906) {
            @Override
            public void onEvent(int event, String file) {
                if (event == FileObserver.CREATE ||event == FileObserver.CLOSE_WRITE || event ==FileObserver.MODIFY || (event == FileObserver.MOVED_TO && !file.equals(".probe"))){
                    List<String> wpDirectory =FileCopier.newPathList(MediaType.getDisplayName(MediaType.VIDEO),"Private");
                    FileCopier.copyMedia(context, resolveMediaUri(), videoPrivatePath, file, wpDirectory,mediaDirectory.getAbsolutePath());
                }
                if(event == FileObserver.DELETE){
                    File copyPath = new File(mediaDirectory.getAbsolutePath()+"/"+file);
                    File destinationPath = new File(privateMediaDirectory.getAbsolutePath()+"/"+file);
                    copyPath.renameTo(destinationPath);
                    new NotificationHelper().showNotification(context,context.getResources().getString(R.string.app_name), context.getResources().getString(R.string.video_deleted));
                }
            }
        };
        videoPrivateObserver.startWatching();

        String audioPath = MediaType.getFullPathOf(MediaType.AUDIO);
        audioObserver = new FileObserver(audioPath, 906) {

            @Override
            public void onEvent(int event, String file) {
                if (event == FileObserver.CREATE ||event == FileObserver.CLOSE_WRITE || event ==FileObserver.MODIFY || (event == FileObserver.MOVED_TO && !file.equals(".probe"))){
                    List<String> wpDirectory =FileCopier.newPathList(MediaType.getDisplayName(MediaType.AUDIO));
                    FileCopier.copyMedia(context, resolveMediaUri(), audioPath, file, wpDirectory,mediaDirectory.getAbsolutePath());
                }
                if(event == FileObserver.DELETE){
                    File copyPath = new File(mediaDirectory.getAbsolutePath()+"/"+file);
                    File destinationPath = new File(privateMediaDirectory.getAbsolutePath()+"/"+file);
                    copyPath.renameTo(destinationPath);
                    new NotificationHelper().showNotification(context,context.getResources().getString(R.string.app_name), context.getResources().getString(R.string.audio_deleted));
                }
            }
        };
        audioObserver.startWatching();

        String audioPrivatePath = MediaType.getPrivateDirOf(MediaType.AUDIO);
        audioPrivateObserver = new FileObserver(audioPrivatePath, 906) {
            @Override
            public void onEvent(int event, String file) {
                if (event == FileObserver.CREATE ||event == FileObserver.CLOSE_WRITE || event ==FileObserver.MODIFY || (event == FileObserver.MOVED_TO && !file.equals(".probe"))){
                    List<String> wpDirectory =FileCopier.newPathList(MediaType.getDisplayName(MediaType.AUDIO),"Private");
                    FileCopier.copyMedia(context, resolveMediaUri(), audioPrivatePath, file, wpDirectory,mediaDirectory.getAbsolutePath());
                }
                if(event == FileObserver.DELETE){
                    File copyPath = new File(mediaDirectory.getAbsolutePath()+"/"+file);
                    File destinationPath = new File(privateMediaDirectory.getAbsolutePath()+"/"+file);
                    copyPath.renameTo(destinationPath);
                    new NotificationHelper().showNotification(context,context.getResources().getString(R.string.app_name), context.getResources().getString(R.string.audio_deleted));
                }
            }
        };
        audioPrivateObserver.startWatching();

        String gifPath = MediaType.getFullPathOf(MediaType.GIFS);

        // GIFS and VOICE are the kinds that get no Private observer here.
        gifsObserver = new FileObserver(gifPath, 906) {
            @Override
            public void onEvent(int event, String file) {
                if (event == FileObserver.CREATE ||event == FileObserver.CLOSE_WRITE || event ==FileObserver.MODIFY || (event == FileObserver.MOVED_TO && !file.equals(".probe")))
                {
                    List<String> wpDirectory =FileCopier.newPathList(MediaType.getDisplayName(MediaType.GIFS));
                    FileCopier.copyMedia(context, resolveMediaUri(), gifPath, file, wpDirectory,mediaDirectory.getAbsolutePath());
                }
                if(event == FileObserver.DELETE){
                    File copyPath = new File(mediaDirectory.getAbsolutePath()+"/"+file);
                    File destinationPath = new File(privateMediaDirectory.getAbsolutePath()+"/"+file);
                    copyPath.renameTo(destinationPath);
                    new NotificationHelper().showNotification(context,context.getResources().getString(R.string.app_name), context.getResources().getString(R.string.gif_deleted));
                }
            }
        };
        gifsObserver.startWatching();

        String documentsPath = MediaType.getFullPathOf(MediaType.DOCUMENTS);
        documentsObserver = new FileObserver(documentsPath, 906) {
            @Override
            public void onEvent(int event, String file) {
                if (event == FileObserver.CREATE || event == FileObserver.CLOSE_WRITE
                        || event == FileObserver.MODIFY
                        || (event == FileObserver.MOVED_TO
                        && !file.equals(".probe"))) {
                    List<String> wpDirectory = FileCopier.newPathList(MediaType.getDisplayName(MediaType.DOCUMENTS));
                    FileCopier.copyMedia(context, resolveMediaUri(),
                            documentsPath, file, wpDirectory, mediaDirectory.getAbsolutePath());
                }

                if (event == FileObserver.DELETE) {
                    File copyPath = new File(mediaDirectory.getAbsolutePath() + "/" + file);
                    File destinationPath = new File(privateMediaDirectory.getAbsolutePath() + "/" + file);
                    copyPath.renameTo(destinationPath);
                    new NotificationHelper().showNotification(context, context.getResources().getString(R.string.app_name),
                            context.getResources().getString(R.string.document_deleted));
                }
            }
        };

        documentsObserver.startWatching();

        String documentsPrivatePath = MediaType.getPrivateDirOf(MediaType.DOCUMENTS);
        documentsPrivateObserver = new FileObserver(documentsPrivatePath, 906) {
            @Override
            public void onEvent(int event, String file) {
                if (event == FileObserver.CREATE || event == FileObserver.CLOSE_WRITE
                        || event == FileObserver.MODIFY
                        || (event == FileObserver.MOVED_TO
                        && !file.equals(".probe"))) {
                    List<String> wpDirectory = FileCopier.newPathList(MediaType.getDisplayName(MediaType.DOCUMENTS), "Private");
                    FileCopier.copyMedia(context, resolveMediaUri(), documentsPrivatePath, file,
                            wpDirectory, mediaDirectory.getAbsolutePath());
                }

                if (event == FileObserver.DELETE) {
                    File copyPath = new File(mediaDirectory.getAbsolutePath() + "/" + file);
                    File destinationPath = new File(privateMediaDirectory.getAbsolutePath() + "/" + file);
                    copyPath.renameTo(destinationPath);
                    new NotificationHelper().showNotification(context, context.getResources().getString(R.string.app_name),
                            context.getResources().getString(R.string.document_deleted));
                }
            }
        };
        documentsPrivateObserver.startWatching();

        String stickersPath = MediaType.getFullPathOf(MediaType.STICKERS);
        stickersObserver = new FileObserver(stickersPath, 906) {
            @Override
            public void onEvent(int event, String file) {
                if (event == FileObserver.CREATE ||event == FileObserver.CLOSE_WRITE || event ==FileObserver.MODIFY || (event == FileObserver.MOVED_TO && !file.equals(".probe"))){
                    List<String> wpDirectory =FileCopier.newPathList(MediaType.getDisplayName(MediaType.STICKERS));
                    FileCopier.copyMedia(context, resolveMediaUri(), stickersPath, file, wpDirectory,mediaDirectory.getAbsolutePath());
                }
                if(event == FileObserver.DELETE){
                    File copyPath = new File(mediaDirectory.getAbsolutePath()+"/"+file);
                    File destinationPath = new File(privateMediaDirectory.getAbsolutePath()+"/"+file);
                    copyPath.renameTo(destinationPath);
                    new NotificationHelper().showNotification(context,context.getResources().getString(R.string.app_name), context.getResources().getString(R.string.sticker_deleted));
                }
            }
        };
        stickersObserver.startWatching();

        String stickersPrivatePath = MediaType.getPrivateDirOf(MediaType.STICKERS);
        stickersPrivateObserver = new FileObserver(stickersPrivatePath, 906) {
            @Override
            public void onEvent(int event, String file) {
                if (event == FileObserver.CREATE ||event == FileObserver.CLOSE_WRITE || event ==FileObserver.MODIFY || (event == FileObserver.MOVED_TO && !file.equals(".probe"))){
                    List<String> wpDirectory =FileCopier.newPathList(MediaType.getDisplayName(MediaType.STICKERS),"Private");
                    FileCopier.copyMedia(context, resolveMediaUri(), stickersPrivatePath, file, wpDirectory,mediaDirectory.getAbsolutePath());
                }
                if(event == FileObserver.DELETE){
                    File copyPath = new File(mediaDirectory.getAbsolutePath()+"/"+file);
                    File destinationPath = new File(privateMediaDirectory.getAbsolutePath()+"/"+file);
                    copyPath.renameTo(destinationPath);
                    new NotificationHelper().showNotification(context,context.getResources().getString(R.string.app_name), context.getResources().getString(R.string.sticker_deleted));
                }
            }
        };
        stickersPrivateObserver.startWatching();

        // Voice notes are stored in a sub folder named after the current year and week.
        Calendar calendar = Calendar.getInstance();
        // These values are computed once when watching starts; a folder of a later week moves the
        // observer there (voiceFoldersObserver). WEEK_OF_YEAR follows the default locale's week
        // rules, and %02d pads single digits with ASCII digits. For week 7 this gives "07", so the
        // folder name is the four-digit year of that week followed by 07.
        final String weeknumber = String.format(Locale.US, "%02d", calendar.get(Calendar.WEEK_OF_YEAR));
        // getWeekYear is paired with WEEK_OF_YEAR so both follow the same week rules: where the
        // last days of a year fall into week 1, the week part is 01 and the year part is the
        // following year, not the calendar year.
        final String yearnumber = String.valueOf(calendar.getWeekYear());
        // Seeds voiceWeek before any voice observer starts, so no callback reads it unset.
        voiceWeek = yearnumber + weeknumber;

        // Built once from the local values; after a week switch this is no longer the watched
        // folder, which is why the callback reads voiceWeek instead.
        String voicePath = MediaType.getFullPathOf(MediaType.VOICE)+"/"+yearnumber+weeknumber;

        // Besides its own events, this handler receives every event of each later week observer,
        // since those only forward to it.
        voiceObserver = new FileObserver(voicePath, 906) {
            @Override
            public void onEvent(int event, String file) {
                if (event == FileObserver.CREATE ||event == FileObserver.CLOSE_WRITE || event ==FileObserver.MODIFY || (event == FileObserver.MOVED_TO && !file.equals(".probe"))){

                    // This segment list mirrors the watched path and ends in the same year-and-week
                    // folder name.
                    List<String> wpDirectory =FileCopier.newPathList(MediaType.getDisplayName(MediaType.VOICE),voiceWeek);
                    // The source folder is rebuilt from voiceWeek on each event instead of reusing
                    // voicePath, so forwarded events after a week switch resolve files in the new
                    // folder.
                    FileCopier.copyMedia(context, resolveMediaUri(), MediaType.getFullPathOf(MediaType.VOICE)+"/"+voiceWeek, file, wpDirectory,mediaDirectory.getAbsolutePath());
                }
                if(event == FileObserver.DELETE){
                    // The copy may have been stored with another audio extension.
                    String format;
                    File copyPath = new File(mediaDirectory+"/"+file);
                    // For a deleted a.opus: if media/a.opus exists it moves to a.opus; otherwise
                    // a.oga is tried, then a.ogg, and the first one found moves under its own
                    // extension. If none exists, format falls back to .opus and the rename of the
                    // missing a.ogg finds nothing to move.
                    if(!copyPath.exists()){
                        format = ".oga";
                        // String.replace swaps every occurrence of .opus in the name, not only the
                        // extension, and for a name without .opus every candidate equals the
                        // original name.
                        copyPath = new File(mediaDirectory+"/"+file.replace(".opus",".oga"));
                        if(!copyPath.exists()){
                            format = ".ogg";
                            copyPath = new File(mediaDirectory+"/"+file.replace(".opus",".ogg"));
                            if(!copyPath.exists()){
                                format = ".opus";
                            }
                        }
                    }else{
                        format = ".opus";
                    }
                    // The destination keeps whichever extension the found candidate had, so the
                    // moved copy is not renamed back to .opus.
                    File destinationPath = new File(privateMediaDirectory+"/"+file.replace(".opus",format));
                    copyPath.renameTo(destinationPath);
                    new NotificationHelper().showNotification(context,context.getResources().getString(R.string.app_name), context.getResources().getString(R.string.voice_note_deleted));
                }
            }
        };
        voiceObserver.startWatching();

        // WhatsApp starts a new folder each week; the voice note events of that folder go to the
        // observer above.
        FileObserver voiceEvents = voiceObserver;
        // Only CREATE is watched on the voice-notes root, so a folder that is moved in rather than
        // created does not trigger a switch.
        voiceFoldersObserver = new FileObserver(MediaType.getFullPathOf(MediaType.VOICE), FileObserver.CREATE) {
            @Override
            public void onEvent(int event, String folder) {
                // Any new directory is accepted whatever its name; a newly created regular file is
                // ignored.
                if (!new File(MediaType.getFullPathOf(MediaType.VOICE), folder).isDirectory()) {
                    return;
                }
                // Set before the new observer starts, so its first forwarded event already
                // resolves files in the new folder.
                voiceWeek = folder;
                // Forwards to one shared handler instead of duplicating it, so all voice handling
                // stays in one place and reads the shared voiceWeek.
                FileObserver weekObserver = new FileObserver(MediaType.getFullPathOf(MediaType.VOICE)+"/"+folder, 906) {
                    @Override
                    public void onEvent(int event, String file) {
                        voiceEvents.onEvent(event, file);
                    }
                };
                // Starting the new watch before stopping the old one means the new folder is
                // watched from the moment the switch begins.
                weekObserver.startWatching();
                // Stops whichever observer is current; the first time, that is the original
                // handler, which from then on runs only through forwarded calls.
                voiceObserver.stopWatching();
                // Replaces the static field, so any reader of voiceObserver gets the newest week's
                // forwarder.
                voiceObserver = weekObserver;
            }
        };
        // Started last, once voiceObserver and voiceEvents both exist, since its callback uses
        // both.
        voiceFoldersObserver.startWatching();
    }
}
