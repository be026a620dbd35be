package app.recovery;

import android.Manifest;
import android.os.Build;

/**
 * The runtime permissions the app needs at this API level. From API 30 on, media is read
 * through the granted folder trees, so only the notification permission (API 33+) is asked.
 */
public class PermissionList {
    public static String[] getPermissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            return new String[]{Manifest.permission.POST_NOTIFICATIONS};
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            return new String[]{Manifest.permission.READ_EXTERNAL_STORAGE};
        }
        return new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    }
}
