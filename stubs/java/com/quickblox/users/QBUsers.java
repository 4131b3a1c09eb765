// Stand-in for the hosted chat back end's Android SDK, written for this project; not the real library.
package com.quickblox.users;

import static com.quickblox.standin.StandInServer.*;

import com.quickblox.core.QBEntityCallback;
import com.quickblox.core.request.QBPagedRequestBuilder;
import com.quickblox.users.model.QBUser;

import java.util.ArrayList;

/** User accounts. Answers are copies without passwords. */
public final class QBUsers {
    private QBUsers() {
    }

    /** Creates a user: login and e-mail unused, password of 8 or more characters. Opens no session. */
    public static void signUp(QBUser user, QBEntityCallback<QBUser> callback) {
        synchronized (LOCK) {
            String error = user == null ? "No user given"
                    : empty(user.getLogin()) && empty(user.getEmail()) ? "Login or e-mail is required"
                    : byName(user.getLogin()) != null ? "Login has already been taken"
                    : byName(user.getEmail()) != null ? "E-mail has already been taken"
                    : user.getPassword() == null || user.getPassword().length() < 8
                    ? "Password is too short (minimum is 8 characters)" : null;
            if (error != null) {
                fail(callback, error);
                return;
            }
            QBUser stored = copy(user);
            stored.setId(nextUserId++);
            stored.setOldPassword(null);
            USERS.put(stored.getId(), stored);
            answer(callback, publicCopy(stored));
        }
    }

    /** Signs in by login or e-mail and password; the user becomes the session user. */
    public static void signIn(QBUser user, QBEntityCallback<QBUser> callback) {
        synchronized (LOCK) {
            QBUser u = openSession(user, callback);
            if (u != null) {
                answer(callback, publicCopy(u));
            }
        }
    }

    public static void signOut(QBEntityCallback<Void> callback) {
        synchronized (LOCK) {
            sessionUserId = null;
            done(callback);
        }
    }

    public static void getUser(int id, QBEntityCallback<QBUser> callback) {
        synchronized (LOCK) {
            QBUser u = USERS.get(id);
            if (u == null) {
                fail(callback, "User " + id + " not found");
            } else {
                answer(callback, publicCopy(u));
            }
        }
    }

    /** All users ordered by id (one page of them when a builder is given). */
    public static void getUsers(QBPagedRequestBuilder builder, QBEntityCallback<ArrayList<QBUser>> callback) {
        synchronized (LOCK) {
            ArrayList<QBUser> all = new ArrayList<QBUser>();
            for (QBUser u : USERS.values()) {
                all.add(publicCopy(u));
            }
            // Without a builder, every stored user comes back in one list. The hosted service
            // instead pages user lists with a default page size.
            if (builder != null) {
                int from = Math.min(all.size(), Math.max(0, (builder.getPage() - 1) * builder.getPerPage()));
                all = new ArrayList<QBUser>(all.subList(from, Math.min(all.size(), from + builder.getPerPage())));
            }
            answer(callback, all);
        }
    }

    /**
     * Updates the session user's own account with the fields given (null fields stay). A new password
     * needs the right old password and 8 or more characters.
     */
    public static void updateUser(QBUser user, QBEntityCallback<QBUser> callback) {
        synchronized (LOCK) {
            QBUser u = user == null || user.getId() == null ? null : USERS.get(user.getId());
            QBUser sameLogin = u == null ? null : byName(user.getLogin());
            QBUser sameEmail = u == null ? null : byName(user.getEmail());
            String error = u == null ? "User not found"
                    : !u.getId().equals(who()) ? "Forbidden: sign in as this user first"
                    : sameLogin != null && sameLogin != u ? "Login has already been taken"
                    : sameEmail != null && sameEmail != u ? "E-mail has already been taken"
                    : user.getPassword() == null ? null
                    : !u.getPassword().equals(user.getOldPassword()) ? "Old password is wrong"
                    : user.getPassword().length() < 8 ? "Password is too short (minimum is 8 characters)" : null;
            if (error != null) {
                fail(callback, error);
                return;
            }
            if (user.getLogin() != null) {
                u.setLogin(user.getLogin());
            }
            if (user.getEmail() != null) {
                u.setEmail(user.getEmail());
            }
            if (user.getPassword() != null) {
                u.setPassword(user.getPassword());
            }
            if (user.getFullName() != null) {
                u.setFullName(user.getFullName());
            }
            if (user.getCustomData() != null) {
                u.setCustomData(user.getCustomData());
            }
            if (user.getExternalId() != null) {
                u.setExternalId(user.getExternalId());
            }
            if (user.getFileId() != null) {
                u.setFileId(user.getFileId());
            }
            answer(callback, publicCopy(u));
        }
    }

    private static boolean empty(String s) {
        return s == null || s.trim().isEmpty();
    }
}
