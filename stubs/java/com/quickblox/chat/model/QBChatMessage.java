// Stand-in for the hosted chat back end's Android SDK, written for this project; not the real library.
package com.quickblox.chat.model;

/** A live chat message (sent, or received through a room or private chat listener). */
public class QBChatMessage extends QBMessage {
    private static final long serialVersionUID = 1L;
}
