// Stand-in for the hosted chat back end's Android SDK, written for this project; not the real library.
package com.quickblox.chat;

import static com.quickblox.standin.StandInServer.*;

import com.quickblox.chat.listeners.QBMessageListener;

/** Private (one-to-one) chats. */
public class QBPrivateChatManager {
    QBPrivateChatManager() {
    }

    /** A chat with the opponent, for the user logged in to chat now; it gets the opponent's messages. */
    public QBPrivateChat createChat(int opponentId, QBMessageListener<QBPrivateChat> listener) {
        synchronized (LOCK) {
            QBPrivateChat chat = new QBPrivateChat(opponentId, chatUserId);
            if (listener != null) {
                chat.addMessageListener(listener);
            }
            PRIVATE_CHATS.add(chat);
            return chat;
        }
    }
}
