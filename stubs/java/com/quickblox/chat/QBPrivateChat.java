// Stand-in for the hosted chat back end's Android SDK, written for this project; not the real library.
package com.quickblox.chat;

import static com.quickblox.standin.StandInServer.*;

import com.quickblox.chat.listeners.QBMessageListener;
import com.quickblox.chat.model.QBChatMessage;
import com.quickblox.chat.model.QBDialog;
import com.quickblox.chat.model.QBDialogType;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.XMPPException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A one-to-one chat. A message reaches only the opponent's chats with this user (not the sender's);
 * with save_to_history="1" it is kept in the private dialog of the two (made when missing).
 */
public class QBPrivateChat {
    private final int opponentId;
    private final Integer ownerId;
    private final List<QBMessageListener<QBPrivateChat>> listeners = new CopyOnWriteArrayList<>();

    QBPrivateChat(int opponentId, Integer ownerId) {
        this.opponentId = opponentId;
        this.ownerId = ownerId;
    }

    public void sendMessage(QBChatMessage message) throws SmackException.NotConnectedException, XMPPException {
        synchronized (LOCK) {
            Integer me = chatUserId;
            if (me == null) {
                throw new SmackException.NotConnectedException("Not logged in to chat");
            }
            boolean save = "1".equals(message.getProperty("save_to_history"));
            message.setRecipientId(opponentId);
            QBChatService.stampAndKeep(message, me, findDialog(me, opponentId, save));
            for (QBPrivateChat c : PRIVATE_CHATS) {
                if (c.ownerId != null && c.ownerId == opponentId && c.opponentId == me) {
                    final QBPrivateChat chat = c;
                    final QBChatMessage sent = copy(message);
                    post(() -> {
                        for (QBMessageListener<QBPrivateChat> l : chat.listeners) {
                            l.processMessage(chat, copy(sent));
                        }
                    });
                }
            }
        }
    }

    public void addMessageListener(QBMessageListener<QBPrivateChat> listener) {
        listeners.add(listener);
    }

    public void removeMessageListener(QBMessageListener<QBPrivateChat> listener) {
        listeners.remove(listener);
    }

    /** The private dialog whose occupants are these two users (made, owned by a, when asked). */
    static QBDialog findDialog(int a, int b, boolean create) {
        for (QBDialog d : DIALOGS.values()) {
            List<Integer> o = d.getOccupants();
            if (d.getType() == QBDialogType.PRIVATE && o.size() == 2 && o.contains(a) && o.contains(b)) {
                return d;
            }
        }
        return create ? QBGroupChatManager.newDialog(QBDialogType.PRIVATE, a, new ArrayList<>(Arrays.asList(a, b)), "", null) : null;
    }
}
