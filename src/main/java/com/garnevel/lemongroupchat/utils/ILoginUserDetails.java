/*
 * Callback for GetLoginUserDetails: it receives the loaded user with true, or null with false.
 */
package com.garnevel.lemongroupchat.utils;

import com.quickblox.users.model.QBUser;

public interface ILoginUserDetails {
    void onUserDetails(QBUser qbUser, boolean isGet);
}
