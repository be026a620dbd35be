/*
 * One strip entry: a file path or content URI string, plus its video flag.
 */
package app.status;

public class StatusItem {
    public String path;
    public boolean isVideo;

    public StatusItem(String path, boolean isVideo) {
        this.path = path;
        this.isVideo = isVideo;
    }
}
