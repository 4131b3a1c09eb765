package com.garnevel.lemongroupchat.helper;

import com.quickblox.core.helper.StringifyArrayList;
import com.quickblox.users.model.QBUser;

import java.util.ArrayList;

/**
 * Holds the signed-in user (and the password, which the back end does not send back) and the
 * current list of users (group members or all contacts).
 */
public class DataHolder {

    private static DataHolder dataHolder;
    private QBUser signInQbUser;
    private String signInUserPassword;
    private ArrayList<QBUser> qbUsersList = new ArrayList<QBUser>();

    public static synchronized DataHolder getDataHolder() {
        if (dataHolder == null) {
            dataHolder = new DataHolder();
        }
        return dataHolder;
    }

    public void setSignInQbUser(QBUser signInQbUser) {
        this.signInQbUser = signInQbUser;
    }

    public void setSignInUserPassword(String signInUserPassword) {
        this.signInUserPassword = signInUserPassword;
    }

    public String getSignInUserPassword() {
        return signInUserPassword;
    }

    public int getSignInUserId() {
        return signInQbUser.getId();
    }

    public String getSignInUserEmail() {
        return signInQbUser.getEmail();
    }

    public String getSignInUserLogin() {
        return signInQbUser.getLogin();
    }

    public String getSignInUserFullName() {
        return signInQbUser.getFullName();
    }

    /** The custom data: "recordId#####pictureUrl" (USER_PROFILE record). */
    public String getSignInUserCustomObjectID() {
        return signInQbUser.getCustomData();
    }

    public Integer getSignInUserPicBlobId() {
        return signInQbUser.getFileId();
    }

    public void setQbUsersList(ArrayList<QBUser> qbUsersList) {
        this.qbUsersList = qbUsersList == null ? new ArrayList<QBUser>() : qbUsersList;
    }

    public QBUser getQBUser(int position) {
        return qbUsersList.get(position);
    }

    public int getQBUserListSize() {
        return qbUsersList.size();
    }

    /** Ids of every listed user but the given one. */
    public StringifyArrayList<Integer> getQBUserListUserIds(int excludedId) {
        StringifyArrayList<Integer> ids = new StringifyArrayList<Integer>();
        for (QBUser user : qbUsersList) {
            if (user.getId() != null && user.getId() != excludedId) {
                ids.add(user.getId());
            }
        }
        return ids;
    }

    private QBUser findUser(int id) {
        for (QBUser user : qbUsersList) {
            if (user.getId() != null && user.getId() == id) {
                return user;
            }
        }
        if (signInQbUser != null && signInQbUser.getId() != null && signInQbUser.getId() == id) {
            return signInQbUser;
        }
        return null;
    }

    /** Full name of the user with this id, "" when unknown. */
    public String getChatFullNameUsingID(int id) {
        QBUser user = findUser(id);
        return user == null || user.getFullName() == null ? "" : user.getFullName();
    }

    /** Picture URL (custom data after "#####") of the user with this id, "" when unknown. */
    public String getChatMemberImage(int id) {
        return pictureUrl(findUser(id));
    }

    /** The user's custom data after "#####", "" when there is no user, custom data or marker. */
    public static String pictureUrl(QBUser user) {
        if (user == null || user.getCustomData() == null) {
            return "";
        }
        String[] parts = user.getCustomData().split("#####");
        return parts.length > 1 ? parts[1] : "";
    }
}
