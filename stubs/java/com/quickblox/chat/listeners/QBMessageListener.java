// Stand-in for the hosted chat back end's Android SDK, written for this project; not the real library.
package com.quickblox.chat.listeners;

import com.quickblox.chat.model.QBChatMessage;

/** Receives the messages of a room or private chat (on the main thread). */
public interface QBMessageListener<T> {
    void processMessage(T chat, QBChatMessage message);
}
