/*
 * Copies a named file into a local directory and checks which stored WhatsApp tree URIs still hold
 * a persisted access grant. copyFileCompat picks the route by OS version. From API 30 it walks a
 * granted document tree folder by folder to find the source and copies through the
 * ContentResolver. Below API 30 it copies between plain file paths. The four access checks compare
 * each persisted URI permission with a tree URI string read from ApplicationClass. Copy failures
 * are printed and swallowed, so callers get neither a result nor an exception.
 */
package app.main;

import M.a_2;

import android.content.Context;
import android.content.UriPermission;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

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

public class FileUtils {

    private static void copyFileByPath(String fromPath, String fileName, String toDir) {
        // Paths are joined with one slash; e.g. fromPath /sdcard/A and fileName x.jpg read
        // /sdcard/A/x.jpg, and an existing destination file is overwritten.
        File dstFile = new File(toDir + "/" + fileName);
        File file = new File(fromPath + "/" + fileName);
        try (FileInputStream fileInputStream = new FileInputStream(file);
             FileOutputStream fileOutputStream = new FileOutputStream(dstFile)) {
            byte[] buffer = new byte[1024];

            while (true) {
                int bytesRead = fileInputStream.read(buffer);
                // Each pass writes only the bytes actually read, at most 1024, so a short last
                // chunk adds no padding.
                if (bytesRead <= 0) {
                    fileInputStream.close();
                    fileOutputStream.close();
                    return;
                } else {
                    fileOutputStream.write(buffer, 0, bytesRead);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private static void copyToDocumentTree(Context context, Uri treeUri, String fullPath, List<String> treePath, String toDir) {
        try {
            // If any folder or the file is missing, the null result makes srcFile.e() throw, and
            // the catch below prints it.
            a_2 srcFile = findDocumentFile(context, treeUri, treePath, fullPath);

            a_2 dstFolder = a_2.c(new File(toDir));
            String name = srcFile.e();
            // Strip the extension from the target name
            int lastDot = name.lastIndexOf(".");
            // Only the last dot counts: IMG-1.jpg becomes IMG-1, a.tar.gz becomes a.tar, and a
            // name without a dot is kept whole.
            if (lastDot != -1) {
                name = name.substring(0, lastDot);
            }

            // The new file is created in toDir from srcFile.f() and the trimmed name, and the
            // bytes are then streamed between the two document URIs.
            a_2 dstFile = dstFolder.a(srcFile.f(), name);
            copyUri(context, srcFile.g(), dstFile.g());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void copyUri(Context context, Uri srcUri, Uri dstUri) {
        try (InputStream inputStream = context.getContentResolver().openInputStream(srcUri);
             OutputStream outputStream = context.getContentResolver().openOutputStream(dstUri)) {
            byte[] buffer = new byte[1024];

            while (true) {
                int bytesRead = inputStream.read(buffer);
                if (bytesRead == -1) {
                    inputStream.close();
                    outputStream.close();
                    return;
                }
                outputStream.write(buffer, 0, bytesRead);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void copyFileCompat(
            Context context,
            Uri treeUri,
            String fromPath,
            String fileName,
            List<String> treePath,
            String toDir
    ) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // In this branch fileName is searched for as the last entry under treePath and
            // fromPath is not used; the other branch ignores treeUri and treePath.
            copyToDocumentTree(context, treeUri, fileName, treePath, toDir);
        } else {
            copyFileByPath(fromPath, fileName, toDir);
        }
    }

    private static a_2 findDocumentFile(Context context, Uri treeUri, List<String> treePath, String fullPath) {
        a_2 root = a_2.d(context, treeUri);
        return findDocumentRecursive(root, treePath, fullPath);
    }

    // Walks down the folder names one by one, then looks up the file itself
    private static a_2 findDocumentRecursive(a_2 parent, List<String> treePath, String fullPath) {
        // Example: treePath [Media, Images] looks up Media under parent, then Images inside it,
        // then fullPath there; any missing step, or a folder failing h() or the file failing i(),
        // yields null.
        if (treePath.isEmpty()) {
            a_2 file = parent.b(fullPath);
            if (file != null && file.i()) {
                return file;
            }
        } else {
            String currentFolder = treePath.get(0);
            // subList is a view of the caller's list that is only read here, so the caller's list
            // is left unchanged.
            List<String> remainingPath = treePath.subList(1, treePath.size());
            a_2 folder = parent.b(currentFolder);
            if (folder != null && folder.h()) {
                return findDocumentRecursive(folder, remainingPath, fullPath);
            }
        }
        return null;
    }

    public static List<String> toList(String... paths) {
        // A new ArrayList gives callers a list they can add to or remove from, which the
        // fixed-size Arrays.asList view does not allow.
        return new ArrayList<>(Arrays.asList(paths));
    }

    public static boolean hasWhatsAppAccess(Context context) {
        String whatsAppPath = ApplicationClass.getWhatsAppTreeUri();
        // A null context or an empty stored URI returns false before the ContentResolver is
        // queried.
        if (context == null || TextUtils.isEmpty(whatsAppPath)) return false;

        // Access counts as present only when this chain, filtered by an exact URI match, yields a
        // non-null grant; the three checks below repeat it for other stored URIs.
        UriPermission grantedPermission = L5.d_2.e(context.getContentResolver().getPersistedUriPermissions())
                .c(permission -> matchesWhatsAppUri(whatsAppPath, permission))
                .d()
                .a();

        return grantedPermission != null;
    }

    public static boolean hasWhatsAppBusinessAccess(Context context) {
        String businessPath = ApplicationClass.getWhatsAppBusinessTreeUri();
        if (context == null || TextUtils.isEmpty(businessPath)) return false;

        UriPermission grantedPermission = L5.d_2.e(context.getContentResolver().getPersistedUriPermissions())
                .c(permission -> matchesWhatsAppBusinessUri(businessPath, permission))
                .d()
                .a();

        return grantedPermission != null;
    }

    public static boolean hasWhatsAppStatusAccess(Context context) {
        String statusPath = ApplicationClass.getWhatsAppStatusTreeUri();
        if (context == null || TextUtils.isEmpty(statusPath)) return false;

        UriPermission grantedPermission = L5.d_2.e(context.getContentResolver().getPersistedUriPermissions())
                .c(permission -> matchesWhatsAppStatusUri(statusPath, permission))
                .d()
                .a();

        return grantedPermission != null;
    }

    public static boolean hasWhatsAppDataAccess(Context context) {
        String dataPath = ApplicationClass.getWhatsAppDataTreeUri();
        if (context == null || TextUtils.isEmpty(dataPath)) return false;

        UriPermission grantedPermission = L5.d_2.e(context.getContentResolver().getPersistedUriPermissions())
                .c(permission -> matchesWhatsAppDataUri(dataPath, permission))
                .d()
                .a();

        return grantedPermission != null;
    }

    /**
     * Uses a case-sensitive String.equals on the whole URI text, so a differently encoded form of
     * the same folder does not match.
     */
    private static boolean matchesWhatsAppUri(String whatsAppPath, UriPermission permission) throws Exception {
        String permissionPath = permission.getUri().toString();
        return permissionPath.equals(whatsAppPath);
    }

    private static boolean matchesWhatsAppBusinessUri(String businessPath, UriPermission permission) throws Exception {
        String permissionPath = permission.getUri().toString();
        return permissionPath.equals(businessPath);
    }

    private static boolean matchesWhatsAppStatusUri(String statusPath, UriPermission permission) throws Exception {
        String permissionPath = permission.getUri().toString();
        return permissionPath.equals(statusPath);
    }

    private static boolean matchesWhatsAppDataUri(String dataPath, UriPermission permission) throws Exception {
        String permissionPath = permission.getUri().toString();
        return permissionPath.equals(dataPath);
    }
}
