package app.recovery;

import android.graphics.drawable.Drawable;

/**
 * An app on the home grid. Two AppInfo are equal when their package names are.
 */
public class AppInfo {
    public final Drawable icon;
    public final String packageName;
    public final String title;

    public AppInfo(Drawable icon, String packageName, String title) {
        this.icon = icon;
        this.packageName = packageName;
        this.title = title;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof AppInfo && packageName.equals(((AppInfo) other).packageName);
    }

    @Override
    public int hashCode() {
        return packageName.hashCode();
    }
}
