/*
 * Shows errors as long toasts and writes them to Logcat. A null or empty exception message is
 * replaced with an empty string. Callers can show a toast, get an unshown Toast, or only log.
 */
package com.garnevel.lemongroupchat.utils;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

public class ErrorUtils {

    public static void showError(Context context, Exception exception) {
        Toast.makeText(context, !TextUtils.isEmpty(exception.getMessage())
                ? exception.getMessage() : "", Toast.LENGTH_LONG).show();
        exception.printStackTrace();
    }

    public static void showError(Context context, String exception) {
        Toast.makeText(context, exception, Toast.LENGTH_LONG).show();
    }

    /**
     * The toast is returned unshown, so the caller can show it or cancel it later.
     */
    public static Toast getErrorToast(Context context, String exception) {
        return Toast.makeText(context, exception, Toast.LENGTH_LONG);
    }

    public static void logError(String TAG, Exception exception) {
        Log.e(TAG, !TextUtils.isEmpty(exception.getMessage()) ? exception.getMessage() : ""
                , exception);
    }

    public static void logError(String TAG, String exception) {
        Log.e(TAG, !TextUtils.isEmpty(exception) ? exception : "");
    }

    /**
     * Prints only the stack trace to standard error, with no tag.
     */
    public static void logError(Exception exception) {
        exception.printStackTrace();
    }
}
