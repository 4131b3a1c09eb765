/*
 * A chat message record. Its core values are fixed in the constructor and cannot change
 * afterwards. Only the attachment flag and attachment id can be changed later through setters, and
 * they stay false and null until set. toString prints every field for logging.
 */
package com.garnevel.lemongroupchat.core;

/**
 * A chat message as cached in the local database and shown by ChatAdapter. The time is in
 * milliseconds.
 */
public class ChatMzModel {

    private final String chatId;
    private final String body;
    private final long time;
    private final String dialogId;
    private final Integer senderId;
    private final Integer receipientId;
    /**
     * These two fields are left out of the constructor, so a message that has an attachment needs
     * both setters called after it is built.
     */
    private boolean hasAttachment;
    private String attachment_id;

    public ChatMzModel(String chatId, String body, long time, String dialogId, Integer senderId, Integer receipientId) {
        this.chatId = chatId;
        this.body = body;
        this.time = time;
        this.dialogId = dialogId;
        this.senderId = senderId;
        this.receipientId = receipientId;
    }

    public String getChatId() {
        return chatId;
    }

    public String getBody() {
        return body;
    }

    public long getTime() {
        return time;
    }

    public String getDialogId() {
        return dialogId;
    }

    public Integer getSenderId() {
        return senderId;
    }

    public Integer getReceipientId() {
        return receipientId;
    }

    public boolean isHasAttachment() {
        return hasAttachment;
    }

    public void setHasAttachment(boolean hasAttachment) {
        this.hasAttachment = hasAttachment;
    }

    public String getAttachment_id() {
        return attachment_id;
    }

    public void setAttachment_id(String attachment_id) {
        this.attachment_id = attachment_id;
    }

    @Override
    public String toString() {
        return "ChatMzModel{chatId=" + chatId + ", body=" + body + ", time=" + time + ", dialogId=" + dialogId
                + ", senderId=" + senderId + ", receipientId=" + receipientId + ", hasAttachment=" + hasAttachment
                + ", attachment_id=" + attachment_id + "}";
    }
}
