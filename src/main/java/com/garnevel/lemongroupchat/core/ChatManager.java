/*
 * Declares a chat contract: send a QuickBlox message, which can fail with XMPP or not-connected
 * errors, and release the chat.
 */
package com.garnevel.lemongroupchat.core;

import com.quickblox.chat.model.QBChatMessage;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.XMPPException;

public interface ChatManager {

    void sendMessage(QBChatMessage chatMessage) throws XMPPException, SmackException.NotConnectedException;

    void release() throws XMPPException;
}
