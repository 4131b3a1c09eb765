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
            QBUser u = authenticate(user);
            if (u == null) {
                fail(callback, "Unauthorized: wrong login, e-mail or password");
                return;
            }
            sessionUserId = u.getId();
            answer(callback, new QBSession(u.getId(), newId()));
        }
    }
}
