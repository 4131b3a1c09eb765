// Stand-in for the hosted chat back end's Android SDK, written for this project; not the real library.
package com.quickblox.customobjects.model;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/** A custom-object record: class name, id and fields (answered as strings and string lists). */
public class QBCustomObject implements Serializable {
    private static final long serialVersionUID = 1L;
    private String className;
    private String customObjectId;
    private HashMap<String, Object> fields = new HashMap<String, Object>();

    public QBCustomObject() {
    }

    public QBCustomObject(String className, String customObjectId) {
        this.className = className;
        this.customObjectId = customObjectId;
    }

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public String getCustomObjectId() {
        return customObjectId;
    }

    public void setCustomObjectId(String customObjectId) {
        this.customObjectId = customObjectId;
    }

    public HashMap<String, Object> getFields() {
        return fields;
    }

    public void setFields(Map<String, ?> fields) {
        this.fields = fields == null ? new HashMap<String, Object>() : new HashMap<String, Object>(fields);
    }

    @Override
    public String toString() {
        return "QBCustomObject{className=" + className + ", id=" + customObjectId + ", fields=" + fields + "}";
    }
}
