package storage;

import android.content.Context;

/**
 * Folders in the app's external files directory, which exists once asked for.
 */
public class AppStorage implements StorageProvider {
    private final String base;

    public AppStorage(Context context) {
        base = context.getExternalFilesDir(null).getAbsolutePath();
    }

    @Override
    public String getBusinessPath() {
        return base + "/WhatsApp Business Media";
    }

    @Override
    public String getRecoveryPath() {
        return base + "/WhatsApp Business Deleted";
    }
}
