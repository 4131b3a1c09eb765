// Stand-in for the hosted chat back end's Android SDK, written for this project; not the real library.
package com.quickblox.core;

import android.os.Bundle;

import java.util.List;

/** Answer of a back-end call, always delivered later on the main thread. */
public interface QBEntityCallback<T> {
    /** A call that answers an entity. */
    void onSuccess(T result, Bundle params);

    /** A call that answers no entity (sign-out, chat login/logout, room join, dialog delete). */
    void onSuccess();

    /** A failed call, with readable messages. */
    void onError(List<String> errors);
}
