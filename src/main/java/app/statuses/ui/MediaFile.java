/*
 * Serializable holder for one listed status document; StatusFragment stores its display name in
 * path, its content URI string in uri, and a fixed literal in owner, which has a setter but no
 * getter.
 */
package app.statuses.ui;

import java.io.Serializable;

public class MediaFile implements Serializable {
    private String path;
    private String owner;
    private String uri;

    public String getPath() {
        return this.path;
    }

    public String getUri() {
        return this.uri;
    }

    public void setPath(String str) {
        this.path = str;
    }

    public void setOwner(String str) {
        this.owner = str;
    }

    public void setUri(String str) {
        this.uri = str;
    }
}
