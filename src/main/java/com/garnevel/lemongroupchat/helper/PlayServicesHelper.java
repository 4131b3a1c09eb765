/*
 * checkPlayServices is the entry point. It checks that Play Services are available, then starts
 * GCM registration on a background thread. The registration id comes back on the UI thread and is
 * passed to the back-end subscription. A registration failure is logged and stops the chain with
 * no subscription.
 */
package com.garnevel.lemongroupchat.helper;

import android.app.Activity;
import android.os.AsyncTask;
import android.provider.Settings;
import android.util.Log;

import com.garnevel.lemongroupchat.definations.Consts;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.quickblox.core.QBEntityCallbackImpl;
import com.quickblox.messages.QBMessages;
import com.quickblox.messages.model.QBEnvironment;
import com.quickblox.messages.model.QBSubscription;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Registers this device for GCM push and subscribes it for the signed-in user with the back end,
 * so that push events for that user reach GCMIntentService.
 */
public class PlayServicesHelper {

    private static final String TAG = PlayServicesHelper.class.getSimpleName();
    /**
     * The error dialog returns this request code to the activity's onActivityResult.
     */
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
    private final Activity activity;

    public PlayServicesHelper(Activity activity) {
        this.activity = activity;
    }

    /**
     * Without Play Services shows the error dialog (or finishes the activity when the error cannot
     * be fixed) and answers false; otherwise starts the registration and answers true.
     */
    public boolean checkPlayServices() {
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(activity);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                GooglePlayServicesUtil.getErrorDialog(resultCode, activity, PLAY_SERVICES_RESOLUTION_REQUEST).show();
            } else {
                // When the error cannot be resolved by the user, the activity is finished and
                // nothing is registered.
                activity.finish();
            }
            return false;
        }
        registerInBackground();
        return true;
    }

    private void registerInBackground() {
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                try {
                    // GCM register blocks on the network, so it runs in doInBackground and not on
                    // the main thread.
                    return GoogleCloudMessaging.getInstance(activity).register(Consts.PROJECT_NUMBER);
                } catch (IOException e) {
                    Log.e(TAG, "GCM registration failed", e);
                    return null;
                }
            }

            @Override
            protected void onPostExecute(String regId) {
                // A null id means registration failed and was already logged, so no subscription
                // is attempted.
                if (regId != null) {
                    subscribeToPushNotifications(regId);
                }
            }
        }.execute();
    }

    private void subscribeToPushNotifications(String regId) {
        // ANDROID_ID serves as the device id, and the registration id is used in its place when
        // ANDROID_ID is null.
        String deviceId = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
        // The subscription uses the DEVELOPMENT push environment. The callback overrides nothing,
        // so its result and errors are not acted on.
        QBMessages.subscribeToPushNotificationsTask(regId, deviceId != null ? deviceId : regId, QBEnvironment.DEVELOPMENT,
                new QBEntityCallbackImpl<ArrayList<QBSubscription>>() {
                });
    }
}
