// Stand-in for the hosted chat back end's Android SDK, written for this project; not the real library.
package com.quickblox.content.model;

import java.io.Serializable;

/** A stored file: its id and public URL (a file:// URL on this machine). */
public class QBFile implements Serializable {
    private static final long serialVersionUID = 1L;
    private final Integer id;
    private String name;
    private final String publicUrl;

    public QBFile(Integer id, String name, String publicUrl) {
        this.id = id;
        this.name = name;
        this.publicUrl = publicUrl;
    }

    public Integer getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPublicUrl() {
        return publicUrl;
    }

    @Override
    public String toString() {
        return "QBFile{id=" + id + ", name=" + name + ", publicUrl=" + publicUrl + "}";
    }
}
