// Stand-in for the hosted chat back end's Android SDK, written for this project; not the real library.
package com.quickblox.chat.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;

/** Common part of live chat messages and saved history messages. */
public class QBMessage implements Serializable {
    private static final long serialVersionUID = 1L;
    private String id;
    private String body;
    private String dialogId;
    private Integer senderId;
    private Integer recipientId;
    private long dateSent;
    private HashMap<String, String> properties = new HashMap<String, String>();
    private ArrayList<QBAttachment> attachments = new ArrayList<QBAttachment>();

    public QBMessage() {
    }

    /** A shallow copy of another message (same attachments). */
    protected QBMessage(QBMessage other) {
        id = other.id;
        body = other.body;
        dialogId = other.dialogId;
        senderId = other.senderId;
        recipientId = other.recipientId;
        dateSent = other.dateSent;
        properties = new HashMap<String, String>(other.properties);
        attachments = new ArrayList<QBAttachment>(other.attachments);
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public String getDialogId() {
        return dialogId;
    }

    public void setDialogId(String dialogId) {
        this.dialogId = dialogId;
    }

    public Integer getSenderId() {
        return senderId;
    }

    public void setSenderId(Integer senderId) {
        this.senderId = senderId;
    }

    public Integer getRecipientId() {
        return recipientId;
    }

    public void setRecipientId(Integer recipientId) {
        this.recipientId = recipientId;
    }

    /** In seconds. */
    public long getDateSent() {
        return dateSent;
    }

    public void setDateSent(long seconds) {
        dateSent = seconds;
    }

    public String getProperty(String name) {
        return properties.get(name);
    }

    public void setProperty(String name, String value) {
        properties.put(name, value);
    }

    public Collection<QBAttachment> getAttachments() {
        return attachments;
    }

    public void addAttachment(QBAttachment attachment) {
        attachments.add(attachment);
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{id=" + id + ", dialogId=" + dialogId + ", senderId=" + senderId
                + ", recipientId=" + recipientId + ", body=" + body + ", dateSent=" + dateSent + "}";
    }
}
