// Stand-in for the hosted chat back end's Android SDK, written for this project; not the real library.
package com.quickblox.chat.model;

/** A message from a dialog's saved history. */
public class QBChatHistoryMessage extends QBMessage {
    private static final long serialVersionUID = 1L;

    public QBChatHistoryMessage() {
    }

    /** The same message as history (keeps id, sender, dialog, date, body, properties, attachments). */
    public QBChatHistoryMessage(QBMessage message) {
        super(message);
    }
}
