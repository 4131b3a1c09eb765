// Stand-in for the hosted chat back end's Android SDK, written for this project; not the real library.
package com.quickblox.chat.model;

import java.io.Serializable;

/** A file attached to a chat message (id = the stored file's id). */
public class QBAttachment implements Serializable {
    private static final long serialVersionUID = 1L;
    private final String type;
    private String id;
    private String url;

    public QBAttachment(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
