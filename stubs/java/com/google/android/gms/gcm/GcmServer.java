// Stand-in for Google Play Services / GCM, written for this project; not the real library.
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Server side of push: knows the registered apps, and delivers a message to one as the broadcast
 * com.google.android.c2dm.intent.RECEIVE with extra "message" (no message_type), sent to its package.
 * Like the real sender, it may reach receivers that require com.google.android.c2dm.permission.SEND:
 * each receiver the package declares for the action gets the intent addressed to it.
 */
public final class GcmServer {
    public static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";
    private static final Map<String, Context> DEVICES = new LinkedHashMap<String, Context>();
    private static int counter;

    private GcmServer() {
    }

    /** The registration id of the context's package (new on first use; the context is refreshed). */
    static synchronized String register(Context appContext) {
        String id = null;
        for (Map.Entry<String, Context> e : DEVICES.entrySet()) {
            if (e.getValue().getPackageName().equals(appContext.getPackageName())) {
                id = e.getKey();
            }
        }
        if (id == null) {
            id = "standin-gcm-" + (++counter) + "-" + appContext.getPackageName();
        }
        DEVICES.put(id, appContext);
        return id;
    }

    /** Delivers the message to the registered app; false when the id is unknown. */
    public static boolean send(String registrationId, String message) {
        Context context;
        synchronized (GcmServer.class) {
            context = DEVICES.get(registrationId);
        }
        if (context == null) {
            return false;
        }
        String pkg = context.getPackageName();
        Intent intent = new Intent(ACTION_RECEIVE).setPackage(pkg).addCategory(pkg).putExtra("message", message);
        List<ResolveInfo> receivers = context.getPackageManager().queryBroadcastReceivers(intent, 0);
        if (receivers == null || receivers.isEmpty()) {
            context.sendBroadcast(intent);
        } else {
            for (ResolveInfo r : receivers) {
                context.sendBroadcast(new Intent(intent).setClassName(r.activityInfo.packageName, r.activityInfo.name));
            }
        }
        return true;
    }

    /** Forgets every registration (StandInServer.reset() calls it). */
    public static synchronized void reset() {
        DEVICES.clear();
    }
}
