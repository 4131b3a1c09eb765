// Stand-in for the hosted chat back end's Android SDK, written for this project; not the real library.
package com.quickblox.chat;

import static com.quickblox.standin.StandInServer.*;

import com.quickblox.chat.listeners.QBMessageListener;
import com.quickblox.chat.model.QBChatMessage;
import com.quickblox.chat.model.QBDialog;
import com.quickblox.core.QBEntityCallback;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.XMPPException;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A group room. A message sent to it reaches every joined room handle's listeners, the sender's
 * too, with sender id, dialog id and message id set.
 */
public class QBGroupChat {
    final String roomJid;
    private Integer userId;
    private final List<QBMessageListener<QBGroupChat>> listeners = new CopyOnWriteArrayList<>();

    QBGroupChat(String roomJid) {
        this.roomJid = roomJid;
    }

    /** Joins the room as the user logged in to chat. */
    public void join(QBEntityCallback<Void> callback) {
        synchronized (LOCK) {
            if (chatUserId == null) {
                fail(callback, "Not logged in to chat");
            } else if (dialog() == null) {
                fail(callback, "Room " + roomJid + " not found");
            } else {
                userId = chatUserId;
                if (!JOINED_ROOMS.contains(this)) {
                    JOINED_ROOMS.add(this);
                }
                done(callback);
            }
        }
    }

    public void leave() {
        synchronized (LOCK) {
            JOINED_ROOMS.remove(this);
        }
    }

    public boolean isJoined() {
        synchronized (LOCK) {
            return JOINED_ROOMS.contains(this);
        }
    }

    /** Sends to the room; a message with property save_to_history="1" is kept in the dialog's history. */
    public void sendMessage(QBChatMessage message) throws SmackException.NotConnectedException, XMPPException {
        synchronized (LOCK) {
            QBDialog d = dialog();
            if (!JOINED_ROOMS.contains(this) || d == null) {
                throw new SmackException.NotConnectedException("Not joined to room " + roomJid);
            }
            QBChatService.stampAndKeep(message, userId, d);
            for (QBGroupChat c : new ArrayList<>(JOINED_ROOMS)) {
                if (c.roomJid.equals(roomJid)) {
                    c.deliver(message);
                }
            }
        }
    }

    public void addMessageListener(QBMessageListener<QBGroupChat> listener) {
        listeners.add(listener);
    }

    public void removeMessageListener(QBMessageListener<QBGroupChat> listener) {
        listeners.remove(listener);
    }

    private void deliver(final QBChatMessage message) {
        final QBChatMessage sent = copy(message);
        post(() -> {
            if (isJoined()) {
                for (QBMessageListener<QBGroupChat> l : listeners) {
                    l.processMessage(this, copy(sent));
                }
            }
        });
    }

    private QBDialog dialog() {
        for (QBDialog d : DIALOGS.values()) {
            if (roomJid != null && roomJid.equals(d.getRoomJid())) {
                return d;
            }
        }
        return null;
    }
}
