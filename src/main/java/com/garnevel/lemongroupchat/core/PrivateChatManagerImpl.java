/*
 * The private chat with the opponent is created once, in the constructor, with the listener
 * already attached. sendMessage hands messages straight to that chat, and release only detaches
 * the listener.
 */
package com.garnevel.lemongroupchat.core;

import com.garnevel.lemongroupchat.tabactivities.chat.ChatActivity;
import com.quickblox.chat.QBChatService;
import com.quickblox.chat.QBPrivateChat;
import com.quickblox.chat.listeners.QBMessageListener;
import com.quickblox.chat.model.QBChatMessage;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.XMPPException;

/**
 * One-to-one chat with the opponent. Received messages go to ChatActivity.showMessage; own
 * messages are not echoed back (ChatActivity shows them itself).
 */
public class PrivateChatManagerImpl implements ChatManager {

    private final ChatActivity chatActivity;
    private final QBPrivateChat privateChat;

    private final QBMessageListener<QBPrivateChat> listener = new QBMessageListener<QBPrivateChat>() {
        @Override
        public void processMessage(QBPrivateChat chat, QBChatMessage message) {
            chatActivity.showMessage(message);
        }
    };

    public PrivateChatManagerImpl(ChatActivity chatActivity, Integer opponentId) {
        this.chatActivity = chatActivity;
        // Field initialisers run before the constructor body, so the listener already exists when
        // it is passed to createChat.
        privateChat = QBChatService.getInstance().getPrivateChatManager().createChat(opponentId, listener);
    }

    @Override
    public void sendMessage(QBChatMessage message) throws XMPPException, SmackException.NotConnectedException {
        privateChat.sendMessage(message);
    }

    @Override
    public void release() throws XMPPException {
        // Only the listener is removed here; the chat object itself is not closed.
        privateChat.removeMessageListener(listener);
    }
}
