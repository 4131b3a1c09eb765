/*
 * Logs the saved account back in to QuickBlox when network connectivity returns. On a connected
 * broadcast, while the app's base activity is alive, it reads the stored login, password and other
 * values from "lemon_messenger" and builds a QBUser keyed by email or by login. It then creates a
 * session, whose callback records the user ID and calls loginToChat. loginToChat starts a REST
 * sign-in and a chat login side by side and, once chat is logged in, sends presence automatically.
 * isProcessRunning keeps later broadcasts from starting another attempt meanwhile.
 */
package com.garnevel.lemongroupchat.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;
import android.util.Patterns;

import com.garnevel.lemongroupchat.applications.ApplicationSingleton;
import com.garnevel.lemongroupchat.helper.DataHolder;
import com.quickblox.auth.QBAuth;
import com.quickblox.auth.model.QBSession;
import com.quickblox.chat.QBChatService;
import com.quickblox.core.QBEntityCallbackImpl;
import com.quickblox.users.QBUsers;
import com.quickblox.users.model.QBUser;

import java.util.List;

import org.jivesoftware.smack.SmackException;

public class NetworkStateReceiver extends BroadcastReceiver {
    int userID;
    /**
     * Fallbacks for keys missing from the preferences. Each read uses the field's current value as
     * its default, so a value read earlier stays in place if the key later disappears.
     */
    String user="",userLoginId="",userPwd="",fullName="Empty Empty",customData="";
    SharedPreferences sp;
    /**
     * The interval passed to startAutoSendPresence once the chat login succeeds.
     */
    static final int AUTO_PRESENCE_INTERVAL_IN_SECONDS = 30;
    private QBChatService chatService;
    QBUser qbUser;
    // set while a re-login is in progress; cleared once chat login succeeds
    boolean isProcessRunning=false;

    @Override
    public void onReceive(final Context context, final Intent intent) {

        Log.d("app", "Network connectivity change");
        // Broadcasts that carry no extras are ignored entirely.
        if(intent.getExtras()!=null) {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo ni=connectivityManager.getActiveNetworkInfo();
            String TAG="joy";
            // Only one re-login runs at a time. The flag is cleared only in the chat login's
            // onSuccess, and the error callbacks leave it set.
            if(!isProcessRunning) {

                if(ni!=null && ni.isConnected()) {
                    Log.i(TAG, "Network " + ni.getTypeName() + " connected");

                    if (ApplicationSingleton.baseActivity != null) {

                        try {
                            // A destroyed base activity is skipped, because its preferences and
                            // context are used below.
                            if(ApplicationSingleton.baseActivity != null && ApplicationSingleton.baseActivity.isDestroyed()){
                                System.out.println("destroyed");
                            }
                            else{
                                isProcessRunning=true;
                                System.out.println("not destroyed--Live");
                                sp=ApplicationSingleton.baseActivity.getSharedPreferences("lemon_messenger", Context.MODE_PRIVATE);
                                user=sp.getString("SUC", user);
                                userLoginId=sp.getString("QB_USER_LOGIN", userLoginId);
                                userPwd=sp.getString("QB_USER_PWD", userPwd);
                                fullName=sp.getString("QB_USER_FULLNAME", fullName);
                                customData=sp.getString("CUSTOM_DATA", customData);
                                userID=sp.getInt("QB_USER_ID",0);
                                boolean flagEmail = isValidEmail(userLoginId.trim());
                                // The chat service is initialized here only when needed, since it
                                // may not exist yet when the broadcast arrives.
                                if(!QBChatService.isInitialized()){
                                    QBChatService.init(ApplicationSingleton.baseActivity);
                                }
                                chatService = QBChatService.getInstance();
                                if(flagEmail){
                                    qbUser=new QBUser();
                                    qbUser.setEmail(userLoginId.trim());
                                    qbUser.setPassword(userPwd.trim());
                                }
                                else{
                                    qbUser=new QBUser(userLoginId.trim(), userPwd.trim());
                                }
                                QBAuth.createSession(qbUser,new QBEntityCallbackImpl<QBSession>() {
                                    @Override
                                    public void onSuccess(QBSession result, Bundle params) {
                                        // The session supplies the user's server ID, which the
                                        // chat login below needs.
                                        qbUser.setId(result.getUserId());
                                        ApplicationSingleton.getInstance().setCurrentUser(qbUser);
                                        userID=result.getUserId();
                                        loginToChat(qbUser);
                                    }

                                    @Override
                                    public void onError(List<String> errors) {

                                    }
                                });

                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                else if(intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, Boolean.FALSE)) {
                    Log.d(TAG, "There's no network connectivity");
                }
            }
        }
    }

    /**
     * A null string returns false; otherwise the whole string must match Android's email pattern.
     */
    public static final boolean isValidEmail(String target) {
        if (target == null) {
            return false;
        } else {
            return Patterns.EMAIL_ADDRESS.matcher(target).matches();
        }
    }

    /**
     * The REST sign-in uses the qbUser field, while the chat login uses the parameter. Both refer
     * to the same object when called from the session callback above.
     */
    private void loginToChat(final QBUser user) {

        // The sign-in result only refreshes DataHolder, and the chat login below starts without
        // waiting for it.
        QBUsers.signIn(qbUser, new QBEntityCallbackImpl<QBUser>() {
            @Override
            public void onSuccess(QBUser qbUser, Bundle bundle) {
                DataHolder.getDataHolder().setSignInQbUser(qbUser);
                DataHolder.getDataHolder().setSignInUserPassword(userPwd);
                System.out.println(""+DataHolder.getDataHolder().getSignInUserEmail());
            }

            @Override
            public void onError(List<String> list) {

            }
        });
        chatService.login(user, new QBEntityCallbackImpl() {
            @Override
            public void onSuccess() {
                isProcessRunning=false;
                try {
                    // Keeps the user shown as online by sending presence every 30 seconds. It
                    // throws if the chat connection is not logged in.
                    chatService.startAutoSendPresence(AUTO_PRESENCE_INTERVAL_IN_SECONDS);
                } catch (SmackException.NotLoggedInException e) {
                    e.printStackTrace();
                }
            }
            @Override
            public void onError(List errors) {
            }
        });

    }



}
