/*
 * Loads a user by ID from the QuickBlox users API and reports the result through
 * ILoginUserDetails. On success, the user and the given password are stored in DataHolder before
 * the listener receives the user with true. On error, an alert lists the errors and the listener
 * receives null with false.
 */
package com.garnevel.lemongroupchat.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;

import com.garnevel.lemongroupchat.helper.DataHolder;
import com.quickblox.core.QBEntityCallbackImpl;
import com.quickblox.users.QBUsers;
import com.quickblox.users.model.QBUser;

import java.util.List;

public class GetLoginUserDetails {
    public static void getUserDetails(final Context context, int userID, final String userPwd, final ILoginUserDetails iLoginUserDetails) {
        QBUsers.getUser(userID, new QBEntityCallbackImpl<QBUser>() {
            @Override
            public void onSuccess(QBUser qbUser, Bundle bundle) {
                DataHolder.getDataHolder().setSignInQbUser(qbUser);
                DataHolder.getDataHolder().setSignInUserPassword(userPwd);
                // Prints the email that DataHolder now reports for the stored user.
                System.out.println("" + DataHolder.getDataHolder().getSignInUserEmail());
                iLoginUserDetails.onUserDetails(qbUser, true);
            }

            @Override
            public void onError(List<String> list) {
                AlertDialog.Builder dialog = new AlertDialog.Builder(context);
                dialog.setMessage("chat login errors: " + list).create().show();
                iLoginUserDetails.onUserDetails(null, false);
            }
        });
    }
}
