// Stand-in for the hosted chat back end's Android SDK, written for this project; not the real library.
package com.quickblox.auth;

import static com.quickblox.standin.StandInServer.*;

import com.quickblox.auth.model.QBSession;
import com.quickblox.core.QBEntityCallback;
import com.quickblox.users.model.QBUser;

/** Sessions. */
public final class QBAuth {
    private QBAuth() {
    }

    /** Opens a session for the user named by login or e-mail, if the password is right. */
    public static void createSession(QBUser user, QBEntityCallback<QBSession> callback) {
        synchronized (LOCK) {
            QBUser u = openSession(user, callback);
            if (u != null) {
                answer(callback, new QBSession(u.getId(), newId()));
            }
        }
    }
}
