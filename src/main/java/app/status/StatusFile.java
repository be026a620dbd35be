/*
 * Serializable record of one document found in the picked status tree: its display name, an author
 * tag and its URI string. The fragment fills it before building StatusItem entries.
 */
package app.status;

import java.io.Serializable;

public class StatusFile implements Serializable {
    private String name, author, uri;

    public String getName() {
        return name;
    }


    public String getUri() {
        return uri;
    }

    public void setName(String name) {
        this.name = name;
    }


    public void setAuthor(String author) {
        this.author = author;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }
}
