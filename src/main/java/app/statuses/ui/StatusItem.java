/*
 * Pairs a status location, either a file path or a content URI string, with a video flag.
 */
package app.statuses.ui;

public class StatusItem {
    public boolean isVideo;
    public String path;

    public StatusItem(String str, boolean z) {
        this.path = str;
        this.isVideo = z;
    }
}
