// Stand-in for the hosted chat back end's Android SDK, written for this project; not the real library.
package com.quickblox.chat.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/** A dialog (group room or private chat) as the back end keeps it. */
public class QBDialog implements Serializable {
    private static final long serialVersionUID = 1L;
    private String dialogId;
    private String name;
    private String photo;
    private QBDialogType type;
    private Integer userId;
    private ArrayList<Integer> occupantsIds = new ArrayList<Integer>();
    private String roomJid;
    private String lastMessage;
    private long lastMessageDateSent;
    private Integer lastMessageUserId;
    private Integer unreadMessageCount = 0;

    /** Same as getDialogId(). */
    public String getId() {
        return dialogId;
    }

    public String getDialogId() {
        return dialogId;
    }

    public void setDialogId(String dialogId) {
        this.dialogId = dialogId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public QBDialogType getType() {
        return type;
    }

    public void setType(QBDialogType type) {
        this.type = type;
    }

    /** The owner (creator). */
    public Integer getUserId() {
        return userId;
    }

    public void setUserId(Integer userId) {
        this.userId = userId;
    }

    public ArrayList<Integer> getOccupants() {
        return occupantsIds;
    }

    public void setOccupantsIds(List<Integer> ids) {
        occupantsIds = ids == null ? new ArrayList<Integer>() : new ArrayList<Integer>(ids);
    }

    public String getRoomJid() {
        return roomJid;
    }

    public void setRoomJid(String roomJid) {
        this.roomJid = roomJid;
    }

    public String getLastMessage() {
        return lastMessage;
    }

    public void setLastMessage(String lastMessage) {
        this.lastMessage = lastMessage;
    }

    /** In seconds. */
    public long getLastMessageDateSent() {
        return lastMessageDateSent;
    }

    public void setLastMessageDateSent(long seconds) {
        lastMessageDateSent = seconds;
    }

    public Integer getLastMessageUserId() {
        return lastMessageUserId;
    }

    public void setLastMessageUserId(Integer lastMessageUserId) {
        this.lastMessageUserId = lastMessageUserId;
    }

    public Integer getUnreadMessageCount() {
        return unreadMessageCount;
    }

    public void setUnreadMessageCount(Integer unreadMessageCount) {
        this.unreadMessageCount = unreadMessageCount;
    }

    @Override
    public String toString() {
        return "QBDialog{id=" + dialogId + ", name=" + name + ", type=" + type + ", owner=" + userId
                + ", occupants=" + occupantsIds + ", roomJid=" + roomJid + ", photo=" + photo + "}";
    }
}
