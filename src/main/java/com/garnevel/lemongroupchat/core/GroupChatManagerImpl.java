/*
 * Group chat runs in three steps: joinGroupChat creates the room's chat object, attaches the
 * listener and joins; sendMessage posts to that chat object; release leaves the room and detaches
 * the listener. groupChat stays null until joinGroupChat runs.
 */
package com.garnevel.lemongroupchat.core;

import com.garnevel.lemongroupchat.tabactivities.chat.ChatActivity;
import com.quickblox.chat.QBChatService;
import com.quickblox.chat.QBGroupChat;
import com.quickblox.chat.listeners.QBMessageListener;
import com.quickblox.chat.model.QBChatMessage;
import com.quickblox.chat.model.QBDialog;
import com.quickblox.core.QBEntityCallback;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.XMPPException;

/**
 * Chat in a group dialog's room. Every message of the room, the own ones too, goes to
 * ChatActivity.showMessage.
 */
public class GroupChatManagerImpl implements ChatManager {

    private final ChatActivity chatActivity;
    private QBGroupChat groupChat;

    /**
     * A single listener instance is kept in a field so that release can remove the same object
     * that join added.
     */
    private final QBMessageListener<QBGroupChat> listener = new QBMessageListener<QBGroupChat>() {
        @Override
        public void processMessage(QBGroupChat chat, QBChatMessage message) {
            chatActivity.showMessage(message);
        }
    };

    public GroupChatManagerImpl(ChatActivity chatActivity) {
        this.chatActivity = chatActivity;
    }

    /** Joins the dialog's room; the callback hears whether the join succeeded. */
    public void joinGroupChat(QBDialog dialog, QBEntityCallback callback) {
        // Each call creates a new chat object for the room JID and replaces the earlier reference.
        groupChat = QBChatService.getInstance().getGroupChatManager().createGroupChat(dialog.getRoomJid());
        groupChat.addMessageListener(listener);
        groupChat.join(callback);
    }

    @Override
    public void sendMessage(QBChatMessage message) throws XMPPException, SmackException.NotConnectedException {
        // This needs joinGroupChat to have run first, because that call assigns groupChat.
        groupChat.sendMessage(message);
    }

    @Override
    public void release() throws XMPPException {
        // The null check lets release be called when no room was ever joined.
        if (groupChat != null) {
            groupChat.leave();
            groupChat.removeMessageListener(listener);
        }
    }
}
