/*
 * Places WhatsApp's media copies and its kept deleted files in two folders under the app's
 * external files directory, which is resolved once at construction.
 */
package storage;

import android.content.Context;

public class AndroidPathProvider implements PathProvider {
    private final String base;

    public AndroidPathProvider(Context context) {
        base = context.getExternalFilesDir(null).getAbsolutePath();
    }

    @Override
    public String getMediaDirectory() {
        return base + "/WhatsApp Media";
    }

    @Override
    public String getDeletedMediaDirectory() {
        return base + "/WhatsApp Deleted";
    }
}
