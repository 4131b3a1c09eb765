// Stand-in for the hosted chat back end's Android SDK, written for this project; not the real library.
package com.quickblox.chat;

import static com.quickblox.standin.StandInServer.*;

import com.quickblox.chat.model.QBDialog;
import com.quickblox.chat.model.QBDialogType;
import com.quickblox.core.QBEntityCallback;
import com.quickblox.core.request.QBRequestUpdateBuilder;

import java.util.ArrayList;

/** Dialogs and group rooms. */
public class QBGroupChatManager {
    QBGroupChatManager() {
    }

    /** A room handle for the dialog with this room JID; join it before sending. */
    public QBGroupChat createGroupChat(String roomJid) {
        return new QBGroupChat(roomJid);
    }

    /**
     * Creates a dialog owned by the caller, who becomes an occupant with the occupants given; group
     * dialogs get a room JID. A private dialog between the same two users is answered as it is.
     */
    public void createDialog(QBDialog dialog, QBEntityCallback<QBDialog> callback) {
        synchronized (LOCK) {
            Integer me = who();
            QBDialogType type = dialog.getType();
            ArrayList<Integer> occupants = new ArrayList<Integer>();
            occupants.add(me);
            for (Integer id : dialog.getOccupants()) {
                if (id != null && !occupants.contains(id)) {
                    occupants.add(id);
                }
            }
            String error = me == null ? "No session: sign in first"
                    : type == null ? "Dialog type is required"
                    : type != QBDialogType.PRIVATE && (dialog.getName() == null || dialog.getName().trim().isEmpty())
                    ? "Dialog name is required"
                    : type == QBDialogType.PRIVATE && occupants.size() != 2 ? "A private dialog needs one other occupant"
                    : null;
            if (error != null) {
                fail(callback, error);
                return;
            }
            QBDialog d = type == QBDialogType.PRIVATE ? QBPrivateChat.findDialog(me, occupants.get(1), false) : null;
            if (d == null) {
                d = newDialog(type, me, occupants, dialog.getName(), dialog.getPhoto());
            }
            answer(callback, d);
        }
    }

    /** Sets the dialog's name and photo (those given, not null) and answers the whole dialog. */
    public void updateDialog(QBDialog dialog, QBRequestUpdateBuilder builder, QBEntityCallback<QBDialog> callback) {
        synchronized (LOCK) {
            QBDialog d = DIALOGS.get(dialog.getDialogId());
            if (d == null) {
                fail(callback, "Dialog " + dialog.getDialogId() + " not found");
                return;
            }
            if (dialog.getName() != null) {
                d.setName(dialog.getName());
            }
            if (dialog.getPhoto() != null) {
                d.setPhoto(dialog.getPhoto());
            }
            answer(callback, d);
        }
    }

    /** Deletes a dialog, its history and its room (only its owner may). */
    public static void deleteDialog(String dialogId, QBEntityCallback<Void> callback) {
        synchronized (LOCK) {
            QBDialog d = DIALOGS.get(dialogId);
            Integer me = who();
            if (d == null) {
                fail(callback, "Dialog " + dialogId + " not found");
            } else if (me != null && !me.equals(d.getUserId())) {
                fail(callback, "Forbidden: only the owner can delete this dialog");
            } else {
                DIALOGS.remove(dialogId);
                HISTORY.remove(dialogId);
                JOINED_ROOMS.removeIf(c -> c.roomJid.equals(d.getRoomJid()));
                done(callback);
            }
        }
    }

    static QBDialog newDialog(QBDialogType type, Integer owner, ArrayList<Integer> occupants, String name, String photo) {
        QBDialog d = new QBDialog();
        d.setDialogId(newId());
        d.setName(name == null ? "" : name);
        d.setPhoto(photo);
        d.setType(type);
        d.setUserId(owner);
        d.setOccupantsIds(occupants);
        if (type != QBDialogType.PRIVATE) {
            d.setRoomJid(d.getDialogId() + "@muc.chat.standin");
        }
        DIALOGS.put(d.getDialogId(), d);
        return d;
    }
}
