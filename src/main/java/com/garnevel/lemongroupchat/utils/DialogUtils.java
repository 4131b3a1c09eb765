/*
 * Builds the app's toasts and its three yes/no popups, all made from one alert layout. The short
 * and long toast methods share one Toast object, which is created on first use and afterwards only
 * given new text. Each popup method builds a non-cancelable Dialog into the static dialog field,
 * shows the trimmed message and wires "No" to dismiss it. "Yes" differs per popup: leave the
 * screen after a chat logout, sign the user out and go back to login, or hand the dialog to a
 * caller's listener. The logout popup also blanks the saved credentials that NetworkStateReceiver
 * reads to log back in.
 */
package com.garnevel.lemongroupchat.utils;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.garnevel.lemongroupchat.LoginSignupActivity;
import com.garnevel.lemongroupchat.R;
import com.garnevel.lemongroupchat.applications.ApplicationSingleton;
import com.garnevel.lemongroupchat.helper.DataHolder;
import com.quickblox.chat.QBChatService;
import com.quickblox.core.QBEntityCallbackImpl;
import com.quickblox.users.QBUsers;

import java.util.List;

public class DialogUtils {
    /**
     * show and showLong reuse this one toast, so a new message replaces the visible one instead of
     * queuing behind it. Its duration is whichever one the first call chose.
     */
    private static Toast toast;
    /**
     * Each popup method replaces this field, and the button listeners read it when they are
     * clicked.
     */
    static Dialog dialog;
    /**
     * Opened on the "lemon_messenger" preferences file by logoutPopUp before its popup is built.
     */
    static SharedPreferences sp;

    public static void show(Context context, String msg){
        if(msg != null){
            // When there is no toast yet and the context is null, nothing can be created, so the
            // message is dropped.
            if(toast == null && context != null){
                toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
            }
            if(toast != null){
                toast.setText(msg);
                toast.show();
            }
        }
    }

    public static void showLong(Context context, String msg){
        if(msg != null){
            if(toast == null && context != null){
                toast = Toast.makeText(context, msg, Toast.LENGTH_LONG);
            }
            if(toast != null){
                toast.setText(msg);
                toast.show();
            }
        }
    }

    public static void quitPopUp(final Context context, String msgAlert) {
        if(msgAlert != null && context != null){
            // Because the dialog can't be cancelled by Back or an outside touch, its two buttons
            // are the only way to close it.
            dialog = new Dialog(context, R.style.CustomDialogTheme);
            dialog.setContentView(R.layout.alert_msg_popup);
            dialog.setCancelable(false);

            TextView alertTextMsg=(TextView)dialog.findViewById(R.id.alertTextMsg);
            Button noBtn=(Button)dialog.findViewById(R.id.noBtn);
            Button yesBtn=(Button)dialog.findViewById(R.id.yesBtn);
            alertTextMsg.setText(""+msgAlert.trim());


            yesBtn.setOnClickListener(new View.OnClickListener()
            {

                @Override
                public void onClick(View v)
                {
                    // Logout is attempted only when the chat service is initialized and logged in.
                    // In every other case the popup closes and the screen finishes at once, so
                    // context must be an Activity for the cast.
                    if(QBChatService.isInitialized()){
                        Log.d("Chat Login","Yes");
                        QBChatService chatService = QBChatService.getInstance();
                        if (chatService.isLoggedIn())
                        {
                            Log.d("Chat Login","Yes");
                            // All three callbacks do the same thing, so the screen closes whether
                            // the chat logout succeeds or fails.
                            chatService.logout(new QBEntityCallbackImpl() {
                                @Override
                                public void onSuccess() {
                                    dialog.dismiss();
                                    ((Activity)context).finish();
                                }
                                @Override
                                public void onError(List errors) {
                                    dialog.dismiss();
                                    ((Activity)context).finish();
                                }
                                @Override
                                public void onSuccess(Object o, Bundle bundle) {
                                    dialog.dismiss();
                                    ((Activity)context).finish();
                                }
                            });
                        }
                        else{
                            dialog.dismiss();
                            ((Activity)context).finish();
                        }
                    }
                    else{
                        dialog.dismiss();
                        ((Activity)context).finish();
                    }
                }
            });

            // "No" only closes the popup and leaves the current screen as it was.
            noBtn.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    public static void logoutPopUp(final Context context, String msgAlert,
                                   final boolean isFBUser) {
        sp= context.getSharedPreferences("lemon_messenger", Context.MODE_PRIVATE);
        if(msgAlert != null && context != null){
            dialog = new Dialog(context, R.style.CustomDialogTheme);
            dialog.setContentView(R.layout.alert_msg_popup);
            dialog.setCancelable(false);
            TextView alertTextMsg=(TextView)dialog.findViewById(R.id.alertTextMsg);
            Button noBtn=(Button)dialog.findViewById(R.id.noBtn);
            Button yesBtn=(Button)dialog.findViewById(R.id.yesBtn);
            final ProgressBar progressBar1=(ProgressBar) dialog.findViewById(R.id.progressBar1);
            alertTextMsg.setText(""+msgAlert.trim());
            yesBtn.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // The spinner shows while sign-out runs. On error, the spinner hides, the popup
                    // stays open and the first error text is shown.
                    progressBar1.setVisibility(View.VISIBLE);
                    // The sign-out runs on the server first. Local state is cleared only in
                    // onSuccess, so after a failed sign-out the user stays logged in on the
                    // device.
                    QBUsers.signOut(new QBEntityCallbackImpl<Void>() {
                        @Override
                        public void onSuccess() {
                            // The chat service is torn down together with the REST session before
                            // the local user is cleared.
                            QBChatService.getInstance().destroy();
                            Log.d("Logout","suc");
                            ((ApplicationSingleton)context.getApplicationContext()).setCurrentUser(null);
                            // The stored login values are overwritten with blanks and the user ID
                            // with -1 rather than removed. commit writes them before the screen
                            // switch below.
                            SharedPreferences.Editor edit=sp.edit();
                            edit.putString("SUC", "");
                            edit.putInt("QB_USER_ID", -1);
                            edit.putString("QB_USER_LOGIN", "");
                            edit.putString("QB_USER_PWD", "");
                            edit.commit();
                            // Clearing the held user keeps later screens from reading the
                            // signed-out account.
                            DataHolder.getDataHolder().setSignInQbUser(null);
                            dialog.dismiss();
                            // Opens the login screen and then finishes the current one, which must
                            // be an Activity for the cast.
                            Intent intent=new Intent(context, LoginSignupActivity.class);
                            context.startActivity(intent);
                            ((Activity)context).finish();
                        }
                        @Override
                        public void onError(List<String> list) {
                            progressBar1.setVisibility(View.GONE);
                            showLong(context, list.get(0));
                        }
                    });
                }
            });

            noBtn.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    /**
     * Returns a dialog the user can't dismiss. The caller sets its text, shows it and must dismiss
     * it itself.
     */
    public static ProgressDialog getProgressDialog(Context context){
        ProgressDialog progressDialog = new ProgressDialog(context);
        progressDialog.setCancelable(false);
        return progressDialog;
    }

    /**
     * Builds the same popup as quitPopUp, but here "Yes" does nothing except call the listener.
     */
    public static void removeGroupPopup(final Context context, String msgAlert, final DialogUtils.RemovePopupListener callback) {
        if(msgAlert != null && context != null){
            dialog = new Dialog(context, R.style.CustomDialogTheme);
            dialog.setContentView(R.layout.alert_msg_popup);
            dialog.setCancelable(false);

            TextView alertTextMsg=(TextView)dialog.findViewById(R.id.alertTextMsg);
            Button noBtn=(Button)dialog.findViewById(R.id.noBtn);
            Button yesBtn=(Button)dialog.findViewById(R.id.yesBtn);
            alertTextMsg.setText(""+msgAlert.trim());


            yesBtn.setOnClickListener(new View.OnClickListener()
            {

                @Override
                public void onClick(View v)
                {

                    // The dialog is handed over without being dismissed, so the listener decides
                    // when it closes, for example after a removal request finishes.
                    callback.onYesClick(dialog);

                }
            });

            noBtn.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    dialog.dismiss();
                }
            });

            dialog.show();
        }
    }

    /**
     * Lets a caller supply its own action for the confirm button of removeGroupPopup.
     */
    public interface RemovePopupListener {
        void onYesClick(Dialog dialog);
    }
}
