/*
 * Copies one media file into a local directory. On Android 11 and later it finds the file in a
 * document tree one folder name at a time, creates a new file in the target directory and streams
 * the bytes through the ContentResolver. Before that it streams the file by path. The
 * has...Permission checks tell whether a stored tree URI string has a persisted grant. Copy
 * failures are printed and swallowed, so callers get neither a result nor an exception.
 */
package app.recovery;

import android.content.Context;
import android.content.UriPermission;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.Nullable;
import androidx.documentfile.provider.DocumentFile;

import com.mimelor.whatsdelete.recover.deleted.messages.rdm.AppUtils.ApplicationClass;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import io.reactivex.Observable;

public class FileCopier {

    /**
     * Source and target use the same file name; an existing file with that name in toPath is
     * overwritten.
     */
    private static void copyFile(String fromPath, String fileName, String toPath) {
        File newFile = new File(toPath + "/" + fileName);

        File oldFile = new File(fromPath + "/" + fileName);
        try (FileInputStream fileInputStream = new FileInputStream(oldFile);
             FileOutputStream fileOutputStream = new FileOutputStream(newFile)) {
            // At most 1024 bytes per pass: a 2500-byte file takes writes of 1024, 1024 and 452
            // before read returns -1.
            byte[] buffer = new byte[1024];

            while (true) {

                int read = fileInputStream.read(buffer);

                if (read > 0) {
                    fileOutputStream.write(buffer, 0, read);
                } else {
                    fileInputStream.close();
                    fileOutputStream.close();
                    return;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * If the file is not found, findDocument returns null and getName throws; if createFile fails,
     * getUri throws. Either way the catch prints the exception and nothing is copied.
     */
    private static void copyDocumentFile(Context context, Uri rootUri, String name, List<String> paths, String toPath) {
        try {
            DocumentFile file = findDocument(context, rootUri, paths, name);

            DocumentFile destDir = DocumentFile.fromFile(new File(toPath));
            String fileName = file.getName();
            // The extension is cut at the last dot because createFile takes a display name plus
            // the MIME type and may append the matching extension itself. For example, "clip.mp4"
            // becomes "clip", "a.b.c" becomes "a.b", and a name without a dot stays whole.
            int p = fileName.lastIndexOf(".");

            if (p != -1) {
                fileName = fileName.substring(0, p);
            }

            DocumentFile destFile = destDir.createFile(file.getType(), fileName);

            copyUri(context, file.getUri(), destFile.getUri());

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Streams in 1024-byte chunks until read returns -1; try-with-resources closes both streams
     * even when a read or write throws.
     */
    private static void copyUri(Context context, Uri fromUri, Uri toUri) {
        try (InputStream is = context.getContentResolver().openInputStream(fromUri);
             OutputStream os = context.getContentResolver().openOutputStream(toUri)) {
            byte[] buffer = new byte[1024];

            while (true) {

                int read = is.read(buffer);

                if (read == -1)
                    break;
                os.write(buffer, 0, read);
            }

            is.close();
            os.close();

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * On Android 11 and later fromPath is not read; below that, rootUri and paths are not read.
     */
    public static void copyMedia(Context context, Uri rootUri, String fromPath, String name, List<String> paths, String toPath) {
        // From Android 11 the file is reached through DocumentFile; before that it is copied by path.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R)
            copyDocumentFile(context, rootUri, name, paths, toPath);
         else
            copyFile(fromPath, name, toPath);
        }

    private static DocumentFile findDocument(Context context, Uri rootUri, List<String> paths, String name){
        DocumentFile documentFile = DocumentFile.fromTreeUri(context, rootUri);
        return findDocumentIn(documentFile, paths, name);
    }

    /**
     * Consumes paths front to back, one folder per call. For paths ["Media", "Status"] and name
     * "a.jpg" it enters Media, then Status, then returns a.jpg. A missing or non-directory
     * segment, or a final entry that is not a regular file, yields null. subList is a view, so
     * paths itself is left unchanged.
     */
    private static DocumentFile findDocumentIn(DocumentFile currentDirectory, List<String> paths, String name){
        if (paths.isEmpty()) {
            DocumentFile file = currentDirectory.findFile(name);

            if (file != null && file.isFile()) {
                return file;
            }
        } else {
            String currentName = paths.get(0);
            List<String> remainingPaths = paths.subList(1, paths.size());
            DocumentFile subDirectory = currentDirectory.findFile(currentName);

            if (subDirectory != null && subDirectory.isDirectory()) {
                return findDocumentIn(subDirectory, remainingPaths, name);
            }
        }

        return null;
    }

    /**
     * Returns a resizable ArrayList copy, unlike the fixed-size list Arrays.asList gives alone.
     */
    public static List<String> newPathList(String... paths){
        return new ArrayList<>(Arrays.asList(paths));
    }

    /**
     * False for a null context or an empty stored URI string. Otherwise it is true when some
     * persisted grant's URI string equals it exactly; fromIterable runs synchronously, and
     * blockingGet yields null when nothing matches.
     */
    public static boolean hasStatusBusinessDirPermission(@Nullable Context context){

        String uriName = ApplicationClass.getStatusBusinessDirUri();

        return context != null
                && !TextUtils.isEmpty(uriName)
                && Observable
                .fromIterable(context.getContentResolver().getPersistedUriPermissions())
                .filter(uriPermission -> FileCopier.matchesStatusBusinessDirUri(uriName, uriPermission))
                .firstElement()
                .blockingGet() != null;
    }

    /**
     * Same check, against the stored document business URI.
     */
    public static boolean hasDocumentBusinessDirPermission(@Nullable Context context){

        String uriName = ApplicationClass.getDocumentBusinessDirUri();

        return context != null
                && !TextUtils.isEmpty(uriName)
                && Observable
                .fromIterable(context.getContentResolver().getPersistedUriPermissions())
                .filter(uriPermission -> FileCopier.matchesDocumentBusinessDirUri(uriName, uriPermission))
                .firstElement()
                .blockingGet() != null;
    }

    /**
     * Same check, against the stored status URI.
     */
    public static boolean hasStatusDirPermission(@Nullable Context context){

        String uriName = ApplicationClass.getStatusDirUri();

         return context != null
                && !TextUtils.isEmpty(uriName)
                && Observable
                .fromIterable(context.getContentResolver().getPersistedUriPermissions())
                .filter(uriPermission -> FileCopier.matchesStatusDirUri(uriName, uriPermission))
                .firstElement()
                .blockingGet() != null;
    }

    /**
     * Same check, against the stored document URI.
     */
    public static boolean hasDocumentDirPermission(@Nullable Context context){
        String uriName = ApplicationClass.getDocumentDirUri();

        return context != null
                && !TextUtils.isEmpty(uriName)
                && Observable
                .fromIterable(context.getContentResolver().getPersistedUriPermissions())
                .filter(uriPermission -> FileCopier.matchesDocumentDirUri(uriName, uriPermission))
                .firstElement()
                .blockingGet() != null;
    }

    /**
     * Exact, case-sensitive string comparison, so a URI differing only in encoding does not match;
     * all four matchers share this body.
     */
    private static boolean matchesStatusBusinessDirUri(String uriName, UriPermission permission) throws Exception {
        return permission.getUri().toString().equals(uriName);
    }

    private static boolean matchesDocumentBusinessDirUri(String uriName, UriPermission permission) throws Exception {
        return permission.getUri().toString().equals(uriName);
    }

    private static boolean matchesStatusDirUri(String uriName, UriPermission permission) throws Exception {
        return permission.getUri().toString().equals(uriName);
    }

    private static boolean matchesDocumentDirUri(String uriName, UriPermission permission) throws Exception {
        return permission.getUri().toString().equals(uriName);
    }
}
