// Stand-in for the hosted chat back end's Android SDK, written for this project; not the real library.
package com.quickblox.chat;

import static com.quickblox.standin.StandInServer.*;

import android.content.Context;

import com.quickblox.chat.model.QBChatHistoryMessage;
import com.quickblox.chat.model.QBDialog;
import com.quickblox.chat.model.QBDialogType;
import com.quickblox.chat.model.QBMessage;
import com.quickblox.core.QBEntityCallback;
import com.quickblox.core.request.QBRequestGetBuilder;
import com.quickblox.users.model.QBUser;

import org.jivesoftware.smack.SmackException;

import java.util.ArrayList;

/**
 * The chat connection of this device: one chat login at a time. Logging in as another user while
 * logged in switches the sending user and keeps rooms joined before; logout leaves every room.
 */
public class QBChatService {
    private static QBChatService instance;
    private static boolean initialized;
    private final QBGroupChatManager groupChatManager = new QBGroupChatManager();
    private final QBPrivateChatManager privateChatManager = new QBPrivateChatManager();

    private QBChatService() {
    }

    public static synchronized void init(Context context) {
        initialized = true;
    }

    public static synchronized boolean isInitialized() {
        return initialized;
    }

    public static synchronized QBChatService getInstance() {
        if (instance == null) {
            instance = new QBChatService();
        }
        return instance;
    }

    /** Logs in to chat with the user's id (or login / e-mail) and password. */
    public void login(QBUser user, QBEntityCallback<Void> callback) {
        synchronized (LOCK) {
            QBUser u = authenticate(user);
            if (u == null) {
                fail(callback, "Chat login failed: wrong user or password");
                return;
            }
            chatUserId = u.getId();
            done(callback);
        }
    }

    public boolean isLoggedIn() {
        synchronized (LOCK) {
            return chatUserId != null;
        }
    }

    /** Logs out of chat and leaves every joined room. */
    public void logout(QBEntityCallback<Void> callback) {
        synchronized (LOCK) {
            chatUserId = null;
            JOINED_ROOMS.clear();
            done(callback);
        }
    }

    /** Logs out and closes the service (init is needed again). */
    public void destroy() {
        logout(null);
        synchronized (QBChatService.class) {
            initialized = false;
        }
    }

    /** Presence is implied while logged in; throws when not logged in. */
    public void startAutoSendPresence(int intervalSeconds) throws SmackException.NotLoggedInException {
        if (!isLoggedIn()) {
            throw new SmackException.NotLoggedInException();
        }
    }

    public QBGroupChatManager getGroupChatManager() {
        return groupChatManager;
    }

    public QBPrivateChatManager getPrivateChatManager() {
        return privateChatManager;
    }

    /** Every PUBLIC_GROUP dialog plus the dialogs the caller occupies (of the type, when given). */
    public static void getChatDialogs(QBDialogType type, QBRequestGetBuilder builder,
                                      QBEntityCallback<ArrayList<QBDialog>> callback) {
        synchronized (LOCK) {
            Integer me = who();
            if (me == null) {
                fail(callback, "No session: sign in first");
                return;
            }
            ArrayList<QBDialog> found = new ArrayList<QBDialog>();
            for (QBDialog d : DIALOGS.values()) {
                if ((type == null || d.getType() == type)
                        && (d.getType() == QBDialogType.PUBLIC_GROUP || d.getOccupants().contains(me))) {
                    found.add(d);
                }
            }
            answer(callback, limit(found, builder));
        }
    }

    /** The dialog's saved history, oldest first, up to the builder's limit. */
    public static void getDialogMessages(QBDialog dialog, QBRequestGetBuilder builder,
                                         QBEntityCallback<ArrayList<QBChatHistoryMessage>> callback) {
        synchronized (LOCK) {
            String id = dialog == null ? null : dialog.getDialogId();
            if (!DIALOGS.containsKey(id)) {
                fail(callback, "Dialog " + id + " not found");
                return;
            }
            ArrayList<QBChatHistoryMessage> saved = HISTORY.get(id);
            answer(callback, limit(saved == null ? new ArrayList<QBChatHistoryMessage>() : saved, builder));
        }
    }

    /** Stamps a message being sent (id, sender, dialog, date) and saves it when save_to_history is "1". */
    static void stampAndKeep(QBMessage m, Integer sender, QBDialog dialog) {
        m.setId(newId());
        m.setSenderId(sender);
        m.setDialogId(dialog == null ? null : dialog.getDialogId());
        m.setDateSent(System.currentTimeMillis() / 1000);
        if (dialog != null && "1".equals(m.getProperty("save_to_history"))) {
            HISTORY.computeIfAbsent(dialog.getDialogId(), k -> new ArrayList<QBChatHistoryMessage>())
                    .add(new QBChatHistoryMessage(copy(m)));
            dialog.setLastMessage(m.getBody());
            dialog.setLastMessageDateSent(m.getDateSent());
            dialog.setLastMessageUserId(sender);
        }
    }
}
