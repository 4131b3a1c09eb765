// Stand-in for the hosted chat back end's Android SDK, written for this project; not the real library.
package com.quickblox.messages;

import static com.quickblox.standin.StandInServer.*;

import com.google.android.gms.gcm.GcmServer;
import com.quickblox.core.QBEntityCallback;
import com.quickblox.messages.model.QBEnvironment;
import com.quickblox.messages.model.QBEvent;
import com.quickblox.messages.model.QBSubscription;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Set;

/** Push subscriptions and push events (delivered through the GCM stand-in's server side). */
public final class QBMessages {
    private QBMessages() {
    }

    /** Subscribes this device (GCM registration id) for the signed-in user; a device has one user. */
    public static void subscribeToPushNotificationsTask(String registrationId, String deviceId, QBEnvironment environment,
                                                        QBEntityCallback<ArrayList<QBSubscription>> callback) {
        synchronized (LOCK) {
            Integer me = who();
            if (me == null) {
                fail(callback, "No session: sign in first");
                return;
            }
            if (registrationId == null || registrationId.isEmpty()) {
                fail(callback, "Registration id is required");
                return;
            }
            SUBSCRIPTIONS.removeIf(s -> s.getRegistrationId().equals(registrationId)
                    || deviceId != null && deviceId.equals(s.getDeviceId()));
            QBSubscription s = new QBSubscription(nextSubscriptionId++, me, registrationId, deviceId);
            SUBSCRIPTIONS.add(s);
            ArrayList<QBSubscription> result = new ArrayList<QBSubscription>();
            result.add(s);
            answer(callback, result);
        }
    }

    /** Sends the event's message to every device subscribed for the event's users. */
    public static void createEvent(QBEvent event, QBEntityCallback<QBEvent> callback) {
        synchronized (LOCK) {
            if (event.getUserIds().isEmpty() || event.getMessage() == null) {
                fail(callback, "An event needs a message and user ids");
                return;
            }
            final Set<String> devices = new LinkedHashSet<String>();
            for (QBSubscription s : SUBSCRIPTIONS) {
                if (event.getUserIds().contains(s.getUserId())) {
                    devices.add(s.getRegistrationId());
                }
            }
            final String message = event.getMessage();
            post(() -> {
                for (String registrationId : devices) {
                    GcmServer.send(registrationId, message);
                }
            });
            answer(callback, event);
        }
    }
}
